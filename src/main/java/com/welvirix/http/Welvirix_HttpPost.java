package com.welvirix.http;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Http POST request handler
 */
public final class Welvirix_HttpPost {

	/**
	 * Sends a POST to the server path url with params in the query and the JSON text body as
	 * content, and returns the checked body of the answer.
	 */
	public static String doHttpPost(String url, HashMap<String, String> params, String body, Welvirix_GetCall.Format format) throws Welvirix_BadRequestException {
		HttpPost request = new HttpPost(Welvirix_HttpUtils.generateUriWithParams(url, params));
		Welvirix_Http.setHttpRequestHeaders(request);
		request.setEntity(new StringEntity(body, "UTF-8"));
		return Welvirix_Http.checkResponse(Welvirix_Http.executeHttpRequest(request), format);
	}
}
