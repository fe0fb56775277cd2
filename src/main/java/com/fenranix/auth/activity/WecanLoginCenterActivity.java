/*
 * Hosts the login screens as tabbed pages in a ViewPager and picks a landscape or portrait layout
 * from the SDK-wide orientation setting. onCreate sets the layout first, then reads the launching
 * intent's extras and builds the pager adapter, and only then binds the views, because initView
 * needs both the layout and the adapter. When the intent carries the register flag, the pager
 * opens on its third page. Leaving through the back icon or the system back key reopens
 * LoginMainActivity unless a login type was supplied.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.adapter.WecanLogInPagerAdapter;

public class WecanLoginCenterActivity extends BaseActivity {
    private static final String EXTRA_REGISTER_PAGE = "extra_register_pge";
    private static final String LOGIN_TYPE = "login_type";
    private TabLayout tabLayout;
    private ImageView back;
    private ViewPager viewPager;
    private WecanLogInPagerAdapter wecanLogInPagerAdapter;
    private boolean isRegister;
    private String loginType;
    private Logger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                // Calls the no-argument overload below, which picks the layout by orientation.
                setContentView();
        init();
        initView();
    }

    /**
     * 根據螢幕方向顯示不同Layout
     */
    private void setContentView() {
        if(SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE){
            // On API level 26 (VERSION_CODES.O) no orientation is requested and only the layout is
            // chosen; the same holds in the portrait branch.
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_wecanlogin_landscape);
        } else if(SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT){
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_wecanlogin_portrait);
        }
    }

    private void init(){
        logger = SuperSDKManager.mLogger;
        // loginType stays null when the extra is absent, and backClick and onBackPressed use that
        // to decide whether to reopen LoginMainActivity.
        loginType = getIntent().getStringExtra(LOGIN_TYPE);
        isRegister = getIntent().getBooleanExtra(EXTRA_REGISTER_PAGE,false);
        wecanLogInPagerAdapter = new WecanLogInPagerAdapter(this,getSupportFragmentManager());
    }

    private void initView() {
        viewPager = findViewById(R.id.viewpager_main);
        viewPager.setAdapter(wecanLogInPagerAdapter);

        if (isRegister) {
            // Index 2 is the adapter's third page.
            viewPager.setCurrentItem(2);
        }

        tabLayout = findViewById(R.id.tabs_main);
        // Called after the adapter is set so the tabs are built from its pages.
        tabLayout.setupWithViewPager(viewPager);

        back = findViewById(R.id.btn_back);
        back.setOnClickListener(backClick);

    }

    /**
     * Initialized before onCreate; the logger it uses is assigned in init, before the button can
     * be tapped.
     */
    private View.OnClickListener backClick =
            view -> {
                logger.showLog(Logger.LogLevel.DEBUG,"Click back button");
                if(loginType == null){
                    startActivity(new Intent(this,LoginMainActivity.class)
                    );
                }
                finish();
            };

    @Override
    public void onBackPressed() {
        // Same rule as backClick; super.onBackPressed is not called, so finish alone closes the
        // screen.
        if(loginType == null){
            startActivity(new Intent(this,LoginMainActivity.class)
            );
        }
        finish();
    }

}
