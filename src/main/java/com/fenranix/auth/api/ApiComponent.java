/*
 * Wraps the Retrofit service in asynchronous calls that turn each server reply into either
 * onSuccess or onFail on the given HttpCallBack. Each public method builds a call from its
 * parameter map and enqueues it, and every reply passes the same checks: HTTP failure, empty body,
 * then the body's status code, where 0 means success. A failure reports a text code, which is the
 * server's status or "-1" for transport, HTTP or empty-body errors, plus a message, and is also
 * logged at ERROR level. Login and bind share one handler, and the send-type calls share another.
 * The auth check, payment verify, product list and announcement calls each have their own.
 */
package com.fenranix.auth.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenranix.auth.Logger;
import com.fenranix.auth.api.response.AnnouncementResponse;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.GetData;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.ProductListResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.StringUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiComponent {
    private Logger logger;
    private SuperSDKApi mSuperSDKApi;
    /**
     * Body status that means success; any other value counts as a server rejection and is
     * forwarded as the error code.
     */
    private static final int API_RESPONSE_SUCCESS = 0;

    public ApiComponent(Context context, Logger logger) {
        // Base URL, client and converters all come from the Retrofit instance RetrofitComponent
        // returns for this context.
        mSuperSDKApi = RetrofitComponent.getInstance(context).create(SuperSDKApi.class);
        this.logger = logger;
    }

    /**
     * synchronized covers only building and enqueueing the call; enqueue returns at once, and the
     * callback runs later outside the lock.
     */
    public synchronized void loginApi(@NonNull Map<String, String> params, @NonNull HttpCallBack httpCallback) {
        // The first argument is only a label placed in error messages and log lines.
        callApi("登入", mSuperSDKApi.getLoginResponse(params), httpCallback);
    }

    /**
     * Bind goes through the same LoginResponse handler as login, so a successful bind also hands
     * back a LoginResponse.
     */
    public synchronized void regBindApi(@NonNull Map<String, String> params, @NonNull HttpCallBack httpCallback) {
        callApi("綁定", mSuperSDKApi.getRegBindResponse(params), httpCallback);
    }

    public synchronized void isAuthApi(@NonNull Map<String, String> params, @NonNull HttpCallBack httpCallBack) {
        mSuperSDKApi.getIsAuthResponse(params).enqueue(new Callback<IsAuthResponse>() {
            @Override
            public void onResponse(Call<IsAuthResponse> call, Response<IsAuthResponse> response) {
                if (response.isSuccessful()) {
                    IsAuthResponse isAuthResponse = response.body();
                    // An HTTP success can still arrive with no body, for example a 204, and that
                    // is reported as a failure with code -1.
                    if(isAuthResponse == null){
                        String errorCode = "-1";
                        String errorMsg = "登入 伺服器錯誤";
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "登入 Response 失敗 result = 伺服器錯誤");
                    }
                    else if(!StringUtils.isEmpty(isAuthResponse.getResponsemobile())) {
                        httpCallBack.onSuccess(isAuthResponse);
                    } else if(isAuthResponse.getResponseStatus() == API_RESPONSE_SUCCESS){
                        httpCallBack.onSuccess(isAuthResponse);
                    } else {
                        // The server's status becomes the error code as text, so status 3 gives
                        // "3".
                        String errorCode = String.valueOf(isAuthResponse.getResponseStatus());
                        String errorMsg = isAuthResponse.getResponseMessage();
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "登入 Response 失敗 result = " + errorCode + " , " + errorMsg);
                    }
                } else {
                    String errorCode = "-1";
                    // Non-2xx replies keep the code at -1 and put the HTTP code only in the
                    // message: a 500 reply gives a message ending in "HttpCode: 500".
                    String errorMsg = "登入 伺服器錯誤 HttpCode: " + response.code();
                    httpCallBack.onFail(errorCode, errorMsg);
                    logger.showLog(Logger.LogLevel.ERROR, "登入 Response 失敗 result = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<IsAuthResponse> call, Throwable t) {
                String errorCode = "-1";
                String errorMsg = "登入 伺服器錯誤";
                httpCallBack.onFail(errorCode, errorMsg);
                logger.showLog(Logger.LogLevel.ERROR, "登入 Response 失敗 result =" + t.toString());
            }
        });
    }

    public synchronized void authSendApi(@NonNull Map<String, String> params, @NonNull HttpCallBack httpCallBack) {
        // Shares callCommoneResponseData with callAuthCodeApi and callSendServer, so all three
        // decide success from CommonResponse's status.
        callCommoneResponseData(mSuperSDKApi.getAuthSendResponse(params), httpCallBack);
    }

    public synchronized void callAuthCodeApi(@NonNull Map<String, String> params, @NonNull HttpCallBack httpCallBack) {
        callCommoneResponseData(mSuperSDKApi.getAuthCodeResponse(params), httpCallBack);
    }

    public synchronized void callPaymentVerifyApi(@NonNull Map<String, String> params, @NonNull HttpCallBack httpCallBack) {
        // On success the whole GetData body goes to onSuccess.
        mSuperSDKApi.getPaymentVerify(params).enqueue(new Callback<GetData>() {
            @Override
            public void onResponse(Call<GetData> call, Response<GetData> response) {
                if (response.isSuccessful()) {
                    GetData getData = response.body();
                    if (getData == null) {
                        String errorCode = "-1";
                        String errorMsg = "訂單驗證 伺服器錯誤";
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "訂單驗證 Response 失敗 result = 伺服器錯誤");
                    } else if (getData.getStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(getData);
                    } else {
                        String errorCode = String.valueOf(getData.getStatus());
                        String errorMsg = getData.getMessage();
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "訂單驗證 Response 失敗 result = " + errorCode + " , " + errorMsg);
                    }
                } else {
                    String errorCode = "-1";
                    String errorMsg = "訂單驗證 伺服器錯誤 HttpCode: " + response.code();
                    httpCallBack.onFail(errorCode, errorMsg);
                    logger.showLog(Logger.LogLevel.ERROR, "訂單驗證 Response 失敗 result = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<GetData> call, Throwable t) {
                String errorCode = "-1";
                String errorMsg = "訂單驗證 伺服器錯誤";
                httpCallBack.onFail(errorCode, errorMsg);
                logger.showLog(Logger.LogLevel.ERROR, "訂單驗證 Response 失敗 result =" + t.toString());
            }
        });
    }

    public synchronized void callProductListApi(@NonNull Map<String, String> params, @NonNull HttpCallBack httpCallBack) {
        mSuperSDKApi.getProductList(params).enqueue(new Callback<ProductListResponse>() {
            @Override
            public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
                if (response.isSuccessful()) {
                    ProductListResponse productListResponse = response.body();
                    if (productListResponse == null) {
                        String errorCode = "-1";
                        String errorMsg = "產品列表 伺服器錯誤";
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "產品列表 Response 失敗 result = 伺服器錯誤");
                    } else if (productListResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        // Only the item list is handed on, not the response, so this call delivers
                        // a different type to onSuccess than the others do.
                        httpCallBack.onSuccess(productListResponse.getProductItemList());
                    } else {
                        String errorCode = String.valueOf(productListResponse.getResponseStatus());
                        String errorMsg = productListResponse.getResponseMessage();
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "產品列表 Response 失敗 result = " + errorCode + " , " + errorMsg);
                    }
                } else {
                    String errorCode = "-1";
                    String errorMsg = "產品列表 伺服器錯誤 HttpCode: " + response.code();
                    httpCallBack.onFail(errorCode, errorMsg);
                    logger.showLog(Logger.LogLevel.ERROR, "產品列表 Response 失敗 result = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ProductListResponse> call, Throwable t) {
                String errorCode = "-1";
                String errorMsg = "產品列表 伺服器錯誤";
                httpCallBack.onFail(errorCode, errorMsg);
                logger.showLog(Logger.LogLevel.ERROR, "產品列表 Response 失敗 result =" + t.toString());
            }
        });
    }

    /**
     * Handler shared by login and bind, which both return LoginResponse; whichApi tells the two
     * apart in messages and logs.
     */
    private synchronized void callApi(String whichApi,Call<LoginResponse> call, @NonNull HttpCallBack httpCallBack) {
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse loginResponse = response.body();
                    if (loginResponse == null) {
                        String errorCode = "-1";
                        String errorMsg = whichApi + " 伺服器錯誤";
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, whichApi + "Response 失敗 result = 伺服器錯誤");
                    } else if (loginResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        // Calls pass different body types to the same onSuccess, so the callback
                        // has to know which request it made to read the result.
                        httpCallBack.onSuccess(loginResponse);
                    } else {
                        String errorCode = String.valueOf(loginResponse.getResponseStatus());
                        String errorMsg = loginResponse.getResponseMessage();
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, whichApi + "Response 失敗 result = " + errorCode + " , " + errorMsg);
                    }
                } else {
                    String errorCode = "-1";
                    String errorMsg = whichApi + " 伺服器錯誤 HttpCode: " + response.code();
                    httpCallBack.onFail(errorCode, errorMsg);
                    logger.showLog(Logger.LogLevel.ERROR, whichApi + "Response 失敗 result = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                String errorCode = "-1";
                String errorMsg = whichApi + " 伺服器錯誤";
                httpCallBack.onFail(errorCode, errorMsg);
                logger.showLog(Logger.LogLevel.ERROR, whichApi + "Response 失敗 result =" + t.toString());
            }
        });
    }

    /**
     * Messages and logs here carry the same fixed label whichever of the three callers enqueued
     * the call.
     */
    private void callCommoneResponseData(@NonNull Call<CommonResponse> call, @NonNull HttpCallBack httpCallBack) {
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {
                    CommonResponse commonResponse = response.body();
                    if (commonResponse == null) {
                        String errorCode = "-1";
                        String errorMsg = "Send Sid 伺服器錯誤";
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "Send Sid Response 失敗 result = 伺服器錯誤");
                    } else if (commonResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(commonResponse);
                    } else {
                        String errorCode = String.valueOf(commonResponse.getResponseStatus());
                        String errorMsg = commonResponse.getResponseMessage();
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "Send Sid Response 失敗 result = " + errorCode + " , " + errorMsg);
                    }
                } else {
                    String errorCode = "-1";
                    String errorMsg = "Send Sid 伺服器錯誤 HttpCode: " + response.code();
                    httpCallBack.onFail(errorCode, errorMsg);
                    logger.showLog(Logger.LogLevel.ERROR, "Send Sid Response 失敗 result = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                String errorCode = "-1";
                String errorMsg = "Send Sid 伺服器錯誤";
                httpCallBack.onFail(errorCode, errorMsg);
                logger.showLog(Logger.LogLevel.ERROR, "Send Sid Response 失敗 result = " + t.toString());
            }
        });
    }

    public synchronized void callSendServer(@NonNull Map<String, String> param, @NonNull HttpCallBack httpCallBack) {
        // Sends the given fields through the service's getSendLogResponse; the reply follows the
        // shared CommonResponse path.
        callCommoneResponseData(mSuperSDKApi.getSendLogResponse(param), httpCallBack);
    }

    public synchronized void announcementApi(@NonNull Map<String, String> param, @NonNull HttpCallBack httpCallBack) {
        // On success the full AnnouncementResponse goes to onSuccess, so callers extract what they
        // need from it.
        callAnnouncement(mSuperSDKApi.getAnnouncementList(param), httpCallBack);
    }
    private void callAnnouncement(Call<AnnouncementResponse> call, @NonNull HttpCallBack httpCallBack) {
        call.enqueue(new Callback<AnnouncementResponse>() {
            @Override
            public void onResponse(Call<AnnouncementResponse> call, Response<AnnouncementResponse> response) {
                if (response.isSuccessful()) {
                    AnnouncementResponse announcementResponse = response.body();
                    if (announcementResponse == null) {
                        String errorCode = "-1";
                        String errorMsg = "遊戲公告 伺服器錯誤";
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "遊戲公告 Response 失敗 result = 伺服器錯誤");
                    } else if (announcementResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(announcementResponse);
                    } else {
                        String errorCode = String.valueOf(announcementResponse.getResponseStatus());
                        String errorMsg = announcementResponse.getResponseMessage();
                        httpCallBack.onFail(errorCode, errorMsg);
                        logger.showLog(Logger.LogLevel.ERROR, "遊戲公告 Response 失敗 result = " + errorCode + " , " + errorMsg);
                    }
                } else {
                    String errorCode = "-1";
                    String errorMsg = "遊戲公告 伺服器錯誤 HttpCode: " + response.code();
                    httpCallBack.onFail(errorCode, errorMsg);
                    logger.showLog(Logger.LogLevel.ERROR, "遊戲公告 Response 失敗 result = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<AnnouncementResponse> call, Throwable t) {
                String errorCode = "-1";
                String errorMsg = "遊戲公告 伺服器錯誤";
                httpCallBack.onFail(errorCode, errorMsg);
                logger.showLog(Logger.LogLevel.ERROR, "遊戲公告 Response 失敗 result = " + t.toString());
            }
        });
    }
}
