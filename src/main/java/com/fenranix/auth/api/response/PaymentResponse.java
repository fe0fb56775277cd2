/*
 * Gson model of the payment choices under "data". The list is null when that key is missing.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 支付方式列表的回應，無列表時使用 Google Play 支付
 */
public class PaymentResponse extends CommonResponse {
    @SerializedName("data")
    private List<PaymentItem> paymentList;

    public List<PaymentItem> getPaymentList() {
        return paymentList;
    }
}
