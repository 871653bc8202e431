/*
 * Shows the order-confirmation screen for the cart items passed in the intent, totals their price,
 * submits the order and, for online payment, runs the UnionPay checkout. onResume calls initData,
 * which reloads the receiver address from the server and recomputes the total, so both refresh
 * whenever this screen returns to the front. The commit button reads three pieces of shared state:
 * mAddress (set by the address callback), payType (changed through onNewIntent) and the displayed
 * total. Online orders go to the UnionPay plugin with the transaction number the server returns,
 * and onActivityResult has the server verify the signed result before the outcome dialog appears.
 */
package com.mn.dameinong.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.alertdialog.bean.AddressManager;
import com.mn.dameinong.mall.adapter.ClearMoneyOrderAdapter;
import com.mn.dameinong.mall.model.ReceiverAddress;
import com.mn.dameinong.mall.model.ShoppingGoods;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.view.HorizontalListView;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClearMoneyActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	public static final String LOG_TAG = "ClearMoneyActivity";
	/**
	 * Intent extra key for the parcelable list of selected cart items, used both to receive the
	 * list and to forward it to the pay/delivery editor.
	 */
	public static final String ALL_GOODS = "all_goods";
	@ViewInject(R.id.ll_address)
	private LinearLayout mLinearLayoutAddress;
	@ViewInject(R.id.horizontalListView1)
	private HorizontalListView mListView;
	@ViewInject(R.id.ll_name)
	private LinearLayout mLinearLayoutName;
	@ViewInject(R.id.textview_name)
	private TextView mTextViewName;
	@ViewInject(R.id.textview_phone)
	private TextView mTextViewPhone;
	@ViewInject(R.id.textview_address)
	private TextView mTextViewAddress;
	@ViewInject(R.id.ll_goods)
	private LinearLayout mLinearLayoutGoods;
	@ViewInject(R.id.ll_pay)
	private LinearLayout mLinearLayoutPay;
	@ViewInject(R.id.button_commit)
	private TextView mButtonCommit;
	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewBack;
	@ViewInject(R.id.textview_top_center)
	private TextView mTextViewTitle;
	@ViewInject(R.id.textview_pay_way)
	private TextView textViewPayWay;// 付款方式
	@ViewInject(R.id.textview_deliver_way)
	private TextView TextViewDeliverWay;// 配送方式
	@ViewInject(R.id.tv_products_num_id)
	private TextView tvProductsNumId;// 商品数量
	@ViewInject(R.id.textview_money_amount)
	private TextView textviewMoneyAmount;// 结算总价

	/**
	 * Full address list from the last successful fetch, capped by the request at the first 20
	 * entries.
	 */
	private List<ReceiverAddress> mDataAddress;
	private ArrayList<ShoppingGoods> mDataShopGoods;
	/**
	 * Address the order is sent to; it stays null until a fetch returns at least one address, and
	 * commit refuses to proceed while it is null.
	 */
	private ReceiverAddress mAddress;
	private Dialog progressDialog;
	/**
	 * Pay type sent with the order: "1" for cash on delivery, "0" for online payment through
	 * UnionPay.
	 */
	private String payType = "1";// 默认用货到付款1
	/**
	 * Read from preferences in onCreate; any value other than "0" makes initData price items at
	 * the member price.
	 */
	String isMember = "0";// 默认未会员

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_clear_money);
		ViewUtils.inject(this);
		isMember = PreferencesUtil.getString(mApplication, "is_member");
		// Nothing here checks for null; initData skips the total when the list is null, but the
		// adapter and commit loop use it directly.
		mDataShopGoods = getIntent().getParcelableArrayListExtra(ALL_GOODS);

		mListView.setAdapter(new ClearMoneyOrderAdapter(mDataShopGoods, getLayoutInflater(), mApplication));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mApplication, GoodsDetailActivity.class);
				// Opens the detail page for the tapped item, keyed by its product id.
				intent.putExtra("goods_id", mDataShopGoods.get(position).getGoods().getProducts_id());
				startActivity(intent);
			}
		});
		mImageViewBack.setOnClickListener(this);
		mLinearLayoutName.setOnClickListener(this);
		mLinearLayoutAddress.setOnClickListener(this);
		mLinearLayoutGoods.setOnClickListener(this);
		mLinearLayoutPay.setOnClickListener(this);
		mButtonCommit.setOnClickListener(this);
		mTextViewTitle.setText("填写订单");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first start, so edits made in the address or pay
		// screens show up when the user comes back.
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// payType changes only here, when the activity receives a new intent while it already
		// exists; a missing "payType" extra resets it to cash on delivery.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		payType = intent.getStringExtra("payType") == null ? "1" : intent.getStringExtra("payType");
		if ("1".equals(payType)) {
			textViewPayWay.setText("货到付款");
		} else {
			textViewPayWay.setText("在线支付");
		}
	}

	private void initData() {
		getAddress();
		if (mDataShopGoods != null) {
			// Item count is the number of cart lines, not the sum of their quantities.
			tvProductsNumId.setText("共" + mDataShopGoods.size() + "件");
			// 计算订单金额
			BigDecimal prices = BigDecimal.ZERO;
			for (ShoppingGoods shoppingGood : mDataShopGoods) {
				try {
					// Each line adds price × quantity to the running BigDecimal total, which
					// avoids floating-point rounding. For example, price "12.50" with num 3 adds
					// 37.50. If an item throws, for example because its price string cannot be
					// parsed, that item is left out and the rest are still summed.
					BigDecimal num_ = new BigDecimal(shoppingGood.getNum());
					BigDecimal price_ = BigDecimal.ZERO;
					if ("0".equals(isMember)) {
						price_ = new BigDecimal(shoppingGood.getGoods().getPrice());
					} else {
						price_ = new BigDecimal(shoppingGood.getGoods().getMember_price());
					}
					prices = price_.multiply(num_).add(prices);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
			// The commit handler later parses this displayed text back into payable_amount, so the
			// ￥ prefix and 元 suffix must match what it strips.
			textviewMoneyAmount.setText("￥" + prices.toString() + "元");
		}

	}

	private void getAddress() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", "1");
		map.put("size", "20");
		// Requests only page 1 with 20 entries, so a default address beyond the first 20 is never
		// seen.
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		map.put("user_type", "1");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("last_time", "0");
		AllHttpMethod.getMyAddress(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				System.out.println("获取地址" + response);
				try {
					JSONObject obj = new JSONObject(response);
					// Only code "200" updates the screen; other codes, like onFail, leave the
					// previous address and mAddress unchanged.
					if (obj.getString("code").equals("200")) {
						mDataAddress = GsonUtil.json2List(obj.getString("data"), new TypeToken<List<ReceiverAddress>>() {
						});
						if (mDataAddress.size() == 0) {
							mTextViewAddress.setText("您尚未添加过收货地址");
						} else {
							// Picks the first address flagged isdefault_address "1", otherwise
							// index 0. With flags ["0","1","1"], j becomes 1.
							int j = 0;
							for (int i = 0; i < mDataAddress.size(); i++) {
								if ("1".equals(mDataAddress.get(i).getIsdefault_address())) {
									j = i;
									break;
								}
							}
							mAddress = mDataAddress.get(j);// 取默认地址，没有则取第一个
							mTextViewName.setText(mAddress.getConsignee());
							mTextViewPhone.setText(mAddress.getMobile());
							// Province, city and district are stored as ids and turned into
							// display names through AddressManager before being joined with the
							// street detail.
							mTextViewAddress.setText(AddressManager.getNameById(mAddress.getProvince()) + " " + AddressManager.getNameById(mAddress.getCity())
									+ " " + AddressManager.getNameById(mAddress.getDistrict()) + " " + mAddress.getDetail_address());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageview_top_left:
			this.finish();
			break;
		// The name row and the address row both open the receiver editor; the new choice is picked
		// up by the refetch in onResume.
		case R.id.ll_name:
			intent = new Intent(this, EditorGoodsReceiverActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_address:
			intent = new Intent(this, EditorGoodsReceiverActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_goods:
			break;
		case R.id.ll_pay:
			intent = new Intent(this, EditorPayDeliverActivity.class);
			// Forwards the current pay type and the goods list under the same keys that
			// handleIntent and onCreate read.
			intent.putExtra("payType", payType);
			intent.putParcelableArrayListExtra(ALL_GOODS, mDataShopGoods);
			startActivity(intent);
			break;
		case R.id.button_commit:
			if (mAddress == null) {
				ToastUtils.showToast("地址不能为空");
				return;
			}
			// The dialog is created before the request and dismissed in both callbacks, so a
			// callback that never arrives leaves it on screen.
			progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("moblie_users_id_purchaser", PreferencesUtil.getString(mApplication, "user_id"));
			map.put("order_status", "0");
			map.put("moblie_users_id_purchaser", PreferencesUtil.getString(mApplication, "user_id"));
			// Copied into a final local so the callback acts on the pay type chosen at submit
			// time, even if the field changes while the request is in flight.
			final String payType = this.payType; // 0:网上支付
													// .1货到付款
			map.put("pay_type", payType);
			map.put("online_pay_status", "0");
			map.put("online_pay_order_status", "0");
			map.put("delivery_type", "1");// 默认送货
			map.put("address_id", mAddress.getId());
			map.put("consignee", mAddress.getConsignee());
			map.put("mobile", mAddress.getMobile());
			map.put("province", mAddress.getProvince());
			map.put("city", mAddress.getCity());
			map.put("district", mAddress.getDistrict());
			map.put("detail_address", mAddress.getDetail_address());

			// Takes the amount from the displayed total, e.g. "￥37.50元" becomes "37.50", so it
			// reflects the last initData run.
			String payableAmount = textviewMoneyAmount.getText().toString().replaceAll("￥", "").replaceAll("元", "");
			map.put("payable_amount", payableAmount);
			// [{"product_id":"1","product_num":"6","shop_cart_id":"11"},{"product_id":"2","product_num":"6","shop_cart_id":"12"}]
			JSONArray array = new JSONArray();
			// Builds one JSON object per cart line with the product id, quantity as a string and
			// cart row id; a line that fails to serialize is dropped from the order.
			for (ShoppingGoods item : mDataShopGoods) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("product_id", item.getGoods().getProducts_id());
					obj.put("product_num", item.getNum() + "");
					obj.put("shop_cart_id", item.getId());
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			AllHttpMethod.addNewOrder(map, array, new OnHttpCallBack() {

				@Override
				public void onSuccess(String response) {
					progressDialog.dismiss();
					System.out.println("提交订单成功：" + response);
					try {
						JSONObject obj = new JSONObject(response);
						String code = obj.getString("code");
						// On success the data field holds the UnionPay transaction number; on code
						// 404 it holds the message shown to the user.
						String tn = obj.getString("data");
						if (code.equals("200")) {
							/*************************************************
							 * 步骤2：通过银联工具类启动支付插件
							 ************************************************/
							if (payType.equals("0") && tn != null && tn.length() > 0) {// 网上支付
								doStartUnionPayPlugin(ClearMoneyActivity.this, tn, mMode);
							} else if (payType.equals("1")) {// 货到付款
								// Cash on delivery needs no payment step, so the cart screen is
								// cleared, this screen closes and the order list opens.
								mApplication.clearActivity(ShoppingActivity.class);
								ClearMoneyActivity.this.finish();
								Intent intent = new Intent(mApplication, OrderListActivity.class);
								startActivity(intent);
							} else {
								ToastUtils.showToast("提交订单失败,请重试!");
							}

						} else if (code.equals("404")) {
							ToastUtils.showToast(obj.getString("data"));
						} else {
							ToastUtils.showToast("提交订单失败,请重试!");
						}
					} catch (JSONException e) {
						ToastUtils.showToast("提交订单失败,请重试!");
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String fail) {
					progressDialog.dismiss();
					ToastUtils.showToast("提交订单失败,请重试!");
				}
			});
			break;
		default:
			break;
		}
	}

	/*************************************************
	 * 步骤2：通过银联工具类启动支付插件
	 ************************************************/
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// Only the transaction number and mode are supplied; the result comes back through
		// onActivityResult.
		UPPayAssistEx.startPay(activity, null, null, tn, mode);

	}

	int startpay(Activity act, String tn, int serverIdentifier) {
		return 0;
	}

	/*************************************************
	 * 步骤3：处理银联手机支付控件返回的支付结果
	 ************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code is checked; any result that carries data is treated as a UnionPay
		// result.
		if (data == null) {
			return;
		}

		String msg = "";
		boolean paySuccess = false;
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// The plugin returns "success", "fail" or "cancel". Any other value falls through and
		// shows the dialog with an empty message and no success.
		if (str.equalsIgnoreCase("success")) {
			// 对结果数据验签
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sign", sign);
					map.put("data", dataOrg);
					// The signed result is sent to the server for checking, and payment counts as
					// successful only if it answers code "200" with data "success".
					TemporaryAllHttpMethod.verify(map, new OnHttpCallBack() {

						@Override
						public void onSuccess(String response) {
							System.out.println("提验签成功：" + response);
							try {
								JSONObject obj = new JSONObject(response);
								String code = obj.getString("code");
								String verify = obj.getString("data");
								if (code.equals("200")) {
									if (verify.equals("success")) {
										unionpayAlertDialog("支付成功！", true);
									} else {
										unionpayAlertDialog("支付失败,请重试！", false);
									}
								} else {
									unionpayAlertDialog("支付失败,请重试！", false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								unionpayAlertDialog("支付失败,请重试！", false);
							}
						}

						@Override
						public void onFail(String fail) {
							unionpayAlertDialog("支付失败,请重试！", false);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					unionpayAlertDialog("支付失败,请重试！", false);
				}
				// The verification callback shows its own dialog, so returning here prevents a
				// second dialog.
				return; // 验签的结果框已说明结果
			} else {
				// 未收到签名信息
				msg = "支付成功！";
				// Without result_data there is nothing to verify, so the plugin's "success" is
				// accepted as it stands.
				paySuccess = true;
			}
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败,请重试！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		unionpayAlertDialog(msg, paySuccess);
	}

	/*************************************************
	 * 步骤3：处理银联手机支付控件返回的支付结果
	 * 
	 * @param msg
	 *            支付结果提示信息
	 * @param paySuccess
	 *            是否支付成功
	 ************************************************/
	public void unionpayAlertDialog(String msg, final boolean paySuccess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only a successful payment leaves the screen: it clears the cart activity, closes
				// this one and opens the order list, matching the cash-on-delivery path.
				if (paySuccess) {
					mApplication.clearActivity(ShoppingActivity.class);
					ClearMoneyActivity.this.finish();
					Intent intent = new Intent(mApplication, OrderListActivity.class);
					startActivity(intent);
				}
			}
		});
		builder.create().show();
	}

	// 银联支付控件的启动模式
	private final String mMode = "00";

	@Override
	public boolean handleMessage(Message msg) {
		// Logs the message object and returns false, so the message counts as not handled.
		Log.e(LOG_TAG, " " + msg.obj);
		return false;
	}

}
