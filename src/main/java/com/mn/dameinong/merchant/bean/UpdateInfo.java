/*
 * Holds an app update notice: the enforce flag, the text to show and a link, all strings.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：版本更新信息实体类
 *
 */
public class UpdateInfo {

	private String is_enforce;
	private String update_info;
	private String link;

	public String getIs_enforce() {
		return is_enforce;
	}

	public String getUpdate_info() {
		return update_info;
	}

	public String getLink() {
		return link;
	}
}
