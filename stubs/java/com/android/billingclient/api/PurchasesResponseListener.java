/* Stand-in for Google Play billing (com.android.billingclient, API names of billing 4.0.0): there is no Play Store here. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
