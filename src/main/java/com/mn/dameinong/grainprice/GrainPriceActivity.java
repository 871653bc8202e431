/*
 * Shows grain prices for the user's saved area on one day, starting with today. setDate stores the
 * day, updates the header text and sends a request with area_id and report_date. The request
 * callback closes the progress dialog and fills six price fields, showing 暂无 wherever a value is
 * missing. Tapping the date opens a picker seeded from mDate, and its result goes back through
 * setDate.
 */
package com.mn.dameinong.grainprice;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.calendar.manager.Formatter;
import com.mn.dameinong.grainprice.bean.GrainPrice;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.HashMap;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粮价：用户所在地区某一天的粮食价格，日期可选
 */
public class GrainPriceActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.backBtn)
	private ImageView mImageViewBack;
	@ViewInject(R.id.topTitle)
	private TextView mTextViewTitle;
	@ViewInject(R.id.calendar)
	private TextView mTextViewDate;
	@ViewInject(R.id.corn_price_text)
	private TextView mTextViewCorn;
	@ViewInject(R.id.paddy_price_text)
	private TextView mTextViewPaddy;
	@ViewInject(R.id.wheat_price_text)
	private TextView mTextViewWheat;
	@ViewInject(R.id.soybean_price_text)
	private TextView mTextViewSoybean;
	@ViewInject(R.id.peanut_price_text)
	private TextView mTextViewPeanut;
	@ViewInject(R.id.garlic_price_text)
	private TextView mTextViewGarlic;
	/**
	 * The day currently shown. It is also the starting value of the date picker.
	 */
	private LocalDate mDate;
	private Dialog progressDialog;
	/**
	 * 日期显示格式，例如 2016年05月03日 星期二
	 */
	private final Formatter mFormatter = new Formatter() {
		@Override
		public String getDayName(LocalDate date) {
			// Joda's getDayOfWeek runs from 1 for Monday to 7 for Sunday, and % 7 maps Sunday to
			// 0, the first character. A Tuesday gives 2, which yields 星期二.
			return "星期" + "日一二三四五六".charAt(date.getDayOfWeek() % 7);
		}

		@Override
		public String getHeaderText(int state, LocalDate fullRange, LocalDate currentVisible) {
			// Only currentVisible is used; the state and range arguments are ignored.
			return currentVisible.toString("yyyy年MM月dd日");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grain_price);
		ViewUtils.inject(this);
		mTextViewTitle.setText("今日粮价");
		mImageViewBack.setOnClickListener(this);
		mTextViewDate.setOnClickListener(this);
		setDate(LocalDate.now());
	}

	/**
	 * 选中某天并查询当天粮价
	 */
	private void setDate(LocalDate date) {
		mDate = date;
		mTextViewDate.setText(mFormatter.getHeaderText(0, date, date) + " " + mFormatter.getDayName(date));
		getGrainPrice();
	}

	private void getGrainPrice() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The area comes from preferences saved under area_id. report_date is sent in yyyy-MM-dd
		// form.
		map.put("area_id", PreferencesUtil.getString(mApplication, "area_id"));
		map.put("report_date", mDate.toString("yyyy-MM-dd"));
		progressDialog = DialogManager.getInstance(mActivity).createProgressDialog("努力加载中...");
		AllHttpMethod.getGrainPrice(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// Only code "200" counts as success. A null or absent data field clears all
					// six prices to 暂无 and shows a toast.
					if (obj.getString("code").equals("200")) {
						GrainPrice price = obj.isNull("data") ? null : GsonUtil.json2Bean(obj.getString("data"), GrainPrice.class);
						showPrice(price);
						if (price == null) {
							ToastUtils.showToast("暂无当日粮价");
						}
					} else {
						showPrice(null);
						ToastUtils.showToast("获取粮价失败");
					}
				} catch (JSONException e) {
					// On malformed JSON, the prices from the previous query stay on screen and
					// only a toast is shown.
					e.printStackTrace();
					ToastUtils.showToast("获取粮价失败");
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("获取粮价失败");
			}
		});
	}

	private void showPrice(GrainPrice price) {
		setPrice(mTextViewCorn, price == null ? null : price.getCorn_price());
		setPrice(mTextViewPaddy, price == null ? null : price.getPaddy_price());
		setPrice(mTextViewWheat, price == null ? null : price.getWheat_price());
		setPrice(mTextViewSoybean, price == null ? null : price.getSoybean_price());
		setPrice(mTextViewPeanut, price == null ? null : price.getPeanut_price());
		setPrice(mTextViewGarlic, price == null ? null : price.getGarlic_price());
	}

	private void setPrice(TextView view, String value) {
		// Null or empty values become 暂无; other values get the per-jin unit appended. For example,
		// "1.05" is shown as 1.05元/斤.
		view.setText(value == null || "".equals(value) ? "暂无" : value + "元/斤");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.calendar:
			new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePickerDialog months are zero-based while Joda's are one-based, hence the
					// +1 here and the -1 when seeding the picker below.
					setDate(new LocalDate(year, monthOfYear + 1, dayOfMonth));
				}
			}, mDate.getYear(), mDate.getMonthOfYear() - 1, mDate.getDayOfMonth()).show();
			break;
		default:
			break;
		}
	}
}
