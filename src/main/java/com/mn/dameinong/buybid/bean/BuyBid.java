/*
 * A Parcelable record of one tender invitation, with every field held as a string, so it can be
 * passed between screens in an Intent or Bundle. writeToParcel writes the fourteen fields and the
 * Parcel constructor reads them back in the same order. A new field must be added at the same
 * position in both methods, or every later field is read into the wrong member.
 */
package com.mn.dameinong.buybid.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 功能：用户的招标实体类，invite_tender_status：0待投标，1已投标，2已完成
 *
 */
public class BuyBid implements Parcelable {

	private String id;
	private String title;
	private String num;
	private String norms;
	private String crop;
	private String area;
	private String brand_name;
	private String product_type;
	private String npk_matching;
	private String supply_time;
	private String quote_ent_time;
	private String create_time;
	private String content;
	private String invite_tender_status;

	/**
	 * Leaves every field null. Since the class has no setters, fields can only be filled by
	 * reflection or by the Parcel constructor.
	 */
	public BuyBid() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getNum() {
		return num;
	}

	public String getNorms() {
		return norms;
	}

	public String getCrop() {
		return crop;
	}

	public String getArea() {
		return area;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getProduct_type() {
		return product_type;
	}

	public String getNpk_matching() {
		return npk_matching;
	}

	public String getSupply_time() {
		return supply_time;
	}

	public String getQuote_ent_time() {
		return quote_ent_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getContent() {
		return content;
	}

	public String getInvite_tender_status() {
		return invite_tender_status;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序必须与BuyBid(Parcel)的读取顺序一致
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(num);
		dest.writeString(norms);
		dest.writeString(crop);
		dest.writeString(area);
		dest.writeString(brand_name);
		dest.writeString(product_type);
		dest.writeString(npk_matching);
		dest.writeString(supply_time);
		dest.writeString(quote_ent_time);
		dest.writeString(create_time);
		dest.writeString(content);
		dest.writeString(invite_tender_status);
	}

	/**
	 * Parcel rebuilds instances through this public static CREATOR field, which it finds by name;
	 * renaming it or changing its modifiers breaks unparcelling.
	 */
	public static final Parcelable.Creator<BuyBid> CREATOR = new Creator<BuyBid>() {

		@Override
		public BuyBid createFromParcel(Parcel source) {
			return new BuyBid(source);
		}

		@Override
		public BuyBid[] newArray(int size) {
			return new BuyBid[size];
		}
	};

	/**
	 * Reads in write order. A field written as null comes back as null.
	 */
	public BuyBid(Parcel source) {
		this.id = source.readString();
		this.title = source.readString();
		this.num = source.readString();
		this.norms = source.readString();
		this.crop = source.readString();
		this.area = source.readString();
		this.brand_name = source.readString();
		this.product_type = source.readString();
		this.npk_matching = source.readString();
		this.supply_time = source.readString();
		this.quote_ent_time = source.readString();
		this.create_time = source.readString();
		this.content = source.readString();
		this.invite_tender_status = source.readString();
	}
}
