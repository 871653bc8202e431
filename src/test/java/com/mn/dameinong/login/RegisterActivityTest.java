/*
 * Robolectric tests for registration. A new phone number gets a code through the backend, the code
 * unlocks the set-password screen, and choosing a password, a user type and an area registers a
 * merchant. The test then checks the backend row and the stored preferences. Other tests check
 * that an empty or short phone, an empty or wrong code, mismatched passwords, a missing area and a
 * phone that never passed the code step are each refused. pick and waitForStarted drive the picker
 * dialogs and catch screens started from any activity.
 */
package com.mn.dameinong.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.merchant.MerchantMainActivity;
import com.mn.dameinong.server.BackendServer;
import com.mn.dameinong.utils.PreferencesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest
{
    /**
     * The backend, kept so tests can read sent codes and table rows.
     */
    private BackendServer mServer;

    @Before
    public void setUp()
    {
        mServer = AppHost.server();
    }

    @Test
    public void newUserGetsACodeSetsAPasswordTypeAndAreaAndReachesTheHome() throws Exception
    {
        // A number not registered yet, so registration can succeed.
        String phone = Accounts.newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button getCode = (Button) register.findViewById(R.id.bt_get_code);
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        getCode.performClick();
        // The button is disabled once the server has accepted the code request.
        AppHost.waitFor(() -> !getCode.isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // After one second of main-looper time the countdown shows 59 seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新发送", getCode.getText().toString());
        ((EditText) register.findViewById(R.id.et_code)).setText(mServer.lastSmsCode(phone));
        register.findViewById(R.id.topRightBtn).performClick();
        Intent next = waitForStarted();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        assertEquals(phone, ((TextView) set.findViewById(R.id.tv_number)).getText().toString());
        ((EditText) set.findViewById(R.id.et_password)).setText("pass1234");
        ((EditText) set.findViewById(R.id.et_repeat_password)).setText("pass1234");
        set.findViewById(R.id.textview_type).performClick();
        // Item 1 of the type list is the merchant type, stored as user_type "2" below.
        pick(R.id.lvData, 1); // 商户
        set.findViewById(R.id.textview_area).performClick();
        // Area picks cascade: province, then city, then district, each from the latest dialog.
        pick(R.id.wvProvince, 0); // 河北省
        pick(R.id.wvCity, 0); // 石家庄市
        pick(R.id.wvTown, 0); // 长安区
        assertEquals("河北省 石家庄市 长安区", ((TextView) set.findViewById(R.id.textview_area)).getText().toString());
        set.findViewById(R.id.topRightBtn).performClick();
        assertEquals(MerchantMainActivity.class.getName(), waitForStarted().getComponent().getClassName());

        // Finds the new user's row by its username, which is the phone number.
        JsonObject user = mServer.table("mobile_users").stream()
            .filter(row -> phone.equals(row.get("username").getAsString())).findFirst().get();
        assertEquals("2", user.get("user_type").getAsString());
        // The district picked is stored as area id 130102 both on the server and in preferences.
        assertEquals("130102", user.get("area_id").getAsString());
        assertEquals("pass1234", user.get("password").getAsString());
        // The logged-in user id must be the new row's id.
        assertEquals(user.get("id").getAsString(), PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "user_id"));
        assertEquals("130102", PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "area_id"));
        assertEquals("", PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "nickname")); // 我的: 昵称:, not null
    }

    @Test
    public void emptyOrShortPhoneIsRefused()
    {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty phone is refused with a toast.
        register.findViewById(R.id.bt_get_code).performClick();
        assertEquals("手机号码有误,请重新输入", ShadowToast.getTextOfLatestToast());
        String phone = Accounts.newPhone();
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone.substring(0, 10));
        register.findViewById(R.id.bt_get_code).performClick();
        // Two toasts mean the ten-digit number was refused too, not just left showing the first
        // toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("手机号码有误,请重新输入", ShadowToast.getTextOfLatestToast());
        // No code was sent for the short number.
        assertNull(mServer.lastSmsCode(phone.substring(0, 10)));
    }

    @Test
    public void emptyOrWrongCodeIsRefused() throws Exception
    {
        String phone = Accounts.newPhone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Without a code, the next step is refused before the phone is even checked.
        register.findViewById(R.id.topRightBtn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        register.findViewById(R.id.bt_get_code).performClick();
        AppHost.waitFor(() -> mServer.lastSmsCode(phone) != null);
        ((EditText) register.findViewById(R.id.et_code)).setText(mServer.lastSmsCode(phone) + "9");
        register.findViewById(R.id.topRightBtn).performClick();
        AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code starts nothing.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void setPasswordRefusesAMismatchAMissingAreaAndAnUncheckedPhone() throws Exception
    {
        String phone = Accounts.newPhone();
        // Built directly with the phone extra, so this number never passed the code step.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class).putExtra("user_phone_num", phone);
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        ((EditText) set.findViewById(R.id.et_password)).setText("pass1234");
        ((EditText) set.findViewById(R.id.et_repeat_password)).setText("pass12345");
        set.findViewById(R.id.topRightBtn).performClick();
        // A password mismatch is reported in a dialog, not a toast.
        assertEquals("密码不一致", dialogMessage());
        ((EditText) set.findViewById(R.id.et_repeat_password)).setText("pass1234");
        set.findViewById(R.id.topRightBtn).performClick();
        // With matching passwords, a missing area is the next refusal.
        assertEquals("请选择用户所在地址", dialogMessage());
        set.findViewById(R.id.textview_area).performClick();
        pick(R.id.wvProvince, 0);
        pick(R.id.wvCity, 0);
        pick(R.id.wvTown, 0);
        set.findViewById(R.id.topRightBtn).performClick(); // 未验证手机号: 服务器拒绝
        AppHost.waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses, the screen stays open.
        assertFalse(set.isFinishing());
        // No password is stored when registration fails.
        assertNull(PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "user_password"));
    }

    /**
     * Package-private so other login tests can reuse it; reads the message view of the latest
     * dialog.
     */
    static String dialogMessage()
    {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_message)).getText().toString();
    }

    private static void pick(int listId, int position)
    {
        // Uses the latest dialog, so each pick acts on whichever picker was shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(listId);
        // A null view is enough for the list's item click listener, which gets the position.
        list.performItemClick(null, position, position);
        // Idling runs what the selection posts, such as showing the next picker, before the next
        // pick looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent waitForStarted() throws Exception
    {
        // One-element array so the lambda can store the intent it found.
        Intent[] started = new Intent[1];
        // Polls the application's shadow, which records starts from any activity; each poll takes
        // the intent off the queue, so it is kept as soon as it appears.
        AppHost.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
