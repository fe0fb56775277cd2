/*
 * Holds shared string constants: request and response field names, purchase-data keys, a log tag,
 * and the Play Store package names. Each value is matched as an exact string, so changing the text
 * changes the key that is sent or read.
 */
package com.fenranix.auth.resource;

public class ResourceStrings {
    public static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
    public static final String BILLING_TAG = "GoogleBilling";
    /**
     * GAME_ID, PLATFORM and TIME are the parameter names in the Google sign-in verify string, for
     * example game_id=12&...&platform=G&time=....
     */
    public static final String GAME_ID = "game_id";
    public static final String PLATFORM = "platform";
    public static final String PRODUCT_ID = "product_id";
    public static final String PURCHASE_DATA = "inapp_purchase_data";
    public static final String DATA_SIGNATURE = "inapp_data_signature";
    /**
     * Unlike most keys here, this value is upper case, so lookups must use it exactly as written.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String SKU_PRODUCT_ID = "productId";
    public static final String SID = "sid";
    public static final String VERIFY = "verify";
    public static final String TIME = "time";
    public static final String ACCOUNT = "account";
    public static final String EXTRA = "extra";
    public static final String TO_ACCOUNT = "to_account";
    /**
     * The Play Store app under its older and newer package names.
     */
    public static final String GOOGLE_PLAYSTORE_PACKAGENAME_OLD = "com.google.market";
    public static final String GOOGLE_PLAYSTORE_PACKAGENAME_NEW = "com.android.vending";
    public static final String BASE64_PUBLIC_KEY = "base64PublicKey";
}
