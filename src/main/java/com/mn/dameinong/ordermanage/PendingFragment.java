/*
 * Fetches the current user's orders with status 0 and shows them in an XListView, twenty per page.
 * Its views are looked up through the host activity once that activity exists. Page 1 is reloaded
 * on every onResume, so coming back from the details screen shows fresh data. onRefresh and
 * onLoadMore set page and flag before calling GetPendingOrderList, whose callback replaces or
 * appends to orderlist, the list the adapter reads. Tapping a row opens OrderDetailsActivity with
 * that order's id and code.
 */
package com.mn.dameinong.ordermanage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.BaseFragment;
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

/**
 * 订单管理-待发货 页面
 */
public class PendingFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener{
	private Context mContext;
	private XListView xlistview;
	private Dialog progressDialog;
	private String order_id;
	private String orderCode;
	private int page = 1;
	private OrderManageListViewAdapter orderdapter;
	private List<OrderDetailsBean> orderlist;
	/**
	 * True when the next response replaces orderlist with page 1; false on load-more, where
	 * results are appended and a failure rolls page back.
	 */
	private boolean flag = false;
	/**
	 * Empty-state layout: hidden during setup and not made visible again anywhere in this class.
	 */
	private LinearLayout ll_nodata;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pending, container, false); 
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		orderlist = new ArrayList<OrderDetailsBean>();
		// Setup waits for onActivityCreated because initView searches the activity's view tree
		// rather than the view returned from onCreateView.
		initView();
		initHandler();
	}

	private void initView() {
		xlistview = (XListView) getActivity().findViewById(R.id.xlistview);
		ll_nodata = (LinearLayout) getActivity().findViewById(R.id.ll_nodata);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		// The listener is attached at setup, so pulls work from the first load.
		xlistview.setXListViewListener(this);
	}
	
	private void initHandler() {
		orderdapter = new OrderManageListViewAdapter(mContext, orderlist);
		xlistview.setAdapter(orderdapter);
		xlistview.setVisibility(View.VISIBLE);
		ll_nodata.setVisibility(View.GONE);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The minus one skips the row ahead of the data; the id and code are copied into
				// fields and passed as extras.
				order_id = orderlist.get(position-1).getId();
				orderCode = orderlist.get(position-1).getOrder_code();
				Intent intent = new Intent();
				intent.putExtra("id", order_id);
				intent.putExtra("orderCode", orderCode);
				intent.setClass(mContext, OrderDetailsActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume restarts at page 1 and clears the list when the response arrives, so rows
		// already loaded through load-more are replaced by the first page.
		page=1;
		flag = true;
		GetPendingOrderList();
	}
	
	private void GetPendingOrderList() {
		progressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("数据加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(getActivity(), "user_id"));
		map.put("user_type", "2");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("page", String.valueOf(page));
		map.put("size", "20");
		// The status value filters which orders are returned; the other parameters match the
		// search request, including a page size of 20.
		map.put("status", "0");
		TemporaryAllHttpMethod.getpendingorder(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				onLoad();
				// The dialog created for this request is dismissed before parsing, so it closes
				// even on malformed JSON.
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// A code other than "200" leaves the list untouched and shows no message; a
					// failed load-more steps the page back.
					if(obj.getString("code").equals("200")){
						List<OrderDetailsBean> list = GsonUtil.json2List(obj.getString("data"),new TypeToken<List<OrderDetailsBean>>(){});
						// Only page-1 loads clear the list; load-more appends to it.
						if(flag){
							orderlist.clear();
						}
						// A page shorter than 20 disables load-more; a full page, e.g. after a
						// refresh or resume, turns it back on.
						xlistview.setPullLoadEnable(list.size()>=20);
						orderlist.addAll(list);
						orderdapter.notifyDataSetChanged();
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

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the first page and replaces the list.
		page=1;
		flag = true;
		GetPendingOrderList();
	}

	@Override
	public void onLoadMore() {
		// The page is incremented before the request and restored if the request fails.
		page++;
		flag = false;
		GetPendingOrderList();
	}
	/**
	 * Stops both pull indicators whether the request succeeded or failed.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
	}
}
