/* Stand-in for Google Play billing (com.android.billingclient, API names of billing 4.0.0): there is no Play Store here. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
