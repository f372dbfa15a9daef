/*
 * Adapts a raw HTTP response into a streaming Gson JsonReader for subclasses. The body is decoded
 * in the entity's declared charset, or UTF-8 when none is declared, and is handed to
 * handleJsonResponse. The reader is closed, then the stream, even when parsing throws. The
 * lifecycle hooks are no-ops, so a subclass only supplies handleJsonResponse and handleException.
 */
package com.norsazo.cooper.infrastructure.network.http;

import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class DefaultJsonResponseHandler implements JsonResponseHandler
{
	@Override
	public void handleResponse(String url, HttpResponse response) throws Exception {
		HttpEntity entity = response.getEntity();
		// A response without a body throws here, and WebClient routes that exception to
		// handleException.
		if (entity == null) { throw new Exception("No entity in response."); }
		
		InputStream is = entity.getContent();
		try {
			String encoding = EntityUtils.getContentCharSet(entity);
			if (encoding == null) { encoding = HTTP.UTF_8; }
			Charset charset = Charset.forName(encoding);
			BufferedReader bis = new BufferedReader(new InputStreamReader(is, charset));
			JsonReader reader = new JsonReader(bis);
			try {
				handleJsonResponse(reader);
			} finally {
				reader.close();
			}
		} finally {
			is.close();
		}
	}

	@Override
	public void onPreExecute(HttpRequestBase request) { }

	@Override
	public void onPostExecute() { }
}
