/*
 * Holds one product that a merchant may add to a sales promotion. The record is a flat set of
 * String fields plus two local selection fields. The product attributes (ids, prices, stock,
 * category levels, fertilizer and pesticide specs, merchant data) all have getters, but only some
 * of them have setters. Local state changes only through setPromotion_price and setIsSelect. The
 * class is Serializable, so a whole instance can go into an Intent or Bundle.
 * UpdateSelesPromotionInfo.HistorySelesPromotionInfo extends it and adds products_id.
 */
package com.mn.dameinong.mall.model;

import java.io.Serializable;

/**
 * 
 * 功能：可参加促销的商品实体类，isSelect和promotion_price为本地选择状态
 *
 */
public class AddSelesPromotionInfo implements Serializable {

	/**
	 * Fixed version id for Java serialization. A serialized instance reads back only into a class
	 * with the same value, so change it only when the serialized form must stop being compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String, including numeric-looking ones such as stock, price and the ids.
	 * Callers parse them themselves, and null means the value was never set.
	 */
	private String id;
	private String status;
	private String action_type;
	private String code;
	private String name;
	private String remark;
	private String moblie_users_id;
	private String stock;
	private String sold_out;
	private String price;
	private String real_price;
	private String discount;
	/**
	 * Five picture slots. Only photo_url1 has a setter below; the other four can be read but not
	 * set through this class.
	 */
	private String photo_url1;
	private String photo_url2;
	private String photo_url3;
	private String photo_url4;
	private String photo_url5;
	/**
	 * Four category levels, each an id paired with its display name. None of these eight fields
	 * has a setter.
	 */
	private String level_one;
	private String level_one_name;
	private String level_two;
	private String level_two_name;
	private String level_three;
	private String level_three_name;
	private String level_four;
	private String level_four_name;
	private String product_name;
	private String product_name_id;
	private String enterprise_name;
	private String brand_name;
	private String product_type;
	private String product_type_id;
	/**
	 * Crop and crop category pairs. crop_category and crops_category further down are separate
	 * fields with separate getters and are never copied into each other.
	 */
	private String crop;
	private String crop_id;
	private String crop_category;
	private String crop_category_id;
	private String norms;
	private String chemical_name;
	private String dosage_form;
	private String effective_content;
	private String npk_matching;
	private String npk_matching_id;
	private String total_content;
	private String total_content_id;
	/**
	 * Physical behaviour and physical content, each with its id. All four are readable only.
	 */
	private String physical_behavior;
	private String physical_behavior_id;
	private String content_physical;
	private String content_physical_id;
	private String review_status;
	private String crops_category_id;
	private String crops_category;
	private String area_id;
	/**
	 * Merchant name and principal have getters only.
	 */
	private String merchant_name;
	private String merchant_principal;
	/**
	 * Null until setPromotion_price is called. It is text like the other prices, not a number.
	 */
	private String promotion_price;
	/**
	 * A primitive boolean, so a new instance starts unselected.
	 */
	private boolean isSelect;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getAction_type() {
		return action_type;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public String getMoblie_users_id() {
		return moblie_users_id;
	}

	public String getStock() {
		return stock;
	}

	public String getSold_out() {
		return sold_out;
	}

	public String getPrice() {
		return price;
	}

	public String getReal_price() {
		return real_price;
	}

	public String getDiscount() {
		return discount;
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

	public String getLevel_one() {
		return level_one;
	}

	public String getLevel_one_name() {
		return level_one_name;
	}

	public String getLevel_two() {
		return level_two;
	}

	public String getLevel_two_name() {
		return level_two_name;
	}

	public String getLevel_three() {
		return level_three;
	}

	public String getLevel_three_name() {
		return level_three_name;
	}

	public String getLevel_four() {
		return level_four;
	}

	public String getLevel_four_name() {
		return level_four_name;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_name_id() {
		return product_name_id;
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

	public String getProduct_type_id() {
		return product_type_id;
	}

	public String getCrop() {
		return crop;
	}

	public String getCrop_id() {
		return crop_id;
	}

	public String getCrop_category() {
		return crop_category;
	}

	public String getCrop_category_id() {
		return crop_category_id;
	}

	public String getNorms() {
		return norms;
	}

	public String getChemical_name() {
		return chemical_name;
	}

	public String getDosage_form() {
		return dosage_form;
	}

	public String getEffective_content() {
		return effective_content;
	}

	public String getNpk_matching() {
		return npk_matching;
	}

	public String getNpk_matching_id() {
		return npk_matching_id;
	}

	public String getTotal_content() {
		return total_content;
	}

	public String getTotal_content_id() {
		return total_content_id;
	}

	public String getPhysical_behavior() {
		return physical_behavior;
	}

	public String getPhysical_behavior_id() {
		return physical_behavior_id;
	}

	public String getContent_physical() {
		return content_physical;
	}

	public String getContent_physical_id() {
		return content_physical_id;
	}

	public String getReview_status() {
		return review_status;
	}

	public String getCrops_category_id() {
		return crops_category_id;
	}

	public String getCrops_category() {
		return crops_category;
	}

	public String getArea_id() {
		return area_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public String getMerchant_principal() {
		return merchant_principal;
	}

	public String getPromotion_price() {
		return promotion_price;
	}

	/**
	 * Changes only promotion_price; price, real_price and discount keep their own values.
	 */
	public void setPromotion_price(String promotion_price) {
		this.promotion_price = promotion_price;
	}

	/**
	 * Read together with setIsSelect. The field is not transient, so the flag travels with the
	 * object whenever it is serialized.
	 */
	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * From here on the setters cover only a subset of the fields. The enterprise, level, crop
	 * category, physical, review and merchant fields have none.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setMoblie_users_id(String moblie_users_id) {
		this.moblie_users_id = moblie_users_id;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public void setSold_out(String sold_out) {
		this.sold_out = sold_out;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setReal_price(String real_price) {
		this.real_price = real_price;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setPhoto_url1(String photo_url1) {
		this.photo_url1 = photo_url1;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setProduct_name_id(String product_name_id) {
		this.product_name_id = product_name_id;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public void setProduct_type_id(String product_type_id) {
		this.product_type_id = product_type_id;
	}

	public void setCrop(String crop) {
		this.crop = crop;
	}

	public void setCrop_id(String crop_id) {
		this.crop_id = crop_id;
	}

	public void setNorms(String norms) {
		this.norms = norms;
	}

	public void setChemical_name(String chemical_name) {
		this.chemical_name = chemical_name;
	}

	public void setDosage_form(String dosage_form) {
		this.dosage_form = dosage_form;
	}

	public void setEffective_content(String effective_content) {
		this.effective_content = effective_content;
	}

	public void setNpk_matching(String npk_matching) {
		this.npk_matching = npk_matching;
	}

	public void setNpk_matching_id(String npk_matching_id) {
		this.npk_matching_id = npk_matching_id;
	}

	public void setTotal_content(String total_content) {
		this.total_content = total_content;
	}

	public void setTotal_content_id(String total_content_id) {
		this.total_content_id = total_content_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}
}
