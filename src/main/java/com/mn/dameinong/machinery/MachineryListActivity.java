/*
 * Lists machinery requests from the server in pages of SPLIT_COUNT, with pull-down reload, pull-up
 * paging, tap-through to the detail screen and a button to the add screen. The machineryAdapter
 * field also works as a mode flag. When it is null, the next reply replaces machineryInfoList and
 * a new adapter is built. Otherwise the reply is appended and the list re-sorted. Pull-down and a
 * returned ADD_RESULT both clear the adapter before asking for page 1.
 */
package com.mn.dameinong.machinery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.mn.dameinong.merchant.bean.MachineryInfo;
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

public class MachineryListActivity extends Activity implements View.OnClickListener {
	private ImageView backBtn;
	private PullToRefreshListView mListView;
	private Dialog progressDialog;
	private List<MachineryInfo> machineryInfoList;
	private MachineryListAdapter machineryAdapter;
	private Context context;
	/**
	 * This value is sent as the page size and also used to work out the next page number from the
	 * adapter's count.
	 */
	private final int SPLIT_COUNT = 50;
	private TextView add_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.machinery_list_layout);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		add_info.setOnClickListener(this);
	}

	private void initData() {
		// The dialog is created only once here. Later refreshes show the pull-to-refresh
		// indicator, but every callback still calls dismiss on this dialog.
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		machineryInfoList = new ArrayList<MachineryInfo>();
		getMachineryList(1);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the adapter makes the reply replace the list instead of being appended
				// to it.
				machineryAdapter = null;
				getMachineryList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉刷新
				int page = 1;
				// When the count is a multiple of 50, the next page is count/50+1, so 100 items
				// give page 3. With no adapter yet, page 1 is asked for.
				if (machineryAdapter != null && machineryAdapter.getCount() % SPLIT_COUNT == 0) {
					page = machineryAdapter.getCount() / SPLIT_COUNT + 1;
				} else if (machineryAdapter != null) {
					// A partial last page uses count/50+2. For example, 120 items gives page 4.
					page = machineryAdapter.getCount() / SPLIT_COUNT + 2;
				}
				getMachineryList(page);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MachineryListActivity.this,MachineryDetailActivity.class);
				// The click position is one ahead of the index in machineryInfoList, so each
				// lookup uses position-1.
				intent.putExtra("type", machineryInfoList.get(position-1).getType());
				intent.putExtra("acreage", machineryInfoList.get(position-1).getAcreage());
				intent.putExtra("grow_crop", machineryInfoList.get(position-1).getGrow_crop());
				intent.putExtra("require_date", machineryInfoList.get(position-1).getRequire_date());
				intent.putExtra("user_mobile", machineryInfoList.get(position-1).getUser_mobile());
				intent.putExtra("user_city", machineryInfoList.get(position-1).getUser_city());
				intent.putExtra("user_district", machineryInfoList.get(position-1).getUser_district());
				intent.putExtra("user_address", machineryInfoList.get(position-1).getUser_address());
				intent.putExtra("machinery_name", machineryInfoList.get(position-1).getMachinery_name());
				intent.putExtra("machinery_mobile", machineryInfoList.get(position-1).getMachinery_mobile());
				intent.putExtra("machinery_status", machineryInfoList.get(position-1).getMachinery_status());
				startActivity(intent);
			}
		});
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		mListView = (PullToRefreshListView) findViewById(R.id.knowledge_list_view);
		add_info = (TextView) findViewById(R.id.add_info);
	}

	/**
	 * Requests one page with a fixed sort and the user id and type from preferences. The callback
	 * either rebuilds or extends the list depending on machineryAdapter.
	 */
	private void getMachineryList(int number) {
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("page", String.valueOf(number));
		requestMap.put("size", String.valueOf(SPLIT_COUNT));
		requestMap.put("order_by", "0");
		requestMap.put("direction", "1");
		requestMap.put("last_time", "0");
		requestMap.put("user_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		requestMap.put("user_type", PreferencesUtil.getString(AppApplication.getApp(), "userType"));
		TemporaryAllHttpMethod.getMachineList(requestMap, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						String str_list = obj.getString("data");
						List<MachineryInfo> mInfos = gson.fromJson(str_list, new TypeToken<List<MachineryInfo>>() {
						}.getType());
						// A null adapter means a fresh load, so the reply list becomes the backing
						// list for the new adapter.
						if (machineryAdapter == null) {
							setMachineryInfoList(mInfos);
							machineryAdapter = new MachineryListAdapter(context, getMachineryInfoList());
							mListView.setAdapter(machineryAdapter);
							// Selecting index size scrolls the list to its end after a fresh load.
							mListView.getRefreshableView().setSelection(machineryInfoList.size());
						} else {
							// The new page is added to the backing list shared with the adapter
							// and sorted by MachineryInfo's natural order, so the rows may
							// reorder.
							appendMachineryInfoData(mInfos);
							machineryAdapter.notifyDataSetChanged();
						}
						// The refresh indicator is cleared on success, on an error code and on
						// network failure. A JSON parse error skips it.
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
			public void onFail(String error) {
				progressDialog.dismiss();
				mListView.onRefreshComplete();
			}
		});
	}

	public List<MachineryInfo> getMachineryInfoList() {
		return machineryInfoList;
	}

	private void setMachineryInfoList(List<MachineryInfo> infos) {
		this.machineryInfoList = infos;
	}

	private void appendMachineryInfoData(List<MachineryInfo> infos) {
		// An empty page shows the no-more hint, and the list is still re-sorted and redrawn.
		if (infos.size() == 0) {
			Toast.makeText(context, context.getString(R.string.xlistview_footer_hint_nomore), Toast.LENGTH_SHORT)
					.show();
		}
		machineryInfoList.addAll(infos);
		Collections.sort(machineryInfoList);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == add_info) {
			Intent intent = new Intent(this,MachineryAddActivity.class);
			// ADD_RESULT is passed as the request code too, but onActivityResult checks only the
			// result code.
			startActivityForResult(intent, MachineryAddActivity.ADD_RESULT);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the add screen with its back button returns a different result code, so the list
		// is not reloaded.
		switch (resultCode) {
		case MachineryAddActivity.ADD_RESULT:
			machineryAdapter = null;
			getMachineryList(1);
			break;

		default:
			break;
		}
	}
}
