/*
 * Exercises the seller's promotion screens against the AppHost server: listing promotions, adding
 * one with a gallery picture and picked goods, changing and deleting it, refusing incomplete
 * forms, and ignoring an edit before the promotion has loaded. Robolectric does not chain screens,
 * so each step builds the next activity from the intent the previous one started and passes
 * results back with receiveResult. PromotionSteps.pick drives the goods picker the same way.
 * Server state is read with PromotionSteps.promotionOf, which returns the live row, so a reference
 * taken once later shows the changes.
 */
package com.mn.dameinong.salespromotion;

import static com.mn.dameinong.ServicesTestHelp.started;
import static com.mn.dameinong.bid.BidSteps.pickDate;
import static com.mn.dameinong.bid.BidSteps.type;
import static com.mn.dameinong.salespromotion.PromotionSteps.pick;
import static com.mn.dameinong.salespromotion.PromotionSteps.rows;
import static com.mn.dameinong.salespromotion.PromotionSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.AddSelesPromotionInfo;
import com.mn.dameinong.merchant.MerchantMainActivity;
import com.mn.dameinong.widget.photopicker.ImageBucketChooseActivity;
import com.mn.dameinong.widget.photopicker.ImageItem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelesPromotionActivityTest
{
    @Test
    public void sellerAddsChangesAndDeletesAPromotion() throws Exception
    {
        String seller = Accounts.newUser( "2" );
        // Ten products give the picker rows 0 to 9, so picking places 0 and 9 takes the two ends
        // of the list.
        for ( int i = 0; i < 10; i++ )
        {
            PromotionSteps.product( seller, "牌子" + i );
        }
        MerchantMainActivity home = Robolectric.buildActivity( MerchantMainActivity.class,
            Accounts.logIn( seller, Accounts.PASSWORD ) ).setup().get();
        home.findViewById( R.id.ll_cxhd ).performClick(); // 促销活动
        SelesPromotionActivity list = started( home, SelesPromotionActivity.class );
        ListView promotions = (ListView) list.findViewById( R.id.seles_promotion_list_view );
        // A non-null adapter means the promotion list has loaded; it is still empty at this point.
        AppHost.waitFor( () -> promotions.getAdapter() != null );

        list.findViewById( R.id.add_info ).performClick();
        // The add form is started for a result, and its intent is kept so the form's result can be
        // handed to the list later.
        ShadowActivity.IntentForResult toAdd = shadowOf( list ).getNextStartedActivityForResult();
        // The controller is kept because newIntent later delivers the gallery's answer through it.
        ActivityController< AddSelesPromotionActivity > form = Robolectric.buildActivity( AddSelesPromotionActivity.class, toAdd.intent ).setup();
        AddSelesPromotionActivity add = form.get();
        type( add, R.id.activity_name, "春耕特惠" );
        type( add, R.id.activity_detail, "复合肥限时优惠" );
        pickDate( add, R.id.start_textview_support_time, 0 );
        pickDate( add, R.id.end_textview_support_time, 7 );
        GridView grid = (GridView) add.findViewById( R.id.promotion_gridview );
        grid.performItemClick( grid.getAdapter().getView( 0, null, grid ), 0, 0 ); // 添加图片
        // The add-picture cell opens a popup, and choosing a photo there must start the gallery
        // chooser.
        shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow().getContentView().findViewById( R.id.btn_choose_photo ).performClick();
        Intent gallery = shadowOf( add ).getNextStartedActivity();
        assertEquals( ImageBucketChooseActivity.class.getName(), gallery.getComponent().getClassName() );
        form.newIntent( new Intent( add, AddSelesPromotionActivity.class ).putExtra( "image_list", picture() ) ); // 图库选好后回到本页
        add.findViewById( R.id.add_sales_textview ).performClick();
        // Checks picker rows 0 and 9 and gives both the price 139.00.
        pick( add, "139.00", 0, 9 );
        add.findViewById( R.id.add_sales ).performClick(); // 再打开选择页, 不改动: 之前选的(未显示的行也)都带回
        pick( add, null );
        // Both earlier picks survive the second, unchanged round in the picker.
        assertEquals( 2, rows( (ListView) add.findViewById( R.id.seles_promotion_list_view ) ).size() );
        add.findViewById( R.id.add_info ).performClick();
        AppHost.waitFor( add::isFinishing );
        assertEquals( "促销商品添加成功", ShadowToast.getTextOfLatestToast() );
        assertTrue( ShadowDialog.getShownDialogs().stream().noneMatch( Dialog::isShowing ) ); // 加载框都已关掉
        // The form's result is handed to the list by hand so the list reloads and shows the new
        // promotion.
        shadowOf( list ).receiveResult( toAdd.intent, shadowOf( add ).getResultCode(), shadowOf( add ).getResultIntent() );
        AppHost.waitFor( () -> rows( promotions ).size() == 1 );
        assertEquals( "商家活动名称:春耕特惠", text( rows( promotions ).get( 0 ), R.id.activity_name ) );
        JsonObject saved = PromotionSteps.promotionOf( seller );
        // The picture was uploaded, and its stored path lies under /upload/picture/.
        assertTrue( saved.get( "img_url1" ).getAsString().startsWith( "/upload/picture/" ) );
        // The second saved goods item carries the price typed in the picker.
        assertEquals( "139.00", saved.getAsJsonArray( "items" ).get( 1 ).getAsJsonObject().get( "promotion_price" ).getAsString() );

        UpdateSelesPromotionActivity update = open( list, promotions );
        update.findViewById( R.id.add_info ).performClick(); // 修改
        type( update, R.id.activity_name, "春耕大促" );
        ListView goods = (ListView) update.findViewById( R.id.seles_promotion_list_view );
        // Deleting the first goods row leaves one, and the single pick below brings the count back
        // to 2.
        rows( goods ).get( 0 ).findViewById( R.id.seles_delete ).performClick();
        update.findViewById( R.id.add_sales ).performClick(); // 添加促销商品
        pick( update, "55.00", 0 );
        assertEquals( 2, rows( goods ).size() );
        update.findViewById( R.id.add_info ).performClick(); // 完成
        // The update screen's result goes to the list, which then reloads with the new name.
        closes( list, update );
        AppHost.waitFor( () -> "商家活动名称:春耕大促".equals( text( rows( promotions ).get( 0 ), R.id.activity_name ) ) );
        // saved is the live server row, so the same reference now holds the changed items.
        JsonArray items = saved.getAsJsonArray( "items" );
        assertEquals( 2, items.size() );
        assertEquals( "55.00", items.get( 1 ).getAsJsonObject().get( "promotion_price" ).getAsString() );

        update = open( list, promotions );
        update.findViewById( R.id.add_sales ).performClick(); // 删除
        closes( list, update );
        AppHost.waitFor( () -> rows( promotions ).isEmpty() );
        // The deletion removed the promotion from the server as well as from the list.
        assertNull( PromotionSteps.promotionOf( seller ) );
    }

    @Test
    public void aNewPromotionIsRefusedForEachMissingPart() throws Exception
    {
        // Each field is filled only after its refusal has been checked, so every refusal is tested
        // in turn.
        AddSelesPromotionActivity add = Robolectric.buildActivity( AddSelesPromotionActivity.class ).setup().get();
        refused( add, "请填写活动名称" );
        type( add, R.id.activity_name, "春耕特惠" );
        refused( add, "请填写活动详情" );
        type( add, R.id.activity_detail, "复合肥限时优惠" );
        refused( add, "请选择活动开始时间" );
        pickDate( add, R.id.start_textview_support_time, 0 );
        refused( add, "请选择活动结束时间" );
        pickDate( add, R.id.end_textview_support_time, 7 );
        refused( add, "请添加促销商品" );
        // One empty goods entry is enough to get past the goods check and reach the picture check.
        ArrayList< AddSelesPromotionInfo > picked = new ArrayList< AddSelesPromotionInfo >();
        picked.add( new AddSelesPromotionInfo() );
        add.findViewById( R.id.add_sales_textview ).performClick();
        // Delivers the goods through the same result path the picker uses, under the selesInfo
        // extra.
        shadowOf( add ).receiveResult( shadowOf( add ).getNextStartedActivityForResult().intent, 289, new Intent().putExtra( "selesInfo", picked ) );
        refused( add, "促销商品图片不能为空" );
    }

    /** Submits the form and checks the refusal alone shows (the missing picture is said after the others). */
    private static void refused( AddSelesPromotionActivity add, String message )
    {
        // Reset so only toasts from this submit are counted.
        ShadowToast.reset();
        add.findViewById( R.id.add_info ).performClick();
        assertTrue( message, ShadowToast.showedToast( message ) );
        // Exactly one toast shows, so no later check's message also appears for the same submit.
        assertEquals( message, 1, ShadowToast.shownToastCount() );
        // After a refusal the submit button stays enabled and the form stays open.
        assertTrue( add.findViewById( R.id.add_info ).isEnabled() && !add.isFinishing() );
    }

    @Test
    public void aRecycledGoodsRowShowsTheFieldsItsGoodsHave() throws Exception
    {
        String seller = Accounts.newUser( "2" );
        // One product with an empty brand and one with a brand, so one row hides the brand and the
        // other shows it.
        PromotionSteps.product( seller, "" );
        PromotionSteps.product( seller, "牌子" );
        Accounts.logIn( seller, Accounts.PASSWORD );
        AddSelesPromotionActivity add = Robolectric.buildActivity( AddSelesPromotionActivity.class ).setup().get();
        add.findViewById( R.id.add_sales_textview ).performClick();
        // Both goods are picked, so the same two rows appear in the picker and in the add form.
        EditSelesPromotionActivity picker = pick( add, "9.00", 0, 1 );
        for ( Activity screen : new Activity[] { picker, add } )
        {
            ListAdapter goods = ( (ListView) screen.findViewById( R.id.seles_promotion_list_view ) ).getAdapter();
            for ( int i = 0; i < 2; i++ ) // 第 i 行用另一行的视图重绑: 品牌照样显示或隐藏
            {
                // Binding with no convert view gives the visibility the row should have.
                int shown = goods.getView( i, null, null ).findViewById( R.id.tv_brand_name ).getVisibility();
                // Binds row i into the other row's view (with 2 rows, 1 - i swaps 0 and 1), which
                // must reset the brand visibility instead of keeping the other row's.
                View recycled = goods.getView( i, goods.getView( 1 - i, null, null ), null );
                assertEquals( shown, recycled.findViewById( R.id.tv_brand_name ).getVisibility() );
            }
        }
    }

    @Test
    public void aPromotionIsNotEditedBeforeItHasLoaded() throws Exception
    {
        AppHost.server();
        // Offline, the promotion named by promotion_code cannot load.
        AppHost.offline( true );
        UpdateSelesPromotionActivity update;
        try
        {
            update = Robolectric.buildActivity( UpdateSelesPromotionActivity.class, new Intent().putExtra( "promotion_code", "P1" ) ).setup().get();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog closes once the failed load is over.
            AppHost.waitFor( () -> !loading.isShowing() );
        }
        finally
        {
            // The server is put back online even if building the screen throws, so later tests are
            // not left offline.
            AppHost.offline( false );
        }
        update.findViewById( R.id.add_info ).performClick(); // 修改: 促销没加载到
        // Both buttons keep their labels, so the tap did not switch the screen into editing.
        assertEquals( "修改", text( update.getWindow().getDecorView(), R.id.add_info ) );
        assertEquals( "删除", text( update.getWindow().getDecorView(), R.id.add_sales ) );
    }

    /** Taps the list's only promotion and waits for it to show in UpdateSelesPromotionActivity. */
    private static UpdateSelesPromotionActivity open( SelesPromotionActivity list, ListView promotions ) throws Exception
    {
        // The only promotion sits at position 0.
        promotions.performItemClick( rows( promotions ).get( 0 ), 0, 0 );
        UpdateSelesPromotionActivity update = Robolectric.buildActivity( UpdateSelesPromotionActivity.class,
            shadowOf( list ).getNextStartedActivityForResult().intent ).setup().get();
        ListView goods = (ListView) update.findViewById( R.id.seles_promotion_list_view );
        // The screen is returned only after its goods list has an adapter, which means the
        // promotion has been shown.
        AppHost.waitFor( () -> goods.getAdapter() != null );
        return update;
    }

    /** Waits for the screen to close on the server's answer and hands its result to the list. */
    private static void closes( SelesPromotionActivity list, Activity screen ) throws Exception
    {
        AppHost.waitFor( screen::isFinishing );
        // receiveResult matches this request against the intent the list started, so an intent
        // naming the same screen class is enough.
        shadowOf( list ).receiveResult( new Intent( list, screen.getClass() ), shadowOf( screen ).getResultCode(), shadowOf( screen ).getResultIntent() );
    }

    /** A picture in the phone's gallery, as the picker hands it back. */
    private static ArrayList< ImageItem > picture() throws Exception
    {
        // A 40 by 30 solid green JPEG is written under external storage, giving the add form a
        // real file to upload.
        File file = new File( Environment.getExternalStorageDirectory(), "DCIM/spring.jpg" );
        BufferedImage image = new BufferedImage( 40, 30, BufferedImage.TYPE_INT_RGB );
        for ( int x = 0; x < 40; x++ )
        {
            for ( int y = 0; y < 30; y++ )
            {
                image.setRGB( x, y, Color.GREEN.getRGB() );
            }
        }
        // Creates the DCIM folder, since ImageIO.write cannot create missing folders.
        file.getParentFile().mkdirs();
        ImageIO.write( image, "jpg", file );
        ImageItem item = new ImageItem();
        item.sourcePath = file.getPath();
        ArrayList< ImageItem > picked = new ArrayList< ImageItem >();
        picked.add( item );
        return picked;
    }
}
