/*
 * Holds one device's birthday, name, grade, ID, QR-code string, SIM number and admin as Strings,
 * plus an int mode type, and passes them between Android components as a Parcelable. The Parcel
 * order is httpAdmin, httpbirthday, httpDeviceID, httpdevicename, httpgrade, httpQRCode,
 * httpSimCode, then httpModeType. This differs from the declaration order, but writeToParcel and
 * the private constructor must keep it identical.
 */
package com.syrarex.kidproject.serverdataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备的数据类型
 */
public class DevicePojo implements Parcelable {

	/**
	 * 生日
	 */
	private String httpbirthday;
	/**
	 * 设备名字
	 */
	private String httpdevicename;
	/**
	 * 设备等级
	 */
	private String httpgrade;
	/**
	 * 设备的编号
	 */
	private String httpDeviceID;
	/**
	 * 分享二维码
	 */
	private String httpQRCode;
	/**
	 * SIM卡号码
	 */
	private String httpSimCode;
	/**
	 * 管理员
	 */
	private String httpAdmin;

	/**
	 * 模式类型
	 */
	private int httpModeType;

	public String getHttpbirthday() {
		return httpbirthday;
	}

	public void setHttpbirthday(String httpbirthday) {
		this.httpbirthday = httpbirthday;
	}

	public String getHttpdevicename() {
		return httpdevicename;
	}

	public void setHttpdevicename(String httpdevicename) {
		this.httpdevicename = httpdevicename;
	}

	public String getHttpgrade() {
		return httpgrade;
	}

	public void setHttpgrade(String httpgrade) {
		this.httpgrade = httpgrade;
	}

	public String getHttpDeviceID() {
		return httpDeviceID;
	}

	public void setHttpDeviceID(String httpDeviceID) {
		this.httpDeviceID = httpDeviceID;
	}

	public String getHttpQRCode() {
		return httpQRCode;
	}

	public void setHttpQRCode(String httpQRCode) {
		this.httpQRCode = httpQRCode;
	}

	public String getHttpSimCode() {
		return httpSimCode;
	}

	public void setHttpSimCode(String httpSimCode) {
		this.httpSimCode = httpSimCode;
	}

	public String getHttpAdmin() {
		return httpAdmin;
	}

	public void setHttpAdmin(String httpAdmin) {
		this.httpAdmin = httpAdmin;
	}

	public int getHttpModeType() {
		return httpModeType;
	}

	public void setHttpModeType(int httpModeType) {
		this.httpModeType = httpModeType;
	}

	@Override
	public int describeContents() {
		// No file descriptors are held, so no content flags are reported.
		return 0;
	}

	/**
	 * Reads follow writeToParcel's order, not the field declaration order; keep the two lists in
	 * step when adding a field.
	 */
	private DevicePojo(Parcel in) {
		this.httpAdmin = in.readString();
		this.httpbirthday = in.readString();
		this.httpDeviceID = in.readString();
		this.httpdevicename = in.readString();
		this.httpgrade = in.readString();
		this.httpQRCode = in.readString();
		this.httpSimCode = in.readString();
		this.httpModeType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in the same sequence as the reads in the Parcel constructor.
		dest.writeString(this.httpAdmin);
		dest.writeString(this.httpbirthday);
		dest.writeString(this.httpDeviceID);
		dest.writeString(this.httpdevicename);
		dest.writeString(this.httpgrade);
		dest.writeString(this.httpQRCode);
		dest.writeString(this.httpSimCode);
		dest.writeInt(this.httpModeType);
	}

	/**
	 * Leaves all Strings null and httpModeType 0.
	 */
	public DevicePojo() {

	}

	/**
	 * Required by Parcelable under this name; createFromParcel goes through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<DevicePojo> CREATOR = new Parcelable.Creator<DevicePojo>() {
		@Override
		public DevicePojo createFromParcel(Parcel source) {
			return new DevicePojo(source);
		}

		@Override
		public DevicePojo[] newArray(int size) {
			return new DevicePojo[size];
		}
	};
}
