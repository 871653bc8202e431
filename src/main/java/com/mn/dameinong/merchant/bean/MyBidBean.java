/*
 * Holds one of the merchant's bids: a status string and the tender it answers, nested as
 * MyBidDetails. The nested class carries the tender fields as strings with getters only. The same
 * fields, plus an id, appear flat in WantbidBean.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：商家的投标实体类，tender_status为空表示进行中，1为中标
 *
 */
public class MyBidBean {

	private String tender_status;
	/**
	 * The tender is a nested object rather than flat fields, so its details are reached through
	 * getInvite_tender(). It stays null if it is never set.
	 */
	private MyBidDetails invite_tender;

	public String getTender_status() {
		return tender_status;
	}

	public MyBidDetails getInvite_tender() {
		return invite_tender;
	}

	/**
	 * 
	 * 功能：投标对应的招标信息
	 *
	 */
	public static class MyBidDetails {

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
}
