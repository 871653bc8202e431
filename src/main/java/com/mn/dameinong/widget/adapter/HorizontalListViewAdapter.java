/*
 * Binds a brand list to horizontal rows, loading each image through the shared ImageLoader.
 * Tapping a row opens the goods search for that brand. The Context inflates rows, while the
 * Activity starts the search screen.
 */
package com.mn.dameinong.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.mall.GoodsSearchActivity;
import com.mn.dameinong.mall.model.IndexGalleryItemData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商城首页品牌专区的横向列表：品牌图片和名称，点击打开该品牌的商品搜索
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context mContext;
	private Activity mActivity;
	private List<IndexGalleryItemData> mList;

	public HorizontalListViewAdapter(Context context, Activity activity, List<IndexGalleryItemData> list) {
		this.mContext = context;
		this.mActivity = activity;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, and the count follows its current size.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the item's own id, so they stay the same when positions change.
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with false takes layout params from the parent without attaching
			// the row to it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.horizontallistview_item, parent, false);
		}
		// final so the click listener can capture this row's item.
		final IndexGalleryItemData item = mList.get(position);
		ImageLoader.getInstance().displayImage(item.getImageUrl(), (ImageView) convertView.findViewById(R.id.imageView1));
		((TextView) convertView.findViewById(R.id.tv_brand_name)).setText(item.getBrandName());
		// A new listener is set on each bind, which replaces one left from the row's previous
		// brand when a row is recycled.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按品牌搜索商品
				Intent intent = new Intent(mActivity, GoodsSearchActivity.class);
				// The search screen reads the brand name under its BRANDNAME key.
				intent.putExtra(GoodsSearchActivity.BRANDNAME, item.getBrandName());
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}
}
