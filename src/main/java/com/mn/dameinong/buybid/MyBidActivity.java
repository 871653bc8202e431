/*
 * Lists the current user's bids and links to the detail and create screens. initData runs in every
 * onResume, not only in onCreate, so the list refreshes after returning from NewBidActivity or
 * BidDetailActivity. Tapping a row sends that BuyBid to BidDetailActivity. The right-hand title
 * text becomes an "add" button that opens NewBidActivity.
 */
package com.mn.dameinong.buybid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.buybid.adapter.BuyBidAdapter;
import com.mn.dameinong.buybid.bean.BuyBid;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的招标
 * 
 */
public class MyBidActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewBack;
	@ViewInject(R.id.textview_top_center)
	private TextView mTextViewTitle;
	@ViewInject(R.id.textview_top_right)
	private TextView mTextViewNew;
	@ViewInject(R.id.xListView1)
	private XListView mXListViewBid;
	private Context mContext;
	private BuyBidAdapter mAdapter;
	/**
	 * Replaced by each successful load; the row click indexes this field, so it always reads the
	 * list the adapter shows.
	 */
	private List<BuyBid> mData;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_buy_bid);
		ViewUtils.inject(this);
		mContext = this;
		mImageViewBack.setOnClickListener(this);
		mTextViewTitle.setText("我的招标历史");
		mTextViewNew.setText("新增");
		// The right-hand title slot is made visible here and turned into the add button.
		mTextViewNew.setVisibility(View.VISIBLE);
		mTextViewNew.setOnClickListener(this);
		mData = new ArrayList<BuyBid>();
		// The adapter starts empty and is filled only when the first response arrives.
		mAdapter = new BuyBidAdapter(mContext, getLayoutInflater(), mData);
		mXListViewBid.setAdapter(mAdapter);
		mXListViewBid.setPullLoadEnable(false);
		mXListViewBid.setPullRefreshEnable(false);
		mXListViewBid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mApplication, BidDetailActivity.class);
				// position - 1 skips the XListView header row; BuyBid goes in as a
				// Parcelable, as BidDetailActivity reads it back with getParcelableExtra.
				intent.putExtra(BidDetailActivity.BUY_BID_DETAIL, mData.get(position - 1));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes a bid created or confirmed on another screen appear when the user
		// comes back.
		initData();
	}

	private void initData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Fixed query: first page of 20 and user type 1. Paging is disabled in the list, so only
		// these 20 rows can appear.
		map.put("page", "1");
		map.put("size", "20");
		// The user id is read from preferences each time, so the request uses whoever is logged in
		// at that moment.
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		map.put("user_type", "1");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("last_time", "0");
		AllHttpMethod.getMyBid(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.getString("code");
					if (code.equals("200")) {
						Gson gson = new Gson();
						// Each load replaces the whole list rather than appending to it, so
						// repeated resumes do not duplicate rows.
						mData = gson.fromJson(obj.getString("data"), new TypeToken<List<BuyBid>>() {
						}.getType());
						mAdapter.setData(mData);
					} else if (code.equals("500")) {
						ToastUtils.showToast("获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast("获取失败");
				}
			}

			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("获取失败" + fail);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_top_left:
			this.finish();
			break;
		case R.id.textview_top_right:
			// When this screen is closed, onResume here reloads and shows the new bid.
			startActivity(new Intent(this, NewBidActivity.class));
			break;
		default:
			break;
		}
	}
}
