/*
 * Shows a prompt that offers a guest login. The register icon opens WecanLoginCenterActivity on
 * its register page. Cancel and Back close the prompt, and they reopen LoginMainActivity only when
 * no login type was passed in. Confirm sends the game ID and the device advertising ID to the
 * guest login API. On success it reports the session and account through the SDK callback, saves
 * them for auto-login and logs login and register events. On failure it reports an ErrorInfo and
 * may show an alert.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

/**
 * 提示訪客登錄的訊息
 */
public class GuestLoginPromptActivity extends BaseActivity {
  /** 判断是否能点击 */
  private long mLastClickTime;
  /** 登录类型的参数键 */
  private static final String LOGIN_TYPE = "login_type";
  /** 登录的页面 */
  private static final String EXTRA_REGISTER_PAGE = "extra_register_pge";
  /** 打印日志 */
  private Logger mLogger;
  /** 登录的类型 */
  private String loginType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initView, because findViewById returns views only from the
    // inflated layout.
    setContentView(R.layout.guset_loginprompt_fragment);
    init();
    initView();
  }

  /** 初始化日志及登录类型 */
  private void init() {
    // 获取mLogger
    mLogger = SuperSDKManager.mLogger;
    // This is null when the starting Intent carries no login_type extra, and null makes Cancel and
    // Back reopen LoginMainActivity.
    loginType = getIntent().getStringExtra(LOGIN_TYPE);
  }

  /** 初始化按鈕事件 */
  private void initView() {
    // 註冊事件
    ImageView ivRegister = findViewById(R.id.iv_regist);
    ivRegister.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(GuestLoginPromptActivity.this, WecanLoginCenterActivity.class);
            // The register flag is always set, but the login type is forwarded only when one was
            // received, so the target screen sees the same context this prompt had.
            intent.putExtra(EXTRA_REGISTER_PAGE, true);
            if (loginType != null) {
              // 傳遞登錄類型
              intent.putExtra(LOGIN_TYPE, loginType);
            }
            startActivity(intent);
            // Finishing keeps this prompt off the back stack once the user has moved on to
            // registration.
            finish();
          }
        });
    // 取消事件
    Button btnCancel = findViewById(R.id.btn_cancel);
    btnCancel.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "Click cancel");
            if (loginType == null) {
              startActivity(new Intent(GuestLoginPromptActivity.this, LoginMainActivity.class));
            }
            finish();
          }
        });
    // 確定事件
    Button btnOK = findViewById(R.id.btn_ok);
    btnOK.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // 判断連點
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
              return;
            }
            // Only accepted taps update the timestamp, so a burst of taps is measured from the
            // first accepted one.
            mLastClickTime = SystemClock.elapsedRealtime();
            SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;
            // 檢查google aaid是否可用
            if (!WecanUtil.isGooglePlayServicesNotAvailable(
                superSDKCallback, GuestLoginPromptActivity.this)) {
              return;
            }
            final String uuid = WecanUtil.googleAAID;
            MapCommponent mapCommponent = new MapCommponent();
            mapCommponent.setGameId(SuperSDKManager.gameID);
            mapCommponent.setUuid(uuid);
            // The verify code is computed over the map after the game ID and UUID are set, so it
            // covers both fields.
            mapCommponent.setVerify(
                EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
            // 顯示載入中
            final LoadingDialog dialog =
                DialogUtil.getLoadingDialog(
                    GuestLoginPromptActivity.this, getString(R.string.loading));
            // Both the success and failure callbacks dismiss the dialog, so it never outlives the
            // request.
            dialog.show();
            ApiComponent apiComponent = new ApiComponent(GuestLoginPromptActivity.this, mLogger);
            apiComponent.loginApi(
                mapCommponent.getMap(),
                new HttpCallBack() {
                  @Override
                  public void onSuccess(Object response) {
                    dialog.dismiss();
                    mLogger.showLog(Logger.LogLevel.DEBUG, "Call guest login api success");
                    LoginResponse loginResponse = (LoginResponse) response;
                    // A response without info data is reported as a server error with code "-3".
                    // The prompt stays open, and nothing is saved.
                    if (loginResponse.getInfoData() == null) {
                      ErrorInfo errorInfo =
                          new ErrorInfo(
                              "-3",
                              getString(R.string.server_error),
                              GuestLoginPromptActivity.this);
                      superSDKCallback.onFail(errorInfo);
                      return;
                    }
                    String session = loginResponse.getResponseSession();
                    String decryptAccount = loginResponse.getInfoData().getMemberAccount();
                    Info info = new Info("Guest", session, decryptAccount);
                    // The caller is notified before the values are stored, so a later auto-login
                    // can reuse the session, account, type "Guest" and UUID.
                    superSDKCallback.onSuccess(info);
                    // 將自動登錄及相關參數存到本地
                    SharedPreferencesUtils sharedPreferencesUtils =
                        new SharedPreferencesUtils(getBaseContext());
                    sharedPreferencesUtils.setDecryptAccount(decryptAccount);
                    sharedPreferencesUtils.setLoginType("Guest");
                    sharedPreferencesUtils.setUuid(uuid);
                    sharedPreferencesUtils.setIsAutoLogin(true);
                    sharedPreferencesUtils.setSession(session);
                    // 記錄註冊、登錄事件
                    LogEventManager logEventManager = new LogEventManager(GuestLoginPromptActivity.this);
                    logEventManager.logUserId(decryptAccount);
                    logEventManager.loginEvent("Guest");
                    // Each successful guest login records both a login and a register event for
                    // the account.
                    logEventManager.registerEvent("Guest");
                    // The prompt closes only on success. On failure it stays open so the user can
                    // tap Confirm again.
                    finish();
                  }

                  @Override
                  public void onFail(String errorCode, String errorMsg) {
                    dialog.dismiss();
                    mLogger.showLog(Logger.LogLevel.ERROR, "Call guest login api fail : " + errorMsg);
                    ErrorInfo errorInfo =
                        new ErrorInfo(errorCode, errorMsg, GuestLoginPromptActivity.this);
                    superSDKCallback.onFail(errorInfo);
                    // The alert appears only when the SDK allows alerts and the activity is not
                    // finishing, so it is never attached to a closing window.
                    if(SuperSDKManager.instance(GuestLoginPromptActivity.this).isShowAlert()) {
                      if (!isFinishing()) {
                        showErrorMessage(errorInfo.getErrorMessage(), GuestLoginPromptActivity.this);
                      }
                    }
                  }
                });
          }
        });
  }

  @Override
  public void onBackPressed() {
    // Back behaves the same as Cancel.
    if (loginType == null) {
      Intent intent = new Intent(this, LoginMainActivity.class);
      startActivity(intent);
    }
    finish();
  }
}
