/*
 * Completes registration for the phone number passed in the intent. It collects a password typed
 * twice, a customer type and a district, then calls register. The area and type fields open
 * pickers from DialogManager, and the chosen district id is kept as the area view's tag, which the
 * finish button requires. On a 200 reply the user id, type, token, phone, password and area are
 * written to preferences. All open activities are then cleared, and the home screen matching the
 * returned userType is started.
 */
package com.mn.dameinong.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.MerchantMainActivity;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码页面
 * 
 * 
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView		backBtn;
	private TextView		topTitle;
	private TextView		topRightBtn;
	private EditText		et_password;		// 密码
	private EditText		et_repeat_password;	// 再次输入密码
	/**
	 * Shows the phone number from the user_phone_num extra, and this text is what gets sent to
	 * register.
	 */
	private TextView		tv_number;			// number
	private CheckBox		cb_is_display;

	private TextView		tv_type;			// 用户类型
	private TextView		tv_area;

	private String			GotoMark;
	/**
	 * Options for the type picker. The index passed to onSelect reads from this list, so its order
	 * must match the choices shown.
	 */
	private List<String>	mAllType;
	private Dialog 			mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		initView();
		initData();
		initHandler();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_number.setText(getIntent().getStringExtra("user_phone_num"));
		et_repeat_password = (EditText) findViewById(R.id.et_repeat_password);
		cb_is_display = (CheckBox) findViewById(R.id.cb_is_display);
		backBtn.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.textview_type);
		tv_area = (TextView) findViewById(R.id.textview_area);
		tv_type.setOnClickListener(this);
		tv_area.setOnClickListener(this);
	}
	
	private void initData(){
		mAllType = new ArrayList<>();
		mAllType.add("用户");
		mAllType.add("商户");
	}

	// 初始化数据
	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topRightBtn.setText("完成");
		topRightBtn.setVisibility(View.VISIBLE);

		cb_is_display.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows both password fields as plain text and unchecked masks them, so
				// the two fields always switch together.
				if (cb_is_display.isChecked()) {
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					et_repeat_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					et_repeat_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.textview_area:
			DialogManager.getInstance(mActivity).createAddressPopup(new DialogManager.OnAddressSelectedListener() {
				
				@Override
				public void onAddressSelected(String province, String city, String district, int provinceID, int cityID, int districtID) {
					Toast.makeText(mApplication, province+"  "+city+"  "+district, Toast.LENGTH_SHORT).show();
					tv_area.setText(province+" "+city+" "+district);
					// A null tag means no area was chosen, and that blocks submission.
					tv_area.setTag(districtID);
				}
			});
			break;
		case R.id.textview_type:
			DialogManager.getInstance(mActivity).createSingleAlert("选择客户类型", 0,
					mAllType, new DialogManager.OnSelectListener() {
				
				@Override
				public void onSelect(int which) {
					Toast.makeText(mApplication, mAllType.get(which), Toast.LENGTH_SHORT).show();
					tv_type.setText(mAllType.get(which));
				}
			});
			break;
		case R.id.backBtn:
			finish();
			break;
		// Validation runs before any request. The two passwords are compared as typed, without
		// trimming, so "abc " and "abc" differ, while two matching empty passwords pass.
		case R.id.topRightBtn:
			/**
			 * 判断两次密码
			 */
			if (!et_password.getText().toString().equals(et_repeat_password.getText().toString())) {
				DialogManager.getInstance(this).createDialog("提示", "密码不一致", "确定", null);
				return;
			} else if(tv_area.getTag() == null){
				DialogManager.getInstance(this).createDialog("提示", "请选择用户所在地址", "确定", null);
				return;
			}
			
			mProgressDialog = DialogManager.getInstance(mActivity).createProgressDialog("正在注册");
			
			// Role defaults to "1". Only a type label equal to the merchant entry gives "2", so an
			// unchosen type registers as role 1.
			String role = "1";
			if (tv_type.getText().equals("商户")) {
				role = "2";
			}
			// Sends the displayed phone, the password, the role, the district id from the tag, and
			// two empty strings.
			AllHttpMethod.register(tv_number.getText().toString(), et_password.getText().toString(), role, tv_area.getTag().toString(), "", "", new OnHttpCallBack() {
				
				@Override
				public void onSuccess(String response) {
					mProgressDialog.dismiss();
					try {
						JSONObject obj = new JSONObject(response);
						if (obj.getString("code").equals("200")) {
							// A missing data field throws JSONException, which the catch below
							// turns into a failure toast.
							JSONObject data = obj.getJSONObject("data");
							String userType = data.getString("userType");
							String userToken = data.getString("token");
							String userId = data.getString("mobileUserId");
							String userPhone = tv_number.getText().toString();
							
							PreferencesUtil.putString(mApplication, "user_id", userId);
							PreferencesUtil.putString(mApplication, "userType", userType);
							PreferencesUtil.putString(mApplication, "token", userToken);
							PreferencesUtil.putString(mApplication, "user_phone_num", userPhone);
							PreferencesUtil.putString(mApplication, "user_password", et_password.getText().toString());
							PreferencesUtil.putString(mApplication, "is_member", "0");
							PreferencesUtil.putString(mApplication, "nickname", "");
							PreferencesUtil.putString(mApplication, "area_id", tv_area.getTag().toString());
							
							// The returned userType, not the chosen role, picks the next screen.
							// Any value other than "1" or "2" just closes this screen without
							// opening another.
							if (userType.equals("1")) {
								mApplication.clearAllActivity();
								startActivity(new Intent(mApplication, MainActivity.class));
							}else if(userType.equals("2")){
								mApplication.clearAllActivity();
								startActivity(new Intent(mApplication, MerchantMainActivity.class));
							}
							
							finish();
						}else{
							ToastUtils.showToast("注册失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast("注册失败");
					}
				}
				
				@Override
				public void onFail(String fail) {
					mProgressDialog.dismiss();
					ToastUtils.showToast("注册失败");
				}
			});
			break;
		default:
			break;
		}
	}

}
