/*
 * Holds one machinery request: the requester's crop, area, date, phone and location, plus the
 * machinery name, phone and status, all as strings. Instances sort newest first by comparing
 * create_time as text, which matches time order only when every value shares one format.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：农机需求实体类
 *
 */
public class MachineryInfo implements Comparable<MachineryInfo> {

	private String type;
	private String acreage;
	private String grow_crop;
	private String require_date;
	private String user_mobile;
	private String user_city;
	private String user_district;
	private String user_address;
	private String machinery_name;
	private String machinery_mobile;
	private String machinery_status;
	private String create_time;

	public String getType() {
		return type;
	}

	public String getAcreage() {
		return acreage;
	}

	public String getGrow_crop() {
		return grow_crop;
	}

	public String getRequire_date() {
		return require_date;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public String getUser_city() {
		return user_city;
	}

	public String getUser_district() {
		return user_district;
	}

	public String getUser_address() {
		return user_address;
	}

	public String getMachinery_name() {
		return machinery_name;
	}

	public String getMachinery_mobile() {
		return machinery_mobile;
	}

	public String getMachinery_status() {
		return machinery_status;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * 按create_time倒序排列（新的在前），与服务器返回的顺序一致，追加分页后重新排序不会打乱列表
	 */
	@Override
	public int compareTo(MachineryInfo another) {
		String mine = create_time == null ? "" : create_time;
		String other = another.create_time == null ? "" : another.create_time;
		// Comparing other with mine reverses the order, so the newest record comes first. A
		// missing time is read as an empty string, sorts after every non-empty time and does not
		// throw.
		return other.compareTo(mine);
	}
}
