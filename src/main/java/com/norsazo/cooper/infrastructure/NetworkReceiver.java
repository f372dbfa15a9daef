/*
 * Tracks the active network from connectivity broadcasts and publishes it on an Otto bus as a
 * NetworkStatusEvent. register subscribes the object to the bus as a producer and signs it up for
 * CONNECTIVITY_ACTION broadcasts. After that, each broadcast refreshes currentStatus and posts an
 * event. New subscribers receive the last stored status from produceCurrentStatus.
 */
package com.norsazo.cooper.infrastructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Monitors network connectivity, providing a one-off (if polled) snapshot of the connectivity status.
 */
@Singleton
public class NetworkReceiver extends BroadcastReceiver {

    private final Bus bus;

    /**
     * This is null until the first broadcast, and again whenever no network is active; an event
     * built from it then reports not connected.
     */
    private NetworkInfo currentStatus;

    @Inject
    public NetworkReceiver(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network.
        currentStatus = connMgr.getActiveNetworkInfo();
        bus.post(new NetworkStatusEvent(currentStatus));
    }

    @Produce
    public NetworkStatusEvent produceCurrentStatus() {
        return new NetworkStatusEvent(currentStatus);
    }

    public void register(Context context) {
        // Registering with the bus lets Otto call produceCurrentStatus for subscribers to
        // NetworkStatusEvent.
        bus.register(this);

        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Immutable snapshot of the network info at the moment the event was made.
     */
    public static class NetworkStatusEvent {
        public final NetworkInfo networkInfo;

        public NetworkStatusEvent(NetworkInfo networkInfo) {
            this.networkInfo = networkInfo;
        }

        public boolean isConnected() {
            // True only for non-null info that reports itself connected; no network counts as
            // disconnected.
            return networkInfo != null && networkInfo.isConnected();
        }
    }
}
