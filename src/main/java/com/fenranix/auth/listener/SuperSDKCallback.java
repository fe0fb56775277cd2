/*
 * Reports the results of SDK calls: success delivers a non-null Info, and failure delivers a
 * non-null ErrorInfo.
 */
package com.fenranix.auth.listener;

import androidx.annotation.NonNull;

import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

/**
 * SuperSDK相关回调接口
 *
 */
public interface SuperSDKCallback {
    void onSuccess(@NonNull Info info);

    void onFail(@NonNull ErrorInfo errorInfo);
}
