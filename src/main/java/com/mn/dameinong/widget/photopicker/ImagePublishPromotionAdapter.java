/*
 * Grid of chosen images followed by an add cell while the list is below the cap. Subclasses change
 * only the cap, through getMaxSize. The list belongs to the caller, who must notify the adapter
 * after changing it.
 */
package com.mn.dameinong.widget.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mn.dameinong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 促销活动的图片表格：已选图片，未满时最后一格（位置为图片数）是添加按钮；最多1张
 */
public class ImagePublishPromotionAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageItem> mDataList;

	public ImagePublishPromotionAdapter(Context context, List<ImageItem> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	/** 最多可选的图片数 */
	protected int getMaxSize() {
		return 1;
	}

	@Override
	public int getCount() {
		// With a cap of 1: no images gives 1 cell (the add cell), and one image gives 1 cell with
		// no add cell. A list over the cap shows only real images.
		return mDataList.size() >= getMaxSize() ? mDataList.size() : mDataList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no data item.
		return position < mDataList.size() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_publish, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
		// Position equal to the list size is the add cell, which exists only while below the cap.
		if (position == mDataList.size()) {
			// 添加图片
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.btn_add_pic);
		} else {
			ImageLoader.getInstance().displayImage("file://" + mDataList.get(position).sourcePath, imageView);
		}
		return convertView;
	}
}
