/*
 * Lets the signed-in user post a grain sale record giving a crop variety and a weight. onCreate
 * binds the views, loads the stored phone number, area id, user id and nickname from preferences,
 * and attaches click handling. Pressing the top-right button checks both inputs and sends them,
 * with the stored identity, to the server. When the server answers with code 200, the screen
 * returns result code ADD_RESULT and closes, which the list screen treats as its signal to reload.
 */
package com.mn.dameinong.graintrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：给粮贩发布信息界面
 *
 */
public class GraintradeAddActivity extends Activity implements View.OnClickListener {
	private ImageView backBtn;
	private TextView topRightBtn;
	private EditText cropVarietyEtId;
	private EditText weightEtId;
	private Context mContext;
	private String userMobile;
	private TextView usermobileTvId2;
	private String mobileUserId;
	private String userNickname;
	private String userAreaId;
	/**
	 * The list screen uses this value both as the request code when it opens this screen and as
	 * the result code it tests in onActivityResult.
	 */
	public final static int ADD_RESULT = 289;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graintrade_add_layout);
		mContext = this;
		// initView must run before initData, because initData writes the stored phone number into
		// a view that initView looks up.
		initView();
		initData();
		initListener();

	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);

	}

	private void initData() {
		userMobile = PreferencesUtil.getString(AppApplication.getApp(),
				"user_phone_num");
		usermobileTvId2.setText(userMobile);
		userAreaId = PreferencesUtil.getString(AppApplication.getApp(),
				"area_id");
		mobileUserId = PreferencesUtil.getString(AppApplication.getApp(),
				"user_id");
		userNickname = PreferencesUtil.getString(AppApplication.getApp(),
				"nickname");
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		cropVarietyEtId = (EditText) findViewById(R.id.crop_variety_et_id);
		weightEtId = (EditText) findViewById(R.id.weight_et_id);
		usermobileTvId2 = (TextView) findViewById(R.id.usermobile_tv_id2);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == topRightBtn) {
			// Inputs are trimmed first, so text made only of spaces counts as empty. The variety
			// is checked before the weight, and only the first missing one is reported.
			String cropVarietyEt = cropVarietyEtId.getText().toString().trim();
			String weightEt = weightEtId.getText().toString().trim();
			if (TextUtils.isEmpty(cropVarietyEt)) {
				Toast.makeText(mContext, "请输入作物品种", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(weightEt)) {
				Toast.makeText(mContext, "请输入重量", Toast.LENGTH_SHORT).show();
			} else {
				graintradeAdd(cropVarietyEt, weightEt);
			}

		}

	}

	private void graintradeAdd(String cropVariety, String weight) {
		// Both callbacks dismiss this dialog, so a success and a failure both clear it.
		this.progressDialog = DialogManager.getInstance(this)
				.createProgressDialog("努力加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("crop_variety", cropVariety);
		map.put("weight", weight);
		map.put("mobile_user_id", mobileUserId);
		map.put("user_mobile", userMobile);
		map.put("mobile_user_id", mobileUserId);
		map.put("user_mobile", userMobile);
		map.put("user_area_id", userAreaId);
		map.put("user_nickname", userNickname);
		TemporaryAllHttpMethod.graintradeAdd(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						Intent intent = new Intent(mContext,
								GraintradeListActivity.class);
						// The intent carries no extras; only the result code matters to the
						// caller.
						setResult(ADD_RESULT, intent);
						GraintradeAddActivity.this.finish();
					} else {
						// On any other code, the server's data field is shown as the message and
						// the screen stays open so the user can try again.
						ToastUtils.showToast(obj.getString("data"));
					}

				} catch (JSONException e) {
					// A malformed response is only logged. The dialog was already dismissed above,
					// so the screen stays usable.
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();

			}
		});

	}
}
