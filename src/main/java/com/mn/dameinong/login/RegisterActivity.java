/*
 * Runs the first registration step: request an SMS verification code for an 11-character phone
 * number, then submit the code to be checked. After a code is sent, the get-code button is
 * disabled and a Handler counts down from 60 seconds, one message per second, relabeling the
 * button each tick and re-enabling it at zero. When the server accepts the code,
 * SetPasswordActivity starts with the phone number as its user_phone_num extra, and this screen
 * stays on the stack.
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
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener
{

	private EditText et_phone, et_code;
	private Button bt_get_code;
	private String str_phone;
	private ImageView backBtn;
	private TextView topTitle,topRightBtn;
	private Context mContext;
	private Dialog progressDialog;
	
	/**
	 * Message id for countdown ticks posted to mHandler.
	 */
	private final static int MSG_TIMER=0x01;
	private final static int MSG_DELAYED=1000;//1s
	/**
	 * Countdown length in seconds; mStartTime holds the seconds left and is reset to this before
	 * each new countdown.
	 */
	private final static int MSG_STARTTIME=60;//60s
	private int mStartTime=MSG_STARTTIME;
	/**
	 * Created on the main thread during construction, so its messages run there and may update
	 * bt_get_code directly.
	 */
	private Handler mHandler=new Handler()//验证码倒计时
	{
		@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case MSG_TIMER:
				// Decrement comes before relabeling: from 60, the first tick one second after
				// sending shows 59, and the tick that reaches 0 stops rescheduling and restores
				// the button.
				mStartTime--;
				bt_get_code.setText(mStartTime + "秒后重新发送");
				if(mStartTime!=0)
				{
					sendEmptyMessageDelayed(MSG_TIMER,MSG_DELAYED);
				}
				else
				{
					bt_get_code.setEnabled(true);
					bt_get_code.setText("重新获取");
				}
			break;
		}
	}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Kept for the toasts and the intent built inside the callbacks.
		mContext=this;
		initView();
		initHandler();
	}

	private void initView()
	{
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

	private void initHandler()
	{
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("注册");
		topRightBtn.setVisibility(View.VISIBLE);
		et_phone.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bt_get_code://获取短信
				String phoneNumber=et_phone.getText().toString().trim();
				// Only emptiness and a trimmed length of exactly 11 are checked; a 10-digit
				// number, for example, is rejected before any request.
				if (TextUtils.isEmpty(phoneNumber)||phoneNumber.length()!=11)
				{
					Toast.makeText(mContext, "手机号码有误,请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				progressDialog = DialogManager.getInstance(RegisterActivity.this).createProgressDialog("努力加载中...");
				AllHttpMethod.getMsCode(phoneNumber, new OnHttpCallBack(){
					@Override
					public void onSuccess(String str)
					{
						progressDialog.dismiss();
						try
						{
							JSONObject resset = new JSONObject(str);
							if (resset.getString("code").equals("200"))
							{
								ToastUtils.showToast("验证码已发送");
								// The button stays disabled until the countdown reaches zero, and
								// resetting the counter makes each new send restart a full 60
								// seconds.
								bt_get_code.setEnabled(false);
								mStartTime=MSG_STARTTIME;
								mHandler.sendEmptyMessageDelayed(MSG_TIMER, MSG_DELAYED);
							}else
								ToastUtils.showToast(resset.getString("data"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(String e)
					{
						progressDialog.dismiss();
						Toast.makeText(mContext, "获取短信失败", Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case R.id.backBtn:
				finish();
				break;
			case R.id.topRightBtn:

				String yzCode=et_code.getText().toString().trim();
				// The trimmed code is used only for this empty check; the request below sends both
				// fields as typed.
				if (TextUtils.isEmpty(yzCode))
				{
					Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				progressDialog = DialogManager.getInstance(RegisterActivity.this).createProgressDialog("努力加载中...");
				AllHttpMethod.checkMsCode(et_phone.getText().toString(),et_code.getText().toString(), new OnHttpCallBack(){

					@Override
					public void onSuccess(String str)
					{
						progressDialog.dismiss();
						try
						{

							JSONObject resset = new JSONObject(str);
							if (resset.getString("code").equals("200"))
							{
								ToastUtils.showToast("验证码验证成功");
								Intent intent=new Intent();
								// The verified phone number travels to the password screen as the
								// user_phone_num extra.
								intent.putExtra("user_phone_num", et_phone.getText().toString());
								intent.setClass(mContext, SetPasswordActivity.class);
								startActivity(intent);
							}
							else
								ToastUtils.showToast(resset.getString("data"));
						}
						catch (JSONException e)
						{
							// A malformed reply is only printed, leaving the user on this screen
							// with no message.
							e.printStackTrace();
						}
					}
					@Override
					public void onFail(String e)
					{
						progressDialog.dismiss();
						Toast.makeText(mContext, "验证验证码失败", Toast.LENGTH_SHORT).show();
					}
				});
				
				break;
			default:
				break;
		}

		
	}

}
