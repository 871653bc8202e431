/*
 * Lists knowledge entries in a pull-to-refresh list, fetched 50 per page either as the general
 * list or as keyword search results, and opens the detail screen for a tapped entry. Both fetch
 * methods follow one rule. When knowledgeAdapter is null, the response replaces knowledgeInfoList
 * and a new adapter is set. Otherwise the response is appended, the list is sorted and the adapter
 * is notified. Pull-down and the search button therefore clear the adapter first to get a fresh
 * first page. The keyword field decides which request pull-up and pull-down send.
 */
package com.mn.dameinong.knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.KnowledgeInfo;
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

public class KnowledgeListActivity extends Activity implements
		android.view.View.OnClickListener {

	private PullToRefreshListView mListView;
	private ImageView backBtn;
	private KnowledgeListAdapter knowledgeAdapter;
	private List<KnowledgeInfo> knowledgeInfoList;
	/**
	 * Sent as the "size" parameter and also used to work out the next page number from how many
	 * items are shown.
	 */
	private final int SPLIT_COUNT = 50;
	private Context context;
	/**
	 * Replaced before each search, and each response callback dismisses whichever instance is
	 * stored here at that moment.
	 */
	private Dialog progressDialog;
	private EditText search_knowledge;
	private Button search_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.knowledge_list_layout);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		search_button.setOnClickListener(this);
	}

	private void initData() {
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"努力加载中...");
		knowledgeInfoList = new ArrayList<KnowledgeInfo>();
		// The adapter is still null, so this first page replaces the empty list.
		getKnowledgeList(1);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				knowledgeAdapter = null;
				// The adapter was just cleared, so the page-1 response replaces the list rather
				// than appending; a non-empty keyword keeps the refresh within search results.
				String keyWord = search_knowledge.getText().toString().trim();
				if (!TextUtils.isEmpty(keyWord)) {
					getSearchKnowledgeList(keyWord, 1);
				} else {
					getKnowledgeList(1);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				int page = 1;
				// With 100 items, 100 % 50 == 0, so the next page is 100 / 50 + 1 = 3.
				if (knowledgeAdapter != null
						&& knowledgeAdapter.getCount() % SPLIT_COUNT == 0) {
					page = knowledgeAdapter.getCount() / SPLIT_COUNT + 1;
				} else if (knowledgeAdapter != null
						&& knowledgeAdapter.getCount() % SPLIT_COUNT != 0) {
					// With 120 items the last page was short: the next one is 120 / 50 + 2 = 4.
					page = knowledgeAdapter.getCount() / SPLIT_COUNT + 2;
				} else {
					// No adapter yet means nothing has loaded, so the request starts at the first
					// page.
					page = 1;
				}

				// The same keyword rule as pull-down decides between search and the general list
				// for the next page.
				String keyWord = search_knowledge.getText().toString().trim();
				if (!TextUtils.isEmpty(keyWord)) {
					getSearchKnowledgeList(keyWord, page);
				} else {
					getKnowledgeList(page);
				}

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is offset by one for the header row the pull-to-refresh list
				// places ahead of the items, so position 1 maps to entry 0.
				Intent intent = new Intent(KnowledgeListActivity.this,KnowledgeDetailActivity.class);
				intent.putExtra("title", knowledgeInfoList.get(position-1).getTitle());
				intent.putExtra("content", knowledgeInfoList.get(position-1).getContent());
				intent.putExtra("create_time", knowledgeInfoList.get(position-1).getCreate_time());
				intent.putExtra("img_url1", knowledgeInfoList.get(position-1).getImg_url1());
				
				startActivity(intent);
			};

		});

	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		mListView = (PullToRefreshListView) findViewById(R.id.knowledge_list_view);
		search_knowledge = (EditText) findViewById(R.id.search_knowledge);
		search_button = (Button) findViewById(R.id.search_button);
	}

	/**
	 * 获取问题列表
	 * 
	 * @param number
	 *            页码
	 */
	private void getKnowledgeList(int number) {
		// All values are sent as strings; "last_time" is fixed at "0", as in the search request.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", number + "");
		map.put("size", SPLIT_COUNT + "");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("last_time", "0");
		// The user id and type are read from preferences and passed on unchanged.
		map.put("user_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(), "userType"));
		TemporaryAllHttpMethod.getKnowledgeList(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				// The dialog is dismissed before parsing, so it closes even when parsing throws.
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					// The code is compared as the string "200"; for any other code, "data" holds a
					// message that is shown as a toast.
					if (obj.getString("code").equals("200")) {
						String str_list = obj.getString("data");
						List<KnowledgeInfo> mInfos  = gson.fromJson(str_list,
								new TypeToken<List<KnowledgeInfo>>() {
								}.getType());
						// On a first page the parsed list becomes knowledgeInfoList itself; later
						// pages are added to that list in place and the adapter is then notified.
						if (knowledgeAdapter == null) {
							setKnowledgeInfoList(mInfos);
							knowledgeAdapter = new KnowledgeListAdapter(
									context, getKnowledgeInfoList());
							mListView.setAdapter(knowledgeAdapter);
							// Selects the position equal to the item count, moving the view toward
							// the end of the list.
							mListView.getRefreshableView().setSelection(knowledgeInfoList.size());
						} else {
							appendKnowledgeInfoData(mInfos);
							knowledgeAdapter.notifyDataSetChanged();
						}
						mListView.onRefreshComplete();
					} else {
						mListView.onRefreshComplete();
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				// On failure the list is left unchanged and only the refresh indicator is stopped.
				mListView.onRefreshComplete();
			}
		});
	}

	public List<KnowledgeInfo> getKnowledgeInfoList() {
		return knowledgeInfoList;
	}

	private void setKnowledgeInfoList(List<KnowledgeInfo> infos) {
		this.knowledgeInfoList = infos;
	}

	private void appendKnowledgeInfoData(List<KnowledgeInfo> infos) {
		// An empty page shows the "no more" hint; the addAll below then leaves the list unchanged.
		if (infos.size() == 0) {
			Toast.makeText(context,
					getString(R.string.xlistview_footer_hint_nomore),
					Toast.LENGTH_SHORT).show();
		}
		this.knowledgeInfoList.addAll(infos);
		// The order comes from KnowledgeInfo's compareTo, which Collections.sort requires, so
		// appended pages are merged into that order rather than kept in arrival order.
		Collections.sort(this.knowledgeInfoList);
	}

	/**
	 * 知识搜索
	 * 
	 * @param keyWord
	 *            关键字
	 * @param number
	 *            页码
	 */
	private void getSearchKnowledgeList(String keyWord, int number) {
		// Same parameters as getKnowledgeList plus "keyword", so paging works the same way for
		// search results.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("keyword", keyWord);
		map.put("page", number + "");
		map.put("size", SPLIT_COUNT + "");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("last_time", "0");
		map.put("user_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(), "userType"));
		TemporaryAllHttpMethod.getSearchKnowledgeList(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						String str_list = obj.getString("data");
						List<KnowledgeInfo> list =  gson.fromJson(str_list,
								new TypeToken<List<KnowledgeInfo>>() {
								}.getType());
						// Same replace-or-append rule as getKnowledgeList; the search button
						// clears the adapter before calling this so that results replace the
						// previous list.
						if (knowledgeAdapter == null) {
							setKnowledgeInfoList(list);
							knowledgeAdapter = new KnowledgeListAdapter(
									context, getKnowledgeInfoList());
							mListView.setAdapter(knowledgeAdapter);
							mListView.getRefreshableView().setSelection(knowledgeInfoList.size());
						} else {
							appendKnowledgeInfoData(list);
							knowledgeAdapter.notifyDataSetChanged();
						}
						mListView.onRefreshComplete();
					} else {
						mListView.onRefreshComplete();
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				// As with the general list, a failed search leaves the shown entries unchanged.
				progressDialog.dismiss();
				mListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
		// These are two separate checks, but a click matches at most one of the two views.
		if(v==search_button){
			String keyWord = search_knowledge.getText().toString().trim();
			// An empty keyword after trimming only shows a toast and sends no request.
			if(TextUtils.isEmpty(keyWord)){
				Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			}else{
				progressDialog = DialogManager.getInstance(this).createProgressDialog(
						"努力加载中...");
				// Clearing the adapter makes the page-1 search response replace the current list
				// instead of appending to it.
				knowledgeAdapter = null;
				getSearchKnowledgeList(keyWord, 1);
			}
		}
	}

}
