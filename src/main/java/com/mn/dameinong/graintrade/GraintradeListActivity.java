/*
 * Shows grain sale records in a pull-to-refresh list, fetched from the server in pages of
 * SPLIT_COUNT items. getList sends a request, and its callback either starts a fresh list and
 * adapter when adapter is null, or appends the new items to the existing list and re-sorts it.
 * Setting adapter to null is the shared signal for a full reload: pull-down and a return from the
 * add screen with ADD_RESULT both clear it and fetch page 1. Pulling up works out the next page
 * number from how many items the adapter already holds.
 */
package com.mn.dameinong.graintrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.GrainTradeBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：发布给粮信息
 *
 */
public class GraintradeListActivity extends Activity implements View.OnClickListener {
	private ImageView backBtn;
	private PullToRefreshListView mListView;
	private List<GrainTradeBean> listBean;
	private GraintradeListAdapter adapter;
	private Dialog progressDialog;
	private Context context;
	private TextView add_info;
	/**
	 * This is the page size sent to the server, and also the divisor used to derive the next page
	 * number from the adapter's item count.
	 */
	private final int SPLIT_COUNT = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.graintrade_list_layout);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		add_info.setOnClickListener(this);
	}

	private void initData() {
		// The dialog is created once here and dismissed in each callback of getList, including
		// later refreshes.
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"努力加载中...");

		listBean = new ArrayList<GrainTradeBean>();
		// The first load runs while adapter is still null, so its result builds the adapter.
		getList(1);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				adapter = null;
				getList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With no adapter yet, the request falls back to page 1.
				int page = 1;
				// With a full last page, the next page is count/50 + 1; for example, 100 items
				// load page 3. A partial count takes the other branch: 120 items give 120/50 + 2 =
				// 4.
				if (adapter != null && adapter.getCount() % SPLIT_COUNT == 0) {
					page = adapter.getCount() / SPLIT_COUNT + 1;
				} else if (adapter != null) {
					page = adapter.getCount() / SPLIT_COUNT + 2;
				}

				getList(page);
			}
		});
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		mListView = (PullToRefreshListView) findViewById(R.id.knowledge_list_view);
		add_info = (TextView) findViewById(R.id.add_info);
	}

	/**
	 * 获取列表信息
	 */
	private void getList(final int number) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(number));
		map.put("size", String.valueOf(SPLIT_COUNT));
		map.put("order_by", "0");
		map.put("direction", "1");

		map.put("last_time", "0");
		map.put("user_id", PreferencesUtil
				.getString(AppApplication.getApp(), "user_id"));
		map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(),
				"userType"));
		TemporaryAllHttpMethod.getGraintradeList(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						String str_list = obj.getString("data");

						List<GrainTradeBean> mInfos = gson.fromJson(str_list,
								new TypeToken<List<GrainTradeBean>>() {
								}.getType());
						if (null == adapter) {
							setGrainTradeInfoList(mInfos);
							adapter = new GraintradeListAdapter(context,
									getGrainTradeInfoList());
							mListView.setAdapter(adapter);
							// Selects the position equal to the list size, which is at the end of
							// the newly loaded rows.
							mListView.getRefreshableView().setSelection(listBean.size());
						} else {
							// Appended rows are merged in and re-sorted, so a page's items do not
							// necessarily appear at the bottom.
							appendGrainTradeInfoData(mInfos);
							adapter.notifyDataSetChanged();
						}
						// The refresh spinner is ended here, and also on an error code, a JSON
						// error or onFail.
						mListView.onRefreshComplete();
					} else {
						ToastUtils.showToast(obj.getString("data"));
						mListView.onRefreshComplete();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mListView.onRefreshComplete();
				}

			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				mListView.onRefreshComplete();
			}
		});
	}

	public List<GrainTradeBean> getGrainTradeInfoList() {
		return listBean;
	}

	private void setGrainTradeInfoList(List<GrainTradeBean> infos) {
		listBean = infos;
	}

	private void appendGrainTradeInfoData(List<GrainTradeBean> infos) {
		// An empty page still reaches addAll, which adds nothing; the toast only tells the user
		// there is no more data.
		if (infos.size() == 0) {
			Toast.makeText(context,
					getString(R.string.xlistview_footer_hint_nomore),
					Toast.LENGTH_SHORT).show();
		}
		listBean.addAll(infos);
		// Collections.sort requires GrainTradeBean to be Comparable, and the whole list is
		// reordered by that ordering after each append.
		Collections.sort(listBean);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == add_info) {
			Intent intent = new Intent(this, GraintradeAddActivity.class);
			startActivityForResult(intent, GraintradeAddActivity.ADD_RESULT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is tested, not requestCode, so any child returning ADD_RESULT
		// triggers a reload. A back press from the add screen returns no such code and leaves the
		// list untouched.
		switch (resultCode) {
		case GraintradeAddActivity.ADD_RESULT:
			adapter = null;
			getList(1);
			break;

		default:
			break;
		}
	}
}
