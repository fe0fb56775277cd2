/*
 * Robolectric tests run SDK purchases against the billing stub and the server. Each purchase
 * builds an IabModel for one product and passes a Paid callback that records success or failure;
 * tests first set the login state through prefs or enteredWecanAccount, then wait on Paid.done. A
 * flow is paid only when BillingClient.payNextPurchase is called just before it, which is how the
 * paid and unpaid cases are chosen.
 */
package com.fenranix.auth.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.fenranix.auth.R;
import com.fenranix.auth.SdkTest;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.activity.PaymentListActivity;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends SdkTest {
    /**
     * Records which of the two callbacks fired; done becomes true after either, and a test resets
     * error to wait for a second answer.
     */
    static class Paid implements PurchaseCallback {
        boolean success;
        ErrorInfo error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            error = errorInfo;
        }

        boolean done() {
            return success || error != null;
        }
    }

    /**
     * Product ids share one prefix, so "item02" gives com.fenranix.gwld.item02, which the payment
     * page URL later echoes back.
     */
    private Paid buy(String item) {
        IabModel iabModel = new IabModel();
        iabModel.setProductId("com.fenranix.gwld." + item);
        iabModel.setStandAlone("0");
        iabModel.setExtra("order-" + item);
        Paid paid = new Paid();
        later();
        sdk.startPurchase(host, iabModel, paid);
        return paid;
    }

    @Test
    public void startPurchaseRefusesWithoutLoginAndForGuests() {
        // These refusals are read without waitFor, so they reach onFail before buy returns: no
        // session, then sid and account set but still "please log in first", then the guest login
        // type ("guests cannot top up, bind an account first").
        assertEquals("尚未初始化或尚未登入", buy("item01").error.getErrorMessage());
        prefs.setSid("2001");
        prefs.setDecryptAccount("somebody");
        assertEquals("請先登入", buy("item01").error.getErrorMessage());
        prefs.setLoginType("Guest");
        assertEquals("訪客無法儲值，請先綁定帳號", buy("item01").error.getErrorMessage());
    }

    @Test
    public void googlePlayPurchaseIsVerifiedConsumedAndAnswered() {
        enteredWecanAccount(host);
        Paid unpaid = buy("item01");
        waitFor(unpaid::done);
        // An unpaid flow fails with code "-1" and the billing stub's "not paid" message appended.
        assertEquals("-1", unpaid.error.getErrorCode());
        assertEquals("Purchase fail : not paid", unpaid.error.getErrorMessage());

        BillingClient.payNextPurchase();
        Paid paid = buy("item01");
        waitFor(paid::done);
        assertTrue(paid.success);
        // After a successful purchase the stored pending purchase is emptied.
        assertEquals("", prefs.getPurchaseIabModel());
        sdk.finishBilling();
    }

    @Test
    public void aRefusedVerifyLeavesThePurchaseForTheNextLogin() {
        String account = newAccount();
        prefs.setLoginType("wecan");
        prefs.setDecryptAccount(account); // not yet known to the server: the order is refused
        prefs.setSid("2001");
        BillingClient.payNextPurchase();
        Paid paid = buy("item03");
        waitFor(paid::done);
        // The server refuses the order: "order verification failed".
        assertEquals("訂單驗證失敗", paid.error.getErrorMessage());

        // Once the account exists, a new login retries the kept purchase and reports success to
        // the same Paid callback.
        callServer(host, m -> {
            m.setAccount(account);
            m.setPassword("secret1");
        }, "regbind");
        // Cleared so that done waits for the retry's answer instead of the refusal.
        paid.error = null;
        sdk.startLogin(host, new Result());
        waitFor(paid::done);
        assertTrue(paid.success);
    }

    @Test
    public void paymentListOffersGooglePlayFirstAndClosesAfterAWebPayment() {
        enteredWecanAccount(host);
        buy("item02");
        PaymentListActivity list = open(PaymentListActivity.class, host);
        RecyclerView items = list.findViewById(R.id.recyclerView);
        // Four payment methods, Google Play first and credit card second.
        assertEquals(4, items.getAdapter().getItemCount());
        assertEquals("Google Play", ((TextView) items.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        assertEquals("信用卡", ((TextView) items.getChildAt(1).findViewById(R.id.item_text)).getText().toString());

        later();
        items.getChildAt(1).performClick();
        Intent web = waitForStarted(list, MemberArticleActivity.class);
        assertTrue(web.getStringExtra("INTENT_URL").endsWith("/payment/web?product_id=com.fenranix.gwld.item02&method=card"));
        MemberArticleActivity article = Robolectric.buildActivity(MemberArticleActivity.class, web).setup().get();
        WebView webView = article.findViewById(R.id.memberwebview);
        // The page closes itself through a JS prompt carrying code=0; the article finishes with
        // RESULT_OK, and handing that result to the list closes the list too.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, web.getStringExtra("INTENT_URL"),
                "js://closeAndroidPayment?code=0", "", new JsPromptResult(result -> { }));
        assertTrue(article.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(article).getResultCode());
        shadowOf(list).receiveResult(web, shadowOf(article).getResultCode(), null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void aRefusedPaymentListReachesOnFail() {
        enteredWecanAccount(host);
        // With a wrong game key the server refuses the payment list with responseStatus 2, and
        // that refusal reaches onFail.
        SuperSDKManager.gameKey = "not-the-game-key";
        Paid paid = buy("item01");
        waitFor(paid::done);
        assertEquals("Call Payment api response fail responseStatus:2", paid.error.getErrorMessage());
    }
}
