/*
 * Persists login and SDK state as typed values across two private preference files. Most values go
 * to "wecan_sdk" through mSharedPreferences and mEditor. Country code, SDK language and the last
 * login account and mobile go to a second file through mPrefForSave and mEditorForSave. Every
 * setter uses apply, so the value is visible to getters at once while the disk write happens in
 * the background. Getters return "" (or false, or the TW language constant) when a key was never
 * set. clear() empties only the first file, so the four values in the second file survive it.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.fenranix.auth.SuperSDKManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SharedPreferencesUtils {
    /*************************
     * SharedPreferences Key
     *************************/
    private static final String SP_NAME = "wecan_sdk";
    /**
     * Used as the name of the second preference file, not as a key inside either file.
     */
    private static final String SP_FIRST_LOGIN = "sp_first_login";
    private static final String IS_AUTO_LOGIN = "is_auto_login";
    private static final String GAME_ACCOUNT = "game_account";
    private static final String LOGIN_TYPE = "login_type";
    private static final String PASSWORD = "password";
    private static final String MOBILE = "mobile";
    private static final String COUNTRY_CODE = "country_code";
    private static final String SDK_LANGUAGE = "sdk_language";
    private static final String LAST_LOGIN_MOBILE = "last_login_mobile";
    private static final String LAST_LOGIN_ACCOUNT = "last_login_account";
    private static final String GOOGLE_TOKEN = "google_token";
    private static final String GOOGLE_ID = "google_id";
    private static final String PURCHASE_IAB_MODEL = "purchase_iab_model";
    private static final String DECRYPT_ACCOUNT = "decrypt_account";
    private static final String FACEBOOK_TOKEN = "facebook_token";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String MID = "mid";
    private static final String SID = "sid";
    private static final String UUID = "uuid";
    private static final String LINE_ID = "line_id";
    private static final String LINE_TOKEN = "line_token";
    private static final String SESSION = "session";


    /**
     * SOURCE retention means the annotation itself is dropped at compile time; the member strings
     * are implicitly public static final and can be read as LoginType.GOOGLE and so on. The stored
     * values mix cases ("Google" vs "google_play_game"), so comparisons against a saved login type
     * must match these exact strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginType {
        String WECAN = "wecan";
        String GOOGLE = "Google";
        String GOOGLE_PLAY_GAME = "google_play_game";
        String MOBILE = "mobile";
        String GUEST = "Guest";
        String FACEBOOK = "Facebook";
        String LINE = "Line";

    }

    /**
     * The first pair serves the "wecan_sdk" file, which clear() wipes; the "ForSave" pair serves
     * the file named by SP_FIRST_LOGIN, which clear() leaves alone.
     */
    private SharedPreferences mSharedPreferences, mPrefForSave;
    private SharedPreferences.Editor mEditor, mEditorForSave;

    /**
     * Within one process, getSharedPreferences returns the same instance for the same name, so
     * values written through one SharedPreferencesUtils object are visible to any other object
     * built from the same Context.
     */
    public SharedPreferencesUtils(@NonNull Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mPrefForSave = context.getSharedPreferences(SP_FIRST_LOGIN, Context.MODE_PRIVATE);
        // Each editor is created once and reused; every setter applies immediately, so no batch of
        // changes stays pending between calls.
        mEditor = mSharedPreferences.edit();
        mEditorForSave = mPrefForSave.edit();
    }

    public void setIsAutoLogin(boolean isLogin) {
        mEditor.putBoolean(IS_AUTO_LOGIN, isLogin).apply();
    }

    /**
     * Returns false until setIsAutoLogin has been called.
     */
    public boolean isAutoLogin() {
        return mSharedPreferences.getBoolean(IS_AUTO_LOGIN, false);
    }

    public void setGameAccount(String account) {
        mEditor.putString(GAME_ACCOUNT, account).apply();
    }

    public String getGameAccount() {
        return mSharedPreferences.getString(GAME_ACCOUNT, "");
    }

    public void setLoginType(String loginType) {
        mEditor.putString(LOGIN_TYPE, loginType).apply();
    }

    public String getLoginType() {
        return mSharedPreferences.getString(LOGIN_TYPE, "");
    }

    public void setPassword(String password) {
        mEditor.putString(PASSWORD, password).apply();
    }

    public String getPassword() {
        return mSharedPreferences.getString(PASSWORD, "");
    }

    public void setPhone(String phone) {
        mEditor.putString(MOBILE, phone).apply();
    }

    public String getPhone() {
        return mSharedPreferences.getString(MOBILE, "");
    }

    /**
     * Stored in the second file, so the country code outlives clear().
     */
    public void setCountryCode(String countryCode) {
        mEditorForSave.putString(COUNTRY_CODE, countryCode).apply();
    }

    public String getCountryCode() {
        return mPrefForSave.getString(COUNTRY_CODE, "");
    }

    public void setGoogleToken(String googleToken) {
        mEditor.putString(GOOGLE_TOKEN, googleToken).apply();
    }

    public void setGoogleId(String googleId) {
        mEditor.putString(GOOGLE_ID, googleId).apply();
    }

    public String getGoogleId() {
        return mSharedPreferences.getString(GOOGLE_ID, "");
    }

    public void setFacebookId(String facebookId) {
        mEditor.putString(FACEBOOK_ID, facebookId).apply();
    }

    public String getFacebookId() {
        return mSharedPreferences.getString(FACEBOOK_ID, "");
    }

    public void setMid(String mid) {
        mEditor.putString(MID, mid).apply();
    }

    public String getMid() {
        return mSharedPreferences.getString(MID, "");
    }

    public void setSid(String sid) {
        mEditor.putString(SID, sid).apply();
    }

    public String getSid() {
        return mSharedPreferences.getString(SID, "");
    }

    public void setDecryptAccount(String account) {
        mEditor.putString(DECRYPT_ACCOUNT, account).apply();
    }

    public String getDecryptAccount() {
        return mSharedPreferences.getString(DECRYPT_ACCOUNT, "");
    }

    public void setSdkLanguage(int sdkLanguage) {
        mEditorForSave.putInt(SDK_LANGUAGE, sdkLanguage).apply();
    }

    /**
     * Falls back to SuperSDKManager.SuperSdkLanguage.TW when no language has been saved in the
     * second file.
     */
    public int getSdkLanguage() {
        return mPrefForSave.getInt(SDK_LANGUAGE, SuperSDKManager.SuperSdkLanguage.TW);
    }

    /**
     * Kept in the second file alongside the last login mobile, so both remain available to prefill
     * input after clear().
     */
    public void setLastLoginAccount(String account) {
        mEditorForSave.putString(LAST_LOGIN_ACCOUNT, account).apply();
    }

    public String getLastLoginAccount() {
        return mPrefForSave.getString(LAST_LOGIN_ACCOUNT, "");
    }

    public void setLastLoginMobile(String mobile) {
        mEditorForSave.putString(LAST_LOGIN_MOBILE, mobile).apply();
    }

    public String getLastLoginMobile() {
        return mPrefForSave.getString(LAST_LOGIN_MOBILE, "");
    }

    public void setPurchaseIabModel(String iabModel) {
        mEditor.putString(PURCHASE_IAB_MODEL, iabModel).apply();
    }

    public String getPurchaseIabModel() {
        return mSharedPreferences.getString(PURCHASE_IAB_MODEL, "");
    }

    public void setFacebookToken(String facebookToken) {
        mEditor.putString(FACEBOOK_TOKEN, facebookToken).apply();
    }

    public String getFacebookToken() {
        return mSharedPreferences.getString(FACEBOOK_TOKEN, "");
    }

    /**
     * An empty result means no id has been stored; WecanUtil.getIdThread uses exactly this check
     * to decide whether to fetch one.
     */
    public String getUuid() {
        return mSharedPreferences.getString(UUID, "");
    }

    /**
     * On Android, putString with a null value removes the key, so setUuid(null) makes getUuid
     * return "" again.
     */
    public void setUuid(String uuid) {
        mEditor.putString(UUID, uuid).apply();
    }

    public void setLineId(String lineId) {
        mEditor.putString(LINE_ID, lineId).apply();
    }

    public String getLineId() {
        return mSharedPreferences.getString(LINE_ID, "");
    }

    public void setLineToken(String lineToken) {
        mEditor.putString(LINE_TOKEN, lineToken).apply();
    }

    public String getLineToken() {
        return mSharedPreferences.getString(LINE_TOKEN, "");
    }

    public void setSession(String session) {
        mEditor.putString(SESSION, session).apply();
    }

    public  String getSession() {
        return mSharedPreferences.getString(SESSION, "");
    }

    /**
     * Removes every key from "wecan_sdk" only, including uuid, session and the login fields.
     */
    public void clear() {
        mEditor.clear().apply();
    }

}
