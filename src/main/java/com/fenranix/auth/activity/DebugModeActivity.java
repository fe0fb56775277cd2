/*
 * Provides a test panel that drives the SDK's calls for the member center, purchase, guest
 * binding, product list, event logging, language change and announcements, and logs each result
 * through the shared Logger. onCreate picks a layout for the SDK orientation, gets the SDK manager
 * and preferences, shows the build version, copies the logger state onto the switch, and attaches
 * one listener per control. All of these SDK calls except language change first pass through
 * isLogin. isLogin treats an empty stored session as logged out and logs a notice instead of
 * calling the SDK.
 */
package com.fenranix.auth.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import com.fenranix.auth.BuildConfig;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;

public class DebugModeActivity extends BaseActivity {

    /**
     * Event names passed to logEvent; ICAN_LEVEL is also used as the key for the level value.
     */
    private final String ICAN_CUSTOM_EVENT = "ican_create";
    private final String ICAN_LEVEL = "ican_level";
    private final String ICAN_TUTORIAL = "ican_tutorial";
    /**
     * Popup menu titles that onMenuItemClick switches on. They work as case labels because they
     * are final and initialized with literals, and each title must stay distinct.
     */
    private final String EN = "英文";
    private final String TW = "中文";
    private final String JP = "日文";

    private Logger logger;
    private SuperSDKManager superSDKManager;
    private SharedPreferencesUtils sharedPreferencesUtils;
    private TextView cancel, showAnnouncement, productList, memberCenter, events, purchase, changeLanguage, guestBinding, version;
    private Switch log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView();

        init();

        initView();

        setVersion();

        setLogger();

        setClickListener();
    }

    /**
     * The layout is chosen by orientation. On API 26 the orientation request is skipped, but the
     * matching layout is still set.
     */
    private void setContentView() {
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_debug_mode_landscape);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_debug_mode_portrait);
        }
    }

    private void init() {
        superSDKManager = SuperSDKManager.instance(this);
        sharedPreferencesUtils = new SharedPreferencesUtils(this);
    }

    private void initView() {
        cancel = findViewById(R.id.tv_cancel);
        showAnnouncement = findViewById(R.id.tv_show_announcement);
        productList = findViewById(R.id.tv_product_list);
        memberCenter = findViewById(R.id.tv_member_center);
        events = findViewById(R.id.tv_events);
        purchase = findViewById(R.id.tv_purchase);
        changeLanguage = findViewById(R.id.tv_change_language);
        guestBinding = findViewById(R.id.tv_guest_binding);
        log = findViewById(R.id.tv_log);
        version = findViewById(R.id.tv_version);
    }

    private void setVersion() {
        version.setText(String.format("v%s", BuildConfig.VERSION_NAME));
    }

    /**
     * The switch is set from the logger only here at start-up; after that, logClick changes the
     * logger and the switch keeps its own checked state.
     */
    private void setLogger() {
        logger = SuperSDKManager.mLogger;
        log.setChecked(logger.isLogEnable());
    }

    private void setClickListener() {
        cancel.setOnClickListener(cancelClick);
        log.setOnClickListener(logClick);
        memberCenter.setOnClickListener(showMemberCenterClick);
        purchase.setOnClickListener(purchaseClick);
        guestBinding.setOnClickListener(guestBindingClick);
        productList.setOnClickListener(productListClick);
        events.setOnClickListener(eventsClick);
        changeLanguage.setOnClickListener(changeLanguageClick);
        showAnnouncement.setOnClickListener(showAnnouncementClick);
    }

    private View.OnClickListener cancelClick = view -> finish();

    /**
     * Flips the logger's enabled flag without reading the switch: enabled becomes disabled and
     * disabled becomes enabled.
     */
    private View.OnClickListener logClick = view -> {
        if (logger.isLogEnable()) {
            logger.setLogEnable(false);
        } else {
            logger.setLogEnable(true);
        }
    };

    private View.OnClickListener showMemberCenterClick = view -> {
        if (isLogin()) {
            superSDKManager.showMemberCenter(this, new SuperSDKCallback() {
                @Override
                public void onSuccess(@NonNull Info info) {
                    logger.showLog(Logger.LogLevel.DEBUG, "登出成功");
                }

                @Override
                public void onFail(@NonNull ErrorInfo errorInfo) {
                    logger.showLog(Logger.LogLevel.DEBUG, errorInfo.getErrorMessage());
                }
            });
        }
    };

    private View.OnClickListener purchaseClick = view -> {
        // When the app's package equals the fixed package named here, the product id is "item01";
        // otherwise it is the package name plus ".item01", so package a.b gives a.b.item01.
        String productId = "com.ican.sdk.demoapp".equals(getPackageName()) ? "item01" : getPackageName() + ".item01";
        if (isLogin()) {
            IabModel iabModel = new IabModel();
            iabModel.setProductId(productId);
            iabModel.setStandAlone("0");
            iabModel.setExtra("extra");
            superSDKManager.startPurchase(this, iabModel, new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    logger.showLog(Logger.LogLevel.DEBUG, "內購成功");
                }

                @Override
                public void onFail(@NonNull ErrorInfo errorInfo) {
                    logger.showLog(Logger.LogLevel.DEBUG, errorInfo.getErrorMessage());
                }
            });
        }
    };

    private View.OnClickListener guestBindingClick = view -> {
        if (isLogin()) {
            superSDKManager.showGuestBinding(this, new SuperSDKCallback() {
                @Override
                public void onSuccess(@NonNull Info info) {
                    // Success is logged as a binding only when the callback type is
                    // "GuestBinding"; other success types pass silently.
                    if ("GuestBinding".equals(info.getCallbackType())) {
                        logger.showLog(Logger.LogLevel.DEBUG, "綁定成功");
                    }
                }

                @Override
                public void onFail(@NonNull ErrorInfo errorInfo) {
                    logger.showLog(Logger.LogLevel.DEBUG, errorInfo.getErrorMessage());
                }
            });
        }
    };

    private View.OnClickListener productListClick = view -> {
        if (isLogin()) {
            superSDKManager.getProductList(new SuperSDKCallback() {
                @Override
                public void onSuccess(@NonNull Info info) {
                    // Logs only the number of entries in info's data, not their contents.
                    logger.showLog(Logger.LogLevel.DEBUG, String.valueOf(info.getData().size()));
                }

                @Override
                public void onFail(@NonNull ErrorInfo errorInfo) {
                    logger.showLog(Logger.LogLevel.DEBUG, errorInfo.getErrorMessage());
                }
            });
        }
    };

    private View.OnClickListener eventsClick = view -> {
        if (isLogin()) {
            // Three events are logged in order: a create event with server "2000", a level event
            // with level "10" and server "2000", and a tutorial event with an empty Bundle.
            Bundle iCreate = new Bundle();
            iCreate.putString("server", "2000");
            superSDKManager.logEvent(this, ICAN_CUSTOM_EVENT, iCreate);

            Bundle iLevel = new Bundle();
            iLevel.putString(ICAN_LEVEL, "10");
            iLevel.putString("server", "2000");
            superSDKManager.logEvent(this, ICAN_LEVEL, iLevel);

            Bundle iTutorial = new Bundle();
            superSDKManager.logEvent(this, ICAN_TUTORIAL, iTutorial);
        }
    };

    private View.OnClickListener changeLanguageClick = view -> {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenu().add(EN);
        popupMenu.getMenu().add(TW);
        popupMenu.getMenu().add(JP);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // A title that matches no case changes nothing. The method returns true in every
                // case, marking the click as handled.
                switch (menuItem.getTitle().toString()) {
                    case EN:
                        superSDKManager.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.EN);
                        break;
                    case TW:
                        superSDKManager.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.TW);
                        break;
                    case JP:
                        superSDKManager.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.JP);
                        break;
                }
                return true;
            }
        });
    };

    private View.OnClickListener showAnnouncementClick = view -> {
        if (isLogin()) {
            superSDKManager.showAnnouncement(this, new SuperSDKCallback() {
                @Override
                public void onSuccess(@NonNull Info info) {
                    logger.showLog(Logger.LogLevel.DEBUG, "遊戲公告關閉");
                }

                @Override
                public void onFail(@NonNull ErrorInfo errorInfo) {
                    logger.showLog(Logger.LogLevel.DEBUG, errorInfo.getErrorMessage());
                }
            });
        }
    };

    /**
     * Login is judged only by whether the stored session string is empty; no server request is
     * made.
     */
    private boolean isLogin() {
        if (sharedPreferencesUtils.getSession().isEmpty()) {
            logger.showLog(Logger.LogLevel.DEBUG, "尚未登入");
            return false;
        }
        return true;
    }
}
