/*
 * Holds one delivery address (consignee, phone, region names and street) and moves it between
 * screens as a Parcelable. All eight fields are written and read in one fixed order.
 */
package com.mn.dameinong.mall.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 功能：收货地址实体类
 *
 */
public class ReceiverAddress implements Parcelable {

	private String id;
	private String consignee;
	private String mobile;
	private String province;
	private String city;
	private String district;
	private String detail_address;
	/**
	 * Default flag kept as text. It is the only field with a setter, so a screen can mark or
	 * unmark the default without rebuilding the object.
	 */
	private String isdefault_address;

	/**
	 * No-argument constructor kept beside the Parcel one.
	 */
	public ReceiverAddress() {
	}

	public String getId() {
		return id;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getDetail_address() {
		return detail_address;
	}

	public String getIsdefault_address() {
		return isdefault_address;
	}

	/**
	 * Changes only this copy. Parcelled copies already sent elsewhere keep their old flag.
	 */
	public void setIsdefault_address(String isdefault_address) {
		this.isdefault_address = isdefault_address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序必须与ReceiverAddress(Parcel)的读取顺序一致
		dest.writeString(id);
		dest.writeString(consignee);
		dest.writeString(mobile);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(detail_address);
		// Written last, so it must be read last in ReceiverAddress(Parcel).
		dest.writeString(isdefault_address);
	}

	public static final Parcelable.Creator<ReceiverAddress> CREATOR = new Creator<ReceiverAddress>() {

		@Override
		public ReceiverAddress createFromParcel(Parcel source) {
			return new ReceiverAddress(source);
		}

		@Override
		public ReceiverAddress[] newArray(int size) {
			return new ReceiverAddress[size];
		}
	};

	public ReceiverAddress(Parcel source) {
		this.id = source.readString();
		this.consignee = source.readString();
		this.mobile = source.readString();
		this.province = source.readString();
		this.city = source.readString();
		this.district = source.readString();
		this.detail_address = source.readString();
		this.isdefault_address = source.readString();
	}
}
