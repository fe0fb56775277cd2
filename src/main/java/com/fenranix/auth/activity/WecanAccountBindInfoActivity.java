/*
 * Shows the phone number saved in shared preferences for the bound account and closes when OK is
 * tapped.
 */
package com.fenranix.auth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenranix.auth.R;
import com.fenranix.auth.utils.SharedPreferencesUtils;

public class WecanAccountBindInfoActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bind_phone);
        initView();
    }

    private void initView() {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());

        Button btnOK = findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView phone_number = findViewById(R.id.phone_number);
        // The number is read once when the view is built, so a change saved while the screen is
        // open is not shown.
        phone_number.setText(sharedPreferencesUtils.getPhone());
    }
}
