/*
 * Collects one zone's values through setters alone; no getter is defined.
 */
package com.syrarex.kidproject.serverdataModel;

/**
 * One safe zone as the server's seczone reply gives it: who set it ("by") and its fields.
 */
public class SafeZoneServer {

    private String by;
    private String addr;
    private String alias;
    private int days;
    private int in_ts;
    private int out_ts;
    /**
     * Longitude, latitude and radius are kept as the ints they are set to, with no scaling or
     * conversion here.
     */
    private int longitude;
    private int latitude;
    private int radius;

    public void setBy(String by) {
        this.by = by;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDays(int days) {
        this.days = days;
    }

    /**
     * setInt_ts is the setter that writes in_ts; no setter named after the field exists.
     */
    public void setInt_ts(int in_ts) {
        this.in_ts = in_ts;
    }

    public void setOut_ts(int out_ts) {
        this.out_ts = out_ts;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
