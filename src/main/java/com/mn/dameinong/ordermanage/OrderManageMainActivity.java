/*
 * Order management hub: three tabs each show a fragment in the container, with an order count on
 * each tab. onCreate binds the views, requests the counts and opens the pending tab. onResume
 * requests the counts again, so the first opening sends two requests and every return to the
 * screen refreshes them. Every registered click goes through changeTab, which handles the tabs,
 * back and search.
 */
package com.mn.dameinong.ordermanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单管理主界面
 */
public class OrderManageMainActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 返回按钮
	 */
	private ImageView backBtn;
	/**
	 * 标题文字
	 */
	private TextView topTitle;
	/**
	 * 右侧按钮
	 */
	private TextView topRightBtn;

	private LinearLayout ll_pending,ll_alreadyresolved,ll_complete,rl_search;

	private TextView tv_pending_number,tv_alreadyresolved_number,tv_complete_number;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermanagemain);
		mContext=this;
		initView();
		initHandler();
		GetOrderNumber();
		// Opens the pending tab and marks it selected at startup.
		changeTab(ll_pending);
	}
	private void initView() {
		// 返回按钮
		backBtn = (ImageView) findViewById(R.id.backBtn);
		// 标题文字
		topTitle = (TextView) findViewById(R.id.topTitle);
		// 右侧按钮
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);

		ll_pending=(LinearLayout)findViewById(R.id.ll_pending);
		ll_alreadyresolved=(LinearLayout)findViewById(R.id.ll_alreadyresolved);
		ll_complete=(LinearLayout)findViewById(R.id.ll_complete);
		tv_pending_number=(TextView) findViewById(R.id.tv_pending_number);
		tv_alreadyresolved_number=(TextView) findViewById(R.id.tv_alreadyresolved_number);
		tv_complete_number=(TextView) findViewById(R.id.tv_complete_number);
		rl_search=(LinearLayout) findViewById(R.id.rl_search);
		ll_pending.setOnClickListener(this);
		ll_alreadyresolved.setOnClickListener(this);
		ll_complete.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		rl_search.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		GetOrderNumber();
	}

	private void initHandler() {

		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("订单管理");
		topRightBtn.setVisibility(View.GONE);

	}

	/**
	 * A tab id marks exactly one of the three layouts selected and replaces the container with a
	 * new fragment, so tapping the current tab rebuilds it. Back and search begin a transaction
	 * they never commit.
	 */
	private void changeTab(View v) {
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		if(v.getId() == R.id.ll_pending)
		{
			ll_pending.setSelected(true);
			ll_alreadyresolved.setSelected(false);
			ll_complete.setSelected(false);
			currentFragment = new PendingFragment();
			ft.replace(R.id.container, currentFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			ft.commit();
		}else if(v.getId() == R.id.ll_alreadyresolved)
		{
			ll_pending.setSelected(false);
			ll_alreadyresolved.setSelected(true);
			ll_complete.setSelected(false);
			currentFragment = new AlreadyresolvedFragment();
			ft.replace(R.id.container, currentFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			ft.commit();
		}else if(v.getId() == R.id.ll_complete)
		{
			ll_pending.setSelected(false);
			ll_alreadyresolved.setSelected(false);
			ll_complete.setSelected(true);
			currentFragment = new CompleteFragment();
			ft.replace(R.id.container, currentFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			ft.commit();
		}else if(v.getId() == R.id.backBtn){
			finish();
		}else if (v.getId()==R.id.rl_search){
			//搜索订单
			startActivity(new Intent(this,OrderSearchActivity.class));
		}
	}
	/**
	 * Holds the fragment most recently placed by changeTab; nothing else here writes it.
	 */
	BaseFragment currentFragment;
	@Override
	public void onClick(View v) {
		changeTab(v);
	}
	/**
	 * 获取最新订单信息数量
	 */
	private void GetOrderNumber() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(OrderManageMainActivity.this,
				"user_id"));
		map.put("user_type", "2");

		TemporaryAllHttpMethod.getordernumber(map, new OnHttpCallBack(){

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						String str_json = obj.getString("data");
						// The data maps a status key to a count string. Keys "0", "1" and "2" go
						// to the pending, resolved and complete labels, and other keys are
						// ignored. Example: {"0":"3","2":"5"} shows 3, 0, 5.
						Map<String, String> counts = GsonUtil.json2Map(str_json,
								new TypeToken<Map<String, String>>(){});
						// Reset first so that a key missing from this reply shows 0 instead of a
						// count from an earlier refresh.
						tv_pending_number.setText("0");
						tv_alreadyresolved_number.setText("0");
						tv_complete_number.setText("0");
						for (Map.Entry<String, String> entry : counts.entrySet()) {

							String value = entry.getValue();
							if (entry.getKey().equals("0")) {
								tv_pending_number.setText(value);
							}else if (entry.getKey().equals("1")) {
								tv_alreadyresolved_number.setText(value);
							}else if (entry.getKey().equals("2")) {
								tv_complete_number.setText(value);
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String fail) {
				// Only a failed request shows a toast; a non-"200" code leaves the counts
				// unchanged.
				ToastUtils.showToast("数据异常,请稍后再试");
			}

		});

	}
}
