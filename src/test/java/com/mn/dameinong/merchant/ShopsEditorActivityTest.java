/*
 * Tests the shop editor. The first test edits the picture, name, area and address, saves, and then
 * checks that the shop header and the shop_info row on the server both show the change. The
 * ActivityController is kept so that pausing and resuming the shop screen makes it load the header
 * again. The second test starts the editor with an empty extras bundle and taps save repeatedly.
 * Each tap must refuse the first empty field with its own toast; once that field is filled, the
 * next tap reaches the next field.
 */
package com.mn.dameinong.merchant;

import static com.mn.dameinong.merchant.ShopSteps.login;
import static com.mn.dameinong.merchant.ShopSteps.newUser;
import static com.mn.dameinong.merchant.ShopSteps.open;
import static com.mn.dameinong.merchant.ShopSteps.pickPicture;
import static com.mn.dameinong.merchant.ShopSteps.text;
import static com.mn.dameinong.merchant.ShopSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopsEditorActivityTest
{
    @Test
    public void sellerChangesPictureNameAndAreaAndHisShopShowsThem() throws Exception
    {
        JsonObject seller = newUser( "2", "老店名" );
        login( seller );
        MerchantMainActivity home = Robolectric.buildActivity( MerchantMainActivity.class ).setup().get();
        home.findViewById( R.id.ll_wdsp ).performClick();
        // The controller is kept so the shop screen can be paused and resumed after the edit.
        ActivityController< MyShopsActivity > controller = Robolectric.buildActivity( MyShopsActivity.class,
                shadowOf( home ).getNextStartedActivity() ).setup();
        MyShopsActivity shop = controller.get();
        View header = shop.getWindow().getDecorView();
        AppHost.waitFor( () -> "老店名".equals( text( header, R.id.tv_shop_name ) ) );

        ShopsEditorActivity editor = open( shop, shop.findViewById( R.id.ll_storeeditor ), ShopsEditorActivity.class );
        View form = editor.getWindow().getDecorView();
        // The form is filled from the account: the name given to newUser, the principal 张三, and
        // the username (the phone) as the contact.
        assertEquals( "老店名", text( form, R.id.et_shop_name ) );
        assertEquals( "张三", text( form, R.id.et_shop_principal ) );
        assertEquals( seller.get( "username" ).getAsString(), text( form, R.id.et_user_phone ) );
        pickPicture( editor, editor.findViewById( R.id.photo ) );
        // The picture pick is followed by a crop request, which cropPicture answers.
        cropPicture( editor );
        type( editor, R.id.et_shop_name, "新店名" );
        String area = pickArea( editor );
        type( editor, R.id.et_user_address, "解放路1号" );
        editor.findViewById( R.id.bottom_panel ).performClick();
        // The editor closes only after the save succeeds, so the wait covers the server round
        // trip.
        AppHost.waitFor( editor::isFinishing );
        assertEquals( "保存成功", ShadowToast.getTextOfLatestToast() );

        // Pausing and resuming makes the shop screen load its header again, which is how the new
        // name reaches it.
        controller.pause().resume();
        AppHost.waitFor( () -> "新店名".equals( text( header, R.id.tv_shop_name ) ) );
        JsonObject saved = AppHost.server().table( "shop_info" ).stream()
                .filter( row -> row.get( "mobile_users_id" ).equals( seller.get( "id" ) ) ).findFirst().get();
        assertEquals( area, saved.get( "location" ).getAsString() );
        // The uploaded picture is stored under /upload/picture/.
        assertTrue( saved.get( "img_url" ).getAsString().startsWith( "/upload/picture/" ) );
    }

    @Test
    public void saveRefusesEachEmptyFieldInTheFormsOrder() throws Exception
    {
        login( newUser( "2", "空店" ) );
        // The extras bundle is empty, so the editor opens with every field blank.
        Intent intent = new Intent().putExtras( new Bundle() );
        ShopsEditorActivity editor = Robolectric.buildActivity( ShopsEditorActivity.class, intent ).setup().get();
        String[] toasts = { "店铺名称不能为空", "负责人不能为空", "联系方式不能为空", "所在地区不能为空", "详细地址不能为空" };
        int[] fields = { R.id.et_shop_name, R.id.et_shop_principal, R.id.et_user_phone, R.id.et_area, R.id.et_user_address };
        // Each round taps save, expects the toast for the first field still empty, and then fills
        // that field; the address is filled last, with no save tapped after it.
        for ( int i = 0; i < toasts.length; i++ )
        {
            editor.findViewById( R.id.bottom_panel ).performClick();
            assertEquals( toasts[i], ShadowToast.getTextOfLatestToast() );
            if ( fields[i] == R.id.et_area )
            {
                // The area field is filled through the picker, not by typing.
                pickArea( editor );
            }
            else
            {
                type( editor, fields[i], "1" );
            }
        }
    }

    /** The crop screen writes its picture to the file the editor named, and answers OK. */
    private static void cropPicture( Activity editor ) throws Exception
    {
        // The crop output is written in advance to the file the editor reads, in external storage,
        // so the result has a picture to load.
        FileOutputStream out = new FileOutputStream( new File( Environment.getExternalStorageDirectory(), "temporary_holder.jpg" ) );
        Bitmap.createBitmap( 8, 8, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
        out.close();
        Intent crop = shadowOf( editor ).getNextStartedActivityForResult().intent;
        // The started request must be the crop action.
        assertEquals( "com.android.camera.action.CROP", crop.getAction() );
        shadowOf( editor ).receiveResult( crop, Activity.RESULT_OK, new Intent() );
    }

    /** Picks the first province, city and district in the area picker; returns what the area row shows. */
    private static String pickArea( Activity editor )
    {
        // Opens the area picker dialog, which has one list each for province, city and district.
        editor.findViewById( R.id.rl_user_area ).performClick();
        for ( int column : new int[] { R.id.wvProvince, R.id.wvCity, R.id.wvTown } )
        {
            ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById( column );
            list.performItemClick( null, 0, 0 );
        }
        String area = text( editor.getWindow().getDecorView(), R.id.et_area );
        // A full pick shows three space-separated parts in the area row.
        assertTrue( area.split( " " ).length == 3 );
        return area;
    }
}
