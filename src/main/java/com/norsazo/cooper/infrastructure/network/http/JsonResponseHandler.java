/*
 * Extends ResponseHandler with a callback that receives the response body as a streaming Gson
 * JsonReader.
 */
package com.norsazo.cooper.infrastructure.network.http;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.text.ParseException;

public interface JsonResponseHandler extends ResponseHandler{
	public void handleJsonResponse(JsonReader reader) throws IOException, ParseException;
}
