/*
 * Singleton that holds the commerce domain name and builds HTTPS URIs for paths on that domain.
 */
package com.norsazo.cooper.commerce;

import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class UriFactory {
    private final String commerceDomain;

    @Inject
    public UriFactory(@Named("CommerceDomain") String commerceDomain) {
        this.commerceDomain = commerceDomain;
    }

    public String getCommerceDomain() {
        return commerceDomain;
    }

    public Uri getUriForPath(String path) {
        // The domain is inserted as an already-encoded authority, so it is used as given. The path
        // goes through the builder's path encoding, and the scheme is always https.
        return new Uri.Builder().scheme("https").encodedAuthority(commerceDomain).path(path).build();
    }
}
