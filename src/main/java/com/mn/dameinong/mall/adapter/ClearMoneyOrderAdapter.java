/*
 * Lists the goods of an order being settled, and each row shows the photo, name, price and
 * quantity taken from a ShoppingGoods entry and its GoodsBean. Which price is shown depends on the
 * is_member preference, which is read again at every bind: "0" shows the normal price and any
 * other value shows the member price. setList replaces the list and redraws, and getList returns
 * the same list reference.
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
import com.mn.dameinong.utils.PreferencesUtil;

import java.util.List;

public class ClearMoneyOrderAdapter extends BaseAdapter {

	/**
	 * Overwritten from preferences at the start of each getView, so the initial "0" never decides
	 * which price a row shows.
	 */
	String isMember = "0";
	private List<ShoppingGoods> mList;

	private LayoutInflater mInflater;
	private AppApplication mApplication;

	public ClearMoneyOrderAdapter(List<ShoppingGoods> list,
			LayoutInflater inflater, AppApplication application) {
		this.mList = list;
		this.mInflater = inflater;
		this.mApplication = application;
	}

	public List<ShoppingGoods> getList() {
		return mList;
	}

	public void setList(List<ShoppingGoods> list) {
		this.mList = list;
		notifyDataSetChanged();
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
		// Reading the preference on every bind lets a change in membership show on the next redraw
		// without rebuilding the adapter.
		isMember = PreferencesUtil.getString(mApplication, "is_member");
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_clear_money_goods,
					null);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		GoodsBean goods = mList.get(position).getGoods();
		// The image is loaded through the application's displayImage into the reused ImageView.
		mApplication.displayImage(goods.getPhoto_url1(), vh.ivGoods);
		vh.tvName.setText(goods.getProduct_name());
		// "0".equals is null-safe, so a missing or null preference also takes the member price
		// branch.
		if("0".equals(isMember)){
			vh.tvPrice.setText("￥" + goods.getPrice());
		}else {
			vh.tvPrice.setText("￥" + goods.getMember_price());
		}
		// The quantity is followed by "件", so num 3 shows "3件".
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
