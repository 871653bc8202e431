/*
 * Robolectric tests for the farming knowledge list. Each test starts from a newly registered buyer
 * who opens the list from the home tile and waits for a seeded article. They check that a pull
 * shows a new article and that a further pull reports no more items, that search narrows the list,
 * and that a tapped row opens its detail page. They also check that a failed pull ends and that an
 * empty search is refused.
 */
package com.mn.dameinong.knowledge;

import static com.mn.dameinong.ServicesTestHelp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeListActivityTest
{
    /**
     * The list screen every test starts from, opened in setUp.
     */
    private KnowledgeListActivity mList;
    /**
     * The pull-to-refresh view of that list, whose row titles the tests read.
     */
    private PullToRefreshListView mListView;

    @Before
    public void setUp() throws Exception
    {
        AppHost.server();
        // A fresh buyer each time, so state left by other tests does not affect the list.
        ServicesTestHelp.newBuyerLogsIn();
        MainActivity home = Robolectric.buildActivity( MainActivity.class ).setup().get();
        home.findViewById( R.id.ll_nyzs ).performClick();
        mList = ServicesTestHelp.started( home, KnowledgeListActivity.class );
        mListView = (PullToRefreshListView) mList.findViewById( R.id.knowledge_list_view );
        // The seeded article's title proves the first load has finished before any test runs.
        AppHost.waitFor( () -> texts( mListView, R.id.title ).contains( "玉米春播要点" ) );
    }

    @Test
    public void buyerPullsSearchesAndReadsAnArticle() throws Exception
    {
        JsonObject article = new JsonObject();
        article.addProperty( "title", "小麦冬前管理" );
        article.addProperty( "content", "冬前浇好封冻水，防止麦苗受冻。" );
        article.addProperty( "img_url1", "/upload/knowledge/k3.jpg" );
        // Status "1" is what the backend row carries for an article that is meant to be listed.
        article.addProperty( "status", "1" );
        AppHost.server().add( "agriculture_knowledge", article );
        // A pull with true reloads the list and must show the new article; the wait also requires
        // the refresh to have ended.
        ServicesTestHelp.pull( mListView, true );
        AppHost.waitFor( () -> texts( mListView, R.id.title ).contains( "小麦冬前管理" ) && !mListView.isRefreshing() );

        // A pull with false asks for more rows and must end with the no-more toast.
        ServicesTestHelp.pull( mListView, false );
        AppHost.waitFor( () -> "没有更多了".equals( ShadowToast.getTextOfLatestToast() ) );

        ( (EditText) mList.findViewById( R.id.search_knowledge ) ).setText( "水稻" );
        mList.findViewById( R.id.search_button ).performClick();
        // The search result must be exactly one title, not merely contain it.
        AppHost.waitFor( () -> texts( mListView, R.id.title ).equals( Arrays.asList( "水稻育秧管理" ) ) );

        // Taps the row whose title view has this text.
        ServicesTestHelp.tapRow( mListView, R.id.title, "水稻育秧管理" );
        KnowledgeDetailActivity detail = ServicesTestHelp.started( mList, KnowledgeDetailActivity.class );
        assertEquals( "知识详情", ( (TextView) detail.findViewById( R.id.topTitle ) ).getText().toString() );
        assertEquals( "水稻育秧管理", ( (TextView) detail.findViewById( R.id.detail_title_text ) ).getText().toString() );
        // Only part of the article body is checked, since the full text is long.
        assertTrue( ( (TextView) detail.findViewById( R.id.content ) ).getText().toString().contains( "二叶一心期" ) );
    }

    @Test
    public void aFailedPullEnds() throws Exception
    {
        // A pull that cannot reach the backend must still end.
        ServicesTestHelp.pullOffline( mListView, true );
    }

    @Test
    public void emptySearchIsRefused() throws Exception
    {
        // Searching with an empty box only shows a toast.
        mList.findViewById( R.id.search_button ).performClick();
        assertEquals( "请输入搜索内容", ShadowToast.getTextOfLatestToast() );
        // The list keeps what it showed before.
        assertTrue( texts( mListView, R.id.title ).contains( "玉米春播要点" ) );
    }
}
