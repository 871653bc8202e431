/*
 * Maps a category record through xUtils' DbUtils onto the local table category_config, and passes
 * it between Android components as a Parcelable. All seven string fields are written to and read
 * from a Parcel in one fixed order. Only id, name, eid and img_url have getters, but level, pid
 * and order_by still travel through the parcel.
 */
package com.mn.dameinong.mall.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 
 * 功能：商品分类实体类，对应本地数据库表category_config，字段名即列名
 *
 */
@Table(name = "category_config")
public class ClassifyBean implements Parcelable {

	private String id;
	private String name;
	private String level;
	private String eid;
	private String img_url;
	private String pid;
	private String order_by;

	/**
	 * Kept as a no-argument constructor, since declaring the Parcel constructor removes the
	 * implicit default one.
	 */
	public ClassifyBean() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEid() {
		return eid;
	}

	public String getImg_url() {
		return img_url;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the object holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序必须与ClassifyBean(Parcel)的读取顺序一致
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(level);
		dest.writeString(eid);
		dest.writeString(img_url);
		dest.writeString(pid);
		dest.writeString(order_by);
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild instances. newArray
	 * serves typed arrays of the bean.
	 */
	public static final Parcelable.Creator<ClassifyBean> CREATOR = new Creator<ClassifyBean>() {

		@Override
		public ClassifyBean createFromParcel(Parcel source) {
			return new ClassifyBean(source);
		}

		@Override
		public ClassifyBean[] newArray(int size) {
			return new ClassifyBean[size];
		}
	};

	public ClassifyBean(Parcel source) {
		this.id = source.readString();
		this.name = source.readString();
		this.level = source.readString();
		this.eid = source.readString();
		this.img_url = source.readString();
		this.pid = source.readString();
		this.order_by = source.readString();
	}
}
