/*
 * Carries a username and password to an authentication request and records the HTTP status line of
 * its response. getServiceParameters supplies the credentials as request parameters, and
 * handleResponse stores the status line for the caller to read afterwards through getStatusLine.
 */
package com.norsazo.cooper.infrastructure.network;

import android.util.Log;

import com.norsazo.cooper.infrastructure.network.http.ResponseHandler;

import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;

public class SessionLoginHandler implements ResponseHandler {

	private StatusLine statusLine = null;
	private String username;
	private String password;

	public SessionLoginHandler(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	public void handleResponse(String requestUrl, final HttpResponse response) throws Exception {
		// getStatusLine returns null until a response arrives, and it stays null if the request
		// failed with an exception.
		statusLine = response.getStatusLine();
	}

	@Override
	public void handleException(Exception e) {
		Log.e(SessionLoginHandler.class.getSimpleName(), "Could not perform authentication", e);
	}

	@Override
	public void onPreExecute(HttpRequestBase request) {
		// Remove any existing cookies before authenticating
		request.removeHeaders("Cookie");
	}

	@Override
	public void onPostExecute() {
	}

	public StatusLine getStatusLine() {
		return statusLine;
	}

	public Map<String, String> getServiceParameters() {

		// A new map is built on each call; Hashtable rejects null values, so a null username or
		// password throws NullPointerException here.
		Map<String, String> params = new Hashtable<String, String>();
		params.put("username", username);
		params.put("password", password);

		return params;
	}
}
