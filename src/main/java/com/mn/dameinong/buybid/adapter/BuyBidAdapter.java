/*
 * Shows BuyBid invitations as item_buy_bid rows. Each row holds the title and content joined
 * together, the created time shown as relative time when it parses, and a coloured status label
 * picked from the invitation status. setData swaps in a new list and redraws, and rows are reused
 * through a ViewHolder kept in the view's tag.
 */
package com.mn.dameinong.buybid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.R;
import com.mn.dameinong.buybid.bean.BuyBid;
import com.mn.dameinong.utils.DateTool;

import java.util.Date;
import java.util.List;

public class BuyBidAdapter extends BaseAdapter {
	/**
	 * Stores the reference as given; it must be non-null because getCount calls size on it.
	 */
	public void setData(List<BuyBid> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	private List<BuyBid> mData;
	private Context context;
	private LayoutInflater mInflater;

	public BuyBidAdapter(Context mContext, LayoutInflater inflater,
			List<BuyBid> data) {
		mInflater = inflater;
		mData = data;
		context = mContext;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the BuyBid item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_buy_bid, null);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();

		}
		BuyBid item = mData.get(position);

		// Joined with no separator, so title "A" and content "B" show as "AB"; a null part prints
		// as "null".
		vh.tvContent.setText(item.getTitle() + item.getContent());
		String time = item.getCreate_time();
		try {
			Date d = DateTool.stringTodate(time, "yyyy-MM-dd HH:mm:ss:SS");
			time = DateTool
					.timeComments(new Date().getTime() / 1000, d.getTime() / 1000);
		} catch (Exception e) {

		}
		vh.tvTime.setText(time);
		// Status must be non-null because equals is called on it; "0", "1" and "2" each set a
		// label and colour, and other values leave the previous label in place.
		if(item.getInvite_tender_status().equals("0")){
			vh.tvType.setTextColor(context.getResources().getColor(R.color.bid_no_text_color));
			vh.tvType.setText("待投标");
		}else if(item.getInvite_tender_status().equals("1")){
			vh.tvType.setTextColor(context.getResources().getColor(R.color.text_color));
			vh.tvType.setText("已投标");
		}else if(item.getInvite_tender_status().equals("2")){
			vh.tvType.setTextColor(context.getResources().getColor(R.color.bid_yes_text_color));
			vh.tvType.setText("已完成");
		}
		return convertView;
	}

	/**
	 * ViewUtils.inject fills these fields from their view ids when a row is first inflated.
	 */
	class ViewHolder {
		@ViewInject(R.id.textview_content)
		private TextView tvContent;
		@ViewInject(R.id.tv_time_id)
		private TextView tvTime;
		@ViewInject(R.id.textview_type)
		private TextView tvType;

	}
}
