/*
 * Builds the Connect tab's list of social buttons from two sources: Facebook and Twitter go
 * through SocialEngagement, which can open the network's app, and every other entry is a plain web
 * link made from a resource string plus a fixed URL prefix. getSocialInteractions makes a fresh
 * list on each call. Each SocialInteraction reads its colour, title and icon from resource ids
 * only when asked. Its click runnable builds the intent at tap time and starts it from the
 * injected context.
 */
package com.norsazo.cooper.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.norsazo.cooper.R;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;

/**
 * The social buttons of the Connect tab: one per network or web site configured in the resources
 * (an empty name or URL leaves its button out). A tap opens the page.
 */
public class SocialInteractions {

    /**
     * Shared by the list builder and every inner SocialInteraction. Because it is not an Activity
     * when injected from InfrastructureModule, started activities need the new-task flag.
     */
    private final Context context;
    private final SocialEngagement socialEngagement;

    @Inject
    public SocialInteractions(Context context, SocialEngagement socialEngagement) {
        this.context = context;
        this.socialEngagement = socialEngagement;
    }

    /**
     * The order is fixed: Facebook, Twitter, YouTube, Instagram, Pinterest, Weibo, website,
     * promotions. For example, if only twitterName and brandWebsiteUrl are set, the list is
     * [Twitter, website].
     */
    public List<SocialInteraction> getSocialInteractions() {
        List<SocialInteraction> interactions = Lists.newArrayList();

        if (socialEngagement.hasFacebookAccount()) {
            interactions.add(new SocialInteraction(R.color.connect_facebook_button, R.string.connect_facebook,
                    R.drawable.ic_social_facebook) {
                // Calls SocialEngagement at tap time, not when the list is built, so the
                // installed-app check reflects the device at that moment.
                @Override Intent createIntent() {
                    return socialEngagement.createFacebookIntent(context);
                }
            });
        }
        if (socialEngagement.hasTwitterAccount()) {
            interactions.add(new SocialInteraction(R.color.connect_twitter_button, R.string.connect_twitter,
                    R.drawable.ic_social_twitter) {
                @Override Intent createIntent() {
                    return socialEngagement.createTwitterIntent(context);
                }
            });
        }
        addWebInteraction(interactions, R.string.youtubeUserName, "https://www.youtube.com/user/",
                R.color.connect_youtube_button, R.string.connect_youtube, R.drawable.ic_social_youtube);
        addWebInteraction(interactions, R.string.instagramPageName, "https://www.instagram.com/",
                R.color.connect_instagram_button, R.string.connect_instagram, R.drawable.ic_social_instagram);
        addWebInteraction(interactions, R.string.pinterestPageName, "https://www.pinterest.com/",
                R.color.connect_pinterest_button, R.string.connect_pinterest, R.drawable.ic_social_pinterest);
        addWebInteraction(interactions, R.string.sinaWeiboPageName, "https://weibo.com/",
                R.color.connect_sinaweibo_button, R.string.connect_sinaweibo, R.drawable.ic_social_sinaweibo);
        // The empty prefix means the website and promotions resources must each hold a complete
        // URL, scheme included.
        addWebInteraction(interactions, R.string.brandWebsiteUrl, "",
                R.color.connect_website_button, R.string.connect_visit_website, R.drawable.ic_social_web);
        addWebInteraction(interactions, R.string.brandPromotionsUrl, "",
                R.color.connect_promotions_website_button, R.string.connect_visit_promotions, R.drawable.ic_social_promotions);

        return interactions;
    }

    /**
     * Adds a button opening urlPrefix followed by the configured name, if the name is not empty.
     */
    private void addWebInteraction(List<SocialInteraction> interactions, int nameRes, String urlPrefix,
            int colourRes, int titleRes, int iconRes) {
        // Trimming makes a whitespace-only resource count as empty, so that button is left out.
        String name = context.getString(nameRes).trim();
        if (name.length() == 0) {
            return;
        }
        final Uri uri = Uri.parse(urlPrefix + name);
        interactions.add(new SocialInteraction(colourRes, titleRes, iconRes) {
            @Override Intent createIntent() {
                return new Intent(Intent.ACTION_VIEW, uri);
            }
        });
    }

    /**
     * One social button: its colour, title and icon, and what a tap does.
     */
    public abstract class SocialInteraction {

        /**
         * Only resource ids are kept. The non-static inner class resolves them through the
         * enclosing context on each getter call.
         */
        private final int colourRes;
        private final int titleRes;
        private final int iconRes;

        SocialInteraction(int colourRes, int titleRes, int iconRes) {
            this.colourRes = colourRes;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        /**
         * Must return a new Intent on every call, because the click runnable adds a flag to it.
         */
        abstract Intent createIntent();

        public int getInteractionColour() {
            return context.getResources().getColor(colourRes);
        }

        public CharSequence getInteractionTitle() {
            return context.getText(titleRes);
        }

        public Drawable getInteractionIcon() {
            return context.getResources().getDrawable(iconRes);
        }

        /**
         * Started from the injected application context, so in a new task.
         */
        public Runnable getOnClickRunnable() {
            // Each run builds a new intent, so repeated taps never share a mutated one.
            return new Runnable() {
                @Override
                public void run() {
                    context.startActivity(createIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            };
        }
    }
}
