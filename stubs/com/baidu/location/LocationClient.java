package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: no location
 * service. It keeps its listeners, options and started state, but never obtains a position, so
 * requestLocation() delivers nothing. Only the members MainApplication calls.
 */
public class LocationClient {
    private final Context context;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private LocationClientOption option;

    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        // Only sets the flag here, whereas the Baidu SDK's start() also launches its location
        // service.
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * No position source: nothing is delivered to the listeners.
     */
    public void requestLocation() {
    }
}
