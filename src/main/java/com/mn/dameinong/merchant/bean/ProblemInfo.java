/*
 * Holds one common question with title, content, time and first image, and sorts newest first by
 * create_time text.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：常见问题实体类
 *
 */
public class ProblemInfo implements Comparable<ProblemInfo> {

	private String title;
	private String content;
	private String create_time;
	private String img_url1;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getImg_url1() {
		return img_url1;
	}

	/**
	 * 按create_time倒序排列（新的在前），与服务器返回的顺序一致，追加分页后重新排序不会打乱列表
	 */
	@Override
	public int compareTo(ProblemInfo another) {
		String mine = create_time == null ? "" : create_time;
		String other = another.create_time == null ? "" : another.create_time;
		// Swapped arguments give descending order. A null time is read as an empty string and
		// sorts last.
		return other.compareTo(mine);
	}
}
