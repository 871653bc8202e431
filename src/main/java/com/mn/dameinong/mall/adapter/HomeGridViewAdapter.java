/*
 * Fills the home page goods grid with brand, type, name, NPK ratio, specification, current price,
 * crossed-out original price, sold count and a photo for each GoodsBean. Holder views are found by
 * findViewById when a cell is first inflated and are then reused through the tag. No click
 * handling is set here. getItem returns null and getItemId returns 0 for every position, so only
 * getCount and getView carry data.
 */
package com.mn.dameinong.mall.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.GoodsBean;

import java.util.List;

/**
 * 首页商品展示适配器
 */
public class HomeGridViewAdapter extends BaseAdapter {

	private LayoutInflater listContainer; // 视图容器
	private List<GoodsBean> listItems;
	private AppApplication context;

	public HomeGridViewAdapter(AppApplication context,List<GoodsBean> listItems) {
		this.context = context;
		// The inflater is built from the application context given to the constructor.
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
	}

	/**
	 * 设置数据源
	 * 
	 * @param listItems
	 */
	public void setListItems(List<GoodsBean> listItems) {
		// Only the list reference is replaced, with no notifyDataSetChanged call, so the grid
		// shows the new items on its next redraw.
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg) {
		return null;
	}

	public long getItemId(int arg) {
		return 0;
	}

	public View getView(int position, View convertView,
                        ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.gridview_item_home,
					null);

			holder.brandName = (TextView) convertView.findViewById(R.id.tv_brand_name);
			holder.productType = (TextView) convertView.findViewById(R.id.tv_product_type);
			holder.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
			holder.npkMatching = (TextView) convertView.findViewById(R.id.tv_npk_matching);
			holder.norms = (TextView) convertView.findViewById(R.id.tv_norms);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.realPrice = (TextView) convertView.findViewById(R.id.tv_real_price);
			holder.soldOut = (TextView) convertView.findViewById(R.id.tv_sold_out);
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoodsBean items = listItems.get(position);
		// A null entry skips all binding, so a reused cell keeps the text and image it last
		// showed.
		if (items != null) {
			holder.brandName.setText(items.getBrand_name());
			// As in GoodsAdapter, the name "种子" makes the cell show the crop instead of the
			// product type.
			if ("种子".equals(items.getProduct_name())) {
				holder.productType.setText(items.getCrop());
			} else {
				holder.productType.setText(items.getProduct_type());
			}
			holder.productName.setText(items.getProduct_name());
			holder.npkMatching.setText(items.getNpk_matching());
			// Values are joined without a null check, so a null norms shows as "规格:null".
			holder.norms.setText("规格:" + items.getNorms());
			holder.price.setText("￥" + items.getPrice());
			holder.realPrice.setText("￥" + items.getReal_price());
            // The paint flags are set to strike-through alone, so the original price is drawn
            // crossed out.
            holder.realPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// The sold count follows "已售", so "30" gives "已售30".
			holder.soldOut.setText("已售" + items.getSold_out());
			context.displayImage(items.getPhoto_url1(), holder.pic);
		}
		return convertView;
	}

	class ViewHolder {
		TextView brandName;
		TextView productType;
		TextView productName;
		TextView npkMatching;
		TextView norms;
		TextView price;
		TextView realPrice;
		TextView soldOut;
		ImageView pic;
	}
}
