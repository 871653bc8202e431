/*
 * Collects a machinery service request and posts it to the server. On create it shows the stored
 * phone number and fetches the user's saved address, which fills the province, city and district
 * name and id fields. The type picker and date picker set type and textview_support_time. Submit
 * checks the required inputs, then machineryAdd sends them along with the address fields, and a
 * "200" reply sets ADD_RESULT and closes the screen. Both requests assign progressDialog, and each
 * callback dismisses whatever that field holds at the time.
 */
package com.mn.dameinong.machinery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.alertdialog.bean.AddressItem;
import com.mn.dameinong.alertdialog.bean.AddressManager;
import com.mn.dameinong.mall.model.UserAddressInfo;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for posting a machinery request. A successful submit returns result code ADD_RESULT, so the
 * list screen reloads.
 */
public class MachineryAddActivity extends Activity implements View.OnClickListener {

	private ImageView backBtn;
	private Context mContext;
	private EditText grow;
	private TextView choose_type;
	private TextView phone_number;
	private TextView address;
	private TextView textview_support_time, topRightBtn;
	private EditText address_detail;
	private Calendar startCalendar;
	private EditText acreage;
	/**
	 * Province, city and district names are filled by getAddress and sent as user_province,
	 * user_city and user_district. district stays null when there is no saved address or the saved
	 * address has no district.
	 */
	private String province;
	private String city;
	private String district;
	public static final int ADD_RESULT = 0x121;
	private Dialog progressDialog;
	/**
	 * These ids are set alongside the names in getAddress and sent as user_province_id,
	 * user_city_id and user_district_id. user_district_id stays null in the same cases as
	 * district.
	 */
	private String user_province_id;
	private String user_city_id;
	private String user_district_id;
	/**
	 * This is the server code for the chosen service. It starts as "5", the code of the first
	 * picker entry, so a submit without picking sends that code.
	 */
	private String type = "5";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.machinery_add_layout);
		mContext = this;
		// initView must run before initData and initListener, because both use the views it looks
		// up.
		initView();
		initData();
		initListener();
	}

	/**
	 * 事件监听器
	 */
	private void initListener() {
		backBtn.setOnClickListener(this);
		choose_type.setOnClickListener(this);
		textview_support_time.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);
	}

	/**
	 * 显示用户手机号并加载用户地址
	 */
	private void initData() {
		// The same user_phone_num preference is sent again on submit as both user_mobile and
		// machinery_mobile.
		phone_number.setText(PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		getAddress();
	}

	/**
	 * 控件initWidget
	 */
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		grow = (EditText) findViewById(R.id.grow);
		choose_type = (TextView) findViewById(R.id.choose_type);
		acreage = (EditText) findViewById(R.id.acreage);
		phone_number = (TextView) findViewById(R.id.phone_number);
		address = (TextView) findViewById(R.id.address);
		textview_support_time = (TextView) findViewById(R.id.textview_support_time);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		address_detail = (EditText) findViewById(R.id.address_detail);
	}

	/**
	 * Builds the request map from the arguments, adds area_id, nickname and phone read from
	 * preferences, and posts it. On success the result goes back to the list screen.
	 */
	private void machineryAdd(String type, String acreageText, String growText, String format, String user_id,
			String user_mobile, String province, String city, String district, String province_id, String city_id,
			String district_id, String address) {
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("acreage", acreageText);
		map.put("grow_crop", growText);
		map.put("require_date", format);
		map.put("mobile_user_id", user_id);
		map.put("user_mobile", user_mobile);
		map.put("user_province", province);
		map.put("user_city", city);
		map.put("user_district", district);
		map.put("user_province_id", province_id);
		map.put("user_city_id", city_id);
		map.put("user_district_id", district_id);
		// These three values come from preferences rather than from the form, so the poster's
		// stored profile is attached to every request.
		map.put("area_id", PreferencesUtil.getString(mContext,"area_id"));
		map.put("machinery_name", PreferencesUtil.getString(mContext,"nickname"));
		map.put("machinery_mobile", PreferencesUtil.getString(mContext,"user_phone_num"));
		map.put("user_address", address);
		TemporaryAllHttpMethod.machineryAdd(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// code is compared as a string. Any value other than "200" shows the data
					// field as the error text and keeps the form open.
					if (obj.getString("code").equals("200")) {
						Intent intent = new Intent(mContext,MachineryListActivity.class);
						// MachineryListActivity switches on this result code to refresh.
						setResult(ADD_RESULT, intent);
						finish();
					} else {
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String error) {
				// A network failure only closes the dialog. It shows no message, and the user can
				// submit again.
				progressDialog.dismiss();
			}
		});

	}

	/**
	 * Loads the user's saved address to prefill the address view and detail field and to set the
	 * fields that submit sends.
	 */
	private void getAddress() {
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id",PreferencesUtil.getString(AppApplication.getApp(),"user_id"));
		TemporaryAllHttpMethod.getUserAddress(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						String data = obj.getString("data");
						UserAddressInfo userInfo = gson.fromJson(data, UserAddressInfo.class);
						// When data holds no address, the area_id preference is looked up as the
						// city. Its parent code then gives the province, and district is left
						// unset.
						if (userInfo == null) {
							String area_id = PreferencesUtil.getString(mContext, "area_id");
							AddressItem itemOne = AddressManager.getAddress(area_id);
							city = itemOne.getName();
							user_city_id = itemOne.getId();
							AddressItem itemTwo = AddressManager.getAddress(String.valueOf(itemOne.getParentCode()));
							province = itemTwo.getName();
							user_province_id = itemTwo.getId();
							address.setText(province + " " + city + " ");
						} else {// 地址不为空
							
							province = AddressManager.getNameById(userInfo.getProvince());
							user_province_id = userInfo.getProvince();
							city = AddressManager.getNameById(userInfo.getCity());
							user_city_id = userInfo.getCity();
							// The district is optional. Without it, district and user_district_id
							// keep their previous values, which are null on a fresh screen.
							if (userInfo.getDistrict()!=null) {
								district = AddressManager.getNameById(userInfo.getDistrict());
								user_district_id = userInfo.getDistrict();
							}
							address.setText(AddressManager.getNameById(userInfo.getProvince()) + " "
									+ AddressManager.getNameById(userInfo.getCity()) + " " + district + " ");
							address_detail.setText(userInfo.getDetail_address());
						}

					} else {
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String error) {
				progressDialog.dismiss();
			}
		});

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// 返回
		if (v == backBtn) {
			finish();
			/**
			 * 支持日期
			 */
		} else if (v == textview_support_time) {
			// A new Calendar is taken on each tap, so the picker opens at the current date rather
			// than at an earlier choice.
			startCalendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based in both DatePicker and Calendar, so it is passed
					// through unchanged.
					startCalendar.set(year, monthOfYear, dayOfMonth);
					// dateFormat yields a four-digit year, a two-digit month and a two-digit day
					// joined by hyphens, and submit reads this text back.
					textview_support_time.setText(dateFormat.format(startCalendar.getTime()));
				}
			}, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
			dialog.show();
		} else if (v == choose_type) {
			// Picker positions map to server codes 0→"5", 1→"1", 2→"2", 3→"3", 4→"4" and 5→"6".
			// MachineryDetailActivity maps these same codes back to the labels.
			DialogManager.getInstance(this).createSingleAlert("选择农机", 0, Arrays.asList(new String[] { "我要打药",
					"我要耕地", "我要播种", "我要施肥","种肥同播", "我要收割" }), new DialogManager.OnSelectListener() {

				@Override
				public void onSelect(int position) {
					switch (position) {
					case 0:
						choose_type.setText("我要打药");
						type = "5";
						break;
					case 1:
						choose_type.setText("我要耕地");
						type = "1";
						break;
					case 2:
						choose_type.setText("我要播种");
						type = "2";
						break;
					case 3:
						choose_type.setText("我要施肥");
						type = "3";
						break;
					case 4:
						choose_type.setText("种肥同播");
						type = "4";
						break;
					case 5:
						choose_type.setText("我要收割");
						type = "6";
						break;

					}
				}
			});
		} else if (v == topRightBtn) {
			String acreageText = acreage.getText().toString().trim();
			String growText = grow.getText().toString().trim();
			// The require_date value is the shown date text with a fixed time suffix appended. It
			// is taken as-is, whether or not a date was picked.
			String time = textview_support_time.getText().toString()+" 00:00:00:00";
			String address_text = address_detail.getText().toString().trim();
			// The checks run in order, so only the first empty field is reported. The date is not
			// checked.
			if (TextUtils.isEmpty(acreageText)) {
				Toast.makeText(mContext, "请输入土地面积", Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(growText)) {
				Toast.makeText(mContext, "请输入种植作物", Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(address_text)) {
				Toast.makeText(mContext, "请输入详细地址", Toast.LENGTH_SHORT).show();
			}else {
				// Province, city and district values come from getAddress. If that request has not
				// finished or has failed, they are sent as null.
				machineryAdd(type,acreageText,growText,time,PreferencesUtil.getString(AppApplication.getApp(),"user_id"),PreferencesUtil.getString(AppApplication.getApp(),"user_phone_num"),province,city,district,user_province_id,user_city_id,user_district_id,address_text);
			}
		}

	}

	// 日期Format
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

}
