package com.norsazo.cooper.commerce;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the part of a web view's engine, which Robolectric leaves out: loads a page with WebKit's
 * cookies, follows redirects, and tells the view's WebViewClient of each page it starts and
 * finishes, as a phone's web view does.
 */
public final class Browser {

    /**
     * Matches only forms written as method="post" followed by action in double quotes.
     */
    private static final Pattern FORM_ACTION = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"");

    private Browser() {
    }

    /**
     * Loads the page that the view was last told to load.
     */
    public static String open(WebView view) throws Exception {
        return load(view, shadowOf(view).getLastLoadedUrl(), "GET");
    }

    /**
     * Submits the first form of the page, which was loaded from pageUrl.
     */
    public static String submit(WebView view, String pageUrl, String page) throws Exception {
        Matcher action = FORM_ACTION.matcher(page);
        // The result of find is not checked. With no such form, group throws
        // IllegalStateException.
        action.find();
        // The action is resolved against pageUrl so that relative actions work, and "&amp;" is
        // turned back into "&" as in an HTML attribute. The form's fields are not sent.
        return load(view, new URL(new URL(pageUrl), action.group(1).replace("&amp;", "&")).toString(), "POST");
    }

    /**
     * Taps the link of the page (loaded from pageUrl) whose text starts with linkText: the view's
     * client may take it over, or else the view loads it.
     */
    public static String tap(WebView view, String pageUrl, String page, String linkText) throws Exception {
        // The link text is quoted, so its characters match literally. href must be the only
        // attribute of the anchor, in double quotes.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(linkText)).matcher(page);
        link.find();
        String url = new URL(new URL(pageUrl), link.group(1).replace("&amp;", "&")).toString();
        // Returns null when the client takes over the link and nothing is loaded.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url) ? null : load(view, url, "GET");
    }

    /**
     * The URL of the page that the view shows.
     */
    public static String url(WebView view) {
        return view.getUrl();
    }

    private static String load(WebView view, String url, String method) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        while (true) {
            client.onPageStarted(view, url, null);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by the loop below, so each hop gets onPageStarted and has its
            // cookies stored before the next request.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                // Opening and closing the output stream sends a POST with an empty body.
                connection.getOutputStream().close();
            }
            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String value : header.getValue()) {
                        CookieManager.getInstance().setCookie(url, value);
                    }
                }
            }
            // Any 3xx is followed as a GET, and the Location header is resolved against the
            // current URL, so relative values work.
            if (status / 100 == 3) {
                url = new URL(new URL(url), connection.getHeaderField("Location")).toString();
                method = "GET";
                continue;
            }
            // For a 4xx or 5xx status, the body comes from the error stream, and that page is
            // still returned and reported as finished.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Adds the page to the view's history, which url() then reads back. The
                // payment-result check relies on this.
                shadowOf(view).pushEntryToHistory(url);
                client.onPageFinished(view, url);
                return page;
            }
        }
    }
}
