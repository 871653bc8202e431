/*
 * Shows today's weather and the next three days for the area saved in preferences. onCreate makes
 * sure the shared WeatherEngine has a provider, turns the saved area id into a name and calls
 * refresh. refresh runs the blocking network lookup on a new thread and posts the result back to
 * the UI thread, where showWeather fills the views. While a request is running, the refresh icon
 * is hidden behind a progress bar; tapping the icon starts another request.
 */
package com.mn.dameinong.mmweather;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.bean.AddressManager;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import org.joda.time.LocalDate;

/**
 * 农业天气：用户所在地区今天的天气和之后几天的预报
 */
public class Weather extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.title_city_name)
	private TextView mTextViewCityName;
	@ViewInject(R.id.titleRight)
	private ImageView mImageViewRefresh;
	@ViewInject(R.id.title_update_progress)
	private ProgressBar mProgressBar;
	@ViewInject(R.id.weather_source_view)
	private TextView mTextViewSource;
	@ViewInject(R.id.sync_time)
	private TextView mTextViewSyncTime;
	@ViewInject(R.id.aqi_root_view)
	private View mViewAqi;
	@ViewInject(R.id.pm_data)
	private TextView mTextViewPm;
	@ViewInject(R.id.pm2_5_quality)
	private TextView mTextViewQuality;
	@ViewInject(R.id.weather_today)
	private View mViewToday;
	@ViewInject(R.id.month_today)
	private TextView mTextViewMonth;
	@ViewInject(R.id.week_today)
	private TextView mTextViewWeek;
	@ViewInject(R.id.weather_condition)
	private TextView mTextViewCondition;
	@ViewInject(R.id.wind)
	private TextView mTextViewWind;
	@ViewInject(R.id.humidity)
	private TextView mTextViewHumidity;
	private WeatherEngine mWeatherEngine;
	private String mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_main);
		ViewUtils.inject(this);
		// The engine comes from the application object, so the provider installed here is shared
		// with every later screen that uses the engine.
		mWeatherEngine = mApplication.getWeatherEngine();
		if (mWeatherEngine.getWeatherProvider() == null) {
			// Installed only once; later visits reuse whichever provider is already set.
			mWeatherEngine.setWeatherProvider(new HeWeatherProvider(mApplication));
		}
		mTextViewSource.setText("数据来源:" + getString(mWeatherEngine.getWeatherProvider().getNameResourceId()));
		mImageViewRefresh.setOnClickListener(this);
		// 用户所在地区的名称
		mCity = AddressManager.getNameById(PreferencesUtil.getString(mApplication, "area_id"));
		mTextViewCityName.setText(mCity);
		refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleRight) {
			refresh();
		}
	}

	/**
	 * 后台线程请求天气，完成后在主线程显示
	 */
	private void refresh() {
		// An empty name means no area was found for the saved id, so no request is sent and the
		// spinner is never shown.
		if (TextUtils.isEmpty(mCity)) {
			ToastUtils.showToast("请先在个人资料中设置所在地区");
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		mImageViewRefresh.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread because the provider does blocking HTTP. mCity is the
				// area name, and it is used as the service's city query.
				final WeatherInfo info = mWeatherEngine.getWeatherInfo(mCity);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity may have been closed while the request ran, and in that
						// case its views are not touched.
						if (isFinishing()) {
							return;
						}
						mProgressBar.setVisibility(View.GONE);
						mImageViewRefresh.setVisibility(View.VISIBLE);
						if (info == null) {
							ToastUtils.showToast("获取天气失败");
						} else {
							showWeather(info);
						}
					}
				});
			}
		}).start();
	}

	private void showWeather(WeatherInfo info) {
		WeatherResProvider res = mWeatherEngine.getWeatherResProvider();
		LocalDate today = LocalDate.now();
		mTextViewCityName.setText(info.city);
		// The publish time comes from the timestamp set when the reply was parsed. It is shown as
		// MM-dd followed by %tR, which gives 24-hour HH:mm.
		mTextViewSyncTime.setText(new LocalDate(info.timestamp).toString("MM-dd") + " "
				+ String.format("%tR", info.timestamp) + " 发布");
		// pm25 is null or empty when the reply had no air-quality data, and then the whole AQI
		// block is hidden.
		mViewAqi.setVisibility(TextUtils.isEmpty(info.pm25) ? View.GONE : View.VISIBLE);
		mTextViewPm.setText(info.pm25);
		mTextViewQuality.setText(info.aqi);
		// Today's date and weekday come from the device clock, not from the reply.
		mTextViewMonth.setText(today.toString("MM月dd日"));
		mTextViewWeek.setText(weekName(today));
		((ImageView) mViewToday.findViewById(R.id.weather_img)).setImageResource(res.getIconResId(info.conditionCode));
		mTextViewCondition.setText(info.condition);
		((TextView) mViewToday.findViewById(R.id.temperature)).setText(info.temperature + "℃");
		mTextViewWind.setText(info.wind);
		mTextViewHumidity.setText("湿度:" + info.humidity + "%");
		// 之后三天：预报的第一天是今天
		int[] items = { R.id.subitem1, R.id.subitem2, R.id.subitem3 };
		for (int i = 0; i < items.length; i++) {
			View item = findViewById(items[i]);
			// Forecast index 0 is today, so slot i shows forecasts[i + 1]. Example: with only two
			// forecast days, slot 1 shows day 1, and slots 2 and 3 are made invisible.
			if (i + 1 >= info.forecasts.size()) {
				item.setVisibility(View.INVISIBLE);
				continue;
			}
			// day.date must be an ISO yyyy-MM-dd string for LocalDate.parse to accept it.
			WeatherInfo.DayForecast day = info.forecasts.get(i + 1);
			item.setVisibility(View.VISIBLE);
			((TextView) item.findViewById(R.id.week)).setText(weekName(LocalDate.parse(day.date)));
			((ImageView) item.findViewById(R.id.weather_img)).setImageResource(res.getIconResId(day.conditionCode));
			((TextView) item.findViewById(R.id.climate)).setText(day.condition);
			((TextView) item.findViewById(R.id.temperature)).setText(day.low + "~" + day.high + "℃");
		}
	}

	private String weekName(LocalDate date) {
		// Joda-Time numbers Monday 1 through Sunday 7, so % 7 maps Sunday to index 0 (日) and
		// Monday to index 1 (一).
		return "星期" + "日一二三四五六".charAt(date.getDayOfWeek() % 7);
	}
}
