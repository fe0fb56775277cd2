/*
 * Shows a vertical list of announcement images fetched from the server, with rounded corners and a
 * spinner until the request returns. onCreate runs a fixed sequence: orientation and layout, then
 * logger and adapter, view lookup, corner clipping, the close listener, list wiring, and finally
 * the request. Because of this order the RecyclerView has its layout manager and adapter before
 * any response can reach it. The request carries the game id, a language code chosen from the
 * device language, and a verify code computed over those entries. Closing by the close icon or by
 * back reports success with an empty Info through the SDK's shared callback and finishes.
 */
package com.fenranix.auth.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.adapter.AnnouncementListAdapter;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.AnnouncementItem;
import com.fenranix.auth.api.response.AnnouncementResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;

import java.util.Locale;
import java.util.Map;

public class AnnouncementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Language codes sent as the len parameter; TW is the fallback for any device language other
     * than Japanese or English.
     */
    private static final String EN = "en";
    private static final String TW = "tw";
    private static final String JP = "jp";

    private RecyclerView announcement;
    private AnnouncementListAdapter announcementListAdapter;
    private ImageView close;
    private TextView prompt;
    private ProgressBar loading;
    private Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView();

        init();

        initView();

        setCornerRadius();

        setListener();

        setAnnouncement();

        callAnnouncementListApi();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setContentView() {
        // Orientation is requested on every API level except 26. If the SDK orientation is neither
        // landscape nor portrait, no orientation is requested and the system default applies.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        setContentView(R.layout.activity_announcement);
    }

    private void init() {
        logger = SuperSDKManager.mLogger;

        announcementListAdapter = new AnnouncementListAdapter(this);
    }

    private void initView() {
        announcement = findViewById(R.id.rv_announcement);
        close = findViewById(R.id.iv_close);
        prompt = findViewById(R.id.tv_prompt);
        loading = findViewById(R.id.pb_loading);
    }

    private void setCornerRadius() {
        announcement.setClipToOutline(true);
        announcement.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Clips the list to a rectangle with a corner radius of 30 pixels, recomputed from
                // the view's current width and height each time the outline is queried.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 30);
            }
        });
    }

    private void setListener() {
        close.setOnClickListener(this);
    }

    private void setAnnouncement() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        announcement.setLayoutManager(layoutManager);

        // After a fling, the snap helper settles the list so the item nearest the center snaps
        // into place.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(announcement);

        announcement.setAdapter(announcementListAdapter);
    }

    private void callAnnouncementListApi() {
        ApiComponent apiComponent = new ApiComponent(this, logger);
        // The callback's data is cast to AnnouncementResponse. Both outcomes hide the spinner, but
        // only an empty list shows the prompt, so a failed request leaves an empty list with no
        // prompt text.
        apiComponent.announcementApi(getAnnouncementMapComponent(), new HttpCallBack() {
            @Override
            public void onSuccess(Object data) {
                AnnouncementResponse announcementResponse = (AnnouncementResponse) data;
                if (announcementResponse.getAnnouncementItemList().size() > 0) {
                    logger.showLog(Logger.LogLevel.DEBUG, "遊戲公告 : 顯示中。");
                    setAnnouncementData(announcementResponse);
                } else {
                    logger.showLog(Logger.LogLevel.DEBUG, "遊戲公告 : 無資料。");
                    showPrompt();
                }

                dismissLoading();
            }

            @Override
            public void onFail(String responseCode, String errorMessage) {
                logger.showLog(Logger.LogLevel.DEBUG, "遊戲公告 : 伺服器錯誤。" + errorMessage);

                dismissLoading();
            }
        });
    }

    /**
     * Order matters: the verify code is computed from the map as it stands after game id and
     * language are set, and then that same map is returned with the verify value set.
     */
    private Map<String, String> getAnnouncementMapComponent() {
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setLen(getParam());
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
        return mapCommponent.getMap();
    }

    /**
     * Compares the device language with the language of Locale("ja") and Locale("en"). For
     * example, a device reporting "ja" yields "jp", "en" yields "en", and "zh" or any other value
     * yields "tw".
     */
    private String getParam() {
        String deviceNowLanguage = LocaleManager.getDeviceNowLanguage();
        String languageJp = new Locale("ja").getLanguage();
        String languageEn = new Locale("en").getLanguage();
        String localeString = TW;
        if (deviceNowLanguage.equals(languageJp)) {
            localeString = JP;
        } else if (deviceNowLanguage.equals(languageEn)) {
            localeString = EN;
        }
        return localeString;
    }

    /**
     * Passes each item's image URL to the adapter in list order.
     */
    private void setAnnouncementData(AnnouncementResponse announcementResponse) {
        for (AnnouncementItem announcementItem : announcementResponse.getAnnouncementItemList()) {
            announcementListAdapter.setAnnouncementUrl(announcementItem.getAnnouncementImg());
        }
    }

    private void showPrompt() {
        prompt.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        loading.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            closeAnnouncement();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        closeAnnouncement();
    }

    /**
     * Reports success with an empty Info to the callback held on SuperSDKManager, then finishes;
     * both the close icon and back press end here.
     */
    private void closeAnnouncement() {
        SuperSDKManager.mSuperSDKCallback.onSuccess(new Info());
        finish();
    }
}
