/*
 * Shows one promotion, named by the promotion_code extra, together with its products, and lets the
 * user add a product to the shopping cart. initData shows the cover from the img_url1 extra and
 * requests the promotion detail; when the read_status extra is 1, it also sends a read update. A
 * 200 response is parsed into mInfos, which fills the name, description, date fields and product
 * list. The adapter's order callback sends the chosen item to the cart request, and a list tap
 * opens goods detail for that row's product id. Each successful add increments the cart count
 * stored in preferences.
 */
package com.mn.dameinong.salespromotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.GoodsDetailActivity;
import com.mn.dameinong.mall.ShoppingActivity;
import com.mn.dameinong.mall.model.UpdateSelesPromotionInfo;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.DateTool;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.view.ListViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSelesPromotionDetailActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private ImageView backBtn;
	private TextView start_textview_support_time, end_textview_support_time, shop_car;
	private ListViewForScrollView mListView;
	private UserSelesPromotionDetailAdapter selesAdapter;
	private Dialog progressDialog;
	private Intent mIntent;
	/**
	 * Set by the detail response; the list click handler reads its items, and rows exist to tap
	 * only after the adapter built from it is in place.
	 */
	private UpdateSelesPromotionInfo mInfos;
	private EditText activity_name;
	private EditText activity_detail;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageView ivPic;
	/**
	 * Read from the intent in initData and reused by the read update and every cart request.
	 */
	private String promotion_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.user_seles_promotion_detail_layout);
		// The options must exist before initData, which already displays the cover image.
		options = ImageConfig.getListOptions();
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		start_textview_support_time.setOnClickListener(this);
		end_textview_support_time.setOnClickListener(this);
		shop_car.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				// position indexes mInfos.getItems(), the same list handed to the adapter.
				intent.putExtra("goods_id", mInfos.getItems().get(position).getProducts_id());
				startActivity(intent);
			}
		});

	}

	private void initData() {
		mIntent = getIntent();
		promotion_code = mIntent.getStringExtra("promotion_code");
		imageLoader.displayImage("http://www.shop.example:8080" + mIntent.getStringExtra("img_url1"), ivPic, options);
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		getSelesPromotionList(promotion_code);
		String readStatus = mIntent.getStringExtra("read_status");

		// The null check comes first, so a missing extra skips the update instead of throwing.
		if(readStatus!=null&&readStatus.equals("1")){
			updateToRead(promotion_code, PreferencesUtil.getString(AppApplication.getApp(),"user_id"));
		}
	}

	private void initView() {
		mListView = (ListViewForScrollView) findViewById(R.id.seles_promotion_list_view);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		activity_name = (EditText) findViewById(R.id.activity_name);
		activity_detail = (EditText) findViewById(R.id.activity_detail);
		start_textview_support_time = (TextView) findViewById(R.id.start_textview_support_time);
		end_textview_support_time = (TextView) findViewById(R.id.end_textview_support_time);
		shop_car = (TextView) findViewById(R.id.shop_car);
		ivPic = (ImageView) findViewById(R.id.iv_pic);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; the cart label opens ShoppingActivity.
		if (v == backBtn) {
			finish();
		} else if (v == shop_car) {
			Intent intent = new Intent(mContext, ShoppingActivity.class);
			startActivity(intent);
		}
	}

	private void getSelesPromotionList(String promotion_code) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("promotion_code", promotion_code);
		TemporaryAllHttpMethod.selesPromotionDetailList(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						String str_list = obj.getString("data");
						mInfos = gson.fromJson(str_list, UpdateSelesPromotionInfo.class);
						// Fields, adapter and order callback are set up only on the first
						// successful response.
						if (selesAdapter == null) {
							selesAdapter = new UserSelesPromotionDetailAdapter(mContext, AppApplication.getApp(), mInfos.getItems());
							mListView.setAdapter(selesAdapter);
							activity_name.setText(mInfos.getPromotion_name());
							activity_detail.setText(mInfos.getPromotion_desc());
							try {
								start_textview_support_time.setText(DateTool.dateToString(mInfos.getPromotion_start_time()));
								end_textview_support_time.setText(DateTool.dateToString(mInfos.getPromotion_end_time()));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							// Each order tap from a row adds one unit of that row's product to the
							// cart.
							selesAdapter.setOnOrderCickListenter(new UserSelesPromotionDetailAdapter.OnOrderClick() {

								@Override
								public void onOrderClick(UpdateSelesPromotionInfo.HistorySelesPromotionInfo item) {
									putInShopCart(item);
								}
							});
						}
					} else {
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
			}
		});
	}

	private void putInShopCart(UpdateSelesPromotionInfo.HistorySelesPromotionInfo item) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Builds one cart line: quantity 1, seller id from the item, buyer id from preferences,
		// type 2, and the promotion and item codes that tie the purchase to this promotion.
		map.put("products_id", item.getProducts_id());
		map.put("products_num","1");
		map.put("mobile_users_id",item.getMoblie_users_id());
		map.put("mobile_users_id_purchaser", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("type","2");
		map.put("promotion_code",promotion_code);
		map.put("code",item.getCode());
		// A new dialog replaces the field, so the detail request's dialog is no longer referenced;
		// both cart callbacks dismiss this one.
		progressDialog = DialogManager.getInstance(this).createProgressDialog("正在订购");
		AllHttpMethod.putGoodsToShopCart(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				ToastUtils.showToast("加入购物车成功");
				// Keeps a local count of cart additions: with 3 stored, a successful add stores 4;
				// a missing key starts from 0, so the first add stores 1.
				int num = PreferencesUtil.getInt(AppApplication.getApp(), "shopcartnum", 0);
				num++;
				PreferencesUtil.putInt(AppApplication.getApp(), "shopcartnum", num);
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("加入购物车失败");
			}
		});
	}

	/**更新活动阅读标记
	 * 
	 * @param promotionCode 活动promotion_code
	 * @param mobileUsersId 用户ID
	 */
	private void updateToRead(String promotionCode, String mobileUsersId) {
		// The request sends only the promotion code and user id; neither callback changes the
		// screen or retries, so the result has no visible effect here.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("promotion_code", promotionCode);
		map.put("mobile_users_id", mobileUsersId);
		TemporaryAllHttpMethod.updateToRead(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					obj.getString("code").equals("200");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {

			}
		});
	}

}
