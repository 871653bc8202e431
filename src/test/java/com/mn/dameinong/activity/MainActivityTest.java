/*
 * Drives the home screen MainActivity under Robolectric against the server from AppHost, with a
 * user logged in through Accounts. The tests cover the banner slideshow after a local SQL sync,
 * unread badges that follow server rows and refresh on resume, the screen each tile starts, a
 * forced-update dialog, and a stored token the server rejects sending the user to login. Each test
 * seeds the server rows it needs; the version row is removed in a finally block so it does not
 * stay in the server's table for later tests.
 */
package com.mn.dameinong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.db.UpdateSqlManager;
import com.mn.dameinong.financeservice.FinanceServiceActivity;
import com.mn.dameinong.graintrade.GraintradeListActivity;
import com.mn.dameinong.knowledge.KnowledgeListActivity;
import com.mn.dameinong.login.LoginActivity;
import com.mn.dameinong.machinery.MachineryListActivity;
import com.mn.dameinong.mall.MallMainActivity;
import com.mn.dameinong.mmweather.Weather;
import com.mn.dameinong.salespromotion.UserSelesPromotionActivity;
import com.mn.dameinong.technician.ChatDetailListActivity;
import com.mn.dameinong.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Application context from Robolectric, used for the SQL sync, preferences and the download
     * check.
     */
    private Context mContext;

    @Before
    public void setUp()
    {
        // AppHost.server() runs before any screen or Accounts call, as in StartApp and
        // BidSteps.login.
        AppHost.server();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call makes a new role-"1" user, logs it in, and builds MainActivity from the Intent
     * that logIn returns; setup() takes it through create, start and resume.
     */
    private ActivityController<MainActivity> openHome() throws Exception
    {
        String buyer = Accounts.newUser("1");
        return Robolectric.buildActivity(MainActivity.class, Accounts.logIn(buyer, Accounts.PASSWORD)).setup();
    }

    @Test
    public void slideshowShowsTheSyncedBanners() throws Exception
    {
        // The sync runs before the screen is built, so the slideshow finds the synced banners when
        // it is created.
        UpdateSqlManager.getInstence(mContext).updateSql();
        MainActivity home = openHome().get();
        // The ViewPager sits inside the slideshowView layout, hence the two lookups.
        ViewPager pages = (ViewPager) home.findViewById(R.id.slideshowView).findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount()); // banner_type 1 in data.json
    }

    @Test
    public void badgesShowTheServersCountsAndHideAtZero() throws Exception
    {
        // Seeds one unread reply (role_type 2) and two promotion rows for this buyer, so the
        // expected badges are replies 1, promotions 2, and no tender badge.
        String buyer = Accounts.newUser("1");
        JsonObject reply = Accounts.add("faqs_chat", "q_mobile_users_id", buyer, "role_type", "2", "read_status", "1");
        Accounts.add("promotion_user", "mobile_users_id", buyer, "read_status", "1");
        Accounts.add("promotion_user", "mobile_users_id", buyer, "read_status", "1");
        ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class, Accounts.logIn(buyer, Accounts.PASSWORD)).setup();
        TextView replies = (TextView) controller.get().findViewById(R.id.number_text);
        TextView promotions = (TextView) controller.get().findViewById(R.id.tv_user_promotionUser_num_id);
        // Counts arrive asynchronously, so the texts are read only after the reply badge turns
        // visible.
        AppHost.waitFor(() -> replies.getVisibility() == View.VISIBLE);
        assertEquals("1", replies.getText().toString());
        assertEquals("2", promotions.getText().toString());
        assertEquals(View.GONE, controller.get().findViewById(R.id.tv_user_tender_num_id).getVisibility());

        // With the only reply gone, pause then resume makes the screen fetch the counts again: the
        // reply badge hides at zero while promotions, still 2, stay visible.
        Accounts.remove("faqs_chat", reply);
        controller.pause().resume();
        AppHost.waitFor(() -> replies.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, promotions.getVisibility());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception
    {
        MainActivity home = openHome().get();
        // Pairs of tile view id and the activity its click must start; ll_nzsc and topRightBtn
        // both lead to the mall.
        Object[][] tiles = {
            {R.id.ll_nzsc, MallMainActivity.class}, {R.id.topRightBtn, MallMainActivity.class},
            {R.id.ll_wyzb, GraintradeListActivity.class}, {R.id.ll_nyjr, FinanceServiceActivity.class},
            {R.id.ll_lxnj, MachineryListActivity.class}, {R.id.ll_zjzx, ChatDetailListActivity.class},
            {R.id.ll_nytq, Weather.class}, {R.id.ll_cxhd, UserSelesPromotionActivity.class},
            {R.id.ll_nyzs, KnowledgeListActivity.class}};
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            // getNextStartedActivity hands each intent out once, so every click's intent is read
            // before the next tile is clicked.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
            // activityPage is checked only where the intent carries it: mallMain for the ll_nzsc
            // tile, personal for any other.
            if (started.hasExtra("activityPage")) {
                assertEquals((Integer) tile[0] == R.id.ll_nzsc ? "mallMain" : "personal", started.getStringExtra("activityPage"));
            }
        }
        // The ll_nybx tile is checked by its toast rather than by a started screen.
        home.findViewById(R.id.ll_nybx).performClick();
        assertEquals("此功能还未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForcedNewerVersionShowsOnlyConfirmWhichStartsTheDownload() throws Exception
    {
        // An is_enforce 1 version row for platform 0 with a version above the app's makes the home
        // screen show the forced-update dialog.
        JsonObject version = Accounts.add("app_version", "id", "99", "platform", "0", "version", "9.9", "is_enforce", "1",
            "update_info", "新版本9.9", "link", "http://www.farm-mall.example:8080/axiom-mobile/apk/app-9.9.apk");
        try {
            openHome();
            // The dialog appears after the version reply; waiting until its message view exists
            // avoids reading a dialog that has not been filled yet.
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_message) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("升级提示", ((TextView) dialog.findViewById(R.id.textview_dialog_title)).getText().toString());
            assertEquals("新版本9.9", ((TextView) dialog.findViewById(R.id.textview_dialog_message)).getText().toString());
            // A forced update hides the right button, leaving only the confirm button.
            assertEquals(View.GONE, dialog.findViewById(R.id.button_right).getVisibility());
            assertEquals("确定", ((TextView) dialog.findViewById(R.id.button_left)).getText().toString());
            dialog.findViewById(R.id.button_left).performClick();
            // A downloadId entry in the downloadId preferences is the sign that confirming started
            // the download.
            assertTrue(mContext.getSharedPreferences("downloadId", 0).contains("downloadId"));
        } finally {
            Accounts.remove("app_version", version);
        }
    }

    @Test
    public void aSessionTheServerNoLongerKnowsBringsBackLogin() throws Exception
    {
        // Preferences hold a session with a token the server does not know, and the screen is
        // built with no intent, so it works from the stored session alone.
        PreferencesUtil.putString(mContext, "user_phone_num", "13800000002");
        PreferencesUtil.putString(mContext, "user_id", "2");
        PreferencesUtil.putString(mContext, "token", "expired");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it consumes, since
        // getNextStartedActivity returns each intent only once.
        AppHost.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
