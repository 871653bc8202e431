/*
 * Robolectric tests of the FAQ list, reached from the chat's top-right menu after a new buyer logs
 * in. setUp waits until the list shows a seeded question title. The tests search for a keyword,
 * open an answer, go back to the chat from the menu, pull offline and refuse an empty search. menu
 * reads a TextView from the latest popup window, so each call must follow the click that opened
 * that popup.
 */
package com.mn.dameinong.technician;

import static com.mn.dameinong.ServicesTestHelp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mn.dameinong.AppHost;
import com.mn.dameinong.R;
import com.mn.dameinong.ServicesTestHelp;
import com.mn.dameinong.activity.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProblemListActivityTest
{
    private ProblemListActivity mFaq;
    private PullToRefreshListView mListView;

    /** The FAQ is reached from the technician chat's menu. */
    @Before
    public void setUp() throws Exception
    {
        AppHost.server();
        ServicesTestHelp.newBuyerLogsIn();
        MainActivity home = Robolectric.buildActivity( MainActivity.class ).setup().get();
        home.findViewById( R.id.ll_zjzx ).performClick();
        ChatDetailListActivity chat = ServicesTestHelp.started( home, ChatDetailListActivity.class );
        chat.findViewById( R.id.topRightBtn ).performClick();
        menu( R.id.problem_list ).performClick();
        mFaq = ServicesTestHelp.started( chat, ProblemListActivity.class );
        mListView = (PullToRefreshListView) mFaq.findViewById( R.id.problem_list_view );
        // The list is known to be loaded once this seeded title is shown.
        AppHost.waitFor( () -> texts( mListView, R.id.title ).contains( "玉米叶片发黄怎么办？" ) );
    }

    private static TextView menu( int id )
    {
        return (TextView) shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow().getContentView().findViewById( id );
    }

    @Test
    public void buyerSearchesReadsAnAnswerAndGoesBackToTheChat() throws Exception
    {
        ( (EditText) mFaq.findViewById( R.id.search_problem ) ).setText( "大豆" );
        mFaq.findViewById( R.id.search_button ).performClick();
        // Searching for 大豆 must narrow the list to exactly this one title, in this order.
        AppHost.waitFor( () -> texts( mListView, R.id.title ).equals( Arrays.asList( "大豆什么时候打除草剂？" ) ) );

        ServicesTestHelp.tapRow( mListView, R.id.title, "大豆什么时候打除草剂？" );
        ProblemDetailActivity detail = ServicesTestHelp.started( mFaq, ProblemDetailActivity.class );
        assertEquals( "问题详情", ( (TextView) detail.findViewById( R.id.topTitle ) ).getText().toString() );
        // The detail's content must include this phrase from the answer.
        assertTrue( ( (TextView) detail.findViewById( R.id.content ) ).getText().toString().contains( "苗后二至三片复叶期" ) );

        mFaq.findViewById( R.id.topRightBtn ).performClick();
        menu( R.id.ask_technician ).performClick();
        ServicesTestHelp.started( mFaq, ChatDetailListActivity.class );
        // Asking the technician from the menu opens the chat and finishes the FAQ screen.
        assertTrue( mFaq.isFinishing() );
    }

    @Test
    public void aFailedPullEnds() throws Exception
    {
        // Passes if the offline pull ends inside the helper; nothing else is checked.
        ServicesTestHelp.pullOffline( mListView, true );
    }

    @Test
    public void emptySearchIsRefused() throws Exception
    {
        mFaq.findViewById( R.id.search_button ).performClick();
        assertEquals( "请输入搜索内容", ShadowToast.getTextOfLatestToast() );
        // The refused search leaves the two titles loaded in setUp in place.
        assertEquals( 2, texts( mListView, R.id.title ).size() );
    }
}
