/*
 * Shows a paged, pull-to-refresh list of the merchant's products whose keyword matches the
 * category name passed in the launching Intent. onCreate reads the extras, binds an adapter to the
 * shared detailslist and sends the first request. onRefresh and onLoadMore set page and flag and
 * then reuse initData, whose callback either replaces or appends the list contents depending on
 * flag. Tapping a row opens the product editor with that product's id.
 */
package com.mn.dameinong.merchant;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.adapter.MyShopsListViewAdapter;
import com.mn.dameinong.merchant.bean.ProductDetailsBean;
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

public class CommodityTypeActivity extends BaseActivity implements XListView.IXListViewListener {
	
	@ViewInject(R.id.backBtn) private ImageView backBtn;
	@ViewInject(R.id.topTitle) private TextView topTitle;
	
	@ViewInject(R.id.topRightBtn) private TextView topRightBtn;
 	@ViewInject(R.id.xListView) private XListView mXListView;
	private MyShopsListViewAdapter myshopsadapter; 
	private Context mContext;
	private Dialog progressDialog;
	private List<ProductDetailsBean> detailslist;
	private String type_id;
	private String type_name;
	/**
	 * 1-based page sent to the server; it is moved forward before a load-more request and stepped
	 * back when that request yields no data.
	 */
	private int page = 1;
	/**
	 * True while the latest request is a pull-to-refresh, telling the callback to clear old rows
	 * before adding new ones; false for the first load and for load-more.
	 */
	private boolean flag = false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commoditytype);
		ViewUtils.inject(this);
		mContext=this;
		
		Intent intent = getIntent();
		type_id= intent.getStringExtra("type_id");
		type_name= intent.getStringExtra("type_name");
		
		
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		
		
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText(type_name+"分类");

		detailslist = new ArrayList<ProductDetailsBean>();
		myshopsadapter = new MyShopsListViewAdapter(mContext, detailslist);
		mXListView.setAdapter(myshopsadapter);
		
		initData();
		
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the list header
				Intent intent=new Intent();
				intent.putExtra("id", detailslist.get(position-1).getId());
				intent.setClass(mContext, UpdateCommodityActivity.class);
				startActivity(intent);	
			
				
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommodityTypeActivity.this.finish();
			}
		});
		
		
		
		
	}
	/**
	 * Each call posts one page request with a fresh progress dialog; callers must set page and
	 * flag first, since the callback reads flag only when the response arrives.
	 */
	private void initData() {
		progressDialog = DialogManager.getInstance(this).createProgressDialog("数据加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put( "user_id",PreferencesUtil.getString(mApplication, "user_id"));
		map.put( "user_type","2");
		map.put( "order_by","0");
		map.put( "direction","1");
		map.put( "page",String.valueOf(page));
		map.put( "size","20");
		// The category name, not its id, is what filters the products here.
		map.put( "keyword",type_name);
		TemporaryAllHttpMethod.bestsellers(map , new OnHttpCallBack() {

			@Override
			public void onSuccess(String str) {
				// Stops both the header and footer animations, because the list does not record
				// which gesture started this request.
				onLoad();
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(str);
					if (obj.getString("code").equals("200")) {
						String str_json = obj.getString("data");
						List<ProductDetailsBean> list = GsonUtil.json2List(str_json, new TypeToken<List<ProductDetailsBean>>() {});
						if(flag){
							detailslist.clear();
						}
						// A full page of 20 rows suggests more may follow; e.g. 20 rows keeps
						// load-more on, while 13 rows turns it off so the footer stops asking.
						mXListView.setPullLoadEnable(list.size()>=20);
						detailslist.addAll(list);
						myshopsadapter.notifyDataSetChanged();
					}else if(!flag){
						page--;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String str) {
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
		page = 1;
		flag = true;
		initData();
		
	}

	@Override
	public void onLoadMore() {
		page++;
		flag = false;
		initData();
	}
	
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}
}
