package com.mn.dameinong.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    @Before
    public void setUp()
    {
        AppHost.server();
    }

    @Test
    public void buyerLogsInAndReachesTheBuyerHome() throws Exception
    {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button login = (Button) activity.findViewById(R.id.bt_login);
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000002");
        ((EditText) activity.findViewById(R.id.et_password)).setText("abc123456");
        assertTrue(login.isEnabled());
        login.performClick();
        AppHost.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertEquals("1", PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "userType"));
    }
}
