/*
 * Mutable holder for one category row: id, display name and item count, all strings, set by the
 * category page and read by its adapter.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：商铺商品分类及该分类下的商品数量
 *
 */
public class ClassificationBean {

	private String id;
	private String name;
	private String number;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
