/*
 * Binds WantbidBean rows to the tender list item layout, and gives each row a bid button that
 * opens BidEditorActivity with that row's bean. The fragment's list is shared by reference.
 * setDate can swap in a different list and redraw at once. Views are cached per row in a
 * ViewHolder kept as the row's tag.
 */
package com.mn.dameinong.bid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.bid.BidEditorActivity;
import com.mn.dameinong.merchant.bean.WantbidBean;
import com.mn.dameinong.utils.DateUtil;

import java.util.List;

public class WantBidListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * The same list object that the fragment clears and fills; getCount reads its size live.
	 */
	private List<WantbidBean> listItems;
	/**
	 * Used both to inflate rows and to start BidEditorActivity from the bid button.
	 */
	private Context context;
	public WantBidListViewAdapter(Context context, List<WantbidBean> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	/**
	 * Replaces the list reference itself, so later changes must be made to the new list for the
	 * rows to follow them.
	 */
	public void setDate(List<WantbidBean> listItems){
		this.listItems = listItems;
		notifyDataSetChanged();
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
		// Views are looked up only when a row is first inflated; recycled rows take the holder
		// back from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.listview_item_wantbid, null);
			holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.tv_demand_quantity = (TextView) convertView.findViewById(R.id.tv_demand_quantity);
			holder.tv_specs = (TextView) convertView.findViewById(R.id.tv_specs);
			holder.tv_planting_crops = (TextView) convertView.findViewById(R.id.tv_planting_crops);
			holder.tv_planting_area = (TextView) convertView.findViewById(R.id.tv_planting_area);
			holder.tv_delivery_time = (TextView) convertView.findViewById(R.id.tv_delivery_time);
			holder.tv_cut_off_time = (TextView) convertView.findViewById(R.id.tv_cut_off_time);
			holder.tv_tender_time  = (TextView) convertView.findViewById(R.id.tv_tender_time);
			holder.btn_bid  = (Button) convertView.findViewById(R.id.btn_bid);
			holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
			holder.tv_product_type = (TextView) convertView.findViewById(R.id.tv_product_type);
			holder.tv_npk_matching = (TextView) convertView.findViewById(R.id.tv_npk_matching);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture this row's bean.
		final WantbidBean	items = listItems.get(position);
		// A null entry binds nothing and adds no listener.
		if(items != null){
			holder.tv_item_name.setText(items.getTitle());
			holder.tv_demand_quantity.setText(items.getNum());
			holder.tv_specs.setText(items.getNorms());
			holder.tv_planting_crops.setText(items.getCrop());
			holder.tv_planting_area.setText(items.getArea());
			holder.tv_delivery_time.setText(DateUtil.parseDateString(items.getSupply_time()));
			holder.tv_cut_off_time.setText("报价截止时间:"+DateUtil.parseDateString(items.getQuote_ent_time()));
			holder.tv_tender_time.setText(DateUtil.parseDateString(items.getCreate_time()));
			// A new listener is set on every bind and replaces the one from the row's earlier use,
			// so a recycled button always opens the bean now shown.
			holder.btn_bid.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The bean goes into the intent as an extra, so WantbidBean has to match one
					// of Intent's putExtra types, such as Serializable or Parcelable, for this
					// call to compile.
					intent.putExtra("wantbidbean", items);
					intent.setClass(context, BidEditorActivity.class);
					// Started from the context the fragment passed in, which is its activity.
					context.startActivity(intent);
				}
			});
			 holder.tv_brand_name.setText(items.getBrand_name());
			 holder.tv_product_type.setText(items.getProduct_type());
			 holder.tv_npk_matching.setText(items.getNpk_matching());
		}
		return convertView;
	}

	/**
	 * Holds the row's eleven text views and its bid button, so findViewById runs once per inflated
	 * row.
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
		Button   btn_bid;
		TextView tv_brand_name;
		TextView tv_product_type;
		TextView tv_npk_matching;
	}
}
