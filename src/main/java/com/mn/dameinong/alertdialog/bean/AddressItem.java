/*
 * An immutable row of the area table: a string id, a display name, and the parent's id. The parent
 * id is "0" for provinces, which lets getChildren walk down the hierarchy.
 */
package com.mn.dameinong.alertdialog.bean;

/**
 * area表中的一个地区：省、市或区县
 */
public class AddressItem {
	private String id;
	private String name;
	private String parentCode;

	public AddressItem(String id, String name, String parentCode) {
		this.id = id;
		this.name = name;
		this.parentCode = parentCode;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * 上级地区的id，省为0
	 */
	public String getParentCode() {
		return parentCode;
	}
}
