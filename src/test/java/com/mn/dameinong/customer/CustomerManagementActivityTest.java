/*
 * Checks the seller's customer list under Robolectric: customers come from the seller's orders,
 * the first page shows 20 of 21, and a buyer with two orders is listed once, first. Opening that
 * customer shows the details with the address of the later order, and the phone row starts a dial
 * intent. Users, rows, paging and screen opening go through the ShopSteps helpers.
 */
package com.mn.dameinong.customer;

import static com.mn.dameinong.merchant.ShopSteps.addRow;
import static com.mn.dameinong.merchant.ShopSteps.column;
import static com.mn.dameinong.merchant.ShopSteps.login;
import static com.mn.dameinong.merchant.ShopSteps.newUser;
import static com.mn.dameinong.merchant.ShopSteps.open;
import static com.mn.dameinong.merchant.ShopSteps.pageAfterAFailure;
import static com.mn.dameinong.merchant.ShopSteps.rows;
import static com.mn.dameinong.merchant.ShopSteps.tapRow;
import static com.mn.dameinong.merchant.ShopSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.merchant.MerchantMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerManagementActivityTest
{
    @Test
    public void sellerPagesHisBuyersOpensOneAndDialsHim() throws Exception
    {
        // A seller, then 21 buyers with one open order each; first keeps buyer 0, who gets a
        // second order afterwards.
        JsonObject seller = newUser( "2", "客户多的店" );
        JsonObject first = null;
        for ( int i = 0; i < 21; i++ )
        {
            JsonObject buyer = newUser( "1", "买家" + i );
            first = first == null ? buyer : first;
            addRow( "orders", "order_code", "D" + System.nanoTime(), "mobile_users_id", seller.get( "id" ).getAsString(),
                    "mobile_users_id_purchaser", buyer.get( "id" ).getAsString(), "order_status", "0",
                    "consignee", "买家" + i, "detail_address", "历下区" + i + "号" );
        }
        addRow( "orders", "order_code", "D" + System.nanoTime(), "mobile_users_id", seller.get( "id" ).getAsString(),
                "mobile_users_id_purchaser", first.get( "id" ).getAsString(), "order_status", "1",
                "consignee", "买家0", "detail_address", "新家路8号" ); // 同一买家又下一单: 排最前, 不重复
        login( seller );
        MerchantMainActivity home = Robolectric.buildActivity( MerchantMainActivity.class ).setup().get();
        CustomerManagementActivity customers = open( home, home.findViewById( R.id.ll_yhgl ), CustomerManagementActivity.class );
        ListView list = (ListView) customers.findViewById( R.id.lv_customer );
        // The first page holds 20 customers; row 0 must be buyer 0, shown by consignee name and by
        // username as phone.
        AppHost.waitFor( () -> rows( list ).size() == 20 );
        assertEquals( "买家0", column( list, R.id.tv_name ).get( 0 ) );
        assertEquals( first.get( "username" ).getAsString(), column( list, R.id.tv_phone ).get( 0 ) );
        // Paging is expected to end with all 21 customers, buyer 0 still counted once.
        pageAfterAFailure( customers, list, 21 ); // 加载更多

        // Tapping row 0 opens buyer 0; the details screen is built from the started intent.
        tapRow( list, 0 );
        CustomerDetailsActivity details = Robolectric.buildActivity( CustomerDetailsActivity.class,
                shadowOf( customers ).getNextStartedActivity() ).setup().get();
        View screen = details.getWindow().getDecorView();
        // Details load asynchronously, so the wait is on the address of buyer 0's later order.
        AppHost.waitFor( () -> "新家路8号".equals( text( screen, R.id.tv_address ) ) );
        assertEquals( "买家0", text( screen, R.id.tv_name ) );
        assertEquals( first.get( "username" ).getAsString(), text( screen, R.id.tv_phoneNumber ) );
        details.findViewById( R.id.ll_phone ).performClick();
        Intent dial = shadowOf( details ).getNextStartedActivity();
        // Tapping the phone row must start an intent whose data is tel: followed by the buyer's
        // username.
        assertEquals( "tel:" + first.get( "username" ).getAsString(), dial.getData().toString() );
    }
}
