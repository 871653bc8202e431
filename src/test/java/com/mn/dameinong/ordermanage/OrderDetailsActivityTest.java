/*
 * Tests the order detail screen from the seller's side across four orders set up by
 * SellerOrders.add: a cash-on-delivery order, an online order, and two with cancel requests. Each
 * order is opened by its id alone, as the order lists open it. Each is handled with a button or a
 * dialog, and the test waits for the screen to close. Afterwards the buyer logs in and reads each
 * order's status fields through SellerOrders.myOrder. The second test checks that a refusal with
 * an empty reason or one over 200 characters is rejected, the screen stays open and the order is
 * left unchanged.
 */
package com.mn.dameinong.ordermanage;

import static com.mn.dameinong.bid.BidSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest
{
    @Test
    public void sellerHandlesEachKindOfOrderAndTheBuyerSeesTheChanges() throws Exception
    {
        String seller = Accounts.newUser( "2" );
        String buyer = Accounts.newUser( "1" );
        // The same seller and buyer are used for all four orders; the last argument is the buyer
        // name each order carries.
        JsonObject cod = SellerOrders.add( seller, buyer, "1", "0", "0", "赵一" );
        JsonObject online = SellerOrders.add( seller, buyer, "0", "0", "0", "钱二" );
        JsonObject refused = SellerOrders.add( seller, buyer, "0", "1", "2", "孙三" );
        JsonObject agreed = SellerOrders.add( seller, buyer, "0", "1", "2", "李四" );
        // The cancel reason is set on the server's row before the detail screen loads it.
        refused.addProperty( "cancel_reason", "买多了" );
        Accounts.logIn( seller, Accounts.PASSWORD );

        OrderDetailsActivity detail = open( cod ); // 货到付款: 打开即受理
        // This first opening reads 待处理, and handling it moves order_status to "1" on the server
        // afterwards.
        assertEquals( "待处理", shown( detail, R.id.tv_state ) );
        AppHost.waitFor( () -> "1".equals( cod.get( "order_status" ).getAsString() ) );
        // Opening again shows the handled state and the 完成 button.
        detail = open( cod );
        assertEquals( "已处理", shown( detail, R.id.tv_state ) );
        assertEquals( "完成", shown( detail, R.id.topRightBtn ) );
        detail.findViewById( R.id.ll_phone ).performClick();
        // Tapping the phone row starts a dial intent for the number on the order.
        assertEquals( "tel:13912345678", shadowOf( detail ).getNextStartedActivity().getDataString() );
        finishes( detail, R.id.topRightBtn );

        detail = open( online );
        assertEquals( "配送", shown( detail, R.id.topRightBtn ) );
        finishes( detail, R.id.topRightBtn );

        detail = open( refused );
        assertEquals( "用户申请取消订单", shown( detail, R.id.tv_state ) );
        assertEquals( "买多了", shown( detail, R.id.tv_cancel_reason ) );
        detail.findViewById( R.id.tv_detail_reject ).performClick();
        ( (EditText) shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getView() ).setText( "已经发货了" );
        // A zero means the dialog's positive button confirms the refusal that has just been typed
        // in.
        finishes( detail, 0 );

        detail = open( agreed );
        detail.findViewById( R.id.tv_detail_accept ).performClick();
        finishes( detail, 0 );

        Accounts.logIn( buyer, Accounts.PASSWORD );
        // Finishing the cash-on-delivery order leaves the buyer seeing order_status "2".
        assertEquals( "2", SellerOrders.myOrder( cod.get( "id" ).getAsString() ).getString( "order_status" ) );
        assertEquals( "1", SellerOrders.myOrder( online.get( "id" ).getAsString() ).getString( "online_pay_order_status" ) );
        JSONObject mine = SellerOrders.myOrder( refused.get( "id" ).getAsString() );
        // The buyer sees "21" after a refused cancellation and "31" after an agreed one, and the
        // seller's reason arrives as return_disagree.
        assertEquals( "21", mine.getString( "online_pay_order_status" ) );
        assertEquals( "已经发货了", mine.getString( "return_disagree" ) );
        assertEquals( "31", SellerOrders.myOrder( agreed.get( "id" ).getAsString() ).getString( "online_pay_order_status" ) );
    }

    @Test
    public void aRefusalNeedsAReasonOfAtMost200Characters() throws Exception
    {
        String seller = Accounts.newUser( "2" );
        JsonObject asked = SellerOrders.add( seller, Accounts.newUser( "1" ), "0", "1", "2", "周五" );
        Accounts.logIn( seller, Accounts.PASSWORD );
        OrderDetailsActivity detail = open( asked );
        assertEquals( "请输入不同意原因！", reject( detail, "" ) );
        // Builds 201 copies of one character, one more than the limit of 200.
        assertEquals( "不同意原因字数不能超过200个！", reject( detail, new String( new char[201] ).replace( '\0', '慢' ) ) );
        assertFalse( detail.isFinishing() );
        // The refused attempts leave the order's online status at "2", its seeded value.
        assertEquals( "2", asked.get( "online_pay_order_status" ).getAsString() );
    }

    /** Opens the order as the lists do (by its id only) and waits for it to show. */
    private static OrderDetailsActivity open( JsonObject order ) throws Exception
    {
        Intent intent = new Intent().putExtra( "id", order.get( "id" ).getAsString() );
        OrderDetailsActivity detail = Robolectric.buildActivity( OrderDetailsActivity.class, intent ).setup().get();
        // Waits for the order code, which appears only after the details load from the server.
        AppHost.waitFor( () -> order.get( "order_code" ).getAsString().equals( shown( detail, R.id.tv_order_number ) ) );
        return detail;
    }

    /** Taps the button (0: the open dialog's 确定) and waits for the screen to close on the server's answer. */
    private static void finishes( OrderDetailsActivity detail, int button ) throws Exception
    {
        // Zero selects the positive button of the latest alert dialog; any other value is a view
        // id on the screen.
        if ( button == 0 )
        {
            ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        }
        else
        {
            detail.findViewById( button ).performClick();
        }
        AppHost.waitFor( detail::isFinishing );
    }

    private static String reject( OrderDetailsActivity detail, String reason )
    {
        detail.findViewById( R.id.tv_detail_reject ).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ( (EditText) shadowOf( dialog ).getView() ).setText( reason );
        dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        // Runs the main looper so that the toast raised by the refusal check is shown before it is
        // read.
        shadowOf( Looper.getMainLooper() ).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String shown( OrderDetailsActivity detail, int id )
    {
        View view = detail.findViewById( id );
        // Returns null for a view that is not visible, so the asserts can tell a hidden view apart
        // from one with empty text.
        return view.getVisibility() == View.VISIBLE ? text( detail.getWindow().getDecorView(), id ) : null;
    }
}
