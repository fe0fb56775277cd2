/* Stand-in for Google Play billing (com.android.billingclient, API names of billing 4.0.0): there is no Play Store here. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Any purchaseState other than 0 gives PENDING here, while Play billing gives PENDING only for its
 * pending code and PURCHASED otherwise.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsed = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return parsed.optString("orderId");
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(parsed.optString("productId")));
    }

    public int getPurchaseState() {
        return parsed.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
