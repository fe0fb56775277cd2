/*
 * Binds a phone number to the stored account in two steps. The user first picks a region from a
 * popup list and enters a number to have a verification code sent, then submits that code to
 * complete the binding. initData must run before initView because the popup and the click handlers
 * use the region list, logger and API component it creates. Both requests build a parameter map
 * from the decrypted account, the game id, the mobile number and a country code taken from the
 * country field, add an MD5 verify value over that map, and send it through ApiComponent. Only a
 * successful code submission reports to the shared SDK callback and closes the screen.
 */
package com.fenranix.auth.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.SpinerPopWindow;
import com.fenranix.auth.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileBindingActivity extends BaseActivity{
    private TextView tvCountry;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Region entries shown in the popup; the chosen entry's full text becomes the country field's
     * text.
     */
    private List<String> list;
    private EditText teleNumber;
    /**
     * account is read once in initData from stored preferences; countryCode is recomputed from the
     * country field before every request.
     */
    private String account,countryCode;
    private EditText edtVerificationCode;
    private ApiComponent apiComponent;
    private Logger mLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protaitfragment_guestunbindphone);
        // initData runs first so that list, mLogger and apiComponent are set before initView hands
        // them to the popup and the handlers.
        initData();
        initView();
    }

    private void initData() {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(this);
        mLogger = SuperSDKManager.mLogger;
        apiComponent = new ApiComponent(this,mLogger);
        account = sharedPreferencesUtils.getDecryptAccount();
        list = new ArrayList<>();
        // Each entry holds a region name and a number after a slash, such as 香港/852; the whole
        // string is later given to StringUtils.getCountryCode.
        list.add("台灣/886");
        list.add("香港/852");
        list.add("澳門/853");
        list.add("新加坡/65");
        list.add("馬來西亞/60");
    }

    private void initView() {
        // 國家選擇器，點擊之後出現選擇框
        mSpinerPopWindow = new SpinerPopWindow<>(this, list, onItemClickListener);

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvCountry = findViewById(R.id.tv_country);
        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(Logger.LogLevel.VERBOSE,"Click county view");
                // Matching the popup width to the field lines the dropdown up under it; the arrow
                // icon and focused background are applied on each open.
                mSpinerPopWindow.setWidth(tvCountry.getWidth());
                mSpinerPopWindow.showAsDropDown(tvCountry);
                setTextImage(R.drawable.blueicon_down);
            }
        });

        teleNumber = findViewById(R.id.telenumber);
        Button btnSendVerificationCode = findViewById(R.id.btn_send_verification_code);
        btnSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE,"click send verification code");

                String phoneNumber = teleNumber.getText().toString();
                // A field text equal to this literal means no list entry has been chosen, since
                // none of the entries matches it; the checks run in order and only the first
                // failure is shown.
                if("請選擇國碼".equals(tvCountry.getText().toString())) {
                    ErrorInfo errorInfo = new ErrorInfo("-1","請選擇地區",MobileBindingActivity.this);
                    showErrorMessage(errorInfo.getErrorMessage(),MobileBindingActivity.this);
                } else if(StringUtils.isEmpty(phoneNumber)) {
                    ErrorInfo errorInfo = new ErrorInfo("-1","請輸入電話",MobileBindingActivity.this);
                    showErrorMessage(errorInfo.getErrorMessage(),MobileBindingActivity.this);
                } else {
                    callVerificationApi(phoneNumber);
                }
            }
        });

        edtVerificationCode = findViewById(R.id.edt_verification_code);
        Button btnOK = findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(Logger.LogLevel.VERBOSE,"click bind phone");

                String verificationCode = edtVerificationCode.getText().toString();
                String phoneNumber = teleNumber.getText().toString();
                // Same region and phone checks as the send button, then the code must be
                // non-empty; the phone number is read again inside callAuthCodeApi rather than
                // passed in.
                if("請選擇國碼".equals(tvCountry.getText().toString())) {
                    ErrorInfo errorInfo = new ErrorInfo("-1","請選擇地區",MobileBindingActivity.this);
                    showErrorMessage(errorInfo.getErrorMessage(),MobileBindingActivity.this);
                } else if(StringUtils.isEmpty(phoneNumber)) {
                    ErrorInfo errorInfo = new ErrorInfo("-1","請輸入電話",MobileBindingActivity.this);
                    showErrorMessage(errorInfo.getErrorMessage(),MobileBindingActivity.this);
                } else if(StringUtils.isEmpty(verificationCode)) {
                    ErrorInfo errorInfo = new ErrorInfo("-1","請輸入手機驗證碼",MobileBindingActivity.this);
                    showErrorMessage(errorInfo.getErrorMessage(),MobileBindingActivity.this);
                } else {
                    callAuthCodeApi(verificationCode);
                }
            }
        });
    }

    private void callVerificationApi(String phoneNumber) {
        mLogger.showLog(Logger.LogLevel.VERBOSE,"phoneNumber method");

        // Recomputed on each send, so a region changed after the screen opened is the one used.
        countryCode = StringUtils.getCountryCode(tvCountry.getText().toString());
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setAccount(account);
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setMobile(phoneNumber);
        mapCommponent.setCountryCode(countryCode);
        // The verify value is computed before setVerify adds it to the map, so it is derived from
        // the entries set above and not from itself.
        String md5 = EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());
        mapCommponent.setVerify(md5);

        apiComponent.authSendApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // Success only logs; the user then enters the received code and taps OK.
                mLogger.showLog(Logger.LogLevel.DEBUG,"Call Wecan API verification api success ");
            }

            @Override
            public void onFail(String code, String msg) {
                mLogger.showLog(Logger.LogLevel.ERROR,"Call Wecan API verification api : " + msg);
                // Server failures pass through ErrorInfo before display, the same path the local
                // validation errors use.
                showErrorMessage(new ErrorInfo(code,msg,MobileBindingActivity.this).getErrorMessage(),MobileBindingActivity.this);
            }
        });

    }

    /**
     * Submits the verification code to bind the phone number
     */
    private void callAuthCodeApi(String verificationCode) {
        mLogger.showLog(Logger.LogLevel.VERBOSE,"verificationCode method");

        // Captured as final so the anonymous callback can reach it when the response arrives.
        final SuperSDKCallback superSDKCallback =
                SuperSDKManager.mSuperSDKCallback;
        String phoneNumber = teleNumber.getText().toString();
        countryCode = StringUtils.getCountryCode(tvCountry.getText().toString());
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setAccount(account);
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setMobile(phoneNumber);
        mapCommponent.setCountryCode(countryCode);
        // Unlike the send request, this map also carries the entered code, so the code is part of
        // the MD5 input.
        mapCommponent.setCode(verificationCode);
        String md5 = EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());
        mapCommponent.setVerify(md5);

        apiComponent.callAuthCodeApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                mLogger.showLog(Logger.LogLevel.DEBUG,"Call Wecan API Auth code api success");
                Info info = new Info("WecanMobileBinding");
                // The SDK caller is told the binding succeeded with an Info tagged
                // WecanMobileBinding before the screen closes.
                superSDKCallback.onSuccess(info);
                finish();
            }

            @Override
            public void onFail(String code, String msg) {
                mLogger.showLog(Logger.LogLevel.ERROR,"Call Wecan API Auth code api : " + msg);
                ErrorInfo errorInfo = new ErrorInfo(code,msg,MobileBindingActivity.this);
                showErrorMessage(errorInfo.getErrorMessage(),MobileBindingActivity.this);
                // The error is both shown and forwarded to the SDK callback, but the screen stays
                // open so the code can be entered again.
                superSDKCallback.onFail(errorInfo);
            }
        });

    }

    /**
     * Highlights the country field background
     */
    private void setTextImage(int resId){
        mLogger.showLog(Logger.LogLevel.VERBOSE,"setTextImage method");

        Drawable drawable= getResources().getDrawable(resId);
        // 設置圖片大小，原本大小
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // setCompoundDrawables draws the icon within the bounds set above; it is placed in the
        // right-hand slot, and the other three slots are cleared.
        tvCountry.setCompoundDrawables(null, null, drawable, null);
        tvCountry.setBackground(getResources().getDrawable(R.drawable.textarea_focused));
    }

    /**
     * Shows the selected country in the country field
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            mLogger.showLog(Logger.LogLevel.VERBOSE,"select county");
            // The popup is dismissed before the field is updated; position indexes list directly,
            // which works because the popup was built from the same list in the same order.
            mSpinerPopWindow.dismiss();
            tvCountry.setText(list.get(position));
        }
    };
}
