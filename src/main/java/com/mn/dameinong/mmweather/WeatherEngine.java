/*
 * Process-wide holder for the current weather provider and the last successful result. Callers set
 * a provider first and then request weather by location on a background thread.
 */
package com.mn.dameinong.mmweather;

import android.content.Context;

import java.util.Locale;

/**
 * 天气引擎：向设置的WeatherProvider请求天气，并保留最近一次的结果
 */
public class WeatherEngine {
	private static WeatherEngine mInstance;
	private Context mContext;
	private WeatherProvider mWeatherProvider;
	private WeatherInfo mWeatherInfo;

	private WeatherEngine(Context context) {
		this.mContext = context.getApplicationContext();
	}

	/**
	 * Creates the single instance on first use, under the class lock. The context from that first
	 * call is the one that is kept.
	 */
	public static synchronized WeatherEngine getinstance(Context context) {
		if (mInstance == null) {
			mInstance = new WeatherEngine(context);
		}
		return mInstance;
	}

	public WeatherProvider getWeatherProvider() {
		return mWeatherProvider;
	}

	public void setWeatherProvider(WeatherProvider provider) {
		this.mWeatherProvider = provider;
	}

	/** 天气代码对应的图标和文字 */
	public WeatherResProvider getWeatherResProvider() {
		// Without a provider it falls back to a resource mapper on the application context, so
		// callers never receive null.
		return mWeatherProvider != null ? mWeatherProvider.getWeatherResProvider() : new WeatherResProvider(mContext);
	}

	/**
	 * 请求某城市的天气（联网，需在后台线程调用）；失败时返回null，保留上次的结果
	 */
	public WeatherInfo getWeatherInfo(String locId) {
		if (mWeatherProvider == null) {
			return null;
		}
		// Always asks for metric units in the device language.
		WeatherInfo info = mWeatherProvider.getWeatherInfoByHeweather(locId, Locale.getDefault().getLanguage(), true);
		// A failed request leaves the previous result in place.
		if (info != null) {
			mWeatherInfo = info;
		}
		return info;
	}

	/** 最近一次得到的天气，没有时为null */
	public WeatherInfo getLastWeatherInfo() {
		return mWeatherInfo;
	}
}
