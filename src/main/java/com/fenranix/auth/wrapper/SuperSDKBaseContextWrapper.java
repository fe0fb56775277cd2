/*
 * Wraps a Context in one whose locale is the SDK language stored in SharedPreferences, so
 * activities built on it load strings in that language.
 */
package com.fenranix.auth.wrapper;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;

/**
 * 以 SDK 設定的語系包裝 Context
 */
public class SuperSDKBaseContextWrapper extends ContextWrapper {

    /**
     * Private, so instances come only from wrap, which applies the locale first.
     */
    private SuperSDKBaseContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {
        // The language is read again on every wrap, so activities created after setSdkLanguage
        // pick up the new choice. Activities already open keep the old one.
        int language = new SharedPreferencesUtils(context).getSdkLanguage();
        return new SuperSDKBaseContextWrapper(
                LocaleManager.setDeviceLanguage(context, LocaleManager.selectLocale(language)));
    }
}
