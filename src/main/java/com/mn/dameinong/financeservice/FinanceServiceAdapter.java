/*
 * Renders each FinanceServiceBean as a row with its formatted creation time, loan amount and a
 * colored status label. It keeps the list object it is given, so the owning activity's appends and
 * sorts show after notifyDataSetChanged. getCount, getItem and getView all index that one list.
 */
package com.mn.dameinong.financeservice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.log.LogUtils;
import com.mn.dameinong.utils.DateTool;

import java.text.ParseException;
import java.util.List;

public class FinanceServiceAdapter extends BaseAdapter {
	private Context mContext;
	private List<FinanceServiceBean> fsList;
	/**
	 * Labels for loan_status codes 0 to 3, in that order.
	 */
	private String LOANSTATUS0 = "待审核";
	private String LOANSTATUS1 = "已通过";
	private String LOANSTATUS2 = "已完成";
	private String LOANSTATUS3 = "未通过";

	public FinanceServiceAdapter(Context mContext, List<FinanceServiceBean> fsList) {
		this.fsList = fsList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return fsList.size();
	}

	@Override
	public Object getItem(int position) {
		return fsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, not a field of the bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its TextViews are looked up once, then kept in a ViewHolder tag
		// and reused when the list recycles the view.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_financeservice, null);
			holder = new ViewHolder();
			holder.createTime = (TextView) convertView.findViewById(R.id.create_time_tv_id);
			holder.loanAmount = (TextView) convertView.findViewById(R.id.loan_amount_tv_id);
			holder.loanStatus = (TextView) convertView.findViewById(R.id.loan_status_tv_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String time;
		try {
			// The date is set first; if DateTool throws ParseException, the amount and status
			// lines below are not reached for this row.
			time = DateTool.dateToString(fsList.get(position).getCreate_time());
			holder.createTime.setText(time);
			holder.loanAmount.setText("贷款金额:" + fsList.get(position).getLoan_amount().toString() + "元");
			int loanStatus = fsList.get(position).getLoan_status();
			// Only codes 0 to 3 set a label and color; any other code leaves the status view as it
			// was.
			if (loanStatus == 0) {
				holder.loanStatus.setText(LOANSTATUS0);
				holder.loanStatus.setTextColor(mContext.getResources().getColor(R.color.fs_status0));
			} else if (loanStatus == 1) {
				holder.loanStatus.setText(LOANSTATUS1);
				holder.loanStatus.setTextColor(mContext.getResources().getColor(R.color.fs_status1));
			} else if (loanStatus == 2) {
				holder.loanStatus.setText(LOANSTATUS2);
				holder.loanStatus.setTextColor(mContext.getResources().getColor(R.color.fs_status2));
			} else if (loanStatus == 3) {
				holder.loanStatus.setText(LOANSTATUS3);
				holder.loanStatus.setTextColor(mContext.getResources().getColor(R.color.fs_status3));
			}
		} catch (ParseException e) {
			LogUtils.e(e.getMessage());
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches a row's three TextViews so that getView skips findViewById on recycled rows.
	 */
	final class ViewHolder {
		private TextView createTime;
		private TextView loanAmount;
		private TextView loanStatus;
	}

}
