/*
 * Robolectric tests of the buyer's chat with the technician. setUp logs in a new buyer, seeds one
 * technician message in faqs_chat and opens the chat from the home screen, waiting until that
 * message shows. The tests send text, pull new replies, send a camera shot and a gallery picture,
 * open a picture large and move to the FAQ list. They also check failures while offline and the
 * refusal of empty text. Gallery answers MediaStore queries once registered. messagesOfUser counts
 * what the server received from the buyer.
 */
package com.mn.dameinong.technician;

import static com.mn.dameinong.ServicesTestHelp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.ServicesTestHelp;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.widget.photopicker.ImageBucketChooseActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatDetailListActivityTest
{
    /** The phone's gallery: one picture, the file the test made. */
    public static class Gallery extends ContentProvider
    {
        /**
         * Static so the provider instance Robolectric creates sees the path the test sets before
         * registering it.
         */
        static String sPicture;

        @Override
        public Cursor query( Uri uri, String[] projection, String selection, String[] args, String order )
        {
            // Ignores uri, selection, args and order; the single row has two values, so the
            // projection must name exactly two columns or addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor( projection );
            cursor.addRow( new Object[] { "1", sPicture } );
            return cursor;
        }

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public String getType( Uri uri )
        {
            return null;
        }

        @Override
        public Uri insert( Uri uri, ContentValues values )
        {
            return null;
        }

        @Override
        public int delete( Uri uri, String selection, String[] args )
        {
            return 0;
        }

        @Override
        public int update( Uri uri, ContentValues values, String selection, String[] args )
        {
            return 0;
        }
    }

    private String mUserId;
    private ChatDetailListActivity mChat;
    private PullToRefreshListView mListView;

    @Before
    public void setUp() throws Exception
    {
        AppHost.server();
        mUserId = ServicesTestHelp.newBuyerLogsIn();
        technicianSays( "您好，请问种植上遇到了什么问题？" );
        MainActivity home = Robolectric.buildActivity( MainActivity.class ).setup().get();
        home.findViewById( R.id.ll_zjzx ).performClick();
        mChat = ServicesTestHelp.started( home, ChatDetailListActivity.class );
        mListView = (PullToRefreshListView) mChat.findViewById( R.id.chat_list_view );
        AppHost.waitFor( () -> texts( mListView, R.id.left_user_content ).contains( "您好，请问种植上遇到了什么问题？" ) );
    }

    private void technicianSays( String text )
    {
        JsonObject reply = new JsonObject();
        reply.addProperty( "q_mobile_users_id", mUserId );
        // role_type "2" puts this message on the technician's side, while messagesOfUser counts
        // only role_type "1" rows.
        reply.addProperty( "role_type", "2" );
        reply.addProperty( "content_type", "1" );
        reply.addProperty( "contents", text );
        reply.addProperty( "read_status", "1" );
        AppHost.server().add( "faqs_chat", reply );
    }

    private static String picture( String name ) throws Exception
    {
        File file = new File( RuntimeEnvironment.getApplication().getCacheDir(), name );
        FileOutputStream out = new FileOutputStream( file );
        // Writes a 40 by 30 ARGB bitmap as a JPEG at quality 90 into the app's cache directory.
        Bitmap.createBitmap( 40, 30, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
        out.close();
        return file.getPath();
    }

    private View popupButton( int id )
    {
        // Reads a button from the most recent popup window, so it must follow the click that
        // opened that popup.
        return shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow().getContentView().findViewById( id );
    }

    private int messagesOfUser( String contentType )
    {
        synchronized ( AppHost.server() )
        {
            // Counts the buyer's own rows (role_type "1") of one content_type; the tests use "1"
            // for text and "2" for pictures.
            return (int) AppHost.server().table( "faqs_chat" ).stream().filter( row -> mUserId.equals( row.get( "q_mobile_users_id" ).getAsString() )
                && "1".equals( row.get( "role_type" ).getAsString() ) && contentType.equals( row.get( "content_type" ).getAsString() ) ).count();
        }
    }

    /** The user takes a photo with the camera and keeps it. */
    private void shoot() throws Exception
    {
        mChat.findViewById( R.id.take_photo ).performClick();
        popupButton( R.id.item_popupwindows_camera ).performClick();
        Intent camera = shadowOf( mChat ).getNextStartedActivityForResult().intent;
        assertEquals( MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction() );
        // Moves a fresh JPEG to the path the chat asked the camera to write to, and then delivers
        // RESULT_OK with no data intent.
        new File( picture( "shot.jpg" ) ).renameTo( new File( ( (Uri) camera.getParcelableExtra( MediaStore.EXTRA_OUTPUT ) ).getPath() ) );
        shadowOf( mChat ).receiveResult( camera, Activity.RESULT_OK, null );
    }

    @Test
    public void buyerAsksTheTechnicianInTextAndPictures() throws Exception
    {
        // Only the seeded message exists, so this pull is expected to end with the 没有更多了 toast.
        ServicesTestHelp.pull( mListView, true );
        AppHost.waitFor( () -> "没有更多了".equals( ShadowToast.getTextOfLatestToast() ) );

        ( (EditText) mChat.findViewById( R.id.user_input ) ).setText( "玉米叶子发黄怎么办" );
        mChat.findViewById( R.id.send_content ).performClick();
        AppHost.waitFor( () -> texts( mListView, R.id.right_user_content ).contains( "玉米叶子发黄怎么办" ) );
        // Exactly one text row from the buyer reached the server.
        assertEquals( 1, messagesOfUser( "1" ) );

        technicianSays( "追施尿素，每亩10公斤。" );
        ServicesTestHelp.pull( mListView, false );
        AppHost.waitFor( () -> texts( mListView, R.id.left_user_content ).contains( "追施尿素，每亩10公斤。" ) );

        shoot();
        // The camera shot counts as the buyer's first picture message.
        AppHost.waitFor( () -> messagesOfUser( "2" ) == 1 );

        // Sets the picture path before the provider is registered, so its first query already
        // returns that file.
        Gallery.sPicture = picture( "field.jpg" );
        Robolectric.setupContentProvider( Gallery.class, MediaStore.AUTHORITY );
        mChat.findViewById( R.id.take_photo ).performClick();
        popupButton( R.id.item_popupwindows_Photo ).performClick();
        // Peek leaves the request queued; its intent is kept to hand the picker's result back to
        // the chat.
        Intent pick = shadowOf( mChat ).peekNextStartedActivityForResult().intent;
        ImageBucketChooseActivity picker = ServicesTestHelp.started( mChat, ImageBucketChooseActivity.class );
        ( (GridView) picker.findViewById( R.id.gridview ) ).performItemClick( null, 0, 0 );
        picker.findViewById( R.id.finish_btn ).performClick();
        // Passes the picker's own result code and intent back as the result of the pick request.
        shadowOf( mChat ).receiveResult( pick, shadowOf( picker ).getResultCode(), shadowOf( picker ).getResultIntent() );
        AppHost.waitFor( () -> messagesOfUser( "2" ) == 2 );

        // Keeps the last visible right_iamge among the list's child views; if none is visible,
        // picture stays null and the click below throws NullPointerException.
        ListView rows = mListView.getRefreshableView();
        View picture = null;
        for ( int i = 0; i < rows.getChildCount(); i++ )
        {
            View image = rows.getChildAt( i ).findViewById( R.id.right_iamge );
            if ( image != null && image.getVisibility() == View.VISIBLE && image.isShown() )
            {
                picture = image;
            }
        }
        picture.performClick();
        final LargeImageActivity large = ServicesTestHelp.started( mChat, LargeImageActivity.class );
        AppHost.waitFor( () -> ( (ImageView) large.findViewById( R.id.large_iamge ) ).getDrawable() != null );

        // Opening the problem list from the menu also finishes the chat.
        mChat.findViewById( R.id.topRightBtn ).performClick();
        popupButton( R.id.problem_list ).performClick();
        ServicesTestHelp.started( mChat, ProblemListActivity.class );
        assertTrue( mChat.isFinishing() );
    }

    /** A failed reload and a failed upload end their waits; a message sent while the list is not loaded shows on the next load. */
    @Test
    public void failuresEndTheirWaitAndASendIsKept() throws Exception
    {
        // The pull runs offline and is expected to end; the later offline(true) covers the upload.
        ServicesTestHelp.pullOffline( mListView, false );
        AppHost.offline( true );
        try
        {
            shoot();
            AppHost.waitFor( () -> "上传失败".equals( ShadowToast.getTextOfLatestToast() ) );
            // The upload's progress dialog must be closed after the failure.
            assertFalse( ShadowDialog.getLatestDialog().isShowing() );
        }
        finally
        {
            // Restores the network even if the offline steps fail, so the send below and later
            // tests run online.
            AppHost.offline( false );
        }
        final EditText input = (EditText) mChat.findViewById( R.id.user_input );
        input.setText( "玉米叶子发黄怎么办" );
        mChat.findViewById( R.id.send_content ).performClick();
        // The cleared input marks the send as handled; the pull then has to show it in the buyer's
        // column.
        AppHost.waitFor( () -> input.getText().length() == 0 );
        ServicesTestHelp.pull( mListView, false );
        AppHost.waitFor( () -> texts( mListView, R.id.right_user_content ).contains( "玉米叶子发黄怎么办" ) );
    }

    @Test
    public void emptyTextIsRefused() throws Exception
    {
        // No text was typed; the toast appears and no buyer text row reaches the server.
        mChat.findViewById( R.id.send_content ).performClick();
        assertEquals( "请输入要发送的内容", ShadowToast.getTextOfLatestToast() );
        assertEquals( 0, messagesOfUser( "1" ) );
    }
}
