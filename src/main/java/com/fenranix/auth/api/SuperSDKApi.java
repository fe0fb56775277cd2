/*
 * Declares the backend's endpoints as a Retrofit interface. Each method sends its map as
 * URL-encoded form fields to a path under the base URL of the Retrofit instance that creates the
 * interface. It returns an unexecuted Call whose JSON body is parsed into the named response type.
 */
package com.fenranix.auth.api;

import com.fenranix.auth.api.response.AnnouncementResponse;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.GetData;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.ProductListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface SuperSDKApi {

    @FormUrlEncoded
    @POST("user/isauth")
    Call<IsAuthResponse> getIsAuthResponse(@FieldMap Map<String, String> args);


    @FormUrlEncoded
    @POST("user/auth_send")
    Call<CommonResponse> getAuthSendResponse(@FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("user/auth_code")
    Call<CommonResponse> getAuthCodeResponse(@FieldMap Map<String, String> args);

    /**
     * These paths, like the user ones, have no leading slash, so they resolve under the base URL's
     * own path instead of replacing it.
     */
    @FormUrlEncoded
    @POST("IcanUser/regbind")
    Call<LoginResponse> getRegBindResponse(@FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("IcanUser/sendlog")
    Call<CommonResponse> getSendLogResponse(@FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("IcanUser/login")
    Call<LoginResponse> getLoginResponse(@FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("IcanPayment/verify")
    Call<GetData> getPaymentVerify(@FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("IcanPlatform/GameNewsLists")
    Call<AnnouncementResponse> getAnnouncementList(@FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("IcanPlatform/ProductLists")
    Call<ProductListResponse> getProductList(@FieldMap Map<String, String> args);
}
