package com.fenranix.auth;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.fenranix.auth";
    public static final String BUILD_TYPE = "release";
    public static final String BASE_URL = "https://api.sdkvendor.example/supersdk/";
    public static final String MOBILE_URL = "https://api.sdkvendor.example/mobile/";
    public static final String THIRD_PARTY_URL = "https://passport.sdkvendor.example/payment/";
    public static final String VERSION_NAME = "1.1.4";
}
