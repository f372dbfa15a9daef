/*
 * Runs GET and POST requests asynchronously on the injected network executor and reports through a
 * ResponseHandler. Each http(s) URL gets a fresh AndroidHttpClient from the provider. Stored
 * session cookies are attached, GET redirects are followed by hand, and Set-Cookie headers are
 * written back to the CookieJar. Other URIs go to JsonClient, which requires a
 * JsonResponseHandler. For HTTP requests the handler sees onPreExecute, then handleResponse, then
 * onPostExecute; any exception in that sequence skips the remaining steps and calls
 * handleException.
 */
package com.norsazo.cooper.infrastructure.network.http;

import android.net.http.AndroidHttpClient;
import android.webkit.CookieSyncManager;

import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.JsonClient;
import com.norsazo.cooper.infrastructure.Uris;
import com.norsazo.cooper.infrastructure.network.CookieJar;
import com.google.common.base.Stopwatch;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP client that allows running GET and POST requests with a timeout property
 */
@Deprecated
@Singleton
public class WebClient {
    protected static enum HttpMethod { POST, GET }
    private final Executor executor;
    private final Provider<AndroidHttpClient> httpClientFactory;
    private final CookieJar cookieJar;
    private JsonClient jsonClient;

    @Inject
    public WebClient(@Threading.Network Executor executor, Provider<AndroidHttpClient> httpClientFactory, JsonClient jsonClient, CookieJar cookieJar) {
        this.executor = executor;
        this.httpClientFactory = httpClientFactory;
        this.jsonClient = jsonClient;
        this.cookieJar = cookieJar;
    }
    
    /**
     * A timeout of -1 fails the timeout > 0 test, so no connection timeout is set.
     */
    public void get(String url, ResponseHandler responseHandler) {
    	get(url, -1, responseHandler);
    }
    
    public void post(String url, Map<String,String> params, ResponseHandler responseHandler) {
    	post(url, -1, params, responseHandler);
    }
    
    public void get(String url, int timeout, ResponseHandler responseHandler) {
    	request(HttpMethod.GET, url, null, timeout, responseHandler);
    }
    
    public void post(String url, int timeout, final Map<String,String> params, ResponseHandler responseHandler) {
    	request(HttpMethod.POST, url, params, timeout, responseHandler);
    }
    
    private void request(final HttpMethod httpMethod, final String url,
    					 final Map<String, String> body, final int timeout, final ResponseHandler responseHandler) {
    	
    	executor.execute(new Runnable() {
			@Override
			public void run() {
				Stopwatch stopwatch = Stopwatch.createStarted();
				if (Uris.isUrlAnHttpRequest(url)) {
					executeHttpRequest(httpMethod, url, body, timeout, responseHandler);
				} else {
					// Thrown inside the executor task, so the caller of get or post does not
					// receive it and the handler is not called.
					if(!(responseHandler instanceof JsonResponseHandler)) { throw new IllegalArgumentException("request on local uri can only be called with a JsonReponseHandler"); }
					jsonClient.request(url, timeout, (JsonResponseHandler) responseHandler);
				}
				// Logs after the request has finished, since executeHttpRequest catches its own
				// exceptions.
				Logger.getLogger("JsonClient").info("Took "+stopwatch+" to load url " + url);
			}
		});
    }
    
    private void executeHttpRequest(HttpMethod httpMethod, final String url, final Map<String, String> body, final int timeout,
			ResponseHandler responseHandler) {
		AndroidHttpClient client = httpClientFactory.get();
    	try
    	{
	    	HttpRequestBase request = null;
	    	switch (httpMethod)
	    	{
	    	case POST:
	    		HttpPost postRequest = new HttpPost(url);
	    		postRequest.setEntity(buildEntity(body));
	    		request = postRequest;
	    		break;
	    	case GET:
	    		request = new HttpGet(url);
	    	}
	    	
	        HttpParams params = new BasicHttpParams();
	        // Only the connection timeout is set; a value of zero or less leaves the client's
	        // default in place.
	        if (timeout > 0) {
	        	HttpConnectionParams.setConnectionTimeout(params, timeout);
	        }
	        request.setParams(params);
	        setSessionCookies(url, request);
	        // The handler receives the request before it is sent, which lets DownloadDataHandler
	        // abort it later.
	        responseHandler.onPreExecute(request);
	        
	        HttpResponse response = null;
	        // Runs the request at most five times. Only a GET answered with 301, 302 or 307
	        // follows the Location header; after the fifth attempt, the last response is handed on
	        // even if it is a redirect.
	        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
	        	response = client.execute(request);
	        	int statusCode = response.getStatusLine().getStatusCode();
	            if (httpMethod != HttpMethod.GET || (statusCode != 301 && statusCode != 302 && statusCode != 307)) { break; }
	            URI target = URI.create(response.getFirstHeader("location").getValue());
	            // A redirect to another host drops the Cookie header so the session cookie is not
	            // sent there; a relative Location has no host and keeps it.
	            if (target.getHost() != null && !target.getHost().equalsIgnoreCase(request.getURI().getHost())) {
	            	request.removeHeaders("Cookie");
	            }
	            request.setURI(target);
	        }
	        // Cookies are stored under the originally requested URL, not the final redirect
	        // target.
	        writeSessionCookies(url, response);
	        responseHandler.handleResponse(url, response);
	        responseHandler.onPostExecute();
    	}
    	catch (Exception e)
    	{
			responseHandler.handleException(e);
		}
    	finally
    	{
    		// The client comes from the provider for each request and is closed here on both the
    		// success and failure paths.
    		client.close();
    	}
    }
    
    // SESSION COOKIE
    private void writeSessionCookies(final String url, final HttpResponse response) throws Exception {
    	for (Header header: response.getHeaders("Set-Cookie")) {
    		cookieJar.setCookie(url, header.getValue());
    	}
    	// CookieSyncManager.getInstance() requires an earlier createInstance, which
    	// SessionManager.ensureLoggedIn performs.
    	CookieSyncManager.getInstance().sync();
    }
    private void setSessionCookies(final String url, final HttpRequestBase request) {
    	String cookie = cookieJar.getCookie(url);
    	// No Cookie header is added when the jar has nothing, or only whitespace, for this URL.
    	if (cookie == null || cookie.trim().length() == 0) { return; }
    	request.addHeader("Cookie", cookie);
    }

    // DATA OBJECTS
    private HttpEntity buildEntity(Map<String, String> body) throws UnsupportedEncodingException {
    	List <NameValuePair> nvps = new ArrayList <NameValuePair>();
    	// A null body produces an empty form; each map entry becomes one URL-encoded name/value
    	// pair in the library's default charset.
    	if (body != null) {
    		for(String key : body.keySet()) {
    			nvps.add(new BasicNameValuePair(key, body.get(key)));
    		}
    	}
    	return new UrlEncodedFormEntity(nvps);
    }
}
