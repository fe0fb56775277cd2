/* Stand-in for Google Play billing (com.android.billingclient, API names of billing 4.0.0): there is no Play Store here. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** The stand-in store has no price list: prices are unknown (0, no currency). */
    public long getPriceAmountMicros() {
        return 0;
    }

    public String getPriceCurrencyCode() {
        return "";
    }
}
