/*
 * Holds one promotion's details: name, description, start and end time, and the products already
 * in it. Every field has a getter and no setter.
 */
package com.mn.dameinong.mall.model;

import java.util.List;

/**
 * 
 * 功能：促销活动详情实体类，items为活动中的商品
 *
 */
public class UpdateSelesPromotionInfo {

	private String promotion_name;
	private String promotion_desc;
	private String promotion_start_time;
	private String promotion_end_time;
	/**
	 * Each entry carries every field of AddSelesPromotionInfo, including its local selection
	 * state, plus products_id.
	 */
	private List<HistorySelesPromotionInfo> items;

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

	public List<HistorySelesPromotionInfo> getItems() {
		return items;
	}

	/**
	 * 
	 * 功能：促销活动中已有的商品：可参加促销的商品的字段，加上products_id
	 *
	 */
	public static class HistorySelesPromotionInfo extends AddSelesPromotionInfo {

		/**
		 * The only field the subclass adds. It is static, so entries can be created without an
		 * outer UpdateSelesPromotionInfo instance. It is Serializable through its parent.
		 */
		private String products_id;

		public String getProducts_id() {
			return products_id;
		}

		public void setProducts_id(String products_id) {
			this.products_id = products_id;
		}
	}
}
