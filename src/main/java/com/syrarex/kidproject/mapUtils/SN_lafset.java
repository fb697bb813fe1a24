/*
 * Mutable record of one map point: its coordinate, address text, an int source code and a
 * SEtimeBean. All four are stored as given through the constructor and setters, with no checks.
 */
package com.syrarex.kidproject.mapUtils;

import com.google.android.gms.maps.model.LatLng;

public class SN_lafset {
    private LatLng latlng;
    private String  address;
    /**
     * Kept as a plain int with no range check.
     */
    private int     from;
    private SEtimeBean set;

    /**
     * 封装类
     * @param latlng        坐标点
     * @param address       地址
     * @param from          数据来源标识（判定Marker用）
     * @param set           起始时间
     */
    public SN_lafset(LatLng latlng, String address, int from, SEtimeBean set){
        this.latlng = latlng;
        this.address = address;
        this.from = from;
        this.set = set;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public SEtimeBean getSet() {
        return set;
    }

    public void setSet(SEtimeBean set) {
        this.set = set;
    }
}
