/*
 * Runs a Google Play in-app purchase for a single-instance manager. setIabData stores the IabModel
 * as JSON, connects the BillingClient, looks up the product and launches the purchase flow. The
 * library reports the outcome to onPurchasesUpdated. Each purchase is then checked by the server
 * (verifyPurchase), consumed (consume), and reported through PurchaseCallback plus an analytics
 * event. The stored model is cleared only after a successful consume. Otherwise checkLast, called
 * at login, finds the purchase again and retries verification. mActivity, mIabModel and
 * mSkuDetails are shared between these async steps, so setIabData must run before the update it
 * belongs to.
 */
package com.fenranix.auth.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

/**
 * Google Play 內購：購買、向伺服器驗證訂單、消耗商品後回呼 PurchaseCallback
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Created lazily by getInstance. The method is synchronized so two threads cannot build two
     * managers.
     */
    private static BillingManager instance;

    /**
     * May be null, so every report checks it first. Each setPurchaseCallbackListener call replaces
     * the last one.
     */
    private PurchaseCallback mPurchaseCallback;
    /**
     * Built in connect and cleared by finish. connect builds a fresh one whenever this is null or
     * not ready.
     */
    private BillingClient mBillingClient;
    /**
     * mActivity and mIabModel come from the latest setIabData call. onPurchasesUpdated verifies
     * every update against them.
     */
    private Activity mActivity;
    private IabModel mIabModel;
    /**
     * Product details from the last successful lookup. consume reads them only to price the
     * purchase event.
     */
    private SkuDetails mSkuDetails;

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void setPurchaseCallbackListener(PurchaseCallback purchaseCallback) {
        mPurchaseCallback = purchaseCallback;
    }

    /**
     * Logs at ERROR and, when a callback is set, hands the code and message to the caller as an
     * ErrorInfo built with this context.
     */
    public void noticePurchaseCallback(String errorCode, String errorMessage, @NonNull Context context) {
        SuperSDKManager.mLogger.showLog(Logger.LogLevel.ERROR, "Purchase fail : " + errorMessage);
        if (mPurchaseCallback != null) {
            mPurchaseCallback.onFail(new ErrorInfo(errorCode, errorMessage, context));
        }
    }

    /**
     * 購買 IabModel 的商品，未完成的訂單記錄下來，供下次登入 checkLast 補單
     */
    public void setIabData(@NonNull Activity activity, @NonNull IabModel iabModel) {
        mActivity = activity;
        mIabModel = iabModel;
        // Saved before any billing call. If the app stops after payment but before the server
        // check, checkLast can still find which product was bought.
        new SharedPreferencesUtils(activity).setPurchaseIabModel(new Gson().toJson(iabModel));
        // connect runs the lambda at once when the client is ready, or after setup succeeds. A
        // setup failure goes to the callback instead.
        connect(activity, () -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(iabModel.getProductId()))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                // A failed query, a null list and an empty list all end as error "-1" with the
                // product id in the message.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    noticePurchaseCallback("-1",
                            "Product not found : " + iabModel.getProductId(), activity);
                    return;
                }
                // Only one product id was requested, so the first entry is that product.
                mSkuDetails = skuDetailsList.get(0);
                // This result only tells whether the flow screen opened. The real purchase outcome
                // arrives later in onPurchasesUpdated.
                BillingResult flowResult = mBillingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails).build());
                if (flowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    noticePurchaseCallback("-1", flowResult.getDebugMessage(), activity);
                }
            });
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // Only OK with a non-null list counts as bought. Every other code, including a user
        // cancel, and OK with no list are reported as "-1" failures.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Each purchase in the update is checked against mIabModel, so the update is
                // assumed to belong to the latest setIabData call.
                verifyPurchase(mActivity, mIabModel, purchase);
            }
        } else {
            noticePurchaseCallback("-1",
                    "Purchase fail : " + billingResult.getDebugMessage(), mActivity);
        }
    }

    /**
     * 登入時檢查是否有已付款但未完成驗證的訂單，有則重新驗證
     */
    public void checkLast(@NonNull Activity activity) {
        // An empty value means no purchase is waiting. consume sets it to "" after success, so
        // nothing is redone.
        String lastIabModel = new SharedPreferencesUtils(activity).getPurchaseIabModel();
        if (StringUtils.isEmpty(lastIabModel)) {
            return;
        }
        IabModel iabModel = new Gson().fromJson(lastIabModel, IabModel.class);
        // Connects first, because queryPurchasesAsync needs a ready client.
        connect(activity, () -> mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            for (Purchase purchase : purchases) {
                // Only PURCHASED entries whose product list holds the stored product id are
                // re-verified, so pending purchases are skipped. Example: a stored model for
                // item01 and owned purchases item01 (purchased) and item02 re-verifies only
                // item01.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getSkus().contains(iabModel.getProductId())) {
                    SuperSDKManager.mLogger.showLog(Logger.LogLevel.DEBUG, "Verify last purchase : " + iabModel.getProductId());
                    verifyPurchase(activity, iabModel, purchase);
                }
            }
        }));
    }

    /**
     * Ends the connection and drops the client, so the next connect builds a new one.
     */
    public void finish() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private void connect(@NonNull Activity activity, @NonNull Runnable onReady) {
        // A client that exists but is not ready, for example after a disconnect, is replaced by a
        // new one below.
        if (mBillingClient != null && mBillingClient.isReady()) {
            onReady.run();
            return;
        }
        // The application context keeps the client from holding the activity. setListener(this)
        // routes purchase results to onPurchasesUpdated. The billing library needs
        // enablePendingPurchases before build.
        mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onReady.run();
                } else {
                    noticePurchaseCallback("-1",
                            "Billing setup fail : " + billingResult.getDebugMessage(), activity);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged. No reconnect is tried here, and the next connect call builds a
                // fresh client because isReady is then false.
                SuperSDKManager.mLogger.showLog(Logger.LogLevel.ERROR, "Billing service disconnected");
            }
        });
    }

    /**
     * Builds the verify request from the stored account and sid and the purchase's original JSON
     * and signature. The same decrypted account fills both account and toAccount.
     */
    private void verifyPurchase(@NonNull Context context, @NonNull IabModel iabModel, @NonNull Purchase purchase) {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
        String account = sharedPreferencesUtils.getDecryptAccount();
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(account);
        mapCommponent.setToAccount(account);
        mapCommponent.setSid(sharedPreferencesUtils.getSid());
        mapCommponent.setNetwork("w");
        mapCommponent.setProductId(iabModel.getProductId());
        mapCommponent.setStandAlone(iabModel.getStandAlone());
        mapCommponent.setExtra(iabModel.getExtra());
        mapCommponent.setPurchaseData(purchase.getOriginalJson());
        mapCommponent.setDataSignature(purchase.getSignature());
        // Computed from the map as filled above, so this must stay the last field set. Any field
        // set afterwards would not be covered by the code.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // On success the purchase is consumed. On failure the stored model is kept, so the
        // purchase can be checked again.
        new ApiComponent(context, SuperSDKManager.mLogger).callPaymentVerifyApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                consume(context, iabModel, purchase);
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                // 訂單留在 Google Play，下次登入由 checkLast 補驗證
                noticePurchaseCallback(errorCode, errorMessage, context);
            }
        });
    }

    private void consume(@NonNull Context context, @NonNull IabModel iabModel, @NonNull Purchase purchase) {
        // Consuming happens only after the server has accepted the order. Until then the purchase
        // stays owned and visible to checkLast.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                noticePurchaseCallback("-1",
                        "Consume fail : " + billingResult.getDebugMessage(), context);
                return;
            }
            // Cleared only after a successful consume, which ends the retry path through
            // checkLast.
            new SharedPreferencesUtils(context).setPurchaseIabModel("");
            if (mPurchaseCallback != null) {
                mPurchaseCallback.onSuccess();
            }
            // The price is used only when the looked-up details match this product. For a purchase
            // found by checkLast in a new session, mSkuDetails is null and the event gets 0 and
            // "". Micros are divided with integers, so 30,990,000 micros gives 30.
            boolean known = mSkuDetails != null && mSkuDetails.getSku().equals(iabModel.getProductId());
            new LogEventManager(context).purchaseEvent(
                    known ? mSkuDetails.getPriceAmountMicros() / 1000000 : 0,
                    known ? mSkuDetails.getPriceCurrencyCode() : "",
                    iabModel.getProductId(), purchase.getOrderId(), iabModel.getExtra());
        });
    }
}
