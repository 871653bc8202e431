/*
 * Holds one open tender listed for merchants: title, quantity, specification, crop, area, brand,
 * product type, nutrient ratio and the dates. It is Serializable, so a record can be handed to
 * another screen as an extra.
 */
package com.mn.dameinong.merchant.bean;

import java.io.Serializable;

/**
 * 
 * 功能：招标信息实体类（商家投标列表）
 *
 */
public class WantbidBean implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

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
}
