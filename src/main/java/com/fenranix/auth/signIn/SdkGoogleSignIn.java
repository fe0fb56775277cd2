/*
 * Signs in with a Google account and exchanges the account's id token for a game account session.
 * signIn only launches the Google sign-in screen with request code GOOGLE_SIGN_IN. The host's
 * activity-result handler must pass the Intent to getLoginResult and give the resulting account to
 * callLoginApi. callLoginApi signs the game id, Google id, id token and device id, calls the login
 * API behind a loading dialog, and on success reports an Info, saves the account and session, and
 * logs analytics events.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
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
import com.fenranix.auth.resource.ResourceStrings;
import com.fenranix.auth.resource.WecanCallbackType;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

public class SdkGoogleSignIn implements SignIn<GoogleSignInAccount, GoogleSignInResult> {
    /**
     * Created eagerly at class load, so logger holds whatever SuperSDKManager.mLogger held at that
     * moment.
     */
    private static SdkGoogleSignIn google = new SdkGoogleSignIn();

    public static SdkGoogleSignIn getInstance() {
        return google;
    }

    private Logger logger;

    private SdkGoogleSignIn() {
        logger = SuperSDKManager.mLogger;
    }

    /**
     * The callback argument is not used here; the outcome arrives later through the activity
     * result.
     */
    @Override
    public void signIn(@NonNull Activity mActivity, SuperSDKCallback callback) {
        Intent intent = getGoogleSignInClient(mActivity).getSignInIntent();
        mActivity.startActivityForResult(intent, SignInRequest.GOOGLE_SIGN_IN);
    }

    /**
     * Builds a new client on each call with the same options: the default sign-in, plus email and
     * an id token.
     */
    private GoogleSignInClient getGoogleSignInClient(@NonNull Activity mActivity) {
        // The string resource named client_id is the audience for the requested id token.
        String serverClientId = WecanUtil.getStringFromXml(mActivity, "client_id");
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(serverClientId)
                .build();

        return GoogleSignIn.getClient(mActivity, gso);
    }


    /**
     * signOut and revokeAccess both start asynchronous tasks whose results are not awaited.
     */
    @Override
    public void logout(@NonNull Activity mActivity) {
        GoogleSignInClient client = getGoogleSignInClient(mActivity);
        client.signOut();
        client.revokeAccess();
    }

    /**
     * Parses the sign-in result carried by the activity-result Intent.
     */
    @Override
    public GoogleSignInResult getLoginResult(Intent data) {
        return Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    }

    @Override
    public void callLoginApi(GoogleSignInAccount signInAccount, @NonNull Context mContext, SuperSDKCallback superSDKCallback) {
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, mContext)) {
            return;
        }
        String googleId = signInAccount.getId();
        String googleToken = signInAccount.getIdToken();
        String gameAccount = signInAccount.getEmail();

        // game_id, google_id, google_token, platform and time, followed by the game key
        JsonComponent jsonComponent = new JsonComponent();
        String currentTime = jsonComponent.getCurrentTime();
        String verifyContent =
                ResourceStrings.GAME_ID + "=" + SuperSDKManager.gameID +
                        "&google_id=" + googleId +
                        "&google_token=" + googleToken +
                        "&" + ResourceStrings.PLATFORM + "=G" +
                        "&" + ResourceStrings.TIME + "=" + currentTime +
                        SuperSDKManager.gameKey;

        String MD5Verify = EncryptionUtils.md5(verifyContent);

        if (logger != null) {
            logger.showLog(Logger.LogLevel.DEBUG, "MD5 : " + MD5Verify);
        }

        MapCommponent mapCommponent = new MapCommponent();

        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setGoogleId(googleId);
        mapCommponent.setGoogleToken(googleToken);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The signature is computed over the map before verify is added, so it covers game id,
        // Google id, id token and device id.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        final LoadingDialog dialog = DialogUtil.getLoadingDialog(mContext, LocaleManager.getLocalizedResources(mContext).getString(R.string.loading));
        dialog.show();

        ApiComponent apiComponent = new ApiComponent(mContext, logger);
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // Dismissed before the null check, so the dialog closes even when no callback was
                // given.
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.DEBUG, "Call google login api success");

                if (superSDKCallback == null) {
                    return;
                }

                final LoginResponse data = (LoginResponse) object;

                // A reply without info data is reported as a server error (-3), and nothing is
                // saved.
                if (data.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", LocaleManager.getLocalizedResources(mContext).getString(R.string.server_error), mContext));
                    return;
                }

                final String session = data.getResponseSession();
                final String decryptAccount = data.getInfoData().getMemberAccount();

                Info info = new Info(WecanCallbackType.GOOGLE, session, decryptAccount);
                // The caller is told of success before the account details below are stored.
                superSDKCallback.onSuccess(info);

                //切換帳號或新註冊後, 記錄當前登入帳號資訊
                SharedPreferencesUtils mSharedPreferencesUtils = new SharedPreferencesUtils(mContext.getApplicationContext());
                mSharedPreferencesUtils.setDecryptAccount(decryptAccount);
                // Stores the Google id, token and email read from the account before the request
                // started.
                mSharedPreferencesUtils.setGoogleId(googleId);
                mSharedPreferencesUtils.setGoogleToken(googleToken);
                mSharedPreferencesUtils.setGameAccount(gameAccount);
                mSharedPreferencesUtils.setLoginType(WecanCallbackType.GOOGLE);
                mSharedPreferencesUtils.setIsAutoLogin(true);
                mSharedPreferencesUtils.setSession(session);

                //事件追蹤
                LogEventManager logEventManager = new LogEventManager(mContext);
                logEventManager.logUserId(decryptAccount);
                logEventManager.loginEvent(WecanCallbackType.GOOGLE);
                // Both login and register events fire on every successful Google login.
                logEventManager.registerEvent(WecanCallbackType.GOOGLE);
            }

            @Override
            public void onFail(String resultCode, String resultMsg) {
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.ERROR, "Call google login api fail : " + resultMsg);
                ErrorInfo errorInfo = new ErrorInfo(resultCode, resultMsg, mContext);
                // Passes the server's result code and message through unchanged.
                superSDKCallback.onFail(errorInfo);
            }
        });

    }
}
