/*
 * One Robolectric test of the grain price screen: a seller logs in, the screen first shows its
 * no-data text for corn, and after a day is picked in the date dialog it shows that day's prices
 * for the seller's city and a formatted date label.
 */
package com.mn.dameinong.grainprice;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.financeservice.FinanceServiceActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrainPriceActivityTest
{
    @Before
    public void setUp()
    {
        AppHost.server();
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(GrainPriceActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sellerSeesThePricesOfHisCityForTheChosenDay() throws Exception
    {
        FinanceServiceActivityTest.logIn("13800000001");
        // The mall home's tile opens this screen (HomeFragmentNewTest).
        GrainPriceActivity prices = Robolectric.buildActivity(GrainPriceActivity.class).setup().get();
        // Before any day is picked, the corn price shows the no-data text.
        AppHost.waitFor(() -> "暂无".equals(text(prices, R.id.corn_price_text)));
        // Month 3 is passed 1-based; pickDate turns it into the picker's month index 2.
        FinanceServiceActivityTest.pickDate((TextView) prices.findViewById(R.id.calendar), 2016, 3, 1);
        AppHost.waitFor(() -> "0.85元/斤".equals(text(prices, R.id.corn_price_text)));
        assertEquals("2.60元/斤", text(prices, R.id.garlic_price_text));
        // The label shows the date with zero-padded month and day followed by the weekday.
        assertEquals("2016年03月01日 星期二", text(prices, R.id.calendar));
    }
}
