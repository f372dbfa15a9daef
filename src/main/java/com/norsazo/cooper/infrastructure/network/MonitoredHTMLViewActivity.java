package com.norsazo.cooper.infrastructure.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.LoginHelper;
import com.norsazo.cooper.infrastructure.HTMLViewActivity;

import javax.inject.Inject;

public class MonitoredHTMLViewActivity extends HTMLViewActivity {

	private static final String RAW_EXTRA_FLAGS = "BitFlags";
	/**
	 * Bit in the flags extra, tested by mask: flags 3 includes it since 3 & 1 == 1.
	 */
	public static final int FLAG_REGISTRATION_REDIRECT_NEW_ACCOUNT = 1;

	@Inject
	CookieJar cookieJar;
	@Inject
	SessionHandler sessionManager;

	private int flags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A missing extra yields 0, meaning no flags are set.
		flags = getIntent().getIntExtra(RAW_EXTRA_FLAGS, 0);

		// Get the master WebView and enable monitoring
		WebView webView = viewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Routes every navigation in this WebView through onUrlActivity.
		webView.setWebViewClient(new SessionWebClient());
	}

	/**
	 * Creates an intent to display this Activity, using the supplied view title and view URL.
	 */
	public static Intent createIntent(Context context, String viewTitle, String viewUrl) {
		Intent intent = new Intent(context, MonitoredHTMLViewActivity.class);
		intent.putExtra("Title", viewTitle);
		intent.setData(Uri.parse(viewUrl));
		return intent;
	}

	public static Intent createIntent(Context context, String viewTitle, String viewUrl, int flags) {
		Intent intent = createIntent(context, viewTitle, viewUrl);
		intent.putExtra(RAW_EXTRA_FLAGS, flags);
		return intent;
	}

	@Override
	public String getAnalyticsName() {
		return "AuthenticationPage";
	}

	/**
	 * The url is not inspected; any navigation triggers a login check, and only a logged-in result
	 * closes the activity. A check that answers after another one closed it does nothing.
	 */
	private void onUrlActivity(String url) {

		sessionManager.isLoggedIn(new SessionHandler.SessionCallback() {

			@Override
			public void handleCallback(boolean loggedIn) {
				if (loggedIn && !isFinishing()) {
					performAfterWebViewNavigate();
					finish();
				}
			}
		});

	}

	private void performAfterWebViewNavigate() {
		// sessionManager is field-injected; without it the post-login steps are skipped.
		if (sessionManager != null) {
			LoginHelper.checkAndNotifyLoggedIn(this, sessionManager);

			// If a new account was just registered:
			if ((flags & FLAG_REGISTRATION_REDIRECT_NEW_ACCOUNT) == FLAG_REGISTRATION_REDIRECT_NEW_ACCOUNT) {
				// Get rid of all cookies - this will log out the current
				// account!
				cookieJar.removeAllCookies();
				// Then allow the user to log in with their new details
				LoginHelper.startLogin(this, sessionManager, R.string.login_handler_registration);
			}
		}
	}

	/**
	 * Class used to observe the internal shouldOverrideUrlLoading method
	 */
	private class SessionWebClient extends WebViewClient {

		private ProgressDialog pd = null;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// A new dialog is created on every page start; one left by a page that has not finished
			// is dismissed first.
			if (pd != null) {
				pd.dismiss();
			}
			pd = new ProgressDialog(view.getContext());
			pd.setMessage(getString(R.string.loading_message));

			pd.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			onUrlActivity(url);
			// The login check runs alongside loading; the default return value is kept.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			onUrlActivity(url);
			super.onPageFinished(view, url);
			pd.dismiss();
		}

	}
}
