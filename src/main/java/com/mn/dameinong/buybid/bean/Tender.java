/*
 * Plain data for one bid received on a tender, with all fields as strings and only getters.
 * Because there is no constructor body or setter, only reflection can fill the fields.
 */
package com.mn.dameinong.buybid.bean;

/**
 * 
 * 功能：招标收到的投标实体类
 *
 */
public class Tender {

	private String id;
	private String content;
	private String create_time;
	private String num;
	private String norms;
	private String supply_time;
	private String quote;
	private String tender_status;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getNum() {
		return num;
	}

	public String getNorms() {
		return norms;
	}

	public String getSupply_time() {
		return supply_time;
	}

	public String getQuote() {
		return quote;
	}

	public String getTender_status() {
		return tender_status;
	}
}
