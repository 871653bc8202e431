/*
 * Checks that the about screen, once set up, shows 版本号:1.1 as its version text, with no login and
 * no server involved.
 */
package com.mn.dameinong.personal.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mn.dameinong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest
{
    @Test
    public void showsTheAppsVersion()
    {
        AboutUsActivity about = Robolectric.buildActivity( AboutUsActivity.class ).setup().get();
        assertEquals( "版本号:1.1", ( (TextView) about.findViewById( R.id.software_version_id ) ).getText().toString() );
    }
}
