/*
 * Drives a buyer's order list through each order state it draws: the status icon, the action
 * buttons that show, the detail screen, and paying, cancelling, confirming and continuing. After
 * each action it reads the new states back from the server's order rows. order() writes orders
 * straight into the server's orders table, and rows on screen are found by their order code. Each
 * action ends with the list finishing, so the next step opens a fresh list with openList().
 */
package com.mn.dameinong.mall;

import static com.mn.dameinong.mall.OrderSteps.alert;
import static com.mn.dameinong.mall.OrderSteps.row;
import static com.mn.dameinong.mall.OrderSteps.text;
import static com.mn.dameinong.mall.OrderSteps.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.ServicesTestHelp;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * orderRow reads only the ListView's child views, which exist only for rows on screen, so every
 * order must fit on the screen at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen that shows all five orders
public class OrderListActivityTest
{
    /**
     * The order here is the order of the texts buttons() joins, so "取消订单 确认收货" lists cancel before
     * confirm.
     */
    private static final int[] BUTTONS = { R.id.tv_pay_order, R.id.tv_cancel_order, R.id.tv_confirm_order, R.id.tv_continue_order };

    private String mBuyer;
    private Intent mToList;

    @After
    public void unionPayAnswersUnpaidAgain()
    {
        // Runs after each test, so a "success" answer set for a payment doesn't carry into the
        // next test.
        UPPayAssistEx.setAnswerForTest( "fail", null );
    }

    @Test
    public void myOrdersShowEachStateWithItsButtonsPayCancelConfirmContinueAndOpenTheDetail() throws Exception
    {
        mBuyer = OrderSteps.newBuyer();
        // The arguments are pay_type, order_status, online_pay_status and online_pay_order_status,
        // in that order.
        JsonObject onDelivery = order( "1", "1", "0", "0" );
        JsonObject unpaid = order( "0", "0", "0", "0" );
        JsonObject paid = order( "0", "0", "1", "0" );
        JsonObject shipping = order( "0", "1", "1", "1" );
        JsonObject cancelAsked = order( "0", "1", "1", "2" );
        cancelAsked.addProperty( "cancel_reason", "买错了" );
        mToList = OrderSteps.fromPersonal( R.id.ll_my_order );
        assertEquals( OrderListActivity.class.getName(), mToList.getComponent().getClassName() );
        OrderListActivity list = openList();
        // Each of the five state sets gives its own icon and button set; the order with pay_type
        // "1" shows no buttons at all.
        assertEquals( R.drawable.order_deal, icon( list, onDelivery ) );
        assertEquals( "", buttons( list, onDelivery ) );
        assertEquals( R.drawable.order_daifukuan, icon( list, unpaid ) );
        assertEquals( "去付款", buttons( list, unpaid ) );
        assertEquals( R.drawable.order_undeal, icon( list, paid ) );
        assertEquals( "取消订单", buttons( list, paid ) );
        assertEquals( R.drawable.order_peisong, icon( list, shipping ) );
        assertEquals( "取消订单 确认收货", buttons( list, shipping ) );
        assertEquals( R.drawable.order_daiquexiao, icon( list, cancelAsked ) );
        assertEquals( "继续交易", buttons( list, cancelAsked ) );
        assertEquals( "买错了", text( orderRow( list, cancelAsked ), R.id.tv_cancel_reason ) );

        ListView rows = (ListView) list.findViewById( R.id.xListView1 );
        View row = orderRow( list, onDelivery );
        // Uses the position the ListView reports for the row, which counts the header.
        rows.performItemClick( row, rows.getPositionForView( row ), 0 );
        OrderDetailActivity detail = ServicesTestHelp.started( list, OrderDetailActivity.class );
        assertEquals( value( onDelivery, "order_code" ), text( detail, R.id.textview_order_id ) );
        assertEquals( "已处理", text( detail, R.id.textview_order_status ) );
        assertEquals( "山东省济南市历下区和平路8号", text( detail, R.id.textview_order_address ) );
        assertEquals( "丰收农资店", text( detail, R.id.textview_order_user_id ) );
        View goods = ( (ViewGroup) detail.findViewById( R.id.linearlayout_goods ) ).getChildAt( 0 );
        assertEquals( "复合肥 x 2 ￥150.00", text( goods, R.id.textview_name ) + text( goods, R.id.textview_num ) + " " + text( goods, R.id.textview_price ) );

        // Makes UnionPay answer success for the next payment, with data carrying
        // pay_result=success.
        UPPayAssistEx.setAnswerForTest( "success", "{\"sign\":\"stand-in\",\"data\":\"pay_result=success&tn={tn}\"}" );
        orderRow( list, unpaid ).findViewById( R.id.tv_pay_order ).performClick();
        AppHost.waitFor( () -> "支付成功！".equals( alert() ) );
        assertEquals( 1, OrderSteps.alertsShowing() ); // 只有验签结果, 没有空的支付结果通知
        // The server now records the formerly unpaid order as paid online.
        assertEquals( "1", value( unpaid, "online_pay_status" ) );
        ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
        // Closing the result alert with its negative button finishes the list.
        AppHost.waitFor( list::isFinishing );

        list = openList();
        cancel( list, paid, "不想要了" );
        AppHost.waitFor( list::isFinishing );
        // Cancelling a paid order moves it to "3 2" and stores the typed reason.
        assertEquals( "3 2 不想要了", states( paid ) + " " + value( paid, "cancel_reason" ) );

        list = openList();
        orderRow( list, shipping ).findViewById( R.id.tv_confirm_order ).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        AppHost.waitFor( list::isFinishing );
        // Confirming receipt of the shipping order moves it to "4 2".
        assertEquals( "4 2", states( shipping ) );

        list = openList();
        orderRow( list, cancelAsked ).findViewById( R.id.tv_continue_order ).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        AppHost.waitFor( list::isFinishing );
        // Continuing after a cancel request moves the order to "11 1".
        assertEquals( "11 1", states( cancelAsked ) );
    }

    @Test
    public void anEmptyOrOverlongCancelReasonIsRefused() throws Exception
    {
        mBuyer = OrderSteps.newBuyer();
        JsonObject paid = order( "0", "0", "1", "0" );
        // Built directly rather than from the personal screen, since this test doesn't check that
        // path.
        mToList = new Intent( RuntimeEnvironment.getApplication(), OrderListActivity.class );
        OrderListActivity list = openList();
        cancel( list, paid, "" );
        AppHost.waitFor( () -> "请输入取消订单原因！".equals( ShadowToast.getTextOfLatestToast() ) );
        // 201 copies of one character, one over the 200 limit that the toast names.
        cancel( list, paid, new String( new char[ 201 ] ).replace( '\0', '字' ) );
        AppHost.waitFor( () -> "字数不能超过200个！".equals( ShadowToast.getTextOfLatestToast() ) );
        // Neither refused reason reaches the server: the states stay "0 0" and no cancel_reason is
        // stored.
        assertEquals( "0 0", states( paid ) );
        assertEquals( null, value( paid, "cancel_reason" ) );
    }

    /** An order of the buyer from seller 1: two bags of seeded product 1 to 和平路8号, in these states. */
    private JsonObject order( String payType, String orderStatus, String onlinePayStatus, String onlinePayOrderStatus )
    {
        JsonObject item;
        synchronized ( AppHost.server() )
        {
            item = AppHost.server().table( "product" ).get( 0 ).deepCopy();
        }
        item.addProperty( "products_id", "1" );
        item.addProperty( "product_num", "2" );
        JsonObject order = new JsonObject();
        // A tn only for pay_type "0" orders, made unique by the buyer id and System.nanoTime();
        // other orders get null, which Gson stores as JSON null.
        String[] keyValues = { "mobile_users_id", "1", "mobile_users_name", "丰收农资店", "mobile_users_id_purchaser", mBuyer,
            "pay_type", payType, "order_status", orderStatus, "online_pay_status", onlinePayStatus,
            "online_pay_order_status", onlinePayOrderStatus, "tn", "0".equals( payType ) ? "T" + mBuyer + System.nanoTime() : null,
            "consignee", "张三", "mobile", "13911112222", "province", "370000", "city", "370100", "district", "370102",
            "detail_address", "和平路8号", "payable_amount", "300.00", "product_names", "复合肥", "status", "1" };
        for ( int i = 0; i < keyValues.length; i += 2 )
        {
            order.addProperty( keyValues[ i ], keyValues[ i + 1 ] );
        }
        order.add( "items", new JsonArray() );
        order.getAsJsonArray( "items" ).add( item );
        // The row has no id of its own; the id is read back after add, and order_code is built
        // from it, giving each order a distinct code for orderRow to match.
        AppHost.server().add( "orders", order );
        order.addProperty( "order_code", "D" + mBuyer + "-" + value( order, "id" ) );
        return order;
    }

    /** My orders, once they show. */
    private OrderListActivity openList() throws Exception
    {
        OrderListActivity list = Robolectric.buildActivity( OrderListActivity.class, mToList ).setup().get();
        // Waits until any order row is on screen.
        AppHost.waitFor( () -> orderRow( list, null ) != null );
        return list;
    }

    /** The row of the order (of any order when null). */
    private static View orderRow( OrderListActivity list, JsonObject order )
    {
        ViewGroup rows = (ViewGroup) list.findViewById( R.id.xListView1 );
        for ( int i = 0; i < rows.getChildCount(); i++ )
        {
            View code = rows.getChildAt( i ).findViewById( R.id.textview_order_id );
            // Children without textview_order_id, such as the list's header, are skipped; a null
            // order matches the first child that has one.
            if ( code != null && ( order == null || value( order, "order_code" ).equals( ( (TextView) code ).getText().toString() ) ) )
            {
                return rows.getChildAt( i );
            }
        }
        return null;
    }

    private static int icon( OrderListActivity list, JsonObject order )
    {
        // getCreatedFromResId gives the resource id the drawable was loaded from, for comparison
        // with R.drawable values.
        return shadowOf( ( (ImageView) orderRow( list, order ).findViewById( R.id.imageview_order_status ) ).getDrawable() ).getCreatedFromResId();
    }

    /** The texts of the buttons the order's row shows. */
    private static String buttons( OrderListActivity list, JsonObject order )
    {
        View row = orderRow( list, order );
        List< String > shown = new ArrayList< String >();
        for ( int id : BUTTONS )
        {
            // isShown is false when the button or any ancestor isn't visible.
            if ( row.findViewById( id ).isShown() )
            {
                shown.add( text( row, id ) );
            }
        }
        return String.join( " ", shown );
    }

    /** Taps 取消订单 of the order, types the reason and taps 确定. */
    private static void cancel( OrderListActivity list, JsonObject order, String reason )
    {
        orderRow( list, order ).findViewById( R.id.tv_cancel_order ).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ( (EditText) shadowOf( dialog ).getView() ).setText( reason );
        dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
    }

    private static String states( JsonObject order )
    {
        // Reads as "online_pay_order_status order_status", e.g. "4 2" after a confirmed receipt.
        return value( order, "online_pay_order_status" ) + " " + value( order, "order_status" );
    }
}
