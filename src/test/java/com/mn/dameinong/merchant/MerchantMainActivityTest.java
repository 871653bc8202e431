/*
 * Tests the merchant home screen: the badge counting the seller's orders with status 0, the tiles
 * that start screens or toast, and the update dialog shown when a newer app_version row exists.
 * openHome logs the seller in and builds MerchantMainActivity from the Intent that logIn returns.
 * The rows the tests add to orders and app_version are removed again so later tests on the same
 * server do not see them.
 */
package com.mn.dameinong.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.customer.CustomerManagementActivity;
import com.mn.dameinong.bid.BidMainActivity;
import com.mn.dameinong.mall.MallMainActivity;
import com.mn.dameinong.ordermanage.OrderManageMainActivity;
import com.mn.dameinong.salespromotion.SelesPromotionActivity;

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
public class MerchantMainActivityTest
{
    @Before
    public void setUp()
    {
        // AppHost.server() is called before each test, ahead of any account or row the test
        // creates.
        AppHost.server();
    }

    private static ActivityController<MerchantMainActivity> openHome(String seller) throws Exception
    {
        return Robolectric.buildActivity(MerchantMainActivity.class, Accounts.logIn(seller, Accounts.PASSWORD)).setup();
    }

    @Test
    public void pendingOrderBadgeShowsTheCountAndHidesAtZero() throws Exception
    {
        String seller = Accounts.newUser("2");
        // One order of this seller with order_status 0 must make the badge show 1.
        JsonObject order = Accounts.add("orders", "mobile_users_id", seller, "order_status", "0");
        ActivityController<MerchantMainActivity> controller = openHome(seller);
        TextView badge = (TextView) controller.get().findViewById(R.id.tv_order_number);
        AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        Accounts.remove("orders", order);
        // Pause and resume make the screen read the count again; with the order removed the badge
        // goes GONE instead of showing 0.
        controller.pause().resume();
        AppHost.waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void tilesOpenTheirScreensOrSayTheyAreNotOpenYet() throws Exception
    {
        MerchantMainActivity home = openHome(Accounts.newUser("2")).get();
        Object[][] tiles = {
            {R.id.topRightBtn, PersonalActivity.class}, {R.id.ll_wdsp, MyShopsActivity.class},
            {R.id.ll_wytb, BidMainActivity.class}, {R.id.ll_ddgl, OrderManageMainActivity.class},
            {R.id.ll_yhgl, CustomerManagementActivity.class}, {R.id.ll_cxhd, SelesPromotionActivity.class},
            {R.id.ll_dmnsc, MallMainActivity.class}};
        // getNextStartedActivity consumes each Intent, so every check sees only the start from its
        // own tile.
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            assertEquals(((Class<?>) tile[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        for (int tile : new int[] {R.id.ll_xsgl, R.id.ll_zzsk, R.id.ll_nyjr}) {
            home.findViewById(tile).performClick();
            assertEquals("此功能还未开放", ShadowToast.getTextOfLatestToast());
        }
        // Three toasts, one per closed tile, also show that none of the tiles that start screens
        // toasted.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void aNewerVersionShowsItsDialogWithCancelAndConfirm() throws Exception
    {
        // Version 9.8 is newer than the app's, so opening the home must show the update dialog;
        // the finally removes the row even when an assertion fails.
        JsonObject version = Accounts.add("app_version", "id", "98", "platform", "0", "version", "9.8", "is_enforce", "0",
            "update_info", "新版本9.8", "link", "http://www.farm-mall.example:8080/axiom-mobile/apk/app-9.8.apk");
        try {
            openHome(Accounts.newUser("2"));
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_message) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("新版本9.8", ((TextView) dialog.findViewById(R.id.textview_dialog_message)).getText().toString());
            assertEquals("取消", ((TextView) dialog.findViewById(R.id.button_left)).getText().toString());
            assertEquals("确定", ((TextView) dialog.findViewById(R.id.button_right)).getText().toString());
            // Cancel closes the dialog, and no downloadId is stored in the preferences file of
            // that name.
            dialog.findViewById(R.id.button_left).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("downloadId", 0).contains("downloadId"));
        } finally {
            Accounts.remove("app_version", version);
        }
    }
}
