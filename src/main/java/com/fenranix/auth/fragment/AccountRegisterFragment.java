/*
 * Drives account registration in a dialog-style fragment: it inflates a portrait or landscape
 * layout, wires a hold-to-reveal password icon, a terms checkbox whose middle phrase opens a terms
 * page, and a debounced register button. A register tap runs local validation, which also copies
 * the typed account and password into fields, then either reports the first failed rule or sends a
 * signed request through the API component. On success the session and credentials are written to
 * preferences, log events are sent and the host activity is finished. Failures go to the shared
 * SDK callback and, when alerts are enabled, to an error dialog.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

public class AccountRegisterFragment extends BaseFragment {
    private static final String EN = "en";
    private static final String TW = "tw";
    private static final String JP = "jp";
    private Logger mLogger;
    /**
     * Base address of the terms page; onViewCreated appends a language query to it.
     */
    private static final String COPYRIGHT_URL = "https://www.service-portal.example/services/";
    /**
     * Intent extra keys under which openTerms passes the page address and its title.
     */
    private static final String INTENT_URL = "INTENT_URL";
    private static final String EXTRA_TITLE = "extra_title";
    private EditText etPwd;
    private EditText etAccount;
    private EditText etCheckPwd;
    private CheckBox checkBox;
    /**
     * Inclusive length bounds: account 5 to 20 characters, password 6 to 20, with both sharing the
     * upper bound.
     */
    private static final int ACCOUNT_MINIMUM_LENGTH = 5;
    private static final int PASSWORD_MINIMUM_LENGTH = 6;
    private static final int MAXIMUM_LENGTH = 20;
    private String url;
    private Activity mActivity;
    private Context mContext;
    private SuperSDKCallback superSDKCallback;
    /**
     * Set by checkAccountValid on each validation pass and then handed to callRegistApi, so they
     * hold the text as of the last register tap.
     */
    private String account;
    private String password;
    /**
     * Elapsed-realtime of the last accepted register tap; it starts at 0, so the first tap is
     * accepted once the device has been up for over a second.
     */
    private long mLastClickTime;

    /**
     * Caches the SDK-wide callback and logger before any view work; the cast requires the host
     * context to be an Activity, and any other context throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        mContext = context;
        mLogger = SuperSDKManager.mLogger;
        mActivity = (Activity) context;
    }

    /**
     * Layout is chosen from SuperSDKManager.screenOrientation at inflate time; any value other
     * than LANDSCAPE gets the portrait layout.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            return inflater.inflate(R.layout.fragment_register_landscape, container, false);
        }
        return inflater.inflate(R.layout.fragment_register_portrait, container, false);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // Builds the terms address once per view creation, e.g. the base plus "?len=jp" when the
        // language is Japanese.
        url = COPYRIGHT_URL + "?len=" + getParam();
        checkBox = view.findViewById(R.id.checkBox);
        // The agreement box starts checked, so the last validation rule passes unless the user
        // unticks it.
        checkBox.setChecked(true);
        setCheckBoxText();
        etAccount = view.findViewById(R.id.et_account);

        etPwd = view.findViewById(R.id.et_pwd);
        etCheckPwd = view.findViewById(R.id.et_pwd2);

        TextView titleTextView = view.findViewById(R.id.titleTextView);

        titleTextView.setText(StringUtils.matcherSearchText(getAdjustColor(R.color.dirtygreen), getAdjustColor(R.color.lightBlue),
                getString(R.string.can_login_directly), "星河遊戲", "wecan"));

        ImageView questionImageView = view.findViewById(R.id.questionicon);
        questionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click question icon");
                showAlertMessage();
            }
        });

        ImageView pwdImageView = view.findViewById(R.id.eyea2);
        // The password shows only while the eye icon is held: DOWN reveals it, and UP or CANCEL
        // masks it again, so a finger sliding off still re-hides it.
        pwdImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                mLogger.showLog(Logger.LogLevel.DEBUG, "Action event : " + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_DOWN");
                        // Only etPwd is toggled; the confirmation field keeps its own
                        // transformation.
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mLogger.showLog(Logger.LogLevel.DEBUG, "ACTION_UP");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the gesture stream on this listener, so the UP or
                // CANCEL that re-masks the field arrives; it also means no click handling runs for
                // this view.
                return true;
            }
        });

        Button btnRegister = view.findViewById(R.id.btnregister);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取得目前時間的elapsedRealtime
                long currentClickTime = SystemClock.elapsedRealtime();
                // 如果與上次時間間隔小於1秒則不執行onClick
                if ((currentClickTime - mLastClickTime) < 1000) {
                    // Example: a tap at 5000 ms then one at 5600 ms gives 600 < 1000 and is
                    // dropped; a tap at 6100 ms is accepted and becomes the new reference, since
                    // dropped taps never update mLastClickTime.
                    return;
                }
                // 更新mLastClickTime
                mLastClickTime = SystemClock.elapsedRealtime();
                mLogger.showLog(Logger.LogLevel.VERBOSE, "Click register");
                startRegister();
            }
        });
    }

    /**
     * Builds the agreement label as front + link + back and makes only the link portion clickable.
     */
    private void setCheckBoxText() {
        // Strings come from LocaleManager's resources rather than getResources(), so the label
        // follows that localized set.
        Resources resources = LocaleManager.getLocalizedResources(getActivity());
        String frontTextStr = resources.getString(R.string.agree_and_read_front);
        String linkTextStr = resources.getString(R.string.agree_and_read_link);
        String backTextStr = resources.getString(R.string.agree_and_read_back);

        String text = frontTextStr + linkTextStr + backTextStr;
        SpannableString sText = new SpannableString(text);

        // The span covers exactly the link text: with a 4-character front and a 6-character link
        // it runs from index 4 to 10.
        sText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTerms();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drawn without underline in the link colour; this runs on every redraw, so
                // getAdjustColor is called each time.
                ds.setUnderlineText(false);
                ds.setColor(getAdjustColor(R.color.urlBlue));
            }
        }, frontTextStr.length(), frontTextStr.length() + linkTextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBox.setText(sText);
        // LinkMovementMethod routes taps on the span to its onClick; without it the span would
        // render but not respond.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the terms page at the address built in onViewCreated; the title here comes from the
     * fragment's own resources, unlike the checkbox label.
     */
    private void openTerms() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "Click member");
        //Open Member rule activity
        Intent intent = new Intent(getActivity(), MemberArticleActivity.class);
        intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.member_article));
        intent.putExtra(INTENT_URL, url);
        startActivity(intent);
    }

    /**
     * Maps the current language to the query value: tw is checked before jp, and anything else
     * falls back to en.
     */
    private String getParam() {
        String param;
        if (LocaleManager.isTWLanguage()) {
            //tw
            param = TW;
        } else if (LocaleManager.isJPLanguage()) {
            //jp
            param = JP;
        } else {
            //en
            param = EN;
        }
        return param;
    }

    /**
     * An empty string from checkAccountValid means every rule passed, and the account and password
     * fields now hold the values to send.
     */
    private void startRegister() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "StartRegister method");
        if (StringUtils.isEmpty(checkAccountValid())) {
            callRegistApi(account, password);
        } else {
            // Code -1 marks local validation failures, which go either to an alert (when the SDK
            // enables alerts) or to the callback's onFail, never both.
            if (SuperSDKManager.instance(mContext).isShowAlert()) {
                showErrorMessage(new ErrorInfo("-1", checkAccountValid(), mContext).getErrorMessage());
            } else {
                superSDKCallback.onFail(new ErrorInfo("-1", checkAccountValid(), mContext));
            }
        }
    }

    /**
     * Returns the first failed rule's message in a fixed order: empty account, empty password,
     * account length, password length, confirmation mismatch, unchecked terms. For example,
     * account "abcd" fails the 5-character minimum before the password length is checked.
     */
    private String checkAccountValid() {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "CheckAccountValid method");
        String checkPwd = etCheckPwd.getText().toString();
        account = etAccount.getText().toString();
        password = etPwd.getText().toString();

        if (StringUtils.isEmpty(account)) {
            return getString(R.string.please_input_account);
        } else if (StringUtils.isEmpty(password)) {
            return getString(R.string.please_input_password);
        } else if (account.length() < ACCOUNT_MINIMUM_LENGTH || account.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_account_range);
        } else if (password.length() < PASSWORD_MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_password_range);
        } else if (!password.equals(checkPwd)) {
            return getString(R.string.check_password_diff);
        } else if (!checkBox.isChecked()) {
            return getString(R.string.agree_terms);
        } else {
            return "";
        }
    }

    private void callRegistApi(String account, String password) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "CallRegistApi method");
        // Registration continues only when this availability check returns true; on false it
        // returns before any request or loading dialog.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback, mContext))
            return;

        MapCommponent map = new MapCommponent();
        map.setGameId(SuperSDKManager.gameID);
        map.setAccount(account);
        map.setPassword(password);
        map.setDeviceId(WecanUtil.googleAAID);
        //md5 to verify
        String result = EncryptionUtils.md5VerifyCode2(map.getMap());
        // The verify value is computed from the map as filled so far, so game id, account,
        // password and device id must be set before this call.
        map.setVerify(result);

        // Both callbacks dismiss this dialog as their first step.
        final LoadingDialog dialog = DialogUtil.getLoadingDialog(mContext, getString(R.string.loading));
        dialog.show();

        new ApiComponent(mContext, mLogger).regBindApi(map.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                dialog.dismiss();
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Register success ");
                LoginResponse loginResponse = (LoginResponse) object;

                //null check
                if (loginResponse.getInfoData() == null) {
                    // A response without info data is reported as -3 server error through the
                    // callback only: no alert is shown and the activity stays open.
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            mActivity.getString(R.string.server_error),
                            mContext));
                    mLogger.showLog(Logger.LogLevel.ERROR, "Json info data is null !!");
                    return;
                }

                String session = loginResponse.getResponseSession();
                String decrypt_account = loginResponse.getInfoData().getMemberAccount();
                // The caller is notified before preferences are written and events logged.
                superSDKCallback.onSuccess(new Info("Register", session, decrypt_account));

                //set init status
                SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(mContext);
                preferencesUtils.setDecryptAccount(decrypt_account);
                preferencesUtils.setPassword(password);
                preferencesUtils.setGameAccount(account);
                preferencesUtils.setIsAutoLogin(true);
                preferencesUtils.setLastLoginAccount(decrypt_account);
                preferencesUtils.setLoginType("wecan");
                preferencesUtils.setSession(session);

                //log event
                LogEventManager logManager = new LogEventManager(mContext);
                logManager.logUserId(decrypt_account);
                logManager.registerEvent("wecan");
                logManager.loginEvent("wecan");
                // Finishing the host activity closes the registration flow; this happens only on
                // the success path.
                mActivity.finish();
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                dialog.dismiss();
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan APIRegister fail : " + errorMessage);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMessage, mContext);
                superSDKCallback.onFail(errorInfo);
                if (SuperSDKManager.instance(mContext).isShowAlert())
                    showErrorMessage(errorInfo.getErrorMessage());
            }
        });
    }

    /**
     * Shows the account-rules text looked up by the name "alertMessage"; the confirm button has no
     * listener and only closes the dialog.
     */
    private void showAlertMessage() {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.account_ruler))
                .setMessage(WecanUtil.getStringFromXml(mContext, "alertMessage"))
                .setPositiveButton(mContext.getString(R.string.confirm_btn), null)
                .show();
    }

    /**
     * Activity.getColor exists from API 23 (M); older versions use Resources.getColor. This needs
     * an attached activity, since getActivity() is null otherwise.
     */
    @ColorInt
    private int getAdjustColor(@ColorRes int resId) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "GetAdjustColor method");
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? getActivity().getColor(resId)
                : getResources().getColor(resId);
    }


}
