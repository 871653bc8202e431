/*
 * Holds one customer list entry: two user ids, the purchaser's name and a mobile number. All are
 * strings exposed through getters only.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：客户列表项实体类
 *
 */
public class CustomerlistBean {

	private String mobile_user_id;
	private String mobile_user_id_purchaser;
	private String mobile_user_name_purchaser;
	private String mobile;

	public String getMobile_user_id() {
		return mobile_user_id;
	}

	public String getMobile_user_id_purchaser() {
		return mobile_user_id_purchaser;
	}

	public String getMobile_user_name_purchaser() {
		return mobile_user_name_purchaser;
	}

	public String getMobile() {
		return mobile;
	}
}
