/*
 * Tests the feedback screen against the AppHost server. setUp starts the server, creates and logs
 * in a buyer, and builds the screen. Each test then submits text and counts that user's rows in
 * the feedback table to see what was stored. Because submission is asynchronous, a successful send
 * is awaited by watching for the activity to finish.
 */
package com.mn.dameinong.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.mn.dameinong.Accounts;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest
{
    private String mUser;
    private FeedbackActivity mScreen;

    @Before
    public void setUp() throws Exception
    {
        // Called before the account is created, so the server exists for newUser and logIn.
        AppHost.server();
        mUser = Accounts.newUser( "1" );
        Accounts.logIn( mUser, Accounts.PASSWORD );
        mScreen = Robolectric.buildActivity( FeedbackActivity.class ).setup().get();
    }

    @Test
    public void textIsSentAndTheScreenSaysSo() throws Exception
    {
        ( (EditText) mScreen.findViewById( R.id.edittext_feed_back ) ).setText( "  希望多上些有机肥  " );
        // The text was typed with padding, and the count below matches the bare text, so it is
        // expected to be stored trimmed.
        mScreen.findViewById( R.id.button_submit ).performClick();
        AppHost.waitFor( mScreen::isFinishing );
        assertEquals( "提交成功,感谢您的反馈", ShadowToast.getTextOfLatestToast() );
        assertEquals( 1, feedbacks( "希望多上些有机肥" ) );
    }

    @Test
    public void emptyTextIsRefused() throws Exception
    {
        ( (EditText) mScreen.findViewById( R.id.edittext_feed_back ) ).setText( "   " );
        mScreen.findViewById( R.id.button_submit ).performClick();
        assertEquals( "请输入反馈内容", ShadowToast.getTextOfLatestToast() );
        assertFalse( mScreen.isFinishing() );
        // null counts all of this user's rows, so no feedback of any kind was stored.
        assertEquals( 0, feedbacks( null ) );
    }

    /** The user's feedback rows on the server (with this content, or all). */
    private long feedbacks( String content )
    {
        synchronized ( AppHost.server() )
        {
            // Reads the table under the server's lock, the same lock the other helpers take before
            // touching tables.
            return AppHost.server().table( "feedback" ).stream().filter( row -> mUser.equals( row.get( "mobile_users_id" ).getAsString() )
                    && ( content == null || content.equals( row.get( "content" ).getAsString() ) ) ).count();
        }
    }
}
