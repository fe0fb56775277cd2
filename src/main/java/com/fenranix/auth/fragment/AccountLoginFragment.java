/*
 * Shows an account-and-password login form, checks the input locally and, if it passes, posts a
 * signed login request and reports the result through the SDK-wide callback. onAttach takes the
 * shared callback and logger from SuperSDKManager's static fields, and onCreateView picks a
 * landscape or portrait layout. onViewCreated wires up the widgets: a pre-filled last account, a
 * press-to-reveal password icon, a debounced login button and a forgot-password link. After a
 * successful response the fragment stores account and session data in shared preferences, sends
 * analytics through LogEventManager and finishes the host activity. Depending on the manager's
 * isShowAlert flag, a validation failure goes either to an on-screen alert or to the callback's
 * onFail.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

public class AccountLoginFragment extends BaseFragment {

    /**
     * Taken from SuperSDKManager in onAttach; every login result leaves the fragment through this
     * callback.
     */
    private SuperSDKCallback superSDKCallback;
    private Context mContext;
    /**
     * Cast from the attach context, so a host that is not an Activity throws ClassCastException in
     * onAttach.
     */
    private Activity mActivity;
    private EditText etAccount, etPwd;
    private CheckBox checkBox;
    /**
     * elapsedRealtime of the last accepted login tap. It starts at 0, so the first tap passes the
     * one-second check.
     */
    private long mLastClickTime;
    private Logger mLogger;

    private static final String FIND_PW_URL = "https://passport.member-portal.example/findPwd/index";
    private static final String INTENT_URL = "INTENT_URL";
    private static final String EXTRA_TITLE = "extra_title";
    /**
     * The limits are inclusive: an account must be 5 to 20 characters and a password 6 to 20, with
     * MAXIMUM_LENGTH shared by both.
     */
    private static final int MINIMUM_LENGTH_BY_ACCOUNT = 5;
    private static final int MAXIMUM_LENGTH = 20;
    private static final int MINIMUM_LENGTH_BY_PW = 6;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        mLogger = SuperSDKManager.mLogger;
        mContext = context;
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any orientation other than LANDSCAPE, including an unset one, gets the portrait layout.
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            return inflater.inflate(R.layout.fragment_login_landscape, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_login_portrait, container, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
        String lastLoginAccount = sharedPreferencesUtils.getLastLoginAccount();

        checkBox = view.findViewById(R.id.checkBox);
        // The box starts checked, and its state at response time becomes the saved auto-login
        // flag.
        checkBox.setChecked(true);

        etAccount = view.findViewById(R.id.et_account);
        // The saved value is the server's member account, written after the previous successful
        // login; an empty value leaves the field blank.
        if (!StringUtils.isEmpty(lastLoginAccount)) {
            etAccount.setText(lastLoginAccount);
        }
        etPwd = view.findViewById(R.id.et_pwd);

        ImageView questionIcon = view.findViewById(R.id.questionicon);
        questionIcon.setOnClickListener(v -> showAlertMessage());

        ImageView eyeLook = view.findViewById(R.id.eyea2);
        // The password shows only while a finger is down. ACTION_CANCEL is treated like ACTION_UP,
        // so an interrupted gesture masks it again. Returning true consumes every touch on the
        // icon.
        eyeLook.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            mLogger.showLog(Logger.LogLevel.DEBUG, "Action event : " + action);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_DOWN");
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_UP");
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    break;
            }
            return true;
        });

        Button btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(v -> {
            // Taps within 1000 ms of the last accepted tap are dropped, and only accepted taps
            // update the timestamp. For example, if a tap is accepted at 5000, a tap at 5800 is
            // ignored and one at 6100 is accepted.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            mLogger.showLog(Logger.LogLevel.VERBOSE, "Click login");
            startAccountLogIn();
        });

        TextView findPassword = view.findViewById(R.id.forget_pwd);
        // Opens MemberArticleActivity and passes the title and the password-recovery address under
        // the extra keys it reads.
        findPassword.setOnClickListener(v -> {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "Click Forget password");
            Intent intent = new Intent(mActivity, MemberArticleActivity.class);
            intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.title_forgot_pw));
            intent.putExtra(INTENT_URL, FIND_PW_URL);
            startActivity(intent);
        });
    }

    /**
     * Runs four checks in order: empty account, account length, empty password, password length.
     * The first failure reports code "-1" and stops. For example, account "abc" with password
     * "123456" fails the account-range check, and only input that passes all four reaches
     * callLoginApi.
     */
    private void startAccountLogIn() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "startAccountLogIn method");
        String inputAccount = etAccount.getText().toString();
        String password = etPwd.getText().toString();

        if (StringUtils.isEmpty(inputAccount)) {
            // In alert mode, an ErrorInfo is built only to get its message for the on-screen
            // dialog, and the callback is not notified.
            if (SuperSDKManager.instance(mContext).isShowAlert()) {
                ErrorInfo errorInfo = new ErrorInfo("-1", mContext.getString(R.string.please_input_account),mContext);
                showErrorMessage(errorInfo.getErrorMessage());
            } else {
                superSDKCallback.onFail(new ErrorInfo("-1",mActivity.getString(R.string.please_input_account),mContext));
            }
        } else if (inputAccount.length() < MINIMUM_LENGTH_BY_ACCOUNT || inputAccount.length() > MAXIMUM_LENGTH) {
            if (SuperSDKManager.instance(mContext).isShowAlert()) {
                ErrorInfo errorInfo = new ErrorInfo("-1", mContext.getString(R.string.input_account_range), mContext);
                showErrorMessage(errorInfo.getErrorMessage());
            } else {
                superSDKCallback.onFail(new ErrorInfo("-1", mActivity.getString(R.string.input_account_range), mContext));
            }
        } else if (StringUtils.isEmpty(password)) {
            if (SuperSDKManager.instance(mContext).isShowAlert()) {
                ErrorInfo errorInfo = new ErrorInfo("-1", mContext.getString(R.string.please_input_password), mContext);
                showErrorMessage(errorInfo.getErrorMessage());
            } else {
                superSDKCallback.onFail(new ErrorInfo("-1",mActivity.getString(R.string.please_input_password),mContext));
            }
        } else if (password.length() < MINIMUM_LENGTH_BY_PW || password.length() > MAXIMUM_LENGTH) {
            if (SuperSDKManager.instance(mContext).isShowAlert()) {
                ErrorInfo errorInfo = new ErrorInfo("-1", mContext.getString(R.string.input_password_range), mContext);
                showErrorMessage(errorInfo.getErrorMessage());
            } else {
                superSDKCallback.onFail(new ErrorInfo("-1", mActivity.getString(R.string.input_password_range), mContext));
            }
        } else {
            callLoginApi(inputAccount, password);
        }
    }

    private void callLoginApi(String inputAccount, String password) {
        // The login goes ahead only when this check returns true. Otherwise the method returns
        // before any dialog or request; the callback is handed to the check.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, mContext)) {
            return;
        }
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(inputAccount);
        mapCommponent.setPassword(password);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The verify code is computed from the map as filled so far, so the game id, account,
        // password and device id setters must run before it.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // Shown before the request starts; each of the two callbacks dismisses it first.
        LoadingDialog loadingDialog = DialogUtil.getLoadingDialog(mContext,getString(R.string.loading));
        loadingDialog.show();

        ApiComponent apiComponent = new ApiComponent(mContext,mLogger);
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                loadingDialog.dismiss();
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call iCan login api success");
                LoginResponse loginResponse = (LoginResponse) obj;
                // An HTTP success without info data is reported as server error "-3". Nothing is
                // stored and the activity stays open.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",mActivity.getString(R.string.server_error),mContext));
                } else {
                    String wecanSession = loginResponse.getResponseSession();
                    String memberAccount = loginResponse.getInfoData().getMemberAccount();
                    // The caller is told of the success before preferences are written and before
                    // the activity finishes.
                    superSDKCallback.onSuccess(new Info("Wecan",wecanSession,memberAccount));

                    //記錄有關帳號資訊
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
                    sharedPreferencesUtils.setDecryptAccount(memberAccount);
                    sharedPreferencesUtils.setPassword(password);
                    sharedPreferencesUtils.setGameAccount(inputAccount);
                    sharedPreferencesUtils.setLoginType("wecan");
                    sharedPreferencesUtils.setIsAutoLogin(checkBox.isChecked());
                    // The last login account saved here is the member account returned by the
                    // server, not the typed input; the typed input is saved as the game account
                    // above.
                    sharedPreferencesUtils.setLastLoginAccount(memberAccount);
                    sharedPreferencesUtils.setSession(wecanSession);

                    //Event
                    LogEventManager logEventManager = new LogEventManager(mContext);
                    logEventManager.logUserId(memberAccount);
                    logEventManager.loginEvent("Wecan");
                    logEventManager.registerEvent("Wecan");
                    // Closing the host activity ends the login screen after a successful login.
                    mActivity.finish();
                }
            }

            @Override
            public void onFail(String code, String message) {
                loadingDialog.dismiss();
                mLogger.showLog(Logger.LogLevel.ERROR, "Call iCan login api fail : " + message);
                // The server's code and message are always forwarded to the callback, and also
                // shown as an alert when alerts are enabled.
                ErrorInfo errorInfo = new ErrorInfo(code, message, mContext);
                superSDKCallback.onFail(errorInfo);
                if (SuperSDKManager.instance(mContext).isShowAlert()) {
                    showErrorMessage(errorInfo.getErrorMessage());
                }
            }
        });
    }

    private void showAlertMessage() {
        // The rules text is read by WecanUtil.getStringFromXml under "alertMessage". The confirm
        // button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.account_ruler))
                .setMessage(WecanUtil.getStringFromXml(mActivity, "alertMessage"))
                .setPositiveButton(mContext.getString(R.string.confirm_btn), null).show();
    }

}
