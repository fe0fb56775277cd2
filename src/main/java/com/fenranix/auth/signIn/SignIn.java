package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.fenranix.auth.listener.SuperSDKCallback;

/**
 * 提供每種登入的流程，新增登入方式就新增class來實作介面
 * @param <R> 登入結果
 * @param <T> 登入資料
 */
public interface SignIn<R, T> {

    /**
     * 登入流程
     * @param activity Activity
     * @param mSuperSDKCallback SuperSDKCallback
     */
    void signIn(@NonNull Activity activity, SuperSDKCallback mSuperSDKCallback);

    /**
     * 登出
     * @param activity Activity
     */
    void logout(@NonNull Activity activity);

    /**
     * 呼叫登入api
     * @param result 登入結果
     * @param context Context
     * @param callback SuperSDKCallback
     */
    void callLoginApi(R result, @NonNull Context context, SuperSDKCallback callback);

    /**
     * 從data取得登入資料
     * @param data Intent
     * @return 登入資料
     */
    T getLoginResult(Intent data);
}
