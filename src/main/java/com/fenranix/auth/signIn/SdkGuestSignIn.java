/*
 * Logs in as a guest, using the device's advertising id as the uuid, with no third-party sign-in
 * step. signIn stores the callback in SuperSDKManager and calls callLoginApi at once. callLoginApi
 * signs the game id and uuid, calls the login API behind a loading dialog, and on success reports
 * an Info of type GUEST, saves the account, uuid and session, and logs analytics events. logout
 * does nothing, and getLoginResult returns null because no activity result is involved.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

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

public class SdkGuestSignIn implements SignIn<String, String> {
    private static SdkGuestSignIn guest = new SdkGuestSignIn();
    private Logger logger;

    public static SdkGuestSignIn getInstance() {
        return guest;
    }

    private SdkGuestSignIn() {
        logger = SuperSDKManager.mLogger;
    }

    @Override
    public void signIn(@NonNull Activity mActivity, SuperSDKCallback mSuperSDKCallback) {
        logger.showLog(Logger.LogLevel.DEBUG, "Guest sign in");
        // Keeps the callback in a shared static field as well as passing it on directly.
        SuperSDKManager.mSuperSDKCallback = mSuperSDKCallback;
        // The first argument is null because callLoginApi never reads it.
        callLoginApi(null, mActivity, mSuperSDKCallback);
    }

    /**
     * There is no third-party session to end, and no saved data is cleared.
     */
    @Override
    public void logout(@NonNull Activity mActivity) {

    }

    @Override
    public void callLoginApi(String str, @NonNull Context mContext, SuperSDKCallback superSDKCallback) {
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, mContext)) {
            return;
        }

        // The same advertising id is sent as the uuid and saved with the session on success.
        String uuid = WecanUtil.googleAAID;
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setUuid(uuid);
        // The signature is computed from game id and uuid before verify is added to the map.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        final LoadingDialog dialog = DialogUtil.getLoadingDialog(mContext, LocaleManager.getLocalizedResources(mContext).getString(R.string.loading));
        dialog.show();
        ApiComponent apiComponent = new ApiComponent(mContext, logger);
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.DEBUG, "Call guest login api success");

                final LoginResponse data = (LoginResponse) object;
                // A reply without info data is reported as a server error (-3), and nothing is
                // saved.
                if (data.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", LocaleManager.getLocalizedResources(mContext).getString(R.string.server_error), mContext));
                    return;
                }

                final String session = data.getResponseSession();
                final String decryptAccount = data.getInfoData().getMemberAccount();

                Info info = new Info(WecanCallbackType.GUEST, session, decryptAccount);
                superSDKCallback.onSuccess(info);

                //切換帳號或新註冊後, 記錄當前登入帳號資訊
                SharedPreferencesUtils mSharedPreferencesUtils = new SharedPreferencesUtils(mContext.getApplicationContext());
                mSharedPreferencesUtils.setDecryptAccount(decryptAccount);
                mSharedPreferencesUtils.setLoginType(WecanCallbackType.GUEST);
                // Saved so the guest account can be tied to this uuid alongside the session.
                mSharedPreferencesUtils.setUuid(uuid);
                mSharedPreferencesUtils.setIsAutoLogin(true);
                mSharedPreferencesUtils.setSession(session);


                //事件追蹤
                LogEventManager logEventManager = new LogEventManager(mContext);
                logEventManager.logUserId(decryptAccount);
                logEventManager.loginEvent(WecanCallbackType.GUEST);
                // Both login and register events fire on every successful guest login.
                logEventManager.registerEvent(WecanCallbackType.GUEST);
            }

            @Override
            public void onFail(String resultCode, String resultMsg) {
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.ERROR, "Call guest login api fail : " + resultMsg);
                ErrorInfo errorInfo = new ErrorInfo(resultCode, resultMsg, mContext);
                superSDKCallback.onFail(errorInfo);
            }
        });
    }

    /**
     * Guest login starts no activity, so there is no result to parse.
     */
    @Override
    public String getLoginResult(Intent data) {
        return null;
    }
}
