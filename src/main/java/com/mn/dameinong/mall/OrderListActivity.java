/*
 * Shows the signed-in user's orders, fetched once on creation from page 1 with 20 per page, and
 * drives per-order actions from buttons inside each row. The list adapter and the item-click
 * listener share mData: row clicks open the detail screen, and button clicks come back through
 * ListItemClickHelp to cancel, confirm, continue or pay. Cancel, confirm and continue each ask in
 * a dialog, then send a status pair through setOLPayOrderStatus, which closes the screen when the
 * server answers code 200. Paying fetches a transaction number, hands it to the UnionPay plugin,
 * and reads the outcome in onActivityResult, where a signed result is checked by the server before
 * the result dialog is shown.
 */
package com.mn.dameinong.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.adapter.OrderListAdapter;
import com.mn.dameinong.mall.model.GoodsBean;
import com.mn.dameinong.mall.model.OrderBean;
import com.mn.dameinong.mall.model.ShoppingGoods;
import com.mn.dameinong.merchant.bean.OrderDetailsBean;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.xlistview.XListView;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements View.OnClickListener, ListItemClickHelp{
	 @ViewInject(R.id.imageview_top_left)
	 private ImageView mImageViewBack;
	 @ViewInject(R.id.textview_top_center)
	 private TextView mTextViewTitle;
	 @ViewInject(R.id.xListView1)
	 private XListView mXListViewOrder;
	 /**
	  * Built over mData itself, so entries added to mData during parsing are what the adapter
	  * shows once setData is called.
	  */
	 private OrderListAdapter mAdapter;
	 private List<OrderBean> mData;
	 /**
	  * Reassigned by each request method, so it always holds the dialog of the latest request,
	  * which that request's callback dismisses.
	  */
	 private Dialog progressDialog;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_order_list);
			ViewUtils.inject(this);
			mData = new ArrayList<OrderBean>();
			mAdapter = new OrderListAdapter(mData,getLayoutInflater(),mApplication,this);
			// Pull-to-refresh and load-more are both off, so the list holds only the first page
			// loaded by initData.
			mXListViewOrder.setPullLoadEnable(false);
            mXListViewOrder.setPullRefreshEnable(false);
            mXListViewOrder.setAdapter(mAdapter);
            mImageViewBack.setOnClickListener(this);
            mTextViewTitle.setText("订单列表");
            initData();
            
            mXListViewOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The code treats the clicked position as one past the mData index, so
					// position 1 opens mData[0].
					OrderBean bean = mData.get(position -1);
					 Intent intent = new Intent(mApplication , OrderDetailActivity.class);
					 intent.putExtra("getorderfromorderlist", bean);
			         startActivity(intent);
				}
            	
			});
            
            
		}
		 /**
		  * Requests page 1 of the user's orders with 20 per page and the fixed order_by, direction
		  * and user_type values, then parses each order into an OrderBean. Parsed orders are
		  * appended to mData rather than replacing it. Any code other than 200 or a JSON parse
		  * error shows the failure toast, and orders already appended before the error stay in
		  * mData.
		  */
		 private void initData() {
				progressDialog = DialogManager.getInstance(this).createProgressDialog(
						"请求数据中...");
				HashMap<String,String> map = new HashMap<String, String>();
				
				map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
				map.put("user_type", "1");
				map.put("order_by", "0");
				map.put("direction", "1");
				map.put("page", "1");
				map.put("size", "20");				
					AllHttpMethod.getMyOrder(map,
							new OnHttpCallBack() {

								@Override
								public void onSuccess(final String response) {
									progressDialog.dismiss();
									System.out.println(response);
									try {
										JSONObject obj = new JSONObject(response);
										if (obj.getString("code")
												.equals("200")) {
											
											// The data field is read as a string and parsed again
											// as a JSON array of orders.
											JSONArray array = new JSONArray(obj.getString("data"));
											for(int i = 0; i< array.length();i++){
												JSONObject orderJSONitem= array.getJSONObject(i);
												OrderBean orderBean = GsonUtil.json2Bean(orderJSONitem.toString(), OrderBean.class);
												
												// Each order's items array becomes its goods list,
												// since the generic bean parse above does not fill
												// that field.
												JSONArray goods = orderJSONitem.getJSONArray("items");
												
												List<ShoppingGoods> list = new ArrayList<ShoppingGoods>();
												for(int j = 0 ; j< goods.length() ;j++){
													JSONObject good = goods.getJSONObject(j);
													ShoppingGoods shop = new ShoppingGoods();
													// Each item starts unselected and takes its quantity
													// from product_num; the GoodsBean is parsed from the
													// same item object.
													shop.setSelect(0);
													shop.setNum(good.getInt("product_num"));
													GoodsBean goodbean = GsonUtil.json2Bean(good.toString(), GoodsBean.class);
													shop.setGoods(goodbean);
													list.add(shop);
												}
												orderBean.setGoods(list);
												mData.add(orderBean);
											}
											// Called once after the loop, so the adapter sees all
											// orders of the page together.
											mAdapter.setData(mData);
											
											
										} else {
											ToastUtils.showToast("请求数据失败");
										}
									} catch (JSONException e) {
										ToastUtils.showToast("请求数据失败");
										e.printStackTrace();
									}
								}

								@Override
								public void onFail(String fail) {
									progressDialog.dismiss();
									ToastUtils.showToast("请求数据失败");
								}
							});
		}
		/**
		 * Parses a JSON array of objects into a list of string-keyed maps. Any parse exception is
		 * swallowed and the empty list created first is returned.
		 */
		public static List<Map<String, Object>> listKeyMaps(String jsonString) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try {
				Gson gson = new Gson();
				list = gson.fromJson(jsonString,
						new TypeToken<List<Map<String, Object>>>() {
						}.getType());
			} catch (Exception e) {
			}
			return list;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview_top_left:
				finish();
				break;

			default:
				break;
			}
		}

		/**
		 * Called for button taps inside a row, with which holding the tapped button's view id;
		 * position is used directly as the mData index, with no offset here.
		 */
		@Override
		public void onClick(View item, View widget, int position, int which) {
			OrderBean bean = mData.get(position);
			
			
			final String orderCode = bean.getOrder_code();
			final String orderId = bean.getId();
			
			String onlinePayOrderStatus = bean.getOnline_pay_order_status();
			
			switch (which) {
			case R.id.tv_confirm_order:
				/*order_status=2 && online_pay_order_status=4//确认收货*/
				confirmOrder(orderId,orderCode);
				break;
			case R.id.tv_cancel_order:
				
				// The cancel request depends on the current online payment status. For example,
				// status 0 sends online status 3 with order status 2, while status 1 or 11 sends
				// online status 2 with order status 1. Any other status does nothing.
				if ("0".equals(onlinePayOrderStatus)) {
					final String olPayOrderStatus = "3";
					final String orderStatus = "2";
					cancelReason(orderId, orderCode, olPayOrderStatus, orderStatus);
				}else if("1".equals(onlinePayOrderStatus)||"11".equals(onlinePayOrderStatus)){
				    final String olPayOrderStatus = "2";
				    final String orderStatus = "1";
				    cancelReason(orderId, orderCode, olPayOrderStatus, orderStatus);
				}
				
				break;	
			case R.id.tv_continue_order:
				continueOrder(orderId, orderCode);
				break;
			case R.id.tv_pay_order:
				payOrder(orderId, orderCode);
				break;
			default:
				// Reached only for a button id not listed above.
				ToastUtils.showToast("break");
				break;
			}
		}
	/** 支付 */
	private void payOrder(final String orderId, String orderCode) {
		// Fetches the order again by id and code to get its transaction number, which the UnionPay
		// plugin needs to start payment.
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"提交数据中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(this,"user_id"));
		map.put("id", orderId);
		map.put("order_code", orderCode);
			
		TemporaryAllHttpMethod.findOrderById(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				System.out.println(response);
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						OrderDetailsBean order = GsonUtil.json2Bean(obj.getString("data"), OrderDetailsBean.class);
						if (order != null) {
							String tn = order.getTn();
							// A missing transaction number shows an error toast instead of
							// starting the plugin. A response code other than 200 dismisses the
							// dialog and shows nothing.
							if (tn != null) {
								doStartUnionPayPlugin(OrderListActivity.this, tn, OrderListActivity.this.mMode);
							}else{
								ToastUtils.showToast("数据异常,请稍后再试");
							}
						}else{
							ToastUtils.showToast("订单,请稍后再试");
						}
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
	 * Receives the UnionPay plugin's result. pay_result of success with result_data has its
	 * signature checked by the server, and the dialog shows the outcome of that check. Success
	 * without result_data is taken as paid. fail and cancel show their messages. Any other value
	 * shows the dialog with an empty message.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A null intent means no result came back, so no dialog is shown.
		if (data == null) {
			return;
		}
		String msg = "";
		boolean paySuccess = false;
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sign", sign);
					map.put("data", dataOrg);
					// Sends sign and data to the server. Only code 200 with data equal to success
					// counts as paid; any other answer, a network failure or a parse error shows
					// the retry message.
					TemporaryAllHttpMethod.verify(map, new OnHttpCallBack() {

						@Override
						public void onSuccess(String response) {
							System.out.println("提验签成功：" + response);
							try {
								JSONObject obj = new JSONObject(response);
								String code = obj.getString("code");
								String verify = obj.getString("data");
								if (code.equals("200")) {
									if (verify
											.equals("success")) {// 验证签名成功
                                      	unionpayAlertDialog("支付成功！",true);
									} else {
										// 验证签名一失败，向用户提示充值失败,请重试
										unionpayAlertDialog("支付失败,请重试！",false);
									}
								} else {
									// 验证签名一失败，向用户提示充值失败,请重试
									unionpayAlertDialog("支付失败,请重试！",false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// 验证签名一失败，向用户提示充值失败,请重试
								unionpayAlertDialog("支付失败,请重试！",false);
							}
						}

						@Override
						public void onFail(String fail) {
							// 验证签名一失败，向用户提示充值失败,请重试
							unionpayAlertDialog("支付失败,请重试！",false);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// 验证签名一失败，向用户提示充值失败,请重试
					unionpayAlertDialog("支付失败,请重试！",false);
				}
				// Returns here because the verify callback shows its own dialog later, and falling
				// through would show a second, empty one.
				return; // 验签的结果框已说明结果

			} else {
				// 缺少通知的情况下直接视为支付成功
				msg = "支付成功！";
				paySuccess = true;
			}
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败,请重试！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		unionpayAlertDialog(msg,paySuccess);
	}
	
	/** 结算后的支付结果 */
	public void unionpayAlertDialog(String msg,final boolean paySuccess) {
		// Only a successful payment closes the screen when the dialog's button is pressed. After a
		// failure or cancellation the list stays open so the user can try again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (paySuccess) {
							finish();
						}
					}
				});
		builder.create().show();
	}
	/** 银联唤出支付* */
	private final String mMode = "00";
	/**
	 * Starts the UnionPay plugin for the given transaction number, passing mMode through as the
	 * mode argument.
	 */
	public void doStartUnionPayPlugin(Activity activity,
			String tn, String mode) {
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}
	int startpay(Activity act, String tn, int serverIdentifier) {
		return 0;
	}
	
	/** 设置订单在线支付状态 */
	private void setOLPayOrderStatus(HashMap<String, String> map ,String orderId,String orderCode) {
		// Adds the user and order identity to the caller's status map and posts it. Code 200
		// closes the screen; any other code only dismisses the progress dialog, and a network
		// failure also shows an error toast.
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"提交数据中...");
		map.put("user_id", PreferencesUtil.getString(this,"user_id"));
		map.put("id", orderId);
		map.put("order_code", orderCode);
			
		TemporaryAllHttpMethod.updateOrderStatus(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				System.out.println(response);
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						
						OrderListActivity.this.finish();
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
	
	/** 输入原因后取消订单 */
	public void cancelReason(final String orderId,final String orderCode,
			final String olPayOrderStatus,final String orderStatus){
		// The reason is typed in an EditText placed inside the dialog.
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle("提示").setView(et)
		.setMessage("请输入取消订单原因后点击\"确定\"按钮,关闭对话框请点\"取消\"按钮")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String input = et.getText().toString();
				// An empty reason or one longer than 200 characters only shows a toast, and no
				// request is sent.
				if (input != null && input.length() > 0) {
					if (input.length() > 200) {
						// 长度不能超过200个
						Toast.makeText(OrderListActivity.this.getApplicationContext(), "字数不能超过200个！", Toast.LENGTH_LONG).show();
					} else {
						// The chosen status pair and the reason go in one request, for example
						// online status 3, order status 2 and the typed reason.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("online_pay_order_status", olPayOrderStatus);
						map.put("cancel_reason", input);
						map.put("order_status",orderStatus);
						setOLPayOrderStatus(map,orderId,orderCode);
					}
					
				} else {
					// 没有输入内容
					Toast.makeText(OrderListActivity.this.getApplicationContext(), "请输入取消订单原因！", Toast.LENGTH_LONG).show();
				}
				
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		}).show();
	}
	/**订单信息确认收货 */
	public void confirmOrder(final String orderId,final String orderCode){
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("确认收到货物请点击\"确定\"按钮,关闭对话框请点\"取消\"按钮")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Confirming receipt always sends online status 4 with order status 2.
				map.put("online_pay_order_status", "4");
				map.put("order_status", "2");
				setOLPayOrderStatus(map,orderId,orderCode);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		}).show();
	}
	/**订单信息继续交易 */
	public void continueOrder(final String orderId,final String orderCode){
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("点击\"确定\"按钮继续订单,关闭对话框请点\"取消\"按钮")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Continuing an order always sends online status 11 with order status 1, the same
				// pair the cancel branch checks for with 11.
				map.put("online_pay_order_status", "11");
				map.put("order_status", "1");
				setOLPayOrderStatus(map,orderId,orderCode);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		}).show();
	}	
}
