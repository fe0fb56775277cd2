/*
 * Builds a string-to-string parameter map, one key per setter. The constructor seeds two entries:
 * "platform" with the fixed value "G", and "time" with the whole seconds captured when the object
 * was created. Each setter then puts its value under its own key. Calling a setter again replaces
 * the earlier value, and a null argument is stored as a null value. getMap hands out the live map,
 * so callers should make every setter call they need before reading it.
 */
package com.fenranix.auth.utils;

import java.util.HashMap;

public class MapCommponent {
    private static final String GOOGLE = "G";
    private static final String GAME_ID = "game_id";
    private static final String TIME = "time";
    private static final String PLATFORM = "platform";
    private static final String NETWORK = "network";
    private static final String ACCOUNT = "account";
    private static final String SID = "sid";
    private static final String STAND_ALONE = "standalone";
    private static final String TO_ACCOUNT = "to_account";
    private static final String VERIFY = "verify";
    private static final String PASSWORD = "password";
    private static final String UUID = "uuid";
    private static final String FB_ID = "fb_id";
    private static final String FB_TOKEN = "fb_token";
    private static final String GOOGLE_ID = "google_id";
    private static final String GOOGLE_TOKEN = "google_token";
    private static final String EMAIL = "email";
    private static final String LEN = "len";
    private static final String MID = "mid";
    private static final String COUNTRY_CODE = "country";
    private static final String MOBILE = "mobile";
    private static final String SESSION = "session";
    private static final String CODE = "code";
    private static final String EXTRA = "extra";
    private static final String PRODUCT_ID = "product_id";
    private static final String DATA_SIGNATURE = "inapp_data_signature";
    private static final String PURCHASE_DATA = "inapp_purchase_data";
    private static final String DEVICE_ID = "device_id";
    private static final String LINE_ID = "line_id";
    private static final String LINE_TOKEN = "line_token";

    /**
     * HashMap keeps no insertion order, so iterating the result gives keys in no fixed sequence;
     * it accepts null values, so a setter called with null still leaves its key present.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Computed once during field initialization, before the constructor body runs. Epoch
     * milliseconds are truncated to seconds, e.g. 1700000000987 ms becomes "1700000000".
     */
    private String currentTime = String.valueOf(System.currentTimeMillis() / 1000);

    /**
     * Field initializers have already run here, so currentTime is set when it is put under "time".
     */
    public MapCommponent() {
        map.put(PLATFORM, GOOGLE);
        map.put(TIME, currentTime);
    }

    /**
     * All setters below follow the same rule: one put per call, last write wins, and no validation
     * of the value.
     */
    public void setAccount(String account) {
        map.put(ACCOUNT, account);
    }

    public void setGameId(String gameId) {
        map.put(GAME_ID, gameId);
    }

    public void setNetwork(String network) {
        map.put(NETWORK, network);
    }

    public void setProductId(String productId) {
        map.put(PRODUCT_ID, productId);
    }

    public void setSid(String sid) {
        map.put(SID, sid);
    }

    public void setStandAlone(String standAlone) {
        map.put(STAND_ALONE, standAlone);
    }

    public void setToAccount(String toAccount) {
        map.put(TO_ACCOUNT, toAccount);
    }

    public void setVerify(String verify) {
        map.put(VERIFY, verify);
    }



    public void setPassword(String password) {
        map.put(PASSWORD, password);
    }

    public void setUuid(String uuid) {
        map.put(UUID, uuid);
    }

    public void setFbId(String fbId) {
        map.put(FB_ID, fbId);
    }

    public void setFbToken(String fbToken) {
        map.put(FB_TOKEN, fbToken);
    }

    public void setGoogleId(String googleId) {
        map.put(GOOGLE_ID, googleId);
    }

    public void setGoogleToken(String token) {
        map.put(GOOGLE_TOKEN, token);
    }

    public void setMid(String mid) {
        map.put(MID, mid);
    }

    public void setMobile(String mobile) {
        map.put(MOBILE, mobile);
    }

    public void setEmail(String email) {
        map.put(EMAIL, email);
    }

    public void setLen(String len) {
        map.put(LEN, len);
    }

    public void setCountryCode(String countryCode) {
        map.put(COUNTRY_CODE, countryCode);
    }

    public void setCode(String code) {
        map.put(CODE, code);
    }

    public void setExtra(String extra) {
        map.put(EXTRA, extra);
    }

    public void setDataSignature(String dataSignature) {
        map.put(DATA_SIGNATURE, dataSignature);
    }

    public void setPurchaseData(String purchaseData) {
        map.put(PURCHASE_DATA, purchaseData);
    }

    public void setDeviceId(String did) {
        map.put(DEVICE_ID, did);
    }

    public void setLineId(String lineId) {
        map.put(LINE_ID, lineId);
    }

    public void setLineToken(String lineToken) {
        map.put(LINE_TOKEN, lineToken);
    }

    public void setSession(String session) {
        map.put(SESSION, session);
    }

    /**
     * No setter writes "time", so this always returns the construction-time seconds string.
     */
    public String getTime() {
        return map.get(TIME);
    }

    /**
     * Returns the internal map itself rather than a copy; edits made by the caller change this
     * object, and later setter calls show up in the map the caller holds.
     */
    public HashMap<String, String> getMap() {
        return map;
    }
}
