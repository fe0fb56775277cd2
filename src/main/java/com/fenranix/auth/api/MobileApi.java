/*
 * Retrofit declarations for two form-encoded POST endpoints: one submits an email validation
 * request and one reads its status, with the caller's map sent as the form fields.
 */
package com.fenranix.auth.api;

import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.ValidationStatusResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MobileApi {
    @FormUrlEncoded
    @POST("SdkUser/DoValidation")
    Call<CommonResponse> bindEmail(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("SdkUser/ValidationStatus")
    Call<ValidationStatusResponse> checkEmailValidate(@FieldMap Map<String, String> param);
}
