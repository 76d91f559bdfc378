package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the request
 * options. The setters MainApplication calls only keep their values.
 */
public class LocationClientOption {
    private boolean openGps;

    private String addrType;

    private String coorType;

    /**
     * Stored only; the Baidu SDK uses it as the interval in milliseconds between repeated location
     * requests.
     */
    private int scanSpan;

    private boolean disableCache;

    private int priority;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void disableCache(boolean disableCache) {
        this.disableCache = disableCache;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
