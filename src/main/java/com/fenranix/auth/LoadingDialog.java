/*
 * A full-screen dialog with no title bar that shows a message next to an image spinning without
 * end. The public constructor always makes it non-cancelable. onCreate builds the view and starts
 * the spin. dismiss stops the spin before closing, and logs any failure through the shared SDK
 * logger instead of throwing it.
 */
package com.fenranix.auth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Loading弹窗
 */
public class LoadingDialog extends Dialog {
    private String mMessage;
    private boolean mCancelable;
    private ImageView iv_loading;
    /**
     * Read once, when the dialog is constructed.
     */
    private Logger logger = SuperSDKManager.mLogger;

    public LoadingDialog(@NonNull Context context, String message) {
        this(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen, message, false);
    }

    private LoadingDialog(@NonNull Context context, int themeResId, String message, boolean cancelable) {
        super(context, themeResId);
        mMessage = message;
        mCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_loading);
        setCancelable(mCancelable);

        TextView tv = findViewById(R.id.tv_loading);
        iv_loading = findViewById(R.id.iv_loading);

        tv.setText(mMessage);
        // Measuring with zero specs, which are UNSPECIFIED, gives the image its natural size
        // before layout. That lets the pivot sit at its centre: a 48px image pivots at 24,24.
        iv_loading.measure(0, 0);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                iv_loading.getMeasuredWidth() / 2f, iv_loading.getMeasuredHeight() / 2f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Linear timing over 1000 ms with infinite repeats gives one steady turn per second until
        // dismiss clears it.
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        iv_loading.startAnimation(rotateAnimation);

        // A transparent background with no dimming leaves only the layout's own content visible
        // over the screen beneath.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void dismiss() {
        try {
            if (iv_loading != null) {
                iv_loading.clearAnimation();
            }
            super.dismiss();
        }catch (Exception e){
            // Failures while closing are logged at DEBUG and swallowed, so callers never see them.
            logger.showLog(Logger.LogLevel.DEBUG, e.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // When not cancelable, the back key returns false without dismissing. Otherwise the dialog
        // closes first and the key still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mCancelable) {
                return false;
            } else {
                dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
