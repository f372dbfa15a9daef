/*
 * Gson-mapped record for one story in the news feed: each field is filled from the JSON key named
 * in its annotation, and the getters derive display text and image paths from those fields. The
 * subject becomes the title when no title is set, and the one thumbnail file name is used for both
 * the thumbnail path and the main image path.
 */
package com.norsazo.cooper.news;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class NewsArticle {

    @SerializedName("site")
    private String site;

    @SerializedName("id")
    private String id;

    @SerializedName("thread_id")
    private String threadId;

    @SerializedName("message_id")
    private String messageId;

    @SerializedName("subject")
    private String subject;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String messageContents;

    @SerializedName("create_tsp")
    private String createdDate;

    @SerializedName("article_type")
    private String articleType;

    @SerializedName("hot_topic")
    private String hotTopic;

    @SerializedName("thumburl")
    private String thumbnailUrl;

    /** converts <code>something like THIS</code> to <code>Something Like This</code> */
    private String makeTitleCase(String input) {
        // Splits on single spaces, so leading or consecutive spaces, or an empty input, produce an
        // empty word and charAt(0) then throws; trailing spaces are dropped by split.
        String[] inputWords = input.split(" ");

        StringBuilder titleCase = new StringBuilder();
        for (String word : inputWords) {
            if (titleCase.length() > 0)
                titleCase.append(" ");

            titleCase.append(Character.toTitleCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.US));
        }

        return titleCase.toString();
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        // Underscores become spaces before title-casing, so 'MARKET_UPDATE' gives the words
        // 'MARKET' and 'UPDATE', returned as 'Market Update'.
        return makeTitleCase(subject.replace('_', ' '));
    }

    public String getTitle() {
        // A null or empty title falls back to the formatted subject.
        if (title != null && title.length() > 0) {
            return title;
        }
        
        return getSubject();
    }

    public String getThumbnailPath() {
        // Root-relative path that NewsRepository resolves against the feed URL.
        return String.format("/web/images/iphone/news/thumb/%s", thumbnailUrl);
    }

    public String getMainImagePath() {
        return String.format("/web/images/iphone/news/main/%s", thumbnailUrl);
    }

    public String getContents() {
        return messageContents;
    }

    public boolean isHotTopic() {
        // Only the text 'true', in any letter case, counts as hot; a missing hot_topic value makes
        // this throw.
        return hotTopic.equalsIgnoreCase("true");
    }

}
