/*
 * Holds one brand entry as an int id, an image URL and a name, each with a getter and setter.
 * Unlike the other mall models, its id is an int, not a String.
 */
package com.mn.dameinong.mall.model;

/**
 * 
 * 功能：首页品牌栏中的一项
 *
 */
public class IndexGalleryItemData {

	private int id;
	private String imageUrl;
	private String brandName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
