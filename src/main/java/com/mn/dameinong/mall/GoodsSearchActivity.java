/*
 * Searches goods and lists them by a typed keyword, a spoken keyword, or a product-name id or
 * brand name passed in the starting intent. Each search builds a parameter map, shows a progress
 * dialog and calls AllHttpMethod. When a response has code "200", it replaces mGoods with the
 * parsed data and hands that same list to the adapter, so list clicks and cart taps index the list
 * on screen. Tapping a row opens GoodsDetailActivity. The adapter's cart button posts one unit to
 * the cart and bumps the local "shopcartnum" preference, which MallMainActivity reads for its
 * badge. Voice input goes through a Baidu recognition dialog whose first result becomes the
 * keyword.
 */
package com.mn.dameinong.mall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.Config;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.adapter.GoodsAdapter;
import com.mn.dameinong.mall.model.GoodsBean;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSearchActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewBack;

	@ViewInject(R.id.button_search)
	private ImageButton mButtonSearch;

	@ViewInject(R.id.edittext_search)
	private EditText mEditTextSearch;

	@ViewInject(R.id.tv_search_id)
	private TextView tvSearchId;

	@ViewInject(R.id.xListView1)
	private XListView mXListViewGoods;

	private GoodsAdapter mAdapter;

	/**
	 * Holds the progress dialog of the latest request; every callback dismisses whatever dialog
	 * this field points to when it runs.
	 */
	private Dialog progressDialog;

	/**
	 * Source list for both the adapter and the click handlers; each successful response swaps in a
	 * new list and passes it to setList right away, so the two stay in step.
	 */
	private List<GoodsBean> mGoods;

	private DialogRecognitionListener mRecognitionListener;
	/**
	 * Intent extra keys; a non-empty value for either one starts a search in onCreate.
	 */
	public static final String PRODUCTNAMEID = "product_name_id";

	public static final String BRANDNAME = "brand_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_search);
		ViewUtils.inject(this);
		mImageViewBack.setOnClickListener(this);
		mButtonSearch.setOnClickListener(this);
		tvSearchId.setOnClickListener(this);
		// Paging and pull-to-refresh are off, so each search fetches only page 1.
		mXListViewGoods.setPullLoadEnable(false);
		mXListViewGoods.setPullRefreshEnable(false);
		mGoods = new ArrayList<GoodsBean>();
		mAdapter = new GoodsAdapter(mGoods, getLayoutInflater(), mApplication);
		mAdapter.setOnItemPutIntoCharListener(new GoodsAdapter.OnItemPutIntoCart() {

			@Override
			public void onItemPutIntoChart(int position) {
				// The adapter's position is used as is, unlike the row click below, which
				// subtracts one.
				putInShopCart(mGoods.get(position));
			}
		});
		mXListViewGoods.setAdapter(mAdapter);

		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Only the keyboard's search action is consumed; any other action returns false so
				// the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before searching so it does not cover the result list.
					imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					result = true;
					initData();
				}
				return result;
			}
		});

		mRecognitionListener = new DialogRecognitionListener() {

			@Override
			public void onResults(Bundle results) {
				ArrayList<String> rs = results != null ? results
						.getStringArrayList("results_recognition") : null;

				if (rs != null && 0 < rs.size()) {
					mEditTextSearch.setText(rs.get(0));
				}
			}

		};

		mXListViewGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(mApplication,
						GoodsDetailActivity.class);
				// List positions run one ahead of mGoods indices, so the row at position 1 opens
				// mGoods.get(0).
				intent.putExtra("goods_id", mGoods.get(position - 1).getId());
				startActivity(intent);
			}
		});

		mRecognitionListener = new DialogRecognitionListener() {

			@Override
			public void onResults(Bundle results) {
				ArrayList<String> rs = results != null ? results
						.getStringArrayList("results_recognition") : null;

				// Only the top-ranked result at index 0 is used; a missing or empty result list
				// leaves the keyword field untouched.
				if (rs != null && 0 < rs.size()) {
					ToastUtils.showToast(rs.get(0));
					String str = rs.get(0);
					// Drops the last character of the result before searching, e.g. a 5-character
					// result becomes a 4-character keyword.
					str = str.substring(0, str.length() - 1);
					mEditTextSearch.setText(str);
					initData();
				}
			}

		};
		// The two extras are checked independently, so an intent carrying both starts two
		// requests, and the list shows whichever response arrives last.
		String product_name_id = getIntent().getStringExtra(PRODUCTNAMEID);
		if (null != product_name_id && product_name_id.length() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", "1");
			// Asks for up to 100 goods in one page; the brand search below asks for 9.
			map.put("size", "100");
			map.put("user_id",
					PreferencesUtil.getString(mApplication, "user_id"));
			map.put("user_type", "1");
			map.put("area_id",
					PreferencesUtil.getString(mApplication, "area_id"));
			map.put("product_name_id", product_name_id);
			map.put("last_time", "0");
			map.put("order_by", "0");
			map.put("direction", "1");

			progressDialog = DialogManager.getInstance(mActivity)
					.createProgressDialog("正在获取数据");
			AllHttpMethod.findByProductNameId(map, new OnHttpCallBack() {

				@Override
				public void onSuccess(String response) {
					progressDialog.dismiss();
					System.out.println(response);

					try {
						JSONObject obj = new JSONObject(response);
						// Only code "200" updates the list; any other code keeps the current list
						// and shows nothing, and a body that is not valid JSON is only printed.
						if (obj.getString("code").equals("200")) {
							mGoods = GsonUtil.json2List(obj.getString("data"),
									new TypeToken<List<GoodsBean>>() {
									});
							mAdapter.setList(mGoods);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String fail) {
					// On failure the list keeps its previous content.
					progressDialog.dismiss();
					ToastUtils.showToast("获取数据失败");

				}

			});

		}
		String brand_name = getIntent().getStringExtra(BRANDNAME);
		if (null != brand_name && brand_name.length() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", "1");
			map.put("size", "9");
			map.put("user_id",
					PreferencesUtil.getString(mApplication, "user_id"));
			map.put("user_type", "1");
			map.put("area_id",
					PreferencesUtil.getString(mApplication, "area_id"));
			map.put("brand_name", brand_name);
			map.put("last_time", "0");
			map.put("order_by", "0");
			map.put("direction", "1");

			progressDialog = DialogManager.getInstance(mActivity)
					.createProgressDialog("正在获取数据");
			AllHttpMethod.findByBrandName(map, new OnHttpCallBack() {

				@Override
				public void onSuccess(String response) {
					progressDialog.dismiss();
					System.out.println(response);

					try {
						JSONObject obj = new JSONObject(response);
						if (obj.getString("code").equals("200")) {
							mGoods = GsonUtil.json2List(obj.getString("data"),
									new TypeToken<List<GoodsBean>>() {
									});
							mAdapter.setList(mGoods);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String fail) {
					progressDialog.dismiss();
					ToastUtils.showToast("获取数据失败");

				}

			});

		}

	}

	/**
	 * Adds one unit of the given goods to the cart; the seller id comes from the goods and the
	 * purchaser id from the stored user_id.
	 */
	private void putInShopCart(GoodsBean bean) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("products_id", bean.getId());
		map.put("name", bean.getProduct_name());
		map.put("products_num", "1");
		map.put("mobile_users_id", bean.getMoblie_users_id());
		map.put("mobile_users_id_purchaser",
				PreferencesUtil.getString(mApplication, "user_id"));

		progressDialog = DialogManager.getInstance(mActivity).createProgressDialog("正在订购");
		AllHttpMethod.putGoodsToShopCart(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				ToastUtils.showToast("加入购物车成功");
				System.out.println("加入购物车成功" + response);
				// The cart count is kept locally and only grows here: a stored 2 becomes 3 after
				// one success, and 0 is used when nothing is stored yet.
				int num = PreferencesUtil.getInt(mApplication, "shopcartnum",
						0);
				num = num + 1;
				PreferencesUtil.putInt(mApplication, "shopcartnum", num);
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("加入购物车失败");
			}

		});
	}

	/**
	 * The recognition dialog currently shown, if any, kept so it can be dismissed before a new one
	 * opens and when the activity is destroyed.
	 */
	private BaiduASRDigitalDialog mDialog = null;
	private int mCurrentTheme = Config.DIALOG_THEME;

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Keyword search over the whole catalogue. Unlike the intent-driven searches, it sends no
	 * area_id and asks for up to 1000 items in page 1; an empty text field is still sent as an
	 * empty keyword.
	 */
	private void initData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		map.put("user_type", "1");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("page", "1");
		map.put("size", "1000");
		map.put("keyword", mEditTextSearch.getText().toString());
		progressDialog = DialogManager.getInstance(mActivity)
				.createProgressDialog("正在获取数据");
		AllHttpMethod.searchGoods(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				System.out.println(response);

				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						mGoods = GsonUtil.json2List(obj.getString("data"),
								new TypeToken<List<GoodsBean>>() {
								});
						mAdapter.setList(mGoods);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("获取数据失败");

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_top_left:

			finish();
			break;
		case R.id.button_search:
			// Clears the old keyword so the field shows only the new recognition result.
			mEditTextSearch.setText(null);
			mCurrentTheme = Config.DIALOG_THEME;

			// Only one recognition dialog exists at a time: the previous one is dismissed before a
			// new one replaces it in the field.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			Bundle params = new Bundle();
			params.putString("open_api_key",
					"YOUR_BAIDU_API_KEY");
			params.putString("open_secret_key",
					"YOUR_BAIDU_SECRET_KEY");
			// 设置主题模板
			params.putInt("BaiduASRDigitalDialog_theme",
					Config.DIALOG_THEME);

			mDialog = new BaiduASRDigitalDialog(this, params);
			mDialog.setDialogRecognitionListener(mRecognitionListener);
			// These settings go into the dialog's own parameter bundle after construction, on top
			// of the keys and theme passed to the constructor.
			mDialog.getParams().putInt("prop",
					Config.CURRENT_PROP);
			mDialog.getParams().putString("language",
					Config.getCurrentLanguage());
			Log.e("DEBUG", "Config.PLAY_START_SOUND = "
					+ Config.PLAY_START_SOUND);
			mDialog.getParams().putBoolean(
					"start_tone_enable",
					Config.PLAY_START_SOUND);
			mDialog.getParams().putBoolean(
					"end_tone_enable",
					Config.PLAY_END_SOUND);
			mDialog.getParams().putBoolean(
					"tips_tone_enable",
					Config.DIALOG_TIPS_SOUND);

			mDialog.show();
			break;

		// The search label runs the same keyword search as the keyboard's search action.
		case R.id.tv_search_id:
			initData();
			break;

		default:
			break;
		}
	}

}
