/*
 * Gson base model holding the "status" code and "message" text that every API response here
 * extends.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * 伺服器共用回應：狀態碼與訊息
 */
public class CommonResponse {
    /**
     * A missing "status" key leaves the default 0.
     */
    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
