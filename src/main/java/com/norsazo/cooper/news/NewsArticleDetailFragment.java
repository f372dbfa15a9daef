/*
 * Shows one news article as HTML in a WebView, looking it up by id in the shared NewsRepository.
 * The id arrives in the arguments bundle built by createArgsBundle, onCreate turns it into an
 * article, and onViewCreated fills a raw HTML template with the article title, image URL and
 * content. The repository must already hold loaded articles when onCreate runs, because
 * getArticleWithId throws otherwise.
 */
package com.norsazo.cooper.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class NewsArticleDetailFragment extends BaseFragment {

    private static final String TAG = NewsArticleDetailFragment.class.getSimpleName();

    @Inject
    NewsRepository newsRepo;

    private NewsArticle article;

    @Override
    public String getTitle() {
        // Throws if the article is null, which happens when there were no arguments or no loaded
        // article has the id.
        return article.getTitle();
    }

    public static Bundle createArgsBundle(String articleId) {
        Bundle argsBundle = new Bundle();
        // onCreate reads the id back under this same key.
        argsBundle.putString("com.norsazo.cooper.NEWS_ID", articleId);
        return argsBundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            String articleId = args.getString("com.norsazo.cooper.NEWS_ID");
            // Null when no loaded article has this id; onViewCreated then logs an error and leaves
            // the WebView empty.
            article = newsRepo.getArticleWithId(articleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // The id lets onViewCreated find the WebView again from the root view it is given.
        webView.setId(R.id.webview);
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.webview);

        if (article == null) {
            Log.e(TAG, "No news article to show");
            return;
        }

        getActivity().setTitle(article.isHotTopic() ?
                getString(R.string.title_news_article_type_hot_topics) :
                getString(R.string.title_news_article_type_news));

        // Plain text substitution replaces every occurrence of each placeholder, and the content
        // is inserted as-is. If the template cannot be read, the page is empty.
        String html = readHtmlTemplate()
                .replace("{{article_title}}", article.getTitle())
                .replace("{{article_image_url}}", newsRepo.getMainImageUrlString(article))
                .replace("{{article_content}}", article.getContents());

        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private String readHtmlTemplate() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.news_article_template);
            InputStreamReader templateReader = new InputStreamReader(inputStream, Charsets.UTF_8);
            try {
                // Reads the whole template as UTF-8; the finally block closes the reader even when
                // the read fails.
                return CharStreams.toString(templateReader);

            } finally {
                templateReader.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception whilst reading News Article Template:  " + e);
            // On any failure the template is an empty string, so the replace calls above find
            // nothing to replace.
            return "";
        }
    }

    @Override
    public String getAnalyticsName() {
        return "NewsArticleDetail";
    }
}
