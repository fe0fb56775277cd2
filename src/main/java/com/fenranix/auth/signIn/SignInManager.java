/*
 * Maps a login-type string to its SignIn singleton and routes onActivityResult data for the
 * Google, LINE and Facebook flows. The Google and LINE handlers fetch their singleton, turn the
 * Intent into a provider result through getLoginResult, and on success pass the data to
 * callLoginApi with the caller's callback. Their failures are reported as ErrorInfo code -1. The
 * Facebook handler instead feeds the raw request code, result code and Intent to a
 * CallbackManager. Apart from the logger the class holds no state, so any instance behaves the
 * same.
 */
package com.fenranix.auth.signIn;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.linecorp.linesdk.auth.LineLoginResult;

/**
 * 提供產生登入物件的管理者
 */
public class SignInManager {
    /**
     * Read from SuperSDKManager.mLogger when each manager is constructed.
     */
    private Logger logger = SuperSDKManager.mLogger;

    public SignInManager(){

    }

    /**
     * 透過登入類型來產生對應登入物件
     * @param signInType 登入類型
     * @return 對應的登入物件，無對應類型時為null
     */
    public SignIn createSignIn(String signInType){
        SignIn signIn = null;
        // A switch on a String throws NullPointerException for a null type. Matching is
        // case-sensitive, so for example "line" falls through and the method returns null, as does
        // any unlisted type.
        switch (signInType){
            case "Google" :
                signIn = SdkGoogleSignIn.getInstance();
                break;
            case "Line" :
                signIn = SdkLineSignIn.getInstance();
                break;
            case "Facebook" :
                signIn = SdkFacebookSignIn.getInstance();
                break;
            case "Visitors" :
                signIn = SdkVisitorsSignIn.getInstance();
                break;
            case "Guest":
                signIn = SdkGuestSignIn.getInstance();
                break;
            case "ICan":
                signIn = SdkICanSignIn.getInstance();
                break;
        }
        return signIn;
    }

    /**
     * 當登入成功(onActivityResult)，回傳授權資料
     * @param data Intent
     * @param context Context
     */
    public void handleGoogleSignIn(Intent data, @NonNull Context context, @NonNull SuperSDKCallback callback) {
        SignIn signInGoogle = createSignIn("Google");

        // The cast relies on the Google implementation's getLoginResult returning a
        // GoogleSignInResult. Any other type would throw ClassCastException here.
        GoogleSignInResult signInResult = (GoogleSignInResult) signInGoogle.getLoginResult(data);
        if (signInResult != null && signInResult.isSuccess()) {
            // The account sent to the login API comes from GoogleSignIn's cached last account, not
            // from signInResult. A successful result with no cached account is still reported as a
            // failure.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            if (account != null) {
                // 呼叫登入api
                logger.showLog(Logger.LogLevel.DEBUG, "Google login success");
                signInGoogle.callLoginApi(account, context, callback);
            } else {
                logger.showLog(Logger.LogLevel.ERROR, "onActivityResult : Google 帳號異常");
                callback.onFail(new ErrorInfo("-1", "Google 帳號異常", context));
            }
        } else {
            // A null result logs the text "null" in place of a status.
            logger.showLog(Logger.LogLevel.ERROR, "onActivityResult : Google 登入失敗 result = "+ (signInResult == null ? null : signInResult.getStatus()));
            callback.onFail(new ErrorInfo("-1", "Google 登入失敗", context));
        }
    }

    /**
     * 當登入成功(onActivityResult)，回傳授權資料
     * @param data Intent
     * @param context Context
     */
    public void handleLineSignIn(@Nullable Intent data, @NonNull Context context, @NonNull SuperSDKCallback callback){
        // 取得登入結果
        SignIn signInLine = createSignIn("Line");
        LineLoginResult result = (LineLoginResult) signInLine.getLoginResult(data);
        // Only SUCCESS calls the login API. Every listed error code falls through to default, so
        // all non-success outcomes share one log line and the same -1 failure.
        switch (result.getResponseCode()) {
            case SUCCESS:
                // 呼叫登入api
                signInLine.callLoginApi(result, context, callback);
                break;

            case CANCEL:
                // Login canceled
            case SERVER_ERROR:
                // Server error
            case NETWORK_ERROR:
                // Network error
            case INTERNAL_ERROR:
                // Internal SDK error
            case AUTHENTICATION_AGENT_ERROR:
                // Unsupported LINE application
            default:
                logger.showLog(Logger.LogLevel.ERROR, "onActivityResult : Line 登入失敗 result = " +
                        result.getResponseCode().toString() +" , "+ result.getErrorData().toString());
                callback.onFail(new ErrorInfo("-1", "Line 登入失敗", context));
                break;
        }
    }

    /**
     * 當登入成功(onActivityResult)，回傳授權資料
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    public void handleFacebookSignIn(int requestCode, int resultCode, Intent data){
        SignIn signInFacebook = createSignIn("Facebook");
        // getLoginResult(null) is used here to fetch the Facebook CallbackManager, and the cast
        // depends on that implementation. The codes are passed unchanged so the manager can match
        // its own request code.
        CallbackManager callbackManager = (CallbackManager) signInFacebook.getLoginResult(null);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
