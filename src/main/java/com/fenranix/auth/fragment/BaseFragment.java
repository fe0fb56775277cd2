/*
 * Base dialog fragment that keeps the attaching context and the SDK logger, and gives subclasses
 * an error dialog with a single confirm button.
 */
package com.fenranix.auth.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;

public class BaseFragment extends DialogFragment {
    private Logger mLogger;
    private Context mContext;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mLogger = SuperSDKManager.mLogger;
    }

    protected void showErrorMessage(String errorMessage) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showErrorMessage method");
        // Skips the dialog while the host activity is finishing; this relies on onAttach having
        // run and on the context being an Activity.
        if (!((Activity) mContext).isFinishing()) {
            new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.error_title))
                    .setMessage(errorMessage)
                    .setPositiveButton(mContext.getString(R.string.confirm_btn), null)
                    .show();
        }
    }
}
