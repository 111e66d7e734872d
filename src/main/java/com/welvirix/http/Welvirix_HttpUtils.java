package com.welvirix.http;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Http utility class
 * Generic utilities for communication
 * 
 */
public final class Welvirix_HttpUtils {

	
	protected static final String gpcBASETAG    = "/base";
	protected static final String gpcAPITAG     = "/v1";
	protected static final String gpcINFOTAG    = "/info";
	protected static final String gpcAPPTAG     = "/app";
	protected static final String gpcSTATUSTAG  = "/status";
	
	/**
	 * In seconds; createHttpParams multiplies it by 1000, so 10 gives 10000 ms.
	 */
	private static int TIMEOUT = 10;

	/**
	 * Blocking network call: it can take about 20 s (10 s connect plus 10 s read) before it
	 * returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		HttpURLConnection urlConnection = null; 
		boolean hasConnectivity = false;
		try { 
			// E.g. the server URL followed by "/v1/base/app/status".
			String apiStatusUrl = Welvirix_Constants.getServerUrl() +  gpcAPITAG + gpcBASETAG + gpcAPPTAG + gpcSTATUSTAG; 
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_HttpUtils.class.toString(), "Testing connection to " + apiStatusUrl);

			URL url = new URL(apiStatusUrl); 
			urlConnection = (HttpURLConnection) url.openConnection(); 
			// Redirects are not followed, so a 3xx status gives a code other than 200 and counts
			// as unavailable.
			urlConnection.setInstanceFollowRedirects(false); 
			urlConnection.setConnectTimeout(10000); 
			urlConnection.setReadTimeout(10000); 
			urlConnection.setUseCaches(false); 
			// getInputStream also throws for status codes of 400 and above, which lands in the
			// catch and returns false.
			urlConnection.getInputStream(); // <-- throws exception if server not reachable
		
			hasConnectivity = (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK); 
		
		} catch (IOException e) { 
			// Logged whether or not debug is on; the method then returns false.
			Log.d(Welvirix_HttpUtils.class.toString(), e.toString());
		} finally { 
			if (urlConnection != null) { 
				urlConnection.disconnect(); 
			} 
		} 
		
		return hasConnectivity;		
	}
	
	
	/**
	 * Create DefaultHttpClient
	 * 
	 */
	public final static DefaultHttpClient createHttpClient() {

		//Create and initialize scheme registry 
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		SocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
		// Port 80 is the default for plain http and 443 for https.
		schemeRegistry.register(new Scheme("http", socketFactory, 80));

		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		//Create an HttpClient with the ThreadSafeClientConnManager.
		//This connection manager must be used if more than one thread will
		//be using the HttpClient.

		HttpParams httpParams = createHttpParams();

		// The shared client follows redirects, unlike isNetworkAvailable.
		HttpClientParams.setRedirecting(httpParams, true);

		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		return new DefaultHttpClient(cm, httpParams);
	}

	/**
	 * Http parameters initialization
	 * @return
	 */
	private final static HttpParams createHttpParams() {
		
		final HttpParams params = new BasicHttpParams();

		//Suggests to HttpClient whether to check for the staleness of 
		//an HttpConnection prior to each request execution. By setting this attribute 
		//to false (which takes a Boolean value) an exception may be thrown on an attempt  
		//to read or write from/to a stale HttpConnection.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
				
		//Defines the connection timeout in milliseconds. The timeout is the time waiting for a connection.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);

		//Defines the socket timeout (SO_TIMEOUT) in milliseconds, 
		//which is the timeout when waiting for a data packet.
		HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);

		//Streams are written only when the buffer is filled up. 
		//Smaller buffer size will update streams less frequently during download.
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);

		return params;
	}
	
	public static String generateUriWithParams(String pUrl, HashMap<String, String> pParams) {
		
		//Building URI with params
		Uri.Builder uriBuilder = Uri.parse(Welvirix_Constants.getServerUrl()).buildUpon();
		// path() replaces any path already in the server URL, so pUrl must be the full path, e.g.
		// "/v1/user/nickname".
		uriBuilder.path(pUrl);
		// HashMap iteration order is unspecified, so the order of query parameters can vary
		// between calls.
		for (String key : pParams.keySet()) {
			uriBuilder.appendQueryParameter(key, pParams.get(key));
		}

		//Create URI
		Uri uri = uriBuilder.build();

		if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_Http.class.toString(), "Creating HttpRequest with uri " + uri.toString());

		return uri.toString();
	}
	

}
