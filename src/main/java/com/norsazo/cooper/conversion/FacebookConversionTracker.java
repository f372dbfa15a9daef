/*
 * Passes a required Facebook application id to the Facebook SDK when constructed and again on each
 * activity creation, where it also turns on limited event and data usage; resume does nothing.
 */
package com.norsazo.cooper.conversion;

import android.app.Activity;

import com.norsazo.cooper.ConversionTracker;
import com.facebook.FacebookSdk;
import com.google.common.base.Preconditions;

public class FacebookConversionTracker implements ConversionTracker {
	private final String facebookAppId;
	
	public FacebookConversionTracker(String facebookAppId) {
		// A null id fails here with a NullPointerException, before the SDK is touched.
		this.facebookAppId = Preconditions.checkNotNull(facebookAppId);

		//Calling Setter to initialise the facebook sdk.
		FacebookSdk.setApplicationId(this.facebookAppId);
	}

	@Override
	public void trackActivityOnCreate(final Activity activity) {
		FacebookSdk.setLimitEventAndDataUsage(activity, true);
		FacebookSdk.setApplicationId(facebookAppId);
	}

	@Override
	public void trackActivityOnResume(Activity activity) {
	}

}
