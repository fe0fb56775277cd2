/*
 * Reports a purchase outcome; only a failure carries data, as a non-null ErrorInfo.
 */
package com.fenranix.auth.listener;

import androidx.annotation.NonNull;

import com.fenranix.auth.model.callback.ErrorInfo;

public interface PurchaseCallback {
    /**
     * 购买成功回调
     */
    void onSuccess();

    /**
     * 购买失败回调
     */
    void onFail(@NonNull ErrorInfo errorInfo);
}
