/*
 * Shows the user's own bids in a list with pull-to-refresh and pull-to-load-more, 20 per page.
 * onActivityCreated looks up the views, then initHandler starts the first request and binds the
 * adapter to the shared mybidlist. onRefresh and onLoadMore set page and flag before calling
 * GetMyBidList. Its callback either replaces or extends mybidlist and then notifies the adapter.
 * Both callback branches stop the list's animations and close the progress dialog.
 */
package com.mn.dameinong.bid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.bid.adapter.MyBidListViewAdapter;
import com.mn.dameinong.merchant.bean.MyBidBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBidFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

	private ImageView backBtn;
	private TextView topTitle;
	private TextView topRightBtn;
    private XListView xlistview;
	private Context mContext;
    /**
     * Owned by this fragment and passed by reference to the adapter, so rows change by editing
     * this list here and then calling notifyDataSetChanged.
     */
    private List<MyBidBean> mybidlist;
	private MyBidListViewAdapter mybidadapter;
	private Dialog progressDialog;
	/**
	 * Page number sent with each request, starting at 1: onRefresh resets it to 1 and onLoadMore
	 * raises it by one.
	 */
	private int page = 1;
	/**
	 * True when the next successful reply should replace the list, as after a refresh; false when
	 * it should be appended, as after a load-more.
	 */
	private boolean flag = false ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mybid, container, false);
		return view;
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mybidlist = new ArrayList<>();
		initView();
		initHandler();
	}
	
	private void initView() {
		// The views are looked up on the activity, not on the inflated fragment view, so the
		// activity's layout must already hold these ids when onActivityCreated runs.
		backBtn = (ImageView)getActivity().findViewById(R.id.backBtn);
		topTitle = (TextView)getActivity().findViewById(R.id.topTitle);
		topRightBtn = (TextView)getActivity().findViewById(R.id.topRightBtn);
		xlistview = (XListView) getActivity().findViewById(R.id.xlistview);
		backBtn.setOnClickListener(this);
		// Load-more starts enabled; each successful reply then decides whether it stays on.
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
	}

	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("我的投标");
		topRightBtn.setVisibility(View.GONE);
		// The first request goes out with page 1 and flag false, so its reply is appended to the
		// still-empty list.
		GetMyBidList();
		mybidadapter = new MyBidListViewAdapter(mContext, mybidlist);
		xlistview.setAdapter(mybidadapter);
	}

	private void GetMyBidList() {
		// The fixed size of 20 matches the 20-item check in the success branch; user id and type
		// are read from stored preferences.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("size", "20");
		map.put("user_id", PreferencesUtil.getString(AppApplication.getApp(),"user_id"));
		map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(),"userType"));
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("last_time", "0");
		map.put("last_date", "0");
		// A new progress dialog is made for each request, and the callbacks dismiss whatever
		// dialog the field holds when they run.
		progressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("数据加载中...");
		TemporaryAllHttpMethod.getmybid(map, new OnHttpCallBack(){
			@Override
			public void onSuccess(String response) {
				// The list animations are stopped before parsing, so they end even if the body
				// can't be parsed.
				onLoad();
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
                    // Only code "200" counts as success; any other code shows the data field as a
                    // toast and leaves the list and page unchanged.
                    if(obj.getString("code").equals("200")){
						String str_list = obj.getString("data");
						// The data field holds a JSON array, which Gson turns into a list of
						// beans.
						List<MyBidBean> list = gson.fromJson(str_list,  new TypeToken<List<MyBidBean>>(){}.getType());
						if(flag){
							mybidlist.clear();
						}
						// A page shorter than 20 is taken as the last one, e.g. 7 items means no
						// page after it; a full page of 20 switches load-more back on.
						xlistview.setPullLoadEnable(list.size() >= 20);
						mybidlist .addAll(list);
						mybidadapter.notifyDataSetChanged();
					}else{
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					// A body that fails JSON parsing is only logged, and the list stays as it was.
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(String fail) {
				onLoad();
				progressDialog.dismiss();
				// Page never drops below 1, so a failed refresh stays on page 1.
				if (page > 1) {
					page--;
				}
				Toast.makeText(mContext, "数据异常,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			// Back closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Starts again from page 1 with flag set, so the reply replaces the rows instead of adding
		// to them.
		page = 1;
		flag = true ;
        GetMyBidList();
	}

	@Override
	public void onLoadMore() {
		// Page advances before the request; a failed load-more steps it back, so the same page is
		// asked for again.
		page++ ;
		// With flag cleared, the next page is appended after the rows already shown.
		flag = false ;
		GetMyBidList();
	}
	
	/**
	 * Called from both callback branches; ends whichever of the refresh or load-more animations is
	 * running.
	 */
	private void onLoad() {
		xlistview.stopRefresh(); 
		xlistview.stopLoadMore();
	}
}
