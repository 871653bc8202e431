/*
 * Lists the products the user has followed and opens a product's detail page when it is tapped.
 * The data is loaded in onResume, so it is fetched on first display and again on every return. The
 * callback refills mList, which the inner PointGoodsAdapter reads directly, and then refreshes the
 * list. Each row's price follows the is_member preference at the moment the row is bound.
 */
package com.mn.dameinong.personal.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.GoodsDetailActivity;
import com.mn.dameinong.mall.model.GoodsBean;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注：在商品详情里关注过的商品
 */
public class MyPointGoodsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.backBtn)
	private ImageView mImageViewBack;
	@ViewInject(R.id.topTitle)
	private TextView mTextViewTitle;
	@ViewInject(R.id.listview)
	private ListView mListView;
	/**
	 * The adapter reads this list, and it is refilled in place so the adapter keeps seeing the
	 * same list object.
	 */
	private List<GoodsBean> mList = new ArrayList<GoodsBean>();
	private PointGoodsAdapter mAdapter;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_point);
		ViewUtils.inject(this);
		mTextViewTitle.setText("我的关注");
		mImageViewBack.setOnClickListener(this);
		mAdapter = new PointGoodsAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
				// The plain ListView has no header rows, so position indexes mList directly.
				intent.putExtra(GoodsDetailActivity.GOODS_ID, mList.get(position).getProducts_id());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从商品详情回来时关注可能已取消，每次都重新加载
		getMyPointGoods();
	}

	private void getMyPointGoods() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", "1");
		// A single page of at most 200 items is requested.
		map.put("size", "200");
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		// This request sends user_type 1, while the merchant hot-products list sends 2.
		map.put("user_type", "1");
		progressDialog = DialogManager.getInstance(mActivity).createProgressDialog("努力加载中...");
		AllHttpMethod.getMyPointGoods(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						List<GoodsBean> list = GsonUtil.json2List(obj.getString("data"), new TypeToken<List<GoodsBean>>() {});
						// Clearing first means a reload after unfollowing drops the old rows. A
						// null parse result simply leaves the list empty.
						mList.clear();
						if (list != null) {
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
						// An empty result still updates the list, and then the user is told that
						// nothing is followed.
						if (mList.size() == 0) {
							ToastUtils.showToast("暂无关注的商品");
						}
					} else {
						ToastUtils.showToast("获取关注失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast("获取关注失败");
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("获取关注失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		}
	}

	private class PointGoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				// Inflated with no parent. xUtils injection then binds the holder's annotated
				// fields to this row's views.
				convertView = getLayoutInflater().inflate(R.layout.item_goods, null);
				ViewUtils.inject(vh, convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			GoodsBean bean = mList.get(position);
			vh.tvBrandName.setText(bean.getBrand_name());
			vh.tvProductName.setText(bean.getProduct_name());
			// 非会员显示网购价，会员显示会员价
			if ("0".equals(PreferencesUtil.getString(mApplication, "is_member"))) {
				// Only the exact string "0" selects the regular price. A missing value or any
				// other value shows the member price.
				vh.tvPrice.setText("￥" + bean.getPrice());
			} else {
				vh.tvPrice.setText("￥" + bean.getMember_price());
			}
			// Image loading is handed to the application object.
			mApplication.displayImage(bean.getPhoto_url1(), vh.ivGoods);
			return convertView;
		}
	}

	/**
	 * ViewUtils.inject fills these fields from the annotated ids in item_goods.
	 */
	class ViewHolder {
		@ViewInject(R.id.roundedImageView1)
		ImageView ivGoods;
		@ViewInject(R.id.tv_brand_name)
		TextView tvBrandName;
		@ViewInject(R.id.tv_product_name)
		TextView tvProductName;
		@ViewInject(R.id.tv_price)
		TextView tvPrice;
	}
}
