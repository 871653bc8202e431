/*
 * Shows one customer's name, phone number and address. onCreate reads the two user ids from the
 * launching intent, binds the views, fills the title bar and then asks the server for that
 * customer's details. When the reply has code "200", its data object is parsed into a bean and
 * copied into the three text views. Tapping the phone row dials whatever number the view shows at
 * that moment.
 */
package com.mn.dameinong.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.CustomerDetailsBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.DeviceInfo;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情
 * 
 */
public class CustomerDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private ImageView backBtn;
	private TextView topTitle;
	private TextView topRightBtn;
	private Dialog progressDialog;
	private LinearLayout ll_phone;
	private TextView tv_name;
	private TextView tv_phoneNumber;
	private TextView tv_address;
	/**
	 * Both ids come from intent extras and are null if the caller did not set them; they are sent
	 * to the server as they are.
	 */
	private String mobile_user_id;
	private String mobile_user_id_purchaser;
	private CustomerDetailsBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerdetails);
		mContext = this;
		Intent intent = getIntent();
		mobile_user_id = intent.getStringExtra("mobile_user_id");
		mobile_user_id_purchaser = intent
				.getStringExtra("mobile_user_id_purchaser");
		// initView must run before initHandler, because initHandler uses the views that initView
		// looks up.
		initView();
		initHandler();
		GetCustomerDetails();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		tv_address = (TextView) findViewById(R.id.tv_address);

		backBtn.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
	}

	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("客户详情");
		topRightBtn.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.ll_phone:
			// The number is read from the text view rather than from the bean, so a tap before the
			// reply arrives passes the layout's current text.
			String phoneNumber=tv_phoneNumber.getText().toString();
			DeviceInfo.toCallPhoneActivity(mContext, phoneNumber);
			break;
		default:
			break;
		}
	}

	// 客户详情
	private void GetCustomerDetails() {

		// The dialog is kept in a field so both callbacks below can dismiss it.
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"数据加载中...");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile_user_id", mobile_user_id);
		map.put("mobile_user_id_purchaser", mobile_user_id_purchaser);

		TemporaryAllHttpMethod.customerdetails(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				// Dismissing first closes the dialog even when the code is not "200" or the JSON
				// fails to parse.
				progressDialog.dismiss();
				System.out.println(response);
				try {
					JSONObject obj = new JSONObject(response);
					// Any other code leaves the views untouched and shows no message; a reply
					// without a "code" key throws JSONException and is only logged.
					if (obj.getString("code").equals("200")) {
						bean = GsonUtil.json2Bean(obj.getString("data"),
								CustomerDetailsBean.class);
						SetAssignment();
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

	/**
	 * Runs only after bean has been filled from a "200" reply.
	 */
	private void SetAssignment() {
		tv_name.setText(bean.getMobile_user_name_purchaser());
		tv_phoneNumber.setText(bean.getMobile());
		tv_address.setText(bean.getAddress());
	}
}
