/*
 * Lets the user type a new password twice for the phone number passed in the launching intent,
 * then submits it when the top-right button is tapped. The GotoMark extra picks between the
 * registration flow, which titles the page for setting a password and shows the type and area
 * arrows, and the reset flow. A checkbox switches both fields between plain and masked text
 * together. On a code 200 reply the app returns to LoginActivity, dropping the screens above it;
 * otherwise the server's message is shown.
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
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReSetPasswordActivity extends BaseActivity implements View.OnClickListener
{

	private TextView tv_area, tv_type;
	private ImageView backBtn;
	private TextView topTitle,topRightBtn;
	private ImageView textview_type_img, textview_area_img;
	/**
	 * Choices for the customer type picker, filled in initData; the picked position indexes this
	 * list.
	 */
	private List<String> mAllType;

	/**
	 * Account whose password is submitted, read from the phoneNumber extra and shown in tv_number.
	 */
	private String phoneNumber;
	private TextView tv_number;
	private Dialog progressDialog;

	private EditText et_repeat_password,et_password;

	private CheckBox cb_is_display;

	/**
	 * Launch extra; the value "RegisterPage" selects the registration wording and arrows, any
	 * other value the reset variant.
	 */
	private String GotoMark;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		initView();
		// initData must run before initHandler, because initHandler reads GotoMark, which initData
		// sets.
		initData();
		initHandler();
	}

	private void initView()
	{
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repeat_password = (EditText) findViewById(R.id.et_repeat_password);
		cb_is_display  = (CheckBox) findViewById(R.id.cb_is_display);
		backBtn.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.textview_type);
		tv_area = (TextView) findViewById(R.id.textview_area);
		tv_number = (TextView) findViewById(R.id.tv_number);
		textview_type_img=(ImageView)findViewById(R.id.textview_type_img);
		textview_area_img=(ImageView)findViewById(R.id.textview_area_img);
		// The type and area labels start hidden in both flows; initData only changes the
		// visibility of their arrow images.
		tv_type.setVisibility(View.INVISIBLE);
		tv_area.setVisibility(View.INVISIBLE);
	}

	private void initData()
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			GotoMark=bundle.getString("GotoMark");
		}
		mAllType = new ArrayList<String>();
		mAllType.add("用户");
		mAllType.add("商户");
		if(GotoMark.equals("RegisterPage")){
			textview_type_img.setVisibility(View.VISIBLE);
			textview_area_img.setVisibility(View.VISIBLE);
		}else{
			textview_type_img.setVisibility(View.GONE);
			textview_area_img.setVisibility(View.GONE);
		}
		if(intent!=null){
			phoneNumber = intent.getStringExtra("phoneNumber");
			tv_number.setText(phoneNumber);
		}
	}

	private void initHandler()
	{
		if(GotoMark.equals("RegisterPage")){
			topTitle.setText("设置密码");
		}else{
			topTitle.setText("新密码");
		}
		backBtn.setVisibility(View.VISIBLE);
		topRightBtn.setText("完成");
		topRightBtn.setVisibility(View.VISIBLE);
		cb_is_display.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Both fields always switch together: HideReturnsTransformationMethod shows the
				// text plainly, PasswordTransformationMethod masks it again.
				if(cb_is_display.isChecked()){
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					et_repeat_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					et_repeat_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				
			}});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.textview_area:
			// Area picker: the chosen province, city and town names are toasted and joined into
			// the label, and the city id is kept as the view's tag.
			DialogManager.getInstance(mActivity).createAddressPopup(new DialogManager.OnAddressSelectedListener()
			{

				@Override
				public void onAddressSelected(String pro, String city, String town, int proId, int cityId, int townId)
				{
					Toast.makeText(mApplication, pro + "  " + city + "  " + town, Toast.LENGTH_SHORT).show();
					tv_area.setText("" + pro + " " + city + " " + town);
					tv_area.setTag(cityId);
				}
			});
			break;
			case R.id.textview_type:
				// Single-choice picker opened at index 0; the chosen position selects the entry of
				// mAllType that becomes the label text.
				DialogManager.getInstance(mActivity).createSingleAlert("选择客户类型", 0, mAllType, new DialogManager.OnSelectListener()
				{
					@Override
					public void onSelect(int position)
					{
						Toast.makeText(mApplication, mAllType.get(position), Toast.LENGTH_SHORT).show();
						tv_type.setText(mAllType.get(position));
					}
				});
				break;
			case R.id.backBtn:
				finish();
				break;
			case R.id.topRightBtn:
				// Only equality of the two fields is checked before the request is sent.
				if (!et_password.getText().toString().equals(et_repeat_password.getText().toString()))
				{
					DialogManager.getInstance(ReSetPasswordActivity.this).createDialog("提示", "密码不一致", "确定", null);
					return;
				}

				progressDialog = DialogManager.getInstance(ReSetPasswordActivity.this).createProgressDialog("努力加载中...");
				AllHttpMethod.resetPassword(phoneNumber, et_password.getText().toString(), new OnHttpCallBack()
				{
					@Override
					public void onSuccess(String str)
					{
						// The dialog closes before parsing, so it goes away whatever the reply; a
						// JSON error is only printed.
						progressDialog.dismiss();
						try
						{

							JSONObject resset = new JSONObject(str);
							if (resset.getString("code").equals("200"))
							{
								Intent intent = new Intent(mApplication, LoginActivity.class);
								// CLEAR_TOP brings back an existing LoginActivity and removes the
								// screens opened above it, and this screen also finishes.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
							else
							{
								ToastUtils.showToast(resset.getString("data"));
							}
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
						// Network failure leaves this screen open so the user can try again.
						Toast.makeText(ReSetPasswordActivity.this, "重置密码失败", Toast.LENGTH_SHORT).show();
					}
				});

				break;
			default:
				break;
		}
	}

}
