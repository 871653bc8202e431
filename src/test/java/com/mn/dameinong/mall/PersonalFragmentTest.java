/*
 * Tests the mall's personal tab as a newly created buyer sees it: the header, the head picture
 * taken by camera or chosen from the gallery and then cropped, the rows that start other screens,
 * the version check and signing out. setUp syncs base data and creates a buyer. It gives the
 * buyer's server row a nickname, logs in and waits until the nickname is in preferences. Only then
 * does it build MallMainActivity on its personal page. The tests read and change the server's
 * mobile_users and app_version rows while holding the lock on the server object. The private
 * helpers at the end fetch backend paths over HTTP to check what the server stores and answers.
 */
package com.mn.dameinong.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.login.LoginActivity;
import com.mn.dameinong.login.RetrievePasswordActivity;
import com.mn.dameinong.personal.activity.AboutUsActivity;
import com.mn.dameinong.personal.activity.FeedbackActivity;
import com.mn.dameinong.personal.activity.MyPointGoodsActivity;
import com.mn.dameinong.personal.activity.UpdateInfoActivity;
import com.mn.dameinong.utils.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest
{
    private String mBuyer;
    private MallMainActivity mMall;

    @Before
    public void setUp() throws Exception
    {
        MallBuyer.sync();
        mBuyer = Accounts.newUser( "1" );
        // The nickname is written to the buyer's server row before logIn, so the login reads it
        // from there, and the write holds the server's lock like the other table accesses in this
        // file.
        synchronized ( AppHost.server() )
        {
            user().addProperty( "nickname", "老王" );
        }
        Accounts.logIn( mBuyer, Accounts.PASSWORD );
        // The mall is built only after the login has stored the nickname in preferences, so the
        // header assertions below have the value in place.
        AppHost.waitFor( () -> "老王".equals( PreferencesUtil.getString( AppApplication.getApp(), "nickname" ) ) );
        mMall = Robolectric.buildActivity( MallMainActivity.class,
                new Intent( AppApplication.getApp(), MallMainActivity.class ).putExtra( "activityPage", "personal" ) ).setup().get();
    }

    @Test
    public void headPictureFromTheCameraOrTheGalleryIsCroppedUploadedAndSavedOnTheUser() throws Exception
    {
        assertEquals( "昵称:老王", text( R.id.tv_nickname ) );
        assertEquals( "账号:" + mBuyer, text( R.id.tv_username ) );
        // External storage is reported as mounted before either picture source is tried; the crop
        // step below writes its output to a file path.
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
        // previous holds the head_url the last round ended with, so each round waits for a newer
        // upload instead of passing on the old value.
        String previous = "";
        for ( int source : new int[] { R.id.btn_take_photo, R.id.btn_choose_photo } )
        {
            // Tapping the avatar opens a popup window; this round's source button is found in the
            // popup's content view, not in the activity.
            mMall.findViewById( R.id.roundedImageView1 ).performClick();
            shadowOf( AppApplication.getApp() ).getLatestPopupWindow().getContentView().findViewById( source ).performClick();
            IntentForResult device = shadowOf( mMall ).getNextStartedActivityForResult();
            Uri photo;
            // The camera path takes the file Uri the app passed as EXTRA_OUTPUT and returns no
            // data, as a camera app does; the gallery path returns a content Uri as the result's
            // data. Either Uri must reach the crop request unchanged.
            if ( source == R.id.btn_take_photo )
            {
                assertEquals( MediaStore.ACTION_IMAGE_CAPTURE, device.intent.getAction() );
                photo = device.intent.getParcelableExtra( MediaStore.EXTRA_OUTPUT );
                shadowOf( mMall ).receiveResult( device.intent, Activity.RESULT_OK, null );
            }
            else
            {
                assertEquals( Intent.ACTION_PICK, device.intent.getAction() );
                photo = Uri.parse( "content://media/external/images/media/7" );
                shadowOf( mMall ).receiveResult( device.intent, Activity.RESULT_OK, new Intent().setData( photo ) );
            }
            // the crop app crops the picture it was given into the file it was asked to write
            IntentForResult crop = shadowOf( mMall ).getNextStartedActivityForResult();
            assertEquals( "com.android.camera.action.CROP", crop.intent.getAction() );
            assertEquals( photo, crop.intent.getData() );
            // The cropped JPEG bytes are kept so the upload can be compared byte for byte with
            // what the server later serves at head_url.
            byte[] cropped = jpeg();
            try ( OutputStream out = new FileOutputStream( ( (Uri) crop.intent.getParcelableExtra( "output" ) ).getPath() ) )
            {
                out.write( cropped );
            }
            // After the crop result the test waits for the user's head_url to change, then fetches
            // that path and expects exactly the cropped bytes.
            shadowOf( mMall ).receiveResult( crop.intent, Activity.RESULT_OK, new Intent() );

            final String before = previous;
            AppHost.waitFor( () -> !before.equals( headUrl() ) );
            assertTrue( Arrays.equals( cropped, get( headUrl() ) ) );
            previous = headUrl();
        }
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception
    {
        // Each pair is a row id and the activity class its tap must start; reading the next
        // started Intent after every click keeps one start from being checked against the next
        // row.
        Object[][] rows = { { R.id.ll_my_order, OrderListActivity.class }, { R.id.ll_my_address, EditorGoodsReceiverActivity.class },
                { R.id.ll_my_point, MyPointGoodsActivity.class }, { R.id.ll_update_info, UpdateInfoActivity.class },
                { R.id.ll_my_feedback, FeedbackActivity.class }, { R.id.ll_about_us, AboutUsActivity.class },
                { R.id.ll_reset_password, RetrievePasswordActivity.class } };
        Intent started = null;
        for ( Object[] row : rows )
        {
            mMall.findViewById( (Integer) row[ 0 ] ).performClick();
            started = shadowOf( mMall ).getNextStartedActivity();
            assertEquals( ( (Class< ? >) row[ 1 ] ).getName(), started.getComponent().getClassName() );
        }
        // Only the last Intent, from the reset-password row, is checked for the "extra" value.
        assertEquals( "PersonalActivity", started.getStringExtra( "extra" ) );
    }

    @Test
    public void myVersionSaysUpToDateOrShowsTheNewerVersion() throws Exception
    {
        mMall.findViewById( R.id.ll_my_version ).performClick();
        // With no newer app_version row, the tap ends in a toast that names the current version
        // 1.1 as up to date.
        AppHost.waitFor( () -> "当前版本:\"1.1\",已经是最新版本".equals( ShadowToast.getTextOfLatestToast() ) );

        // Version 9.7 is newer than 1.1, so the same tap must now show the update dialog; the
        // finally removes the row so later tests do not see it.
        JsonObject version = Accounts.add( "app_version", "id", "97", "platform", "0", "version", "9.7",
                "is_enforce", "0", "update_info", "新版本9.7", "link", "http://www.farm-mall.example:8080/axiom-mobile/apk/app-9.7.apk" );
        try
        {
            mMall.findViewById( R.id.ll_my_version ).performClick();
            // The wait needs the message view as well as a showing dialog, so it ends on the
            // update dialog's layout and not on some other dialog.
            AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById( R.id.textview_dialog_message ) != null );
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals( "新版本9.7", ( (TextView) dialog.findViewById( R.id.textview_dialog_message ) ).getText().toString() );
            assertEquals( "取消", ( (TextView) dialog.findViewById( R.id.button_left ) ).getText().toString() );
            assertEquals( "确定", ( (TextView) dialog.findViewById( R.id.button_right ) ).getText().toString() );
        }
        finally
        {
            Accounts.remove( "app_version", version );
        }
    }

    @Test
    public void signOutAsksThenEndsTheSessionAndOpensLogin() throws Exception
    {
        // The token is kept to prove that cancel leaves it in place and to try it against the
        // backend after sign-out.
        String token = PreferencesUtil.getString( AppApplication.getApp(), "token" );
        mMall.findViewById( R.id.ll_sign_out ).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals( "您确定退出吗？", ( (TextView) ask.findViewById( R.id.textview_dialog_message ) ).getText().toString() );
        // In this confirm dialog the right button cancels and the left one signs out, the reverse
        // of the update dialog's cancel and confirm order.
        ask.findViewById( R.id.button_right ).performClick(); // 取消
        assertEquals( token, PreferencesUtil.getString( AppApplication.getApp(), "token" ) );

        mMall.findViewById( R.id.ll_sign_out ).performClick();
        ShadowDialog.getLatestDialog().findViewById( R.id.button_left ).performClick(); // 退出
        // Sign-out clears both token and user_id from preferences and starts LoginActivity.
        AppHost.waitFor( () -> PreferencesUtil.getString( AppApplication.getApp(), "token" ) == null );
        assertNull( PreferencesUtil.getString( AppApplication.getApp(), "user_id" ) );
        assertEquals( LoginActivity.class.getName(), shadowOf( mMall ).getNextStartedActivity().getComponent().getClassName() );
        // the old token no longer opens a session
        String answer = post( "type=user&function=detail&json=%7B%7D&token=" + token );
        // The server answers the old token with code 501, which shows the session ended on the
        // server as well as in local preferences.
        assertEquals( "501", JsonParser.parseString( answer ).getAsJsonObject().get( "code" ).getAsString() );
    }

    private String text( int id )
    {
        return ( (TextView) mMall.findViewById( id ) ).getText().toString();
    }

    /**
     * Finds the buyer's mobile_users row by id under the server's lock; findFirst().get() throws
     * if the row is missing, which fails the test.
     */
    private JsonObject user()
    {
        synchronized ( AppHost.server() )
        {
            return AppHost.server().table( "mobile_users" ).stream().filter( row -> mBuyer.equals( row.get( "id" ).getAsString() ) ).findFirst().get();
        }
    }

    /**
     * getAsString throws if the user row has no head_url.
     */
    private String headUrl()
    {
        synchronized ( AppHost.server() )
        {
            return user().get( "head_url" ).getAsString();
        }
    }

    private static byte[] jpeg()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 150×150 ARGB bitmap compressed as JPEG at quality 90 gives the bytes the crop result
        // holds.
        Bitmap.createBitmap( 150, 150, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
        return out.toByteArray();
    }

    /** A GET of a path of the backend (through the proxy settings the app uses). */
    private static byte[] get( String path ) throws Exception
    {
        // head_url is a path on the backend host, so it is appended to the host root; the body is
        // copied in 8 KB chunks until read reports end of stream.
        try ( InputStream in = new URL( "http://www.farm-mall.example:8080" + path ).openStream() )
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[ 8192 ];
            for ( int n; ( n = in.read( buffer ) ) > 0; )
            {
                out.write( buffer, 0, n );
            }
            return out.toByteArray();
        }
    }

    private static String post( String form ) throws Exception
    {
        // Posts the URL-encoded form to downstream.html; the \A delimiter makes next() return the
        // whole answer as one token.
        HttpURLConnection connection = (HttpURLConnection) new URL( "http://www.farm-mall.example:8080/axiom-mobile/downstream.html" ).openConnection();
        connection.setDoOutput( true );
        connection.getOutputStream().write( form.getBytes( StandardCharsets.UTF_8 ) );
        try ( Scanner in = new Scanner( connection.getInputStream(), "UTF-8" ) )
        {
            return in.useDelimiter( "\\A" ).next();
        }
    }
}
