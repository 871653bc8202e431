/*
 * Holds an address as three region fields and a street line, all strings with getters only.
 */
package com.mn.dameinong.mall.model;

/**
 * 
 * 功能：用户地址信息实体类，province、city、district为地区id
 *
 */
public class UserAddressInfo {

	private String province;
	private String city;
	private String district;
	private String detail_address;

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getDetail_address() {
		return detail_address;
	}
}
