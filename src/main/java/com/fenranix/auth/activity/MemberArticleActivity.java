package com.fenranix.auth.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;

public class MemberArticleActivity extends BaseActivity {

    private static final String INTENT_URL = "INTENT_URL";
    private static final String EXTRA_TITLE = "extra_title";

    private WebView webView;
    private String webUrl;

    private Logger mLogger;


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the two explicit orientation values lock the screen; any other value leaves the
        // system's default orientation handling in place.
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_memberarticle);

        // initData must run before initWebView because it fills webUrl, which initWebView loads;
        // mLogger is used at once, so SuperSDKManager.mLogger must already be set when this screen
        // starts.
        initData();
        initView();
        initWebView();
    }

    private void initData() {
        mLogger = SuperSDKManager.mLogger;
        // Uses the same key as the INTENT_URL constant; an intent without that extra gives a null
        // URL here.
        webUrl = getIntent().getStringExtra(INTENT_URL);
        mLogger.showLog(Logger.LogLevel.DEBUG, "Url : " + webUrl);
    }

    private void initView() {
        TextView txtTitle = findViewById(R.id.txtTitle);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        txtTitle.setText(title);
    }

    private void initWebView() {
        webView = findViewById(R.id.memberwebview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A cached copy is used whenever one exists, even an expired one, and the network is only
        // hit when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.loadUrl(webUrl);

        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(webChromeClient);
        ImageView ivback = findViewById(R.id.iv_close);
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    /**
     * Both overloads load the requested URL into the same view and return true, so navigation
     * stays in this WebView. The String overload serves older API levels and the
     * WebResourceRequest overload serves API 24 and up.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Uri uri = Uri.parse(message);
            String scheme = uri.getScheme();
            String typeName = uri.getAuthority();

            // Any other prompt is confirmed and consumed, so no native prompt dialog appears for
            // it.
            if (scheme == null || !scheme.equals("js") || typeName == null || !typeName.equals("closeAndroidPayment")) {
                result.confirm();
                return true;
            }

            // Only the presence of the code parameter matters here, not its value. Without it, the
            // prompt falls through to the default WebChromeClient handling.
            String key = uri.getQueryParameter("code");
            if (key != null) {
                result.confirm();
                setResult(RESULT_OK);
                finish();
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    };

    @Override
    public void onBackPressed() {
        // Back gives the same result as the close icon, so the caller sees RESULT_OK however the
        // page was left.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward history in the bundle; onRestoreInstanceState reads it
        // back into the new WebView.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }
}
