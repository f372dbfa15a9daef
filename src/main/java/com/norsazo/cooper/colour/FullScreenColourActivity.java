/*
 * Shows a single paint colour filling the screen against an opaque black window, with a resize
 * icon in the bottom-right corner, and closes on a tap. createIntent puts the colour id under the
 * same extra key that onCreate reads. onCreate throws if the intent has no extras at all.
 * dataLocalization and colourRepo must already be injected when onCreate reaches the lookup after
 * super.onCreate.
 */
package com.norsazo.cooper.colour;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.views.PaintColourView;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

public class FullScreenColourActivity extends BaseActivity {

	@Inject DataLocalization dataLocalization;
	@Inject ColourDataRepository colourRepo;

	@Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
	public int getPreferredOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}
	
	/**
	 * Starting the activity through this method guarantees that the colour id extra is present.
	 */
	public static Intent createIntent(Context source, Colour fullscreenColour) {
		Intent intent = new Intent(source, FullScreenColourActivity.class);
		intent.putExtra("com.norsazo.cooper.COLOUR_ID", fullscreenColour.getId());
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSystemUIMode(SystemUIMode.NO_STATUS_BAR);
		
		// 0xff000000 is ARGB for fully opaque black.
		getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
		
		// A missing extras bundle fails here with a NullPointerException that carries this
		// message.
		Bundle extras = Preconditions.checkNotNull(getIntent().getExtras(),
				"Extras should not be null, use the createIntent() method");

		PaintColourView fullscreenView = new PaintColourView(this, null);
		fullscreenView.setSize(PaintColourView.ChipSize.LARGE);
		// If the bundle lacks the colour key, -1 is passed to the repository.
		fullscreenView.setColour(dataLocalization, colourRepo.getColourWithId(extras.getInt("com.norsazo.cooper.COLOUR_ID", -1)));

		// Create an icon to mark resize capability and attach it to the bottom right of the paint view
        ImageView resizeMarker = new ImageView(this);
        resizeMarker.setImageResource(R.drawable.ic_full_screen_in);

        int resizeMarkerSize = getResources().getDimensionPixelSize(R.dimen.colour_detail_resize_marker_size);
        int resizeMarkerMargin = getResources().getDimensionPixelOffset(R.dimen.colour_detail_resize_marker_margin);
        RelativeLayout.LayoutParams resizeMarkerParams = new RelativeLayout.LayoutParams(resizeMarkerSize, resizeMarkerSize);
        // The icon gets an equal margin on all four sides, and the two rules below pin it to the
        // bottom-right corner.
        resizeMarkerParams.setMargins(resizeMarkerMargin, resizeMarkerMargin, resizeMarkerMargin, resizeMarkerMargin);
        resizeMarkerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        resizeMarkerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        fullscreenView.addView(resizeMarker, resizeMarkerParams);

        // Close the fullscreen activity on tap
        fullscreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		setContentView(fullscreenView);
	}
	
}
