/*
 * Holds one watch position with plain getters and setters and makes it Parcelable, so it can be
 * put in an Intent and rebuilt on the other side. writeToParcel and the private Parcel constructor
 * are a matched pair: the parcel holds values only, with no names, so both must use the same order
 * and types. That order is two doubles, then a long, then two ints, then a string.
 */
package com.syrarex.kidproject.serverdataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One position reported by the watch, as in the server's gps entries; passed to the map screen
 * inside an Intent.
 */
public class GPS implements Parcelable {

    private double latitude;
    private double longitude;
    /**
     * Seconds since the epoch.
     */
    private long timeStamp;
    /**
     * Location source: 1 GPS, 2 WiFi, 3 mixed, 4 base station.
     */
    private int from;
    /**
     * Accuracy radius in metres.
     */
    private int range;
    private String addr;

    /**
     * Leaves the numbers at zero and addr null until the setters fill them.
     */
    public GPS() {

    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeLong(this.timeStamp);
        dest.writeInt(this.from);
        dest.writeInt(this.range);
        // Parcel.writeString takes null, and readString gives null back, so a missing address
        // survives the round trip.
        dest.writeString(this.addr);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; reordering either side shifts every later
     * field.
     */
    private GPS(Parcel source) {
        this.latitude = source.readDouble();
        this.longitude = source.readDouble();
        this.timeStamp = source.readLong();
        this.from = source.readInt();
        this.range = source.readInt();
        this.addr = source.readString();
    }

    public static final Parcelable.Creator<GPS> CREATOR = new Parcelable.Creator<GPS>() {
        @Override
        public GPS createFromParcel(Parcel source) {
            return new GPS(source);
        }

        @Override
        public GPS[] newArray(int size) {
            // The framework fills this array of nulls with instances from createFromParcel.
            return new GPS[size];
        }
    };
}
