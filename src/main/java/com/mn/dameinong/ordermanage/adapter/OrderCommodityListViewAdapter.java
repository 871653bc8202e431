/*
 * List adapter for the products inside one order. It reads the given list directly, binds each row
 * through a cached ViewHolder, and loads each product photo asynchronously with Universal Image
 * Loader.
 */
package com.mn.dameinong.ordermanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.merchant.bean.OrderDetailsBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单详情中的商品列表：每行显示商品图片、名称、单价和数量
 */
public class OrderCommodityListViewAdapter extends BaseAdapter {

	private List<OrderDetailsBean.OrderContent> listItems;
	private LayoutInflater listContainer;//视图容器
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public OrderCommodityListViewAdapter(Context context, List<OrderDetailsBean.OrderContent> listItems) {
		listContainer = LayoutInflater.from(context);
		// The list is kept by reference, so whoever owns it must call notifyDataSetChanged after
		// changing it.
		this.listItems = listItems;
		// The display options are fetched once and reused for every row.
		options = ImageConfig.getListOptions();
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
		// Rows have no stable id, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the list does not apply the row root's layout parameters
			// during inflation.
			convertView = listContainer.inflate(R.layout.listview_item_ordercommodity, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			// The holder is stored on the row so recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetailsBean.OrderContent item = listItems.get(position);
		holder.tv_name.setText(item.getProduct_name());
		// Price and quantity are shown as raw values with the ￥ and x prefixes. For example, price
		// 12.5 and number 3 give ￥12.5 and x3.
		holder.tv_price.setText("￥" + item.getPrice());
		holder.tv_number.setText("x" + item.getProduct_num());
		// 图片地址与订单列表相同，拼在固定的服务器地址后面
		imageLoader.displayImage("http://www.shop.example:8080" + item.getPhoto_url1(), holder.iv_pic, options);
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_price;
		TextView tv_number;
		ImageView iv_pic;
	}
}
