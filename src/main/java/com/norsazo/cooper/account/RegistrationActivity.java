/*
 * Hosts a RegistrationFragment in a frame created in code and passes it the account type from the
 * launching Intent. Callers should start the activity with the Intent from getIntent so that the
 * type extra is present.
 */
package com.norsazo.cooper.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.BaseFragment;

/**
 * An activity for registering a new account.
 */
public class RegistrationActivity extends BaseActivity {

    private static final String ACCOUNT_CONTROLLER_TYPE_EXTRA = "com.norsazo.cooper.ACCOUNT_CONTROLLER_TYPE";

    /**
     * Creates the appropriate Intent to which this activity responds.
     *
     * @param context     For constructing the Intent.
     * @param accountType The type of account to register for.
     */
    public static Intent getIntent(Context context, AccountType accountType) {
        Intent intent = new Intent(context, RegistrationActivity.class);
        intent.putExtra(ACCOUNT_CONTROLLER_TYPE_EXTRA, accountType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.fragment_frame);
        setContentView(frameLayout);

        Bundle extras = getIntent().getExtras();
        // Without extras the type is null, and that null is passed on to the fragment unchanged.
        AccountType accountType = extras == null ? null : (AccountType) extras.getSerializable(ACCOUNT_CONTROLLER_TYPE_EXTRA);
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would create a duplicate.
        if (savedInstanceState == null) {
            BaseFragment fragment = RegistrationFragment.newInstance(accountType);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_frame, fragment)
                    .commit();
            // Runs the commit synchronously so the fragment is attached before its title is read.
            getSupportFragmentManager().executePendingTransactions();
            setTitle(fragment.getTitle());
        }
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public boolean isModalWorkflow() {
        return true;
    }
}
