/*
 * Holds one goods item in the shop list: id, brand name, regular and member price, sold-out flag
 * and first photo URL, all strings read through getters.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：商铺商品列表项实体类
 *
 */
public class ProductDetailsBean {

	private String id;
	private String brand_name;
	private String price;
	private String member_price;
	private String sold_out;
	private String photo_url1;

	public String getId() {
		return id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getPrice() {
		return price;
	}

	public String getMember_price() {
		return member_price;
	}

	public String getSold_out() {
		return sold_out;
	}

	public String getPhoto_url1() {
		return photo_url1;
	}
}
