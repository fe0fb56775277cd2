/*
 * Runs the member-center screen. It shows the account decrypted from shared preferences, lets the
 * user log out, and opens a customer-service page in an external app using a query string signed
 * with a verify value. It also opens a secret-mail dialog that asks the server whether an email is
 * already bound. When one is, the address is shown read-only; otherwise the user can enter an
 * address and submit it for binding. Both network calls are asynchronous Retrofit requests. The
 * checkEmailValidate response fills isEmailAuth and emailText before setupUI reads them. The two
 * dialog buttons share one click timestamp as a debounce.
 */
package com.fenranix.auth.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.MobileApi;
import com.fenranix.auth.api.MobileApiComponent;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.ValidationStatusResponse;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberCenterActivity extends BaseActivity {
    /**
     * Filled by init, together with superSDKCallback, and used by the logout button and the error
     * paths.
     */
    private SuperSDKManager superSDKManager;
    private SuperSDKCallback superSDKCallback;

    /**
     * Holds the most recently created secret-mail dialog; dismissSecretMailDialog always acts on
     * this field.
     */
    private Dialog secretMailDialog;
    /**
     * Written only from a successful checkEmailValidate response, just before setupUI reads it
     * together with emailText.
     */
    private boolean isEmailAuth = false;
    private String emailText = "";
    private Logger mLogger;

    private static final String EXTRA_SID = "extra_sid";
    private static final String EXTRA_TITLE = "extra_title";
    /**
     * The base already ends with a question mark, so getCustomerServiceUri appends its first
     * parameter directly without a separator.
     */
    private static final String CUSTOMER_SERVICE_URL = "https://kf.support-desk.example/mobileSDK/?";

    /**
     * Shared by the secret-mail button and the submit button, so a tap on either one within 1000
     * ms of the last accepted tap on the other is also ignored.
     */
    private long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        // The listeners below capture this instance and read the stored account, sid and session
        // from it.
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(this);

        mLogger = SuperSDKManager.mLogger;
        // Every later path logs through mLogger, so the screen closes at once when SuperSDKManager
        // has not set it.
        if (mLogger == null) {
            finish();
            return;
        }

        init();

        EditText edtAccount = findViewById(R.id.edtAccount);
        Button btnLogout = findViewById(R.id.btnLogout);
        Button btnServicerQuestion = findViewById(R.id.btnServicerQuestion);
        ImageView btnback = findViewById(R.id.btn_back);
        Button btnSecretMail = findViewById(R.id.btnSecretMail);

        edtAccount.setText(sharedPreferencesUtils.getDecryptAccount());

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logging out, the SDK callback is notified with an empty Info as a success
                // before the screen closes.
                superSDKManager.logout(MemberCenterActivity.this);
                superSDKCallback.onSuccess(new Info());
                finish();
            }
        });


        btnServicerQuestion.setOnClickListener(v -> {

            // All three stored values must be non-empty before the page opens. Note that the sid
            // checked here comes from preferences, while the sid actually sent is read from the
            // intent extra below.
            if (StringUtils.isEmpty(sharedPreferencesUtils.getSid())
                    || StringUtils.isEmpty(sharedPreferencesUtils.getDecryptAccount())
                    || StringUtils.isEmpty(sharedPreferencesUtils.getSession())) {

                Toast.makeText(this, getString(R.string.uninitialization), Toast.LENGTH_SHORT).show();
                return;
            }

            String account = sharedPreferencesUtils.getDecryptAccount();
            String session = sharedPreferencesUtils.getSession();
            String sid = getIntent().getStringExtra(EXTRA_SID);

            try {
                // Only the session is URL-encoded here; getCustomerServiceUri encodes account and
                // sid itself and appends the session unchanged.
                String customerServiceUrl =
                        getCustomerServiceUri(account,
                                sid,
                                URLEncoder
                                        .encode(session, "UTF-8"));

                // ACTION_VIEW hands the URL to whatever app on the device handles it, so the page
                // opens outside this SDK's UI.
                Uri uri = Uri.parse(customerServiceUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                e.printStackTrace();
            }

        });

        btnSecretMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //使用者快速连续按 两次以上的间隔小于  1000ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // A new dialog is built on every accepted tap and replaces the field, so later
                // dismiss calls target this one.
                secretMailDialog = new Dialog(MemberCenterActivity.this, R.style.DialogTheme);
                secretMailDialog.setContentView(R.layout.dialog_secret_mail);

                TextView textViewTitle = secretMailDialog.findViewById(R.id.textView5);
                EditText edtEmail = secretMailDialog.findViewById(R.id.edtEmail);
                Button btnSubmit = secretMailDialog.findViewById(R.id.btnSubmit);
                ImageView btn_back = secretMailDialog.findViewById(R.id.btn_back);

                btn_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissSecretMailDialog();
                    }
                });

                // The verify value is computed from the map holding game id, account and sid, and
                // is then added to that same map before it is sent.
                MapCommponent mapCommponent = new MapCommponent();
                mapCommponent.setGameId(SuperSDKManager.gameID);
                mapCommponent.setAccount(sharedPreferencesUtils.getDecryptAccount());
                mapCommponent.setSid(getIntent().getStringExtra(EXTRA_SID));
                mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
                LoadingDialog loadingDialog = DialogUtil.getLoadingDialog(MemberCenterActivity.this, getString(R.string.loading));
                loadingDialog.show();
                MobileApi api = MobileApiComponent.getInstance(MemberCenterActivity.this).create(MobileApi.class);
                // The request is asynchronous, and the dialog is shown right after enqueue. It
                // therefore appears with its layout defaults until setupUI fills it from the
                // response.
                api.checkEmailValidate(mapCommponent.getMap()).enqueue(new Callback<ValidationStatusResponse>() {
                    @Override
                    public void onResponse(Call<ValidationStatusResponse> call, Response<ValidationStatusResponse> response) {
                        loadingDialog.dismiss();
                        if (response.isSuccessful()) {
                            mLogger.showLog(Logger.LogLevel.DEBUG, "checkEmailValidate api success");
                            ValidationStatusResponse validationStatusResponse = response.body();
                            if (validationStatusResponse == null) {
                                mLogger.showLog(Logger.LogLevel.ERROR, "checkEmailValidate api response null");
                                dismissSecretMailDialog();
                                return;
                            }
                            // A response status of 0 means success, and any non-zero auth value
                            // counts as an email already bound.
                            if (validationStatusResponse.getResponseStatus() == 0) {
                                ValidationStatusResponse.Data.Email responseData = validationStatusResponse.getData().getEmail();
                                isEmailAuth = responseData.getAuth() != 0;
                                emailText = responseData.getInfo();
                                setupUI(textViewTitle, edtEmail, btnSubmit, sharedPreferencesUtils);
                            } else {
                                //回應錯誤
                                mLogger.showLog(Logger.LogLevel.ERROR, "close UI checkEmailValidate api response fail responseStatus:" + validationStatusResponse.getResponseStatus());
                                // Whether the error reaches the user depends on the SDK-wide
                                // isShowAlert flag; otherwise it is passed to the callback with
                                // code "-1".
                                if (SuperSDKManager.instance(MemberCenterActivity.this).isShowAlert()) {
                                    showErrorMessage(validationStatusResponse.getResponseMessage(), MemberCenterActivity.this);
                                } else {
                                    superSDKCallback.onFail(new ErrorInfo("-1", validationStatusResponse.getResponseMessage(), MemberCenterActivity.this));
                                }
                                dismissSecretMailDialog();
                            }
                        } else {
                            mLogger.showLog(Logger.LogLevel.ERROR, "close UI checkEmailValidate api response fail " + "HttpCode:" + response.code() + " Msg:" + response.message());
                            // On every failure branch of this call the dialog is closed, so it
                            // never stays open half-filled.
                            dismissSecretMailDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<ValidationStatusResponse> call, Throwable t) {
                        loadingDialog.dismiss();
                        mLogger.showLog(Logger.LogLevel.ERROR, "close UI checkEmailValidate api onFailure : " + t.toString());
                        dismissSecretMailDialog();
                        Toast.makeText(MemberCenterActivity.this, "Please Check Internet", Toast.LENGTH_SHORT).show();
                    }
                });
                secretMailDialog.show();
            }
        });
    }

    private void init() {
        superSDKManager = SuperSDKManager.instance(this);
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
    }

    /**
     * The language parameter is "tw" when LocaleManager reports the TW language and "en" for all
     * other locales.
     */
    private String getCustomerServiceUri(String account, String sid, String session) {
        String location = "en";
        if (LocaleManager.isTWLanguage()) {
            location = "tw";
        }

        // The session given here is already URL-encoded, so both the query string and the signed
        // map carry the encoded form. The time value in the query is read from the same
        // mapCommponent that is signed.
        MapCommponent mapCommponent = getVerifyInfo(account, sid, location, session);
        // For example, with the TW locale the query contains game_id, then len=tw, the Uri-encoded
        // account and sid, platform=G, time, the session, and finally verify.
        String url = CUSTOMER_SERVICE_URL + "game_id=" +
                SuperSDKManager.gameID +
                "&len=" + location +
                "&account=" + Uri.encode(account) +
                "&sid=" + Uri.encode(sid) +
                "&platform=G&time=" + mapCommponent.getTime() +
                "&session=" + session +
                "&verify=" + EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());

        // the full url carries the session token, so only the base is logged
        mLogger.showLog(Logger.LogLevel.DEBUG, "Customer service url : " + CUSTOMER_SERVICE_URL);

        return url;
    }

    private MapCommponent getVerifyInfo(String account, String sid, String location, String session) {
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(account);
        mapCommponent.setSid(sid);
        mapCommponent.setLen(location);
        mapCommponent.setSession(session);
        return mapCommponent;
    }


    /**
     * Does nothing when no dialog has been created yet or it is already closed, so each failure
     * path can call it without checks.
     */
    private void dismissSecretMailDialog() {
        if (secretMailDialog != null && secretMailDialog.isShowing()) {
            secretMailDialog.dismiss();
        }
    }

    /**
     * A bound email is shown read-only with the submit button hidden. Otherwise the field is
     * editable and the submit button gets a listener that validates the address and then binds it.
     */
    private void setupUI(TextView textViewTitle, EditText edtEmail, Button btnSubmit, SharedPreferencesUtils sharedPreferencesUtils) {
        if (isEmailAuth) {
            textViewTitle.setText(R.string.text_your_email);
            edtEmail.setText(emailText);
            edtEmail.setEnabled(false);
            btnSubmit.setVisibility(View.GONE);
        } else {
            textViewTitle.setText(R.string.text_input_your_email);
            edtEmail.setEnabled(true);
            btnSubmit.setVisibility(View.VISIBLE);

            // The listener is set each time setupUI runs for an unbound account, replacing any
            // earlier one on this button.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //使用者快速连续按 两次以上的间隔小于  1000ms
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    String email = edtEmail.getText().toString().trim();
                    if (check(email)) {
                        sendEmail(email, sharedPreferencesUtils);
                    }
                }
            });
        }
    }


    /**
     * Rejects an empty string or one that fails Android's EMAIL_ADDRESS pattern by showing an
     * alert. The isFinishing check keeps that alert from being shown on a closing activity.
     */
    private boolean check(String email) {
        boolean isEmail;
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isEmail = false;
            if (!isFinishing()) {
                new AlertDialog.Builder(MemberCenterActivity.this)
                        .setMessage(R.string.text_email_format_error)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirm_btn), null)
                        .show();
            }
        } else {
            isEmail = true;
        }

        return isEmail;
    }

    /**
     * Builds the same signed map as the validation request, but adds the email before the verify
     * value is computed, so the address is covered by the signature.
     */
    private void sendEmail(String email, SharedPreferencesUtils sharedPreferencesUtils) {
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(sharedPreferencesUtils.getDecryptAccount());
        mapCommponent.setSid(getIntent().getStringExtra(EXTRA_SID));
        mapCommponent.setEmail(email);
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        LoadingDialog loadingDialog = DialogUtil.getLoadingDialog(MemberCenterActivity.this, getString(R.string.loading));
        loadingDialog.show();
        MobileApi api = MobileApiComponent.getInstance(MemberCenterActivity.this).create(MobileApi.class);
        api.bindEmail(mapCommponent.getMap()).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    mLogger.showLog(Logger.LogLevel.DEBUG, "bindEmail api success");
                    CommonResponse commonResponse = response.body();
                    // With a null body the call is only logged, and the secret-mail dialog stays
                    // open so the user can submit again.
                    if (commonResponse == null) {
                        mLogger.showLog(Logger.LogLevel.ERROR, "bindEmail api response null");
                        return;
                    }
                    // On success the user is told to check their inbox, and only pressing that
                    // alert's button closes the secret-mail dialog.
                    if (commonResponse.getResponseStatus() == 0) {
                        if (!isFinishing()) {
                            new AlertDialog.Builder(MemberCenterActivity.this)
                                    .setMessage(R.string.text_please_receive_email)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dismissSecretMailDialog();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        mLogger.showLog(Logger.LogLevel.ERROR, "bindEmail api response fail responseStatus:" + commonResponse.getResponseStatus());
                        // Unlike the validation call, this error is always shown as an alert,
                        // whatever isShowAlert is set to.
                        showErrorMessage(commonResponse.getResponseMessage(), MemberCenterActivity.this);
                    }
                } else {
                    // An HTTP error is only logged; the loading dialog is already gone and the
                    // secret-mail dialog stays open for a retry.
                    mLogger.showLog(Logger.LogLevel.ERROR, "bindEmail api response fail " + "HttpCode:" + response.code() + " Msg:" + response.message());
                }
            }


            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                loadingDialog.dismiss();
                mLogger.showLog(Logger.LogLevel.ERROR, "bindEmail api onFailure : " + t.toString());
                // A transport failure leaves the secret-mail dialog open and only shows a toast,
                // unlike the validation call, which closes it.
                Toast.makeText(MemberCenterActivity.this, "Please Check Internet", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
