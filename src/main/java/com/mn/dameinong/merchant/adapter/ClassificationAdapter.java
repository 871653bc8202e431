/*
 * Backs a ListView of goods categories with one row per ClassificationBean, showing the name and
 * the item count in parentheses. It reads the caller's list directly, so the caller edits that
 * list and calls notifyDataSetChanged to refresh.
 */
package com.mn.dameinong.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.merchant.bean.ClassificationBean;

import java.util.List;

/**
 * 商品分类列表：每行显示分类名称和该分类下的商品数量
 */
public class ClassificationAdapter extends BaseAdapter {

	private List<ClassificationBean> listItems;
	private LayoutInflater listContainer;

	class ViewHolder {
		TextView name;
		TextView number;
	}

	public ClassificationAdapter(Context context, List<ClassificationBean> listItems) {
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
		// No stable ids; the row id is just its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Rows are recycled. A row is inflated and its two TextViews cached in a ViewHolder tag
		// only when no convertView is offered.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = listContainer.inflate(R.layout.listview_item_classification, null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_classification_name);
			vh.number = (TextView) convertView.findViewById(R.id.tv_classification_number);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ClassificationBean item = listItems.get(position);
		vh.name.setText(item.getName());
		// A number of "12" shows as "(12)", and a null number shows as "(null)".
		vh.number.setText("(" + item.getNumber() + ")");
		return convertView;
	}

}
