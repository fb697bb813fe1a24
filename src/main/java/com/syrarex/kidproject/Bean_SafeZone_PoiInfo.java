/*
 * Holds one safe-zone point: name, address, surroundings text, coordinates, entry and exit time
 * strings, and an integer availability value. Fields can be set through the setters on an existing
 * object. They can also be set through the nested Builder, whose setters write straight into one
 * instance and return the builder for chaining. toString lists every field for logging.
 */
package com.syrarex.kidproject;

public class Bean_SafeZone_PoiInfo {
	/**
	 * Fields left unset keep their defaults: null for the strings and 0 for the numbers.
	 */
	String pos_name;
	String pos_addr;
	String pos_around;
	double longitude;
	double latitude;
	String inZone_time;
	String outZone_time;
	int  available_date;
	
	
	
	
	public void setPos_name(String pos_name) {
		this.pos_name = pos_name;
	}

	public void setPos_addr(String pos_addr) {
		this.pos_addr = pos_addr;
	}

	public void setPos_around(String pos_around) {
		this.pos_around = pos_around;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setInZone_time(String inZone_time) {
		this.inZone_time = inZone_time;
	}

	public void setOutZone_time(String outZone_time) {
		this.outZone_time = outZone_time;
	}

	public String getPos_name() {
		return pos_name;
	}

	public String getPos_addr() {
		return pos_addr;
	}

	public String getPos_around() {
		return pos_around;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getInZone_time() {
		return inZone_time;
	}

	public String getOutZone_time() {
		return outZone_time;
	}

	public int getAvailable_date() {
		return available_date;
	}

	public void setAvailable_date(int available_date) {
		this.available_date = available_date;
	}

	@Override
	public String toString() {
		return "Bean_SafeZone_PoiInfo [pos_name=" + pos_name + ", pos_addr="
				+ pos_addr + ", pos_around=" + pos_around + ", longitude="
				+ longitude + ", latitude=" + latitude + ", inZone_time="
				+ inZone_time + ", outZone_time=" + outZone_time
				+ ", available_date=" + available_date + "]";
	}

	/**
	 * Each Builder owns the single instance it creates along with itself. create returns that same
	 * object, so calling create twice gives one object, and setters called afterwards still change
	 * it.
	 */
	public static class Builder {
		Bean_SafeZone_PoiInfo instance = new Bean_SafeZone_PoiInfo();

		public Builder setPosName(String name) {
			instance.pos_name = name;
			return this;
		}

		public Builder setPosAddr(String addr) {
			instance.pos_addr = addr;
			return this;
		}

		public Builder setPosAround(String around) {
			instance.pos_around = around;
			return this;
		}

		public Builder setPosLongitude(double lng) {
			instance.longitude = lng;
			return this;
		}

		public Builder setPosLatitude(double lat) {
			instance.latitude = lat;
			return this;
		}
		public Builder setInzone_time(String inzoneTime) {
			instance.inZone_time = inzoneTime;
			return this;
		}

		public Builder setOutzone_time(String outzoneTime) {
			instance.outZone_time = outzoneTime;
			return this;
		}

		public Builder setAvailable_Date(int date) {
			instance.available_date = date;
			return this;
		}

		public Bean_SafeZone_PoiInfo create() {

			return instance;
		}
	}
}
