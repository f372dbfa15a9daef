/*
 * Downloads the news feed, keeps the parsed stories in memory and hands them to callers filtered
 * by type. requestNewsArticles fetches the feed through WebClient only while no list is cached.
 * The JSON is parsed into RawNewsResponse and stored in articles, and the caller's handler
 * receives either the filtered list or a failure reason through the main-thread executor.
 * getArticleWithId and the image URL helpers read the same cached list and feed URL, and
 * getArticleWithId may only be called after a successful load.
 */
package com.norsazo.cooper.news;

import android.content.res.Resources;
import android.util.Log;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class NewsRepository {

    public static final String TAG = NewsRepository.class.getSimpleName();

    public enum ArticleType {
        NEWS(R.string.title_news_article_type_news),
        HOT_TOPICS(R.string.title_news_article_type_hot_topics);

        /**
         * String resource id for the type's display name.
         */
        final int nameRes;

        private ArticleType(int nameRes) {
            this.nameRes = nameRes;
        }

        public String getLocalizedName(Resources resources) {
            return resources.getString(nameRes);
        }
    }

    private final Executor mainThreadExecutor;

    private final WebClient webClient;
    private Gson gson = new Gson();

    private List<NewsArticle> articles;
    private final URL newsUrl;

    public static List<ArticleType> getArticleTypes() {
        // The list follows declaration order, so a type's index here equals its ordinal.
        return Arrays.asList(ArticleType.values());
    }

    /**
     * Holds the deserialised response from the server.
     */
    public class RawNewsResponse {

        /**
         * Filled from the feed's stories array.
         */
        private List<NewsArticle> stories = Lists.newArrayList();

        public List<NewsArticle> getNewsArticles() {
            return stories;
        }

    }

    @Inject
    public NewsRepository(@Threading.MainThread Executor mainThreadExecutor, WebClient webClient, @Named("NewsFeedURL") URL newsUrl) {
        this.mainThreadExecutor = mainThreadExecutor;

        this.webClient = webClient;
        this.newsUrl = newsUrl;
    }

    private void notifyHandlerOfFailure(final NewsRepositoryCallbackHandler handler, final NewsRepositoryCallbackHandler.FailureReason failureReason) {
        // The handler runs through the main-thread executor, not on the thread that reported the
        // failure.
        mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.newsArticleRepositoryFailed(failureReason);
            }
        });
    }

    private void notifyHandlerOfArticlesOfType(final NewsRepositoryCallbackHandler handler, ArticleType articleType) {
        // Throws IllegalStateException if no feed has been loaded yet.
        Preconditions.checkState(articles != null, "Articles must be set to notify handler");

        // The list is filtered before posting, so the handler receives a new list built for this
        // request.
        final List<NewsArticle> filteredArticles = filterArticles(articleType);
        mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.newsArticleRepositoryFinished(filteredArticles);
            }
        });
    }

    public void requestNewsArticles(final ArticleType articleType, final NewsRepositoryCallbackHandler handler) {
        Preconditions.checkNotNull(handler);

        // The network is used only while nothing is cached; a failed load leaves articles null, so
        // the next request tries again.
        if (articles == null) {
            webClient.get(newsUrl.toExternalForm(),
                new DefaultJsonResponseHandler() {

                    @Override
                    public void handleJsonResponse(JsonReader jsonReader) throws IOException {
                        Type rawNews = new TypeToken<RawNewsResponse>(){}.getType();

                        RawNewsResponse news = gson.fromJson(jsonReader, rawNews);

                        // Caching here lets later requests and getArticleWithId work without the
                        // network.
                        articles = news.getNewsArticles();
                        notifyHandlerOfArticlesOfType(handler, articleType);
                    }
    
                    @Override
                    public void handleException(Exception error) {
                        Log.e(TAG, "Error loading news", error);

                        // JSON parse failures are reported as JSON_SYNTAX_ERROR; any other
                        // exception is reported as NO_RESPONSE_FROM_SERVER.
                        if (error instanceof JsonSyntaxException) {
                            notifyHandlerOfFailure(handler, NewsRepositoryCallbackHandler.FailureReason.JSON_SYNTAX_ERROR);
                        } else {
                            notifyHandlerOfFailure(handler, NewsRepositoryCallbackHandler.FailureReason.NO_RESPONSE_FROM_SERVER);
                        }
                    }
                }
            );
        } else {
            notifyHandlerOfArticlesOfType(handler, articleType);
        }
    }

    private List<NewsArticle> filterArticles(ArticleType articleType) {
        List<NewsArticle> articlesOfType = Lists.newArrayList();

        for (NewsArticle article : articles) {
            // NEWS takes articles that are not hot and HOT_TOPICS takes hot ones, so each article
            // falls into exactly one type.
            boolean isArticleTypeMatch = (articleType == ArticleType.NEWS && !article.isHotTopic() ||
                    articleType == ArticleType.HOT_TOPICS && article.isHotTopic());

            if (isArticleTypeMatch) {
                articlesOfType.add(article);
            }
        }

        return articlesOfType;
    }

    public NewsArticle getArticleWithId(String articleId) {
        if (articles == null) {
            // Callers such as the detail fragment must wait until a request has loaded the feed.
            throw new IllegalStateException("getArticleWithId() can only be called once articles has been populated");
        }

        for (NewsArticle article : articles) {
            // Linear scan that returns the first article with an equal id, or null after the loop
            // when none matches.
            if (article.getId().equals(articleId)) {
                return article;
            }
        }

        return null;
    }

    private String urlStringRelativeToNewsUrl(String relativePath) {
        try {
            // The root-relative image path keeps the feed URL's scheme, host and port but replaces
            // its whole path.
            return new URL(newsUrl, relativePath).toString();
        } catch (MalformedURLException e) {
            // Callers receive null when the resulting URL is malformed.
            return null;
        }
    }

    public String getThumbnailUrlString(NewsArticle article) {
        return urlStringRelativeToNewsUrl(article.getThumbnailPath());
    }

    public String getMainImageUrlString(NewsArticle article) {
        return urlStringRelativeToNewsUrl(article.getMainImagePath());
    }

}
