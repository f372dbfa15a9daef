/*
 * Hosts ChooseAddressFragment in a bare frame and finishes with the chosen address as its result.
 * Callers build the launch intent with createIntent. On first creation, onCreate passes those
 * extras to the fragment. Because this activity implements the fragment's listener, a tapped
 * address is reported here instead of starting a stockist search.
 */
package com.norsazo.cooper.stockist;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.Extras;
import com.google.common.base.Preconditions;

import java.util.ArrayList;

/**
 * Chooses an address from a list.
 */
public class ChooseAddressActivity extends BaseActivity implements ChooseAddressFragment.ChooseAddressFragmentListener {

    /**
     * Private keys, so the extras onCreate reads are only set when the intent comes from
     * createIntent.
     */
    private static final String ADDRESSES_ARRAY_EXTRA = "com.norsazo.cooper.AddressArray";
    private static final String SELECTED_PRODUCT_RANGE = "com.norsazo.cooper.SelectedProductRange";

    public static Intent createIntent(Context context, ArrayList<Address> addresses, String selectedProductRange) {
        Intent intent = new Intent(context, ChooseAddressActivity.class);
        intent.putExtra(ADDRESSES_ARRAY_EXTRA, addresses);
        intent.putExtra(SELECTED_PRODUCT_RANGE, selectedProductRange);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content = new FrameLayout(this);
        // This id is the container that the fragment transaction adds into.
        content.setId(R.id.frame_layout);
        setContentView(content);

        // Only on first creation. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Throws a NullPointerException with this message if the activity was started without
            // extras.
            Bundle extras = Preconditions.checkNotNull(getIntent().getExtras(), "Extras should not be null");

            ChooseAddressFragment addressFragment = ChooseAddressFragment.newInstance(
                    extras.<Address>getParcelableArrayList(ADDRESSES_ARRAY_EXTRA),
                    extras.getString(SELECTED_PRODUCT_RANGE));

            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, addressFragment).commit();
        }
    }

    @Override
    public void onAddressSelected(Address address) {
        // Hands the selected address to Extras.finishWithResultFromAddress.
        Extras.finishWithResultFromAddress(this, address);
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
