/*
 * Extends the common status and message with the phone number from JSON key "mobile".
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * 帳號綁定手機的查詢結果
 */
public class IsAuthResponse extends CommonResponse {
    @SerializedName("mobile")
    private String responsemobile;

    public String getResponsemobile() {
        return responsemobile;
    }
}
