/*
 * Lists tenders, each with a bid button, in a list with pull-to-refresh and pull-to-load-more, 20
 * per page. onActivityCreated builds the views and binds the adapter to an empty wantbid_list. The
 * data is fetched in onResume, which resets to page 1 and replaces the list each time the fragment
 * comes back into view. onRefresh and onLoadMore set page and flag and call GetWantBidList. Its
 * callback replaces or extends wantbid_list and notifies the adapter, and it stops the list
 * animations and the progress dialog on both success and failure.
 */
package com.mn.dameinong.bid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.bid.adapter.WantBidListViewAdapter;
import com.mn.dameinong.merchant.bean.WantbidBean;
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

public class WantBidFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

	private ImageView backBtn;
	private TextView topTitle;
	private TextView topRightBtn;
    private XListView xlistview;
	private Context mContext;
	private WantBidListViewAdapter wantbidadapter;
    /**
     * Shared by reference with the adapter; this fragment clears it or adds to it, then calls
     * notifyDataSetChanged.
     */
    private List<WantbidBean> wantbid_list;
	private Dialog progressDialog;
	/**
	 * Page number sent with each request, starting at 1; it is reset on resume and on refresh and
	 * raised on load-more.
	 */
	private int page = 1;
	/**
	 * True when the next successful reply replaces the list; false when it is appended.
	 */
	private boolean flag = false ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wantbid, container, false);
		return view;
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		wantbid_list = new ArrayList<>();
		initView();
		initHandler();
	}
	
	private void initView() {
		// Looked up on the activity rather than on the fragment's own inflated view, so these ids
		// must exist in the activity's layout by now.
		backBtn = (ImageView)getActivity().findViewById(R.id.backBtn);
		topTitle = (TextView)getActivity().findViewById(R.id.topTitle);
		topRightBtn = (TextView)getActivity().findViewById(R.id.topRightBtn);
		xlistview = (XListView) getActivity().findViewById(R.id.xlistview);
		backBtn.setOnClickListener(this);
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(this);
	}

	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("投标列表");
		topRightBtn.setVisibility(View.GONE);
		// The adapter is bound here with an empty list and no request is sent; the first load
		// waits for onResume.
		wantbidadapter = new WantBidListViewAdapter(mContext, wantbid_list);
		xlistview.setAdapter(wantbidadapter);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// onActivityCreated runs before onResume, so the adapter is already bound here. Resetting
		// page and setting flag means that coming back from another activity reloads page 1 and
		// drops any later pages that were loaded before.
		page = 1;
		flag = true ;
		GetWantBidList();
	}
	private void GetWantBidList() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The size of 20 matches the 20-item check that decides whether load-more stays on; user
		// id and type come from stored preferences.
		map.put("page", String.valueOf(page));
		map.put("size", "20");
		map.put("user_id", PreferencesUtil.getString(AppApplication.getApp(),"user_id"));
		map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(),"userType"));
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("last_time", "0");
		map.put("last_date", "0");
		// Each request makes a new dialog, and the callbacks close whichever one the field holds
		// when they run.
		progressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("数据加载中...");
		TemporaryAllHttpMethod.getwantbid(map, new OnHttpCallBack(){
			@Override
			public void onSuccess(String response) {
				// The list animations are stopped first, so they end even if the reply fails to
				// parse.
				onLoad();
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
                    // A code other than "200" shows the data field as a toast, with the list left
                    // unchanged and page not stepped back.
                    if(obj.getString("code").equals("200")){
						String str_list = obj.getString("data");
						// The data field is a JSON array that Gson turns into beans.
						List<WantbidBean> list = gson.fromJson(str_list,  new TypeToken<List<WantbidBean>>(){}.getType());
						if(flag){
							wantbid_list.clear();
						}
						// Fewer than 20 items ends paging; a full page of 20 turns load-more back
						// on.
						xlistview.setPullLoadEnable(list.size() >= 20);
						wantbid_list .addAll(list);
						wantbidadapter.notifyDataSetChanged();
					}else{
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					// A body that fails JSON parsing is only logged; the rows on screen stay the
					// same.
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(String fail) {
				onLoad();
				progressDialog.dismiss();
				// The page is never taken below 1, so a failed refresh or resume stays on page 1.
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
			// Closes the whole host activity.
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Same reset as onResume: back to page 1, with the reply replacing every row.
		page = 1;
		flag = true ;
		GetWantBidList();
	}
	@Override
	public void onLoadMore() {
		// The page number goes up before the request and steps back if it fails.
		page++ ;
		// With flag cleared, the reply is appended after the rows already shown.
		flag = false ;
		GetWantBidList();
	}
	
	/**
	 * Shared by both callback branches to end the refresh and load-more animations.
	 */
	private void onLoad() {
		xlistview.stopRefresh(); 
		xlistview.stopLoadMore();
	}
}
