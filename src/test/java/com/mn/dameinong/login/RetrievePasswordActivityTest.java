/*
 * Drives the password-recovery screens under Robolectric against the backend from
 * AppHost.server(): a phone number gets an SMS code, the code opens the new-password screen, and
 * the new password then logs in. The Intent that RetrievePasswordActivity starts is passed as it
 * is to ReSetPasswordActivity, so the extras the app puts in it carry over. Other tests check the
 * title chosen from the "extra" value, and that mismatched passwords leave the stored password
 * untouched.
 */
package com.mn.dameinong.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest
{
    /**
     * Set in setUp so the tests can read the SMS codes and table rows the backend records.
     */
    private BackendServer mServer;

    @Before
    public void setUp()
    {
        mServer = AppHost.server();
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception
    {
        String phone = Accounts.newUser("1");
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        assertEquals("找回密码", ((TextView) retrieve.findViewById(R.id.topTitle)).getText().toString());
        Button getCode = (Button) retrieve.findViewById(R.id.bt_get_code);
        ((EditText) retrieve.findViewById(R.id.et_phone)).setText(phone);
        getCode.performClick();
        // Waiting for the button to be disabled orders the steps: the code is read from the server
        // only after the tap has been handled.
        AppHost.waitFor(() -> !getCode.isEnabled());
        ((EditText) retrieve.findViewById(R.id.et_code)).setText(mServer.lastSmsCode(phone));
        retrieve.findViewById(R.id.topRightBtn).performClick();
        // Finishing shows the code was accepted, and only then is the started Intent looked up.
        AppHost.waitFor(retrieve::isFinishing);
        Intent next = shadowOf(retrieve).getNextStartedActivity();
        assertEquals(ReSetPasswordActivity.class.getName(), next.getComponent().getClassName());

        // Building the screen from the captured Intent keeps every extra the first screen put in
        // it, such as the phone number the reset needs.
        ReSetPasswordActivity reset = Robolectric.buildActivity(ReSetPasswordActivity.class, next).setup().get();
        assertEquals("新密码", ((TextView) reset.findViewById(R.id.topTitle)).getText().toString());
        ((EditText) reset.findViewById(R.id.et_password)).setText("new12345");
        ((EditText) reset.findViewById(R.id.et_repeat_password)).setText("new12345");
        reset.findViewById(R.id.topRightBtn).performClick();
        AppHost.waitFor(reset::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // The last check logs in through Accounts.logIn with the new password and expects
        // MainActivity, which shows the server stored it.
        assertEquals(MainActivity.class.getName(), Accounts.logIn(phone, "new12345").getComponent().getClassName());
    }

    @Test
    public void openedFromPersonalItReadsChangePassword()
    {
        // With "extra" set to "PersonalActivity", the same screen is expected to show a different
        // title from the one it shows with no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordActivity.class).putExtra("extra", "PersonalActivity");
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
        assertEquals("修改密码", ((TextView) retrieve.findViewById(R.id.topTitle)).getText().toString());
    }

    @Test
    public void resetRefusesAMismatch()
    {
        String phone = Accounts.newUser("1");
        // Opening the reset screen directly needs the two extras the retrieve flow supplies: the
        // "GotoMark" origin and the phone number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReSetPasswordActivity.class)
            .putExtra("GotoMark", "RetrievePasswordPage").putExtra("phoneNumber", phone);
        ReSetPasswordActivity reset = Robolectric.buildActivity(ReSetPasswordActivity.class, intent).setup().get();
        ((EditText) reset.findViewById(R.id.et_password)).setText("new12345");
        ((EditText) reset.findViewById(R.id.et_repeat_password)).setText("new123456");
        reset.findViewById(R.id.topRightBtn).performClick();
        // The two entries differ only by one trailing character. The refusal appears as a dialog,
        // whose message is read through RegisterActivityTest.dialogMessage.
        assertEquals("密码不一致", RegisterActivityTest.dialogMessage());
        assertFalse(reset.isFinishing());
        // The user's row still holds Accounts.PASSWORD, so the refused reset wrote nothing.
        // findFirst().get() throws if no row has this username.
        assertEquals(Accounts.PASSWORD, mServer.table("mobile_users").stream()
            .filter(row -> phone.equals(row.get("username").getAsString())).findFirst().get().get("password").getAsString());
    }
}
