/*
 * Opens WecanLoginCenterActivity to carry out the account login. The caller's callback is kept in
 * SuperSDKManager.mSuperSDKCallback instead of being passed in the Intent. The remaining methods
 * do nothing or return null.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.listener.SuperSDKCallback;

public class SdkICanSignIn implements SignIn<String, String> {
    private static SdkICanSignIn iCan = new SdkICanSignIn();

    public static SdkICanSignIn getInstance() {
        return iCan;
    }

    private Logger logger;

    private SdkICanSignIn() {
        logger = SuperSDKManager.mLogger;
    }

    @Override
    public void signIn(@NonNull Activity mActivity, SuperSDKCallback mSuperSDKCallback) {
        // The full class name of the launching activity decides which login mode is requested.
        String from = mActivity.getClass().getName();
        logger.showLog(Logger.LogLevel.DEBUG, "iCan sign in " + from);
        SuperSDKManager.mSuperSDKCallback = mSuperSDKCallback;
        Intent intent = new Intent(mActivity, WecanLoginCenterActivity.class);

        // Every caller except LoginMainActivity gets login_type=singleSignIn. The match uses the
        // full class name, so renaming or moving that class changes this branch.
        if (!from.equals("com.fenranix.auth.activity.LoginMainActivity"))
            intent.putExtra("login_type", "singleSignIn");

        // Started with startActivity rather than for a result, so getLoginResult has nothing to
        // parse.
        mActivity.startActivity(intent);
    }

    @Override
    public void logout(@NonNull Activity mActivity) {

    }

    @Override
    public void callLoginApi(String result, @NonNull Context mContext, SuperSDKCallback superSDKCallback) {

    }

    @Override
    public String getLoginResult(Intent data) {
        return null;
    }
}
