/*
 * Shows a list of Tender bids as item_bid_price rows, each with a detail section that opens and
 * closes, and keeps that open or closed state per position in a boolean array. The constructor and
 * setData reset that array so every row is collapsed, and toggle flips one entry and redraws. The
 * row's result area depends on the status the caller passes to setInviteTenderStatus. At 2 it
 * shows won or lost text from each tender's own status. Otherwise the submit image sends clicks,
 * with the row position, to the OnCheckBuyBid listener set through setOnCheck.
 */
package com.mn.dameinong.buybid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.R;
import com.mn.dameinong.buybid.bean.Tender;
import com.mn.dameinong.utils.DateTool;

import java.util.Date;
import java.util.List;

public class BidDetailAdapter extends BaseAdapter {
	/**
	 * One flag per list position, where true means the detail section is visible; its length has
	 * to equal mData's size.
	 */
	private boolean[] isExpanded;
	private List<Tender> mData;
	private Context context;
	private LayoutInflater mInflater;
	private int inviteTenderStatus;

	public void setData(List<Tender> mData) {
		this.mData = mData;
		// A fresh Java boolean array is all false, so replacing the data collapses every row.
		isExpanded = new boolean[this.mData.size()];
		notifyDataSetChanged();
	}

	public BidDetailAdapter(Context mContext, LayoutInflater inflater,
			List<Tender> data) {
		mInflater = inflater;
		mData = data;
		isExpanded = new boolean[mData.size()];
		context = mContext;
	}

	/**
	 * The position must be inside the array; the redraw makes getView reapply visibility to the
	 * rows on screen.
	 */
	public void toggle(int position) {
		isExpanded[position] = !isExpanded[position];
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the Tender at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A new row is inflated and xUtils fills the holder's fields from their @ViewInject ids; a
		// recycled row takes its holder back from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_bid_price, null);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();

		}
		// isExpanded is sized from the list in the constructor and setData, so a list mutated in place
		// without setData can index past its end here.
		if (isExpanded[position]) {
			vh.rlContent.setVisibility(View.VISIBLE);
		} else {
			vh.rlContent.setVisibility(View.GONE);

		}
		Tender item = mData.get(position);
		vh.tvContent.setText(item.getContent());
		String time = item.getCreate_time();
		// When create_time parses, the current time and the created time in seconds go to
		// DateTool.timeComments and its result is shown; if either call throws, the raw string is
		// kept.
		try {
			Date d = DateTool.stringTodate(time, "yyyy-MM-dd HH:mm:ss:SS");
			time = DateTool
					.timeComments(new Date().getTime() / 1000, d.getTime() / 1000);
		} catch (Exception e) {

		}
		vh.tvTime.setText(time);
		vh.tvNum.setText("投标数量:" + item.getNum());
		vh.tvNorms.setText("规格:" + item.getNorms());
		vh.tvSupplyTime.setText("供货时间:" + item.getSupply_time());
		vh.tvQuote.setText("销售报价:" + item.getQuote());
		// Only the value 2 shows results; any other value, including the default 0, wires the
		// confirm image instead.
		if (inviteTenderStatus == 2) {
			// Tender status "1" shows won and "0" shows lost, each in its own colour; any other
			// value leaves the result area unchanged.
			if ("1".equals(item.getTender_status())) {// 已确认中标
				vh.tvSubmit.setText("已中标");
				vh.tvSubmit.setTextColor(context.getResources().getColor(
						R.color.bid_yes_text_color));
				vh.ivSubmit.setVisibility(View.INVISIBLE);
			} else if ("0".equals(item.getTender_status())) {
				vh.tvSubmit.setText("未中标");
				vh.ivSubmit.setVisibility(View.INVISIBLE);
				vh.tvSubmit.setTextColor(context.getResources().getColor(
						R.color.bid_no_text_color));
			}
		} else {
			// The final position is captured when the row is bound, and each bind replaces the
			// listener on that image.
			vh.ivSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(v.getContext(), "招标结果确认", Toast.LENGTH_SHORT)
							.show();
					// The toast appears even when no listener has been registered.
					if (onCheck != null) {
						onCheck.onCheckBuyBid(position);
					}
				}

			});
		}

		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.tv_content_id)
		private TextView tvContent;
		@ViewInject(R.id.tv_num_id)
		private TextView tvNum;
		@ViewInject(R.id.tv_norms_id)
		private TextView tvNorms;
		@ViewInject(R.id.tv_supply_time_id)
		private TextView tvSupplyTime;
		@ViewInject(R.id.tv_quote_id)
		private TextView tvQuote;
		@ViewInject(R.id.tv_time_id)
		private TextView tvTime;
		@ViewInject(R.id.tv_submit_id)
		private TextView tvSubmit;
		@ViewInject(R.id.rl_hide)
		LinearLayout rlContent;
		@ViewInject(R.id.imageview_submit)
		private ImageView ivSubmit;
	}

	// 回调提交
	public interface OnCheckBuyBid {
		public void onCheckBuyBid(int position);
	}
	public void setInviteTenderStatus(int inviteTenderStatus) {
		this.inviteTenderStatus = inviteTenderStatus;
	}

	public void setOnCheck(OnCheckBuyBid onCheck) {
		this.onCheck = onCheck;
	}

	/**
	 * Stays null until setOnCheck is called.
	 */
	private OnCheckBuyBid onCheck;
}
