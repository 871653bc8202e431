/*
 * Lists ShoppingGoods entries for settlement, and each row shows the product photo, name, normal
 * price and quantity. It uses the item_clear_money_goods layout and the same holder ids as
 * ClearMoneyOrderAdapter, but it never reads the membership preference or the member price.
 * setList replaces the list and redraws, and getList returns that same reference.
 */
package com.mn.dameinong.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.GoodsBean;
import com.mn.dameinong.mall.model.ShoppingGoods;

import java.util.List;

public class ClearMoneyShopAdapter extends BaseAdapter {

	private List<ShoppingGoods> mList;

	private LayoutInflater mInflater;
	private AppApplication mApplication;

	/**
	 * Returns the adapter's own list, so changes made through it appear only after
	 * notifyDataSetChanged.
	 */
	public List<ShoppingGoods> getList() {
		return mList;
	}

	public void setList(List<ShoppingGoods> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	public ClearMoneyShopAdapter(List<ShoppingGoods> list,
			LayoutInflater inflater, AppApplication application) {
		this.mList = list;
		this.mInflater = inflater;
		this.mApplication = application;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated and bound once, and later binds reuse the holder stored in the
		// tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_clear_money_goods,
					null);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Each ShoppingGoods entry must carry a GoodsBean, because the row reads its photo, name
		// and price from it.
		GoodsBean goods = mList.get(position).getGoods();
		mApplication.displayImage(goods.getPhoto_url1(), vh.ivGoods);
		vh.tvName.setText(goods.getProduct_name());
		// The price string is shown as it is after the yuan sign, so "12.5" shows "￥12.5".
		vh.tvPrice.setText("￥" + goods.getPrice());
		// The quantity is followed by "件", so num 2 gives "2件".
		vh.tvNum.setText(mList.get(position).getNum() + "件");
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.roundedImageView1)
		ImageView ivGoods;
		@ViewInject(R.id.textview_name)
		TextView tvName;
		@ViewInject(R.id.textview_price)
		TextView tvPrice;
		@ViewInject(R.id.textview_num)
		TextView tvNum;

	}
}
