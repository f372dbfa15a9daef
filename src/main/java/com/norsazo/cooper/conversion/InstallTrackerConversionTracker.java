/*
 * Sends install tracking for a required app key whenever an activity is created. It first checks
 * that the package manager can resolve the tracking service, and without that service activity
 * creation fails with a RuntimeException. Resume does nothing.
 */
package com.norsazo.cooper.conversion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.norsazo.cooper.ConversionTracker;
import com.google.common.base.Preconditions;
import com.installtracker.InstallTracker;
import com.installtracker.TrackingSendService;

import java.util.List;

public class InstallTrackerConversionTracker implements ConversionTracker {
	
	private String appKey;
		
	public InstallTrackerConversionTracker(String appKey) {
		this.appKey = Preconditions.checkNotNull(appKey);
	}

	@Override
	public void trackActivityOnCreate(final Activity activity) {
		if(!isServiceAvailable(activity))
		{
			throw new RuntimeException("The InstallTracker TrackingSendService service must be listed in the manifest.");
		}
		InstallTracker.sendTracking(activity, appKey);
	}

	
	/**
	 * Builds an explicit intent for TrackingSendService and asks the package manager for services
	 * matching it; an empty list means the service is not declared in the manifest.
	 */
	private boolean isServiceAvailable(Context context)
	{		
		Intent trackingIntent = new Intent(context, TrackingSendService.class);
		PackageManager mgr = context.getPackageManager();
		List<ResolveInfo> resolved = mgr.queryIntentServices(trackingIntent, PackageManager.MATCH_DEFAULT_ONLY);
		
		return (resolved.size() > 0);
	}
	
	@Override
	public void trackActivityOnResume(Activity activity) {
	}

}
