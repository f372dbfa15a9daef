package com.norsazo.cooper.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.norsazo.cooper.R;

import javax.inject.Inject;

/**
 * The brand's Twitter and Facebook accounts from the resources ({@code twitterName},
 * {@code facebookPageName}, {@code facebookPageId}); an empty name means no account. Following
 * or liking opens the network's app when one is installed, otherwise its web page.
 */
public class SocialEngagement {

    private final Resources resources;

    @Inject
    public SocialEngagement(Resources resources) {
        this.resources = resources;
    }

    private String twitterName() {
        // Trimmed so that a name of only whitespace counts as empty, which means no Twitter
        // account.
        return resources.getString(R.string.twitterName).trim();
    }

    private String facebookPageName() {
        return resources.getString(R.string.facebookPageName).trim();
    }

    public boolean hasTwitterAccount() {
        return twitterName().length() > 0;
    }

    public String getTwitterHandle() {
        // For a configured name "brand" this gives "@brand". With no account it is just "@".
        return "@" + twitterName();
    }

    public boolean hasFacebookAccount() {
        return facebookPageName().length() > 0;
    }

    public String getFacebookPage() {
        return facebookPageName();
    }

    public void followOnTwitter(Activity activity) {
        activity.startActivity(createTwitterIntent(activity));
    }

    public void likeOnFacebook(Activity activity) {
        activity.startActivity(createFacebookIntent(activity));
    }

    Intent createTwitterIntent(Context context) {
        // Tries the Twitter app's user URI first and falls back to the profile page on the web.
        return createViewIntent(context, "twitter://user?screen_name=" + twitterName(),
                "https://twitter.com/" + twitterName());
    }

    /**
     * The Facebook app is only tried when the page id is configured.
     */
    Intent createFacebookIntent(Context context) {
        // Trimmed, so a page id of only whitespace counts as no id.
        String pageId = resources.getString(R.string.facebookPageId).trim();
        String webUrl = "https://www.facebook.com/" + facebookPageName();
        // Without a page id both URIs are the web URL, so the web page opens whether or not the
        // Facebook app is installed.
        return createViewIntent(context, pageId.length() > 0 ? "fb://page/" + pageId : webUrl, webUrl);
    }

    /**
     * An intent viewing appUri if some installed app handles it, otherwise viewing webUrl.
     */
    static Intent createViewIntent(Context context, String appUri, String webUrl) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        // Flags 0 means any activity that can resolve the app URI counts. When none can, the web
        // URL is used, so the intent never depends on the app being installed.
        if (!context.getPackageManager().queryIntentActivities(appIntent, 0).isEmpty()) {
            return appIntent;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
    }
}
