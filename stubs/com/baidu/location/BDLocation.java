package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: a location
 * result. The stand-in LocationClient never delivers one, so there is no real position; only
 * getCity(), the member MainApplication calls.
 */
public class BDLocation {
    /**
     * Nothing in this stub ever assigns city, so getCity() always returns null; in the Baidu SDK
     * it carries the city of the located address.
     */
    private String city;

    /** City name such as "深圳市"; null when unknown **/
    public String getCity() {
        return city;
    }
}
