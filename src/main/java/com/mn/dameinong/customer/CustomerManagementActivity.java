/*
 * Lists the current user's customers in a paged list with pull to refresh, 20 rows per page, and
 * opens CustomerDetailsActivity for a tapped row. The fields page and flag are shared by the
 * refresh and load-more handlers and the response callback. Refresh resets page to 1 and sets flag
 * so the reply replaces the rows; load-more advances page and clears flag so the reply is
 * appended. The adapter holds the same list object, so changing list and calling
 * notifyDataSetChanged redraws the rows.
 */
package com.mn.dameinong.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.customer.adapter.CustomerListViewAdapter;
import com.mn.dameinong.merchant.bean.CustomerlistBean;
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
 * 客户管理
 * 
 * 
 */
public class CustomerManagementActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private Context mContext;
	private ImageView backBtn;
	private TextView topTitle;
	private TextView topRightBtn;
	private XListView lv_customer;
	/**
	 * Passed to the adapter in initHandler, so it is only cleared and appended to, never
	 * reassigned.
	 */
	private List<CustomerlistBean> list;
	private CustomerListViewAdapter customeradapter;
	private Dialog progressDialog;
	/**
	 * The next page to request, counting from 1.
	 */
	private int page = 1;
	/**
	 * true while a refresh is in flight, so its reply replaces the list. false for the first load
	 * and for load-more, so their replies are appended; the first load appends to an empty list.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customermanagement);
		mContext = this;
		list = new ArrayList<CustomerlistBean>();
		initView();
		initHandler();
		GetCustomerList();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		lv_customer = (XListView) findViewById(R.id.lv_customer);
		backBtn.setOnClickListener(this);
		// 允许上拉加载更多
		lv_customer.setPullLoadEnable(true);
		// 允许下拉刷新
		lv_customer.setPullRefreshEnable(true);
		lv_customer.setXListViewListener(this);
	}

	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("客户管理");
		topRightBtn.setVisibility(View.GONE);

		customeradapter = new CustomerListViewAdapter(mContext, list);
		lv_customer.setAdapter(customeradapter);
		lv_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Clicked positions are taken as one ahead of list indexes, e.g. position 1 opens
				// list.get(0).
				intent.putExtra("mobile_user_id", list.get(position - 1)
						.getMobile_user_id());
				intent.putExtra("mobile_user_id_purchaser", list
						.get(position - 1).getMobile_user_id_purchaser());
				intent.setClass(mContext, CustomerDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	// 客户列表
	private void GetCustomerList() {
		// A new dialog is created for each request and dismissed in both callbacks.
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"数据加载中...");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id",
				PreferencesUtil.getString(mApplication, "user_id"));
		map.put("user_type", "2");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("page", String.valueOf(page));
		// The page size here must match the 20 in the load-more check below.
		map.put("size", "20");
		TemporaryAllHttpMethod.customerlist(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				// onLoad stops both the refresh and the load-more indicators, whichever of them
				// started this request.
				onLoad();
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						List<CustomerlistBean> customer_list = GsonUtil
								.json2List(obj.getString("data"),
										new TypeToken<List<CustomerlistBean>>() {
										});
						// Rows are cleared only once a refresh has succeeded, so a failed refresh
						// keeps the old rows on screen.
						if (flag) {
							list.clear();
						}
						// A short page means the server has no more rows; for example 35 customers
						// give pages of 20 and 15, and the second page turns load-more off. A full
						// page, e.g. after a later refresh, turns it back on.
						lv_customer.setPullLoadEnable(customer_list.size() >= 20);
						list.addAll(customer_list);
						customeradapter.notifyDataSetChanged();
					} else if (!flag) {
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
				if (!flag) {
					page--;
				}
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh always starts again from page 1, whatever has been loaded so far.
		page = 1;
		flag = true;
		GetCustomerList();
	}

	@Override
	public void onLoadMore() {
		// On failure page is rolled back, so the next load-more asks for the failed page again.
		page++;
		flag = false;
		GetCustomerList();
	}

	/**
	 * Called from both callbacks so that the list's indicators stop on success and on failure.
	 */
	private void onLoad() {
		lv_customer.stopRefresh();
		lv_customer.stopLoadMore();
	}
}
