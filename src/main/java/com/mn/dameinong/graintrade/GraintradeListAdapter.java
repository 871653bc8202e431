/*
 * A list adapter for grain-for-sale posts. Each row shows the crop variety, weight, contact number
 * and post time. Rows are inflated once and their four TextViews are cached in a ViewHolder tag,
 * so recycled rows only rebind text. The list is read by reference on every call, so the caller
 * must notify the adapter after changing it.
 */
package com.mn.dameinong.graintrade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.merchant.bean.GrainTradeBean;

import java.util.List;

/**
 * 售粮信息列表：每行显示作物品种、重量、联系电话和发布时间；列表由调用方持有，改动后需通知适配器
 */
public class GraintradeListAdapter extends BaseAdapter{
	private List<GrainTradeBean> infos;
	private Context mContext;
	public GraintradeListAdapter(Context mContext, List<GrainTradeBean> mInfos) {
		this.infos = mInfos;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view == null) {
			// Inflated with a null root, so layout params on the item layout's root view are
			// ignored.
			view = View.inflate(mContext, R.layout.graintrade_list_item, null);
			holder = new ViewHolder();
			holder.cropVariety = (TextView) view.findViewById(R.id.crop_variety_tv_id);
			holder.weight = (TextView) view.findViewById(R.id.weight_tv_id);
			holder.userMobile = (TextView) view.findViewById(R.id.usermobile_tv_id);
			holder.time = (TextView) view.findViewById(R.id.time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		GrainTradeBean bean = infos.get(position);
		// The labels are added in code. A null field is shown as the word "null" after its label,
		// because string concatenation turns null into that text.
		holder.cropVariety.setText("作物品种:" + bean.getCrop_variety());
		holder.weight.setText("重量:" + bean.getWeight());
		holder.userMobile.setText("联系电话:" + bean.getUser_mobile());
		// The time is shown exactly as the server string, with no formatting.
		holder.time.setText(bean.getCreate_time());
		return view;
	}
	final  class ViewHolder{
		private TextView cropVariety,weight,userMobile,time;
	}

}
