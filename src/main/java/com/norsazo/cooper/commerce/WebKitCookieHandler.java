package com.norsazo.cooper.commerce;

import com.norsazo.cooper.infrastructure.network.CookieJar;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the commerce HTTP client's cookies in WebKit's cookie store (through {@link CookieJar}),
 * so the session opened by the account calls is also the session of the checkout web view, and
 * the reverse.
 */
@Singleton
public class WebKitCookieHandler extends CookieHandler {

    private final CookieJar cookieJar;

    @Inject
    public WebKitCookieHandler(CookieJar cookieJar) {
        this.cookieJar = cookieJar;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        String cookies = cookieJar.getCookie(uri.toString());
        // When there are no cookies for the URI, no Cookie header is added.
        if (cookies == null || cookies.length() == 0) {
            return Collections.emptyMap();
        }
        // All the cookies for the URI go in one Cookie header value.
        return Collections.singletonMap("Cookie", Collections.singletonList(cookies));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // The status line comes with a null key.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    // Each Set-Cookie value is stored on its own, keyed by the full request URI.
                    cookieJar.setCookie(uri.toString(), cookie);
                }
            }
        }
    }
}
