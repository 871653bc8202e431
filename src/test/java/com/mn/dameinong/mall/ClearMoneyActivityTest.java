/*
 * Runs the checkout screen end to end. A buyer with cart rows and addresses checks out, first
 * paying on delivery and then online through a UnionPay helper whose answer the test sets. Each
 * resulting order is checked in the orders table. OrderSteps seeds buyers, addresses and cart rows
 * and builds the checkout Intent, and its text, rows and value helpers read screens and table
 * rows. The second test covers a buyer with no address: submit is refused until an address is
 * added and the screen resumed, and an online order that stays unpaid is reported as failed.
 */
package com.mn.dameinong.mall;

import static com.mn.dameinong.mall.OrderSteps.alert;
import static com.mn.dameinong.mall.OrderSteps.rows;
import static com.mn.dameinong.mall.OrderSteps.text;
import static com.mn.dameinong.mall.OrderSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.ServicesTestHelp;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClearMoneyActivityTest
{
    /**
     * Setting the answer back to "fail" with no data after each test keeps a success answer from
     * one test out of the next.
     */
    @After
    public void unionPayAnswersUnpaidAgain()
    {
        UPPayAssistEx.setAnswerForTest( "fail", null );
    }

    @Test
    public void checkoutShowsTheDefaultAddressAndTheGoodsAndPaysOnDeliveryOrOnlineIntoMyOrders() throws Exception
    {
        String buyer = OrderSteps.newBuyer();
        // Two addresses are added, and only the second is marked default. The checkout must show
        // the default one, not the first one added.
        OrderSteps.address( buyer, "王五", "370103", "经十路1号", false );
        OrderSteps.address( buyer, "张三", "370102", "和平路8号", true );
        OrderSteps.cart( buyer, "1", "复合肥", 2 );
        OrderSteps.cart( buyer, "3", "玉米种子", 1 );
        ClearMoneyActivity checkout = Robolectric.buildActivity( ClearMoneyActivity.class, OrderSteps.checkOut( 2 ) ).setup().get();
        // The address arrives after the screen opens, so the test waits for the default consignee
        // before it reads the other fields.
        AppHost.waitFor( () -> "张三".equals( text( checkout, R.id.textview_name ) ) );
        assertEquals( "山东省 济南市 历下区 和平路8号", text( checkout, R.id.textview_address ) );
        assertEquals( "共2件", text( checkout, R.id.tv_products_num_id ) );
        assertEquals( "￥360.00元", text( checkout, R.id.textview_money_amount ) );
        // Without a payType extra, the screen starts on 货到付款, which is stored below as pay_type
        // "1". The online choice is stored as "0".
        assertEquals( "货到付款", text( checkout, R.id.textview_pay_way ) );
        checkout.findViewById( R.id.button_commit ).performClick();
        AppHost.waitFor( checkout::isFinishing );
        assertEquals( OrderListActivity.class.getName(), shadowOf( checkout ).getNextStartedActivity().getComponent().getClassName() );
        JsonObject order = rows( "orders", "mobile_users_id_purchaser", buyer ).get( 0 );
        assertEquals( "1", value( order, "pay_type" ) );
        assertEquals( "1", value( order, "mobile_users_id" ) );
        assertEquals( "360.00", value( order, "payable_amount" ) );
        assertEquals( "张三", value( order, "consignee" ) );
        assertEquals( 2, order.getAsJsonArray( "items" ).size() );
        // A successful submit empties the buyer's cart rows.
        assertTrue( rows( "shop_cart", "mobile_users_id_purchaser", buyer ).isEmpty() );

        OrderSteps.cart( buyer, "5", "除草剂", 4 );
        // Kept as a controller rather than as the activity, so that newIntent can be called on it
        // later.
        ActivityController< ClearMoneyActivity > online = Robolectric.buildActivity( ClearMoneyActivity.class, OrderSteps.checkOut( 1 ) ).setup();
        online.get().findViewById( R.id.ll_pay ).performClick();
        EditorPayDeliverActivity choice = ServicesTestHelp.started( online.get(), EditorPayDeliverActivity.class );
        choice.findViewById( R.id.online_pay ).performClick();
        choice.findViewById( R.id.button_commit ).performClick();
        // ClearMoneyActivity is singleTask: the checkout below gets the choice through onNewIntent
        online.newIntent( shadowOf( choice ).getNextStartedActivity() );
        assertEquals( "在线支付", text( online.get(), R.id.textview_pay_way ) );
        // This checkout holds only the cart line added since the first order, so its total differs
        // from the first order's total.
        assertEquals( "￥140.00元", text( online.get(), R.id.textview_money_amount ) );
        // From here on, the UnionPay helper reports success, so this order is expected to be
        // marked paid.
        UPPayAssistEx.setAnswerForTest( "success", "{\"sign\":\"stand-in\",\"data\":\"pay_result=success&tn={tn}\"}" );
        online.get().findViewById( R.id.button_commit ).performClick();
        AppHost.waitFor( () -> "支付成功！".equals( alert() ) );
        assertEquals( 1, OrderSteps.alertsShowing() ); // 只有验签结果, 没有空的支付结果通知
        // get(1) is this buyer's second order, the online one, so rows are expected in the order
        // they were inserted.
        JsonObject paid = rows( "orders", "mobile_users_id_purchaser", buyer ).get( 1 );
        assertEquals( "0", value( paid, "pay_type" ) );
        assertEquals( "1", value( paid, "online_pay_status" ) );
        // The negative button is the one expected to close checkout and open the order list.
        ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
        AppHost.waitFor( online.get()::isFinishing );
        assertEquals( OrderListActivity.class.getName(), shadowOf( online.get() ).getNextStartedActivity().getComponent().getClassName() );
    }

    @Test
    public void withoutAnAddressSubmitIsRefusedAndAnUnpaidOnlineOrderIsSaidSo() throws Exception
    {
        String buyer = OrderSteps.newBuyer();
        OrderSteps.cart( buyer, "1", "复合肥", 1 );
        Intent toCheckout = OrderSteps.checkOut( 1 );
        ActivityController< ClearMoneyActivity > checkout = Robolectric.buildActivity( ClearMoneyActivity.class, toCheckout ).setup();
        // The address field shows the no-address text once loading ends. Only after that does the
        // refused submit test anything.
        AppHost.waitFor( () -> "您尚未添加过收货地址".equals( text( checkout.get(), R.id.textview_address ) ) );
        checkout.get().findViewById( R.id.button_commit ).performClick();
        assertEquals( "地址不能为空", ShadowToast.getTextOfLatestToast() );
        // A refused submit writes no order row.
        assertTrue( rows( "orders", "mobile_users_id_purchaser", buyer ).isEmpty() );

        OrderSteps.address( buyer, "张三", "370102", "和平路8号", true );
        // Pausing and resuming makes the screen show the address just added, which the next line
        // waits for.
        checkout.pause().resume();
        AppHost.waitFor( () -> "张三".equals( text( checkout.get(), R.id.textview_name ) ) );
        // A new Intent with payType "0" switches the screen to online payment, the same way the
        // choice screen's result does.
        checkout.newIntent( new Intent( toCheckout ).putExtra( "payType", "0" ) );
        checkout.get().findViewById( R.id.button_commit ).performClick();
        // This test sets no success answer, so payment is expected to fail. The order row exists
        // but stays unpaid, and checkout stays open.
        AppHost.waitFor( () -> "支付失败,请重试！".equals( alert() ) );
        assertFalse( checkout.get().isFinishing() );
        assertEquals( "0", value( rows( "orders", "mobile_users_id_purchaser", buyer ).get( 0 ), "online_pay_status" ) );
    }
}
