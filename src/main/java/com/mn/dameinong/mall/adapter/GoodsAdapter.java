/*
 * Renders goods for purchase as rows with brand, type, name, NPK ratio, total content,
 * specification, current price, crossed-out original price, sold count and a buy button. Every
 * text field goes through setTextVeiwValue, which hides the view when the value is null or empty
 * and otherwise adds a prefix and suffix. A tap on the buy button passes the row position to the
 * OnItemPutIntoCart listener. setList swaps the list and redraws, and getList returns that
 * reference.
 */
package com.mn.dameinong.mall.adapter;

import android.graphics.Paint;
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
import com.mn.dameinong.mall.model.GoodsBean;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	private List<GoodsBean> mList;
	private LayoutInflater mInflater;
	private AppApplication mApplication;
	/**
	 * Can be null, and buy taps are then ignored.
	 */
	private OnItemPutIntoCart onItemPutIntoCharListener;

	public List<GoodsBean> getList() {
		return mList;
	}

	public void setList(List<GoodsBean> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	public GoodsAdapter(List<GoodsBean> list, LayoutInflater inflater,
			AppApplication application) {
		this.mList = list;
		this.mInflater = inflater;
		this.mApplication = application;
	}
	
	@Override
	public int getCount() {

		return mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_goods_buy, null);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		GoodsBean bean = mList.get(position);
		setTextVeiwValue(vh.tvBrandName, bean.getBrand_name(), "", "");
		// When the product name equals "种子", the crop fills the type slot, and otherwise the
		// product type does.
		if ("种子".equals(bean.getProduct_name())) {
			setTextVeiwValue(vh.tvProductType, bean.getCrop(), "", "");
		} else {
			setTextVeiwValue(vh.tvProductType, bean.getProduct_type(), "", "");
		}
		setTextVeiwValue(vh.tvProductName, bean.getProduct_name(), "", "");
		setTextVeiwValue(vh.tvNpkMatching, bean.getNpk_matching(), "", "");
		setTextVeiwValue(vh.tvContentTotal, bean.getTotal_content(), "", "");
		// The specification gets the prefix "规格:", so norms "50kg" shows "规格:50kg".
		setTextVeiwValue(vh.tvNorms, bean.getNorms(), "规格:", "");
		// The price gets both a prefix and a suffix, so "12" shows "￥12元", and the real price
		// below is formatted the same way.
		setTextVeiwValue(vh.tvPrice, bean.getPrice(), "￥", "元");
		setTextVeiwValue(vh.tvRealPrice, bean.getReal_price(), "￥", "元");
		// Strike-through is added to the paint's other flags, so the original price is drawn
		// crossed out.
		vh.tvRealPrice.getPaint().setFlags(vh.tvRealPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The sold count gets the prefix "已售", so "30" shows "已售30", and a null or empty count
		// hides the view.
		setTextVeiwValue(vh.tvSoldOut, bean.getSold_out(), "已售", "");
		// A new listener is set on each bind so that a reused button reports the position of its
		// current row.
		vh.btnBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onItemPutIntoCharListener != null){
					onItemPutIntoCharListener.onItemPutIntoChart(position);
				}
				
			}
		});
		// The photo is loaded last, through the application's displayImage, into the reused
		// ImageView.
		mApplication.displayImage(bean.getPhoto_url1(), vh.ivGoods);
		return convertView;
	}

	public void setOnItemPutIntoCharListener(
			OnItemPutIntoCart onItemPutIntoCharListener) {
		this.onItemPutIntoCharListener = onItemPutIntoCharListener;
	}

	class ViewHolder {
		@ViewInject(R.id.roundedImageView1)
		ImageView ivGoods;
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
		@ViewInject(R.id.tv_price)
		TextView tvPrice;
		@ViewInject(R.id.tv_real_price)
		TextView tvRealPrice;
		@ViewInject(R.id.tv_sold_out)
		TextView tvSoldOut;
		@ViewInject(R.id.button_buy)
		TextView btnBuy;
		

	}
	
	/**
	 * A null or empty value hides the view with GONE; a value shows it again, so a recycled row
	 * shows a later item's value.
	 */
	public void setTextVeiwValue(TextView view,String value,String startParam,String endParam){
		// The prefix and suffix wrap only a value that is present, so a value "" or null gives no
		// "￥元" text, and the view is hidden.
		if (!(value == null || "".equals(value))) {
			view.setText(startParam + value +endParam);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Receives the position of the row whose buy button was tapped, which indexes getList().
	 */
	public interface OnItemPutIntoCart{
		public void onItemPutIntoChart(int position);
	}
}
