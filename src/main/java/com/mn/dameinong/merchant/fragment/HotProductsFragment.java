/*
 * Shows the merchant's best-selling products in a pull-to-refresh, pull-to-load-more list of 20
 * per page, sorted by sales volume or by price. onRefresh and onLoadMore set page and flag and
 * then call GetBestSellersList. Its callback either replaces detailslist (flag true) or appends to
 * it (flag false), and the adapter reads that same list. The two sort headers change order_by and
 * direction and then start a refresh. onResume reloads page 1 every time the fragment comes back
 * into view.
 */
package com.mn.dameinong.merchant.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.ProductSearchActivity;
import com.mn.dameinong.merchant.UpdateCommodityActivity;
import com.mn.dameinong.merchant.adapter.MyShopsListViewAdapter;
import com.mn.dameinong.merchant.bean.ProductDetailsBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商铺（MyShopsActivity1）的热销商品页：按销量或价格排序，分页加载
 */
public class HotProductsFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	@ViewInject(R.id.lv_hotproducts)
	private XListView lv_hotproducts;
	@ViewInject(R.id.ll_search)
	private LinearLayout ll_search;
	@ViewInject(R.id.ll_sales_volume_sort)
	private LinearLayout ll_sales_volume_sort;
	@ViewInject(R.id.ll_price_sort)
	private LinearLayout ll_price_sort;
	@ViewInject(R.id.iv_sales_volume_sort)
	private ImageView iv_sales_volume_sort;
	@ViewInject(R.id.iv_price_sort)
	private ImageView iv_price_sort;
	/**
	 * The adapter holds this list by reference, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<ProductDetailsBean> detailslist = new ArrayList<ProductDetailsBean>();
	private MyShopsListViewAdapter myshopsadapter;
	/**
	 * Each flag flips on every tap of its own header. While true, the next tap requests direction
	 * 1 with the sort_l icon; while false, it requests direction 0 with sort_drop.
	 */
	private boolean SortPrice = true, SortSales_volume = true;
	/**
	 * Page index sent to the server, starting at 1. It is raised before a load-more request and
	 * lowered again when that request does not succeed.
	 */
	private int page = 1;
	/**
	 * Sort key sent as order_by. It starts at 0, the sales header sets it to 2 and the price
	 * header sets it to 3.
	 */
	private String order_by = "0";
	private String direction = "1";
	/**
	 * True while the pending request is a refresh, which clears the list and then fills it. False
	 * while it is a load-more, which appends.
	 */
	private boolean flag = false;
	private Dialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hotproducts, container, false);
		ViewUtils.inject(this, view);
		myshopsadapter = new MyShopsListViewAdapter(getActivity(), detailslist);
		lv_hotproducts.setPullLoadEnable(true);
		lv_hotproducts.setPullRefreshEnable(true);
		lv_hotproducts.setXListViewListener(this);
		lv_hotproducts.setAdapter(myshopsadapter);
		lv_hotproducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是XListView的刷新头
				Intent intent = new Intent(getActivity(), UpdateCommodityActivity.class);
				// Because of the header row, list position 1 maps to detailslist index 0. The
				// product id is passed to the edit screen under the key "id".
				intent.putExtra("id", detailslist.get(position - 1).getId());
				startActivity(intent);
			}
		});
		ll_search.setOnClickListener(this);
		ll_sales_volume_sort.setOnClickListener(this);
		ll_price_sort.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on the first display and on every return, always from page 1 with the current sort.
		onRefresh();
	}

	private void GetBestSellersList() {
		// A new dialog is created for each request and stored in the field, so the callbacks
		// dismiss the one from the latest request.
		progressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("数据加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(getActivity(), "user_id"));
		map.put("user_type", "2");
		map.put("order_by", order_by);
		map.put("direction", direction);
		map.put("page", String.valueOf(page));
		// The page size of 20 must match the 20 used in the callback to decide whether more pages
		// remain.
		map.put("size", "20");
		map.put("keyword", "");
		TemporaryAllHttpMethod.bestsellers(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				// Stops both the refresh header and the load-more footer, whichever of them
				// started this request.
				onLoad();
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						List<ProductDetailsBean> list = GsonUtil.json2List(obj.getString("data"), new TypeToken<List<ProductDetailsBean>>() {});
						// Clearing only after a successful reply keeps the old rows on screen when
						// a refresh fails.
						if (flag) {
							detailslist.clear();
						}
						// 不足一页说明已到最后一页
						lv_hotproducts.setPullLoadEnable(list.size() >= 20);
						// Example: if page 3 returns 7 rows, load-more is turned off and the 7
						// rows are appended after the first 40.
						detailslist.addAll(list);
						myshopsadapter.notifyDataSetChanged();
					} else if (!flag) {
						// A non-200 reply to a load-more also rolls the page back, so the next
						// pull asks for the same page again. A refresh stays at page 1.
						page--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				onLoad();
				// 加载更多失败时页码退回, 下次重新请求这一页
				if (!flag) {
					page--;
				}
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search:
			// 搜索
			startActivity(new Intent(getActivity(), ProductSearchActivity.class));
			break;
		case R.id.ll_sales_volume_sort:
			// 销量排序
			iv_price_sort.setImageResource(R.drawable.sort);
			// Tapping sales sets the price icon back to neutral but keeps the price toggle as it
			// was, so a later price tap continues its own alternation.
			order_by = "2";
			if (SortSales_volume) {
				iv_sales_volume_sort.setImageResource(R.drawable.sort_l);
				direction = "1";
			} else {
				iv_sales_volume_sort.setImageResource(R.drawable.sort_drop);
				direction = "0";
			}
			// Example: the first tap sends direction 1, the second sends direction 0, and the
			// third sends direction 1 again.
			SortSales_volume = !SortSales_volume;
			onRefresh();
			break;
		case R.id.ll_price_sort:
			// 价格排序
			iv_sales_volume_sort.setImageResource(R.drawable.sort);
			order_by = "3";
			if (SortPrice) {
				iv_price_sort.setImageResource(R.drawable.sort_l);
				direction = "1";
			} else {
				iv_price_sort.setImageResource(R.drawable.sort_drop);
				direction = "0";
			}
			SortPrice = !SortPrice;
			onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, however many pages were loaded before.
		page = 1;
		flag = true;
		GetBestSellersList();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request is sent, and the callbacks undo this when the
		// request does not succeed.
		page++;
		flag = false;
		GetBestSellersList();
	}

	private void onLoad() {
		lv_hotproducts.stopRefresh();
		lv_hotproducts.stopLoadMore();
	}
}
