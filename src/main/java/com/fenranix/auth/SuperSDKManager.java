/*
 * Acts as the single entry point an app uses for login, account and phone binding, in-app
 * purchase, announcements and event logging. The first instance(context) call creates the one
 * per-process manager and initializes Firebase. initialize() must then store the game id, key,
 * orientation and language, because the login entry points reject calls while the id or key is
 * empty. Login state (login type, sid, account, auto-login flag) lives in SharedPreferencesUtils
 * and decides whether a login call replays an automatic login or opens a sign-in UI. Flows that
 * continue after an activity starts or a request returns keep their callback in the public static
 * mSuperSDKCallback. Purchases first fetch a signed payment list, then go either to BillingManager
 * or to PaymentListActivity.
 */
package com.fenranix.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.google.firebase.FirebaseApp;
import com.fenranix.auth.activity.AnnouncementActivity;
import com.fenranix.auth.activity.DebugModeActivity;
import com.fenranix.auth.activity.GooglePlayServiceActivity;
import com.fenranix.auth.activity.GuestBindingActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.activity.MobileBindingActivity;
import com.fenranix.auth.activity.PaymentListActivity;
import com.fenranix.auth.activity.WecanAccountBindInfoActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.PaymentApi;
import com.fenranix.auth.api.ThirdPartyRetrofitComponent;
import com.fenranix.auth.api.manager.AutoLoginApiManager;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.PaymentItem;
import com.fenranix.auth.api.response.PaymentResponse;
import com.fenranix.auth.billing.BillingManager;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.PaymentParcelable;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.signIn.SignIn;
import com.fenranix.auth.signIn.SignInManager;
import com.fenranix.auth.signIn.SignInRequest;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SuperSDKManager {

    /**
     * Current instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static SuperSDKManager instance;

    /**
     * Intent extra key under which showMemberCenter passes the stored sid to MemberCenterActivity.
     */
    private static final String EXTRA_SID = "extra_sid";
    /**
     * Intent extra key for the PaymentParcelable that carries the payment list to
     * PaymentListActivity.
     */
    private static final String EXTRA_PAYMENT = "extra_payment";
    private static final String EXTRA_MODEL = "extra_model";

    /**
     * Static, so any code using the class sees the values from the latest initialize(). An empty
     * id or key makes checkInitArgument fail.
     */
    public static String gameID;
    public static String gameKey;
    /**
     * Holds the context passed to the first instance() call. Later instance() calls return the
     * same object, and their context is not stored.
     */
    private final Context mContext;
    /**
     * Replaced by each flow that opens an activity or waits on a request (login UI, guest and
     * mobile binding, member center, announcement, guest auto-login). Only the latest caller's
     * callback is kept.
     */
    public static SuperSDKCallback mSuperSDKCallback;
    /**
     * Assigned in the constructor, so it is null until the first instance() call.
     */
    public static Logger mLogger;
    private SignInManager mSignInManager;
    private final SharedPreferencesUtils sharedPreferencesUtils;
    /**
     * Cached from BillingManager.getInstance() by checkLastPurchase or by a payment-list response
     * with a null list. finishBilling does nothing while it is null.
     */
    private static BillingManager billingManager;
    /**
     * Stays NONE until initialize() stores an orientation value.
     */
    public static int screenOrientation = Orientation.NONE;

    /**
     * A new manager is created for every automatic login and replaces the previous one.
     */
    private AutoLoginApiManager mAutoLoginApiManager;

    /**
     * Source-only IntDef: lint checks arguments at build time, but at runtime these are plain
     * ints, so any int can reach initialize().
     */
    @IntDef({
            Orientation.LANDSCAPE,
            Orientation.PORTRAIT,
            Orientation.NONE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
        int LANDSCAPE = 0;
        int PORTRAIT = 1;
        int NONE = -1;
    }

    /**
     * Values passed to SignInManager.createSignIn. The auto-login selector compares the stored
     * type against "Google", "Facebook" and "Line" from this set plus other literals such as
     * "wecan" and "mobile". Stored types must match exactly, case included.
     */
    @StringDef({
            SingleSignInType.GOOGLE,
            SingleSignInType.GUEST,
            SingleSignInType.ICAN,
            SingleSignInType.FACEBOOK,
            SingleSignInType.VISITORS,
            SingleSignInType.LINE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SingleSignInType {
        String GOOGLE = "Google";
        String GUEST = "Guest";
        String ICAN = "ICan";
        String FACEBOOK = "Facebook";
        String VISITORS = "Visitors";
        String LINE = "Line";
    }

    /**
     * Source-only like Orientation. The value is stored by setSdkLanguage and mapped by
     * LocaleManager.selectLocale.
     */
    @IntDef({
            SuperSdkLanguage.TW,
            SuperSdkLanguage.EN,
            SuperSdkLanguage.JP
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SuperSdkLanguage {
        int TW = 0;
        int EN = 1;
        int JP = 2;
    }


    /**
     * Defaults to true and is read only through isShowAlert().
     */
    public boolean alertEnable = true;

    /**
     * Constructor
     *
     * @param context activity context
     */
    private SuperSDKManager(@NonNull Context context) {
        // Assigning the static logger here lets instance() log right after construction, and every
        // method in this class relies on it being set.
        mLogger = new Logger();
        mSignInManager = new SignInManager();
        sharedPreferencesUtils = new SharedPreferencesUtils(context);
        mContext = context;
    }

    /**
     * Singleton.
     *
     * @param context the Context you want to get
     * @return instance of current class
     */
    public static synchronized SuperSDKManager instance(@NonNull Context context) {
        Log.d("SuperSDK", "instance method");
        // The method is synchronized, so two threads cannot both see null and build two managers.
        // Only the first call constructs the manager, starts the id lookup and initializes
        // Firebase.
        if (instance == null) {
            instance = new SuperSDKManager(context);
            mLogger.showLog(Logger.LogLevel.DEBUG, "instance init");
            mLogger.showLog(Logger.LogLevel.DEBUG, "SDK Version= " + BuildConfig.VERSION_NAME);

            WecanUtil.getIdThread(context);

            // Runs once per process, with the context from the first call.
            FirebaseApp.initializeApp(context);
        }
        return instance;
    }

    /**
     * Call after instance(). It stores the game id, key and orientation in static fields and
     * applies the language. Without it, startLogin, startSingleSignIn and startGooglePlayService
     * fail with code "-2".
     */
    public void initialize(@Orientation int orientation, String gameId, String gameKey, @SuperSdkLanguage int language) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "initialize method");

        if (instance == null) {
            mLogger.showLog(Logger.LogLevel.ERROR, "you need instance first");
            return;
        }

        WecanUtil.getIdThread(mContext);

        SuperSDKManager.gameID = gameId;
        SuperSDKManager.gameKey = gameKey;
        screenOrientation = orientation;

        // The language is persisted before the locale switch, so localized resources fetched later
        // follow the new choice.
        setLanguage(language);

        mLogger.showLog(Logger.LogLevel.DEBUG, "initialize finish language is: " + language);
    }

    public void setLogEnable(boolean enable) {
        // Changes the static logger, so logging from every caller is affected.
        mLogger.setLogEnable(enable);
    }

    public void setLogLevel(int level) {
        mLogger.setLogLevel(level);
    }

    public void setAlertEnable(boolean mAlertEnable) {
        this.alertEnable = mAlertEnable;
    }

    public boolean isShowAlert() {
        return alertEnable;
    }

    /**
     * Same language step as initialize(), usable at runtime to switch language. Because the IntDef
     * is source-only, any int is accepted here.
     */
    public void setSdkLanguage(@SuperSdkLanguage int language) {
        setLanguage(language);

        mLogger.showLog(Logger.LogLevel.DEBUG, "call setSdkLanguage : " + language);
    }

    /**
     * Example: SuperSdkLanguage.EN (1) is saved through setSdkLanguage(1), then
     * LocaleManager.selectLocale(1) gives the locale applied to mContext.
     */
    private void setLanguage(int language) {
        sharedPreferencesUtils.setSdkLanguage(language);
        LocaleManager.setDeviceLanguage(mContext, LocaleManager.selectLocale(language));
    }

    /**
     * Runs the pending-purchase check, then rejects the call through callback.onFail with code
     * "-2" if the game id or key is empty. With auto-login saved it replays the stored login type;
     * otherwise it stores the callback and opens LoginMainActivity.
     */
    public void startLogin(@NonNull Context context, @NonNull SuperSDKCallback callback) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "Call start login method");

        // Runs before the argument check, so it happens even when the call is then rejected. It is
        // skipped when context is not an Activity.
        checkLastPurchase(context);

        if (!checkInitArgument(callback)) {
            mLogger.showLog(Logger.LogLevel.ERROR, "Parameter error");
            return;
        }

        if (sharedPreferencesUtils.isAutoLogin()) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "Is auto login");
            selectWhatLoginTypeAndCallLoginApi(context, callback);
        } else {
            mLogger.showLog(Logger.LogLevel.DEBUG, "open login view");
            mSuperSDKCallback = callback;
            Intent intent = new Intent(context, LoginMainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such
            // as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A failed cast is caught and logged, so a non-Activity context skips the check instead of
     * throwing. On success, the BillingManager singleton is also cached in billingManager for
     * finishBilling.
     */
    private void checkLastPurchase(@NonNull Context context) {
        Activity activity;
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            mLogger.showLog(Logger.LogLevel.ERROR, "checkLastPurchase Fail message:" + e.getMessage());
            return;
        }
        billingManager = BillingManager.getInstance();
        billingManager.checkLast(activity);
    }

    /**
     * Maps the stored login type to the matching AutoLoginApiManager call. The comparison is
     * case-sensitive, and any unmatched value, including null and "Guest", falls to guest login.
     * Example: "google_play_game" calls googlePlayLogin, while "google" in lower case reaches
     * guestLogin.
     */
    private void selectWhatLoginTypeAndCallLoginApi(@NonNull Context context, @NonNull SuperSDKCallback callback) {
        String loginType = sharedPreferencesUtils.getLoginType();
        mAutoLoginApiManager = new AutoLoginApiManager(context);
        if ("Google".equals(loginType)) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "Google auto login");
            mAutoLoginApiManager.googleLogin(context, callback);
        } else if ("Facebook".equals(loginType)) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "Facebook auto login");
            mAutoLoginApiManager.facebookLogin(context, callback);
        } else if ("wecan".equals(loginType)) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "Wecan auto login");
            mAutoLoginApiManager.wecanLogin(context, callback);
        } else if ("mobile".equals(loginType)) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "Mobile auto login");
            mAutoLoginApiManager.mobileLogin(context, callback);
        } else if ("google_play_game".equals(loginType)) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "GooglePlay auto login");
            mAutoLoginApiManager.googlePlayLogin(context, callback);
        } else if ("Line".equals(loginType)) {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "Line auto login");
            mAutoLoginApiManager.lineLogin(context, callback);
        } else {
            mLogger.showLog(Logger.LogLevel.VERBOSE, "Guest auto login");
            mAutoLoginApiManager.guestLogin(context, callback);
            // Only this branch also stores the callback in the static mSuperSDKCallback; the other
            // branches hand it only to AutoLoginApiManager.
            mSuperSDKCallback = callback;
        }
    }

    private long mLastClickTime = 0; // 上次點擊時間

    /**
     * Same gating as startLogin, but it signs in directly with the requested provider instead of
     * opening LoginMainActivity. With auto-login saved, signInType is ignored and the stored type
     * is replayed.
     */
    public void startSingleSignIn(@SingleSignInType String signInType, @NonNull Activity context, @NonNull SuperSDKCallback callback) {
        // Debounce on the monotonic clock: a call within 1000 ms of the last accepted one returns
        // without calling callback. mLastClickTime is shared with startPurchase, so a purchase 400
        // ms after a sign-in is also dropped.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
        mLastClickTime = SystemClock.elapsedRealtime();

        checkLastPurchase(context);

        if (!checkInitArgument(callback)) {
            mLogger.showLog(Logger.LogLevel.ERROR, "Parameter error");
            return;
        }

        if (sharedPreferencesUtils.isAutoLogin()) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "Is auto login");
            selectWhatLoginTypeAndCallLoginApi(context, callback);
        } else {
            mSignInManager.createSignIn(signInType).signIn(context, callback);
        }
    }

    /**
     * Takes the values of an activity result. Google and Line results are routed by request code.
     * Any other request code, unrelated ones included, goes to the Facebook handler together with
     * resultCode.
     */
    public void handleSingleSignIn(int requestCode,
                                   int resultCode,
                                   Intent data,
                                   @NonNull Context context,
                                   @NonNull SuperSDKCallback callback) {

        if (requestCode == SignInRequest.GOOGLE_SIGN_IN) {
            mSignInManager.handleGoogleSignIn(data, context, callback);
        } else if (requestCode == SignInRequest.LINE_SIGN_IN) {
            mSignInManager.handleLineSignIn(data, context, callback);
        } else {
            mSignInManager.handleFacebookSignIn(requestCode, resultCode, data);
        }
    }

    /**
     * Binding is offered only when the stored login type is exactly "Guest". Otherwise
     * callback.onFail gets code "-1" with a localized message, and no activity opens.
     */
    public void showGuestBinding(@NonNull Context context, @NonNull SuperSDKCallback callback) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "Call bindAccount method");

        if ("Guest".equals(sharedPreferencesUtils.getLoginType())) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "login type is guest");
            mSuperSDKCallback = callback;
            // The intent is built with mContext but started from the caller's context. NEW_TASK
            // allows the caller's context to be a non-Activity one.
            Intent intent = new Intent(mContext, GuestBindingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Resources resources = LocaleManager.getLocalizedResources(context);
            callback.onFail(new ErrorInfo("-1", resources.getString(R.string.guest_need_bind), context));
            mLogger.showLog(Logger.LogLevel.DEBUG, "login type is other else");
        }
    }

    /**
     * Only the "wecan" login type proceeds. The callback is parked in mSuperSDKCallback because
     * callIsAuthApi reports failures through that static field, not through a parameter.
     */
    public void showMobileBinding(@NonNull Context context, @NonNull SuperSDKCallback callback) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "Call bindPhone method");

        if ("wecan".equals(sharedPreferencesUtils.getLoginType())) {
            mSuperSDKCallback = callback;
            callIsAuthApi(context);
        } else {
            Resources resources = LocaleManager.getLocalizedResources(context);
            callback.onFail(new ErrorInfo("-1", resources.getString(R.string.only_wecan_need_bound), context));
        }
    }

    /**
     * Checks run in order: debounce, then stored sid and account, then login type, then guest.
     * Each rejection after the debounce is reported through BillingManager.noticePurchaseCallback
     * with code "-1" and a localized message.
     */
    public void startPurchase(@NonNull Activity activity, @NonNull IabModel iabModel, @NonNull PurchaseCallback purchaseCallback) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
        mLastClickTime = SystemClock.elapsedRealtime();

        mLogger.showLog(Logger.LogLevel.VERBOSE, "Call startPurchase method");
        // Registered before the state checks so that every rejection below reaches
        // purchaseCallback. A debounced call has already returned and is not reported.
        BillingManager.getInstance().setPurchaseCallbackListener(purchaseCallback);
        String loginType = sharedPreferencesUtils.getLoginType();
        if (StringUtils.isEmpty(sharedPreferencesUtils.getSid())
                || StringUtils.isEmpty(sharedPreferencesUtils.getDecryptAccount())) {
            BillingManager.getInstance().noticePurchaseCallback("-1", LocaleManager.getLocalizedResources(activity).getString(R.string.uninitialization), activity);
        } else {
            if (StringUtils.isEmpty(loginType)) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "請先登入");
                BillingManager.getInstance().noticePurchaseCallback("-1", LocaleManager.getLocalizedResources(activity).getString(R.string.please_login_first), activity);
            } else if ("Guest".equals(loginType)) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "遊客不可內購");
                BillingManager.getInstance().noticePurchaseCallback("-1", LocaleManager.getLocalizedResources(activity).getString(R.string.guest_not_purchase), activity);
            } else {
                // The game id from the latest initialize() is copied into the model before the
                // payment-list request.
                iabModel.setGameId(gameID);
                callPaymentListApi(activity, iabModel);
            }
        }
    }

    /**
     * Does nothing until checkLastPurchase or a payment-list response with a null list has cached
     * billingManager.
     */
    public void finishBilling() {
        if (billingManager != null) {
            billingManager.finish();
        }
    }

    /**
     * 呼叫會員中心ＵＩ頁面
     * 未登入或遊客登入時不開啟
     */
    public void showMemberCenter(@NonNull Context context, @NonNull SuperSDKCallback callback) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "Call showMemberCenter method");
        String sid = sharedPreferencesUtils.getSid();
        String loginType = sharedPreferencesUtils.getLoginType();
        // The callback is stored even when the member center does not open. An empty login type or
        // "Guest" only logs and never calls the callback.
        mSuperSDKCallback = callback;
        if (StringUtils.isEmpty(loginType)) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "請先登入");
        } else {
            if ("Guest".equals(loginType)) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "遊客不可使用會員中心");
            } else {

                Intent intent = new Intent(context, MemberCenterActivity.class);
                intent.putExtra(EXTRA_SID, sid);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Provider sign-out runs first, using the stored login type, and only then is stored state
     * cleared. After clear() the login type is no longer available to pick the provider. A null
     * SignIn skips only the provider step.
     */
    public void logout(@NonNull Activity activity) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "callLogOut method");
        SignIn signIn = mSignInManager.createSignIn(sharedPreferencesUtils.getLoginType());
        if (signIn != null) {
            signIn.logout(activity);
        }
        sharedPreferencesUtils.clear();
    }

    public boolean isAutoLogin() {
        return sharedPreferencesUtils.isAutoLogin();
    }

    /**
     * Asks the server whether the account has a phone bound. An empty response mobile opens
     * MobileBindingActivity; otherwise the phone is saved and WecanAccountBindInfoActivity opens.
     */
    private void callIsAuthApi(@NonNull Context context) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "isAuthApi method");

        String account = sharedPreferencesUtils.getDecryptAccount();

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(gameID);
        mapCommponent.setAccount(account);

        // The MD5 code covers the game id and account already in the map. It is added afterwards,
        // so the verify entry is not part of its own input.
        String verify = EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());
        mapCommponent.setVerify(verify);

        ApiComponent apiComponent = new ApiComponent(context, mLogger);

        apiComponent.isAuthApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object response) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API isAuth success");
                IsAuthResponse isAuthResponse = (IsAuthResponse) response;
                if (StringUtils.isEmpty(isAuthResponse.getResponsemobile())) {
                    Intent intent = new Intent(context, MobileBindingActivity.class);
                    context.startActivity(intent);
                } else {
                    String phone = isAuthResponse.getResponsemobile();
                    sharedPreferencesUtils.setPhone(phone);
                    Intent intent = new Intent(context, WecanAccountBindInfoActivity.class);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                // Reports through the static mSuperSDKCallback, which showMobileBinding set just
                // before this call.
                mSuperSDKCallback.onFail(new ErrorInfo(code, msg, context));
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API isAuth fail : " + msg);
            }
        });
    }

    /**
     * Signs a map holding only the game id and returns the server's list as Info data. Both
     * results go to the callback passed in, not to mSuperSDKCallback.
     */
    public void getProductList(@NonNull SuperSDKCallback callback) {
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(gameID);
        String verify = EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());
        mapCommponent.setVerify(verify);

        ApiComponent apiComponent = new ApiComponent(mContext, mLogger);
        apiComponent.callProductListApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object response) {
                mLogger.showLog(Logger.LogLevel.DEBUG, "Call Wecan API Product list success");
                // HttpCallBack delivers the response as Object, so it is cast to a raw List before
                // wrapping.
                List productList = (List) response;
                Info info = new Info();
                info.setData(productList);
                callback.onSuccess(info);
            }

            @Override
            public void onFail(String code, String msg) {
                callback.onFail(new ErrorInfo(code, msg, mContext));
                mLogger.showLog(Logger.LogLevel.ERROR, "Call Wecan API Product list fail : " + msg);
            }
        });
    }

    /**
     * 召喚商店
     */
    private void callPaymentListApi(@NonNull Activity activity, @NonNull IabModel iabModel) {
        // Dismissed in both onResponse and onFailure, so every completed request closes it,
        // including the null-body return.
        final LoadingDialog loadingDialog = DialogUtil.getLoadingDialog(activity, LocaleManager.getLocalizedResources(activity).getString(R.string.loading));
        loadingDialog.show();

        String sid = sharedPreferencesUtils.getSid();
        String account = sharedPreferencesUtils.getDecryptAccount();
        Map<String, String> map = new HashMap<>();

        // Unix time in seconds and part of the signed map. Example: 1700000000123 ms becomes
        // "1700000000".
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("platform", "G");
        map.put("account", account);
        map.put("game_id", gameID);
        map.put("network", "w");
        map.put("product_id", iabModel.getProductId());
        map.put("sid", sid);
        map.put("standalone", iabModel.getStandAlone());
        map.put("to_account", account);

        String extra = iabModel.getExtra();
        map.put("extra", extra);

        // Computed over every entry above, including time, sid and extra, and put in last so it is
        // not its own input. An entry added after this line would not be covered by verify.
        String verify = EncryptionUtils.md5VerifyCode2(map);
        map.put("verify", verify);

        // 不在日誌中輸出 sid
        Map<String, String> logMap = new HashMap<>(map);
        // The sid is masked only in the logged copy; the signed request map keeps the real value.
        logMap.put("sid", "***");
        mLogger.showLog(Logger.LogLevel.DEBUG, "data : " + logMap.toString());

        // The request uses the Retrofit instance from ThirdPartyRetrofitComponent instead of
        // ApiComponent.
        Retrofit thirdPartyRetrofitComponent = ThirdPartyRetrofitComponent.getInstance(activity);
        Call<PaymentResponse> paymentResponseCall = thirdPartyRetrofitComponent
                .create(PaymentApi.class)
                .getPaymentList(map);

        // enqueue sends the request asynchronously. On Android, Retrofit delivers these callbacks
        // on the main thread, so the dialog and activities can be used here.
        paymentResponseCall.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    PaymentResponse paymentResponse = response.body();
                    // A null body only logs, and purchaseCallback is not notified in this case.
                    if (paymentResponse == null) {
                        mLogger.showLog(Logger.LogLevel.ERROR, "Call Payment api Data response null");
                        return;
                    }

                    // A responseStatus of 0 is the success case. Any other value is reported with
                    // code "-1" and the status in the message.
                    if (paymentResponse.getResponseStatus() == 0) {
                        List<PaymentItem> paymentItemList = paymentResponse.getPaymentList();
                        // A null list starts billing directly through BillingManager.setIabData
                        // and caches the singleton for finishBilling. A non-null list, even an
                        // empty one, opens the chooser instead.
                        if (paymentItemList == null) {
                            billingManager = BillingManager.getInstance();
                            billingManager.setIabData(activity, iabModel);
                        } else {
                            // A "Google Play" entry carrying the model is put at index 0 only when
                            // standalone is "0". Example: server list [A, B] becomes [Google Play,
                            // A, B]; with "1" it stays [A, B].
                            if (iabModel.getStandAlone().equals("0")) {
                                PaymentItem paymentItem = new PaymentItem();
                                paymentItem.setPaymentName("Google Play");
                                paymentItem.setIabModel(iabModel);
                                paymentItemList.add(0, paymentItem);
                            }

                            // The list travels to PaymentListActivity inside a PaymentParcelable
                            // under EXTRA_PAYMENT.
                            PaymentParcelable parcelable = new PaymentParcelable();
                            parcelable.setPaymentItemList(paymentItemList);
                            Intent intent = new Intent(activity, PaymentListActivity.class);
                            intent.putExtra(EXTRA_PAYMENT, parcelable);
                            activity.startActivity(intent);
                        }
                    } else {
                        mLogger.showLog(Logger.LogLevel.ERROR, "Call Payment api response fail responseStatus:" + paymentResponse.getResponseStatus());
                        BillingManager.getInstance().noticePurchaseCallback("-1", "Call Payment api response fail responseStatus:" + paymentResponse.getResponseStatus(), activity);
                    }
                } else {
                    // A status outside 200–299, for example 500, is reported as "Call Payment api
                    // response fail HttpCode:500".
                    mLogger.showLog(Logger.LogLevel.ERROR, "Call Payment api response fail HttpCode:" + response.code());
                    BillingManager.getInstance().noticePurchaseCallback("-1", "Call Payment api response fail HttpCode:" + response.code(), activity);
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                // Network and conversion failures arrive here, and the throwable's text is placed
                // in the purchase callback message.
                loadingDialog.dismiss();
                mLogger.showLog(Logger.LogLevel.ERROR, "Call PaymentList api fail : " + t.toString());
                BillingManager.getInstance().noticePurchaseCallback("-1", "Call PaymentList api fail : " + t.toString(), activity);
            }
        });
    }

    /**
     * No login or argument check: the announcement opens whether or not anyone is logged in.
     */
    public void showAnnouncement(@NonNull Context context, @NonNull SuperSDKCallback callback) {
        mSuperSDKCallback = callback;
        Intent intent = new Intent(context, AnnouncementActivity.class);
        context.startActivity(intent);
    }

    /**
     * The game id is checked before the key, so with both empty only the GAME ID error is sent.
     * Each failing call sends one onFail with code "-2".
     */
    private boolean checkInitArgument(@NonNull SuperSDKCallback callback) {
        if (StringUtils.isEmpty(gameID)) {
            callback.onFail(new ErrorInfo("-2", "GAME ID 參數錯誤", mContext));
            return false;
        }

        if (StringUtils.isEmpty(gameKey)) {
            callback.onFail(new ErrorInfo("-2", "GAME KEY 參數錯誤", mContext));
            return false;
        }

        return true;
    }

    /**
     * Reads only local storage, with no network call. Success needs both sid and account
     * non-empty, and the Info carries the login type and account.
     */
    public void getLoginStatus(Context context, SuperSDKCallback callback) {
        if (!StringUtils.isEmpty(sharedPreferencesUtils.getSid()) && !StringUtils.isEmpty(sharedPreferencesUtils.getDecryptAccount())) {
            Info info = new Info(sharedPreferencesUtils.getLoginType(), sharedPreferencesUtils.getDecryptAccount());
            callback.onSuccess(info);
        } else {
            Resources resources = LocaleManager.getLocalizedResources(context);
            callback.onFail(new ErrorInfo("-1", resources.getString(R.string.uninitialization), context));
        }
    }

    /**
     * Deprecated entry point with the same gating as startLogin but opening
     * GooglePlayServiceActivity. Unlike startLogin, it does not run the pending-purchase check.
     */
    @Deprecated
    public void startGooglePlayService(@NonNull Context context, @NonNull SuperSDKCallback callback) {
        mLogger.showLog(Logger.LogLevel.DEBUG, "startGooglePlayService method");
        if (!checkInitArgument(callback)) {
            return;
        }

        if (sharedPreferencesUtils.isAutoLogin()) {
            mLogger.showLog(Logger.LogLevel.DEBUG, "Is auto login");
            selectWhatLoginTypeAndCallLoginApi(context, callback);
        } else {
            mLogger.showLog(Logger.LogLevel.DEBUG, "start google play login view");
            mSuperSDKCallback = callback;
            Intent intent = new Intent(context, GooglePlayServiceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void sendSidToServer(String account, String sid, final SuperSDKCallback callback) {
        // Continues only when the WecanUtil check returns true; that check also receives the
        // callback.
        if (!WecanUtil.isGooglePlayServicesNotAvailable(callback, mContext)) return;

        MapCommponent component = new MapCommponent();
        component.setGameId(gameID);
        component.setAccount(account);
        component.setSid(sid);
        // The device id is read from the static WecanUtil.googleAAID at call time and is included
        // in the signed map.
        component.setDeviceId(WecanUtil.googleAAID);
        component.setVerify(EncryptionUtils.md5VerifyCode2(component.getMap()));

        // The sid and account are saved before the request, so getLoginStatus and startPurchase
        // see them even if the server call then fails.
        sharedPreferencesUtils.setSid(sid);
        sharedPreferencesUtils.setDecryptAccount(account);

        ApiComponent apiComponent = new ApiComponent(mContext, mLogger);
        apiComponent.callSendServer(component.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object response) {
                mLogger.showLog(Logger.LogLevel.INFO, "Send Sid To Server Success");
                callback.onSuccess(new Info());
            }

            @Override
            public void onFail(String code, String msg) {
                mLogger.showLog(Logger.LogLevel.ERROR, "errorCode = " + code + "errorMsg = " + msg);
                callback.onFail(new ErrorInfo(code, msg, mContext));
            }
        });
    }

    public void logEvent(@NonNull Context context, String eventName, @NonNull Bundle params) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "logEvent method : " + eventName);
        // A new LogEventManager is created for each event, with the caller's context.
        LogEventManager logEventManager = new LogEventManager(context);
        logEventManager.event(eventName, params);
    }

    public void debugMode(@NonNull Context context) {
        // Opens DebugModeActivity with no state check and no NEW_TASK flag.
        Intent intent = new Intent(context, DebugModeActivity.class);
        context.startActivity(intent);
    }
}
