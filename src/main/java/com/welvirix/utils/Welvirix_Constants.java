/*
 * Keeps the SDK's process-wide state in static fields: the Android context and current activity,
 * client credentials, the server URL, service flags, a counter of pending calls and the single
 * local player. Callers set the context first. init then builds the local player from stored
 * preferences and refreshes it from the server, and shutDown writes it back. checkConfigValues
 * loads the properties and reports whether all three credentials are filled. setServerUrl picks
 * the endpoint from the properties setting or the debug flag.
 */
package com.welvirix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.Welvirix_PropertiesManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;

public class Welvirix_Constants {

	public static final String SYSTEM_OS = "ANDROID";

	/**
	 * Forms the last part of the string built by getClientVersion.
	 */
	public static final String SDK_VERSION = "Android_0.06.00";
	public static final String GPCSHAREDPREFS = "WelvirixSharedPreferences";
	
	private static boolean DEBUG = false;
	/**
	 * Chooses the lab endpoint in setServerUrl when no URL comes from the properties.
	 */
	private static boolean DEBUGSERVER = false;
	private static String clientId,
						  consumerKey,
						  consumerSecret;
	
	private static boolean SERVICEACTIVE = false;
	private static boolean LOCATIONSERVICEACTIVE = false;
	
	private static Context serviceContext;
	private static String SERVERURL;
	private static int CALLSTACKCOUNTER;
	private static Activity currentActivity;
	
	/**
	 * Empty marker for a setting that was never given; credentials and serverUrlSetting are
	 * compared against it.
	 */
	private static final String NOTINITVALUE = "";
	public static final String NULLSTRING = "null";

	/*** Properties section ***/
	public static String	clientIdTag 		 	= "clientId",
							consumerKeyTag 		= "consumerKey",
							consumerSecretTag 	= "consumerSecret",
							serverUrlTag		= "serverUrl";
	/**
	 * The server URL from the properties file; empty when the file sets none.
	 */
	public static String	serverUrlSetting	= NOTINITVALUE;
	
	private static String 	propertiesFilename		= "geosophicsdk.properties";
	public static String 	propertiesPath			= propertiesFilename;
	/*** Properties section ***/
	
	/*** Running source section ***/
	public enum RunningSource {NATIVE, UNITY};
	public static RunningSource runningSource;
	
	/**
	 * Empty for native runs; when set, it is placed in the middle of the client version string.
	 */
	private static String	nonNativeClientVersion	= "";
	/*** Running source section ***/
	
	/*** Player section ***/
	public static Welvirix_LocalPlayer localPlayer;
	/*** Player section ***/
		
	public static void init(RunningSource newRunningSource) {
		
		// Needs setContext to have run, since the constructor reads preferences through the
		// service context.
		localPlayer = new Welvirix_LocalPlayer();
		// Server values overwrite the stored ones right after they are loaded.
		if (localPlayer != null) localPlayer.updateFromServer();
	}
	
	public static void shutDown() {
		// Persists the player, including any server updates, under the preferences key; does
		// nothing before init.
		if (localPlayer != null) localPlayer.storeData();
	}
	
	public static void setContext(Context context) {
		serviceContext = context;
	}
	
	public static Context getServiceContext() {
		return serviceContext;
	}
	
	public static String getServerUrl() {
		return SERVERURL;
	}
	
	/**
	 * Returns true only when client id, consumer key and consumer secret are all non-empty after
	 * the properties are read; any empty one gives false.
	 */
	public static boolean checkConfigValues() throws Welvirix_ConfigurationErrorException {
		
		Welvirix_PropertiesManager.getConfigurationValues();
		if (!getClientId().equals(NOTINITVALUE))
			if (!getConsumerKey().equals(NOTINITVALUE))
				if (!getConsumerSecret().equals(NOTINITVALUE))
					return true;
		return false;
	}
	
	public static void setServerUrl() {
		
		// A URL from the properties wins over both built-in endpoints; without one, DEBUGSERVER
		// chooses between the lab and production endpoints. serverUrlSetting stays empty until
		// something assigns it.
		if (!serverUrlSetting.equals(NOTINITVALUE)) SERVERURL = serverUrlSetting;
		else if (DEBUGSERVER) SERVERURL = "https://labs.gamescores.example";
		else SERVERURL = "https://api.gamescores.example";
	}
	
	/**
	 * Scans every call and matches the name exactly against its id description; returns null when
	 * none matches, and apiCallName must not be null.
	 */
	public static Welvirix_APICallsIdentifier.APICalls getAPICallFromString(String apiCallName) {
		for (Welvirix_APICallsIdentifier.APICalls apiCall : Welvirix_APICallsIdentifier.APICalls.values()) {
			if (apiCallName.compareTo(apiCall.getIdDescription()) == 0) {
				return apiCall;
			}
		}
		return null;
	}
	
	public static boolean isServiceActive() {
		return SERVICEACTIVE;
	}
	
	public static void setServiceActive(boolean newServiceActive) {
		SERVICEACTIVE = newServiceActive;
	}
	
	public static boolean isLocationServiceActive() {
		return LOCATIONSERVICEACTIVE;
	}
	
	public static void setLocationServiceActive(boolean newLocationServiceActive) {
		LOCATIONSERVICEACTIVE = newLocationServiceActive;
	}
	
	/**
	 * Counts calls in progress; isCallStackEmpty reports whether the count is back to zero.
	 */
	public static void addStackCall() {
		setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() + 1);
		if (DEBUG) Log.d(Welvirix_Constants.class.toString(), "Stack size: " + getCALLSTACKCOUNTER());
	}
	
	public static void eraseStackCall() {
		// Never drops below zero: an erase at 0 leaves it at 0, so an extra erase cannot push the
		// count negative and stop isCallStackEmpty from reporting zero later.
		if (CALLSTACKCOUNTER > 0)
			setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() - 1);
		if (DEBUG) Log.d(Welvirix_Constants.class.toString(), "Stack size: " + getCALLSTACKCOUNTER());
	}
	
	public static void cleanStackCall() {
		// Resets the count regardless of how many adds are still unmatched.
		setCALLSTACKCOUNTER(0);
		if (DEBUG) Log.d(Welvirix_Constants.class.toString(), "Stack size: " + getCALLSTACKCOUNTER());
	}
	
	public static int getCALLSTACKCOUNTER() {
		return CALLSTACKCOUNTER;
	}
	
	public static void setCALLSTACKCOUNTER(int newCALLSTACKCOUNTER) {
		CALLSTACKCOUNTER = newCALLSTACKCOUNTER;
	};
	
	public static boolean isCallStackEmpty() {
		return getCALLSTACKCOUNTER() == 0;
	}
	
	static {
		setCALLSTACKCOUNTER(0);
	}
	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static void setDEBUG(boolean newDEBUG) {
		DEBUG = newDEBUG;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		Welvirix_Constants.currentActivity = currentActivity;
	}

	public static String getClientId() {
		return clientId;
	}

	public static void setClientId(String clientId) {
		Welvirix_Constants.clientId = clientId;
	}

	public static String getConsumerKey() {
		return consumerKey;
	}

	public static void setConsumerKey(String consumerKey) {
		Welvirix_Constants.consumerKey = consumerKey;
	}

	public static String getConsumerSecret() {
		return consumerSecret;
	}

	public static void setConsumerSecret(String consumerSecret) {
		Welvirix_Constants.consumerSecret = consumerSecret;
	}

	public static RunningSource getRunningSource() {
		return runningSource;
	}

	public static void setRunningSource(RunningSource runningSource) {
		Welvirix_Constants.runningSource = runningSource;
	}

	public static Welvirix_LocalPlayer getLocalPlayer() {
		return localPlayer;
	}

	public static String getClientVersion() {
		// With no non-native version the middle part stays empty, giving "GPC//Android_0.06.00";
		// with "1.2" the result is "GPC/1.2/Android_0.06.00".
		if (nonNativeClientVersion.length() == 0) return "GPC//"+SDK_VERSION;
		else return "GPC/" + nonNativeClientVersion + "/"+SDK_VERSION;
	}
	
	public static void setNonNativeClientVersion(String nonNativeClientVersion) {
		Welvirix_Constants.nonNativeClientVersion = nonNativeClientVersion;
	}
	
}
