/*
 * Shows a list of payment options passed in through the starting intent and acts on the one the
 * user taps. An option with an empty URL goes to in-app billing through the shared BillingManager.
 * An option with a URL opens MemberArticleActivity and waits for a result. If that page returns
 * RESULT_OK for the same request code, this screen closes too.
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.adapter.PaymentListAdapter;
import com.fenranix.auth.billing.BillingManager;
import com.fenranix.auth.model.PaymentParcelable;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.wrapper.SuperSDKBaseContextWrapper;

public class PaymentListActivity extends AppCompatActivity {

    private BillingManager billingManager;
    private static final String EXTRA_PAYMENT = "extra_payment";
    private static final String EXTRA_MODEL = "extra_model";
    private static final String INTENT_URL = "INTENT_URL";
    /**
     * Request code for MemberArticleActivity; onActivityResult closes this screen only for this
     * code.
     */
    private static final int REQUEST_CLOSE_PAGE = 10001;

    /**
     * Time of the last accepted tap on the elapsed-realtime clock, used to ignore repeated taps
     * within one second.
     */
    private long mLastClickTime = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with the SDK's wrapped one before any other setup runs.
        super.attachBaseContext(SuperSDKBaseContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation follows the SDK-wide setting; any other value leaves the requested
        // orientation unchanged.
        if(SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if(SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        setContentView(R.layout.activity_payment_list);

        PaymentParcelable paymentParcelable = getIntent().getParcelableExtra(EXTRA_PAYMENT);

        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        PaymentListAdapter mAdapter = new PaymentListAdapter(this);
        // getPaymentItemList is called on the extra directly, so the launching intent must supply
        // a PaymentParcelable under extra_payment.
        mAdapter.setData(paymentParcelable.getPaymentItemList());
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnClickListener((url,model) -> {
            // elapsedRealtime does not jump when the wall clock is changed. After a tap accepted
            // at 5000 ms, a tap at 5600 ms gives 600 < 1000 and is dropped, while one at 6100 ms
            // is accepted and moves the mark.
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            if (StringUtils.isEmpty(url)) {

                // An empty URL selects the in-app path: the singleton BillingManager receives this
                // activity and the tapped model.
                billingManager = BillingManager.getInstance();
                billingManager.setIabData(this, model);

            } else {
                Intent intent = new Intent(PaymentListActivity.this, MemberArticleActivity.class);
                intent.putExtra(INTENT_URL,url);
                // Started for a result so the article page can close this list when it finishes
                // with RESULT_OK.
                startActivityForResult(intent,REQUEST_CLOSE_PAGE);
            }
        });

        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(v -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && (requestCode == REQUEST_CLOSE_PAGE)){
            finish();
        }
    }
    
}
