/*
 * Lists the goods of one category, passed in as a Parcelable extra, by fetching the first page of
 * up to 20 items once on creation and handing them to a GoodsAdapter. Tapping a row opens the
 * goods detail screen for that item. The adapter's cart callback posts the item to the shopping
 * cart with quantity one and increments a cart counter kept in preferences. Both handlers index
 * the mGoods field, which the search response replaces, so they see the same list the adapter
 * shows.
 */
package com.mn.dameinong.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.adapter.GoodsAdapter;
import com.mn.dameinong.mall.model.ClassifyBean;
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

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewBack;
	@ViewInject(R.id.xListView1)
	private XListView mXListViewGoods;
	@ViewInject(R.id.button_search)
	private Button mButtonSearch;// 查询
	private ClassifyBean mBean;// 分类数据

	private GoodsAdapter mAdapter;
	private List<GoodsBean> mGoods;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_classify_list);
		ViewUtils.inject(this);
		// initData reads this bean's id, name and eid, so the activity must be started with a
		// "bean" extra.
		mBean = getIntent().getParcelableExtra("bean");
		mImageViewBack.setOnClickListener(this);
		// Pull-to-refresh and load-more are off, so only the page requested in initData is shown.
		mXListViewGoods.setPullLoadEnable(false);
		mXListViewGoods.setPullRefreshEnable(false);
		mGoods = new ArrayList<GoodsBean>();
		mAdapter = new GoodsAdapter(mGoods, getLayoutInflater(), mApplication);
		mAdapter.setOnItemPutIntoCharListener(new GoodsAdapter.OnItemPutIntoCart() {
			@Override
			public void onItemPutIntoChart(int position) {
				GoodsBean bean = mGoods.get(position);
				putInShopCart(bean);
			}
		});
		mXListViewGoods.setAdapter(mAdapter);
		mButtonSearch.setOnClickListener(this);
		mXListViewGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mApplication,
						GoodsDetailActivity.class);
				// Subtracts one from the list's click position before indexing mGoods, treating
				// position 0 as a row ahead of the goods.
				intent.putExtra("goods_id", mGoods.get(position - 1).getId());
				startActivity(intent);
			}
		});
		initData();
	}

	private void putInShopCart(GoodsBean bean) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("products_id", bean.getId());
		map.put("name", bean.getProduct_name());
		// Each cart action adds a single unit.
		map.put("products_num", "1");
		map.put("mobile_users_id", bean.getMoblie_users_id());
		map.put("mobile_users_id_purchaser",
				PreferencesUtil.getString(mApplication, "user_id"));
		// The field is overwritten on each call, and both callbacks dismiss whichever dialog it
		// holds when they run.
		progressDialog = DialogManager.getInstance(mActivity)
				.createProgressDialog("正在订购");
		AllHttpMethod.putGoodsToShopCart(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				ToastUtils.showToast("加入购物车成功");
				System.out.println("加入购物车成功" + response);
				// The count is kept locally and starts from 0 when nothing is stored; a stored 3
				// becomes 4 after one successful add.
				int num = PreferencesUtil.getInt(mApplication, "shopcartnum", 0);
				num++;
				PreferencesUtil.putInt(mApplication, "shopcartnum", num);
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("加入购物车失败");
			}
		});
	}

	private void initData() {
		System.out.println("分类查询得到的结果" + mBean.getName());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id",
				PreferencesUtil.getString(mApplication, "user_id"));
		map.put("area_id",
				PreferencesUtil.getString(mApplication, "area_id"));
		map.put("user_type", "1");
		map.put("order_by", "0");
		map.put("direction", "1");
		// Always asks for page 1 with 20 items; the other filter values are sent as constant
		// strings.
		map.put("page", "1");
		map.put("size", "20");
		map.put("category_id", mBean.getId());
		map.put("category_name", mBean.getName());
		map.put("eid", mBean.getEid());
		AllHttpMethod.searchGoodsByCategory(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// The code is compared as a string, with "200" meaning success. A missing code
					// or malformed JSON throws JSONException, which shows the same failure toast.
					if (obj.getString("code").equals("200")) {
						// Reassigns mGoods instead of filling the original list, so the click and
						// cart handlers that read this field index the fetched goods.
						mGoods = GsonUtil.json2List(obj.getString("data"),
								new TypeToken<List<GoodsBean>>() {
								});
						mAdapter.setList(mGoods);
					} else {
						ToastUtils.showToast("请求失败");
					}

				} catch (JSONException e) {
					ToastUtils.showToast("请求失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("请求失败");
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow closes the screen, and the search button opens a separate search
		// activity.
		case R.id.imageview_top_left:
			finish();
			break;
		case R.id.button_search:
			startActivity(new Intent(mApplication,GoodsSearchActivity.class));
			break;
		default:
			break;
		}
	}

}
