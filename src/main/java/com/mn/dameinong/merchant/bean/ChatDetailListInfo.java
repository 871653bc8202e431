/*
 * Holds one chat message as plain string fields and orders messages by their create_time text. The
 * comparison is a string comparison, so it follows time order only when every timestamp uses the
 * same fixed-width format.
 */
package com.mn.dameinong.merchant.bean;

/**
 * 
 * 功能：技术员问答的一条消息
 *
 */
public class ChatDetailListInfo implements Comparable<ChatDetailListInfo> {

	private String id;
	private String contents;
	private String role_type;
	private String content_type;
	private String img_url;
	private String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getRole_type() {
		return role_type;
	}

	public void setRole_type(String role_type) {
		this.role_type = role_type;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * 按create_time正序排列（旧的在上，新的在下），这就是聊天列表的显示顺序
	 */
	@Override
	public int compareTo(ChatDetailListInfo another) {
		// A null time counts as an empty string, so a message without a time sorts before all
		// others and does not throw.
		String mine = create_time == null ? "" : create_time;
		String other = another.create_time == null ? "" : another.create_time;
		return mine.compareTo(other);
	}
}
