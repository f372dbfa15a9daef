package com.norsazo.cooper.infrastructure.network;

import android.content.Context;

/**
 * Handles a user session and associated account credentials.
 */
public interface SessionHandler {

	/**
	 * Carries one boolean: the logged-in state for isLoggedIn, or whether the attempt succeeded
	 * for the login methods.
	 */
	public interface SessionCallback {
		public void handleCallback(boolean success);
	}

	/**
	 * Returns true if an account has previously been setup on this device.
	 */
	boolean hasValidAccount();

	/**
	 * The state arrives through the callback, so callers must not assume it is known when this
	 * returns.
	 */
	void isLoggedIn(SessionCallback callbackFinished);

	/**
	 * Tries to login with the supplied credentials, creating the session if required. The result is reported
	 * through the callback.
	 */
	void tryLogin(String username, String password, SessionCallback callbackFinished);

	/**
	 * Tries to login using the saved account credentials, creating the session if required. The result is
	 * reported through the callback.
	 */
	void tryLoginWithSavedCredentials(SessionCallback callbackFinished);

	/**
	 * Ensures that the user is logged in, starting the login activity if necessary.
	 */
	void ensureLoggedIn(Context callingActivity);

	/**
	 * Resolves the supplied path into a full absolute URL by prepending the base URL as necessary.
	 */
	String resolveUrl(String absolutePath);

	/**
	 * Gets the username of the logged in user.
	 */
	String getUsername();

	/**
	 * Gets the password of the logged in user.
	 */
	String getPassword();

	/**
	 * Gets the user id of the logged in user
	 */
	long getUserId();

	/**
	 * Sets the user id of the logged in user.
	 */
	void setUserId(long userId);
	
	/**
	 * Gets the last synchronisation date.
	 */
	long getLastSyncDate();
	
	/**
	 * Sets the last synchronisation date.
	 */
	void setLastSyncDate(long syncDate);

	/**
	 * Get resolved URL for Surface Paint Spec
	 */
	String getSurfacePaintSpecUrl();

	/**
	 * Get resolved URL for Project Paint Spec
	 */
	String getProjectPaintSpecUrl();
}
