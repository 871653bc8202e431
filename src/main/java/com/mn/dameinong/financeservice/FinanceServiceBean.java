/*
 * A Parcelable loan application record with an int id and status and the other fields as strings.
 * It is passed between screens and sorts newest first by default. compareTo compares create_time
 * strings in reverse, so Collections.sort puts later times before earlier ones. The parcel layout
 * is fixed as two ints followed by ten strings, written and read in the same order.
 */
package com.mn.dameinong.financeservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 功能：贷款申请实体类，loan_status：0待审核，1已通过，2已完成，3未通过
 *
 */
public class FinanceServiceBean implements Parcelable, Comparable<FinanceServiceBean> {

	private int id;
	private int loan_status;
	private String loan_amount;
	private String username;
	private String user_mobile;
	private String loan_propose;
	private String notpass_reason;
	private String use_of_date;
	private String user_address;
	private String id_front_img;
	private String id_back_img;
	private String create_time;

	/**
	 * Leaves ints at 0 and strings at null. There are no setters, so fields are filled by
	 * reflection or by the Parcel constructor.
	 */
	public FinanceServiceBean() {
	}

	public int getId() {
		return id;
	}

	public int getLoan_status() {
		return loan_status;
	}

	public String getLoan_amount() {
		return loan_amount;
	}

	public String getUsername() {
		return username;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public String getLoan_propose() {
		return loan_propose;
	}

	public String getNotpass_reason() {
		return notpass_reason;
	}

	public String getUse_of_date() {
		return use_of_date;
	}

	public String getUser_address() {
		return user_address;
	}

	public String getId_front_img() {
		return id_front_img;
	}

	public String getId_back_img() {
		return id_back_img;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * 按create_time倒序排列（新的在前），与服务器返回的顺序一致，追加分页后重新排序不会打乱列表
	 */
	@Override
	public int compareTo(FinanceServiceBean another) {
		// A null time is treated as an empty string. The empty string sorts before any other
		// string, so in this reversed order items with a null time come last.
		String mine = create_time == null ? "" : create_time;
		String other = another.create_time == null ? "" : another.create_time;
		// Reversed lexical comparison. For example, with mine "b" and other "a",
		// "a".compareTo("b") is negative, so this item sorts first. The result is only
		// chronological when all times share one fixed-width format.
		return other.compareTo(mine);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序必须与FinanceServiceBean(Parcel)的读取顺序一致
		dest.writeInt(id);
		dest.writeInt(loan_status);
		dest.writeString(loan_amount);
		dest.writeString(username);
		dest.writeString(user_mobile);
		dest.writeString(loan_propose);
		dest.writeString(notpass_reason);
		dest.writeString(use_of_date);
		dest.writeString(user_address);
		dest.writeString(id_front_img);
		dest.writeString(id_back_img);
		dest.writeString(create_time);
	}

	/**
	 * Parcel rebuilds instances through this public static CREATOR field, which it finds by name.
	 */
	public static final Parcelable.Creator<FinanceServiceBean> CREATOR = new Creator<FinanceServiceBean>() {

		@Override
		public FinanceServiceBean createFromParcel(Parcel source) {
			return new FinanceServiceBean(source);
		}

		@Override
		public FinanceServiceBean[] newArray(int size) {
			return new FinanceServiceBean[size];
		}
	};

	public FinanceServiceBean(Parcel source) {
		this.id = source.readInt();
		this.loan_status = source.readInt();
		this.loan_amount = source.readString();
		this.username = source.readString();
		this.user_mobile = source.readString();
		this.loan_propose = source.readString();
		this.notpass_reason = source.readString();
		this.use_of_date = source.readString();
		this.user_address = source.readString();
		this.id_front_img = source.readString();
		this.id_back_img = source.readString();
		this.create_time = source.readString();
	}
}
