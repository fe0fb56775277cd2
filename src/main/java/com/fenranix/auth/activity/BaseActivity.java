/*
 * Base for the SDK's own screens: it shows them in the language the SDK has stored and offers a
 * one-button error dialog.
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenranix.auth.R;
import com.fenranix.auth.wrapper.SuperSDKBaseContextWrapper;

/**
 * SDK 頁面的基底：依 SDK 語系顯示，並提供錯誤訊息視窗
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every resource the activity loads afterwards
        // resolves in the SDK language rather than the device language.
        super.attachBaseContext(SuperSDKBaseContextWrapper.wrap(newBase));
    }

    protected void showErrorMessage(String errorMessage, @NonNull Context context) {
        // The context is cast to Activity, so callers must pass one. A finishing activity gets no
        // dialog because its window is going away. The null button listener makes the confirm
        // button only dismiss.
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.error_title))
                    .setMessage(errorMessage)
                    .setPositiveButton(context.getString(R.string.confirm_btn), null)
                    .show();
        }
    }
}
