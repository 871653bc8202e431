/*
 * Binds a list of ShoppingGoods to cart rows, each with a selection checkbox, quantity controls
 * and product details, and reports changes through four listener interfaces that the host sets. A
 * checkbox change writes the select flag (1 or 0) into the goods object, then reports whether
 * every item is selected along with the new total from getAllPrice. Quantity clicks do not change
 * the count here; they pass the item and a direction to OnNumChange, so the host updates num and
 * refreshes the list. The member flag, read from preferences in getView, decides whether the
 * normal price or the member price is displayed and summed.
 */
package com.mn.dameinong.mall.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.ShoppingGoods;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.widget.view.RoundedImageView;

import java.math.BigDecimal;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
	/**
	 * A value of "0" selects the normal price, and any other value selects the member price. It is
	 * re-read from preferences on every getView, and getAllPrice uses whatever value the last
	 * getView stored.
	 */
	String isMember = "0";
	private AppApplication mApplication;
	private LayoutInflater mInflater;
	private List<ShoppingGoods> mAllGoods;
	private OnAllChecked onAllCheckedListener;
	private OnNumChange onNumChangeListener;
	private OnTextViewClick onTextViewClickListener;
	private OnPriceChange onPriceChangeListener;

	public List<ShoppingGoods> getmAllGoods() {
		return mAllGoods;
	}

	/**
	 * Selection and counts live inside the ShoppingGoods objects, so they arrive with the new
	 * list.
	 */
	public void setmAllGoods(List<ShoppingGoods> mAllGoods) {
		this.mAllGoods = mAllGoods;
		notifyDataSetChanged();
	}

	public ShoppingCartAdapter(LayoutInflater mInflater,
			AppApplication mApplication, List<ShoppingGoods> allGoods) {
		super();
		this.mInflater = mInflater;
		this.mApplication = mApplication;
		this.mAllGoods = allGoods;
	}

	@Override
	public int getCount() {
		return mAllGoods.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the ShoppingGoods at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		isMember = PreferencesUtil.getString(mApplication, "is_member");
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_cart_good,
					null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced before setChecked runs further down. A recycled row's
		// setChecked therefore fires this row's listener and writes back the state it just read,
		// instead of changing the previous row's item.
		holder.checkBoxItem
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mAllGoods.get(position).setSelect(1);
						} else {
							mAllGoods.get(position).setSelect(0);
						}
						// The all-checked and price callbacks fire together, and only when
						// onAllCheckedListener is set. The total is recomputed over all items on
						// each change.
						if (isAllChecked()
								&& onAllCheckedListener != null) {
							onAllCheckedListener.onAllChecked(true);
							onPriceChangeListener.onPriceChange(getAllPrice());
						} else if (onAllCheckedListener != null) {
							onAllCheckedListener.onAllChecked(false);
							onPriceChangeListener.onPriceChange(getAllPrice());
						}

					}

				});

		final ShoppingGoods item = mAllGoods.get(position);

		// The plus and minus buttons send the current item with true or false to the host. This
		// adapter leaves num unchanged.
		holder.ivAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onNumChangeListener != null) {
					onNumChangeListener
							.onNumChange(mAllGoods.get(position), true);
				}
			}
		});
		holder.ivDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onNumChangeListener != null) {
					onNumChangeListener
							.onNumChange(mAllGoods.get(position), false);
				}
			}
		});
		holder.checkBoxItem.setChecked(mAllGoods.get(position).isSelect() == 1);
		holder.tvNum.setText(item.getNum() + "");
		holder.tvNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTextViewClickListener != null) {
					onTextViewClickListener.onNumClick(mAllGoods.get(position),
							String.valueOf(item.getNum()));
				}

			}
		});
		// A count of 1 or less disables the minus button. For example, num 2 enables it and num 1
		// does not.
		if (item.getNum() > 1) {
			holder.ivDelete.setEnabled(true);
		} else {
			holder.ivDelete.setEnabled(false);
		}
		setTextVeiwValue(holder.tvBrandName, item.getGoods().getBrand_name(),
				"", "");
		// When the product name equals this literal, the crop is shown in the type slot instead of
		// product_type.
		if ("种子".equals(item.getGoods().getProduct_name())) {
			setTextVeiwValue(holder.tvProductType,
					item.getGoods().getCrop(), "", "");
		} else {
			setTextVeiwValue(holder.tvProductType, item.getGoods()
					.getProduct_type(), "", "");
		}
		setTextVeiwValue(holder.tvProductName, item.getGoods()
				.getProduct_name(), "", "");
		setTextVeiwValue(holder.tvNpkMatching,
				item.getGoods().getNpk_matching(), "", "");
		setTextVeiwValue(holder.tvContentTotal, item.getGoods()
				.getTotal_content(), "", "");
		setTextVeiwValue(holder.tvNorms, item.getGoods().getNorms(), "规格:",
				"");

		// Chooses the shown price by the member flag, using the same rule as getAllPrice.
		if(("0").equals(isMember)){
			setTextVeiwValue(holder.tvPrice, item.getGoods().getPrice(), "￥",
				"元");
		}
		else{
		setTextVeiwValue(holder.tvPrice, item.getGoods().getMember_price(), "￥",
					"元");
		}
		// 真实价格
		setTextVeiwValue(holder.tvRealPrice, item.getGoods().getReal_price(),
				"￥", "元");
		// setFlags replaces all of the paint's flags with only the strike-through flag.
		holder.tvRealPrice.getPaint()
				.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		setTextVeiwValue(holder.tvSoldOut, item.getGoods().getSold_out(), "已售",
				"");
		// 促销商品显示标识
		if ("2".equals(item.getGoods().getType())) {
			// Goods of type "2" show the promotion mark, and other types hide it, which also
			// clears a mark left on a recycled row.
			holder.sales_promotion.setVisibility(View.VISIBLE);
		} else {
			holder.sales_promotion.setVisibility(View.GONE);
		}
		// Image loading is handed to the application object.
		mApplication.displayImage(item.getGoods().getPhoto_url1(),
				holder.imageview);

		return convertView;
	}

	/**
	 * Shows the prefix, the value and the suffix. For example, value "12.5" with "￥" and "元" gives
	 * "￥12.5元". A null or empty value hides the view instead; a value shows it again.
	 */
	public void setTextVeiwValue(TextView textView, String value,
			String prefix, String suffix) {
		if ((value == null) || ("".equals(value))) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(prefix + value + suffix);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when every item has select 1. An empty list also gives true.
	 */
	public boolean isAllChecked() {
		boolean isSelect = true;
		for (ShoppingGoods good : mAllGoods) {
			if (good.isSelect() != 1) {
				isSelect = false;
				break;
			}
		}
		return isSelect;
	}

	/**
	 * Sums price times num over the selected items using BigDecimal, so no rounding is lost. For
	 * example, 12.50 × 2 plus 3 × 1 gives 28.00. A price that BigDecimal cannot parse, including
	 * null or empty, is caught, and that item adds nothing to the sum.
	 */
	public String getAllPrice() {
		BigDecimal allPrice = BigDecimal.ZERO;
		String singlePrice = "0";
		int allCount = 0;
		for (int i = 0; i < mAllGoods.size(); i++) {
			if (mAllGoods.get(i).isSelect() == 1) {
				allCount += mAllGoods.get(i).getNum();
				try {
					if(("0").equals(isMember)){
					singlePrice = mAllGoods.get(i).getGoods().getPrice();
					} else{
						singlePrice = mAllGoods.get(i).getGoods().getMember_price();
					}
					allPrice = allPrice.add((new BigDecimal(singlePrice))
							.multiply(new BigDecimal(mAllGoods.get(i).getNum())));
				} catch (Exception e) {

				}
			}
		}

		return allPrice.toString();
	}

	/**
	 * Writes the same select value to every item and then redraws. During the redraw, the checkbox
	 * listeners fire for any row whose checked state changes.
	 */
	public void setAllChecked(boolean ischeck) {
		int select = 0;
		if (ischeck) {
			select = 1;
		} else {
			select = 0;
		}
		for (ShoppingGoods good : mAllGoods) {
			good.setSelect(select);
		}
		notifyDataSetChanged();
	}

	public void setOnAllCheckedListener(OnAllChecked onAllCheckedListenter) {
		this.onAllCheckedListener = onAllCheckedListenter;
	}

	public void setOnNumChangeListener(OnNumChange onNumChangeListenter) {
		this.onNumChangeListener = onNumChangeListenter;
	}

	public void setOnTextViewCickListenter(OnTextViewClick textViewListenter) {
		this.onTextViewClickListener = textViewListenter;
	}

	public void setOnPriceChangeListener(OnPriceChange onPriceChangeListener) {
		this.onPriceChangeListener = onPriceChangeListener;
	}

	/**
	 * These callbacks report to the host: the whole-cart selection state, a plus or minus request,
	 * a tap on the count with its current value as text, and the new selected total as a string.
	 */
	public interface OnAllChecked {
		public void onAllChecked(boolean isChecked);
	}

	public interface OnNumChange {
		public void onNumChange(ShoppingGoods goods, boolean isAdd);
	}

	public interface OnTextViewClick {
		public void onNumClick(ShoppingGoods goods, String num);
	}

	public interface OnPriceChange {
		public void onPriceChange(String allPrice);
	}

	/**
	 * Holds the row views, which xUtils injects by id once per inflated row and which are reused
	 * through the row tag.
	 */
	public class ViewHolder {
		@ViewInject(R.id.roundImageView1)
		RoundedImageView imageview;

		@ViewInject(R.id.checkbox_item)
		CheckBox checkBoxItem;
		@ViewInject(R.id.tv_brand_name)
		TextView tvBrandName;
		@ViewInject(R.id.tv_product_type)
		TextView tvProductType;
		@ViewInject(R.id.tv_norms)
		TextView tvNorms;
		
		@ViewInject(R.id.tv_price)
		TextView tvPrice;
		@ViewInject(R.id.tv_real_price)
		TextView tvRealPrice;
		@ViewInject(R.id.tv_sold_out)
		TextView tvSoldOut;
		@ViewInject(R.id.tv_npk_matching)
		TextView tvNpkMatching;
		@ViewInject(R.id.tv_content_total)
		TextView tvContentTotal;
		@ViewInject(R.id.tv_product_name)
		TextView tvProductName;
		
		@ViewInject(R.id.textview_num)
		TextView tvNum;
		@ViewInject(R.id.imageview_delete)
		ImageView ivDelete;
		@ViewInject(R.id.imageview_add)
		ImageView ivAdd;
		@ViewInject(R.id.ll_content)
		LinearLayout llContent;
		@ViewInject(R.id.sales_promotion)
		ImageView sales_promotion;

	}
}
