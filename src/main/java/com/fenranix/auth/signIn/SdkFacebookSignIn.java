/*
 * Runs a Facebook login and then trades the Facebook token for a game account session from the
 * backend. signIn clears any current token, starts a login with email and public_profile
 * permissions, and registers a callback on the shared CallbackManager. On success, a Graph "me"
 * request fetches the id and email, which go with the access token into a map for callLoginApi.
 * callLoginApi signs the game id, Facebook id, token and device id, posts them behind a loading
 * dialog, and on a valid reply reports an Info, saves the account and session, and logs analytics
 * events. Facebook results reach the callback only after the hosting activity passes its activity
 * result to the CallbackManager that getLoginResult returns.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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
import com.fenranix.auth.resource.WecanCallbackType;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class SdkFacebookSignIn implements SignIn<HashMap<String, String>, CallbackManager> {
    /**
     * Created eagerly when the class loads, so the constructor copies SuperSDKManager.mLogger as
     * it stands at that moment.
     */
    private static SdkFacebookSignIn facebook = new SdkFacebookSignIn();

    public static SdkFacebookSignIn getInstance() {
        return facebook;
    }

    private Logger logger;
    private LoginManager loginManager;
    /**
     * Created once and reused by every sign-in, so the same manager must receive each activity
     * result.
     */
    private CallbackManager callbackManager;

    private SdkFacebookSignIn() {
        logger = SuperSDKManager.mLogger;
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void signIn(@NonNull Activity mActivity, SuperSDKCallback superSDKCallback) {
        // Drops the current Facebook access token so each call starts a fresh login.
        LoginManager.getInstance().logOut();
        loginManager.logInWithReadPermissions(mActivity, Arrays.asList("email", "public_profile"));
        // The callback is registered after the login starts; this still works because the result
        // only arrives later, through the activity result.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Uses the token the login just set as current; the lambda runs asynchronously
                // when the Graph response arrives.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        (object, response) -> {
                            // No user JSON came back, so the login is reported as failed with code
                            // -1 and the backend is not called.
                            if (object == null) {
                                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", mActivity));
                                return;
                            }
                            // Both start empty. getString throws on a missing field: if "id" is
                            // absent, both stay empty; if only "email" is absent, fbId is set and
                            // fbEmail stays "".
                            String fbId = "", fbEmail = "";
                            String token = loginResult.getAccessToken().getToken();

                            try {
                                fbId = object.getString("id");
                                fbEmail = object.getString("email");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                logger.showLog(Logger.LogLevel.ERROR, "JSONException : 解析失敗 error = " + e.toString());
                            }

                            logger.showLog(Logger.LogLevel.DEBUG, "Facebook id =" + fbId + " Facebook Email =" + fbEmail);
                            HashMap<String, String> facebookInfo = new HashMap<String, String>();
                            facebookInfo.put("fbToken", token);
                            facebookInfo.put("fbId", fbId);
                            facebookInfo.put("fbEmail", fbEmail);

                            logger.showLog(Logger.LogLevel.DEBUG, "Facebook login success");
                            // Runs even after a parse error, so the backend may receive an empty
                            // id or email.
                            callLoginApi(facebookInfo, mActivity, superSDKCallback);
                        });

                Bundle parameters = new Bundle();
                // Asks for id, name, email and picture, though only id and email are read above.
                parameters.putString("fields", "id,name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                logger.showLog(Logger.LogLevel.ERROR, "Facebook 登入失敗 result = CANCEL");
                // A cancelled login reaches the caller as the same -1 failure as an error.
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", mActivity));
            }

            @Override
            public void onError(FacebookException exception) {
                // On an authorization error, any leftover token is also logged out so the next
                // attempt starts clean.
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", mActivity));
                logger.showLog(Logger.LogLevel.ERROR, "FacebookException : 登入失敗 error = " + exception.toString());
                //FacebookAuthorization Error
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        loginManager.logOut();
                        logger.showLog(Logger.LogLevel.DEBUG, "Facebook error logout");
                    }
                }
            }
        });
    }


    /**
     * Only ends the Facebook session; saved account data and the auto-login flag are left as they
     * are.
     */
    @Override
    public void logout(@NonNull Activity mActivity) {
        LoginManager.getInstance().logOut();
    }


    @Override
    public void callLoginApi(HashMap<String, String> result, @NonNull Context mContext, SuperSDKCallback superSDKCallback) {
        logger.showLog(Logger.LogLevel.DEBUG, "Facebook call login api");
        // Continues only when this check returns true; on false, the method returns before
        // building the request.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, mContext)) {
            return;
        }

        MapCommponent mapCommponent = new MapCommponent();

        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setFbId(result.get("fbId"));
        mapCommponent.setFbToken(result.get("fbToken"));
        mapCommponent.setDeviceId(WecanUtil.googleAAID);

        // Computed from the map before the verify entry is added, so the signature covers game id,
        // fbId, fbToken and device id but not itself.
        String verify = EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());
        mapCommponent.setVerify(verify);

        // Shown before the request and dismissed at the start of both callbacks.
        final LoadingDialog dialog = DialogUtil.getLoadingDialog(mContext, LocaleManager.getLocalizedResources(mContext).getString(R.string.loading));
        dialog.show();

        ApiComponent apiComponent = new ApiComponent(mContext, logger);
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                logger.showLog(Logger.LogLevel.DEBUG, "Call facebook login api success");
                dialog.dismiss();
                // With no callback, nothing is reported, saved or logged as an event.
                if (superSDKCallback == null) {
                    return;
                }
                // Assumes loginApi passes its success result as a LoginResponse.
                final LoginResponse data = (LoginResponse) object;
                // A reply without info data counts as a server error (-3), and nothing is saved.
                if (data.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", LocaleManager.getLocalizedResources(mContext).getString(R.string.server_error), mContext));
                    return;
                }

                final String session = data.getResponseSession();
                final String decryptAccount = data.getInfoData().getMemberAccount();

                Info info = new Info(WecanCallbackType.FACEBOOK, session, decryptAccount);
                // The caller is told of success before the preferences below are written.
                superSDKCallback.onSuccess(info);

                //切換帳號或新註冊後, 記錄當前登入帳號資訊
                SharedPreferencesUtils mSharedPreferencesUtils = new SharedPreferencesUtils(mContext.getApplicationContext());
                mSharedPreferencesUtils.setDecryptAccount(decryptAccount);
                mSharedPreferencesUtils.setFacebookId(result.get("fbId"));
                mSharedPreferencesUtils.setFacebookToken(result.get("fbToken"));
                // The game account is the Facebook email, which may be "" if the email was not
                // read.
                mSharedPreferencesUtils.setGameAccount(result.get("fbEmail"));
                mSharedPreferencesUtils.setLoginType(WecanCallbackType.FACEBOOK);
                // Together with the saved login type and session, this marks the account for
                // automatic login.
                mSharedPreferencesUtils.setIsAutoLogin(true);
                mSharedPreferencesUtils.setSession(session);

                //事件追蹤
                LogEventManager logEventManager = new LogEventManager(mContext);
                logEventManager.logUserId(decryptAccount);
                logEventManager.loginEvent(WecanCallbackType.FACEBOOK);
                // Both login and register events fire on every successful Facebook login.
                logEventManager.registerEvent(WecanCallbackType.FACEBOOK);
            }

            @Override
            public void onFail(String resultCode, String resultMsg) {
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.ERROR, "Call facebook login api fail : " + resultMsg);
                // Passes the server's own code and message through to the caller.
                ErrorInfo errorInfo = new ErrorInfo(resultCode, resultMsg, mContext);
                superSDKCallback.onFail(errorInfo);
            }
        });

    }

    /**
     * Ignores the Intent and returns the shared manager so the host can forward the activity
     * result to it.
     */
    @Override
    public CallbackManager getLoginResult(Intent data) {
        return callbackManager;
    }
}
