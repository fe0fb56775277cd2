/*
 * Restores a signed-in session by replaying the sign-in data kept in SharedPreferences from an
 * earlier login, with one public method per sign-in type. Each method collects the stored
 * identifier and, for Google, LINE and Facebook, a freshly refreshed provider token. It packs
 * these with the game id and device id into a MapCommponent, signs the map with md5VerifyCode2,
 * and hands it to a private call method that sends it through ApiComponent.loginApi. Every call
 * method follows one pattern: on success with info data, it reports an Info to the caller's
 * SuperSDKCallback and stores the returned session; on API failure, it reports an ErrorInfo,
 * clears the stored preferences and may show an alert. Google and LINE refresh their tokens off
 * the calling thread (an AsyncTask and a plain Thread), Facebook builds its request inside the SDK
 * refresh callback, and the other methods build it on the caller's thread.
 */
package com.fenranix.auth.api.manager;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.signIn.SdkLineSignIn;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.io.IOException;
import java.util.Map;

/**
 * @class public class AutoLoginApiManager.
 *
 * 這邊是負責做自動登入的邏輯部份
 */
public class AutoLoginApiManager {

    /**
     * Shared logger taken from SuperSDKManager's static field when this manager is built, so it
     * reflects whatever logger was set there at that moment.
     */
    private Logger mLogger;

    /**
     * Source of the stored ids, account, password, phone and uuid that each auto-login replays;
     * every API failure handler calls clear() on it, so the next auto-login attempt starts with no
     * saved data.
     */
    private SharedPreferencesUtils mSharedPreferencesUtils;

    /**
     * Single HTTP entry point shared by every login flow here; each call method passes its signed
     * map to loginApi and reacts through an HttpCallBack.
     */
    private ApiComponent mApiComponent;

    public AutoLoginApiManager(Context context) {
        mSharedPreferencesUtils = new SharedPreferencesUtils(context);
        mLogger = SuperSDKManager.mLogger;
        // The ApiComponent gets the same logger so request logs and this class's logs go to one
        // place.
        mApiComponent = new ApiComponent(context, mLogger);
    }

    /**
     * @fn public void googleLogin.
     *
     * Google 自動登入功能
     */
    public void googleLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // The token fetch is blocking network work, so it runs in an AsyncTask; the context is
        // passed through execute() and read back as ctx[0] in doInBackground.
        new RefreshToken(superSDKCallback).execute(context);
    }

    /**
     * Non-static inner task, so it reads the outer manager's mSharedPreferencesUtils and calls
     * callGoogleLoginApi directly from the background thread.
     */
    private class RefreshToken extends AsyncTask<Context, Void, String> {

        /**
         * Caller's callback, kept so the Play Services check and the later API result can report
         * to it.
         */
        private SuperSDKCallback mSuperSDKCallback;

        private RefreshToken(@NonNull SuperSDKCallback superSDKCallback) {
            mSuperSDKCallback = superSDKCallback;
        }

        @Override
        protected String doInBackground(Context... ctx) {
            // The request goes ahead only when this check returns true; on false the task ends
            // with an empty result and sends nothing.
            if (!WecanUtil.isGooglePlayServicesNotAvailable(mSuperSDKCallback, ctx[0])) {
                return "";
            }
            // Google id saved by an earlier interactive Google sign-in; it is sent alongside the
            // token so the server can match the member.
            String google_id = mSharedPreferencesUtils.getGoogleId();
            String get_token = "";
            //Google+_clientID
            String clientID = WecanUtil.getStringFromXml(ctx[0], "client_id");
            // Scope string for GoogleAuthUtil.getToken, built from the client_id string resource
            // so the token is an id token aimed at that server client.
            String SCOPE = "audience:server:client_id:" + clientID;
            String g_account = mSharedPreferencesUtils.getGameAccount();
            // The stored game account is used as the Google account name, so the token is
            // requested for the account that signed in before.
            Account account = new Account(g_account, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            try {
                // If getToken throws IOException or GoogleAuthException, both are only printed,
                // get_token stays as the empty string set above, and the request below is still
                // sent with that empty token.
                get_token = GoogleAuthUtil.getToken(ctx[0], account, SCOPE);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (GoogleAuthException e) {
                e.printStackTrace();
            }

            // Request fields for the Google login: game id, stored Google id, fetched token and
            // the advertising id held in WecanUtil.googleAAID.
            MapCommponent mapCommponent = new MapCommponent();
            mapCommponent.setGameId(SuperSDKManager.gameID);
            mapCommponent.setGoogleId(google_id);
            mapCommponent.setGoogleToken(get_token);
            mapCommponent.setDeviceId(WecanUtil.googleAAID);
            // The verify value is computed from the map as it stands at this point, so all other
            // fields must be set before this line for them to be covered by the digest.
            mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

            // Called from doInBackground, so loginApi is started from the AsyncTask worker thread
            // rather than the UI thread.
            callGoogleLoginApi(ctx[0], mapCommponent.getMap(), mSuperSDKCallback);

            return get_token;
        }
    }

    /**
     * @fn private void callGoogleLoginApi.
     *
     * 呼叫 Google 登入 Api
     */
    private void callGoogleLoginApi(@NonNull final Context context, @NonNull Map<String, String> map,
                                    @NonNull final SuperSDKCallback superSDKCallback) {
        // Success and failure are both delivered through this HttpCallBack; the result object is
        // cast to LoginResponse without a type check, so loginApi must hand back a LoginResponse
        // on success.
        mApiComponent.loginApi(map, new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call google login api success");
                LoginResponse loginResponse = (LoginResponse) obj;
                // A success response without info data is turned into a failure with code "-3" and
                // the localized server_error text; here preferences are not cleared and no alert
                // is shown, unlike the onFail path.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    return;
                }

                // The session comes from the response itself, while the member account is read
                // from its info data, which was checked for null just above.
                String session = loginResponse.getResponseSession();
                String callbackAccount = loginResponse.getInfoData().getMemberAccount();
                // The caller is notified before the session is saved on the next line, so code
                // inside onSuccess that reads the stored session sees the earlier value.
                superSDKCallback.onSuccess(new Info("Google", session, callbackAccount));
                // A new SharedPreferencesUtils is built from the callback's context instead of the
                // field, writing the session the next launch will use.
                new SharedPreferencesUtils(context).setSession(session);

                // Analytics: records the member account as the user id, then a login event tagged
                // with the sign-in type.
                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(callbackAccount);
                logEventManager.loginEvent("Google");
            }

            @Override
            public void onFail(String errorCode, String msg) {
                // API failure path: report the server's code and message, wipe stored sign-in data
                // so a bad saved credential is not retried, then optionally alert.
                mLogger.showLog(Logger.LogLevel.ERROR, "Call google login api fail : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, msg, context);
                superSDKCallback.onFail(errorInfo);
                // Clearing happens after onFail returns, so the caller's onFail can still read the
                // stored values.
                mSharedPreferencesUtils.clear();

                // The alert is shown only when the SDK's isShowAlert flag is set; showErrorMessage
                // then requires this context to be an Activity.
                if (SuperSDKManager.instance(context).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), context);
                }
            }
        });
    }

    /**
     * @fn public void lineLogin.
     *
     * Line 自動登入功能
     */
    public void lineLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // LINE token refresh is done on a new plain Thread, so everything below, including the API
        // call start, runs off the calling thread.
        new Thread(() -> {
            String lineId = mSharedPreferencesUtils.getLineId();
            // A null result from refreshAccessToken means the refresh failed; any non-null value
            // is sent as the LINE token.
            final String accessToken = SdkLineSignIn.getInstance().refreshAccessToken(context);
            if (accessToken == null) {
                ErrorInfo errorInfo = new ErrorInfo("-1",
                        LocaleManager.getLocalizedResources(context).getString(R.string.line_access_token_refresh_failed),
                        context);
                // This worker thread has no Looper, so one is prepared before reporting the
                // failure and showing the dialog, which need a Looper on the current thread.
                Looper.prepare();
                superSDKCallback.onFail(errorInfo);
                mSharedPreferencesUtils.clear();
                if (SuperSDKManager.instance(context).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), context);
                }
                // Looper.loop() runs this thread's message queue so the dialog and any handlers
                // posted from the failure callback can be processed; it blocks the thread until
                // the looper is quit.
                Looper.loop();
                return;
            }

            mLogger.showLog(Logger.LogLevel.DEBUG, "Line ID = " + lineId);

            MapCommponent mapCommponent = new MapCommponent();
            mapCommponent.setGameId(SuperSDKManager.gameID);
            mapCommponent.setLineId(lineId);
            mapCommponent.setLineToken(accessToken);
            mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
            // Still on the worker thread here, so loginApi is started from this thread; the
            // request carries game id, LINE id and token but no device id.
            callLineLoginApi(context, mapCommponent.getMap(), superSDKCallback);
        }).start();
    }

    /**
     * @fn private void callLineLoginApi.
     *
     * 呼叫 Line 登入 Api
     */
    private void callLineLoginApi(@NonNull final Context context, @NonNull Map<String, String> map,
                                  @NonNull final SuperSDKCallback superSDKCallback) {
        // Same response handling as the Google call, with "Line" as the Info type and analytics
        // tag.
        mApiComponent.loginApi(map, new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call line login api success");
                LoginResponse loginResponse = (LoginResponse) obj;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    return;
                }

                String session = loginResponse.getResponseSession();
                String callbackAccount = loginResponse.getInfoData().getMemberAccount();
                superSDKCallback.onSuccess(new Info("Line", session, callbackAccount));
                new SharedPreferencesUtils(context).setSession(session);

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(callbackAccount);
                logEventManager.loginEvent("Line");
                // The LINE flow is the only one here that also logs a register event after the
                // login event, so each successful LINE auto-login records both.
                logEventManager.registerEvent("Line");
            }

            @Override
            public void onFail(String errorCode, String msg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call line login api fail : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, msg, context);
                superSDKCallback.onFail(errorInfo);
                // As in every API failure handler here, stored sign-in data is cleared so the next
                // launch will not auto-login with it.
                mSharedPreferencesUtils.clear();

                if (SuperSDKManager.instance(context).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), context);
                }
            }
        });
    }

    /**
     * @fn public void googlePlayLogin.
     *
     * Google Play Game 自動登入功能
     */
    public void googlePlayLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // When the Play Services check returns false the method returns without calling the
        // callback itself; any reporting is left to that check, which receives the callback.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, context)) {
            return;
        }

        // Google Play Games login replays only the stored member id; no provider token is
        // refreshed, so this method runs on the caller's thread.
        String mid = mSharedPreferencesUtils.getMid();
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setMid(mid);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // The signed map holds game id, mid and device id.
        callGooglePlayLoginApi(context, mapCommponent.getMap(), superSDKCallback);
    }

    /**
     * @fn private void callGooglePlayLoginApi.
     *
     * 呼叫 Google Play Game 登入 Api
     */
    private void callGooglePlayLoginApi(@NonNull final Context context, @NonNull Map<String, String> map,
                                        @NonNull final SuperSDKCallback superSDKCallback) {
        // Unlike the Google, LINE, Facebook, Wecan and guest handlers, this success path logs no
        // analytics events.
        mApiComponent.loginApi(map, new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Call Wecan API GooglePlayService login success ");
                LoginResponse loginResponse = (LoginResponse) obj;
                // Null info data also gets an error-level log line here, after the caller's onFail
                // has already run.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                    return;
                }

                String session = loginResponse.getResponseSession();
                // Member account is not read from the response and is passed as an empty string,
                // with type "google_play_game".
                superSDKCallback.onSuccess(new Info("google_play_game", session, ""));
                new SharedPreferencesUtils(context).setSession(session);
            }

            @Override
            public void onFail(String errorCode, String msg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API GooglePlayService login fail : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, msg, context);
                superSDKCallback.onFail(errorInfo);
                // Failure also clears stored preferences, including the mid this flow depends on.
                mSharedPreferencesUtils.clear();

                if (SuperSDKManager.instance(context).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), context);
                }
            }
        });
    }

    /**
     * @fn public void facebookLogin.
     *
     * Facebook 自動登入功能
     */
    public void facebookLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // Read before the async refresh, so the id sent is the one stored when facebookLogin was
        // called, even if preferences change meanwhile.
        final String fb_id = mSharedPreferencesUtils.getFacebookId();

        // The Facebook SDK refreshes the current access token and calls back with the new token or
        // an exception; the login request is built only inside the success callback.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                // The Play Services check runs after the token refresh, so the refresh always
                // happens, and a false result stops the flow before any request is built.
                if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, context)){
                    return;
                }
                mLogger.showLog(Logger.LogLevel.DEBUG, "Refresh facebook token success : " + accessToken);
                // The fresh token string, not any stored one, is sent to the server with the
                // stored Facebook id.
                String fb_token = accessToken.getToken();
                mLogger.showLog(Logger.LogLevel.DEBUG, "Facebook id= " + fb_id);

                MapCommponent mapCommponent = new MapCommponent();
                mapCommponent.setGameId(SuperSDKManager.gameID);
                mapCommponent.setFbId(fb_id);
                mapCommponent.setFbToken(fb_token);
                mapCommponent.setDeviceId(WecanUtil.googleAAID);
                mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

                callFacebookLoginApi(context, mapCommponent.getMap(), superSDKCallback);
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException e) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Refresh facebook token fail : " + e);
                // Refresh failure reports code "-1" with a fixed message rather than a localized
                // resource, clears preferences, and shows no alert regardless of isShowAlert.
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", context));
                mSharedPreferencesUtils.clear();
            }
        });
    }

    /**
     * @fn private void callFacebookLoginApi.
     *
     * 呼叫 Facebook 登入 Api
     */
    private void callFacebookLoginApi(@NonNull final Context context, @NonNull Map<String, String> map,
                                      @NonNull final SuperSDKCallback superSDKCallback) {
        // Same success and failure handling as the other providers, with "Facebook" as the Info
        // type and analytics tag.
        mApiComponent.loginApi(map, new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call facebook login api success");
                LoginResponse loginResponse = (LoginResponse) obj;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    return;
                }

                String session = loginResponse.getResponseSession();
                String callbackAccount = loginResponse.getInfoData().getMemberAccount();
                // Caller hears of success before the session is saved and before analytics run.
                superSDKCallback.onSuccess(new Info("Facebook", session, callbackAccount));
                new SharedPreferencesUtils(context).setSession(session);

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(callbackAccount);
                logEventManager.loginEvent("Facebook");
            }

            @Override
            public void onFail(String errorCode, String msg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call facebook login api fail : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, msg, context);
                superSDKCallback.onFail(errorInfo);
                // Clears all stored sign-in data, not just the Facebook id.
                mSharedPreferencesUtils.clear();

                if (SuperSDKManager.instance(context).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), context);
                }
            }
        });
    }

    /**
     * Account-and-password auto-login: the stored game account and password are replayed directly
     * to the login API.
     */
    public void wecanLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, context)) {
            return;
        }

        // Both values come straight from preferences; they are sent as stored, with no check here
        // for empty values.
        String mAccount = mSharedPreferencesUtils.getGameAccount();
        String mPassword = mSharedPreferencesUtils.getPassword();
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(mAccount);
        mapCommponent.setPassword(mPassword);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // Signature covers game id, account, password and device id, set in the lines above.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        callWecanLoginApi(context, mapCommponent.getMap(), superSDKCallback);
    }

    /**
     * Same response pattern as the other call methods, with "Wecan" as the Info type and analytics
     * tag.
     */
    private void callWecanLoginApi(@NonNull final Context context, @NonNull Map<String, String> map,
                                   @NonNull final SuperSDKCallback superSDKCallback) {
        mApiComponent.loginApi(map, new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call iCan login api success");
                LoginResponse loginResponse = (LoginResponse) obj;
                // Null info data yields "-3" server_error without clearing the stored account and
                // password.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    return;
                }

                String session = loginResponse.getResponseSession();
                String callbackAccount = loginResponse.getInfoData().getMemberAccount();
                // The member account returned by the server, not the stored game account, is
                // handed back in the Info.
                superSDKCallback.onSuccess(new Info("Wecan", session, callbackAccount));
                new SharedPreferencesUtils(context).setSession(session);

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(callbackAccount);
                logEventManager.loginEvent("Wecan");
            }

            @Override
            public void onFail(String errorCode, String msg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call iCan login api fail : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, msg, context);
                superSDKCallback.onFail(errorInfo);
                // Wipes the stored account and password, so a rejected credential is not replayed
                // on the next launch.
                mSharedPreferencesUtils.clear();

                if (SuperSDKManager.instance(context).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), context);
                }
            }
        });
    }

    /**
     * @fn public void mobileLogin.
     *
     * 手機號碼自動登入功能
     */
    public void mobileLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // Mobile auto-login replays stored phone number, country code and password.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, context)) {
            return;
        }

        mLogger.showLog(Logger.LogLevel.VERBOSE, "CallPhoneLoginApi method");
        // These three values are read together from preferences and sent as the mobile, country
        // and password fields below.
        String mPhone = mSharedPreferencesUtils.getPhone();
        String mCode = mSharedPreferencesUtils.getCountryCode();
        String mPassword = mSharedPreferencesUtils.getPassword();

        String systemTimeStr = String.valueOf(System.currentTimeMillis());
        String verifyContent = "country=" + mCode +
                "&game_id=" + SuperSDKManager.gameID +
                "&mobile=" + mPhone +
                "&password=" + mPassword +
                "&platform=" + "G" +
                "&time=" + systemTimeStr;

        String md5 = EncryptionUtils.md5(verifyContent);

        mLogger.showLog(Logger.LogLevel.DEBUG, "MD5 : " + md5);

        // The request map is built separately from the string above: game id, mobile, country
        // code, password and device id, signed by md5VerifyCode2.
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setMobile(mPhone);
        mapCommponent.setCountryCode(mCode);
        mapCommponent.setPassword(mPassword);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // The map sent is the MapCommponent one, so only md5VerifyCode2's verify value travels
        // with the request.
        callMobileLoginApi(context, mapCommponent.getMap(), superSDKCallback);
    }

    /**
     * @fn private void callMobileLoginApi.
     *
     * 呼叫手機號碼登入 Api
     */
    private void callMobileLoginApi(@NonNull final Context context, @NonNull Map<String, String> map,
                                    @NonNull final SuperSDKCallback superSDKCallback) {
        // Mirrors the Google Play Games handler: no member account and no analytics on success.
        mApiComponent.loginApi(map, new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Phone login success ");
                LoginResponse loginResponse = (LoginResponse) obj;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                    return;
                }

                String session = loginResponse.getResponseSession();
                // Type "Mobile" with an empty account string, as the response's member account is
                // not read.
                superSDKCallback.onSuccess(new Info("Mobile", session, ""));
                new SharedPreferencesUtils(context).setSession(session);
            }

            @Override
            public void onFail(String errorCode, String msg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API Phone login fail : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, msg, context);
                superSDKCallback.onFail(errorInfo);
                // Failure clears stored phone, country code and password along with everything
                // else.
                mSharedPreferencesUtils.clear();

                if (SuperSDKManager.instance(context).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), context);
                }
            }
        });
    }

    /**
     * @fn public void guestLogin.
     *
     * 訪客登入功能
     */
    public void guestLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // Guest auto-login sends only the stored uuid, so it succeeds only if an earlier guest
        // login saved one.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, context)) {
            return;
        }

        mLogger.showLog(Logger.LogLevel.VERBOSE, "CallGuestLoginApi method");
        // The uuid from preferences identifies the guest member on the server; no provider token
        // is involved.
        String uuid = mSharedPreferencesUtils.getUuid();

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setUuid(uuid);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // Signed map holds game id, uuid and device id.
        callGuestLogin(context, mapCommponent.getMap(), superSDKCallback);
    }

    /**
     * @fn private void callGuestLogin.
     *
     * 呼叫 Guest 登入 Api
     */
    private void callGuestLogin(@NonNull final Context context, @NonNull Map<String, String> map,
                                @NonNull final SuperSDKCallback superSDKCallback) {
        // Same success and failure pattern as the other call methods, tagged "Guest".
        mApiComponent.loginApi(map, new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call guest login api success");
                LoginResponse loginResponse = (LoginResponse) obj;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    return;
                }

                String session = loginResponse.getResponseSession();
                String callbackAccount = loginResponse.getInfoData().getMemberAccount();
                // Guest success returns the member account the server reports for this uuid.
                superSDKCallback.onSuccess(new Info("Guest", session, callbackAccount));
                new SharedPreferencesUtils(context).setSession(session);

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(callbackAccount);
                logEventManager.loginEvent("Guest");
            }

            @Override
            public void onFail(String errorCode, String msg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "Call guest login api fail : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, msg, context);
                superSDKCallback.onFail(errorInfo);
                // Clearing here removes the stored uuid as well, so a later guest auto-login has
                // no id to send.
                mSharedPreferencesUtils.clear();

                if (SuperSDKManager.instance(context).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), context);
                }
            }
        });
    }

    /**
     * Shows a localized error dialog with one confirm button that just dismisses it; it runs on
     * whichever thread the caller is on, so that thread needs a Looper.
     */
    private void showErrorMessage(String msg, @NonNull Context context) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "Show error message method");

        Resources resources = LocaleManager.getLocalizedResources(context);
        // The context must be an Activity, because the cast throws otherwise; the dialog is
        // skipped when that Activity is finishing, since a window cannot be shown for it.
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(resources.getString(R.string.error_title))
                    .setMessage(msg)
                    .setPositiveButton(resources.getString(R.string.confirm_btn), null)
                    .show();
        }
    }
}
