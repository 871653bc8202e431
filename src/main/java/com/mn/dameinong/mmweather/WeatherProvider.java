/*
 * Declares a weather source that looks up WeatherInfo either by device Location or by a location
 * id and language, with a flag choosing metric units. It also searches locations by a text query,
 * returning LocationResult records, exposes resources and a name resource id, and takes one change
 * listener.
 */
package com.mn.dameinong.mmweather;

import android.location.Location;

import java.util.List;

public interface WeatherProvider {
	public static class LocationResult {
		public String id;
		public String city;
		public String postal;
		public String country;
		public String countryId;
	}
	
	public WeatherResProvider getWeatherResProvider();
	
	public int getNameResourceId();
	
	public WeatherInfo getWeatherInfo(Location location, boolean metric);
	
	public WeatherInfo getWeatherInfo(String locId, String lang, boolean metric);
	
	public WeatherInfo getWeatherInfoByHeweather(String locId, String lang, boolean metric);
	
	public List<LocationResult> getLocations(String query);

	public void setDataChangedListener(WeatherDataChangedListener weatherDataChangedListener);
}
