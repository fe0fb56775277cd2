/*
 * Opens a customer-service page inside a WebView, passing the game id, stored account, a session
 * id from the launching Intent, a language code, a timestamp and a verify code as query
 * parameters. onCreate sets orientation and layout, fills the parameter map, computes the verify
 * value over it, then builds the URL and hands it to initWebView. The WebView keeps every link
 * inside itself. Both the close icon and back press step back through the page history before
 * finishing the activity.
 */
package com.fenranix.auth.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;

public class CustomerServiceWebViewActivity extends BaseActivity {

    private static final String CUSTOMER_SERVICE_URL = "https://helpdesk.example/mobileSDK/?";
    private static final String TW = "tw";
    private static final String EN = "en";
    /**
     * Intent extra keys: the session id used in the URL, and the title shown in the header.
     */
    private static final String EXTRA_SID = "extra_sid";
    private static final String EXTRA_TITLE = "extra_title";
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sid = getIntent().getStringExtra(EXTRA_SID);

        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_memberarticle);

        // Account, sid and language go into both the map used for the verify value and the query
        // string, and the URL's time is read back from the same map. As a result, the verify value
        // is computed over the values that are actually sent.
        String account = new SharedPreferencesUtils(this).getDecryptAccount();
        String len = getParam();
        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(account);
        mapCommponent.setSid(sid);
        mapCommponent.setLen(len);
        String verify = EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());
        // Account and sid are URL-encoded; game id and len are appended as they are, and a fixed
        // platform=G is added.
        String customerServiceUrl = CUSTOMER_SERVICE_URL + "game_id=" + SuperSDKManager.gameID + "&len=" + len + "&account=" + Uri.encode(account) + "&sid=" + Uri.encode(sid) + "&platform=G" + "&time=" + mapCommponent.getTime() + "&verify=" + verify;
        SuperSDKManager.mLogger.showLog(Logger.LogLevel.DEBUG, "Customer service url : " + customerServiceUrl);

        initView();
        initWebView(customerServiceUrl);
    }

    /**
     * Returns "tw" when LocaleManager.isTWLanguage() is true and "en" otherwise; unlike the
     * announcement screen, there is no "jp" case.
     */
    private String getParam() {
        String len = EN;
        if (LocaleManager.isTWLanguage()) {
            len = TW;
        }
        return len;
    }

    private void initView() {
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
    }

    /**
     * Both overloads load the requested URL in this same WebView and return true, so links stay
     * inside the activity. The WebResourceRequest overload is the one called from API 24 on.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            webView.loadUrl(request.getUrl().toString());
            return true;
        }
    };

    private void initWebView(String customerServiceUrl) {
        webView = findViewById(R.id.memberwebview);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true); // JS
        webSettings.setUseWideViewPort(true); // 支援螢幕自適應
        webSettings.setLoadWithOverviewMode(true); // 適應螢幕 最大範圍
        webSettings.setSupportZoom(true); // 允許縮放
        webSettings.setBuiltInZoomControls(true); // 提供內建的縮放與縮放的元件
        webSettings.setDisplayZoomControls(false); // 隱沒內建縮放 提供螢幕上的縮放與縮放的圖示
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 優先使用快取，無快取時從網路載入

        webSettings.setAllowContentAccess(true); // 允許存取 content URI
        webSettings.setAllowFileAccess(true); // 設定是否允許WebView使用File協議
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支援js可開新視窗
        webSettings.setLoadsImagesAutomatically(true); // 支援自動加載圖片
        webSettings.setDefaultTextEncodingName("utf-8"); // 設定編碼格式

        // Enables the application cache, the web database and DOM storage (localStorage and
        // sessionStorage) for pages loaded here.
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.loadUrl(customerServiceUrl);
        webView.setWebViewClient(mWebViewClient);

        ImageView close = findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back one page if the WebView has history, and finishes only when there is
                // none, the same as onBackPressed.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
