/*
 * Shows a tender's details and collects a supplier's bid for it, then posts the bid. onCreate
 * inflates the layout, binds the annotated views through ViewUtils.inject, wires the buttons and
 * fills the read-only fields from the WantbidBean passed under the "wantbidbean" extra. Clicking
 * the supply-time field opens a date picker that writes the chosen date back into that field.
 * submit checks every input field, builds a parameter map and sends it through
 * TemporaryAllHttpMethod.bid. The bean kept in items supplies the tender id at submit time, and
 * the activity closes itself once the server reports success.
 */
package com.mn.dameinong.bid;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.WantbidBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.DateUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投标编辑页面
 */
public class BidEditorActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate, so they stay null
	 * until that call has run.
	 */
	@ViewInject(R.id.tv_item_name)
	private TextView mtv_item_name;
	@ViewInject(R.id.tv_demand_quantity)
	private TextView mtv_demand_quantity;
	@ViewInject(R.id.tv_specs)
	private TextView mtv_specs;
	@ViewInject(R.id.tv_planting_crops)
	private TextView mtv_planting_crops;
	@ViewInject(R.id.tv_planting_area)
	private TextView mtv_planting_area;
	@ViewInject(R.id.tv_brand_name)
	private TextView mtv_brand_name;
	@ViewInject(R.id.tv_product_type)
	private TextView mtv_product_type;
	@ViewInject(R.id.tv_npk_matching)
	private TextView mtv_npk_matching;
	@ViewInject(R.id.tv_delivery_time)
	private TextView mtv_delivery_time;
	@ViewInject(R.id.tv_cut_off_time)
	private TextView mtv_cut_off_time;
	@ViewInject(R.id.tv_tender_time)
	private TextView mtv_tender_time;
	@ViewInject(R.id.et_bid_number)
	private EditText mEt_bid_number;
	@ViewInject(R.id.et_specifications)
	private EditText mEt_specifications;
	@ViewInject(R.id.tv_supply_time)
	private TextView mTv_supply_time;
	@ViewInject(R.id.et_quote)
	private EditText mEt_quote;
	@ViewInject(R.id.et_explain)
	private EditText mEt_explain;

	private Button btn_submit;

	private ImageView backBtn;
	private TextView topRightBtn, topTitle;

	/**
	 * The tender passed in through the intent; its id is sent as invite_tender_id when the bid is
	 * submitted.
	 */
	private WantbidBean items;
	private Context mContext;
	/**
	 * Set when a submission starts and dismissed by whichever network callback runs.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bideditor);
		// Must run before initView, which attaches a click listener to the injected
		// mTv_supply_time.
		ViewUtils.inject(this);
		mContext = this;
		initView();
		initHandler();
		// When this extra is absent, Assignment is skipped and the detail fields keep their layout
		// defaults.
		items = (WantbidBean) getIntent().getSerializableExtra("wantbidbean");
		if (items != null) {
			Assignment();
		}
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		backBtn.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		// The supply time is set only through the date picker, so its click is routed through
		// onClick like the buttons.
		mTv_supply_time.setOnClickListener(this);
	}

	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("投标");
		topRightBtn.setVisibility(View.GONE);
	}

	private void Assignment() {
		mtv_item_name.setText(items.getTitle());
		mtv_demand_quantity.setText(items.getNum());
		mtv_specs.setText(items.getNorms());
		mtv_planting_crops.setText(items.getCrop());
		mtv_planting_area.setText(items.getArea());
		mtv_brand_name.setText(items.getBrand_name());
		mtv_product_type.setText(items.getProduct_type());
		mtv_npk_matching.setText(items.getNpk_matching());
		mtv_delivery_time.setText(DateUtil.parseDateString(items.getSupply_time()));
		mtv_cut_off_time.setText("报价截止时间：" + DateUtil.parseDateString(items.getQuote_ent_time()));
		mtv_tender_time.setText(DateUtil.parseDateString(items.getCreate_time()));
	}
	@Override
	public void onClick(View v) {
		// A new instance is made on every click; the picker opens on today's date, and its
		// listener writes the picked day into this same instance.
		final Calendar calendar = Calendar.getInstance();// 日历类
		switch (v.getId()) {
		case R.id.tv_supply_time:
			DatePickerDialog dialog = new DatePickerDialog(mContext,
					AlertDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// DatePicker months are zero-based like Calendar's, so the values can
							// be passed through unchanged.
							calendar.set(year, month, dayOfMonth);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							mTv_supply_time.setText(sdf.format(calendar.getTime()));
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.btn_submit:
			submit();
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Checks the five input fields in a fixed order and shows a toast only for the first empty
	 * one; nothing is sent until all of them are filled.
	 */
	private void submit() {
		if (TextUtils.isEmpty(mEt_bid_number.getText().toString())) {
			ToastUtils.showToast("投标数量不能为空");
		} else if (TextUtils.isEmpty(mEt_specifications.getText().toString())) {
			ToastUtils.showToast("规格不能为空");
		} else if (TextUtils.isEmpty(mTv_supply_time.getText().toString())) {
			ToastUtils.showToast("供货时间不能为空");
		} else if (TextUtils.isEmpty(mEt_quote.getText().toString())) {
			ToastUtils.showToast("销售报价不能为空");
		} else if (TextUtils.isEmpty(mEt_explain.getText().toString())) {
			ToastUtils.showToast("相关说明不能为空");
		}else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("num", mEt_bid_number.getText().toString());
			map.put("norms", mEt_specifications.getText().toString());
			// The picker gives only a day, so a fixed end-of-day time is appended to form the full
			// supply time.
			map.put("supply_time", mTv_supply_time.getText().toString()+" 23:59:59:000");
			map.put("quote", mEt_quote.getText().toString());
			map.put("content", mEt_explain.getText().toString());
			// The bidder is identified by the user_id saved in preferences.
			map.put("mobile_user_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
			map.put("invite_tender_id", items.getId());
			progressDialog = DialogManager.getInstance(this).createProgressDialog("正在提交...");
			TemporaryAllHttpMethod.bid(map,
					new OnHttpCallBack() {

						@Override
						public void onSuccess(String response) {
							try {
								// Dismissed first so that the dialog closes even when the response
								// cannot be parsed.
								progressDialog.dismiss();
								JSONObject obj = new JSONObject(response);
								// The code field is compared as a string; any other value shows
								// the server's data text and keeps the page open.
								if (obj.getString("code").equals("200")) {
									ToastUtils.showToast("投标成功");
									finish();
								}else {
									ToastUtils.showToast(obj.getString("data"));
								}
							} catch (JSONException e) {
								// A response that is not valid JSON or lacks these keys only
								// prints the stack trace, and no toast is shown.
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(String fail) {
							// Every failure shows the same generic message; the form keeps its
							// input so it can be sent again.
							progressDialog.dismiss();
							Toast.makeText(mContext, "数据异常，请稍后再试",
									Toast.LENGTH_SHORT).show();

						}
					});
		}
	}
}
