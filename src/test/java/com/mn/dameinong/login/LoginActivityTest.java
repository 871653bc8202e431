/*
 * Robolectric tests for the login screen. They check a buyer login and the preferences it stores,
 * including a nickname that arrives later. They also check the links to registration and password
 * recovery, the rule for enabling the login button, and that a wrong password shows the server's
 * message in a dialog without storing the password.
 */
package com.mn.dameinong.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mn.dameinong.Accounts;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    private Context mContext;

    @Before
    public void setUp()
    {
        AppHost.server();
        // The application context, used to read the preferences the login writes.
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void buyerLogsInAndReachesTheBuyerHome() throws Exception
    {
        // Accounts.logIn returns the intent that the login started.
        Intent home = Accounts.logIn("13800000002", "abc123456");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // userType "1" is the value stored for this buyer account.
        assertEquals("1", PreferencesUtil.getString(mContext, "userType"));
        assertEquals("2", PreferencesUtil.getString(mContext, "user_id"));
        assertEquals("13800000002", PreferencesUtil.getString(mContext, "user_phone_num"));
        // Only the token's presence is checked, since its value comes from the server.
        assertTrue(PreferencesUtil.getString(mContext, "token").length() > 0);
        assertEquals("abc123456", PreferencesUtil.getString(mContext, "user_password")); // 启动页自动登录用
        // The nickname is fetched after the login itself, so it has to be waited for.
        AppHost.waitFor(() -> "李大叔".equals(PreferencesUtil.getString(mContext, "nickname")));
    }

    @Test
    public void linksOpenRegisterAndForgottenPassword()
    {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_registration).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_forgot_pass).performClick();
        assertEquals(RetrievePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonIsEnabledOnlyForAValidPhoneAndPassword()
    {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button login = (Button) activity.findViewById(R.id.bt_login);
        EditText phone = (EditText) activity.findViewById(R.id.et_phone);
        EditText password = (EditText) activity.findViewById(R.id.et_password);
        // The button starts out disabled while both fields are empty.
        assertFalse(login.isEnabled());
        phone.setText("1380000000");
        password.setText("abc123456");
        // Ten digits is not a valid phone number here.
        assertFalse(login.isEnabled());
        phone.setText("13800000002");
        password.setText("abc12");
        // A valid 11-digit phone with a five-character password is still refused.
        assertFalse(login.isEnabled());
        password.setText("abc123");
        // Eleven digits and a six-character password enable the button.
        assertTrue(login.isEnabled());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception
    {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000002");
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong123");
        activity.findViewById(R.id.bt_login).performClick();
        // The error dialog appears only after the server answers, so the wait is for its message
        // view.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_message) != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_message);
        assertEquals("密码错误", message.getText().toString());
        assertFalse(activity.isFinishing());
        // A failed login leaves no password stored for auto-login.
        assertNull(PreferencesUtil.getString(mContext, "user_password"));
    }
}
