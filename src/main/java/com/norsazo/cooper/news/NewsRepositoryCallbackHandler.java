/*
 * Callback contract for NewsRepository requests, which report either the filtered articles or the
 * reason for failure.
 */
package com.norsazo.cooper.news;

import java.util.List;

public interface NewsRepositoryCallbackHandler {

    public enum FailureReason {
        JSON_SYNTAX_ERROR, NO_RESPONSE_FROM_SERVER;
    }

    void newsArticleRepositoryFinished(List<NewsArticle> articles);
    void newsArticleRepositoryFailed(FailureReason failureReason);

}
