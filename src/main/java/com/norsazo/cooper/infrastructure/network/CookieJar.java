/*
 * Wraps the platform WebView cookie store so that a written cookie is synced straight after the
 * write, a read syncs first, and a removal syncs both before and after. The constructor must run
 * before any other method, since CookieSyncManager.getInstance requires createInstance to have
 * been called.
 */
package com.norsazo.cooper.infrastructure.network;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieJar {

	public CookieJar(Context appContext) {
		CookieSyncManager.createInstance(appContext);
	}

	private void syncCookies() {
		CookieSyncManager.getInstance().sync();
	}

	public void setCookie(String url, String cookie) {
		CookieManager.getInstance().setCookie(url, cookie);
		syncCookies();
	}

	public String getCookie(String url) {
		syncCookies();
		return CookieManager.getInstance().getCookie(url);
	}

	public void removeAllCookies() {
		syncCookies();
		CookieManager.getInstance().removeAllCookie();
		syncCookies();
	}
}
