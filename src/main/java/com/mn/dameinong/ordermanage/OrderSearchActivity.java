/*
 * Searches the current user's orders by keyword and shows the results twenty at a time in a
 * pull-to-refresh list. Tapping the search icon, pulling to refresh and pulling to load more each
 * set page and flag, then call GetSearchOrderList. That method's callback either replaces
 * Orderlist (flag true) or appends to it (flag false). Orderlist is the same list the adapter
 * reads, so each change is followed by notifyDataSetChanged. The list listener is only registered
 * on the first search tap, so pulls before that never reach onRefresh or onLoadMore.
 */
package com.mn.dameinong.ordermanage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.OrderDetailsBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.ordermanage.adapter.OrderManageListViewAdapter;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private Context mContext;
	private TextView topTitle;
	private ImageView backBtn;
	private TextView topRightBtn;
	private XListView xlistview;
	private Dialog progressDialog;
	/**
	 * One-based page number sent to the server: reset to 1 by a search or refresh, raised by one
	 * on load-more.
	 */
	private int page = 1;
	private EditText met_search;
	private ImageView mtv_search;
	/**
	 * True when the next response should replace Orderlist with page 1, false when it should be
	 * appended; also decides whether a failed request rolls page back.
	 */
	private boolean flag = false;
	private OrderManageListViewAdapter orderadapter;
	/**
	 * This instance is handed to the adapter, so it must be changed in place, never reassigned, or
	 * the list view stops seeing updates.
	 */
	private List<OrderDetailsBean> Orderlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersearch);
		mContext = this;
		Orderlist = new ArrayList<OrderDetailsBean>();
		initView();
		initHandler();
	}
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		xlistview = (XListView) findViewById(R.id.xlistview);
		met_search = (EditText) findViewById(R.id.et_search);
		mtv_search = (ImageView) findViewById(R.id.tv_search);
		backBtn.setOnClickListener(this);
		mtv_search.setOnClickListener(this);
	}
	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("订单搜索");
		topRightBtn.setVisibility(View.GONE);
		orderadapter = new OrderManageListViewAdapter(mContext, Orderlist);
		xlistview.setAdapter(orderadapter);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The clicked position counts one row ahead of the data, so position - 1 indexes
				// Orderlist; for example, tapping position 1 opens the first order.
				intent.putExtra("id", Orderlist.get(position-1).getId());
				intent.setClass(mContext, OrderDetailsActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			//搜索订单
			page = 1;
			flag = true;
			xlistview.setPullLoadEnable(true);
			xlistview.setPullRefreshEnable(true);
			// Attaching the listener here rather than in initView means refresh and load-more
			// callbacks only arrive after the first search.
			xlistview.setXListViewListener(this);
			GetSearchOrderList();
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}
	private void GetSearchOrderList() {
		// An empty keyword sends no request: it shows a hint, disables load-more and stops any
		// running pull indicator through onLoad.
		if(TextUtils.isEmpty(met_search.getText().toString())){
			ToastUtils.showToast("请输入搜索内容");
			xlistview.setPullLoadEnable(false);
			onLoad();
		}else{
			// Kept in a field so the asynchronous callback can dismiss it.
			progressDialog = DialogManager.getInstance(this).createProgressDialog("数据加载中...");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", PreferencesUtil.getString(this, "user_id"));
			map.put("user_type", "2");
			map.put("order_by", "0");
			map.put("direction", "1");
			map.put("page", String.valueOf(page));
			// The page size of 20 must match the page-full check in the success callback.
			map.put("size", "20");
			// The keyword is read from the EditText at send time, so refresh and load-more use
			// whatever text is there now.
			map.put("keyword", met_search.getText().toString());
			TemporaryAllHttpMethod.getsearchorder(map, new OnHttpCallBack() {
				@Override
				public void onSuccess(String response) {
					// The indicators are stopped before parsing, so they also stop when the JSON
					// turns out to be malformed.
					onLoad();
					progressDialog.dismiss();
					try {
						JSONObject obj = new JSONObject(response);
						// A code other than "200" leaves the list unchanged; a failed load-more steps
						// the page back.
						if(obj.getString("code").equals("200")){
							List<OrderDetailsBean> list = GsonUtil.json2List(obj.getString("data"),new TypeToken<List<OrderDetailsBean>>(){});
							// A new search or refresh drops the old rows before page 1 is added;
							// load-more keeps them.
							if(flag){
								Orderlist.clear();
							}
							// A page shorter than the size of 20 sent above is treated as the last
							// one. For example, 13 results on page 2 disables load-more; a full
							// page after the next search or refresh turns it back on.
							xlistview.setPullLoadEnable(list.size()>=20);
							Orderlist.addAll(list);
							orderadapter.notifyDataSetChanged();
							// This checks the whole list, so the message appears only when page 1
							// came back empty, not when a later page adds nothing.
							if(Orderlist.size()==0){
								ToastUtils.showToast("没有搜索到内容");
							}
						}else if(!flag){
							page--;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFail(String fail) {
					onLoad();
					progressDialog.dismiss();
					// 加载更多失败时页码退回, 下次重新请求这一页
					if(!flag){
						page--;
					}
					ToastUtils.showToast("数据异常,请稍后再试");
				}
			});
		}
	}
	
	@Override
	public void onRefresh() {
		// Reloads page 1 with the current keyword and replaces the list.
		page=1;
		flag = true;
		GetSearchOrderList();
	}
	@Override
	public void onLoadMore() {
		// The page number is advanced before the request and rolled back if the request fails.
		page++;
		flag = false;
		GetSearchOrderList();
	}
	/**
	 * Stops both pull indicators; called on every path that ends a request or skips one.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}
}
