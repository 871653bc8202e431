/*
 * One Robolectric test of the first-run guide: it has four pages, and the enter button on the last
 * page opens the login screen and finishes the guide. A splash screen built afterwards must also
 * go straight to login, meaning the guide is not shown on the next launch.
 */
package com.mn.dameinong.introduction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.login.LoginActivity;
import com.mn.dameinong.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest
{
    @Before
    public void setUp()
    {
        AppHost.server();
    }

    @Test
    public void lastGuidePageOpensLoginAndTheNextLaunchGoesToLogin()
    {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guidePages);
        // The guide has exactly four pages.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Idling lets the pager lay out the last page before its buttons are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager keeps neighbouring pages as children too, so the visible enter button is
        // searched for rather than taken from a fixed child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View into = pager.getChildAt(i).findViewById(R.id.button_into);
            if (into.getVisibility() == View.VISIBLE) {
                into.performClick();
            }
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The guide finishes, so Back does not return to it.
        assertTrue(activity.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen of the next launch skips the guide.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
