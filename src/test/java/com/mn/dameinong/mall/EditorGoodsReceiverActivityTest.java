/*
 * Covers the address book. The list opened from the personal screen marks the default address, a
 * new address's area is chosen through a three-column picker, tapping a row makes it the default,
 * and editing a row keeps its default flag. Rows are found by consignee text through
 * OrderSteps.row, and a mark counts only when it is visible with a non-zero width. The test keeps
 * the address rows as JsonObjects and reads them through value after each change, expecting the
 * server's updates to show there. A second test taps save with each field still empty and expects
 * one refusal dialog per field, in field order.
 */
package com.mn.dameinong.mall;

import static com.mn.dameinong.mall.OrderSteps.row;
import static com.mn.dameinong.mall.OrderSteps.rows;
import static com.mn.dameinong.mall.OrderSteps.text;
import static com.mn.dameinong.mall.OrderSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.ServicesTestHelp;
import com.mn.dameinong.alertdialog.bean.AddressItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorGoodsReceiverActivityTest
{
    /**
     * List view of the running test, used by address and marked. It must be set before either is
     * called.
     */
    private ListView mList;

    @Test
    public void addressesAreAddedWithTheAreaPickerEditedAndTappedToBeTheDefault() throws Exception
    {
        String buyer = OrderSteps.newBuyer();
        JsonObject home = OrderSteps.address( buyer, "张三", "370102", "和平路8号", true );
        // This is the Intent the personal screen starts from its my-address entry, and it is
        // checked to target EditorGoodsReceiverActivity.
        Intent toList = OrderSteps.fromPersonal( R.id.ll_my_address );
        assertEquals( EditorGoodsReceiverActivity.class.getName(), toList.getComponent().getClassName() );
        ActivityController< EditorGoodsReceiverActivity > list = Robolectric.buildActivity( EditorGoodsReceiverActivity.class, toList ).setup();
        mList = (ListView) list.get().findViewById( R.id.listview_address );
        AppHost.waitFor( () -> mList.getChildCount() == 1 );
        // The expected text has two spaces before the detail address.
        assertEquals( "山东省 济南市 历下区  和平路8号", text( address( "张三" ), R.id.textview_address ) );
        assertTrue( marked( "张三" ) );

        list.get().findViewById( R.id.button_new_address ).performClick();
        EditorAddressActivity add = ServicesTestHelp.started( list.get(), EditorAddressActivity.class );
        ( (EditText) add.findViewById( R.id.edittext_name ) ).setText( "李四" );
        ( (EditText) add.findViewById( R.id.edittext_phone ) ).setText( "13922223333" );
        add.findViewById( R.id.button_address ).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        pick( picker, R.id.wvProvince, "山东省" );
        pick( picker, R.id.wvCity, "济南市" );
        pick( picker, R.id.wvTown, "市中区" );
        assertEquals( "山东省 济南市 市中区", text( add, R.id.button_address ) );
        ( (EditText) add.findViewById( R.id.edittext_full_address ) ).setText( "经十路1号" );
        add.findViewById( R.id.button_commit ).performClick();
        AppHost.waitFor( add::isFinishing );
        assertEquals( "添加成功", ShadowToast.getTextOfLatestToast() );
        // get(1) is this buyer's second address, the one just added.
        JsonObject added = rows( "address", "mobile_user_id", buyer ).get( 1 );
        assertEquals( "370103", value( added, "district" ) );
        assertEquals( "1", value( added, "isdefault_address" ) );
        // A new address becomes the default and the earlier default is cleared, so only one row
        // holds "1".
        assertEquals( "0", value( home, "isdefault_address" ) );

        // Pausing and resuming makes the list load again, and it then shows two rows.
        list.pause().resume();
        AppHost.waitFor( () -> mList.getChildCount() == 2 );
        assertTrue( marked( "李四" ) && !marked( "张三" ) );
        View tapped = address( "张三" );
        // getPositionForView gives the row's adapter position, so the click lands on that address.
        mList.performItemClick( tapped, mList.getPositionForView( tapped ), 0 );
        // The tap only sends a request, so the test waits for the server row to become the default
        // before it checks the other row and the marks.
        AppHost.waitFor( () -> "1".equals( value( home, "isdefault_address" ) ) );
        assertEquals( "0", value( added, "isdefault_address" ) );
        AppHost.waitFor( () -> marked( "张三" ) && !marked( "李四" ) );

        address( "李四" ).findViewById( R.id.imageview_editor ).performClick();
        EditorAddressActivity edit = ServicesTestHelp.started( list.get(), EditorAddressActivity.class );
        // The edit screen reopens showing the area stored for that row.
        assertEquals( "山东省 济南市 市中区", text( edit, R.id.button_address ) );
        ( (EditText) edit.findViewById( R.id.edittext_name ) ).setText( "李四海" );
        edit.findViewById( R.id.button_commit ).performClick();
        AppHost.waitFor( edit::isFinishing );
        assertEquals( "李四海", value( added, "consignee" ) );
        assertEquals( "370000 370100 370103", value( added, "province" ) + " " + value( added, "city" ) + " " + value( added, "district" ) );
        // Saving an edit to a non-default address leaves it non-default. Only the consignee
        // changes, and the area codes stay as picked.
        assertEquals( "0", value( added, "isdefault_address" ) );
    }

    @Test
    public void eachEmptyFieldOfANewAddressIsRefusedWithItsDialog() throws Exception
    {
        String buyer = OrderSteps.newBuyer();
        EditorAddressActivity add = Robolectric.buildActivity( EditorAddressActivity.class ).setup().get();
        // The first refusal comes with every field empty. Each later step fills one field and
        // expects the next field's message.
        assertEquals( "请输入收货人姓名", refusal( add ) );
        ( (EditText) add.findViewById( R.id.edittext_name ) ).setText( "李四" );
        assertEquals( "请输入联系方式", refusal( add ) );
        ( (EditText) add.findViewById( R.id.edittext_phone ) ).setText( "13922223333" );
        assertEquals( "请输入所在地区", refusal( add ) );
        add.findViewById( R.id.button_address ).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        pick( picker, R.id.wvProvince, "山东省" );
        pick( picker, R.id.wvCity, "济南市" );
        pick( picker, R.id.wvTown, "历下区" );
        assertEquals( "请输入详细地址", refusal( add ) );
        assertFalse( add.isFinishing() );
        // This buyer has no address row, so none of the four taps saved anything.
        assertTrue( rows( "address", "mobile_user_id", buyer ).isEmpty() );
    }

    /** Taps 保存; the message of the dialog it shows. */
    private static String refusal( EditorAddressActivity add )
    {
        add.findViewById( R.id.button_commit ).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue( dialog.isShowing() );
        String message = ( (TextView) dialog.findViewById( R.id.textview_dialog_message ) ).getText().toString();
        // Dismissing the dialog leaves none open, so the next call's isShowing check applies to
        // the dialog that tap creates.
        dialog.dismiss();
        return message;
    }

    /** Taps the place of the area picker's column that has this name. */
    private static void pick( Dialog picker, int column, String name )
    {
        // Each column is a ListView of AddressItem entries. The first entry with this name is
        // clicked, and its position is also passed as the id.
        ListView places = (ListView) picker.findViewById( column );
        for ( int i = 0; i < places.getAdapter().getCount(); i++ )
        {
            if ( name.equals( ( (AddressItem) places.getAdapter().getItem( i ) ).getName() ) )
            {
                places.performItemClick( null, i, i );
                return;
            }
        }
        // Fails the test if no entry in the column has this name.
        throw new AssertionError( "no " + name );
    }

    private View address( String consignee )
    {
        // Returns the row view whose textview_name equals this consignee.
        return row( mList, R.id.textview_name, consignee );
    }

    /** Whether the row shows the default address's mark. */
    private boolean marked( String consignee )
    {
        View mark = address( consignee ).findViewById( R.id.imageview_checkmark );
        // A width above zero requires the row to have been laid out, so a mark that is visible but
        // never measured does not count.
        return mark.getVisibility() == View.VISIBLE && mark.getWidth() > 0;
    }
}
