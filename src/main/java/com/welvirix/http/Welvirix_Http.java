package com.welvirix.http;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http utility class
 * Http call request handler
 * 
 */
public final class Welvirix_Http {
	
	//Shared client instance
	static DefaultHttpClient gpcHttpClient = Welvirix_HttpUtils.createHttpClient();
	
	/**
	 * Execute http call
	 * @return HttpResponse 
	 * @throws Welvirix_BadRequestException 
	 */
	static HttpResponse executeHttpRequest(HttpRequestBase request) throws Welvirix_BadRequestException {
		
		if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "executing HttpRequest for: " + request.getURI().toString());

		HttpResponse response;
		try {
			// Before each request on the shared client, drops expired connections and those idle
			// over 30 s. Stale checking is off in createHttpParams, so this pruning is the only
			// cleanup before a connection is reused.
			gpcHttpClient.getConnectionManager().closeExpiredConnections();
			gpcHttpClient.getConnectionManager().closeIdleConnections(30, TimeUnit.SECONDS);

			response = gpcHttpClient.execute(request);
			
		} catch (Exception ex) {
			if (Welvirix_Constants.isDEBUG()) ex.printStackTrace();

			//If something went wrong, shut down request
			request.abort();

			throw new Welvirix_BadRequestException("Request failure: " + ex.getMessage(), ex.getStackTrace());
		}

		return response;
	}
	
	/**
	 * Set HttpRequestBase headers
	 * @param request
	 */
	static void setHttpRequestHeaders(HttpRequestBase request) {
	
		request.setHeader("Accept", "application/json");
		request.setHeader("User-Agent", Welvirix_Constants.getClientVersion());
		request.setHeader("Content-Type", "application/json");
		// A locale such as en_US is sent as "en-US".
		request.setHeader("Lang", Locale.getDefault().toString().replaceAll("_", "-"));
	}

	/**
	 * Check Http response and return a String from it.
	 * @param response
	 * @param responseFormat  
	 * @return String
	 * @throws Welvirix_BadRequestException - exception on any response other than 200.
	 */
	static String checkResponse(HttpResponse response, Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException {

		//If response is not null, process it
		if (response != null) {
			//If debug display header
			for (Header header: response.getAllHeaders()) {
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "Response header: " + header.toString());
			}

			//Get response method status
			int responseStatus = response.getStatusLine().getStatusCode();

			//Convert response content to a String
			String sResponseContent;
			String errorType = "";
			String msgs = "";

			// The body is read and parsed before the status is checked. For non-HTML formats, a
			// body that is not JSON or lacks a "meta" object throws here, whatever the status
			// code.
			try {
				//Get response content as String
				sResponseContent = EntityUtils.toString(response.getEntity());

				// HTML bodies are returned as raw text with no meta check.
				if (responseFormat != Welvirix_GetCall.Format.HTML) {
					//Build response in a JSON object
					JSONObject responseContentJson = new JSONObject(sResponseContent);

					//Check error code
					JSONObject jsonMeta = responseContentJson.getJSONObject("meta");
					// errorType and msgs are optional; if absent they stay empty in the messages
					// below.
					if (jsonMeta.has("errorType")){
						errorType = jsonMeta.getString("errorType");
					}
					if (jsonMeta.has("msgs")){
						msgs = jsonMeta.getString("msgs");
					}
				}

			} catch (ParseException pe) {
				throw new Welvirix_BadRequestException(
						"Request content parsing problem: " + pe.getMessage(), pe.getStackTrace());
			} catch (IOException iOe) {
				throw new Welvirix_BadRequestException(
						"Request content IO problem: " + iOe.getMessage(), iOe.getStackTrace());
			} catch (JSONException je) {
				throw new Welvirix_BadRequestException(
						"Request content parsing problem: " + je.getMessage(), je.getStackTrace());
			}

			//Check response status 
			switch (responseStatus) {
			//Request OK
			case HttpStatus.SC_OK:

				// Only 200 returns content; any other 2xx code falls to the default case and
				// throws.
				return sResponseContent;

			//On 400 throw bad request exception
			case HttpStatus.SC_BAD_REQUEST:
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "HTTP Code: 400");

				throw new Welvirix_BadRequestException("Request code 400: " + errorType + " ["+ msgs + "]", null);

				//On 401 throw bad request exception
			case HttpStatus.SC_UNAUTHORIZED:
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "HTTP Code: 401");

				throw new Welvirix_BadRequestException("Request code 401: " + errorType + " ["+ msgs + "]", null);

			case HttpStatus.SC_NOT_FOUND:
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "HTTP Code: 404");
				throw new Welvirix_BadRequestException("Request code 404: " + errorType + " ["+ msgs + "]", null);

				//On 500 throw bad request exception
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "HTTP Code: 500");

				throw new Welvirix_BadRequestException("Request code 500: " + errorType + " ["+ msgs + "]", null);

			default:
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "Default case for status code reached: " + response.getStatusLine().toString());

				// E.g. a 403 with no meta fields gives "Request code 403:  []".
				throw new Welvirix_BadRequestException("Request code " + responseStatus +": "+ errorType + " ["+ msgs + "]", null);

			}
		}

		// A null response yields null rather than an exception, so callers must check for it.
		return null;
	}
	
	
}
