/*
 * Holds one cart line: the line id, a quantity, a 0/1 selection flag and the GoodsBean it refers
 * to. It parcels those four values in order, nesting the GoodsBean through writeParcelable so the
 * product travels inside the line.
 */
package com.mn.dameinong.mall.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 功能：购物车中的一行：商品、数量和选中状态
 *
 */
public class ShoppingGoods implements Parcelable {

	private String id;
	/**
	 * Plain int with no bounds check. Whatever setNum receives, including 0 or a negative, is
	 * stored and parcelled.
	 */
	private int num;
	private int select;
	private GoodsBean goods;

	public ShoppingGoods() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Takes an int, not a boolean, so any value other than 0 or 1 is stored unchanged.
	 */
	public void setSelect(int select) {
		this.select = select;
	}

	public GoodsBean getGoods() {
		return goods;
	}

	public void setGoods(GoodsBean goods) {
		this.goods = goods;
	}

	/**
	 * 1表示选中，0表示未选中
	 */
	public int isSelect() {
		return select;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序必须与ShoppingGoods(Parcel)的读取顺序一致
		dest.writeString(id);
		dest.writeInt(num);
		dest.writeInt(select);
		// writeParcelable writes the class name before the contents, so the reader can find
		// GoodsBean.CREATOR. A null goods is written as null.
		dest.writeParcelable(goods, flags);
	}

	public static final Parcelable.Creator<ShoppingGoods> CREATOR = new Creator<ShoppingGoods>() {

		@Override
		public ShoppingGoods createFromParcel(Parcel source) {
			return new ShoppingGoods(source);
		}

		@Override
		public ShoppingGoods[] newArray(int size) {
			return new ShoppingGoods[size];
		}
	};

	public ShoppingGoods(Parcel source) {
		this.id = source.readString();
		this.num = source.readInt();
		this.select = source.readInt();
		// The class loader lets readParcelable resolve the GoodsBean class by name. A null written
		// above comes back as null.
		this.goods = source.readParcelable(GoodsBean.class.getClassLoader());
	}
}
