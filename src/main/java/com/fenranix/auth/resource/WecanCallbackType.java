/*
 * Defines the login-type labels put into Info results and saved as the login type after sign-in.
 * The Facebook, Google and guest flows use FACEBOOK, GOOGLE and GUEST for both.
 */
package com.fenranix.auth.resource;

public class WecanCallbackType {
    public static final String FACEBOOK = "Facebook";
    /**
     * This label and PURCHASE are lower case while most others are capitalised, so string
     * comparisons must match each one exactly.
     */
    public static final String GOOGLE_PLAY_GAME = "google_play_game";
    public static final String LINE = "Line";
    public static final String GUEST = "Guest";
    public static final String GUEST_BINDING = "GuestBinding";

    //註冊
    public static final String REGISTER = "Register";

    public static final String WECAN = "Wecan";
    public static final String GOOGLE = "Google";

    public static final String WECAN_MOBILE_BINDING = "WecanMobileBinding";


    public static final String PURCHASE = "purchase";
    public static final String MOBILE = "Mobile";
}
