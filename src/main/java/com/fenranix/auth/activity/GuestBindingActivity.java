/*
 * Shows a form where the user chooses an account name and password and accepts the terms, checks
 * that input on the device, and sends it with the game ID and device ID to the bind API. Each tap
 * on the bind button passes a one-second debounce, then validation, and only then the request.
 * checkAccountValid fills the account and password fields that the request reads. On success the
 * host callback gets "GuestBinding", analytics events are logged and the screen closes. On failure
 * the callback is told and, if set, a dialog is shown, while the form stays open. The password
 * field shows plain text only while the eye icon is pressed.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AlertDialog;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

public class GuestBindingActivity extends BaseActivity {

    /**
     * elapsedRealtime of the last bind tap that was accepted, used for the one-second debounce.
     */
    private long mLastClickTime;
    private Logger mLogger;
    private SuperSDKCallback mSuperSDKCallback;
    private EditText etAccount, etPwd, etCheckPwd;
    private CheckBox checkBox;
    /**
     * Length limits are inclusive: the account must be 5 to 20 characters and the password 6 to
     * 20, and both share MAXIMUM_LENGTH.
     */
    private static final int ACCOUNT_MINIMUM_LENGTH = 5;
    private static final int MAXIMUM_LENGTH = 20;
    private static final int PASSWORD_MINIMUM_LENGTH = 6;
    /**
     * The account and password are written by checkAccountValid and read by callWecanRegisterApi,
     * so validation must run before the request is built.
     */
    private String account;
    private String password;
    private static final String COPYRIGHT_URL = "https://www.company.example/services";
    /**
     * Extra keys under which openTerms passes the page title and URL.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This calls the private no-argument overload below, which picks the layout by
        // orientation, not the framework method.
        setContentView();
        mLogger = SuperSDKManager.mLogger;
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;

        initView();
        setCheckBoxText();
    }

    private void setContentView() {
        // Only the LANDSCAPE and PORTRAIT values of SuperSDKManager.screenOrientation are handled,
        // and each has its own layout.
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            // The requested orientation is left unset on API 26 (VERSION_CODES.O), where only the
            // layout is applied.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.fragment_bind_guest_account_landscape);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.fragment_bind_guest_account_portrait);
        }
    }

    private void initView() {
        ImageView closeBtn = findViewById(R.id.btn_back);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView questionIcon = findViewById(R.id.questionicon);
        questionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click question icon");
                showAlertMessage();
            }
        });
        etAccount = findViewById(R.id.et_account);
        etPwd = findViewById(R.id.et_pwd);
        etCheckPwd = findViewById(R.id.et_pwd2);
        checkBox = findViewById(R.id.checkBox);

        Button btn_register = findViewById(R.id.btnregister);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, if the last accepted tap was at 4500 ms, a tap at 5000 ms (500 ms
                // later) is ignored, and a tap at 5600 ms is accepted and becomes the new stamp.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click bind");
                startBinding();
            }
        });

        // Password is shown in plain text only while the eye icon is held down
        ImageView pwdImageView = findViewById(R.id.eyea2);
        pwdImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // getActionMasked drops the pointer index bits, so the cases below match plain
                // action codes.
                int action = motionEvent.getActionMasked();
                mLogger.showLog(Logger.LogLevel.DEBUG, "Action event : " + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_DOWN");
                        // ACTION_UP and any other action except MOVE, such as ACTION_CANCEL, mask
                        // the password again, so it cannot stay visible after the touch ends.
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_UP:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_UP");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "DEFAULT");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                }
                // Returning true keeps the rest of the gesture, including ACTION_UP, coming to
                // this listener.
                return true;
            }
        });
    }

    private void setCheckBoxText() {
        Resources localeResource = LocaleManager.getLocalizedResources(this);
        final String agreeAndReadFront = localeResource.getString(R.string.agree_and_read_front);
        final String agreeAndReadLink = localeResource.getString(R.string.agree_and_read_link);
        final String agreeAndReadBack = localeResource.getString(R.string.agree_and_read_back);
        // The span range comes from the piece lengths: with a 10-character front and a 6-character
        // link, characters 10 to 16 are clickable.
        final String completeText = agreeAndReadFront + agreeAndReadLink + agreeAndReadBack;
        SpannableString spannableString = new SpannableString(completeText);
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openTerms();
            }

            @Override
            public void updateDrawState(TextPaint textView) {
                // The link is drawn without an underline in the urlBlue color.
                textView.setUnderlineText(false);
                textView.setColor(getAdjustColor(R.color.urlBlue));
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at either edge
        // of the link.
        spannableString.setSpan(privacyPolicySpan, agreeAndReadFront.length(), agreeAndReadFront.length() + agreeAndReadLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBox.setText(spannableString);
        // ClickableSpan only receives taps when a LinkMovementMethod is set on the view.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openTerms() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "Click member");
        Intent intent = new Intent(GuestBindingActivity.this, MemberArticleActivity.class);
        intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.member_article));
        intent.putExtra(INTENT_URL, COPYRIGHT_URL);
        startActivity(intent);
    }

    private int getAdjustColor(@ColorRes int resId) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "GetAdjustColor method");
        // Context.getColor(int) exists from API 23 (M); older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(resId);
        } else {
            return getResources().getColor(resId);
        }
    }

    private void startBinding() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "StartBinding method");
        String errorMessage = checkAccountValid();
        // checkAccountValid returns an empty string for valid input and a localized message
        // otherwise.
        if (StringUtils.isEmpty(errorMessage)) {
            callWecanRegisterApi();
        } else {
            // With alerts on, only the dialog is shown and onFail is not called; with alerts off,
            // only onFail is called with code "-1".
            if (SuperSDKManager.instance(GuestBindingActivity.this).isShowAlert()) {
                ErrorInfo errorInfo = new ErrorInfo("-1", errorMessage, GuestBindingActivity.this);
                showErrorMessage(errorInfo.getErrorMessage(), GuestBindingActivity.this);
            } else {
                ErrorInfo errorInfo = new ErrorInfo("-1", errorMessage, GuestBindingActivity.this);
                mSuperSDKCallback.onFail(errorInfo);
            }
        }
    }

    private String checkAccountValid() {
        // The checks run in order and the first failure's message is returned. For example,
        // account "abc" with password "secret1" passes both empty checks and then fails the
        // account range check (3 < 5). The password match and terms checks are never reached.
        mLogger.showLog(Logger.LogLevel.VERBOSE, "CheckAccountValid method");
        String passwordCheck = etCheckPwd.getText().toString();
        account = etAccount.getText().toString();
        password = etPwd.getText().toString();
        if (StringUtils.isEmpty(account)) {
            return getString(R.string.please_input_account);
        }
        if (StringUtils.isEmpty(password)) {
            return getString(R.string.please_input_password);
        }
        if (account.length() < ACCOUNT_MINIMUM_LENGTH || account.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_account_range);
        }
        if (password.length() < PASSWORD_MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_password_range);
        }

        // The confirmation is compared only after the password has passed its length check.
        if (!password.equals(passwordCheck)) {
            return getString(R.string.check_password_diff);
        }

        if (!checkBox.isChecked()) {
            return getString(R.string.agree_terms);
        }

        return "";
    }

    private void callWecanRegisterApi() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "CallWecanRegisterApi method");
        // When the WecanUtil check returns false, no request is sent and no loading dialog is
        // shown.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(mSuperSDKCallback,this)){
            return;
        }
        // The same googleAAID value is sent as both the uuid and the device ID.
        String uuid = WecanUtil.googleAAID;
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(account);
        mapCommponent.setPassword(password);
        mapCommponent.setUuid(uuid);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The verify value is computed from the fully filled map, so it has to follow every setter
        // above.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        final LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();

        new ApiComponent(this, mLogger).regBindApi(mapCommponent.getMap(), new HttpCallBack() {
            public void onSuccess(Object object) {
                dialog.dismiss();
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API bind success ");
                LoginResponse loginResponse = (LoginResponse) object;
                // A response with no info data reports code "-3" and returns without finishing, so
                // the form stays on screen.
                if (loginResponse.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error), GuestBindingActivity.this));
                    return;
                }
                String registeredAccount = loginResponse.getInfoData().getMemberAccount();
                // The success Info carries only the "GuestBinding" label. The new account is given
                // to LogEventManager as the user ID, and register and login events are then logged
                // under the same label.
                mSuperSDKCallback.onSuccess(new Info("GuestBinding"));
                LogEventManager logEventManager = new LogEventManager(GuestBindingActivity.this);
                logEventManager.logUserId(registeredAccount);
                logEventManager.registerEvent("GuestBinding");
                logEventManager.loginEvent("GuestBinding");
                finish();
            }
            // Failure is always reported to the callback, and the dialog is optional. This
            // activity stays open either way, so the user can try again.
            public void onFail(String responseCode, String message) {
                dialog.dismiss();
                mLogger.showLog(Logger.LogLevel.ERROR, "Call iCan bind api fail : " + message);
                ErrorInfo errorInfo = new ErrorInfo(responseCode, message, GuestBindingActivity.this);
                mSuperSDKCallback.onFail(errorInfo);
                if (SuperSDKManager.instance(GuestBindingActivity.this).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage(), GuestBindingActivity.this);
                }
            }
        });
    }

    private void showAlertMessage() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showAlertMessage method");
        // The account rules text is read through WecanUtil.getStringFromXml with the key
        // "alertMessage". The null button listener just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.account_ruler))
                .setMessage(WecanUtil.getStringFromXml(this, "alertMessage"))
                .setPositiveButton(getString(R.string.confirm_btn), null)
                .show();
    }
}
