/*
 * Binds MyBidBean rows to the my-bids list item layout. Most fields come from each bean's nested
 * tender details, and the bid outcome comes from the bean itself. The list is held by reference,
 * so the fragment's changes appear once it calls notifyDataSetChanged. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.mn.dameinong.bid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.merchant.bean.MyBidBean;
import com.mn.dameinong.utils.DateUtil;

import java.util.List;

public class MyBidListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * The same list object the fragment fills, so getCount always reads its current size.
	 */
	private List<MyBidBean> listItems;
	private Context context;
	/**
	 * Held in a field rather than a local; each row starts it over, so a row whose bean is null
	 * binds no tender details.
	 */
	private MyBidBean.MyBidDetails details;
	/**
	 * The context is kept for reading color resources when a row's status is bound.
	 */
	public MyBidListViewAdapter(Context context, List<MyBidBean> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
		// Only a newly inflated row looks up its views; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.listview_item_mybid, null);
			holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.tv_demand_quantity = (TextView) convertView.findViewById(R.id.tv_demand_quantity);
			holder.tv_specs = (TextView) convertView.findViewById(R.id.tv_specs);
			holder.tv_planting_crops = (TextView) convertView.findViewById(R.id.tv_planting_crops);
			holder.tv_planting_area = (TextView) convertView.findViewById(R.id.tv_planting_area);
			holder.tv_delivery_time = (TextView) convertView.findViewById(R.id.tv_delivery_time);
			holder.tv_cut_off_time = (TextView) convertView.findViewById(R.id.tv_cut_off_time);
			holder.tv_tender_time  = (TextView) convertView.findViewById(R.id.tv_tender_time);
			holder.tv_is_bid  = (TextView) convertView.findViewById(R.id.tv_is_bid);
			holder.tv_brand_name  = (TextView) convertView.findViewById(R.id.tv_brand_name);
			holder.tv_product_type  = (TextView) convertView.findViewById(R.id.tv_product_type);
			holder.tv_npk_matching  = (TextView) convertView.findViewById(R.id.tv_npk_matching);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry in the list is allowed here and leaves details null.
		MyBidBean items = listItems.get(position);
		details = null;
		if(items != null){
			details  =  items.getInvite_tender();
		}
		if(details!=null){
			holder.tv_item_name.setText(details.getTitle());
			holder.tv_demand_quantity.setText(details.getNum());
			holder.tv_specs.setText(details.getNorms());
			holder.tv_planting_crops.setText(details.getCrop());
			holder.tv_planting_area.setText(details.getArea());
			// Supply, cut-off and creation times are all formatted by DateUtil.parseDateString
			// before display.
			holder.tv_delivery_time.setText(DateUtil.parseDateString(details.getSupply_time()));
			// The cut-off time is shown after a fixed label prefix; the other two times are shown
			// bare.
			holder.tv_cut_off_time.setText("报价截止时间："+DateUtil.parseDateString(details.getQuote_ent_time()));
			holder.tv_tender_time.setText(DateUtil.parseDateString(details.getCreate_time()));
			holder.tv_brand_name.setText(details.getBrand_name());
			holder.tv_product_type.setText(details.getProduct_type());
			holder.tv_npk_matching.setText(details.getNpk_matching());
			// The status is read from the bean, not the details. A null status shows the first
			// label in the same color as a win, "1" shows a win, and any other value, including
			// "0", shows as not won in the other color.
			if(items.getTender_status()==null){
				holder.tv_is_bid.setText("进行中");
				holder.tv_is_bid.setTextColor(context.getResources().getColor(R.color.bid_yes_text_color));
			}
			// tender_status   0--未中标， 1--中标
			else if(items.getTender_status().equals("1")){
				holder.tv_is_bid.setText("已中标");
				holder.tv_is_bid.setTextColor(context.getResources().getColor(R.color.bid_yes_text_color));
			}else{
				holder.tv_is_bid.setText("未中标");
				holder.tv_is_bid.setTextColor(context.getResources().getColor(R.color.bid_no_text_color));
			}
		}
		return convertView;
	}

	/**
	 * Caches the twelve views of one row, so each inflated row calls findViewById only once.
	 */
	class ViewHolder {
		TextView tv_item_name;
		TextView tv_demand_quantity;
		TextView tv_specs;
		TextView tv_planting_crops;
		TextView tv_planting_area;
		TextView tv_delivery_time;
		TextView tv_cut_off_time;
		TextView tv_tender_time;
		TextView tv_is_bid;
		TextView tv_brand_name;
		TextView tv_product_type;
		TextView tv_npk_matching;
	}
}
