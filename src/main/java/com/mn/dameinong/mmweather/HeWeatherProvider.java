/*
 * Fetches current conditions, air quality and a daily forecast from a weather web service and
 * turns the first entry of the JSON reply into a WeatherInfo; it can also look up a city. Every
 * lookup goes through request, which does a blocking HTTP GET with 10-second timeouts and returns
 * null unless the entry's status is "ok". Both getWeatherInfo overloads lead into
 * getWeatherInfoByHeweather; the Location overload first builds a "longitude,latitude" query. A
 * listener set through setDataChangedListener is notified after each successful parse.
 */
package com.mn.dameinong.mmweather;

import android.content.Context;
import android.location.Location;

import com.mn.dameinong.R;
import com.mn.dameinong.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 和风天气(HeWeather v5)接口：按城市名、城市id或经纬度取实况和逐日预报。联网请求，需在后台线程调用。
 */
public class HeWeatherProvider implements WeatherProvider {
	private static final String URL_BASE = "http://free-api.heweather.example/v5/";
	private Context mContext;
	private WeatherDataChangedListener mListener;

	public HeWeatherProvider(Context context) {
		// Keeps the application context so the provider does not hold on to an activity.
		this.mContext = context.getApplicationContext();
	}

	@Override
	public WeatherResProvider getWeatherResProvider() {
		return new WeatherResProvider(mContext);
	}

	@Override
	public int getNameResourceId() {
		return R.string.weather_category;
	}

	@Override
	public WeatherInfo getWeatherInfo(Location location, boolean metric) {
		// Longitude comes first, for example "116.4,39.9", and the language is taken from the
		// device locale.
		return getWeatherInfoByHeweather(location.getLongitude() + "," + location.getLatitude(), Locale.getDefault().getLanguage(), metric);
	}

	@Override
	public WeatherInfo getWeatherInfo(String locId, String lang, boolean metric) {
		// The metric argument is passed along, but the parsed result always reports metric.
		return getWeatherInfoByHeweather(locId, lang, metric);
	}

	@Override
	public WeatherInfo getWeatherInfoByHeweather(String locId, String lang, boolean metric) {
		try {
			// A missing required object (basic, now, cond or tmp) throws a JSONException. The
			// catch turns that into a null result, the same as a status other than ok.
			JSONObject obj = request("weather", locId, lang);
			if (obj == null) {
				return null;
			}
			JSONObject basic = obj.getJSONObject("basic");
			JSONObject now = obj.getJSONObject("now");
			WeatherInfo info = new WeatherInfo();
			info.id = basic.optString("id");
			info.city = basic.optString("city");
			info.timestamp = System.currentTimeMillis();
			// 和风天气只给摄氏度
			info.metric = true;
			info.conditionCode = now.getJSONObject("cond").optString("code");
			info.condition = now.getJSONObject("cond").optString("txt");
			info.temperature = now.optString("tmp");
			info.humidity = now.optString("hum");
			// Wind becomes the direction, then the scale, then the suffix 级. It is an empty string
			// when the wind object is absent.
			info.wind = wind(now.optJSONObject("wind"));
			// Air quality is optional. When aqi.city is missing, pm25 and aqi stay null, and the
			// weather screen then hides its AQI panel.
			JSONObject aqi = obj.optJSONObject("aqi");
			if (aqi != null && aqi.optJSONObject("city") != null) {
				info.pm25 = aqi.getJSONObject("city").optString("pm25");
				info.aqi = aqi.getJSONObject("city").optString("qlty");
			}
			JSONArray days = obj.optJSONArray("daily_forecast");
			// A missing forecast array leaves forecasts empty instead of failing the whole parse.
			for (int i = 0; days != null && i < days.length(); i++) {
				JSONObject day = days.getJSONObject(i);
				WeatherInfo.DayForecast forecast = new WeatherInfo.DayForecast();
				forecast.date = day.optString("date");
				forecast.conditionCode = day.getJSONObject("cond").optString("code_d");
				forecast.condition = day.getJSONObject("cond").optString("txt_d");
				forecast.low = day.getJSONObject("tmp").optString("min");
				forecast.high = day.getJSONObject("tmp").optString("max");
				forecast.wind = wind(day.optJSONObject("wind"));
				info.forecasts.add(forecast);
			}
			// The listener runs on the caller's thread, which is the background thread doing the
			// request.
			if (mListener != null) {
				mListener.onDataChanged();
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public List<LocationResult> getLocations(String query) {
		List<LocationResult> results = new ArrayList<LocationResult>();
		try {
			// The search reply is read from the same first-entry shape, so at most one result is
			// returned. Any error gives an empty list, not null.
			JSONObject obj = request("search", query, Locale.getDefault().getLanguage());
			if (obj != null) {
				JSONObject basic = obj.getJSONObject("basic");
				LocationResult result = new LocationResult();
				result.id = basic.optString("id");
				result.city = basic.optString("city");
				result.country = basic.optString("cnty");
				results.add(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	@Override
	public void setDataChangedListener(WeatherDataChangedListener weatherDataChangedListener) {
		this.mListener = weatherDataChangedListener;
	}

	private String wind(JSONObject wind) {
		// Example: dir 北风 and sc 3 give 北风3级.
		return wind == null ? "" : wind.optString("dir") + wind.optString("sc") + "级";
	}

	/**
	 * GET 接口，返回 HeWeather5[0]；状态不是ok时返回null
	 */
	private JSONObject request(String api, String city, String lang) throws Exception {
		// Only the city value is URL-encoded; api and lang are appended as they are given.
		URL url = new URL(URL_BASE + api + "?city=" + URLEncoder.encode(city, "UTF-8") + "&lang=" + lang);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtil.copy(conn.getInputStream(), out);
			// The reply must look like {"HeWeather5":[{...}]}. A missing or empty array throws,
			// and the callers catch it.
			JSONObject obj = new JSONObject(out.toString("UTF-8")).getJSONArray("HeWeather5").getJSONObject(0);
			return "ok".equals(obj.optString("status")) ? obj : null;
		} finally {
			// Runs whether reading succeeded or threw.
			conn.disconnect();
		}
	}
}
