/*
 * Shows one order, found by the "id" extra of the launching intent, and lets the merchant act on
 * it. onCreate binds the views and gives the commodity adapter an empty list, then requests the
 * details. On a "200" reply SetValue fills the labels and picks which buttons appear from the pay
 * type and status codes. The items are then appended to that same list and the adapter is
 * notified. Taps on the right button or the accept/reject dialogs post status changes through
 * completeOrder or setOLPayOrderStatus, and the screen closes on a "200" reply. orderCode and
 * OnlinePayOrderStatus are set only in SetValue, so these actions rely on the details having
 * loaded first.
 */
package com.mn.dameinong.ordermanage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.OrderDetailsBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.ordermanage.adapter.OrderCommodityListViewAdapter;
import com.mn.dameinong.utils.DateUtil;
import com.mn.dameinong.utils.DeviceInfo;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.view.ListViewForScrollView;
import com.mn.dameinong.widget.view.MtScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.tv_order_number)
	private TextView mtv_order_number;
	@ViewInject(R.id.tv_account)
	private TextView mtv_account;
	@ViewInject(R.id.tv_time)
	private TextView mtv_time;
	@ViewInject(R.id.tv_state)
	private TextView mtv_state;
	@ViewInject(R.id.tv_name)
	private TextView mtv_name;
	@ViewInject(R.id.tv_phonenumber)
	private TextView mtv_phonenumber;
	@ViewInject(R.id.tv_address)
	private TextView mtv_address;
	@ViewInject(R.id.tv_remarks)
	private TextView mtv_remarks;
	@ViewInject(R.id.tv_total)
	private TextView mtv_total;

	@ViewInject(R.id.tv_detail_pay_type)
	private TextView mtvDetailPayType;
	@ViewInject(R.id.tv_detail_reject)
	private TextView mtvDetailReject;
	@ViewInject(R.id.tv_detail_accept)
	private TextView mtvDetailAccept;
	@ViewInject(R.id.tv_detail_online_pay_status)
	private TextView mtvDetailOnlinePayStatus;
	@ViewInject(R.id.tv_cancel_reason)
	private TextView mtvCancelReason;
	@ViewInject(R.id.tv_return_disagree)
	private TextView mtvReturnDisagree;
	@ViewInject(R.id.tv_detail_online_pay_status_label)
	private LinearLayout mtvDetailOnlinePayStatusLabel;
	@ViewInject(R.id.tv_cancel_reason_label)
	private LinearLayout mtvCancelReasonLabel;
	@ViewInject(R.id.tv_return_disagree_label)
	private LinearLayout mtvReturnDisagreeLabel;
	/**
	 *返回按钮
	 */
	private ImageView backBtn;
	/**
	 * 标题文字
	 */
	private TextView topTitle;
	/**
	 * 右侧按钮
	 */
	private TextView topRightBtn;
	private ListViewForScrollView lv_order_commodity;
	private LinearLayout ll_phone;

	private Context mContext;
	private OrderCommodityListViewAdapter orderadapter;
	private OrderDetailsBean bean;
	private MtScrollView sv_scrollview;
	private String orderId;
	private String orderCode;
	/**
	 * Stays "-1" until a paid online order is loaded, so for cash-on-delivery orders and unpaid
	 * ones the right button takes the completeOrder branch in onClick.
	 */
	private String OnlinePayOrderStatus="-1";

	/***dialog***/
	private Dialog progressDialog;



	// 需要显示的数据
	private List<OrderDetailsBean.OrderContent> detailslist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);
		// Fills every @ViewInject field; it must follow setContentView and precede initView, which
		// registers listeners on injected views such as mtv_phonenumber and mtvDetailAccept.
		ViewUtils.inject(this);
		mContext=this;
		// Created before initHandler hands it to the adapter; later results are added to this same
		// instance, so notifyDataSetChanged is enough to show them.
		detailslist=new ArrayList<OrderDetailsBean.OrderContent>();
		// Sent as "id" in every request this screen makes.
		orderId=getIntent().getStringExtra("id");

		// initView must run first because initHandler uses the views it looks up; the details
		// request comes last, once the adapter is attached.
		initView();
		initHandler();
		GetOrderDetailsList();
	}
	private void initView() {

		// 返回按钮
		backBtn = (ImageView) findViewById(R.id.backBtn);
		// 标题文字
		topTitle = (TextView) findViewById(R.id.topTitle);
		// 右侧按钮
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);		
		//拨打电话的布局
		ll_phone= (LinearLayout) findViewById(R.id.ll_phone);
		lv_order_commodity=(ListViewForScrollView) findViewById(R.id.lv_order_commodity);
		sv_scrollview=(MtScrollView) findViewById(R.id.sv_scrollview);
		sv_scrollview.smoothScrollTo(0, 0);
		// 设置点击事件侦听器
		backBtn.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		mtv_phonenumber.setOnClickListener(this);
		mtvDetailAccept.setOnClickListener(this);
		mtvDetailReject.setOnClickListener(this);

	}

	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("订单详情");
		topRightBtn.setText("完成");
		topRightBtn.setVisibility(View.GONE);
		orderadapter = new OrderCommodityListViewAdapter(mContext, detailslist);
		lv_order_commodity.setAdapter(orderadapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the number label and its row fall through to dial whatever text the label holds,
		// which SetValue fills from bean.getMobile().
		case R.id.tv_phonenumber:
		case R.id.ll_phone:
			String phoneNumber=mtv_phonenumber.getText().toString();
			//拨打电话			
			DeviceInfo.toCallPhoneActivity(mContext,phoneNumber);
			break;
		case R.id.tv_detail_accept:
			//确认取消订单
			acceptOrderCancel();
			break;
			case R.id.tv_detail_reject:
			//不同意取消订单
			rejectOrderCancel();
			break;
		case R.id.backBtn:
			finish();
			break;
		case R.id.topRightBtn:
			// "0" is a paid online order waiting to be handled, and SetValue relabels this button
			// 配送 for it; the update moves both statuses to "1", which SetValue shows as 配送中. Every
			// other value, including the default "-1" of a cash-on-delivery order in status "1",
			// completes the order.
			if("0".equals(OnlinePayOrderStatus)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("order_code", orderCode);
				map.put("online_pay_order_status", "1");
				map.put("order_status", "1");
				setOLPayOrderStatus(map);
			}else{
				//点击完成
				completeOrder();
			}

			break;
		default:
			break;

		}
	}

	//获取订单详情
	private void GetOrderDetailsList() {
		// The progressDialog field is shared by every request here and is dismissed in both
		// callbacks.
		progressDialog = DialogManager.getInstance(OrderDetailsActivity.this).createProgressDialog("数据加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(OrderDetailsActivity.this,
				"user_id"));
		// Every request in this class except setOLPayOrderStatus sends user_type "2".
		map.put("user_type", "2");
		map.put("id", orderId);

		TemporaryAllHttpMethod.getorderdetails(map, new OnHttpCallBack(){

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// Only code "200" fills the screen. Any other code just removes the dialog and
					// shows nothing, and a JSON parse error is only logged.
					if (obj.getString("code").equals("200")) {
						bean = GsonUtil.json2Bean(obj.getString("data"), OrderDetailsBean.class);
						//设置数据
						SetValue();
						// Items are appended rather than replacing the list; this runs once from
						// onCreate, so the list is empty beforehand.
						List<OrderDetailsBean.OrderContent> list = bean.getItems();
						detailslist.addAll(list);
						/**商品信息*/
						orderadapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("数据异常,请稍后再试");
			}

		});

	}

	private void SetValue() {

		// Kept for the status update requests built in onClick and in the cancel dialogs.
		orderCode = bean.getOrder_code();
		mtv_order_number.setText(bean.getOrder_code());
		mtv_account.setText(bean.getOrder_code());
		mtv_time.setText(DateUtil.parseDateString(bean.getCreate_time()));
		String payType = bean.getPay_type();
		// Pay type "1" is cash on delivery, and any other value, null included, takes the online
		// branch. Order status "0" is pending, "1" shows the right button, and "2" is done. Other
		// codes leave the state label as set in the layout.
		if ("1".equals(payType)) {
			mtvDetailPayType.setText("货到付款");
			//受理
			if(bean.getOrder_status().equals("0")){
				mtv_state.setText("待处理");
				//获取受理订单接口
				handleOrder();
			}
			//配送中
			else if (bean.getOrder_status().equals("1")) {
				topRightBtn.setVisibility(View.VISIBLE);
				mtv_state.setText("已处理");
			}
			//完成
			else if (bean.getOrder_status().equals("2")) {
				mtv_state.setText("已完成");
			}
		} else {
			mtvDetailOnlinePayStatusLabel.setVisibility(View.VISIBLE);
			mtvDetailPayType.setText("在线支付");

			String onlinePayStatus = bean.getOnline_pay_status();
			// An unpaid order leaves OnlinePayOrderStatus at "-1" and shows no action buttons; any
			// other value counts as paid.
			if ("0".equals(onlinePayStatus)) {
				// 未付款
				mtvDetailOnlinePayStatus.setText("未付款");
			} else {
				//已付款
				mtvDetailOnlinePayStatus.setText("已付款");
				// Codes: "0" pending, "1"/"11" delivering, "2" cancel requested with accept/reject
				// buttons, "21" refused request with both reasons, "3"/"31"/"32"/"33" cancelled,
				// "4" done. Accepting sends "31" and rejecting sends "21", so both replies land in
				// branches handled here.
				OnlinePayOrderStatus = bean.getOnline_pay_order_status();
				//受理
				if ("0".equals(OnlinePayOrderStatus)) {
					mtv_state.setText("待处理");
					topRightBtn.setText("配送");
					topRightBtn.setVisibility(View.VISIBLE);
				}else if("1".equals(OnlinePayOrderStatus)
						|| "11".equals(OnlinePayOrderStatus)) {
					//配送中
					mtv_state.setText("配送中");
				}else if ("2".equals(OnlinePayOrderStatus)) {
					//用户申请取消订单，待处理
					mtv_state.setText("用户申请取消订单");
					//确认、拒绝取消订单按钮显示
					mtvDetailAccept.setVisibility(View.VISIBLE);
					mtvDetailReject.setVisibility(View.VISIBLE);
					//显示取消原因
					mtvCancelReasonLabel.setVisibility(View.VISIBLE);
					mtvCancelReason.setText(bean.getCancel_reason());

				}else if ("21".equals(OnlinePayOrderStatus)) {
					//用户申请取消订单
					mtv_state.setText("用户申请取消订单");
					//显示取消原因
					mtvCancelReasonLabel.setVisibility(View.VISIBLE);
					mtvCancelReason.setText(bean.getCancel_reason());
					//不同意原因
					mtvReturnDisagreeLabel.setVisibility(View.VISIBLE);
					mtvReturnDisagree.setText(bean.getReturn_disagree());
				}else if ("3".equals(OnlinePayOrderStatus)
						|| "31".equals(OnlinePayOrderStatus)
						|| "32".equals(OnlinePayOrderStatus)
						|| "33".equals(OnlinePayOrderStatus)) {
					//已取消
					mtv_state.setText("已取消");
					//显示取消原因
					mtvCancelReasonLabel.setVisibility(View.VISIBLE);
					mtvCancelReason.setText(bean.getCancel_reason());
					//不同意原因
					mtvReturnDisagreeLabel.setVisibility(View.VISIBLE);
					mtvReturnDisagree.setText(bean.getReturn_disagree());
				}else if ("4".equals(OnlinePayOrderStatus)) {
					//完成
					mtv_state.setText("已完成");
				}
			}
		}
		mtv_name.setText(bean.getConsignee());
		mtv_phonenumber.setText(bean.getMobile());
		mtv_address.setText(bean.getDetail_address());
		// The remarks label is always blank, whatever the bean holds.
		mtv_remarks.setText("");
		mtv_total.setText(bean.getPayable_amount());

	}
	//受理订单
	private void handleOrder() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(OrderDetailsActivity.this,
				"user_id"));
		map.put("user_type", "2");
		map.put("id", orderId);

		// Only a failed request gives feedback; the "200" branch below is empty.
		TemporaryAllHttpMethod.getorderhandle(map, new OnHttpCallBack(){

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("请求失败");
			}

		});

	}
	//完成订单
	private void completeOrder() {
		// Sends only user, type and order id. On "200" the activity finishes, and any other code
		// leaves the screen open without a message.
		progressDialog=DialogManager.getInstance(OrderDetailsActivity.this).createProgressDialog("提交完成中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(OrderDetailsActivity.this,
				"user_id"));
		map.put("user_type", "2");
		map.put("id", orderId);

		TemporaryAllHttpMethod.getordercomplete(map, new OnHttpCallBack(){

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				System.out.println(response);
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();	
				ToastUtils.showToast("数据异常,请稍后再试");
			}

		});

	}

	//修改在线支付订单状态
	private void setOLPayOrderStatus(HashMap<String, String> map) {
		// The caller's map also gets user_id, id and order_code; order_code overwrites the same
		// value the callers already put. No user_type is added here.
		progressDialog=DialogManager.getInstance(OrderDetailsActivity.this).createProgressDialog("提交数据中...");
		map.put("user_id", PreferencesUtil.getString(this,
				"user_id"));
		map.put("id", orderId);
		map.put("order_code", orderCode);
		TemporaryAllHttpMethod.updateOrderStatus(map, new OnHttpCallBack(){

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				System.out.println(response);
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {

						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("数据异常,请稍后再试");
			}

		});

	}

	/**
	 * 同意取消订单
	 */
	public void acceptOrderCancel() {
		// Confirming sends online_pay_order_status "31" with order_status "2", which SetValue
		// would show as 已取消.
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("同意客户取消订单请点\"确定\"按钮,关闭对话框请点\"取消\"按钮")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> map = new HashMap<>();
						map.put("order_code",orderCode);
						map.put("online_pay_order_status","31");
						map.put("order_status","2");
						setOLPayOrderStatus(map);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

	/**
	 * 拒绝取消订单
	 */
	public void rejectOrderCancel() {
		// Built in code and set as the dialog's view, so the positive handler can read the typed
		// reason.
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle("提示")
				.setView(et).setMessage("请输入不同意的原因后点击\"确定\"按钮,关闭对话框请点\"取消\"按钮")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						// Empty input and input over 200 characters each only show a toast. The
						// positive button still closes the dialog, so the merchant must reopen it
						// to retry.
						if (input != null && input.length() > 0) {
							if(input.length()>200){
								Toast.makeText(getApplicationContext(),
										"不同意原因字数不能超过200个！", Toast.LENGTH_LONG).show();

							}else{
								HashMap<String, String> map = new HashMap<>();
								map.put("order_code",orderCode);
								map.put("online_pay_order_status","21");
								map.put("return_disagree",input);
								// order_status goes back to "1" while the online status becomes
								// "21", which SetValue shows with both the cancel and the refusal
								// reasons.
								map.put("order_status","1");
								setOLPayOrderStatus(map);

							}
						} else {
							Toast.makeText(getApplicationContext(),
									"请输入不同意原因！", Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();

	}

}
