/*
 * Settings screen for the merchant: change password, feedback, about, back, and logout. Logout
 * asks for confirmation and calls the server; on success it wipes the stored login data and opens
 * the login screen. The views are bound by xUtils from the @ViewInject annotations.
 */
package com.mn.dameinong.merchant;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.login.LoginActivity;
import com.mn.dameinong.login.RetrievePasswordActivity;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.personal.activity.AboutUsActivity;
import com.mn.dameinong.personal.activity.FeedbackActivity;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.backBtn)
	private ImageView mbackBtn;
	@ViewInject(R.id.ll_change_password)
	private LinearLayout mll_change_password;
	@ViewInject(R.id.ll_my_feedback)
	private LinearLayout mll_my_feedback;
	@ViewInject(R.id.ll_about_us)
	private LinearLayout mll_about_us;
	@ViewInject(R.id.ll_logout)
	private LinearLayout mll_logout;

	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);

		// 设置xutils框架
		ViewUtils.inject(this);

		mbackBtn.setOnClickListener(this);
		mll_change_password.setOnClickListener(this);
		mll_my_feedback.setOnClickListener(this);
		mll_about_us.setOnClickListener(this);
		mll_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_password:
			Intent intent = new Intent();
			// Tags the caller under "extra" for RetrievePasswordActivity.
			intent.putExtra("extra", "PersonalActivity");
			intent.setClass(this, RetrievePasswordActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_my_feedback:
			// 我的反馈
			startActivity(new Intent(this, FeedbackActivity.class));
			break;

		case R.id.ll_about_us:
			// 关于我们
			startActivity(new Intent(this, AboutUsActivity.class));
			break;

		case R.id.ll_logout:
			// 点击退出
			DialogManager.getInstance(this).createDialog("退出", "您确定退出吗", "确定",
					"取消", new DialogManager.OnClick() {
						@Override
						public void onClick() {
							logout();
						}
					}, null);
			break;

		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog that is dismissed in both callbacks. Only a reply with code 200 logs
	 * out; any other code, or a reply that fails to parse, just closes the dialog and leaves the
	 * stored login data untouched.
	 */
	private void logout() {
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"正在退出...");
		TemporaryAllHttpMethod.logoutParam(new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString("code").equals("200")) {
						// 退出成功
						// 清空登录状态的信息
						PreferencesUtil.putString(mApplication,
								"user_phone_num", null);
						PreferencesUtil.putString(mApplication, "user_id", null);
						PreferencesUtil.putString(mApplication,
								"user_password", null);
						PreferencesUtil.putString(mApplication, "token", null);
						PreferencesUtil.putString(mApplication, "userType", null);
						PreferencesUtil.putString(AppApplication.getApp(), "is_member", null);
						// 清空所有Activity
						AppApplication.getApp().clearAllActivity();
						// LoginActivity is started only after the stored keys are cleared and
						// clearAllActivity has run.
						Intent intent = new Intent();
						intent.setClass(PersonalActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		});
	}
}
