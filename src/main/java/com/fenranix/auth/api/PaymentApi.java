/*
 * Retrofit declaration of a form-encoded POST that fetches the payment list, sending the caller's
 * map as form fields.
 */
package com.fenranix.auth.api;

import com.fenranix.auth.api.response.PaymentResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PaymentApi {
    @FormUrlEncoded
    @POST("mobile/PaymentList")
    Call<PaymentResponse> getPaymentList(@FieldMap Map<String, String> param);
}
