/*
 * Builds one list row per OrderBean, showing the order code, the payable amount, the creation
 * time, a horizontal strip of the order's goods, a status icon and a set of action buttons. The
 * constructor and setData build one ClearMoneyShopAdapter per order into mAdapters, at the same
 * index as in mData, and getView hands the one at the row's position to the goods strip. Each
 * getView call first hides every optional block and button, and then the pay type and status
 * strings decide which to show again. A button click reaches the ListItemClickHelp callback with
 * the row view, the parent, the position and that button's view id, so one callback method can
 * tell the actions apart.
 */
package com.mn.dameinong.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.ListItemClickHelp;
import com.mn.dameinong.mall.model.OrderBean;
import com.mn.dameinong.widget.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	// 待付款
	public static final String STATUS_DAIFUKUAN = "0";
	/**
	 * STATUS_UNDEAL has the same value "0" as STATUS_DAIFUKUAN. These three STATUS constants are
	 * compared only against order_status, and only for pay type "1" orders.
	 */
	public static final String STATUS_UNDEAL = "0";
	public static final String STATUS_DEAL = "1";
	public static final String STATUS_COMPLETE_DEAL = "2";

	private List<OrderBean> mData;
	private LayoutInflater mInflater;
	/**
	 * Holds one goods adapter per order, at the same index as mData. It is rebuilt whole whenever
	 * mData is replaced, so both lists keep the same size.
	 */
	private List<ClearMoneyShopAdapter> mAdapters;
	private AppApplication mApplication;
	private ListItemClickHelp callback;

	public OrderListAdapter(List<OrderBean> mData, LayoutInflater mInflater,
			AppApplication mApplication, ListItemClickHelp callback) {
		super();
		this.mData = mData;
		this.mInflater = mInflater;
		this.mApplication = mApplication;
		this.callback = callback;
		mAdapters = new ArrayList<ClearMoneyShopAdapter>();
		// Builds a goods adapter for every order up front, so getView only reuses them. An empty
		// list builds nothing, and getCount then returns 0.
		for (int i = 0; i < mData.size(); i++) {
			ClearMoneyShopAdapter adapter = new ClearMoneyShopAdapter(mData
					.get(i).getGoods(), mInflater, mApplication);
			mAdapters.add(adapter);
		}
	}

	/**
	 * Replaces the orders and rebuilds every goods adapter before notifying. The next getView
	 * calls then find an adapter at each position of the new list.
	 */
	public void setData(List<OrderBean> mData) {
		this.mData = mData;
		mAdapters = new ArrayList<ClearMoneyShopAdapter>();
		for (int i = 0; i < mData.size(); i++) {
			ClearMoneyShopAdapter adapter = new ClearMoneyShopAdapter(mData
					.get(i).getGoods(), mInflater, mApplication);
			mAdapters.add(adapter);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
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
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and injected only once. The holder is stored as the view's tag, so
		// recycled rows skip the view lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderBean orderBean = mData.get(position);
		holder.tvId.setText(orderBean.getOrder_code());
		// For example, a payable amount of 35.5 is shown as ￥35.5.
		holder.tvMoney.setText("￥" + orderBean.getPayable_amount());
		holder.tvTime.setText(orderBean.getCreate_time() + "");
		holder.listview.setAdapter(mAdapters.get(position));
		String order_status = orderBean.getOrder_status();
		String pay_type = orderBean.getPay_type();
		// Every optional block and button is set to GONE first, because the branches below only
		// switch views on. Without this reset, a recycled row would keep the previous order's
		// buttons and reason texts.
		holder.buttonReasonLl.setVisibility(View.GONE);
		holder.reasonLl.setVisibility(View.GONE);
		holder.buttonLl.setVisibility(View.GONE);
		holder.tvCancelReason.setVisibility(View.GONE);
		holder.tvReturnDisagree.setVisibility(View.GONE);

		holder.tvConfirmOrder.setVisibility(View.GONE);
		holder.tvCancelOrder.setVisibility(View.GONE);
		holder.tvContinueOrder.setVisibility(View.GONE);
		holder.tvPayOrder.setVisibility(View.GONE);

		// Pay type "1" orders only get a status icon chosen from order_status. Their buttons and
		// reason blocks stay hidden, and no click listeners are attached for them. Any other
		// order_status value sets no icon.
		if ("1".equals(pay_type)) {
			// 货到付款
			if (order_status.equals(STATUS_UNDEAL)) {
				holder.ivStatus.setImageResource(R.drawable.order_undeal);
			} else if (order_status.equals(STATUS_DEAL)) {
				holder.ivStatus.setImageResource(R.drawable.order_deal);
			} else if (order_status.equals(STATUS_COMPLETE_DEAL)) {
				holder.ivStatus.setImageResource(R.drawable.order_complete_deal);
			}
		} else {
			// For online-paid orders, online_pay_status "0" is tested first and takes priority
			// over any online_pay_order_status. Otherwise the order status string selects a single
			// branch. For example, status "11" takes the same branch as "1" and shows both the
			// confirm and the cancel buttons.
			String online_pay_status = orderBean.getOnline_pay_status();
			String online_pay_order_status = orderBean
					.getOnline_pay_order_status();
			String cancel_reason = orderBean.getCancel_reason();
			String return_disagree = orderBean.getReturn_disagree();
			if ("0".equals(online_pay_status)) {
				// 待付款
				holder.ivStatus.setImageResource(R.drawable.order_daifukuan);
				holder.buttonReasonLl.setVisibility(View.VISIBLE);
				holder.reasonLl.setVisibility(View.VISIBLE);
				holder.buttonLl.setVisibility(View.VISIBLE);
				holder.tvPayOrder.setVisibility(View.VISIBLE);
			} else if ("0".equals(online_pay_order_status)) {
				// 待处理
				holder.ivStatus.setImageResource(R.drawable.order_undeal);
				holder.buttonReasonLl.setVisibility(View.VISIBLE);
				holder.reasonLl.setVisibility(View.VISIBLE);
				holder.buttonLl.setVisibility(View.VISIBLE);
				holder.tvCancelOrder.setVisibility(View.VISIBLE);
			} else if ("1".equals(online_pay_order_status)
					|| "11".equals(online_pay_order_status)) {
				// 配送中
				holder.ivStatus.setImageResource(R.drawable.order_peisong);
				holder.buttonReasonLl.setVisibility(View.VISIBLE);
				holder.reasonLl.setVisibility(View.VISIBLE);
				holder.buttonLl.setVisibility(View.VISIBLE);
				holder.tvConfirmOrder.setVisibility(View.VISIBLE);
				holder.tvCancelOrder.setVisibility(View.VISIBLE);
			} else if ("2".equals(online_pay_order_status)) {
				// 待取消
				holder.ivStatus.setImageResource(R.drawable.order_daiquexiao);
				holder.buttonReasonLl.setVisibility(View.VISIBLE);
				holder.reasonLl.setVisibility(View.VISIBLE);
				holder.buttonLl.setVisibility(View.VISIBLE);
				holder.tvContinueOrder.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setText(cancel_reason);
			} else if ("21".equals(online_pay_order_status)) {
				// 待取消(退货未被同意)
				holder.ivStatus.setImageResource(R.drawable.order_daiquexiao);
				holder.buttonReasonLl.setVisibility(View.VISIBLE);
				holder.reasonLl.setVisibility(View.VISIBLE);
				holder.buttonLl.setVisibility(View.VISIBLE);
				holder.tvContinueOrder.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setVisibility(View.VISIBLE);
				holder.tvReturnDisagree.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setText(cancel_reason);
				holder.tvReturnDisagree.setText(return_disagree);
			} else if ("3".equals(online_pay_order_status)) {
				// 已取消
				holder.ivStatus.setImageResource(R.drawable.order_yiquexiao);
				holder.tvCancelReason.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setText(cancel_reason);
			} else if ("31".equals(online_pay_order_status)) {
				// 待退货
				holder.ivStatus.setImageResource(R.drawable.order_yiquexiao);
				holder.buttonReasonLl.setVisibility(View.VISIBLE);
				holder.reasonLl.setVisibility(View.VISIBLE);
				holder.buttonLl.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setText(cancel_reason);
			} else if ("32".equals(online_pay_order_status)) {
				// 退货已同意
				holder.ivStatus.setImageResource(R.drawable.order_yiquexiao);
				holder.buttonReasonLl.setVisibility(View.VISIBLE);
				holder.reasonLl.setVisibility(View.VISIBLE);
				holder.buttonLl.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setVisibility(View.VISIBLE);
				holder.tvReturnDisagree.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setText(cancel_reason);
				holder.tvReturnDisagree.setText(return_disagree);
			} else if ("33".equals(online_pay_order_status)) {
				// 退货已拒绝,已取消
				holder.ivStatus.setImageResource(R.drawable.order_yiquexiao);
				holder.buttonReasonLl.setVisibility(View.VISIBLE);
				holder.reasonLl.setVisibility(View.VISIBLE);
				holder.buttonLl.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setVisibility(View.VISIBLE);
				holder.tvReturnDisagree.setVisibility(View.VISIBLE);
				holder.tvCancelReason.setText(cancel_reason);
				holder.tvReturnDisagree.setText(return_disagree);
			} else if ("4".equals(online_pay_order_status)) {
				// 已完成
				holder.ivStatus
						.setImageResource(R.drawable.order_complete_deal);
			}

			// The row view is captured in a final copy so the click listeners can use it.
			final View row = convertView;

			// Each listener passes its button's view id as the last argument, so a single callback
			// method can tell confirm, cancel, continue and pay apart.
			final int confirmOrder = holder.tvConfirmOrder.getId();
			holder.tvConfirmOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The position is the one bound in this getView call. The listener is replaced
					// on every bind, so a recycled row reports its new position.
					callback.onClick(row, parent, position, confirmOrder);
				}
			});

			final int cancelOrder = holder.tvCancelOrder.getId();
			holder.tvCancelOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callback.onClick(row, parent, position, cancelOrder);
				}
			});

			final int continueOrder = holder.tvContinueOrder.getId();
			holder.tvContinueOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callback.onClick(row, parent, position, continueOrder);
				}
			});
			
			// 去付款
			final int payOrder = holder.tvPayOrder.getId();
			holder.tvPayOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callback.onClick(row, parent, position, payOrder);
				}
			});

		}
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.imageview_order_status)
		ImageView ivStatus;
		/** 订单编号 */
		@ViewInject(R.id.textview_order_id)
		TextView tvId;
		/** 订单总金额 */
		@ViewInject(R.id.textview_order_money)
		TextView tvMoney;
		/** 下单时间 */
		@ViewInject(R.id.textview_order_time)
		TextView tvTime;

		// 按钮块
		@ViewInject(R.id.button_reason_ll)
		LinearLayout buttonReasonLl;
		// 原因块
		@ViewInject(R.id.reason_ll)
		LinearLayout reasonLl;
		// 待处理,待取消,待退货
		@ViewInject(R.id.button_ll)
		LinearLayout buttonLl;
		// 待取消原因
		@ViewInject(R.id.tv_cancel_reason)
		TextView tvCancelReason;
		// 待退货不同意原因
		@ViewInject(R.id.tv_return_disagree)
		TextView tvReturnDisagree;

		// 待处理确认收货
		@ViewInject(R.id.tv_confirm_order)
		TextView tvConfirmOrder;
		// 待处理取消
		@ViewInject(R.id.tv_cancel_order)
		TextView tvCancelOrder;
		// 待取消继续下单
		@ViewInject(R.id.tv_continue_order)
		TextView tvContinueOrder;
		// 待付款去付款
		@ViewInject(R.id.tv_pay_order)
		TextView tvPayOrder;

		/**
		 * Receives this order's goods adapter from mAdapters on every bind.
		 */
		@ViewInject(R.id.horizontalListView1)
		HorizontalListView listview;
		/** 商品个数 */
		@ViewInject(R.id.textview_goods_num)
		TextView tvGoodsNum;

	}

}
