package com.norsazo.cooper.infrastructure;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Monitors the overall location service on the device.
 */
@Singleton
public class LocationService implements LocationListener {

    final LocationManager locManager;
    final Bus bus;

    private boolean isUpdating = false;

    private Criteria _providerSelectionCriteria;

    @Inject
    public LocationService(LocationManager locationManager, Bus bus) {
        this.locManager = locationManager;
        this.bus = bus;
    }

    public boolean serviceAvailable() {
        // Counts only enabled providers that match medium horizontal accuracy.
        return locManager.getProviders(getProviderSelectionCriteria(), true).size() > 0;
    }

    /**
     * Starts listening for location updates and posts them on the Otto bus, using medium horizontal accuracy.
     */
    public void startUpdating(int minTimeBetweenUpdates, int minDistanceChangeForUpdate) {
        // Throws IllegalStateException when no enabled provider matches.
        Preconditions.checkState(serviceAvailable(), "The location service is not available");
        // The guard stops a second call from registering twice with the bus and the manager; later
        // parameters are then ignored. Registering delivers the last known location through
        // produceCurrentLocation, so a subscriber that stops updating on it does stop them; when
        // updates are already running the last known location is posted at once.
        if (!isUpdating) {
            isUpdating = true;
            locManager.requestLocationUpdates(minTimeBetweenUpdates, minDistanceChangeForUpdate, getProviderSelectionCriteria(), this, null);
            bus.register(this);
        } else {
            onLocationChanged(produceCurrentLocation());
        }
    }

    public void stopUpdating() {
        if (isUpdating) {
            bus.unregister(this);
            locManager.removeUpdates(this);
            isUpdating = false;
        }
    }

    private Criteria getProviderSelectionCriteria() {
        // The criteria are built lazily once and reused for every provider query.
        if (_providerSelectionCriteria != null) {
            return _providerSelectionCriteria;
        }

        Criteria criteria = new Criteria();
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);

        _providerSelectionCriteria = criteria;

        return _providerSelectionCriteria;
    }

    @Produce
    public Location produceCurrentLocation() {
        String provider = locManager.getBestProvider(getProviderSelectionCriteria(), true);
        // A null provider means none is enabled, so there is no location; the last known one may be null too.
        if (provider == null) {
            return null;
        }
        return locManager.getLastKnownLocation(provider);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null locations are not posted, since there is no last fix.
        if (location != null) {
            bus.post(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
