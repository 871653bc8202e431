/*
 * Turns each OrderDetailsBean in a caller-owned list into one row showing product names, order
 * code, consignee, creation time, payment method and a thumbnail. The adapter keeps a reference to
 * the caller's list, so getCount and getView see whatever the caller added or cleared before
 * calling notifyDataSetChanged. Rows are recycled: a view is inflated only when convertView is
 * null, and its child views are cached in a ViewHolder stored as the view's tag.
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
import com.mn.dameinong.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderManageListViewAdapter extends BaseAdapter{

	private Context context;//运行上下文
	private List<OrderDetailsBean> listItems;
	private LayoutInflater listContainer;//视图容器
    /**
     * Shared ImageLoader singleton; display options come from ImageConfig's list settings.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
	
	public OrderManageListViewAdapter(Context context,List<OrderDetailsBean> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);//创建视图容器并设置上下文
		this.listItems = listItems;
		options = ImageConfig.getListOptions();
	}
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null and 0 below; callers in this package read beans from their own lists by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A recycled row reuses the ViewHolder kept in its tag, so findViewById runs only once per
		// inflated view.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.listview_item_ordermanage, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_OrderNumber = (TextView) convertView.findViewById(R.id.tv_OrderNumber);
			holder.tv_consignee = (TextView) convertView.findViewById(R.id.tv_consignee);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvPayType=(TextView) convertView.findViewById(R.id.tv_pay_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrderDetailsBean items =  listItems.get(position);
		
		if(items != null){
			holder.tv_name.setText(items.getProduct_names());
			holder.tv_OrderNumber.setText("订单号："+items.getOrder_code());
			holder.tv_consignee.setText("收货人："+items.getConsignee());
			holder.tv_time.setText(DateUtil.parseDateString(items.getCreate_time()));
			// Comparing from the literal keeps a null pay type safe: "1" shows cash on delivery,
			// and any other value, null included, shows online payment.
			if("1".equals(items.getPay_type())){
				holder.tvPayType.setText("支付方式:货到付款");
			}else{
				holder.tvPayType.setText("支付方式:在线支付");
			}
			// Only the first item's photo_url1 is loaded, appended to a fixed host prefix; an
			// order with no items leaves the image view as it was.
			if(items.getItems()!=null&&items.getItems().size()>0){
				imageLoader.displayImage("http://www.shop.example:8080"+items.getItems().get(0).getPhoto_url1(), holder.iv_pic, options);
			}
		}
		return convertView;
	}
	/**
	 * Holds a row's child views so that binding skips repeated lookups.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_OrderNumber;
		TextView tv_consignee;
		TextView tv_time;
		ImageView iv_pic;
		TextView tvPayType;
	}
}
