/*
 * Holds one merchant order: id and code, consignee and contact, payment and status strings, the
 * payable amount and its goods lines. Every value is a string, including amounts, prices and
 * quantities, so any arithmetic needs parsing first. Each goods line is an OrderContent with a
 * name, price, quantity and first photo.
 */
package com.mn.dameinong.merchant.bean;

import java.util.List;

/**
 * 
 * 功能：商家订单实体类，items为订单中的商品
 *
 */
public class OrderDetailsBean {

	private String id;
	private String order_code;
	private String product_names;
	private String consignee;
	private String create_time;
	private String pay_type;
	private String order_status;
	private String online_pay_status;
	private String online_pay_order_status;
	private String cancel_reason;
	private String return_disagree;
	private String mobile;
	private String detail_address;
	private String payable_amount;
	private String tn;
	/**
	 * One entry per goods line. With no setter or initializer, this is whatever the object was
	 * filled with, or null.
	 */
	private List<OrderContent> items;

	public String getId() {
		return id;
	}

	public String getOrder_code() {
		return order_code;
	}

	public String getProduct_names() {
		return product_names;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOnline_pay_status() {
		return online_pay_status;
	}

	public String getOnline_pay_order_status() {
		return online_pay_order_status;
	}

	public String getCancel_reason() {
		return cancel_reason;
	}

	public String getReturn_disagree() {
		return return_disagree;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDetail_address() {
		return detail_address;
	}

	public String getPayable_amount() {
		return payable_amount;
	}

	public String getTn() {
		return tn;
	}

	public List<OrderContent> getItems() {
		return items;
	}

	/**
	 * 
	 * 功能：订单中的一件商品
	 *
	 */
	public static class OrderContent {

		private String product_name;
		private String price;
		/**
		 * Quantity is kept as text, the same as price.
		 */
		private String product_num;
		private String photo_url1;

		public String getProduct_name() {
			return product_name;
		}

		public String getPrice() {
			return price;
		}

		public String getProduct_num() {
			return product_num;
		}

		public String getPhoto_url1() {
			return photo_url1;
		}
	}
}
