/*
 * Hosts the account screen as a modal workflow. It builds a bare FrameLayout as its content and
 * places one AccountFragment in it.
 */
package com.norsazo.cooper.commerce.account;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;

public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_frame);
        setContentView(content);

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start avoids a second, stacked copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_frame, new AccountFragment())
                    .commit();
        }
    }

    @Override
    public boolean isModalWorkflow() {
        return true;
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }
}
