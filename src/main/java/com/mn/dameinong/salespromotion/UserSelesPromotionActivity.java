/*
 * Loads the current user's promotion list in one request and opens a detail screen for the tapped
 * entry. onCreate binds views, starts the request, then wires the listeners. The request reads the
 * user id, area id and user type from preferences. On a 200 code, Gson parses the data array into
 * the list that both the adapter and the click handler read; any other code shows the server's
 * data text as a toast. A tap passes the entry's promotion code, image path and read status to
 * UserSelesPromotionDetailActivity.
 */
package com.mn.dameinong.salespromotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.model.SelesPromotionInfo;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSelesPromotionActivity extends Activity implements View.OnClickListener{

    public static final int RESULT_SUCCESS = 289;

    private Context mContext;
	private ListView mListView;
	private UserSelesPromotionAdapter editAdapter;
	private ImageView backBtn;
	private Dialog progressDialog;
	/**
	 * Starts empty and is replaced by the parsed response; the adapter is built on this same list
	 * object, so item clicks index the rows the adapter shows.
	 */
	private List<SelesPromotionInfo> selesInfo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.user_seles_promotion_list_layout);
        
        initView();
        initData();
        initListener();
    }
	private void initListener() {
		backBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(UserSelesPromotionActivity.this,UserSelesPromotionDetailActivity.class);
				// position indexes selesInfo directly, which lines up because the adapter renders
				// that same list in order.
				intent.putExtra("promotion_code", selesInfo.get(position).getPromotion_code());
				intent.putExtra("img_url1", selesInfo.get(position).getImg_url1());
				intent.putExtra("read_status", selesInfo.get(position).getRead_status());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// Both the success and failure callbacks dismiss this dialog.
		progressDialog= DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		selesInfo = new ArrayList<SelesPromotionInfo>();
		getSelesPromotionList();
	}
	private void getSelesPromotionList() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Page 1 with size 1000 fetches the list in one request; no further pages are requested.
		map.put("page", "1");
		map.put("size", "1000");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("user_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("area_id", PreferencesUtil.getString(AppApplication.getApp(), "area_id"));
		map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(), "userType"));
		TemporaryAllHttpMethod.getUserSelesPromotionList(map, new OnHttpCallBack() {
			
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
	    			Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					// getString throws JSONException when code or data is missing; the exception
					// is caught below and the list stays empty, with the dialog already dismissed.
					if (obj.getString("code").equals("200")) {
						String str_list = obj.getString("data");
						List<SelesPromotionInfo> mInfos =gson.fromJson(str_list,new TypeToken<List<SelesPromotionInfo>>(){}.getType());
						// The adapter is created only on the first successful response; later
						// responses would only notify it, without handing it the newly parsed
						// list.
						if (editAdapter == null) {
							setInfoList(mInfos);
							editAdapter = new UserSelesPromotionAdapter(mContext,getInfoList());
							mListView.setAdapter(editAdapter);
							mListView.setSelection(selesInfo.size());
						}
						editAdapter.notifyDataSetChanged();
					}else{
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
			}
		});
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.seles_promotion_list_view);
		backBtn = (ImageView) findViewById(R.id.backBtn);
	}	
	
    public List<SelesPromotionInfo> getInfoList() {
		return selesInfo;
	}

	private void setInfoList(List<SelesPromotionInfo> infos) {
		selesInfo = infos;
	}
	
	@Override
	public void onClick(View v) {
		if(v==backBtn){
			finish();
		}
	}
    
}
