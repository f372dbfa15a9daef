/*
 * Tests the news section against the NewsServer stub. With the default feed, the grid lists two
 * stories. Switching the news-type spinner to its second entry lists the hot topics, and tapping
 * the first one shows it as an HTML page in a WebView. A malformed feed must instead put the
 * invalid-JSON subtitle in the status view. NewsServer.INSTANCE is static, so it is reset after
 * each test to drop any feed a test put in.
 */
package com.norsazo.cooper.stockist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.news.NewsArticle;
import com.norsazo.cooper.news.NewsArticleDetailFragment;
import com.norsazo.cooper.news.NewsGridFragment;
import com.norsazo.stubserver.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @After public void feed() {
        NewsServer.INSTANCE.reset();
    }

    @Test public void theNewsThenTheHotTopicsAreListedAndAnArticleOpens() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        NewsGridFragment news = (NewsGridFragment) LaunchedApp.open(home, "NEWS");
        final GridView grid = news.getGridView();
        // The grid has no adapter until the feed is loaded, so the test waits for one before
        // reading titles.
        LaunchedApp.waitFor(() -> grid.getAdapter() != null);
        assertEquals("More stockists in Wales, Our colour of the year", titles(grid.getAdapter()));

        ((Spinner) news.getView().findViewById(R.id.newsType)).setSelection(1);
        // The adapter is replaced when the hot topics arrive, so the test waits for the first
        // title to change before asserting the whole list.
        LaunchedApp.waitFor(() -> titles(grid.getAdapter()).startsWith("Spring"));
        assertEquals("Spring Trends, Five tips for painting a ceiling", titles(grid.getAdapter()));

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        NewsArticleDetailFragment article = Home.waitForScreen(home, NewsArticleDetailFragment.class);
        // The detail fragment's root view is the WebView. This reads the HTML it last loaded,
        // which must hold the heading, the main image URL on the stub server and text from the
        // body.
        String page = shadowOf((android.webkit.WebView) article.getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h1>Spring Trends</h1>")
                && page.contains("src=\"http://localhost:8765/web/images/iphone/news/main/1002.png\"")
                && page.contains("chalky whites"));
    }

    @Test public void aFeedThatCannotBeReadIsTold() throws Exception {
        // The story object lacks the colon between "id" and "1", so the feed cannot be parsed as
        // JSON.
        NewsServer.INSTANCE.put("{\"stories\": [ {\"id\" \"1\"} ]}");
        HomeActivity home = LaunchedApp.launch();
        final NewsGridFragment news = (NewsGridFragment) LaunchedApp.open(home, "NEWS");
        final String unreadable = home.getString(R.string.subtitle_news_json_invalid);
        LaunchedApp.waitFor(() -> ((TextView) news.getView().findViewById(R.id.status)).getText().toString().equals(unreadable));
    }

    /**
     * The helper joins the adapter's titles with ", ". For example, two items give "A, B", and an
     * empty adapter gives "".
     */
    private static String titles(ListAdapter adapter) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(i > 0 ? ", " : "").append(((NewsArticle) adapter.getItem(i)).getTitle());
        }
        return titles.toString();
    }
}
