/*
 * Binds a list of promotion product records to the rows of a list item layout and reports taps on
 * each row's delete label to a registered listener. getView reuses recycled rows through a
 * ViewHolder whose fields xUtils binds once per inflated row. It then writes each field through
 * setTextVeiwValue, which hides a label whose value is null or empty. The list is held by
 * reference, so setmAllGoods swaps it and triggers a redraw. Delete taps reach a listener only
 * after setOnDeleteCickListenter has been called.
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

public class UpdateSelesPromotionAdapter extends BaseAdapter {

	/**
	 * Null until setOnDeleteCickListenter is called; the click handler checks for null, so delete
	 * taps do nothing before a listener is set.
	 */
	private OnDeleteClick selesDeleteClickListener;

	private Context mContext;
	private AppApplication mApplication;
	private List<UpdateSelesPromotionInfo.HistorySelesPromotionInfo> selesPromotion;
	private UpdateSelesPromotionActivity updateSeles;

	public List<UpdateSelesPromotionInfo.HistorySelesPromotionInfo> getmAllGoods() {
		return selesPromotion;
	}

	/**
	 * Replaces the backing list by reference and notifies observers, so the list view re-queries
	 * getCount and getView against the new data.
	 */
	public void setmAllGoods(List<UpdateSelesPromotionInfo.HistorySelesPromotionInfo> mAllGoods) {
		this.selesPromotion = mAllGoods;
		this.notifyDataSetChanged();
	}

	public UpdateSelesPromotionAdapter(UpdateSelesPromotionActivity updateSeles, Context context,
			AppApplication application,
			List<UpdateSelesPromotionInfo.HistorySelesPromotionInfo> allGoods) {
		this.mContext = context;
		this.mApplication = application;
		this.selesPromotion = allGoods;
		this.updateSeles = updateSeles;
	}

	public class ViewHolder {

		@ViewInject(R.id.seles_icon)
		RoundedImageView imageview;
		@ViewInject(R.id.seles_price)
		TextView seles_price;
		@ViewInject(R.id.user_crop)
		TextView user_crop;
		@ViewInject(R.id.seles_delete)
		TextView seles_delete;
		@ViewInject(R.id.tv_brand_name)
		TextView tvBrandName;// 品牌
		@ViewInject(R.id.tv_product_type)
		TextView tvProductType;// 剂型
		@ViewInject(R.id.tv_product_name)
		TextView tvProductName;// 名称
		@ViewInject(R.id.tv_npk_matching)
		TextView tvNpkMatching;// 配比
		@ViewInject(R.id.tv_content_total)
		TextView tvContentTotal;// 总养
		@ViewInject(R.id.tv_norms)
		TextView tvNorms;// 规格
		@ViewInject(R.id.tv_price)
		TextView tvPrice;// 出厂价(拿货价)
		@ViewInject(R.id.ll_content)
		LinearLayout llContent;
		@ViewInject(R.id.tv_sold_out)
		TextView tvSoldOut;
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
		// Only a freshly inflated row is injected and tagged; a recycled row carries its holder in
		// its tag, so both branches yield the same holder type.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.update_seles_promotion_list_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The item is final so the click listener created below captures the record for this
		// position.
		final UpdateSelesPromotionInfo.HistorySelesPromotionInfo item = selesPromotion.get(position);

		setTextVeiwValue(holder.tvBrandName, item.getBrand_name(), "", "");
		// For products named 种子 the type label shows the crop instead of the product type.
		if ("种子".equals(item.getProduct_name())) {
			setTextVeiwValue(holder.tvProductType, item.getCrop(), "", "");
		} else {
			setTextVeiwValue(holder.tvProductType, item.getProduct_type(), "", "");
		}
		setTextVeiwValue(holder.tvProductName, item.getProduct_name(), "", "");
		setTextVeiwValue(holder.tvNpkMatching, item.getNpk_matching(), "", "");
		setTextVeiwValue(holder.tvContentTotal, item.getTotal_content(), "", "");
		setTextVeiwValue(holder.tvNorms, item.getNorms(), "规格:", "");
		setTextVeiwValue(holder.tvPrice, item.getPrice(), "￥", "");
		// The prefix and suffix wrap the raw value: a promotion price of 12.5 shows as 促销价￥12.5元,
		// while an empty price hides the label.
		setTextVeiwValue(holder.seles_price, item.getPromotion_price(), "促销价￥", "元");
		setTextVeiwValue(holder.tvSoldOut, item.getSold_out(),"已售","");
		setTextVeiwValue(holder.user_crop, "不知道是哪个字段了", "适用作物", "");

		mApplication.displayImage(item.getPhoto_url1(), holder.imageview);

		// A new listener is set on every bind and replaces the one left by the row's previous
		// item, so a recycled row reports the code and id of the item it currently shows.
		holder.seles_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (selesDeleteClickListener != null) {
					selesDeleteClickListener.onDeleteClick(item.getCode(),item.getId());
				}
			}
		});
		return convertView;
	}

	/**
	 * Shows startParam + value + endParam, or hides the view with GONE so its space collapses; for
	 * example, norms 50kg with prefix 规格: gives 规格:50kg.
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

	public void setOnDeleteCickListenter(
			OnDeleteClick textViewListener) {
		selesDeleteClickListener = textViewListener;
	}

	/**
	 * Receives the code and id of the row whose delete label was tapped.
	 */
	public interface OnDeleteClick {
		public void onDeleteClick(String code,String id);
	}

}
