/*
 * Shows a list of sales-promotion history records as rows, reusing inflated row views through a
 * holder stored in each view's tag. getView fills each row through setTextVeiwValue, which hides
 * any field whose value is null or empty. A tap on a row's order text is passed, with that row's
 * record, to the listener set through setOnOrderCickListenter. The list can be replaced later with
 * setmAllGoods, which refreshes the view.
 */
package com.mn.dameinong.salespromotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.UpdateSelesPromotionInfo;
import com.mn.dameinong.widget.view.RoundedImageView;

import java.util.List;

public class UserSelesPromotionDetailAdapter  extends BaseAdapter {
	/**
	 * Backing rows; getCount reads its size directly, so it must be non-null before the adapter is
	 * attached.
	 */
	private List<UpdateSelesPromotionInfo.HistorySelesPromotionInfo> selesPromotion;
	private Context mContext;
	private AppApplication mApplication;
	public List<UpdateSelesPromotionInfo.HistorySelesPromotionInfo> getmAllGoods() {
		return selesPromotion;
	}

	public void setmAllGoods(List<UpdateSelesPromotionInfo.HistorySelesPromotionInfo> mAllGoods) {
		this.selesPromotion = mAllGoods;
		 notifyDataSetChanged();
	}
	public UserSelesPromotionDetailAdapter(Context context, AppApplication application
			,List<UpdateSelesPromotionInfo.HistorySelesPromotionInfo> allGoods) {
		this.mContext = context;
		mApplication = application;
		selesPromotion = allGoods;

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
			ViewHolder holder = null;
		// On first use a row is inflated and ViewUtils.inject fills the holder's annotated fields
		// by id; the holder is then kept as the view's tag so recycled rows skip both steps.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.user_seles_promotion_detail_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		final UpdateSelesPromotionInfo.HistorySelesPromotionInfo item = selesPromotion.get(position);
		setTextVeiwValue(holder.tvBrandName,item.getBrand_name(),"","");
		// For seed products the product-type view shows the crop instead, so one view carries
		// either field.
		if ("种子".equals(item.getProduct_name())){
			setTextVeiwValue(holder.tvProductType,item.getCrop(),"","");
		}
		else
		{
            setTextVeiwValue(holder.tvProductType,item.getProduct_type(),"","");
		}

		setTextVeiwValue(holder.tvProductName,item.getProduct_name(),"","");
		setTextVeiwValue(holder.tvNpkMatching,item.getNpk_matching(),"","");
		setTextVeiwValue(holder.tvContentTotal,item.getTotal_content(),"","");

		// The prefix goes before the value, so a norms value of "50kg" shows as "规格:50kg"; an
		// empty value hides the view and drops the prefix.
		setTextVeiwValue(holder.tvNorms,item.getNorms(),"规格:","");
		setTextVeiwValue(holder.seles_price,item.getPromotion_price(),"促销价￥","");
        setTextVeiwValue(holder.tvPrice,item.getPrice(),"￥","");
		setTextVeiwValue(holder.tvSoldOut,item.getSold_out(),"已售","");
		// A fixed non-empty literal is passed, so this view is always visible with the "适用作物"
		// prefix.
		setTextVeiwValue(holder.user_crop,"不知道是哪个字段了","适用作物","");

		mApplication.displayImage(item.getPhoto_url1(), holder.imageview);

		// A new listener is set on each bind and captures the final item, so a recycled view
		// reports its current row's record; if no listener is set, taps do nothing.
		holder.order_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderClickListener != null){
					orderClickListener.onOrderClick(item);
				}
			}
		});

		return convertView;
	}

	/**
	 * 设置控件的值，如果控件绑定的字段值为空则隐藏控件
	 */
	public void setTextVeiwValue(TextView viewText,String bindingValue,String begingValue,String endValue){
		if(bindingValue == null || "".equals(bindingValue)){
			viewText.setVisibility(View.GONE);
		}else{
			// Visibility is set back to VISIBLE because a recycled view may have been hidden for
			// an earlier row's empty value.
			viewText.setVisibility(View.VISIBLE);
			viewText.setText(begingValue + bindingValue + endValue);
		}
	}

	/**
	 * Fields are filled by ViewUtils.inject from the ids in user_seles_promotion_detail_item.
	 */
	public class ViewHolder {
		@ViewInject(R.id.ll_content)
		LinearLayout llContent;
		@ViewInject(R.id.seles_icon)
        RoundedImageView imageview;

		@ViewInject(R.id.tv_brand_name)
		TextView tvBrandName;
		@ViewInject(R.id.tv_product_type)
		TextView tvProductType;
		@ViewInject(R.id.tv_product_name)
		TextView tvProductName;
		@ViewInject(R.id.tv_npk_matching)
		TextView tvNpkMatching;
		@ViewInject(R.id.tv_content_total)
		TextView tvContentTotal;
		@ViewInject(R.id.tv_norms)
		TextView tvNorms;
		@ViewInject(R.id.seles_price)
        TextView seles_price;
		@ViewInject(R.id.tv_price)
		TextView tvPrice;
		@ViewInject(R.id.tv_sold_out)
		TextView tvSoldOut;
		@ViewInject(R.id.order_text)
        TextView order_text;
		@ViewInject(R.id.user_crop)
		TextView user_crop;
	}

	public interface OnOrderClick{
		void onOrderClick(UpdateSelesPromotionInfo.HistorySelesPromotionInfo selesPromotionInfo);
	}
	/**
	 * Stays null until setOnOrderCickListenter is called.
	 */
	private OnOrderClick orderClickListener;

	public void setOnOrderCickListenter(OnOrderClick textViewListener){
		this.orderClickListener = textViewListener;
	}
}
