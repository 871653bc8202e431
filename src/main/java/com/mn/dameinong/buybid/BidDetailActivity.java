/*
 * Shows one bid passed in from the bid list and the quotes received for it, and lets the user pick
 * the winning quote. onCreate fills the header from the BuyBid extra and sets up an adapter over
 * an empty list. initData then fetches the quotes, parses them into mData and hands them to the
 * adapter. The adapter's check callback reads mData by position and posts the chosen quote's id to
 * winBid. On success the screen closes, and MyBidActivity reloads its list in onResume.
 */
package com.mn.dameinong.buybid;

import android.content.Context;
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
import com.mn.dameinong.buybid.adapter.BidDetailAdapter;
import com.mn.dameinong.buybid.bean.BuyBid;
import com.mn.dameinong.buybid.bean.Tender;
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
 * 招标的竞价明细
 * 
 */
public class BidDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the BuyBid; MyBidActivity puts the bid under this key.
	 */
	public static final String BUY_BID_DETAIL = "buybid";
	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewBack;
	@ViewInject(R.id.textview_top_center)
	private TextView mTextViewTitle;
	@ViewInject(R.id.xListView1)
	private XListView mXListView;
	private BidDetailAdapter mAdapter;
	/**
	 * Starts as an empty list; initData replaces it with the parsed server list. The check
	 * callback reads this field when it runs, so it sees whichever list the adapter was last
	 * given.
	 */
	private List<Tender> mData;
	@ViewInject(R.id.textview_area)
	private TextView mTextViewArea;
	@ViewInject(R.id.textview_crop)
	private TextView mTextViewCrop;
	@ViewInject(R.id.textview_endtime)
	private TextView mTextViewEndTime;
	@ViewInject(R.id.textview_name)
	private TextView mTextViewName;
	@ViewInject(R.id.textview_norm)
	private TextView mTextViewNorm;
	@ViewInject(R.id.textview_num)
	private TextView mTextViewNum;
	@ViewInject(R.id.textview_starttime)
	private TextView mTextViewStartTime;
	@ViewInject(R.id.tv_brand_name)
	private TextView mTvBrandName;
	@ViewInject(R.id.tv_product_type)
	private TextView mTvProductType;
	@ViewInject(R.id.tv_npk_matching)
	private TextView mTvNpkMatching;
	private BuyBid mBid;
	private Context context;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_bid_detail);
		ViewUtils.inject(this);
		context = this;
		mBid = (BuyBid) getIntent().getParcelableExtra(BUY_BID_DETAIL);
		if (mBid != null) {
			mTextViewName.setText("物品名称:" + mBid.getTitle());
			mTextViewNorm.setText("规格:" + mBid.getNorms());
			mTextViewCrop.setText("种植作物:" + mBid.getCrop());
			mTextViewStartTime.setText("供货时间:" + mBid.getSupply_time());
			mTextViewEndTime.setText("报价截止时间:" + mBid.getQuote_ent_time());
			mTextViewNum.setText("需求数量:" + mBid.getNum());
			mTextViewArea.setText("种植面积:" + mBid.getArea());
			mTvBrandName.setText("产品品牌:" + mBid.getBrand_name());
			mTvProductType.setText("产品种类:" + mBid.getProduct_type());
			mTvNpkMatching.setText("NPK配比:" + mBid.getNpk_matching());
		}

		mImageViewBack.setOnClickListener(this);
		mTextViewTitle.setText("我的招标");
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mData = new ArrayList<Tender>();
		mAdapter = new BidDetailAdapter(context, getLayoutInflater(), mData);
		// The status string is parsed to an int before any quotes load, so a non-numeric value
		// throws NumberFormatException here.
		mAdapter.setInviteTenderStatus(Integer.parseInt(mBid.getInvite_tender_status()));
		mAdapter.setOnCheck(new BidDetailAdapter.OnCheckBuyBid() {
			@Override
			public void onCheckBuyBid(int position) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The adapter supplies the position, which indexes the list most recently set by
				// initData.
				map.put("id", mData.get(position).getId());
				AllHttpMethod.winBid(map, new OnHttpCallBack() {
					@Override
					public void onSuccess(String response) {
						System.out.println(response);
						ToastUtils.showToast("招标确认成功!");
						// Closing returns to MyBidActivity, whose onResume fetches the list again
						// and so shows the new status.
						finish();
					}

					@Override
					public void onFail(String fail) {
						ToastUtils.showToast("招标确认失败" + fail);
					}
				});
			}
		});
		mXListView.setAdapter(mAdapter);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Subtracting one turns the row position into the adapter index, the same offset
				// MyBidActivity uses when reading its data.
				mAdapter.toggle(position - 1);
			}
		});
		initData();
	}

	private void initData() {
		// Reads the same extra as onCreate, so the bid id matches the header on screen.
		BuyBid bid = (BuyBid) getIntent().getParcelableExtra(BUY_BID_DETAIL);
		System.out.println("改标的id:" + bid);
		HashMap<String, String> map = new HashMap<String, String>();
		// The bid id is sent twice, as "id" and as "invite_tender_id".
		map.put("id", bid.getId());
		// Only the first page of 20 is requested, and pull-to-load is turned off, so at most those
		// 20 quotes are listed.
		map.put("page", "1");
		map.put("size", "20");
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		map.put("user_type", "1");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("last_time", "0");
		map.put("invite_tender_id", bid.getId());
		AllHttpMethod.getMyBidPrice(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				try {
					JSONObject obj = new JSONObject(response);
					String code = obj.getString("code");
					// The code is compared as a string; any code other than "200" or "500" leaves
					// the list as it is, with no message.
					if (code.equals("200")) {
						Gson gson = new Gson();
						// Gson turns the "data" array into Tender objects. Reassigning mData keeps
						// the check callback's lookups in step with the adapter.
						mData = gson.fromJson(obj.getString("data"), new TypeToken<List<Tender>>() {
						}.getType());
						mAdapter.setData(mData);
					} else if (code.equals("500")) {
						ToastUtils.showToast("获取失败");
					}
				} catch (JSONException e) {
					ToastUtils.showToast("获取失败");
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("获取报价失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_top_left:
			// The back arrow is the only view that registers this listener.
			this.finish();
			break;

		default:
			break;
		}
	}
}
