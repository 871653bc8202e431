/*
 * Robolectric tests for the grain offer list and its add form. The first test opens the list from
 * the buyer home, adds an offer, hands the form's result back to the list by hand and waits for
 * the new offer to appear as the first row. The second test checks that the form refuses an empty
 * variety, then an empty weight, and stays open.
 */
package com.mn.dameinong.graintrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GraintradeListActivityTest
{
    @Before
    public void setUp()
    {
        // Called for its side effect before each test; the server itself is not kept.
        AppHost.server();
    }

    @Test
    public void buyerOffersGrainAndTheListShowsIt() throws Exception
    {
        FinanceServiceActivityTest.logIn("13800000002");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tile with this id opens the offer list.
        home.findViewById(R.id.ll_wyzb).performClick();
        GraintradeListActivity list = ServicesTestHelp.started(home, GraintradeListActivity.class);
        list.findViewById(R.id.add_info).performClick();
        // The add form is started for a result, so the list expects that result to trigger its
        // refresh.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        GraintradeAddActivity form = Robolectric.buildActivity(GraintradeAddActivity.class, add.intent).setup().get();
        // The form shows the logged-in user's mobile number without the user typing it.
        assertEquals("13800000002", ((TextView) form.findViewById(R.id.usermobile_tv_id2)).getText().toString());
        // nanoTime makes the variety unique, so the first-row check can only match this offer.
        String variety = "玉米" + System.nanoTime();
        ((EditText) form.findViewById(R.id.crop_variety_et_id)).setText(variety);
        ((EditText) form.findViewById(R.id.weight_et_id)).setText("5000斤");
        form.findViewById(R.id.topRightBtn).performClick();
        // Saving happens asynchronously; the form finishes only after the backend answers.
        AppHost.waitFor(form::isFinishing);
        // The form's result code and intent are delivered to the list manually, because the form
        // was built on its own rather than started by the list.
        shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.knowledge_list_view)).getRefreshableView();
        // Row 1 is the first offer after the leading non-offer row, so the new offer must be
        // listed first; a count above 2 means at least one offer has loaded.
        AppHost.waitFor(() -> rows.getAdapter().getCount() > 2
                && ("作物品种:" + variety).equals(((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.crop_variety_tv_id)).getText().toString()));
        assertEquals("重量:5000斤", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.weight_tv_id)).getText().toString());
        // Finally a refresh that cannot reach the backend must still end.
        ServicesTestHelp.pullOffline((PullToRefreshListView) list.findViewById(R.id.knowledge_list_view), false);
    }

    @Test
    public void emptyVarietyOrWeightIsRefused()
    {
        GraintradeAddActivity form = Robolectric.buildActivity(GraintradeAddActivity.class).setup().get();
        // Both fields are empty, so the variety check must fire first.
        form.findViewById(R.id.topRightBtn).performClick();
        assertEquals("请输入作物品种", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.crop_variety_et_id)).setText("小麦");
        form.findViewById(R.id.topRightBtn).performClick();
        // With the variety filled, the weight check comes next.
        assertEquals("请输入重量", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the form.
        assertFalse(form.isFinishing());
    }
}
