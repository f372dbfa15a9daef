/*
 * Sets up the MobileAppTracker SDK with an advertiser id and conversion key when an activity is
 * created and marks existing users. It looks up the Google advertising id on the given executor,
 * off the calling thread. Each resume then records a session. trackActivityOnCreate must run
 * before trackActivityOnResume, because the tracker instance is assigned only in the former.
 */
package com.norsazo.cooper.conversion;

import android.app.Activity;
import android.content.Context;

import com.norsazo.cooper.ConversionTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.common.base.Preconditions;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;
import java.util.concurrent.Executor;

public class MATConversionTracker implements ConversionTracker {
	private final String advertiserID;
	private final String conversionKey;
	private final boolean isExistingUser;
	private MobileAppTracker mobileAppTracker;
	private final Executor networkExecuter;
	
	
	public MATConversionTracker(Executor networkExecuter, boolean isExistingUser, String advertiserID, String conversionKey) {
		this.networkExecuter = Preconditions.checkNotNull(networkExecuter);
		this.isExistingUser = isExistingUser;
		this.advertiserID = Preconditions.checkNotNull(advertiserID);
		this.conversionKey = Preconditions.checkNotNull(conversionKey);
	}

	@Override
	public void trackActivityOnCreate(final Activity activity) {

		// The application context, not the activity, is used for init and for the queued lookup,
		// which runs after this method returns.
		final Context appContext = activity.getApplicationContext();
		MobileAppTracker.init(appContext, advertiserID, conversionKey);
		mobileAppTracker = MobileAppTracker.getInstance();
		
		mobileAppTracker.setReferralSources(activity);
		
		// Only a true flag is sent; for new users the SDK's own default is left as it is.
		if(isExistingUser) {
			mobileAppTracker.setExistingUser(true);
		}
		
		networkExecuter.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
					mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
				} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
					ignoreException(e);
				}
			}
		});
		
				
	}
	
	
	@Override
	public void trackActivityOnResume(Activity activity) {
		
		mobileAppTracker.measureSession();
	}
	
	private static void ignoreException(Exception e) {
	}

}
