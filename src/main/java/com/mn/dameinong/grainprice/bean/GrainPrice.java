/*
 * Holds one set of grain and oil price figures for an area and report date, plus record
 * bookkeeping fields, all as Strings. The class implements Android's Parcelable so an instance can
 * be passed between components. writeToParcel flattens the fourteen fields in a fixed order, and
 * CREATOR rebuilds an object through the Parcel constructor, which reads them back in that same
 * order. The getters and setters only read and write the fields, with no parsing or checks.
 */
package com.mn.dameinong.grainprice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 功能：粮油价格信息实体类
 *
 */
public class GrainPrice implements Parcelable {

	private String id;
	private String status;
	private String create_time;
	private String update_time;
	private String create_by;
	private String update_by;
	private String area_id;
	/**
	 * Prices are kept as text, so callers must parse them before doing any arithmetic, and any of
	 * them may be null.
	 */
	private String corn_price;
	private String paddy_price;
	private String wheat_price;
	private String soybean_price;
	private String peanut_price;
	private String garlic_price;
	private String report_date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getCreate_by() {
		return create_by;
	}

	public void setCreate_by(String create_by) {
		this.create_by = create_by;
	}

	public String getUpdate_by() {
		return update_by;
	}

	public void setUpdate_by(String update_by) {
		this.update_by = update_by;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getCorn_price() {
		return corn_price;
	}

	public void setCorn_price(String corn_price) {
		this.corn_price = corn_price;
	}

	public String getPaddy_price() {
		return paddy_price;
	}

	public void setPaddy_price(String paddy_price) {
		this.paddy_price = paddy_price;
	}

	public String getWheat_price() {
		return wheat_price;
	}

	public void setWheat_price(String wheat_price) {
		this.wheat_price = wheat_price;
	}

	public String getSoybean_price() {
		return soybean_price;
	}

	public void setSoybean_price(String soybean_price) {
		this.soybean_price = soybean_price;
	}

	public String getPeanut_price() {
		return peanut_price;
	}

	public void setPeanut_price(String peanut_price) {
		this.peanut_price = peanut_price;
	}

	public String getGarlic_price() {
		return garlic_price;
	}

	public void setGarlic_price(String garlic_price) {
		this.garlic_price = garlic_price;
	}

	public String getReport_date() {
		return report_date;
	}

	public void setReport_date(String report_date) {
		this.report_date = report_date;
	}

	@Override
	public int describeContents() {
		// Zero says the flattened form holds no file descriptors, which matches the fact that only
		// Strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the Parcel format. The Parcel constructor must read the same fields
		// in exactly this sequence, so adding, removing or reordering a field means changing both
		// places together. writeString accepts null, so unset fields come back as null after the
		// round trip.
		dest.writeString(id);
		dest.writeString(status);
		dest.writeString(create_time);
		dest.writeString(update_time);
		dest.writeString(create_by);
		dest.writeString(update_by);
		dest.writeString(area_id);
		dest.writeString(corn_price);
		dest.writeString(paddy_price);
		dest.writeString(wheat_price);
		dest.writeString(soybean_price);
		dest.writeString(peanut_price);
		dest.writeString(garlic_price);
		dest.writeString(report_date);

	}

	/**
	 * Android finds this static field by name to recreate GrainPrice objects from a Parcel, and
	 * uses newArray to build arrays of them.
	 */
	public static final Parcelable.Creator<GrainPrice> CREATOR = new Creator<GrainPrice>() {

		@Override
		public GrainPrice createFromParcel(Parcel source) {
			return new GrainPrice(source);
		}

		@Override
		public GrainPrice[] newArray(int size) {
			return new GrainPrice[size];
		}
	};

	/**
	 * This is the only constructor declared, so Java supplies no no-argument one. If this read
	 * order drifts from writeToParcel, each later field receives its neighbour's value.
	 */
	public GrainPrice(Parcel source) {
		this.id = source.readString();
		this.status = source.readString();
		this.create_time = source.readString();
		this.update_time = source.readString();
		this.create_by = source.readString();
		this.update_by = source.readString();
		this.area_id = source.readString();
		this.corn_price = source.readString();
		this.paddy_price = source.readString();
		this.wheat_price = source.readString();
		this.soybean_price = source.readString();
		this.peanut_price = source.readString();
		this.garlic_price = source.readString();
		this.report_date = source.readString();
	}
}
