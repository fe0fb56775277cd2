/*
 * Creates the SDK's dialogs without showing them. These are a loading dialog carrying a message,
 * and a non-cancelable error alert whose title and confirm text come from the saved SDK language
 * via LocaleManager.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.R;

public class DialogUtil {

    public static LoadingDialog getLoadingDialog(@NonNull Context context, String msg) {
        return new LoadingDialog(context, msg);
    }

    public static AlertDialog getApiErrorMsgDialog(@NonNull Context context, String msg){
        Resources res = LocaleManager.getLocalizedResources(context);
        // The confirm button has no listener, so tapping it only closes the alert. Because the
        // alert is not cancelable, that button is the only way the user can close it.
        return new AlertDialog.Builder(context)
                .setTitle(res.getString(R.string.caution_title))
                .setMessage(msg).setPositiveButton(res.getString(R.string.confirm_btn), null)
                .setCancelable(false).create();
    }
}
