/*
 * Holds one promotion list entry. All seven String fields have getters and no setters.
 */
package com.mn.dameinong.mall.model;

/**
 * 
 * 功能：促销活动列表项实体类
 *
 */
public class SelesPromotionInfo {

	private String promotion_code;
	private String img_url1;
	private String promotion_name;
	private String promotion_desc;
	/**
	 * Start and end times stay as text. Comparing or ordering them requires parsing first.
	 */
	private String promotion_start_time;
	private String promotion_end_time;
	/**
	 * Read state kept as received text.
	 */
	private String read_status;

	public String getPromotion_code() {
		return promotion_code;
	}

	public String getImg_url1() {
		return img_url1;
	}

	public String getPromotion_name() {
		return promotion_name;
	}

	public String getPromotion_desc() {
		return promotion_desc;
	}

	public String getPromotion_start_time() {
		return promotion_start_time;
	}

	public String getPromotion_end_time() {
		return promotion_end_time;
	}

	public String getRead_status() {
		return read_status;
	}
}
