/*
 * Runs LINE login and exchanges its result for a backend session. signIn opens the LINE login
 * screen with request code LINE_SIGN_IN, asking only for the profile scope. The host Activity's
 * onActivityResult hands the Intent to getLoginResult, and a successful result goes to
 * callLoginApi. callLoginApi reads the LINE user ID and access token, signs them into a parameter
 * map and posts that to the login API. On success it reports an Info to the callback, saves the
 * session and LINE credentials to shared preferences, and logs analytics events. logout and
 * refreshAccessToken each build a new LINE API client from the same line_channel_id string.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenranix.auth.LoadingDialog;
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
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Collections;

/**
 * 提供Line登入api
 */
public class SdkLineSignIn implements SignIn<LineLoginResult, LineLoginResult> {
    /**
     * Eager singleton: the private constructor makes getInstance the only way to reach this
     * object, so SignInManager always gets this same instance.
     */
    private static SdkLineSignIn line = new SdkLineSignIn();
    /**
     * Read once, when the singleton is built during class loading, so a later reassignment of
     * SuperSDKManager.mLogger is not seen here.
     */
    private Logger logger = SuperSDKManager.mLogger;

    public static SdkLineSignIn getInstance() {
        return line;
    }

    private SdkLineSignIn(){

    };

    /**
     * The outcome does not come back through this method. It arrives in the launching Activity's
     * onActivityResult with request code 1002, which should pass the Intent to
     * SignInManager.handleLineSignIn together with a callback.
     */
    public void signIn(@NonNull Activity activity, SuperSDKCallback mSuperSDKCallback){
        activity.startActivityForResult(LineLoginApi.getLoginIntent(
                activity,  WecanUtil.getStringFromXml(activity, "line_channel_id"),
                new LineAuthenticationParams.Builder()
                        .scopes(Collections.singletonList(Scope.PROFILE))
                        .build()
        ), SignInRequest.LINE_SIGN_IN);
    }

    @Override
    public void logout(@NonNull Activity activity) {
        // The LINE client is built and logout is called on a new thread, so the caller is not
        // blocked. Nothing waits for the thread or reports whether logout succeeded.
        Thread thread = new Thread(() -> {
            LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(
                    activity, WecanUtil.getStringFromXml(activity, "line_channel_id"));
            LineApiClient lineApiClient = apiClientBuilder.build();
            lineApiClient.logout();
        });
        thread.start();
    }

    @Override
    public void callLoginApi(LineLoginResult result, @NonNull Context context,
                             SuperSDKCallback superSDKCallback) {
        LineProfile lineProfile = result.getLineProfile();
        LineCredential lineCredential = result.getLineCredential();
        String lineId;
        String lineToken;

        // Both profile and credential are required. Profile is checked first, so when both are
        // null the message names the profile.
        if (lineProfile != null && lineCredential != null) {
            lineId = lineProfile.getUserId();
            lineToken = lineCredential.getAccessToken().getTokenString();
        }else {
            String errorMsg = lineProfile == null ? "Line profile is null !" : "Line credential is null !";
            // Code -1 means the LINE result lacked data, and -3 below means the server reply had
            // no info data. This failure is reported before any loading dialog exists.
            ErrorInfo errorInfo = new ErrorInfo("-1", errorMsg, context);
            superSDKCallback.onFail(errorInfo);
            return;
        }

        // 客製化MapComponent加入line相關資訊
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setLineId(lineId);
        mapCommponent.setLineToken(lineToken);
        // setVerify comes after the game ID, LINE ID and token are set, so the verify code is
        // computed over a map that already holds them.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // 呼叫 login api
        LoadingDialog loadingDialog = DialogUtil.getLoadingDialog(context,
                LocaleManager.getLocalizedResources(context).getString(R.string.loading));
        // The dialog is shown before the request starts and dismissed first in both onSuccess and
        // onFail, so every outcome closes it.
        loadingDialog.show();
        ApiComponent loginApiComponent = new ApiComponent(context, logger);
        loginApiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                logger.showLog(Logger.LogLevel.DEBUG, "Call line login api success");
                // The dismiss and log happen before this null check, so a null callback still
                // closes the dialog, but then nothing is saved or logged as an event.
                if (superSDKCallback == null) return;

                LoginResponse loginResponse = (LoginResponse) result;
                // A reply without info data is reported as a localized server error with code -3.
                // It is not treated as a login.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    return;
                }

                String session = loginResponse.getResponseSession();
                String account = loginResponse.getInfoData().getMemberAccount();
                Info info = new Info("Line", session, account);
                // The callback fires before the preferences below are written, so code run inside
                // onSuccess that reads them still sees the previous login's values.
                superSDKCallback.onSuccess(info);

                // 紀錄參數
                SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(
                        context.getApplicationContext());
                // Saves the account, LINE ID and token, login type "Line", the auto-login flag and
                // the session for later use.
                preferencesUtils.setDecryptAccount(account);
                preferencesUtils.setLineId(lineId);
                preferencesUtils.setLineToken(lineToken);
                preferencesUtils.setLoginType("Line");
                preferencesUtils.setIsAutoLogin(true);
                preferencesUtils.setSession(session);

                // loginEvent and registerEvent are both sent on every successful LINE login, after
                // the user ID is set.
                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(account);
                logEventManager.loginEvent("Line");
                logEventManager.registerEvent("Line");
            }

            @Override
            public void onFail(String code, String errorMsg) {
                loadingDialog.dismiss();
                logger.showLog(Logger.LogLevel.ERROR, "Call line login api fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(code, errorMsg, context);
                // The backend's code and message are passed to the caller unchanged.
                superSDKCallback.onFail(errorInfo);
            }
        });
    }

    @Override
    public LineLoginResult getLoginResult(Intent data) {
        // Hands the Intent to the LINE SDK's result parser. SignInManager.handleLineSignIn
        // switches on the response code of the returned result.
        return LineLoginApi.getLoginResultFromIntent(data);
    }

    /**
     * Runs synchronously on the calling thread and returns the new token string. It returns null
     * when the LINE response is not a success. Nothing is written to preferences here.
     */
    public @Nullable String refreshAccessToken(@NonNull Context context) {
        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context,
                WecanUtil.getStringFromXml(context, "line_channel_id"));
        String token = null;
        LineApiResponse<LineAccessToken> response = apiClientBuilder.build().refreshAccessToken();
        if (response.isSuccess()) {
            token = response.getResponseData().getTokenString();
        }
        // Only whether a token was obtained is logged, not the token itself.
        logger.showLog(Logger.LogLevel.DEBUG, "Refresh line access token success : " + (token != null));
        return token;
    }
}
