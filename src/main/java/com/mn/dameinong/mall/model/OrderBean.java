/*
 * Holds one user order: 17 String fields for codes, status, payment, amount, time and delivery
 * address, plus a list of ShoppingGoods lines. Only the goods list has a setter; the other fields
 * have getters only. As a Parcelable it writes the strings in a fixed order and then the goods
 * list as a typed list. Each ShoppingGoods in that list in turn nests its own GoodsBean, so one
 * parcel carries the whole order tree.
 */
package com.mn.dameinong.mall.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 
 * 功能：用户订单实体类，goods由调用方从订单的items解析后设置
 *
 */
public class OrderBean implements Parcelable {

	/**
	 * Status, pay type and amount are all text, so comparisons against status values are string
	 * comparisons.
	 */
	private String id;
	private String order_code;
	private String order_status;
	private String pay_type;
	private String online_pay_status;
	private String online_pay_order_status;
	private String payable_amount;
	private String create_time;
	private String cancel_reason;
	private String return_disagree;
	private String consignee;
	private String mobile;
	private String province;
	private String city;
	private String district;
	private String detail_address;
	private String mobile_users_name;
	/**
	 * Null until setGoods is called. It is not filled from the order's own string fields.
	 */
	private List<ShoppingGoods> goods;

	public OrderBean() {
	}

	public String getId() {
		return id;
	}

	public String getOrder_code() {
		return order_code;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getOnline_pay_status() {
		return online_pay_status;
	}

	public String getOnline_pay_order_status() {
		return online_pay_order_status;
	}

	public String getPayable_amount() {
		return payable_amount;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCancel_reason() {
		return cancel_reason;
	}

	public String getReturn_disagree() {
		return return_disagree;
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

	public String getMobile_users_name() {
		return mobile_users_name;
	}

	public List<ShoppingGoods> getGoods() {
		return goods;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through getGoods.
	 */
	public void setGoods(List<ShoppingGoods> goods) {
		this.goods = goods;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序必须与OrderBean(Parcel)的读取顺序一致
		dest.writeString(id);
		dest.writeString(order_code);
		dest.writeString(order_status);
		dest.writeString(pay_type);
		dest.writeString(online_pay_status);
		dest.writeString(online_pay_order_status);
		dest.writeString(payable_amount);
		dest.writeString(create_time);
		dest.writeString(cancel_reason);
		dest.writeString(return_disagree);
		dest.writeString(consignee);
		dest.writeString(mobile);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(detail_address);
		dest.writeString(mobile_users_name);
		// writeTypedList writes each ShoppingGoods through its own writeToParcel. A null list is
		// written as a marker that createTypedArrayList reads back as null.
		dest.writeTypedList(goods);
	}

	public static final Parcelable.Creator<OrderBean> CREATOR = new Creator<OrderBean>() {

		@Override
		public OrderBean createFromParcel(Parcel source) {
			return new OrderBean(source);
		}

		@Override
		public OrderBean[] newArray(int size) {
			return new OrderBean[size];
		}
	};

	public OrderBean(Parcel source) {
		this.id = source.readString();
		this.order_code = source.readString();
		this.order_status = source.readString();
		this.pay_type = source.readString();
		this.online_pay_status = source.readString();
		this.online_pay_order_status = source.readString();
		this.payable_amount = source.readString();
		this.create_time = source.readString();
		this.cancel_reason = source.readString();
		this.return_disagree = source.readString();
		this.consignee = source.readString();
		this.mobile = source.readString();
		this.province = source.readString();
		this.city = source.readString();
		this.district = source.readString();
		this.detail_address = source.readString();
		this.mobile_users_name = source.readString();
		// Must stay the last read, matching the last write. ShoppingGoods.CREATOR rebuilds each
		// line, and each line reads its nested GoodsBean.
		this.goods = source.createTypedArrayList(ShoppingGoods.CREATOR);
	}
}
