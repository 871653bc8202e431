/*
 * Carries one product as 28 String fields, shared by lists, details, cart rows and order rows. It
 * is a Parcelable whose writeToParcel and Parcel constructor handle the fields one to one in the
 * same sequence, so an instance rebuilt on the other side of an Intent equals the one sent field
 * by field. There are no setters. Apart from a Parcel, values can only be filled by code that
 * writes the fields directly.
 */
package com.mn.dameinong.mall.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 功能：商品信息实体类（商品列表、详情、购物车和订单中的商品）
 *
 */
public class GoodsBean implements Parcelable {

	/**
	 * Every value, including price, member_price, stock and sold_out, is kept as text, so any
	 * arithmetic needs parsing first.
	 */
	private String id;
	private String products_id;
	private String product_name;
	private String product_name_id;
	private String moblie_users_id;
	private String enterprise_name;
	private String brand_name;
	private String product_type;
	private String attention;
	private String npk_matching;
	private String total_content;
	private String norms;
	private String crop;
	private String price;
	private String member_price;
	private String real_price;
	private String sold_out;
	private String stock;
	private String code;
	private String remark;
	private String merchant_name;
	private String merchant_principal;
	private String photo_url1;
	private String photo_url2;
	private String photo_url3;
	private String photo_url4;
	private String photo_url5;
	private String type;

	/**
	 * Explicit no-argument constructor, needed because the Parcel constructor below removes the
	 * implicit one.
	 */
	public GoodsBean() {
	}

	public String getId() {
		return id;
	}

	public String getProducts_id() {
		return products_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_name_id() {
		return product_name_id;
	}

	public String getMoblie_users_id() {
		return moblie_users_id;
	}

	public String getEnterprise_name() {
		return enterprise_name;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getProduct_type() {
		return product_type;
	}

	public String getAttention() {
		return attention;
	}

	public String getNpk_matching() {
		return npk_matching;
	}

	public String getTotal_content() {
		return total_content;
	}

	public String getNorms() {
		return norms;
	}

	public String getCrop() {
		return crop;
	}

	public String getPrice() {
		return price;
	}

	public String getMember_price() {
		return member_price;
	}

	public String getReal_price() {
		return real_price;
	}

	public String getSold_out() {
		return sold_out;
	}

	public String getStock() {
		return stock;
	}

	public String getCode() {
		return code;
	}

	public String getRemark() {
		return remark;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getMerchant_principal() {
		return merchant_principal;
	}

	public String getPhoto_url1() {
		return photo_url1;
	}

	public String getPhoto_url2() {
		return photo_url2;
	}

	public String getPhoto_url3() {
		return photo_url3;
	}

	public String getPhoto_url4() {
		return photo_url4;
	}

	public String getPhoto_url5() {
		return photo_url5;
	}

	public String getType() {
		return type;
	}

	@Override
	public int describeContents() {
		// 0 because nothing but strings is written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序必须与GoodsBean(Parcel)的读取顺序一致
		dest.writeString(id);
		// Parcel.writeString accepts null, and readString gives null back, so unset fields survive
		// the round trip as null rather than as empty text.
		dest.writeString(products_id);
		dest.writeString(product_name);
		dest.writeString(product_name_id);
		dest.writeString(moblie_users_id);
		dest.writeString(enterprise_name);
		dest.writeString(brand_name);
		dest.writeString(product_type);
		dest.writeString(attention);
		dest.writeString(npk_matching);
		dest.writeString(total_content);
		dest.writeString(norms);
		dest.writeString(crop);
		dest.writeString(price);
		dest.writeString(member_price);
		dest.writeString(real_price);
		dest.writeString(sold_out);
		dest.writeString(stock);
		dest.writeString(code);
		dest.writeString(remark);
		dest.writeString(merchant_name);
		dest.writeString(merchant_principal);
		dest.writeString(photo_url1);
		dest.writeString(photo_url2);
		dest.writeString(photo_url3);
		dest.writeString(photo_url4);
		dest.writeString(photo_url5);
		// type is written last and so must stay the last read in GoodsBean(Parcel). Adding a field
		// means appending it at the same position in both methods.
		dest.writeString(type);
	}

	/**
	 * Used by Parcel.readParcelable in ShoppingGoods and by any Intent that carries a GoodsBean.
	 */
	public static final Parcelable.Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {

		@Override
		public GoodsBean createFromParcel(Parcel source) {
			return new GoodsBean(source);
		}

		@Override
		public GoodsBean[] newArray(int size) {
			return new GoodsBean[size];
		}
	};

	/**
	 * Reads the 28 strings in writing order. A mismatch would shift every following value into the
	 * wrong field without raising an error.
	 */
	public GoodsBean(Parcel source) {
		this.id = source.readString();
		this.products_id = source.readString();
		this.product_name = source.readString();
		this.product_name_id = source.readString();
		this.moblie_users_id = source.readString();
		this.enterprise_name = source.readString();
		this.brand_name = source.readString();
		this.product_type = source.readString();
		this.attention = source.readString();
		this.npk_matching = source.readString();
		this.total_content = source.readString();
		this.norms = source.readString();
		this.crop = source.readString();
		this.price = source.readString();
		this.member_price = source.readString();
		this.real_price = source.readString();
		this.sold_out = source.readString();
		this.stock = source.readString();
		this.code = source.readString();
		this.remark = source.readString();
		this.merchant_name = source.readString();
		this.merchant_principal = source.readString();
		this.photo_url1 = source.readString();
		this.photo_url2 = source.readString();
		this.photo_url3 = source.readString();
		this.photo_url4 = source.readString();
		this.photo_url5 = source.readString();
		this.type = source.readString();
	}
}
