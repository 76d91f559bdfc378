package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the callback
 * MainApplication.MyLocationListener implements. The stand-in client never calls it.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poi);
}
