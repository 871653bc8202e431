/*
 * Plain data holder filled by the provider's parser and read by the weather screen. Values stay as
 * the strings the service sent, and forecasts starts as an empty list so the parser can add to it
 * directly.
 */
package com.mn.dameinong.mmweather;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个城市的天气：今天的实况和之后几天的预报。天气代码为和风天气的代码（100晴、101多云……）。
 */
public class WeatherInfo {
	public String id;
	public String city;
	// 数据更新的时间(毫秒)
	public long timestamp;
	// 是否为公制单位（摄氏度）
	public boolean metric;
	public String conditionCode;
	public String condition;
	public String temperature;
	public String humidity;
	public String wind;
	public String pm25;
	// 空气质量，例如“良”
	public String aqi;
	// 今天和之后几天的预报
	public List<DayForecast> forecasts = new ArrayList<DayForecast>();

	/**
	 * 一天的预报
	 */
	public static class DayForecast {
		/**
		 * Kept exactly as sent. The weather screen parses it with LocalDate.parse, so it must be
		 * in yyyy-MM-dd form.
		 */
		public String date;
		public String conditionCode;
		public String condition;
		public String low;
		public String high;
		public String wind;
	}
}
