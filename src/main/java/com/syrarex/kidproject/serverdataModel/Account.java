/*
 * Holds one account's name, user name, device string, gesture-lock pattern and four int switches,
 * and passes them between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order, four strings then four ints, because a
 * Parcel is read back by position. CREATOR is what the platform calls to rebuild an instance or
 * allocate an array of them.
 */
package com.syrarex.kidproject.serverdataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 帐号数据的数据类型
 *
 */
public class Account implements Parcelable {

    /**
     * 帐号
     */
    private String accountname;
    /**
     * 用户名
     */
    private String username;
    /**
     * 设备号
     */
    private String devices;
    /**
     * 开机手势锁
     */
    private String graphic_password;
    /**
     * 开机手势锁开关
     */
    private int hasgraphiclock;
    /**
     * 声音提醒开关
     */
    private int soundswitch;
    /**
     * 震动提醒开关
     */
    private int vibrationswith;
    /**
     * 推送提醒开关
     */
    private int ifrecievenotification;

    public int getIfrecievenotification() {
        return ifrecievenotification;
    }

    public void setIfrecievenotification(int ifrecievenotification) {
        this.ifrecievenotification = ifrecievenotification;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

    public String getGraphic_password() {
        return graphic_password;
    }

    public void setGraphic_password(String graphic_password) {
        this.graphic_password = graphic_password;
    }

    public int getHasgraphiclock() {
        return hasgraphiclock;
    }

    public void setHasgraphiclock(int hasgraphiclock) {
        this.hasgraphiclock = hasgraphiclock;
    }

    public int getSoundswitch() {
        return soundswitch;
    }

    public void setSoundswitch(int soundswitch) {
        this.soundswitch = soundswitch;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVibrationswith() {
        return vibrationswith;
    }

    public void setVibrationswith(int vibrationswith) {
        this.vibrationswith = vibrationswith;
    }

    /**
     * Returns 0 because no field is a file descriptor, so no special marshalling flags are
     * reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is a contract with the Parcel constructor: accountname, username, devices,
        // graphic_password, then the four ints; adding or reordering a field means editing both
        // places together.
        dest.writeString(this.accountname);
        dest.writeString(this.username);
        dest.writeString(this.devices);
        dest.writeString(this.graphic_password);
        dest.writeInt(this.hasgraphiclock);
        dest.writeInt(this.soundswitch);
        dest.writeInt(this.vibrationswith);
        dest.writeInt(this.ifrecievenotification);
    }

    /**
     * Private, so instances rebuilt from a Parcel come only through CREATOR; each read must mirror
     * writeToParcel or values land in the wrong fields.
     */
    private Account(Parcel source) {
        this.accountname = source.readString();
        this.username = source.readString();
        this.devices = source.readString();
        this.graphic_password = source.readString();
        this.hasgraphiclock = source.readInt();
        this.soundswitch = source.readInt();
        this.vibrationswith = source.readInt();
        this.ifrecievenotification = source.readInt();
    }

    /**
     * Leaves every String null and every switch 0 until the setters are called.
     */
    public Account() {

    }

    /**
     * Found by the Parcelable machinery under exactly this public static name; renaming it breaks
     * unmarshalling.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            // Only allocates; every slot starts as null.
            return new Account[size];
        }
    };
}
