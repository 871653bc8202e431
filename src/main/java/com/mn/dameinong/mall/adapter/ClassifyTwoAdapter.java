/*
 * A grid adapter for categories, with one image and one name per cell. When a cell is first
 * inflated, xUtils injects its two views into a ViewHolder kept as the view tag. Recycled cells
 * only rebind the name and ask the application to load the image. setData replaces the whole list
 * and redraws.
 */
package com.mn.dameinong.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.ClassifyBean;

import java.util.List;

/**
 * 分类网格：每格显示一个分类的图片和名称
 */
public class ClassifyTwoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ClassifyBean> mData;
	private AppApplication mApplication;

	public ClassifyTwoAdapter(LayoutInflater inflater, List<ClassifyBean> data,
			AppApplication application) {
		this.mInflater = inflater;
		this.mData = data;
		this.mApplication = application;
	}

	/**
	 * Takes the given list by reference and redraws at once. A later change to that list needs
	 * another notifyDataSetChanged.
	 */
	public void setData(List<ClassifyBean> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_classify_two, null);
			vh = new ViewHolder();
			// Fills the holder's annotated fields by looking up their ids inside convertView.
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ClassifyBean cb = mData.get(position);
		vh.tvName.setText(cb.getName());
		// Called on every bind, so a recycled cell gets the image for its new position rather than
		// keeping the old one.
		mApplication.displayImage(cb.getImg_url(), vh.ivPic);
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.iv_pic)
		ImageView ivPic;
		@ViewInject(R.id.textview_name)
		TextView tvName;
	}
}
