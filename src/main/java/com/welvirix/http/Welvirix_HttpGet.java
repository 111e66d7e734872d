package com.welvirix.http;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

/**
 * Http GET request handler
 */
public final class Welvirix_HttpGet {

	/**
	 * Sends a GET to the server path url with params in the query, and returns the checked body.
	 */
	public static String doHttpGet(String url, HashMap<String, String> params, Welvirix_GetCall.Format format) throws Welvirix_BadRequestException {
		HttpGet request = new HttpGet(Welvirix_HttpUtils.generateUriWithParams(url, params));
		Welvirix_Http.setHttpRequestHeaders(request);
		return Welvirix_Http.checkResponse(Welvirix_Http.executeHttpRequest(request), format);
	}
}
