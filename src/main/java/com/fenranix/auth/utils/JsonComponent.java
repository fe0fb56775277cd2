/*
 * Wraps a Gson JsonObject for request bodies. It starts with platform "G" and the current Unix
 * time in seconds, and each setter adds one field under a fixed key. getJsonObject returns the
 * live object, so fields set after that call still show up in it.
 */
package com.fenranix.auth.utils;

import com.google.gson.JsonObject;

/**
 * 包裝Json Object，減少編輯Json Object
 */
public class JsonComponent {
    /**
     * Whole seconds since the epoch as a string. For example, 1234567 ms becomes "1234". This
     * initializer runs before the constructor body, so the value exists when TIME is added.
     */
    private String currentTime = String.valueOf((System.currentTimeMillis() / 1000));
    private JsonObject jsonObject;

    // for request field constant
    private final static String PLATFORM = "platform",
            GAME_ID = "game_id",
            ACCOUNT = "account",
            PASSWORD = "password",
            TIME = "time",
            VERIFY = "verify",
            FB_ID = "fb_id",
            FB_TOKEN = "fb_token",
            STAND_ALONE = "standalone",
            GOOGLE_ID = "google_id",
            UUID = "uuid",
            GOOGLE_TOKEN = "google_token",
            MOBILE = "mobile",
            COUNTRY_CODE = "country",
            CODE = "code",
            EXTRA = "extra",
            PURCHASE_DATA = "inapp_purchase_data",
            DATA_SIGNATURE = "inapp_data_signature",
            PRODUCT_ID = "product_id",
            SID = "sid",
            TO_ACCOUNT = "to_account",
            NETWORK = "network";

    // for platform
    private final static String GOOGLE = "G";

    public JsonComponent() {
        jsonObject = new JsonObject();
        // Every instance starts with platform "G". No setter here changes it.
        jsonObject.addProperty(PLATFORM, GOOGLE);
        jsonObject.addProperty(TIME, currentTime);
    }

    public void setGameId(String gameId) {
        // Gson's addProperty replaces an existing key, so calling a setter twice keeps the last
        // value. A null argument is stored as JSON null.
        jsonObject.addProperty(GAME_ID, gameId);
    }

    public void setAccount(String account) {
        jsonObject.addProperty(ACCOUNT, account);
    }

    public void setPassword(String password) {
        jsonObject.addProperty(PASSWORD, password);
    }

    public void setVerify(String verify) {
        jsonObject.addProperty(VERIFY, verify);
    }

    public void setFbId(String fbId) {
        jsonObject.addProperty(FB_ID, fbId);
    }

    public void setFbToken(String fbToken) {
        jsonObject.addProperty(FB_TOKEN, fbToken);
    }

    public void setGoogleId(String googleId) {
        jsonObject.addProperty(GOOGLE_ID, googleId);
    }

    public void setUuid(String uuid) {
        jsonObject.addProperty(UUID, uuid);
    }

    public void setGoogleToken(String googleToken) {
        jsonObject.addProperty(GOOGLE_TOKEN, googleToken);
    }

    public void setMobile(String mobile) {
        jsonObject.addProperty(MOBILE, mobile);
    }

    public void setCountryCode(String countryCode) {
        jsonObject.addProperty(COUNTRY_CODE, countryCode);
    }

    public void setCode(String code) {
        jsonObject.addProperty(CODE, code);
    }

    public void setExtra(String extra) {
        jsonObject.addProperty(EXTRA, extra);
    }

    public void setPurchaseData(String purchaseData) {
        jsonObject.addProperty(PURCHASE_DATA, purchaseData);
    }

    public void setDataSignature(String dataSignature) {
        jsonObject.addProperty(DATA_SIGNATURE, dataSignature);
    }

    public void setProductId(String productId) {
        jsonObject.addProperty(PRODUCT_ID, productId);
    }

    public void setSid(String sid) {
        jsonObject.addProperty(SID, sid);
    }

    public void setToAccount(String toAccount) {
        jsonObject.addProperty(TO_ACCOUNT, toAccount);
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
        // Keeps the field and the JSON TIME entry in step. addProperty overwrites the value set in
        // the constructor.
        jsonObject.addProperty(TIME, currentTime);
    }

    public void setNetwork(String network) {
        jsonObject.addProperty(NETWORK, network);
    }

    public void setStandAlone(String standAlone) {
        jsonObject.addProperty(STAND_ALONE, standAlone);
    }

    public JsonObject getJsonObject() {
        // Returns the internal object itself, so changes made by the caller and later setter calls
        // affect the same JSON.
        return jsonObject;
    }
}
