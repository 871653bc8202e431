/*
 * Holds one grain trade record (variety, weight, mobile, time) and sorts newest first by
 * create_time text.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：粮食交易信息实体类
 *
 */
public class GrainTradeBean implements Comparable<GrainTradeBean> {

	private String crop_variety;
	private String weight;
	private String user_mobile;
	private String create_time;

	public String getCrop_variety() {
		return crop_variety;
	}

	public String getWeight() {
		return weight;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * 按create_time倒序排列（新的在前），与服务器返回的顺序一致，追加分页后重新排序不会打乱列表
	 */
	@Override
	public int compareTo(GrainTradeBean another) {
		String mine = create_time == null ? "" : create_time;
		String other = another.create_time == null ? "" : another.create_time;
		// The arguments are swapped against natural order, so a later time string sorts ahead. A
		// null time becomes an empty string and sinks to the end.
		return other.compareTo(mine);
	}
}
