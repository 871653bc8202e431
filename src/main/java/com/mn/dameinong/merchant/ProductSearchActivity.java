/*
 * Searches the merchant's products by keyword and shows the hits in an XListView that supports
 * pull-to-refresh and load-more. A search tap or a pull-down resets page to 1 and sets flag, so
 * the next successful response replaces the list. Load-more advances page and clears flag, so
 * results are appended. initData builds the request from the stored user id, the keyword and page.
 * Its callback stops the list's indicators, dismisses the progress dialog and updates detailslist,
 * which the adapter reads. Tapping a row opens UpdateCommodityActivity with that product's id.
 */
package com.mn.dameinong.merchant;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class ProductSearchActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	@ViewInject(R.id.xListView)private XListView mXListView;
	@ViewInject(R.id.edittext_search)private EditText mEditTextSearch;
	@ViewInject(R.id.iv_search)private ImageView miv_search;
	private ImageView backBtn;
	private TextView topTitle;
	private TextView topRightBtn;
	private Context mContext;
	/**
	 * The adapter's backing list; it is changed in place with clear and addAll rather than
	 * replaced, so the adapter built in onCreate keeps showing it.
	 */
	private List<ProductDetailsBean> detailslist;
	private MyShopsListViewAdapter myshopsadapter;
	private Dialog progressDialog;
	/**
	 * One-based page number sent to the server as "page".
	 */
	private int page=1;
	/**
	 * True while the pending request is a new search or refresh whose rows replace the list; false
	 * for a load-more whose rows are appended.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate( arg0);
		setContentView(R.layout.activity_productsearch);
		ViewUtils.inject(this);
		mContext=this;
		initView(); 
		
		detailslist = new ArrayList<ProductDetailsBean>();
		myshopsadapter = new MyShopsListViewAdapter(mContext,detailslist);
		mXListView.setAdapter(myshopsadapter);
		
		//配置点击事件
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The clicked position is shifted down by one before indexing detailslist, so
				// position 1 opens entry 0.
				intent.putExtra("id", detailslist.get(position-1).getId());
				intent.setClass(mContext, UpdateCommodityActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		backBtn=(ImageView) findViewById(R.id.backBtn);
		topTitle=(TextView) findViewById(R.id.topTitle);
		topRightBtn=(TextView) findViewById(R.id.topRightBtn);
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("商品搜索");
		topRightBtn.setVisibility(View.GONE);
		
		backBtn.setOnClickListener(this);
		miv_search.setOnClickListener(this);
	}
	
	/**
	 * 请求网络数据
	 */
	private void initData() {
		// With an empty keyword no request is sent; onLoad still stops any running refresh or
		// load-more animation so a pull gesture does not spin forever.
		if(TextUtils.isEmpty(mEditTextSearch.getText().toString())){
			ToastUtils.showToast("请输入搜索内容");
			mXListView.setPullLoadEnable(false);
			onLoad();
		}else{
				// 加载动画
				progressDialog = DialogManager.getInstance(ProductSearchActivity.this).createProgressDialog("搜索中...");
				HashMap<String, String> hm = new HashMap<String, String>();
			
				// Only page and keyword change between requests; the other values are fixed, and
				// size 20 must match the 20 in the load-more check below.
				hm.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
				hm.put("user_type","2");	
				hm.put("order_by","0");	
				hm.put("direction","1");	
				hm.put("page",String.valueOf(page));
				hm.put("size","20");
				hm.put("keyword",mEditTextSearch.getText().toString());

				TemporaryAllHttpMethod.bestsellers(hm, new OnHttpCallBack() {

					@Override
					public void onSuccess(String response) {
						onLoad();
						progressDialog.dismiss();
						System.out.println(response);
						try {
							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.getString("code").equals("200")) {
								List<ProductDetailsBean> list = GsonUtil.json2List(jsonObj.getString("data"), new TypeToken<List<ProductDetailsBean>>(){});
								// Old rows are cleared only once a refresh succeeds, so a failed
								// refresh leaves the previous results on screen.
								if(flag){
									detailslist.clear();
								}
								// A page shorter than the requested size of 20 means the server
								// has no more rows, so load-more is switched off; a full page
								// turns it back on.
								mXListView.setPullLoadEnable(list.size()>=20);
								detailslist.addAll(list);	
								myshopsadapter.notifyDataSetChanged();
								// Checked on the combined list, so the message shows only when
								// nothing has been found at all, e.g. a new search returning zero
								// rows.
								if(detailslist.size()==0){
									ToastUtils.showToast("没有搜索到内容");
								}
							}else if(!flag){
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
						if(!flag){
							page--;
						}
						ToastUtils.showToast("数据异常,请稍后再试");
					}
				});
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			// The list listener is registered here, so pull gestures reach onRefresh and
			// onLoadMore only after the first search tap.
			mXListView.setPullLoadEnable(true);
			mXListView.setPullRefreshEnable(true);
			//加载监听器
			mXListView.setXListViewListener(this);

			page=1;
			flag = true;
			initData();
			break;
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onRefresh() {
		page=1;
		flag = true;
		initData();
	}
	@Override
	public void onLoadMore() {
		// page is advanced before the request and rolled back if the request fails, so the next
		// attempt asks for the same page.
		page++;
		flag = false;
		initData();
	}
	/**
	 * Called on every path that ends a request, so both indicators stop whichever gesture started
	 * it.
	 */
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}
}
