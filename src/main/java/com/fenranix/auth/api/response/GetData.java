/*
 * Model of the order check reply, with status and message readable only through getters.
 */
package com.fenranix.auth.api.response;

/**
 * 訂單驗證的回應
 */
public class GetData {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
