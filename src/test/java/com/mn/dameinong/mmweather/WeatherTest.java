/*
 * Checks the weather screen for a logged-in buyer, opened from the main screen. It waits for
 * today's condition and then reads the city title and the values for today and the following days.
 * The helper looks up the container first and then the view inside it, because several included
 * blocks reuse the same inner ids.
 */
package com.mn.dameinong.mmweather;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mn.dameinong.ServicesTestHelp;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.financeservice.FinanceServiceActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest
{
    @Before
    public void setUp()
    {
        // The backend is started before each test.
        AppHost.server();
    }

    /**
     * Finds the inner view inside the block with the given item id, so that a shared id such as
     * temperature reads from the right day.
     */
    private static String text(Weather weather, int item, int id)
    {
        return ((TextView) weather.findViewById(item).findViewById(id)).getText().toString();
    }

    @Test
    public void buyerSeesTodayAndTheNextDaysOfHisArea() throws Exception
    {
        FinanceServiceActivityTest.logIn("13800000002");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_nytq).performClick();
        Weather weather = ServicesTestHelp.started(home, Weather.class);
        // The forecast arrives asynchronously, so the test waits for today's condition before
        // checking the rest.
        AppHost.waitFor(() -> "晴".equals(text(weather, R.id.weather_today, R.id.weather_condition)));
        assertEquals("历下区", text(weather, R.id.title, R.id.title_city_name));
        assertEquals("2℃", text(weather, R.id.weather_today, R.id.temperature));
        assertEquals("西北风3级", text(weather, R.id.weather_today, R.id.wind));
        assertEquals("多云", text(weather, R.id.subitem1, R.id.climate));
        assertEquals("-2~6℃", text(weather, R.id.subitem3, R.id.temperature));
    }
}
