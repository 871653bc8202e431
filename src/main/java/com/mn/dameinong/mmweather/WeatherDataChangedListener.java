/*
 * A single no-argument callback that WeatherProvider implementations accept through
 * setDataChangedListener.
 */
package com.mn.dameinong.mmweather;

public interface WeatherDataChangedListener {
	public void onDataChanged();
}
