/*
 * Shows a caller-owned list of customers, one row each with name and mobile number. Each row is
 * inflated once and its two TextViews are cached in a ViewHolder stored as the view tag, so
 * recycled rows only rebind their text.
 */
package com.mn.dameinong.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.merchant.bean.CustomerlistBean;

import java.util.List;

/**
 * 客户列表：每行显示客户姓名和手机号
 */
public class CustomerListViewAdapter extends BaseAdapter {

	/**
	 * Held by reference. After changing it, the caller must call notifyDataSetChanged.
	 */
	private List<CustomerlistBean> listItems;
	private LayoutInflater listContainer;

	class ViewHolder {
		TextView name;
		TextView phone;
	}

	public CustomerListViewAdapter(Context context, List<CustomerlistBean> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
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
			// Inflated with a null parent, so layout params set on the item layout's root view are
			// ignored.
			convertView = listContainer.inflate(R.layout.listview_item_customer, null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CustomerlistBean item = listItems.get(position);
		// The displayed name comes from the purchaser-name field, not from a generic name field.
		vh.name.setText(item.getMobile_user_name_purchaser());
		vh.phone.setText(item.getMobile());
		return convertView;
	}

}
