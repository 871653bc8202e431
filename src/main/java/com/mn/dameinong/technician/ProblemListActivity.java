/*
 * Lists questions in a pull-to-refresh list, fetched 50 at a time, either as the full list or
 * filtered by the keyword in the search box. Pulling down or pressing search clears problemAdapter
 * so the next successful response replaces problemInfoList and builds a new adapter; pulling up
 * computes the next page, and that response is appended and sorted. Both request methods share
 * this replace-or-append rule and both dismiss progressDialog and end the refresh animation.
 * Tapping a row opens ProblemDetailActivity with that row's fields, and the top-right button opens
 * a popup linking to the technician chat.
 */
package com.mn.dameinong.technician;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.ProblemInfo;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题列表
 *
 */
public class ProblemListActivity extends Activity implements View.OnClickListener {

	private ImageView backBtn, topRightBtn;//返回，右上角按钮
	
	private Button search_button;//搜索按钮
	private EditText search_problem;//搜索框
	
	private PullToRefreshListView mListView;
	private Context context;
	/**
	 * Created in initData and again on each search; the response handlers dismiss it, so later
	 * pulls reuse an already dismissed dialog.
	 */
	private Dialog progressDialog;
	/**
	 * Null means the next successful response replaces the list instead of appending to it;
	 * pull-down and search reset it for that reason.
	 */
	private ProblemListAdapter problemAdapter;
	private List<ProblemInfo> problemInfoList;
	private PopupWindow mPopupWiondow;

	private boolean flag = false;
	// 每页条数
	private final int SPLIT_COUNT = 50;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = ProblemListActivity.this;
		setContentView(R.layout.technician_problem_list_layout);
		initView();
		initData();
		initListener();
		
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);
		search_button.setOnClickListener(this);
	}

	private void initData() {
		
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		problemInfoList = new ArrayList<ProblemInfo>();
		
		// The first request relies on progressDialog being created just above, since its callbacks
		// dismiss it.
		getProblemList(1);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Dropping the adapter makes the page-1 response take the replace branch rather
				// than appending copies of rows already shown.
				problemAdapter = null;
				// The current search text decides what refreshes: non-empty text re-runs the
				// search, empty text reloads the full list.
				String keyWord = search_problem.getText().toString().trim();
				if (!TextUtils.isEmpty(keyWord)) {
					getSearchProblemList(keyWord, 1);
				}else {
					getProblemList(1);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no adapter yet, page 1 is asked for. A full multiple, for example 100 rows,
                // gives 100/50+1 = page 3. Otherwise, for example 120 rows, 120/50+2 = page 4.
                int page = 1;
                if (problemAdapter != null && problemAdapter.getCount() % SPLIT_COUNT ==0) {
                    page = problemAdapter.getCount() / SPLIT_COUNT + 1;
                }else if (problemAdapter != null ) {
                    page = problemAdapter.getCount() / SPLIT_COUNT + 2;
                }
                // Same keyword rule as pull-down, so paging continues whichever listing is on
                // screen.
                String keyWord = search_problem.getText().toString().trim();
                if (!TextUtils.isEmpty(keyWord)) {
                    getSearchProblemList(keyWord, page);
                }else {
                    getProblemList(page);
                }

			}

		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ProblemListActivity.this, ProblemDetailActivity.class);
				// The pull-to-refresh list counts a header row before the data, so position minus
				// one is the index into problemInfoList; these extra keys are the ones
				// ProblemDetailActivity reads.
				intent.putExtra("title", problemInfoList.get(position - 1).getTitle()) ;
				intent.putExtra("content", problemInfoList.get(position - 1).getContent());
				intent.putExtra("create_time", problemInfoList.get(position - 1).getCreate_time());
				intent.putExtra("img_url1", problemInfoList.get(position - 1).getImg_url1());
				startActivity(intent);
			}
		});
		
		
	}
	
	private void initView() {
		backBtn = (ImageView)findViewById(R.id.backBtn);
		mListView = (PullToRefreshListView)findViewById(R.id.problem_list_view);
		topRightBtn = (ImageView)findViewById(R.id.topRightBtn);
		search_problem = (EditText)findViewById(R.id.search_problem);
		search_button = (Button)findViewById(R.id.search_button);
	}
	
	/*
	 * 问题列表
	 */
	private void getProblemList(int page) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Pages start at 1 here, and size is SPLIT_COUNT so the pull-up page arithmetic matches
		// the page length requested; order_by and direction are sent as fixed codes.
		map.put("page", String.valueOf(page));
		map.put("size", String.valueOf(SPLIT_COUNT));
		map.put("order_by", "0");
		map.put("direction", "1");
		TemporaryAllHttpMethod.getProblemList(map, new OnHttpCallBack() {
			
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					// code and data arrive as strings; on "200" data holds a JSON array that Gson
					// turns into ProblemInfo objects, otherwise data is shown as the message.
					if (obj.getString("code").equals("200")) {
						String str_list = obj.getString("data");
                        List<ProblemInfo> mInfos = gson.fromJson(str_list, new TypeToken<List<ProblemInfo>>() {
                        }.getType());
                        // No adapter means a fresh listing: the parsed list becomes
                        // problemInfoList itself and a new adapter is set on it. Otherwise rows
                        // are appended in place and the adapter is told to redraw.
                        if (problemAdapter == null) {
                        	setProblemInfoList(mInfos);
    						problemAdapter = new ProblemListAdapter(context, getProblemInfoList());
        					mListView.setAdapter(problemAdapter);
    						mListView.getRefreshableView().setSelection(problemInfoList.size());
                        }else {
                        	appendProblemInfoData(mInfos);
                        	problemAdapter.notifyDataSetChanged();
						}
                        mListView.onRefreshComplete();
					}else { 
						mListView.onRefreshComplete();
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String fail) {
				// A failed request still clears the dialog and stops the pull animation so the
				// list can be pulled again.
				progressDialog.dismiss();
				mListView.onRefreshComplete();
			}
		});
	}
	

	public List<ProblemInfo> getProblemInfoList() {
		return problemInfoList;
	}

	private void setProblemInfoList(List<ProblemInfo> problemInfoList) {
		this.problemInfoList = problemInfoList;
	}
	
	private void appendProblemInfoData(List<ProblemInfo> problemInfoList) {
        // An empty page shows the no-more-data hint as a toast; adding and sorting below still
        // run.
        if (problemInfoList.size() == 0) {
            Toast.makeText(context, getString(R.string.xlistview_footer_hint_nomore), Toast.LENGTH_SHORT).show();
        }
		this.problemInfoList.addAll(problemInfoList);
		// Sorting uses ProblemInfo's natural ordering, so appended rows are merged into position
		// rather than kept at the end.
		Collections.sort(this.problemInfoList);
	}
	
	/*
	 * 问题列表搜索
	 */
	private void getSearchProblemList(String keyWord, int page) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("keyword", keyWord);
		map.put("page", String.valueOf(page));
		map.put("size", String.valueOf(SPLIT_COUNT));
		map.put("order_by", "0");
		map.put("direction", "1");
		
		TemporaryAllHttpMethod.getSearchProblemList(map, new OnHttpCallBack() {
			
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						String str_list = obj.getString("data");
						List<ProblemInfo> list = gson.fromJson(str_list , new TypeToken<List<ProblemInfo>>(){}.getType());
						
						// Same replace-or-append rule as getProblemList, keyed on whether
						// problemAdapter is null.
						if (problemAdapter == null) {
							setProblemInfoList(list);
							problemAdapter = new ProblemListAdapter(context, getProblemInfoList());
        					mListView.setAdapter(problemAdapter);
    						mListView.getRefreshableView().setSelection(problemInfoList.size());
						}else {
							appendProblemInfoData(list);
							problemAdapter.notifyDataSetChanged();
						}
						
						mListView.onRefreshComplete();
					}else {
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
				mListView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		if (view == backBtn) {//返回
			finish();
		}else if (view == topRightBtn) {//右上角按钮
			popWindowShow(topRightBtn);
		}else if (view == search_button) {//搜索
			String keyWord = search_problem.getText().toString().trim();
			
			// An empty or whitespace-only keyword is rejected before any request, so no dialog is
			// created for it.
			if (TextUtils.isEmpty(keyWord)) {
				Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			}else {
				progressDialog = DialogManager.getInstance(ProblemListActivity.this).createProgressDialog("努力加载中...");
				// Clearing the adapter makes page 1 of the search results replace the current
				// list.
				problemAdapter = null;
				getSearchProblemList(keyWord, 1);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void popWindowShow(View view) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.technician_popwindow_layout, null);

		TextView ask_technician, problem_list;
		ask_technician = (TextView) v.findViewById(R.id.ask_technician);
		problem_list = (TextView) v.findViewById(R.id.problem_list);

		ask_technician.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the chat dismisses the popup and finishes this screen, so back does not
				// return here.
				Intent intent = new Intent(ProblemListActivity.this, ChatDetailListActivity.class);
				startActivity(intent);
				mPopupWiondow.dismiss();
				finish();
			}
		});

		problem_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// This entry only closes the popup, as the problem list is already showing.
				mPopupWiondow.dismiss();
			}
		});

		// The last argument makes the popup focusable, so it takes touches and back presses ahead
		// of the activity.
		mPopupWiondow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWiondow.setTouchable(true);
		mPopupWiondow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWiondow.setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss the popup; the second
		// call replaces this one.
		mPopupWiondow.setBackgroundDrawable(new BitmapDrawable());
		ColorDrawable dw = new ColorDrawable(000000000);
		mPopupWiondow.setBackgroundDrawable(dw);
		final int xOffset = 0;
		int[] location = new int[2];
		// Anchor position in screen coordinates; adding the anchor's height puts the popup's
		// top-left corner just under the button.
		view.getLocationOnScreen(location);

		mPopupWiondow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
				+ xOffset, location[1] + view.getHeight());
	}

}
