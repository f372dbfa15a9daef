/*
 * Hosts ChooseStockistFragment in a bare frame and finishes with the chosen stockist as its
 * result. createIntent packs the stockists and the search location into extras. On first creation,
 * onCreate unpacks them for the fragment, and stockistSelected passes the pick to Extras.
 */
package com.norsazo.cooper.stockist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.Extras;
import com.google.common.base.Preconditions;

import java.util.ArrayList;

public class ChooseStockistActivity extends BaseActivity implements ChooseStockistFragment.ChooseStockistFragmentListener {

    /**
     * Private keys, so launches must go through createIntent for onCreate to find its extras.
     */
    private static final String STOCKISTS_ARRAY_EXTRA = "com.norsazo.cooper.STOCKISTS_ARRAY";

    private static final String SEARCH_LOCATION_EXTRA = "com.norsazo.cooper.SEARCH_LOCATION";

    // launch this activity with results
    public static Intent createIntent(Context context, ArrayList<Stockist> stockists, GeoLocation searchLocation) {
        Intent intent = new Intent(context, ChooseStockistActivity.class);
        intent.putExtra(STOCKISTS_ARRAY_EXTRA, stockists);
        intent.putExtra(SEARCH_LOCATION_EXTRA, searchLocation);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.frame_layout);
        setContentView(content);

        // Only on first creation. A recreated activity gets its fragment back from the fragment
        // manager, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            // Launching without extras fails here with a NullPointerException carrying this
            // message.
            Bundle extras = Preconditions.checkNotNull(getIntent().getExtras(), "Extras should not be null");

            // getParcelable returns an untyped Parcelable, so it is cast back to the GeoLocation
            // that createIntent stored.
            ChooseStockistFragment fragment = ChooseStockistFragment.newInstance(
                    extras.<Stockist>getParcelableArrayList(STOCKISTS_ARRAY_EXTRA),
                    (GeoLocation) extras.getParcelable(SEARCH_LOCATION_EXTRA));

            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }

    @Override
    public void stockistSelected(Stockist stockist) {
        // Delegates the chosen stockist to Extras.finishWithResultFromStockist.
        Extras.finishWithResultFromStockist(this, stockist);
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
