package com.fenranix.auth;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.fenranix.auth";
    public static final String BUILD_TYPE = "release";
    public static final String BASE_URL = System.getProperty("supersdk.base_url", "https://api.sdkvendor.example/supersdk/");
    public static final String MOBILE_URL = System.getProperty("supersdk.mobile_url", "https://api.sdkvendor.example/mobile/");
    public static final String THIRD_PARTY_URL = System.getProperty("supersdk.third_party_url", "https://passport.sdkvendor.example/payment/");
    public static final String VERSION_NAME = "1.1.4";
}
