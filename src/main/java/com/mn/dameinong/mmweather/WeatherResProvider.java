/*
 * Maps a condition code to a drawable or string resource named weather_ followed by the code,
 * looked up by name at run time.
 */
package com.mn.dameinong.mmweather;

import android.content.Context;

import com.mn.dameinong.R;

/**
 * 天气代码对应的图标和文字：drawable与string weather_<代码>
 */
public class WeatherResProvider {
	private Context mContext;

	public WeatherResProvider(Context context) {
		// Keeps only the application context, which is enough for resource lookups.
		this.mContext = context.getApplicationContext();
	}

	/** 天气图标，未知的代码为weather_na */
	public int getIconResId(String conditionCode) {
		// getIdentifier returns 0 when no resource has that name. For example, code 100 looks for
		// weather_100, and a null code looks for weather_null.
		int id = mContext.getResources().getIdentifier("weather_" + conditionCode, "drawable", mContext.getPackageName());
		return id != 0 ? id : R.drawable.weather_na;
	}

	/** 天气描述，未知的代码为空字符串 */
	public String getConditionText(String conditionCode) {
		int id = mContext.getResources().getIdentifier("weather_" + conditionCode, "string", mContext.getPackageName());
		// A code with no matching string resource gives "" rather than throwing.
		return id != 0 ? mContext.getString(id) : "";
	}
}
