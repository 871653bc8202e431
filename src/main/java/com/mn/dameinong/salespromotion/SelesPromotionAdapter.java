/*
 * Binds a list of seller promotion records to rows of an Android list. getView inflates the row
 * layout only when no recycled view is passed in, fills a ViewHolder through xUtils annotation
 * injection and keeps it as the view's tag. Each row then gets its name, description and start/end
 * times through setTextVeiwValue. Its image is loaded from HttpConfig.PIC_URL joined with the
 * item's image path. setmAllGoods swaps the backing list and asks the list to redraw.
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
import com.mn.dameinong.HttpConfig;
import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.SelesPromotionInfo;
import com.mn.dameinong.utils.DateTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

/**
 * 卖家活动列表页适配器
 */
public class SelesPromotionAdapter extends BaseAdapter {
	
	private Context mContext;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	//Adapter数据源
	private List<SelesPromotionInfo> selesPromotion;

	/**
	 * The list is stored by reference, and getCount calls size() on it, so it must not be null.
	 */
	public SelesPromotionAdapter(Context context, List<SelesPromotionInfo> allGoods) {
		mContext = context;
		selesPromotion = allGoods;
		options = ImageConfig.getListOptions();
	}

	public List<SelesPromotionInfo> getmAllGoods() {
		return selesPromotion;
	}

	public void setmAllGoods(List<SelesPromotionInfo> mAllGoods) {
		this.selesPromotion = mAllGoods;
		//刷新列表
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return selesPromotion.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the SelesPromotionInfo, so a caller wanting the
		// record must index the list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is built and its holder
		// attached once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.seles_promotion_list_item, null);
			
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// -------------------我的网络图片加载----------------------------------------------------
		final SelesPromotionInfo item = selesPromotion.get(position);
		// A name "Spring" shows as "商家活动名称:Spring". A null or empty name hides the whole TextView.
		setTextVeiwValue(holder.activity_name, item.getPromotion_name(), "商家活动名称:", "");
		setTextVeiwValue(holder.activity_detail, item.getPromotion_desc(), "商家活动详情:", "");
		
		imageLoader.displayImage(HttpConfig.PIC_URL + item.getImg_url1(), holder.iv_pic, options);

		// A ParseException from the start time also skips the end-time line. The exception is only
		// printed, and the row is still returned.
		try {
			setTextVeiwValue(holder.activity_start_time, DateTool.dateToString(item.getPromotion_start_time()), "活动开始时间:", "");
			setTextVeiwValue(holder.activity_end_time, DateTool.dateToString(item.getPromotion_end_time()), "活动结束时间:", "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//-------------------我的网络图片加载END------------------------------------------------
		
		return convertView;
	}
	
	//解决空值情况
		public void setTextVeiwValue(TextView tv,String text,String djStr,String dwStr){
			// Null and "" both count as empty.
			if(text!=null && !"".equals(text)){
				// 复用的行可能之前被隐藏过
				tv.setVisibility(View.VISIBLE);
				tv.setText(djStr + text + dwStr);
			}else{
				tv.setVisibility(View.GONE);
			}
		}

	/**
	 * ViewUtils.inject fills each field from the view whose id is given in its annotation.
	 */
	public class ViewHolder{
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
	}

}
