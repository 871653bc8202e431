/*
 * Holds the shop's name, image URL, principal, contact, location and detailed address. It is
 * Serializable, so a whole record can be put into an Intent or Bundle extra.
 */
package com.mn.dameinong.merchant.bean;

import java.io.Serializable;

/**
 * 
 * 功能：商铺信息实体类
 *
 */
public class ShopDetailsBean implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String img_url;
	private String principal;
	private String contact_info;
	private String location;
	private String detailed_address;

	public String getName() {
		return name;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getPrincipal() {
		return principal;
	}

	public String getContact_info() {
		return contact_info;
	}

	public String getLocation() {
		return location;
	}

	public String getDetailed_address() {
		return detailed_address;
	}
}
