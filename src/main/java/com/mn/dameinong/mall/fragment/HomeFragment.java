/*
 * Shows the mall home page: a pull-to-refresh grid of goods fetched from the server one page at a
 * time. onActivityCreated resets the list, wires the views and requests page 1. Each pull-up
 * increments page and requests again. The first successful reply builds the adapter, and later
 * replies append to mData. A failed or rejected request steps page back, so the next pull-up asks
 * for the same page again. Tapping a cell opens GoodsDetailActivity with the goods id, and the top
 * buttons open search or close the host activity.
 */
package com.mn.dameinong.mall.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.GoodsDetailActivity;
import com.mn.dameinong.mall.GoodsSearchActivity;
import com.mn.dameinong.mall.adapter.HomeGridViewAdapter;
import com.mn.dameinong.mall.model.GoodsBean;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment{
	
	private PullToRefreshGridView home_gridView;
	private Context mContext;
	private List<GoodsBean> mData;
	private HomeGridViewAdapter mAdapter;
	
	@ViewInject(R.id.button_search)
	private Button mButtonSearch;
	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewTopLeft;
	private Dialog progressDialog;
	
	/**
	 * Page number of the most recent request. It is raised before each load-more request and
	 * lowered when that request fails.
	 */
	private int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_home, container, false);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the context and an empty list must exist before initView wires listeners
		// and initData starts the request.
		mContext = getActivity();
		mData = new ArrayList<GoodsBean>();
		initView();
		initData();
	}
	
	/**
	 * 联网获取商品数据
	 */
	private void initData() {
		// Every request sends the same filters, varying only the page value.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(mContext, "user_id"));
		map.put("user_type", "1");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("page", ""+ page);// 页码
		// Asks for up to 100 goods per page.
		map.put("size", "100");// 每页显示条目数
		// A new progress dialog is made for each request, and both callbacks dismiss it.
		progressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("正在获取数据");
		AllHttpMethod.getHomeIndex(map, new OnHttpCallBack() {
			
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				System.out.println("商户首页数据：" + response);
				try {
					JSONObject obj = new JSONObject(response);
					// Only code "200" counts as success; the data field is then parsed as a JSON
					// array of GoodsBean.
					if (obj.getString("code").equals("200")) {
						List<GoodsBean> list = GsonUtil.json2List(obj.getString("data"),new TypeToken<List<GoodsBean>>() {});
						// The first success replaces mData with the parsed list and builds the
						// adapter on it. Later successes append to that same list and refresh.
						if (mAdapter == null) {
							setGoodsInfoList(list);
							mAdapter = new HomeGridViewAdapter(AppApplication.getApp(),getGoodsInfoList());
							home_gridView.setAdapter(mAdapter);
						}else {
							appendGoodsInfoData(list);
							mAdapter.notifyDataSetChanged();
						}
						home_gridView.onRefreshComplete();
					}else {
						// 本页没取到: 下次上拉再取这一页
						page--;
						home_gridView.onRefreshComplete();
						ToastUtils.showToast("获取数据失败" + obj.getString("code"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				// Example: a pull-up raises page from 1 to 2; if that request fails, page returns
				// to 1 and the next pull-up asks for 2 again.
				page--;
				home_gridView.onRefreshComplete();
				ToastUtils.showToast("获取数据失败");
			}
		});
	}
	public List<GoodsBean> getGoodsInfoList() {
		return mData;
	}

	private void setGoodsInfoList(List<GoodsBean> infos) {
		mData = infos;
	}
	
	private void appendGoodsInfoData(List<GoodsBean> infos) {
		// An empty page shows the "no more" hint, but the call still appends, which changes
		// nothing.
		if(infos.size()==0){
			Toast.makeText(mContext, getString(R.string.xlistview_footer_hint_nomore), Toast.LENGTH_SHORT).show();
		}
		mData.addAll(infos);
	}
	
	private void initView() {
		// Looks the grid up through the activity, so the fragment's view must already be attached,
		// as it is by onActivityCreated.
		home_gridView = (PullToRefreshGridView) getActivity().findViewById(R.id.home_gridView);
		home_gridView.setPullToRefreshOverScrollEnabled(false);
		// Only pulling up from the end triggers a refresh, so onPullDownToRefresh is never reached
		// and is left empty.
		home_gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		home_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("goods_id", mData.get(position).getId());
				startActivity(intent);
			}
		});
		
		
		home_gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Moves to the next page before the request; the failure paths undo this step.
				page++;
				initData();
			}
		});
		
		
		mImageViewTopLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		mButtonSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),GoodsSearchActivity.class);
				startActivity(intent);
			}
		});
	}
}
