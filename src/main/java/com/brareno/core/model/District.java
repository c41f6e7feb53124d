/*
 * Carries one district row, with its county when it has one, between Android components as a
 * Parcel. writeToParcel and CREATOR must move fields in the same order, so the two change
 * together.
 */
package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A district (area) and, when it is a county row, its county. Parcelable so screens can pass it.
 */
public class District implements Parcelable {

	private long districtSrl;
	private String districtName;
	private long countySrl;
	private String countyName;
	private Date crtDt;
	private Date updDt;

	public District() {
	}

	public long getDistrictSrl() { return districtSrl; }
	public void setDistrictSrl(long districtSrl) { this.districtSrl = districtSrl; }
	public String getDistrictName() { return districtName; }
	public void setDistrictName(String districtName) { this.districtName = districtName; }
	public long getCountySrl() { return countySrl; }
	public String getCountyName() { return countyName; }
	public Date getCrtDt() { return crtDt; }
	public Date getUpdDt() { return updDt; }

	/** District 9999 has no county list. */
	public boolean isSpecialDistrict() {
		return districtSrl == 9999;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout that createFromParcel reads back; adding a field on one
		// side only shifts every later read.
		dest.writeLong(districtSrl);
		dest.writeString(districtName);
		dest.writeLong(countySrl);
		dest.writeString(countyName);
		// Dates go as Serializable, so a null date comes back as null.
		dest.writeSerializable(crtDt);
		dest.writeSerializable(updDt);
	}

	/**
	 * Android finds this field by the exact name CREATOR; renaming it or making it non-static
	 * breaks unparceling.
	 */
	public static final Creator<District> CREATOR = new Creator<District>() {
		@Override
		public District createFromParcel(Parcel in) {
			District d = new District();
			d.districtSrl = in.readLong();
			d.districtName = in.readString();
			d.countySrl = in.readLong();
			d.countyName = in.readString();
			d.crtDt = (Date) in.readSerializable();
			d.updDt = (Date) in.readSerializable();
			return d;
		}

		@Override
		public District[] newArray(int size) {
			return new District[size];
		}
	};
}
