/*
 * Exercises the machinery-request flow: from the home screen a buyer opens the request list, fills
 * the add form using a stored default address, posts it, and opens the listed entry's detail.
 * setUp logs in a fresh buyer and keeps its id, which the tests use both to seed an address row
 * and to count rows in agriculture_machinery. The add screen's result is handed back to the list
 * by the test, and each later check waits for the list to reload. The other tests check that a
 * failed pull-to-refresh ends and that the add form refuses each empty field in turn.
 */
package com.mn.dameinong.machinery;

import static com.mn.dameinong.ServicesTestHelp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.ServicesTestHelp;
import com.mn.dameinong.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MachineryListActivityTest
{
    /**
     * Id of the buyer logged in by setUp. It is the mobile_user_id of the seeded address and is
     * used to find this buyer's request rows.
     */
    private String mUserId;

    @Before
    public void setUp() throws Exception
    {
        AppHost.server();
        mUserId = ServicesTestHelp.newBuyerLogsIn();
    }

    /**
     * Reads the text of the view with this id. The cast throws ClassCastException if that view is
     * not a TextView.
     */
    private static String text( android.app.Activity screen, int id )
    {
        return ( (TextView) screen.findViewById( id ) ).getText().toString();
    }

    @Test
    public void buyerPostsARequestWithTheDefaultAddressAndSeesItListed() throws Exception
    {
        JsonObject address = new JsonObject();
        address.addProperty( "mobile_user_id", mUserId );
        address.addProperty( "consignee", "张三" );
        address.addProperty( "mobile", "13909009999" );
        address.addProperty( "province", "370000" );
        address.addProperty( "city", "370100" );
        address.addProperty( "district", "370102" );
        address.addProperty( "detail_address", "和平路8号" );
        // Marking this row as the default ("1") lets the add screen fill its address fields from
        // it, instead of from the user's area as in the last test.
        address.addProperty( "isdefault_address", "1" );
        AppHost.server().add( "address", address );
        MainActivity home = Robolectric.buildActivity( MainActivity.class ).setup().get();
        home.findViewById( R.id.ll_lxnj ).performClick();
        final MachineryListActivity list = ServicesTestHelp.started( home, MachineryListActivity.class );
        final PullToRefreshListView listView = (PullToRefreshListView) list.findViewById( R.id.knowledge_list_view );

        list.findViewById( R.id.add_info ).performClick();
        final MachineryAddActivity add = ServicesTestHelp.started( list, MachineryAddActivity.class );
        // The address loads after the screen opens, so the test waits for the detail field before
        // it checks the area names built from the three codes. The expected text ends with a
        // space.
        AppHost.waitFor( () -> "和平路8号".equals( text( add, R.id.address_detail ) ) );
        assertEquals( "山东省 济南市 历下区 ", text( add, R.id.address ) );
        add.findViewById( R.id.choose_type ).performClick();
        ( (ListView) ShadowDialog.getLatestDialog().findViewById( R.id.lvData ) ).performItemClick( null, 2, 2 );
        assertEquals( "我要播种", text( add, R.id.choose_type ) );
        add.findViewById( R.id.textview_support_time ).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month index 3 appears as 04 in the formatted text
        // awaited below.
        picker.updateDate( 2026, 3, 20 );
        picker.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        AppHost.waitFor( () -> "2026-04-20".equals( text( add, R.id.textview_support_time ) ) );
        ( (EditText) add.findViewById( R.id.acreage ) ).setText( "30" );
        ( (EditText) add.findViewById( R.id.grow ) ).setText( "玉米" );
        add.findViewById( R.id.topRightBtn ).performClick();
        AppHost.waitFor( () -> add.isFinishing() );

        // The two screens were built separately, so the test hands the add screen's result code
        // and Intent to the list through receiveResult, paired with the Intent the list started
        // for a result.
        shadowOf( list ).receiveResult( shadowOf( list ).getNextStartedActivityForResult().intent,
            shadowOf( add ).getResultCode(), shadowOf( add ).getResultIntent() );
        // A row's title joins type, acreage, crop and date with newlines. The wait ends once the
        // new request appears.
        AppHost.waitFor( () -> texts( listView, R.id.title ).contains( "我要播种\n30\n玉米\n2026-04-20" ) );
        // Status is read at index 0, so the new request is expected to be the first row.
        assertEquals( "待确定", texts( listView, R.id.status ).get( 0 ) );

        ServicesTestHelp.tapRow( listView, R.id.title, "我要播种\n30\n玉米\n2026-04-20" );
        MachineryDetailActivity detail = ServicesTestHelp.started( list, MachineryDetailActivity.class );
        assertEquals( "我要播种", text( detail, R.id.requirement ) );
        assertEquals( "2026-04-20", text( detail, R.id.require_date ) );
        assertEquals( "济南市历下区\n和平路8号", text( detail, R.id.user_address ) );
        // For a request whose status still reads 待确定, the machinery section is expected to be
        // GONE.
        assertEquals( View.GONE, detail.findViewById( R.id.machinery_layout ).getVisibility() );
    }

    @Test
    public void aFailedPullEnds() throws Exception
    {
        MachineryListActivity list = Robolectric.buildActivity( MachineryListActivity.class ).setup().get();
        final PullToRefreshListView listView = (PullToRefreshListView) list.findViewById( R.id.knowledge_list_view );
        // The pull starts only after the first load has set an adapter, so it runs against a list
        // that has been filled once.
        AppHost.waitFor( () -> listView.getRefreshableView().getAdapter() != null );
        // The test has no assertion of its own, so its outcome rests on
        // ServicesTestHelp.pullOffline.
        ServicesTestHelp.pullOffline( listView, true );
    }

    @Test
    public void emptyAreaCropOrAddressIsRefused() throws Exception
    {
        final MachineryAddActivity add = Robolectric.buildActivity( MachineryAddActivity.class ).setup().get();
        // no default address: the user's area stands in, the detailed address stays empty
        AppHost.waitFor( () -> text( add, R.id.address ).contains( "历下区" ) );
        // Each tap checks one more field, in order: acreage, then crop, then detailed address.
        // Every refusal is a toast, and the test fills the refused field before the next tap.
        add.findViewById( R.id.topRightBtn ).performClick();
        assertEquals( "请输入土地面积", ShadowToast.getTextOfLatestToast() );
        ( (EditText) add.findViewById( R.id.acreage ) ).setText( "30" );
        add.findViewById( R.id.topRightBtn ).performClick();
        assertEquals( "请输入种植作物", ShadowToast.getTextOfLatestToast() );
        ( (EditText) add.findViewById( R.id.grow ) ).setText( "玉米" );
        add.findViewById( R.id.topRightBtn ).performClick();
        assertEquals( "请输入详细地址", ShadowToast.getTextOfLatestToast() );
        // The screen stays open after the last refusal.
        assertTrue( !add.isFinishing() );
        // Zero rows for this buyer shows that none of the three refused taps posted a request.
        assertEquals( 0, AppHost.server().table( "agriculture_machinery" ).stream()
            .filter( row -> mUserId.equals( row.get( "mobile_user_id" ).getAsString() ) ).count() );
    }
}
