/*
 * Shows the user's loan applications as a paged, pull-to-refresh list under a slideshow, with a
 * button that leads to the agreement screen. onCreate injects views, then initData starts the
 * slideshow, requests page 1 and sets up the refresh and item listeners. Each page arrives in
 * getFsList's callback. When fsAdapter is null, the page replaces fsList and a new adapter is
 * bound to it. Otherwise the page is appended to that same list and the adapter is notified.
 * Pull-down and an ADD_RESULT in onActivityResult clear fsAdapter so the next response replaces
 * the list.
 */
package com.mn.dameinong.financeservice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FinanceServiceActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.fs_slide_view_id)
	private SlideView slideView;
	@ViewInject(R.id.topTitle)
	private TextView topTitle;
	@ViewInject(R.id.backBtn)
	private ImageView mBackBtn;
	@ViewInject(R.id.fs_btn_submit_id)
	private Button mFsBtnSubmitId;

	@ViewInject(R.id.fs_list_view)
	private PullToRefreshListView mListView;
	/**
	 * Null means the next successful response starts a fresh list; non-null means the response is
	 * appended to the current one.
	 */
	private FinanceServiceAdapter fsAdapter;

	private Context context;
	// 每页条数
	private final int SPLIT_COUNT = 50;
	// 设置对话框
	private Dialog progressDialog;
	/**
	 * Once bound, this is the same list object the adapter reads, so appends here show after
	 * notifyDataSetChanged; item clicks also index into it.
	 */
	private List<FinanceServiceBean> fsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_financeservice);
		ViewUtils.inject(this);

		initView();
		initData();
		initListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止轮播图切换
		slideView.stopPlay();
		// 回收bitmap空间
		slideView.destoryBitmaps();
	}

	private void initView() {
		topTitle.setText("美农金服");
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mFsBtnSubmitId.setOnClickListener(this);
	}

	private void initData() {
		slideView.setSlideShowData();
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		fsList = new ArrayList<FinanceServiceBean>();
		getFsList(1);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the adapter makes the page-1 response replace the list instead of being
				// appended to it.
				fsAdapter = null;
				getFsList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no adapter yet, for example after the first load failed, pull-up asks for
				// page 1 again.
				int curPageCount = 1;
				// A full last page means more may follow, so ask for the next one: 100 loaded
				// items at 50 per page requests page 3, and 120 items (a short page 3) page 4.
				if (fsAdapter != null && fsAdapter.getCount() % SPLIT_COUNT == 0) {
					curPageCount = (fsAdapter.getCount() / SPLIT_COUNT) + 1;
				} else if (fsAdapter != null) {
					curPageCount = fsAdapter.getCount() / SPLIT_COUNT + 2;
				}
				getFsList(curPageCount);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FinanceServiceActivity.this, FinanceServiceDetailActivity.class);
				// PullToRefreshListView puts a header row at position 0, so list position 1 is
				// fsList index 0.
				intent.putExtra(FinanceServiceDetailActivity.FINANCESERVICE_DETAIL, fsList.get(position - 1));
				startActivity(intent);
			}
		});
	}

	private void getFsList(int page) {
		// The query varies only page and size; order_by, direction and last_time are fixed, and
		// user_id and user_type come from saved preferences.
		HashMap<String, String> map = new HashMap<String, String>();
		// 页码
		map.put("page", String.valueOf(page));
		// 页面大小
		map.put("size", String.valueOf(SPLIT_COUNT));
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("last_time", "0");

		map.put("user_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(), "userType"));
		TemporaryAllHttpMethod.getFsList(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				// The dialog is dismissed on success and on failure alike.
				progressDialog.dismiss();// 对话框消失
				try {
					Gson gson = new Gson();
					JSONObject json = new JSONObject(response);
					String code = json.getString("code");
					// Only code "200" parses data as a bean list; any other code shows the data
					// field as a toast.
					if ("200".equals(code)) {
						String data = json.getString("data");
						List<FinanceServiceBean> listFs = gson.fromJson(data, new TypeToken<List<FinanceServiceBean>>() {
						}.getType());
						if (fsAdapter == null) {
							// On the first page the parsed list becomes fsList, and the new
							// adapter wraps that same object.
							setFsList(listFs);
							fsAdapter = new FinanceServiceAdapter(context, getFsList());
							mListView.setAdapter(fsAdapter);
							mListView.getRefreshableView().setSelection(fsList.size());
						} else {
							appendFsListData(listFs);
							fsAdapter.notifyDataSetChanged();
						}
						// onRefreshComplete runs on every path, including the error, exception and
						// failure paths, so the pull indicator always stops.
						mListView.onRefreshComplete();
					} else {
						ToastUtils.showToast(json.getString("data"));
						mListView.onRefreshComplete();
					}
				} catch (Exception e) {
					// Failures while reading the response are only logged; the adapter is not
					// rebuilt.
					LogUtils.e(e.getMessage());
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fs_btn_submit_id:
			// Opens the agreement screen, which must be accepted before the application form.
			startActivity(new Intent(mApplication, FinanceServiceAgreeActivity.class));
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	private void setFsList(List<FinanceServiceBean> fsList) {
		this.fsList = fsList;
	}

	private List<FinanceServiceBean> getFsList() {
		return fsList;
	}

	// 追加数据
	private void appendFsListData(List<FinanceServiceBean> newItems) {
		// An empty page only adds the no-more toast; addAll and sort still run on the unchanged
		// list.
		if (newItems.size() == 0) {
			Toast.makeText(context, getString(R.string.xlistview_footer_hint_nomore), Toast.LENGTH_SHORT).show();
		}
		fsList.addAll(newItems);
		// Re-sorts the whole list by FinanceServiceBean's natural order after each append, so a
		// new page is merged into the list rather than stacked at its end.
		Collections.sort(fsList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch keys on resultCode alone; requestCode is not checked.
		switch (resultCode) {
		// Result code 290 requests page 1 again; clearing fsAdapter makes that page replace the
		// list.
		case FinanceServiceInfoActivity.ADD_RESULT:
			fsAdapter = null;
			getFsList(1);
			break;

		default:
			break;
		}

	}

}
