/*
 * Holds a customer's name, mobile number and address as strings, exposed through getters only.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：客户详情实体类
 *
 */
public class CustomerDetailsBean {

	private String mobile_user_name_purchaser;
	private String mobile;
	private String address;

	public String getMobile_user_name_purchaser() {
		return mobile_user_name_purchaser;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}
}
