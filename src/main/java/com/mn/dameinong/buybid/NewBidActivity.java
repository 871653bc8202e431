/*
 * Form for creating a bid. Two date pickers store the supply date and the quote deadline in
 * startCalendar and endCalendar and show them in their labels. Submit checks each field in turn,
 * then checks the dates. It formats both dates as day-bounded timestamps and posts everything
 * through addBid. Only a "200" reply closes the screen, after which MyBidActivity reloads its list
 * in onResume.
 */
package com.mn.dameinong.buybid;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增招标
 * 
 */
public class NewBidActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewBack;
	@ViewInject(R.id.textview_top_center)
	private TextView mTextViewTitle;
	@ViewInject(R.id.textview_top_right)
	private TextView mTextViewComplete;
	@ViewInject(R.id.edittext_goods_name)
	private EditText mEditTextGoodsName;
	@ViewInject(R.id.edittext_format)
	private EditText mEditTextFormat;
	@ViewInject(R.id.edittext_goods_num)
	private EditText mEditTextGoodsNum;
	@ViewInject(R.id.edittext_crop)
	private EditText mEditTextCrop;
	@ViewInject(R.id.edittext_area)
	private EditText mEditTextArea;
	@ViewInject(R.id.edittext_brand_name)
	private EditText mEditTextBrandName;
	@ViewInject(R.id.edittext_product_type)
	private EditText mEditTextProductType;
	@ViewInject(R.id.edittext_npk_matching)
	private EditText mEditTextNpkMatching;
	@ViewInject(R.id.textview_support_time)
	private TextView mTextViewSupportTime;
	@ViewInject(R.id.textview_end_time)
	private TextView mTextViewEndTime;
	/**
	 * Null until a supply date is picked; onDateSet fills this and the supply-date label together.
	 * Submit checks the label, then reads this field.
	 */
	private Calendar startCalendar;
	/**
	 * Null until a deadline is picked; set together with the end-time label, in the same way as
	 * startCalendar.
	 */
	private Calendar endCalendar;
	/**
	 * The time part of the pattern has no pattern letters, so SimpleDateFormat writes it as fixed
	 * text. Only the year, month and day come from the date, giving the end of that day.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 23:59:59:000");
	/**
	 * Same idea as format, but the fixed time is the start of the day. It is used for supply_time.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00:000");
	/**
	 * Date only, for the two labels the user sees.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_new_bid);
		ViewUtils.inject(this);
		mImageViewBack.setOnClickListener(this);
		mTextViewComplete.setVisibility(View.VISIBLE);
		mTextViewComplete.setText("提交");
		mTextViewComplete.setOnClickListener(this);
		mTextViewTitle.setText("我的招标");
		mTextViewSupportTime.setOnClickListener(this);
		mTextViewEndTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_top_left:
			this.finish();
			break;
		case R.id.textview_support_time:
			// A fresh Calendar is made on every tap, so the picker opens on today rather than the
			// last pick. It becomes startCalendar only when a date is set, so a cancelled dialog
			// keeps the date the label shows.
			final Calendar supportPick = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Only year, month and day are set, so the time of day stays at the moment the
					// picker was opened.
					supportPick.set(year, monthOfYear, dayOfMonth);
					startCalendar = supportPick;
					mTextViewSupportTime.setText(dateFormat.format(startCalendar.getTime()));
				}
			}, supportPick.get(Calendar.YEAR), supportPick.get(Calendar.MONTH), supportPick.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.textview_end_time:
			final Calendar endPick = Calendar.getInstance();
			DatePickerDialog dialog2 = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The deadline is pushed to 23:59:59 of the chosen day, which the date checks
					// at submit rely on.
					endPick.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
					endCalendar = endPick;
					mTextViewEndTime.setText(dateFormat.format(endCalendar.getTime()));
				}
			}, endPick.get(Calendar.YEAR), endPick.get(Calendar.MONTH), endPick.get(Calendar.DAY_OF_MONTH));
			dialog2.show();
			break;
		case R.id.textview_top_right:
			// Fields are checked in screen order. The first empty one shows its message, and break
			// leaves the switch without sending.
			if (TextUtils.isEmpty(mEditTextGoodsName.getText().toString())) {
				ToastUtils.showToast("物品名称不能为空");
				break;
			}
			if (TextUtils.isEmpty(mEditTextGoodsNum.getText().toString())) {
				ToastUtils.showToast("需求数量不能为空");
				break;
			}
			if (TextUtils.isEmpty(mEditTextFormat.getText().toString())) {
				ToastUtils.showToast("规格不能为空");
				break;
			}
			if (TextUtils.isEmpty(mEditTextCrop.getText().toString())) {
				ToastUtils.showToast("种植作物不能为空");
				break;
			}
			if (TextUtils.isEmpty(mEditTextArea.getText().toString())) {
				ToastUtils.showToast("种植面积不能为空");
				break;
			}
			if (TextUtils.isEmpty(mEditTextBrandName.getText().toString())) {
				ToastUtils.showToast("产品品牌不能为空");
				break;
			}
			if (TextUtils.isEmpty(mEditTextProductType.getText().toString())) {
				ToastUtils.showToast("产品种类不能为空");
				break;
			}
			if (TextUtils.isEmpty(mEditTextNpkMatching.getText().toString())) {
				ToastUtils.showToast("NPK配比不能为空");
				break;
			}

			// A filled label means the matching onDateSet has run, so startCalendar and
			// endCalendar are set by the time they are read below.
			if (TextUtils.isEmpty(mTextViewSupportTime.getText().toString())) {
				ToastUtils.showToast("供货时间不能为空");
				break;
			}
			if (TextUtils.isEmpty(mTextViewEndTime.getText().toString())) {
				ToastUtils.showToast("截止时间不能为空");
				break;
			}
			Date supportDate = startCalendar.getTime();
			Date endDate = endCalendar.getTime();
			Date now = new Date();
			// Picking the same day for both passes: the supply date carries the time the picker
			// was opened, and the deadline carries 23:59:59, so supportDate is not after endDate.
			if (supportDate.after(endDate)) {
				ToastUtils.showToast("截止时间不能早于供货时间");
				break;
			}
			// The deadline is the end of the chosen day, as sent to the server, so today passes.
			if (!endDate.after(now)) {
				ToastUtils.showToast("截止时间不能早于今天");
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", mEditTextGoodsName.getText().toString());
			map.put("num", mEditTextGoodsNum.getText().toString());
			map.put("norms", mEditTextFormat.getText().toString());
			map.put("crop", mEditTextCrop.getText().toString());
			map.put("area", mEditTextArea.getText().toString());
			map.put("brand_name", mEditTextBrandName.getText().toString());
			map.put("product_type", mEditTextProductType.getText().toString());
			map.put("npk_matching", mEditTextNpkMatching.getText().toString());
			// The server receives the start of the supply day and the end of the deadline day,
			// whatever clock times the Calendars hold.
			map.put("supply_time", format1.format(startCalendar.getTime()));
			map.put("quote_ent_time", format.format(endCalendar.getTime()));
			// The content field is sent empty; the form has no input for it.
			map.put("content", "");
			map.put("mobile_user_id", PreferencesUtil.getString(mApplication, "user_id"));
			AllHttpMethod.addBid(map, new OnHttpCallBack() {
				@Override
				public void onSuccess(String response) {
					System.out.println(response);
					try {
						JSONObject object = new JSONObject(response);
						// Any code other than "200", or a body that is not JSON, leaves the form
						// open with the failure message.
						if (object.getString("code").equals("200")) {
							finish();
							ToastUtils.showToast("招标成功");
						} else {
							ToastUtils.showToast("招标失败");
						}
					} catch (JSONException e) {
						ToastUtils.showToast("招标失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(String fail) {
					ToastUtils.showToast("招标失败");
				}

			});
			break;
		default:
			break;
		}
	}

	private void commitNewBid() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", mEditTextGoodsName.getText().toString());
		map.put("num", mEditTextGoodsNum.getText().toString());
		map.put("norms", mEditTextFormat.getText().toString());
		map.put("crop", mEditTextCrop.getText().toString());
		map.put("area", mEditTextArea.getText().toString());
		map.put("brand_name", mEditTextBrandName.getText().toString());
		map.put("product_type", mEditTextProductType.getText().toString());
		map.put("npk_matching", mEditTextNpkMatching.getText().toString());
		map.put("supply_time", "2015-05-16 23:59:59:601");
		map.put("quote_ent_time", "2015-05-18 17:23:04:601");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
		map.put("content", "没啥用");
		map.put("mobile_user_id", PreferencesUtil.getString(mApplication, "user_id"));
		AllHttpMethod.addBid(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				ToastUtils.showToast(response);
				System.out.println(response);
			}

			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("招标失败");
			}
		});
	}

}
