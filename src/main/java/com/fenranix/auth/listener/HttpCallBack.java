/*
 * Receives an HTTP result: either a success object, or an error code and message.
 */
package com.fenranix.auth.listener;

/**
 * Http返回數據接口
 *
 */


public interface HttpCallBack {
    void onSuccess(Object object);

    void onFail(String errorCode, String errorMessage);
}
