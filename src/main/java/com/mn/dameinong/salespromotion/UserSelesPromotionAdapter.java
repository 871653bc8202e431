/*
 * Binds promotion summaries to rows showing name, description, cover image, start and end time,
 * and a read-status marker. Rows are recycled through a ViewHolder injected by xUtils, and text
 * goes through setTextVeiwValue, which hides empty values. Universal Image Loader loads the cover
 * image asynchronously with list options taken from ImageConfig once in the constructor.
 * DateTool.dateToString formats the dates, and its ParseException is caught per row.
 */
package com.mn.dameinong.salespromotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.SelesPromotionInfo;
import com.mn.dameinong.utils.DateTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

public class UserSelesPromotionAdapter extends BaseAdapter {

	private Context mContext;
	private List<SelesPromotionInfo> selesPromotion;
	/**
	 * Shared Universal Image Loader singleton; displayImage loads into the row's view
	 * asynchronously using options.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	public List<SelesPromotionInfo> getmAllGoods() {
		return selesPromotion;
	}

	public void setmAllGoods(List<SelesPromotionInfo> mAllGoods) {
		this.selesPromotion = mAllGoods;
		this.notifyDataSetChanged();
	}

	public UserSelesPromotionAdapter(Context context,
			List<SelesPromotionInfo> allGoods) {
		this.mContext = context;
		this.selesPromotion = allGoods;
		options = ImageConfig.getListOptions();
	}

	public class ViewHolder {

		@ViewInject(R.id.iv_pic)
		ImageView iv_pic;
		@ViewInject(R.id.activity_name)
		TextView activity_name;
		@ViewInject(R.id.activity_detail)
		TextView activity_detail;
		@ViewInject(R.id.activity_start_time)
		TextView activity_start_time;
		@ViewInject(R.id.activity_end_time)
		TextView activity_end_time;
		@ViewInject(R.id.activity_read_status)
		TextView activity_read_status;
	}

	@Override
	public int getCount() {
		return selesPromotion.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.seles_promotion_list_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SelesPromotionInfo item = selesPromotion.get(position);
		setTextVeiwValue(holder.activity_name, item.getPromotion_name(), "商家活动名称:", "");
		setTextVeiwValue(holder.activity_detail, item.getPromotion_desc(), "商家活动详情:", "");
		// The record's image path is appended to a fixed server address to form the request URL.
		imageLoader.displayImage("http://www.shop.example:8080"+item.getImg_url1(), holder.iv_pic, options);
		// If the start time fails to parse, the end time and read marker are skipped for this row,
		// so a recycled row keeps what its previous item set for them.
		try {
			setTextVeiwValue(holder.activity_start_time, DateTool.dateToString(item.getPromotion_start_time()), "活动开始时间:", "");
			setTextVeiwValue(holder.activity_end_time, DateTool.dateToString(item.getPromotion_end_time()), "活动结束时间:", "");
			// The marker shows only when read_status equals the string 1; null or any other value
			// hides it, which also resets recycled rows.
			if(item.getRead_status()!=null&&item.getRead_status().equals("1")){
				holder.activity_read_status.setVisibility(View.VISIBLE);
			}else{
				holder.activity_read_status.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Shows startParam + value + endParam, or hides the view with GONE when value is null or
	 * empty; a recycled row is made visible again when a later item has a value.
	 */
	public void setTextVeiwValue(TextView textView, String value,
			String startParam, String endParam) {
		if (value == null || "".equals(value)) {
			textView.setVisibility(View.GONE);
		} else {
			// recycled rows may have been hidden for an earlier item
			textView.setVisibility(View.VISIBLE);
			textView.setText(startParam + value + endParam);
		}
	}
}
