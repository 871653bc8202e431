/*
 * Fills each row of a list view from a list of ProductDetailsBean objects, showing the brand name,
 * online and member prices, units sold and a remote photo. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the child-view lookups run only once for each inflated row.
 * The photo is loaded asynchronously by the shared image loader from a fixed host prefix joined to
 * the item's photo path.
 */
package com.mn.dameinong.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.merchant.bean.ProductDetailsBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyShopsListViewAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes to this list show up only after the caller
	 * triggers notifyDataSetChanged on the adapter.
	 */
	private List<ProductDetailsBean> listItems;
	private LayoutInflater listContainer;

	class ViewHolder {
		TextView name;
		TextView price;
		TextView memberPrice;
		TextView sales_volume;

		ImageView pic;
	}

	private Context context;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	public MyShopsListViewAdapter(Context context, List<ProductDetailsBean> listItems) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;

		options = ImageConfig.getListOptions();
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
		ViewHolder vh = null;
		// A null convertView means there is no recycled row, so a new row is inflated and its
		// holder is stored in the tag; otherwise the stored holder is read back.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = listContainer.inflate(R.layout.listview_item_myshops, null);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.sales_volume = (TextView) convertView.findViewById(R.id.tv_sales_volume);
			vh.price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.memberPrice = (TextView) convertView.findViewById(R.id.tv_member_price);
			vh.pic = (ImageView) convertView.findViewById(R.id.iv_pic);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ProductDetailsBean items = listItems.get(position);

		// For a null entry the views are left untouched, so a recycled row keeps the text and
		// image of the item it last showed.
		if (items != null) {
			vh.name.setText(items.getBrand_name());
			vh.price.setText("网购价￥" + items.getPrice());
			vh.memberPrice.setText("会员价￥" + items.getMember_price());
			vh.sales_volume.setText("已售" + items.getSold_out());
			
			// The URL is made by plain string joining, so getPhoto_url1 must begin with its own
			// leading slash; without it the path runs into the port number.
			imageLoader.displayImage("http://www.shop-server.example:8080" + items.getPhoto_url1(),vh.pic, options);
		}

		return convertView;
	}

}
