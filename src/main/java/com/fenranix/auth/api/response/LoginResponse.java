/*
 * Gson model for login, register and binding replies. It adds the session string and a nested
 * "info" object to the common status and message.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * 登入、註冊與綁定的回應
 */
public class LoginResponse extends CommonResponse {
    @SerializedName("session")
    private String responseSession;
    @SerializedName("info")
    private InfoData infoData;

    public String getResponseSession() {
        return responseSession;
    }

    public InfoData getInfoData() {
        return infoData;
    }

    /**
     * Maps the "info" object, of which only "account" is read.
     */
    public static class InfoData {
        @SerializedName("account")
        private String memberAccount;

        public String getMemberAccount() {
            return memberAccount;
        }
    }
}
