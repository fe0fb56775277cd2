/*
 * Supplies the two tabs of a login screen: a login fragment at position 0 and a registration
 * fragment at position 1, each titled from a string resource. The title list sets the page count,
 * so the cases in getItem and the order of titles added in the constructor must stay aligned.
 */
package com.fenranix.auth.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenranix.auth.R;
import com.fenranix.auth.fragment.AccountLoginFragment;
import com.fenranix.auth.fragment.AccountRegisterFragment;

import java.util.ArrayList;

public class WecanLogInPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> titles = new ArrayList<>();

    public WecanLogInPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        titles.add(context.getString(R.string.account_login_bar));     // 第一個 Fragment 標題（登入）
        titles.add(context.getString(R.string.account_resigster_bar));        // 第二個 Fragment 標題（註冊）
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AccountLoginFragment();      // 狀態：登入 (Fragment)
            case 1:
                return new AccountRegisterFragment();   // 狀態：註冊 (Fragment)
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getPageTitle(int position) {
        return titles.get(position);
    }
}
