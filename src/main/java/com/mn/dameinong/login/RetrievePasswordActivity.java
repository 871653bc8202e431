/*
 * Lets the user request an SMS code for a phone number and then verify it before moving on to the
 * password reset screen. The code button checks the number and calls getMsCodeForForget. On a 200
 * reply it disables the button and starts a countdown, which mHandler drives with one message per
 * second. The top-right button sends the phone and code to checkMsCode, and a 200 reply opens
 * ReSetPasswordActivity. When the intent extra equals PersonalActivity, the title reads as a
 * change-password page.
 */
package com.mn.dameinong.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页面
 * 
 */
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone;
	private String str_phone;
	private Button bt_get_code;
	private EditText et_code;
	private Context				mContext;
	private ImageView backBtn;
	private TextView topTitle;
	private TextView topRightBtn;

	private Dialog				progressDialog;
	private String							extra;

	/**
	 * These countdown settings are the message id, one second between ticks, and 60 ticks before
	 * the button works again. mStartTime holds the remaining ticks and is shared by the send
	 * callback and mHandler.
	 */
	private static final int	MSG_TIMER			= 0x01;
	private static final int	MSG_DELAYED			= 1000;
	private static final int	MSG_STARTTIME		= 60;
	private int					mStartTime			= MSG_STARTTIME;
	private boolean				is_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrievepassword);
		mContext = this;
		extra = getIntent().getStringExtra("extra");
		initView();
		initHandler();
	}

	// 初始化控件
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		et_phone = (EditText) findViewById(R.id.et_phone);
		bt_get_code = (Button) findViewById(R.id.bt_get_code);
		et_code = (EditText) findViewById(R.id.et_code);
		backBtn.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);
		bt_get_code.setOnClickListener(this);
	}

	// 初始化数据
	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		if (extra != null && extra.equals("PersonalActivity")) {
			topTitle.setText("修改密码");
		} else {
			topTitle.setText("找回密码");
		}
		topRightBtn.setVisibility(View.VISIBLE);

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_code:
			String phoneNumber = et_phone.getText().toString().trim();
			// Only the length is checked. Any non-blank input of exactly 11 characters after
			// trimming passes, while 10 or 12 characters show the error toast.
			if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
				// The dialog is kept in a field so that either callback can dismiss it, and both
				// callbacks do so first.
				progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
				AllHttpMethod.getMsCodeForForget(phoneNumber, new OnHttpCallBack() {

					@Override
					public void onSuccess(String success) {
						progressDialog.dismiss();
						try {
							JSONObject obj = new JSONObject(success);
							// Any other code shows the server's data text instead. A reply with no
							// code or data field throws JSONException, which is only logged, so
							// the button stays enabled.
							if (obj.getString("code").equals("200")) {
								ToastUtils.showToast("验证码已发送");
								/**
								 * 按钮计时60秒
								 */
								bt_get_code.setEnabled(false);
								// Resetting to 60 makes each resend restart the full countdown,
								// and the button stays disabled until it ends.
								mStartTime = MSG_STARTTIME;
								mHandler.sendEmptyMessageDelayed(MSG_TIMER, MSG_DELAYED);
							} else {
								ToastUtils.showToast(obj.getString("data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String fail) {
						progressDialog.dismiss();
						Toast.makeText(mContext, "获取短信失败", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(mContext, "手机号码有误,请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.topRightBtn:
			String yzCode = et_code.getText().toString().trim();
			if (!TextUtils.isEmpty(yzCode)) {
				progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
				// 验证验证码
				AllHttpMethod.checkMsCode(et_phone.getText().toString(), et_code.getText().toString(), new OnHttpCallBack() {

					@Override
					public void onSuccess(String success) {
						progressDialog.dismiss();
						try {
							JSONObject object = new JSONObject(success);
							String code = object.getString("code");
							// A non-200 reply dismisses the dialog and leaves the user on this
							// screen with no message.
							if (code.equals("200")) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								// The next screen gets the page marker and the trimmed phone
								// number. finish() removes this screen, so pressing back does not
								// return here.
								bundle.putString("GotoMark", "RetrievePasswordPage");
								bundle.putString("phoneNumber", et_phone.getText().toString().trim());
								intent.putExtras(bundle);
								intent.setClass(mContext, ReSetPasswordActivity.class);
								startActivity(intent);
								finish();
							} else {
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String fail) {
						progressDialog.dismiss();
						Toast.makeText(mContext, "验证验证码失败", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each MSG_TIMER message decrements mStartTime and shows the seconds left, then posts the next
	 * tick until zero. Starting at 60, the first tick shows 59 after one second. The sixtieth tick
	 * reaches 0 and re-enables the button with the resend label.
	 */
	private Handler	mHandler	= new Handler() {
									public void handleMessage(android.os.Message msg) {
										switch (msg.what) {
										case MSG_TIMER:
											mStartTime--;
											bt_get_code.setText(mStartTime + "秒后重新发送");
											if (mStartTime != 0) {
												sendEmptyMessageDelayed(MSG_TIMER, MSG_DELAYED);
											} else {
												bt_get_code.setEnabled(true);
												bt_get_code.setText("重新获取");
											}
											break;

										default:
											break;
										}
									};
								};
}
