/*
 * Locale helpers for the SDK. They read the device language, map the SDK's language setting to a
 * Locale, and build a Context or Resources object in that locale. getLocalizedResources reads the
 * saved SDK language on each call, so a changed setting applies on the next lookup.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.fenranix.auth.SuperSDKManager;

import java.util.Locale;

public class LocaleManager {
    private static final String ZH = "zh";
    private static final String JP = "ja";

    /**
     * @return 台灣語系
     */
    public static Locale getTWLocale() {
        // Android 7.0 (API 24) 以上使用 Locale.Builder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later the locale carries the Traditional Chinese script tag Hant with
            // region TW. Older versions use the plain zh_TW constant.
            return new Locale.Builder()
                    .setLanguage(ZH)
                    .setScript("Hant")
                    .setRegion("TW")
                    .build();
        } else {
            return Locale.TAIWAN;
        }
    }

    /**
     * @return 目前的語系
     */
    public static String getDeviceNowLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return 判斷是否為台灣語系
     */
    public static boolean isTWLanguage() {
        // Only the language code is compared, so any Chinese locale counts. For example, zh_CN
        // gives "zh" and returns true.
        return getDeviceNowLanguage().equals(new Locale(ZH).getLanguage());
    }

    /**
     * @return 判斷是否為日本語系
     */
    public static boolean isJPLanguage() {
        return getDeviceNowLanguage().equals(new Locale(JP).getLanguage());
    }

    public static Locale selectLocale(int language) {
        // The TW locale is the default, so any language value not listed, and the TW value itself,
        // yield it.
        Locale locale = getTWLocale();
        switch (language) {
            case SuperSDKManager.SuperSdkLanguage.TW:
                locale = getTWLocale();
                break;
            case SuperSDKManager.SuperSdkLanguage.EN:
                locale = Locale.US;
                break;
            case SuperSDKManager.SuperSdkLanguage.JP:
                locale = Locale.JAPAN;
                break;
        }
        return locale;
    }

    public static Context setDeviceLanguage(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            // On API 24 and later this also changes the process-wide default locale, so later
            // checks such as isTWLanguage see the new language. Older versions leave the default
            // alone.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        }
        config.setLocale(locale);
        // The given context is not modified. Only the returned context uses the new locale, so the
        // caller must use that return value.
        return context.createConfigurationContext(config);
    }

    public static Resources getLocalizedResources(Context context) {
        int language = new SharedPreferencesUtils(context).getSdkLanguage();
        // The configuration is copied so the caller's context is not changed. Unlike
        // setDeviceLanguage, this leaves the default locale untouched.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(LocaleManager.selectLocale(language));
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }
}
