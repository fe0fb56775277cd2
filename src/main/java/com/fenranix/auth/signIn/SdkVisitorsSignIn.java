/*
 * Starts visitor sign-in by opening GuestLoginPromptActivity. The caller's callback is parked in
 * the static SuperSDKManager.mSuperSDKCallback, and the login_type extra tells that screen which
 * callback path to use.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.GuestLoginPromptActivity;
import com.fenranix.auth.listener.SuperSDKCallback;

/**
 * 提供訪客登入api
 */
public class SdkVisitorsSignIn implements SignIn<String, String> {
    /**
     * Eager singleton that SignInManager returns for the type "Visitors".
     */
    private static SdkVisitorsSignIn visitors = new SdkVisitorsSignIn();
    private Logger logger = SuperSDKManager.mLogger;

    public static SdkVisitorsSignIn getInstance() {
        return visitors;
    }

    private SdkVisitorsSignIn(){

    }

    @Override
    public void signIn(@NonNull Activity activity, SuperSDKCallback mSuperSDKCallback) {

        String activityName = activity.getClass().getName();
        logger.showLog(Logger.LogLevel.DEBUG, "Visitors sign in " + activityName);
        // A static slot holds the callback, so a second sign-in started before the first finishes
        // replaces the earlier callback.
        SuperSDKManager.mSuperSDKCallback = mSuperSDKCallback;
        Intent intent = new Intent(activity, GuestLoginPromptActivity.class);

        // 起始位置非LoginMainActivity時，
        // 會透過login_type來判斷要回傳的callback
        if (!activityName.equals("com.fenranix.auth.activity.LoginMainActivity")) {
            // The name is compared exactly, so any Activity other than LoginMainActivity,
            // including a subclass of it, adds login_type=singleSignIn.
            intent.putExtra("login_type", "singleSignIn");
        }

        activity.startActivity(intent);
    }

    @Override
    public void logout(@NonNull Activity activity) {

    }

    @Override
    public void callLoginApi(String result, @NonNull Context context, SuperSDKCallback callback) {

    }

    @Override
    public String getLoginResult(Intent data) {

        return null;
    }
}
