/*
 * Presents the SDK login screen with Facebook, Google, in-house account and guest options, and
 * reports each outcome to the host app through the shared SuperSDKCallback. Facebook and Google
 * first finish a provider sign-in; their results come back through onActivityResult, and the
 * provider IDs and tokens are then sent to the login API. Guest login sends a stored UUID instead.
 * Every successful API login notifies the host, saves the session and login details to
 * SharedPreferencesUtils, logs analytics events and closes the screen. Failures reach the host
 * through onFail, and show an alert when the SDK allows alerts.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.fenranix.auth.BuildConfig;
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
import com.fenranix.auth.signIn.SignInRequest;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen closes itself after each successful API login, after handing off to another login
 * activity, or when the SDK callback or logger is missing.
 */
public class LoginMainActivity extends BaseActivity {
    /**
     * Intent extra keys for the title and page URL passed to MemberArticleActivity when the terms
     * link is tapped.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";
    /**
     * Base address of the terms page; getTermsOfServiceURL appends the language query to it.
     */
    private static final String COPYRIGHT_URL = "https://www.auth-provider.example/services/";
    private Logger logger;
    private SuperSDKCallback superSDKCallback;
    private Button facebookLogin;
    private Button googleLogin;
    private Button iCanLogin;
    private Button guestLogin;
    private TextView version;
    private TextView terms;
    /**
     * Receives Facebook login results that onActivityResult forwards for any request code other
     * than the Google sign-in code.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private ApiComponent apiComponent;
    /**
     * Read from the app's XML resources and passed to Google sign-in as the server client ID for
     * requesting an ID token.
     */
    private String clientID;
    /**
     * One timestamp shared by all four button listeners, so the one-second debounce applies across
     * buttons, not per button.
     */
    private long lastClickTime;
    private GoogleSignInClient googleSignInClient;
    private GoogleSignInOptions googleSignInOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: init fills the fields that checkParameter tests and that initGoogle
        // needs (clientID), and initView must find the views before setTermsText and
        // setClickListener use them.
        setContentView();
        init();
        // finish() only schedules the activity to close, so the later setup steps still run in
        // this call even when checkParameter ends the screen.
        checkParameter();
        initFacebook();
        initGoogle();
        initView();
        setTermsText();
        setClickListener();
    }

    private void setContentView() {
        // The layout comes from the orientation the SDK was configured with. On API 26 the
        // matching layout is still set, but no orientation is requested.
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            // Orientation is not requested on API 26
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_main_login_landscape);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT){
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_main_login_portrait);
        }
    }

    private void init() {
        // These values come from static SuperSDKManager state, so the SDK must be set up before
        // this activity starts. If the logger or callback is null, checkParameter closes the
        // screen.
        logger = SuperSDKManager.mLogger;
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        // Loaded once here and later used by initGoogle, which is why init runs before initGoogle
        // in onCreate.
        clientID = WecanUtil.getStringFromXml(this,"client_id");
        apiComponent = new ApiComponent(this, logger);
    }

    private void checkParameter() {
        if (logger == null || superSDKCallback == null) {
            // Without the logger and host callback, no login result could be logged or reported,
            // so the screen closes.
            finish();
        }
    }

    private void initFacebook() {
        loginManager = LoginManager.getInstance();
        // The manager is a singleton. The callback manager belongs to this activity and is
        // connected to the login flow in facebookLogin.
        callbackManager = CallbackManager.Factory.create();
    }

    private void initGoogle() {
        // Requesting the email gives the account address saved as the game account. Requesting an
        // ID token for clientID gives the token that callGoogleLoginAPI sends to the server.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(clientID)
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
    }

    private void initView() {
        terms = findViewById(R.id.tv_terms);
        facebookLogin = findViewById(R.id.btn_facebook_login);
        googleLogin = findViewById(R.id.btn_google_login);
        iCanLogin = findViewById(R.id.btn_iCan_login);
        guestLogin = findViewById(R.id.btn_guest_login);
        version = findViewById(R.id.tv_version);
        // The label is the build's version name with a leading "v".
        String versionText = String.format("v%s", BuildConfig.VERSION_NAME);
        version.setText(versionText);
    }

    private void setTermsText() {
        Resources resources = LocaleManager.getLocalizedResources(this);
        String frontStr = resources.getString(R.string.terms_front);
        String linkStr = resources.getString(R.string.terms_link);
        String backStr = resources.getString(R.string.terms_back);
        String fullText = frontStr +
                linkStr +
                backStr;
        // The clickable span covers only the middle string. For example, with a 10-character front
        // part and a 5-character link, it spans indices 10 to 15. Exclusive-exclusive means text
        // inserted at either edge does not extend the link.
        SpannableString spannableOuter = new SpannableString(fullText);
        spannableOuter.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openMemberArticle();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link look: no underline, and the link color from
                // resources.
                ds.setUnderlineText(false);
                ds.setColor(getAdjustColor(R.color.urlBlue));
            }
        }, frontStr.length(), frontStr.length() + linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setText(spannableOuter);
        // 讓文字可以點擊
        terms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private int getAdjustColor(@ColorRes int colorId) {

        // Context.getColor exists from API 23. Older devices fall back to the Resources call that
        // takes no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(colorId);
        } else {
            return getResources().getColor(colorId);
        }
    }

    private void setClickListener() {
        // Each listener goes through the shared one-second debounce before starting its login
        // path.
        facebookLogin.setOnClickListener(facebookLoginClick);
        googleLogin.setOnClickListener(googleLoginClick);
        iCanLogin.setOnClickListener(iCanLoginClick);
        guestLogin.setOnClickListener(guestLoginClick);
    }

    private void openMemberArticle() {
        Intent intent = new Intent(LoginMainActivity.this, MemberArticleActivity.class);
        // The title uses the activity's own resources, while the terms text above uses
        // LocaleManager's localized resources.
        intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.member_article));
        intent.putExtra(INTENT_URL, getTermsOfServiceURL());
        startActivity(intent);
    }

    private String getTermsOfServiceURL() {
        // Use English by default
        String len = "en";
        // Taiwan is checked before Japan, and any other locale keeps the English default.
        if (LocaleManager.isTWLanguage()) {
            len = "tw";
        }else if (LocaleManager.isJPLanguage()) {
            len = "jp";
        }
        // For example, on a Japanese locale this returns the base URL followed by "?len=jp".
        return COPYRIGHT_URL + "?len=" + len;
    }

    private void facebookLogin() {
        // Logging out first clears any cached Facebook session, so each tap starts a fresh login
        // instead of reusing an old token.
        LoginManager.getInstance().logOut();
        // This opens the Facebook login UI. The result comes back through onActivityResult, which
        // hands it to callbackManager and then to the callback registered below.
        loginManager.logInWithReadPermissions(LoginMainActivity.this, Arrays.asList("email", "public_profile"));
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // get Member information
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        (object, response) -> {
                            // A null profile object means the Graph request failed, so the host is
                            // told the Facebook login failed and no API call is made.
                            if (object == null) {
                                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", LoginMainActivity.this));
                                return;
                            }
                            // The token comes from the LoginResult captured by this lambda, not
                            // from the Graph response.
                            String fbToken = result.getAccessToken().getToken();
                            logger.showLog(Logger.LogLevel.DEBUG, "Facebook login success");
                            callFacebookLoginApi(object, fbToken);
                        });
                Bundle parameters = new Bundle();
                // Only these profile fields are asked for. callFacebookLoginApi reads just "id"
                // and "email" from them.
                parameters.putString("fields", "id,name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                logger.showLog(Logger.LogLevel.ERROR, "Facebook 登入失敗 result = CANCEL");
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", LoginMainActivity.this));
            }

            @Override
            public void onError(FacebookException error) {
                superSDKCallback.onFail(new ErrorInfo("-1", "Facebook 登入失敗", LoginMainActivity.this));
                logger.showLog(Logger.LogLevel.ERROR, "FacebookException : 登入失敗 error = " + error.toString());
                // 如果使用者的Facebook帳號已失效
                if (error instanceof FacebookAuthorizationException) {
                    // An authorization error with a cached token still present means that token is
                    // no longer usable, so it is cleared to force a fresh login next time.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        // 再呼叫一次facebook的登出
                        loginManager.logOut();
                        logger.showLog(Logger.LogLevel.DEBUG, "Facebook error logout");
                    }
                }
            }
        });
    }

    private void callFacebookLoginApi(@NonNull JSONObject json, String fbToken) {
        // The login continues only when this check returns true. Otherwise the method stops before
        // building the request, and no loading dialog is shown.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback,this)) {
            return;
        }
        // Both default to empty strings. If "id" is missing, the exception skips reading the email
        // as well, and the request is still sent with whatever values were read.
        String fbId = "";
        String fbEmail= "";
        try {
            fbId = json.getString("id");
            fbEmail = json.getString("email");
        } catch (JSONException error) {
            error.printStackTrace();
            logger.showLog(Logger.LogLevel.ERROR, "JSONException : 解析失敗 error = " + error.toString());
        }
        final String finalFbId = fbId;
        final String finalFbEmail = fbEmail;
        logger.showLog(Logger.LogLevel.DEBUG, "Facebook id =" + finalFbId +
                " Facebook Email =" + finalFbEmail);
        logger.showLog(Logger.LogLevel.DEBUG, "Facebook call login api");
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setFbId(finalFbId);
        mapCommponent.setFbToken(fbToken);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The verify field is set last so that the signature is computed over the game ID,
        // Facebook ID, token and device ID already in the map.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
        // The dialog stays up while the request runs. Both the success and failure callbacks
        // dismiss it.
        LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                logger.showLog(Logger.LogLevel.DEBUG, "Call facebook login api success");
                dialog.dismiss();
                if (superSDKCallback == null) {
                    finish();
                }
                LoginResponse loginResponse = (LoginResponse) object;
                // A response without info data is reported as a server error with code -3. Nothing
                // is saved and the screen stays open.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", LocaleManager.getLocalizedResources(LoginMainActivity.this).getString(R.string.server_error), LoginMainActivity.this));
                    return;
                }
                final String session = loginResponse.getResponseSession();
                final String memberAccount = loginResponse.getInfoData().getMemberAccount();
                // The host is notified before the credentials are saved, so any host code reacting
                // to onSuccess runs before these preference writes.
                superSDKCallback.onSuccess(new Info("Facebook", session, memberAccount));
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                // memberAccount進行Decrypt後取出結果存起來
                sharedPreferencesUtils.setDecryptAccount(memberAccount);
                // 記錄Facebook id
                sharedPreferencesUtils.setFacebookId(finalFbId);
                // 記錄Facebook token
                sharedPreferencesUtils.setFacebookToken(fbToken);
                // 記錄Facebook bind email
                sharedPreferencesUtils.setGameAccount(finalFbEmail);
                // 記錄登入類型
                sharedPreferencesUtils.setLoginType("Facebook");
                // 記錄是否有自動登入
                sharedPreferencesUtils.setIsAutoLogin(true);
                // 記錄session
                sharedPreferencesUtils.setSession(session);
                // Analytics get the member account as the user ID, plus both a login event and a
                // register event tagged with the provider.
                LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                logEventManager.logUserId(memberAccount);
                logEventManager.loginEvent("Facebook");
                logEventManager.registerEvent("Facebook");
                // Closing the screen happens only after success is reported and data is saved. On
                // failure the screen stays open so the user can retry.
                finish();
            }

            @Override
            public void onFail(String code, String msg) {
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.ERROR, "Call facebook login api fail : " + msg);
                // The server's code and message are passed through unchanged. The same ErrorInfo
                // supplies the text for the optional alert.
                ErrorInfo error = new ErrorInfo(code, msg, LoginMainActivity.this);
                superSDKCallback.onFail(error);
                // The alert appears only when the SDK instance is configured to show alerts. The
                // host callback fires either way.
                if (SuperSDKManager.instance(LoginMainActivity.this).isShowAlert()) {
                    showErrorMessage(error.getErrorMessage(), LoginMainActivity.this);
                }
            }
        });
    }

    private void googleLogin() {
        // The request code sends the result to the Google branch of onActivityResult rather than
        // to the Facebook callback manager.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, SignInRequest.GOOGLE_SIGN_IN);
    }

    private void callGoogleLoginAPI(@NonNull GoogleSignInAccount googleSignInAccount) {
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback,this)) {
            return;
        }
        // All three values are final so the success callback can save them after the asynchronous
        // request finishes.
        final String googleID = googleSignInAccount.getId();
        final String googleIDToken = googleSignInAccount.getIdToken();
        final String gameAccount = googleSignInAccount.getEmail();
        JsonComponent jsonComponent = new JsonComponent();
        String verify = "game_id=" + SuperSDKManager.gameID +
                "&google_id=" + googleID +
                "&google_token=" + googleIDToken +
                "&platform=G" +
                "&time=" + jsonComponent.getCurrentTime() +
                SuperSDKManager.gameKey;
        String md5 = EncryptionUtils.md5(verify);
        if (logger != null) {
            logger.showLog(Logger.LogLevel.DEBUG, "MD5 : " + md5);
        }
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setGoogleId(googleID);
        mapCommponent.setGoogleToken(googleIDToken);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // As with Facebook, the signature is set after every other field, so it covers the Google
        // ID, ID token, game ID and device ID.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
        LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.DEBUG, "Call google login api success");
                if (superSDKCallback == null) {
                    finish();
                }
                LoginResponse loginResponse = (LoginResponse) object;
                // A missing info data block is reported as a server error with code -3, and the
                // screen stays open.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error), LoginMainActivity.this));
                    return;
                }
                final String session = loginResponse.getResponseSession();
                final String memberAccount = loginResponse.getInfoData().getMemberAccount();
                // The host hears of the Google login before the account details and session are
                // stored.
                superSDKCallback.onSuccess(new Info("Google", session, memberAccount));
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                // memberAccount進行Decrypt後取出結果存起來
                sharedPreferencesUtils.setDecryptAccount(memberAccount);
                // 記錄Google ID
                sharedPreferencesUtils.setGoogleId(googleID);
                // 記錄 Google token
                sharedPreferencesUtils.setGoogleToken(googleIDToken);
                // 記錄Google bind email
                sharedPreferencesUtils.setGameAccount(gameAccount);
                // 記錄登入類型
                sharedPreferencesUtils.setLoginType("Google");
                // 記錄是否有自動登入
                sharedPreferencesUtils.setIsAutoLogin(true);
                // 記錄session
                sharedPreferencesUtils.setSession(session);
                LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                logEventManager.logUserId(memberAccount);
                logEventManager.loginEvent("Google");
                logEventManager.registerEvent("Google");
                finish();
            }

            @Override
            public void onFail(String code, String msg) {
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.ERROR, "Call google login api fail : " + msg);
                ErrorInfo error = new ErrorInfo(code, msg, LoginMainActivity.this);
                superSDKCallback.onFail(error);
                if (SuperSDKManager.instance(LoginMainActivity.this).isShowAlert()) {
                    showErrorMessage(error.getErrorMessage(), LoginMainActivity.this);
                }
            }
        });
    }

    private void iCanLogin() {
        // The in-house login flow continues in another activity, so this screen finishes and does
        // not stay on the back stack.
        startActivity(new Intent(this, WecanLoginCenterActivity.class));
        finish();
    }

    private void guestLogin() {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
        // 判斷使用者是否有Guest的登入紀錄
        String uuid = sharedPreferencesUtils.getUuid();
        // An empty stored UUID means this device has no guest login yet. The user goes to the
        // first-time guest prompt, and this screen closes.
        if (StringUtils.isEmpty(uuid)) {
            logger.showLog(Logger.LogLevel.DEBUG, "Guest is first login");
            Intent intent = new Intent(this, GuestLoginPromptActivity.class);
            startActivity(intent);
            finish();
        } else {
            logger.showLog(Logger.LogLevel.DEBUG, "Guest is not first login");
            // A returning guest signs in directly with the saved UUID, with no extra screen.
            callGuestLoginApi(uuid);
        }
    }

    private void callGuestLoginApi(String uuid) {
        if (!WecanUtil.isGooglePlayServicesNotAvailable(superSDKCallback,this)) {
            return;
        }
        MapCommponent mapComponent = new MapCommponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setUuid(uuid);
        mapComponent.setDeviceId(WecanUtil.googleAAID);
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        // 進度條
        LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();
        // The guest path builds its own ApiComponent instead of using the field created in init.
        ApiComponent apiComponent = new ApiComponent(this, logger);
        apiComponent.loginApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.DEBUG,"Call guest login api success");
                LoginResponse loginResponse = (LoginResponse) object;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error), LoginMainActivity.this));
                    return;
                }
                final String session = loginResponse.getResponseSession();
                final String memberAccount = loginResponse.getInfoData().getMemberAccount();
                superSDKCallback.onSuccess(new Info("Guest", session, memberAccount));
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                // memberAccount進行Decrypt後取出結果存起來
                sharedPreferencesUtils.setDecryptAccount(memberAccount);
                // Unlike the provider paths, guest login saves no game account or provider token,
                // only the UUID, login type, auto-login flag and session.
                sharedPreferencesUtils.setIsAutoLogin(true);
                // 紀錄UUID
                sharedPreferencesUtils.setUuid(uuid);
                // 紀錄登入類型
                sharedPreferencesUtils.setLoginType("Guest");
                // 紀錄session
                sharedPreferencesUtils.setSession(session);
                LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                logEventManager.logUserId(memberAccount);
                logEventManager.loginEvent("Guest");
                logEventManager.registerEvent("Guest");
                // The screen closes only on a successful guest login. A failed call leaves it open
                // for another try.
                finish();
            }

            @Override
            public void onFail(String code, String msg) {
                dialog.dismiss();
                logger.showLog(Logger.LogLevel.ERROR,"Call guest login api fail : " +  msg);
                ErrorInfo error = new ErrorInfo(code, msg, LoginMainActivity.this);
                superSDKCallback.onFail(error);
                if (SuperSDKManager.instance(LoginMainActivity.this).isShowAlert()) {
                    showErrorMessage(error.getErrorMessage(), LoginMainActivity.this);
                }
            }
        });
    }

    /**
     * A click within 1000 ms of the last accepted click on any login button is ignored. For
     * example, after an accepted click at 5000 ms, a click at 5600 is dropped, and one at 6000 is
     * accepted because 1000 is not less than 1000.
     */
    private View.OnClickListener facebookLoginClick = view -> {
        long currentClickTime=SystemClock.elapsedRealtime();
        if (currentClickTime - lastClickTime < 1000){
            return ;
        }
        lastClickTime=SystemClock.elapsedRealtime();
        facebookLogin();
    };

    /**
     * Uses the same shared debounce before starting the Google sign-in intent.
     */
    private View.OnClickListener googleLoginClick = view -> {
        long currentClickTime=SystemClock.elapsedRealtime();
        if (currentClickTime - lastClickTime < 1000){
            return ;
        }
        lastClickTime=SystemClock.elapsedRealtime();
        googleLogin();
    };

    /**
     * Uses the same shared debounce before handing off to the in-house login screen.
     */
    private View.OnClickListener iCanLoginClick = view -> {
        long currentClickTime=SystemClock.elapsedRealtime();
        if (currentClickTime - lastClickTime < 1000){
            return ;
        }
        lastClickTime=SystemClock.elapsedRealtime();
        iCanLogin();
    };

    /**
     * Uses the same shared debounce before starting the guest login decision.
     */
    private View.OnClickListener guestLoginClick = view -> {
        long currentClickTime=SystemClock.elapsedRealtime();
        if (currentClickTime - lastClickTime < 1000){
            return ;
        }
        lastClickTime=SystemClock.elapsedRealtime();
        guestLogin();
    };

    /**
     * The body is empty and does not call super, so pressing back leaves the screen open, and the
     * user must finish through one of the login paths.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is handled here. Every other result goes to the Facebook
        // callback manager.
        if (requestCode == SignInRequest.GOOGLE_SIGN_IN) {
            // A null result or a failed status is reported to the host as a Google login failure
            // with code -1, and no API call is made.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null || !result.isSuccess()) {
                logger.showLog(Logger.LogLevel.ERROR, "onActivityResult : Google 登入失敗 result = " + (result == null ? null : result.getStatus()));
                superSDKCallback.onFail(new ErrorInfo("-1", "Google 登入失敗", LoginMainActivity.this));
                return;
            }
            // The account is read from the last signed-in account rather than from the result. If
            // none is found, the failure is reported as an account error.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getBaseContext());
            if (googleSignInAccount == null) {
                logger.showLog(Logger.LogLevel.ERROR, "onActivityResult : Google 帳號異常");
                superSDKCallback.onFail(new ErrorInfo("-1", "Google 帳號異常", LoginMainActivity.this));
                return;
            }
            logger.showLog(Logger.LogLevel.DEBUG, "Google login success");
            callGoogleLoginAPI(googleSignInAccount);
        } else {
            // This call delivers Facebook login results to the callback registered in
            // facebookLogin. Without it, Facebook login would never complete.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
