package com.norsazo.cooper.infrastructure.network.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Handles the response from an HTTP request,
 * should be implemented to provide different
 * response handling based on service endpoint and request
 */
public interface ResponseHandler {
	/**
	 * WebClient calls onPreExecute, then handleResponse, then onPostExecute. An exception from any
	 * of these goes to handleException, and onPostExecute is then skipped.
	 */
	public void handleResponse(String url, HttpResponse response) throws Exception;
	public void handleException(Exception e);
	public void onPreExecute(HttpRequestBase request);
	public void onPostExecute();
}
