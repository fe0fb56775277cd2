/*
 * Model of the safety email check, nested as data.email.auth and data.email.info.
 */
package com.fenranix.auth.api.response;

/**
 * 安全信箱的驗證狀態
 */
public class ValidationStatusResponse extends CommonResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Email email;

        public Email getEmail() {
            return email;
        }

        public static class Email {
            private int auth;
            private String info;

            public int getAuth() {
                return auth;
            }

            public String getInfo() {
                return info;
            }
        }
    }
}
