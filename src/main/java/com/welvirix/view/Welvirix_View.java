/*
 * Shows a leaderboard as HTML in a full-screen WebView with a close button in the top-right
 * corner. onCreate builds the views and starts an LBContentUpdateTask. The task's background step
 * fetches the page by leaderboard id or schema, and its UI step hands the page to
 * loadHTMLInWebView. When online, loadHTMLInWebView caches the page in shared preferences; when
 * offline or after a failure, it shows the cached page or a bundled error page instead. The
 * WebViewClient refetches when the bundled pages' folder is reached while the network is up, and
 * sends links to other apps unless they ask to stay in-app.
 */
package com.welvirix.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.http.Welvirix_HttpUtils;
import com.welvirix.service.Welvirix_Activity;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Welvirix_View extends Welvirix_Activity {	
	// Webview vars
	private RelativeLayout layout = null; 
	private WebView mWebView	= null;
	/**
	 * Its click runs onBackPressed, so closing by button and by the back key take the same path,
	 * including the Unity notification.
	 */
	private CustomCloseButton closeButtonView = null;
	// The loading dialog of the running LBContentUpdateTask, dismissed at the latest in onDestroy
	private ProgressDialog mProgressDialog;

	/**
	 * Both are passed to loadDataWithBaseURL for every page this view shows.
	 */
	private static String mime = "text/html";
	private static String encoding = "UTF-8";

	/**
	 * Set by onPostExecute just before a load so that onPageStarted ignores the start of that one
	 * page; onPageStarted clears it again, so later page starts reach the folder check.
	 */
	private boolean firstLoad;
	/**
	 * True when the page must come from the preference cache or the bundled error page instead of
	 * the server; written by getHTMLContentFromServer on the background thread and by
	 * onReceivedError, and read by loadHTMLInWebView.
	 */
	private boolean localLoad;

	/**
	 * Used both for the button's own drawing size and for its layout params, so the two stay
	 * equal.
	 */
	private static int closeButtonWidth = 50;
	private static int closeButtonHeight = 50;

	/**
	 * Preference key for the last server page; the NOTEXIST value is the default returned when
	 * nothing was cached, and loadHTMLInWebView compares against it to pick the error page.
	 */
	private static String gpcCACHEDHTMLTAG = "CACHEHTMLKEY";
	private static String gpcCACHEDHTMLNOTEXIST = "";
	
	//Leaderboard vars
	private int leaderboardId = 0;
	private int leaderboardSchema = 0;
	/**
	 * Id and schema of the most recent fetch, so a retry from onPageStarted repeats that fetch
	 * rather than the creation extras.
	 */
	private int lastLeaderboardId;
	private int lastLeaderboardSchema;
	
	//Constants
	private static final int GPCUNKNOWN = -1;
	
    // Event Received when the activity is created
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Omit local load on creation
        localLoad = false;
        
        //Get params from creation extras
        leaderboardId     = this.getIntent().getExtras().getInt("LBIDPARAM");
        // Bundle.getInt yields 0 for a missing key, so an intent without LBIDPARAM asks for
        // leaderboard 0 by id; only an id equal to GPCUNKNOWN switches the fetch to
        // nearest-by-schema.
        leaderboardSchema = this.getIntent().getExtras().getInt("LBSCHEMAPARAM");
        
        //Context for the views, falling back to the activity itself
        Context currentContext = Welvirix_Constants.getServiceContext();
        if (currentContext == null)
        {
        	currentContext = this;
        }
        
        //Create views, apply params and add views to activity
        mWebView = new WebView(currentContext);
        closeButtonView = new CustomCloseButton(currentContext, closeButtonWidth, closeButtonHeight);
        closeButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBackPressed();
            }
        });
       
        //Create views
        layout = new RelativeLayout(this);
        // The root layout is added with addContentView on top of any content the base activity
        // already set.
        addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
       
        //Layout Specification  
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(webViewParams); 
        layout.addView(mWebView);
               
        RelativeLayout.LayoutParams closeButtonViewParams = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
        closeButtonViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonViewParams.setMargins(0, 0, 3, 0);
        closeButtonView.setLayoutParams(closeButtonViewParams);
        // Added after the WebView, so the RelativeLayout draws the button above the page,
        // right-aligned with a 3 pixel right margin.
        layout.addView(closeButtonView);
                
        //Web view behaviour  
        mWebView.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon){	
        		if (Welvirix_Constants.isDEBUG())
        		{
        			Log.d(Welvirix_View.class.toString(), "Loading web: " + url + " [FirstLoad: " + (firstLoad?"TRUE":"FALSE") + "]" + " [LocalLoad: " + (localLoad?"TRUE":"FALSE") + "]");
        		}
        		
        		//Skip the first load; on reaching the local page with network available, reload from server
        		if (firstLoad)
        		{
        			firstLoad = false;
        		}
            	else if (url.compareTo("file:///android_asset/welvirix_www/") == 0 && Welvirix_HttpUtils.isNetworkAvailable(Welvirix_Constants.getServiceContext()))
            	{
            		// Only the exact folder URL matches, not a file inside it such as the error
            		// page; when it does, the view steps back and a new task refetches with the
            		// last id and schema, showing its own loading dialog.
            		mWebView.stopLoading();
             		mWebView.clearView();
             		if (mWebView.canGoBack())
             		{
             			mWebView.goBack();
             		}
             		new LBContentUpdateTask().execute(lastLeaderboardId, lastLeaderboardSchema);        		
            	} 
        	}
        	            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
            	if (Welvirix_Constants.isDEBUG())
        		{
            		Log.d(Welvirix_View.class.toString(), "failed: " + failingUrl + ", error code: " + errorCode + " [" + description + "]");
        		}

            	// A failed load is replaced: the view steps back past the failing page, and since
            	// localLoad is now true, loadHTMLInWebView shows the cached page or the bundled
            	// error page.
            	mWebView.stopLoading();
         		mWebView.clearView();
         		if (mWebView.canGoBack())
         		{
         			mWebView.goBack();
         		}
         		
         		localLoad = true;
            	
            	if (Welvirix_Constants.isDEBUG())
            	{
            		Log.d(Welvirix_View.class.toString(), "Loading web from error event: [FirstLoad: " + (firstLoad?"TRUE":"FALSE") + "]" + " [LocalLoad: " + (localLoad?"TRUE":"FALSE") + "]");
            	}
             	
             	// firstLoad is not set here, so the start of this replacement page is not skipped
             	// and goes through the folder check in onPageStarted.
             	loadHTMLInWebView(null);
            	
                super.onReceivedError(mWebView, errorCode, description, failingUrl);
            }
            
            @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
            { 
            	// Returning false lets the WebView load the URL itself; true means the URL was
            	// handed to another app.
            	boolean overrideLoading = false;
            	try
            	{
            		if (Welvirix_Constants.isDEBUG())
            		{
            			Log.d(Welvirix_View.class.toString(), "shouldOverrideUrlLoading: " + "Checking url: "  + url);	
            		}
            		
            		Uri uri = Uri.parse(url);
            		String gpcViewParam = uri.getQueryParameter("gpcview");
            		// For example, a link ending in ?gpcview=INAPP stays in this view (case is
            		// ignored), while the same link without that parameter is opened by an
            		// ACTION_VIEW intent.
            		if (gpcViewParam == null || !gpcViewParam.equalsIgnoreCase("inapp"))
            		{
            			Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            			startActivity(i);

            			// Set only after startActivity returns, so if parsing or startActivity
            			// throws, the flag stays false and the WebView loads the URL itself.
            			overrideLoading = true;
            		}		
            	}
            	catch (Exception e) 
            	{
            		if (Welvirix_Constants.isDEBUG())
        			{
            			e.printStackTrace();
        			}
    			}
            	
            	return overrideLoading; 
            }
        });
        
        mWebView.setWebChromeClient(new WebChromeClient());
        //disable the scrollbar show up on right side
        mWebView.setVerticalScrollBarEnabled(false);

        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.setBackgroundColor(Color.parseColor("#524f4f"));

        WebSettings webSettings  = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 1048576 bytes is 1 MB of application cache; LOAD_DEFAULT lets the WebView reuse cached
        // resources under normal HTTP caching.
        webSettings.setAppCacheMaxSize(1048576);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    	
		mWebView.setVisibility(View.VISIBLE);
		closeButtonView.setVisibility(View.VISIBLE);
        
		// The first fetch uses the creation extras; its loading dialog stays up until
		// onPostExecute.
		new LBContentUpdateTask().execute(leaderboardId, leaderboardSchema);
	}
    
    @Override 
    protected void onResume()
    {
    	super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
    	// A request still running when the screen closes loses its dialog with the screen
    	if (mProgressDialog != null)
    	{
    		mProgressDialog.dismiss();
    	}
    	super.onDestroy();
    }
        
    @Override
    public void onBackPressed()
    {
    	// super.onBackPressed finishes the activity first; the Unity call stack count and close
    	// event follow only for the Unity running source.
    	super.onBackPressed();
    	
    	//If the source of the call is from Unity
    	if (Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY)
    	{
	    	//Calculate call stacking
	        Welvirix_Constants.addStackCall();
	        if (Welvirix_Constants.isDEBUG())
			{
	        	Log.d(Welvirix_View.class.toString(), "Increasing call stack from close button action");
			}
	        
	        //Send the call
	        Welvirix_UnityJavaFacade.sendCloseDashboardEvent();
    	}
    }
            
    /**
     * Runs on the task's background thread. An id equal to GPCUNKNOWN (-1) fetches the nearest
     * leaderboard for the schema; any other id fetches that leaderboard's hierarchy. When the
     * service is inactive or the call throws, it returns null and sets localLoad so the UI step
     * falls back to the cache. Otherwise localLoad stays false, whatever the call returns.
     */
    private String getHTMLContentFromServer (int leaderboardId, int leaderboardSchema)
    {   
    	String html = null;
    	
    	if (Welvirix_Constants.isDEBUG())
    	{
    		Log.d(Welvirix_View.class.toString(), "Enter in getHTMLContentFromServer with id: " + leaderboardId + " and schema: " + leaderboardSchema);
    	}
    	
    	//Store actual params as last call data
    	lastLeaderboardId = leaderboardId;
		lastLeaderboardSchema = leaderboardSchema;
		    		
		//Get the leaderboard info from server
		if (Welvirix_Constants.isDEBUG())
		{
			Log.d(Welvirix_ServiceController.class.toString(), "Trying to launch the Welvirix web view");
		}
		
		try 
		{
			//If service is active, act as online
			localLoad = false;
			if (Welvirix_Constants.isServiceActive())
			{
				if (leaderboardId != GPCUNKNOWN)
				{
					Welvirix_GetHierarchyLeaderboardByIdCall getHierarchyLBCall = new Welvirix_GetHierarchyLeaderboardByIdCall();
					html = getHierarchyLBCall.runCall(leaderboardId, Welvirix_GetCall.Format.HTML);
				}
				else
				{
					Welvirix_GetNearestLeaderboardByIdCall getNearestLBCall = new Welvirix_GetNearestLeaderboardByIdCall();
					html = getNearestLBCall.runCall(leaderboardSchema, Welvirix_GetCall.Format.HTML);
				}
			}
			else
			{
				// The exception is only printed, not thrown; the view falls back to local content.
				Welvirix_NotInitializationException ex = new Welvirix_NotInitializationException("showHTMLView");
				ex.printStackTrace();
				
				localLoad = true;
			}
		} 
		catch (Exception e) 
		{
			localLoad = true;
			if (Welvirix_Constants.isDEBUG())
			{
				e.printStackTrace();
			}
		}
    			
		return html;
    }
        
    /**
     * Load provided html/local into a webview (into an activity layout)
     * @param html
     */
    private void loadHTMLInWebView(String html)
    {
    	if (Welvirix_Constants.isDEBUG())
    	{
    		Log.d(Welvirix_View.class.toString(), "Enter in loadHTMLInWebView: " + html);
    	}
    	
    	//Get the preferences for load the leaderboard cached, through the context the views were
    	//built with: the service context, or this activity when there was none
		SharedPreferences myPrefs = mWebView.getContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
    			
		String baseUrl = null;
		
		//If ist local load, and we has an leaderboard cached,
		//load it, else load default local html
		if (!localLoad)
		{
			if (Welvirix_Constants.isDEBUG())
			{
				Log.d(Welvirix_View.class.toString(), "Getting leaderboard from server");
			}
			
			baseUrl = Welvirix_Constants.getServerUrl();

			//Cache html in preferences as string
			SharedPreferences.Editor editor = myPrefs.edit();
			// commit writes synchronously on the UI thread, and each online load overwrites the
			// previous cached page.
			editor.putString(gpcCACHEDHTMLTAG, html);
			editor.commit();
		}
		else
		{
			html = myPrefs.getString(gpcCACHEDHTMLTAG, gpcCACHEDHTMLNOTEXIST);
			if (html.compareTo(gpcCACHEDHTMLNOTEXIST) == 0)
			{
				if (Welvirix_Constants.isDEBUG())
				{
					Log.d(Welvirix_View.class.toString(), "Getting local default leaderboard");
				}
				
				//If its first time you use the internet, and have no internet in the moment
				//load error html page from local files
				baseUrl = "file:///android_asset/welvirix_www/";
				
				// With the asset folder as base URL, the error page's relative links and resources
				// resolve inside the bundled folder, and a link to the folder itself triggers the
				// retry in onPageStarted.
				String assetFileName = "welvirix_www/errorpage.html";
		    	InputStream input;
				try 
				{
					input = mWebView.getContext().getAssets().open(assetFileName);
					html = Welvirix_Utils.convertStreamToString(input);
				} 
				catch (IOException e) 
				{
					html = "";
					e.printStackTrace();
				}
			}
			else
			{
				if (Welvirix_Constants.isDEBUG())
				{
					Log.d(Welvirix_View.class.toString(), "Getting cached leaderboard");
				}
				
				baseUrl = Welvirix_Constants.getServerUrl();
			}
		}
		
		//Show html content
		if (Welvirix_Constants.isDEBUG())
		{
			Log.d(Welvirix_View.class.toString(), "[AsyncTask_onPostExecute] Html: " + html);
		}
		mWebView.loadDataWithBaseURL(baseUrl, html, mime, encoding, null);
    }
    
    // LBContentUpdateTask *********************************************
    /**
     * Leaderboard Content Update Task.
     *
     * This class contains all the logic for async load the leaderboard
     */
    private class LBContentUpdateTask extends AsyncTask<Integer, Void, String> 
    {
        @Override
        protected void onPreExecute()
        {
        	// Runs on the UI thread before the fetch; the dialog is kept in the field so
        	// onPostExecute and onDestroy can dismiss it.
        	mProgressDialog = new ProgressDialog(Welvirix_View.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
        }
         
        @Override
        protected String doInBackground(Integer... params)
        {
        	// params must hold the id first and the schema second, as both execute calls pass
        	// them.
        	int leaderboardId = params[0];
        	int leaderboardSchema = params[1];
        	String html = getHTMLContentFromServer(leaderboardId, leaderboardSchema);
        	return html;
        }
     
        @Override
        protected void onPostExecute(String htmlContent)
        {
        	// The screen was closed meanwhile: its views and the dialog are gone
        	if (isDestroyed())
        	{
        		return;
        	}
        	// Set just before loading, so onPageStarted skips this page's own start.
        	firstLoad = true;
        	loadHTMLInWebView(htmlContent);
        	
            // The dialog closes once the load is queued, not when the page has finished rendering.
            mProgressDialog.dismiss();
        }
    }
}
