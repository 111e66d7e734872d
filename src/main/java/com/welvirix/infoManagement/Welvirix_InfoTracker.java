package com.welvirix.infoManagement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Track different type of info set for tracking purpose and assemble them.
 */
public final class Welvirix_InfoTracker {

	// Client field
	private static final String FIELDTAG_CLIENT 			= "client";
	private static final String FIELDTAG_CLIENTID 			= "cid";
	private static final String FIELDTAG_SDKVERSION 		= "cversion";
	
	// User field
	private static final String FIELDTAG_USER 				= "user";
	private static final String FIELDTAG_USERID 			= "uid";
	
	// Event field
	private static final String FIELDTAG_EVENT 				= "event";
	private static final String FIELDTAG_EVENTNAME 			= "name";
	private static final String FIELDTAG_EVENTTS 			= "timestamp";
	private static final String FIELDTAG_EVENTDATA 			= "data";
	
	// Device field
	private static final String FIELDTAG_DEVICE 			= "device";
	private static final String FIELDTAG_DEVICEID 			= "oudid";
	private static final String FIELDTAG_DEVICEMODEL 		= "model";
	private static final String FIELDTAG_DEVICEOS 			= "os";
	private static final String FIELDTAG_DEVICEDISPLAYSIZE 	= "disp_size";

    // Network connection field
    private static final String FIELDTAG_CONNECTIONMODE 		= "conn";
    private static final String FIELDTAG_IP                     = "ip";
    private static final String FIELDTAG_NETWORKPROVIDER 		= "net_prov";

	// Device status field
	private static final String FIELDTAG_DEVICESTATUS 			= "device_status";
	private static final String FIELDTAG_DEVICEDISPLAYORIENTATION = "disp_orie";
	private static final String FIELDTAG_BATTERY 				= "batt";
	private static final String FIELDTAG_SOUNDLEVEL 			= "sou_lev";
	private static final String FIELDTAG_DISKSIZE 				= "disk_size";
	private static final String FIELDTAG_DISKFREE 				= "disk_free";

	// Device settings field
	private static final String FIELDTAG_DEVICESETTINGS 	= "device_settings";
	private static final String FIELDTAG_LANG 				= "lang";
	private static final String FIELDTAG_TIMEZONE 			= "tz";
	private static final String FIELDTAG_OSVERSION 			= "os_ver";

	// Location field
	private static final String FIELDTAG_LOCATION 			= "location";
	private static final String FIELDTAG_LATITUDE 			= "lat";
	private static final String FIELDTAG_LONGITUDE 			= "lng";
	private static final String FIELDTAG_HACCURACY 			= "hor_acc";
	private static final String FIELDTAG_ALTITUDE 			= "alt";
	private static final String FIELDTAG_SPEED 				= "speed";
	private static final String FIELDTAG_BEARING 			= "bearing";
	private static final String FIELDTAG_LTIMESTAMP 		= "lts";
	
	/**
	 * Return the Hash map corresponding to the group of information relevant to add in a tracking call.
	 * @param callId Tracking call identifier.
	 * @param eventName Optional name of the event if it's a tracking of an event.
	 * @param jsonData Optional data associated to the event if it's a tracking of an event.
	 * @return The list of the information tracked.
	 */
	public static HashMap<String, Object> getTrackedInfo(Welvirix_APICallsIdentifier.APICalls callId, String eventName, String jsonData)
	{
		HashMap<String, Object> infoTracked = new HashMap<String, Object>();
		
		// Each call group gets a different set of sections. Position, score and nickname calls
		// carry location but no event. Event and session calls carry the event. Only the first
		// session start sends full device info.
		switch (callId)
		{
			case GPCPOSTPOSITION:
			case GPCPOSTSCORE:
			case GPCPOSTNICKNAME:
				infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
				infoTracked.put(FIELDTAG_USER, getUserInfo());
				infoTracked.put(FIELDTAG_DEVICE, getMinDeviceInfo());
				infoTracked.put(FIELDTAG_LOCATION, getLocationInfo());
				infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
				infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());
				break;
			
			case GPCPOSTUSEREVENT:
			case GPCPOSTSESSIONSTART:
			case GPCPOSTSESSIONEND:
			case GPCPOSTLOCATIONENABLED:
			case GPCPOSTLOCATIONDISABLED:
				infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
				infoTracked.put(FIELDTAG_USER, getUserInfo());
				infoTracked.put(FIELDTAG_EVENT, getEventInfo(eventName, jsonData));
				infoTracked.put(FIELDTAG_DEVICE, getMinDeviceInfo());
				infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
				infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());
				break;
				
			case GPCPOSTFIRSTSESSIONSTART:
				infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
				infoTracked.put(FIELDTAG_USER, getUserInfo());
				infoTracked.put(FIELDTAG_EVENT, getEventInfo(eventName, jsonData));
				infoTracked.put(FIELDTAG_DEVICE, getFullDeviceInfo());
				infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
				infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());
				break;
			// Unlisted calls get an empty map.
			default:
				break;
		}
		
		return infoTracked;
	}
	
	/**
 	 * Get client id and SDK version.
	 * @return The list of client info.
 	 */
	private static HashMap<String, Object> getClientInfo()
	{
		HashMap<String, Object> clientInfo = new HashMap<String, Object>();
	
		clientInfo.put(FIELDTAG_CLIENTID, Welvirix_Constants.getClientId());
		clientInfo.put(FIELDTAG_SDKVERSION, Welvirix_Constants.getClientVersion());
		
		return clientInfo;
	}
	
	/**
	 * Add user info.
	 * @return The user info tracked.
	 */
	private static HashMap<String, Object> getUserInfo()
	{
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		// -1 is the "no player" sentinel. The uid key is omitted both when there is no local
		// player and when its id is -1, leaving an empty user map.
		int playerId = -1;
	
		Welvirix_LocalPlayer curPlayer = Welvirix_Constants.getLocalPlayer();
		if (curPlayer != null)
			playerId = curPlayer.getId().intValue();
	
		// User id set only if available
		if (playerId != -1)
			userInfo.put(FIELDTAG_USERID, playerId);
		
		return userInfo; 
	}
	
	/**
	 * Add event info.
	 * @param eventName Event name.
	 * @param jsonData JSON data.
	 * @return Fill a event info Map.
	 */
	private static HashMap<String, Object> getEventInfo(String eventName, String jsonData)
	{
		HashMap<String, Object> eventInfo = new HashMap<String, Object>();
		
		eventInfo.put(FIELDTAG_EVENTNAME, eventName);
		// The timestamp is taken when this map is built, in milliseconds since the epoch.
		eventInfo.put(FIELDTAG_EVENTTS, System.currentTimeMillis());
		// jsonData must not be null, or compareTo throws. The literal text "null" means there is
		// no payload, and the "data" key is then left out.
		if (jsonData.compareTo(Welvirix_Constants.NULLSTRING) != 0 ) {
			eventInfo.put(FIELDTAG_EVENTDATA, jsonData);
		}
		
		return eventInfo;
	}
	
	/**
	 * Add minimal device info.
	 * @return Fill a minimal device info Map.
	 */
	private static HashMap<String, Object> getMinDeviceInfo()
	{
		HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
		
		// The device id is added only once the UDID manager is initialized. Before that, the
		// device section is empty.
		if (Welvirix_OpenUDID_manager.isInitialized())
			deviceInfo.put(FIELDTAG_DEVICEID, Welvirix_OpenUDID_manager.getOpenUDID());
	
		return deviceInfo;
	}
	
	/**
	 * Add device info.
	 * @return Fill a device info Map.
	 */
	private static HashMap<String, Object> getFullDeviceInfo()
	{
		HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
	
		if (Welvirix_OpenUDID_manager.isInitialized())
			deviceInfo.put(FIELDTAG_DEVICEID, Welvirix_OpenUDID_manager.getOpenUDID());
		
		deviceInfo.put(FIELDTAG_DEVICEOS, Welvirix_Constants.SYSTEM_OS);
		deviceInfo.put(FIELDTAG_DEVICEMODEL, android.os.Build.MODEL);
		
		// Get the display size
		WindowManager wm = (WindowManager) Welvirix_Constants.getServiceContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Sent as a string such as "(480,800)", width first.
		deviceInfo.put(FIELDTAG_DEVICEDISPLAYSIZE, "(" + display.getWidth() + "," + display.getHeight() + ")");
		
		return deviceInfo;
	}
	
	/**
	 * Add location info.
	 * @return Fill a location info Map.
	 */
	private static HashMap<String, Object> getLocationInfo()
	{
		HashMap<String, Object> positionInfo = new HashMap<String, Object>();
		Location lastLocation = Welvirix_ListenerManager.getLastKnownLocation();
		
		// With no known fix the location section is sent as an empty map, not omitted.
		if (lastLocation != null)
		{
			positionInfo.put(FIELDTAG_LATITUDE, lastLocation.getLatitude());
			positionInfo.put(FIELDTAG_LONGITUDE, lastLocation.getLongitude());
			positionInfo.put(FIELDTAG_HACCURACY, lastLocation.getAccuracy());
			positionInfo.put(FIELDTAG_ALTITUDE, lastLocation.getAltitude());
			positionInfo.put(FIELDTAG_SPEED, lastLocation.getSpeed());
			positionInfo.put(FIELDTAG_BEARING, lastLocation.getBearing());
			// This is the fix time from the Location, in milliseconds since the epoch, which can
			// be older than the tracking call.
			positionInfo.put(FIELDTAG_LTIMESTAMP, lastLocation.getTime());
		}
		
		return positionInfo;
	}
	
	/**
	 * Add device status info.
	 * @return Fill a device status info Map.
	 */
	private static HashMap<String, Object> getDeviceStatusInfo()
	{
		HashMap<String, Object> deviceStatusInfo = new HashMap<String, Object>();
		// This context is shared by every status probe below. Apart from IP and connection type,
		// the probes do not catch exceptions, so a failure there aborts the whole tracking map.
		Context context = Welvirix_Constants.getServiceContext();
		
		getBatteryField(deviceStatusInfo, context);
		getSoundLevelField(deviceStatusInfo, context);
		getDiskStatus(deviceStatusInfo);
        getIPField(deviceStatusInfo);
        getConnectionTypeField(deviceStatusInfo, context);
		getNetworkProviderField(deviceStatusInfo, context);
		getDisplayOrientationField(deviceStatusInfo, context);
		
		return deviceStatusInfo;
	}
	
	/**
	 * Add device settings info.
	 * @return Fill a device settings info Map.
	 */
	private static HashMap<String, Object> getDeviceSettingsInfo()
	{
		HashMap<String, Object> deviceSettingsInfo = new HashMap<String, Object>();
		
		// Turns a locale like "en_US" into "en-US".
		deviceSettingsInfo.put(FIELDTAG_LANG, Locale.getDefault().toString().replaceAll("_", "-"));
		// The short name of the time in effect now, such as "PST" or "PDT" for Los Angeles.
		deviceSettingsInfo.put(FIELDTAG_TIMEZONE, TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()), TimeZone.SHORT));
		deviceSettingsInfo.put(FIELDTAG_OSVERSION, android.os.Build.VERSION.RELEASE);
		
		return deviceSettingsInfo;
	}
	
	/**
	 * Add device orientation info.
	 * @param deviceStatusInfo Device status info map.
	 * @param context App context.
	 */
	private static void getDisplayOrientationField(HashMap<String, Object> deviceStatusInfo, Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		String orientation;
		
		switch ( display.getOrientation() )
		{
			case Surface.ROTATION_0:
				orientation = "Portrait";
				break;
			case Surface.ROTATION_90:
				orientation = "Landscape left";
				break;
			case Surface.ROTATION_180:
				orientation = "Portrait upside down";
				break;
			case Surface.ROTATION_270:
				orientation = "Lanscape right";
				break;
			// Covers any rotation value outside the four Surface constants.
			default:
				orientation = "Orientation unknown";
				break;
		}
		
		deviceStatusInfo.put(FIELDTAG_DEVICEDISPLAYORIENTATION, orientation);
	}
	
	/**
	 * Add network provider info.
	 * @param deviceStatusInfo Device status info map.
	 * @param context App context.
	 */
	private static void getNetworkProviderField(HashMap<String, Object> deviceStatusInfo, Context context)
	{
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// "net_prov" is omitted when the device has no telephony service.
		if (manager != null)
		{
			String carrierName = manager.getNetworkOperatorName();
			deviceStatusInfo.put(FIELDTAG_NETWORKPROVIDER, carrierName);
		}
	}
	
	/**
	 * Add disk size info.
	 * @param deviceStatusInfo Device status info map.
	 */
	private static void getDiskStatus(HashMap<String, Object> deviceStatusInfo)
	{
		// Sizes are read for the external storage directory, not internal storage.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Each factor is widened to long before multiplying, because int would overflow. For
		// example, 4096-byte blocks × 1,000,000 blocks = 4,096,000,000, which is above
		// Integer.MAX_VALUE (2,147,483,647).
		deviceStatusInfo.put(FIELDTAG_DISKSIZE, (long)stat.getBlockSize() * (long)stat.getBlockCount());
		deviceStatusInfo.put(FIELDTAG_DISKFREE, (long)stat.getBlockSize() * (long)stat.getAvailableBlocks());
	}
	
	/**
	 * Add sound level info.
	 * @param deviceStatusInfo Device status info map.
	 * @param context App context.
	 */
	private static void getSoundLevelField(HashMap<String, Object> deviceStatusInfo, Context context)
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		float curVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
		// A fraction of the music stream's maximum: volume 5 of 15 gives 0.333.
		deviceStatusInfo.put(FIELDTAG_SOUNDLEVEL, curVolume / maxVolume);
	}
	
	/**
	 * Add battery level info.
	 * @param deviceStatusInfo Device status info map.
	 * @param context App context.
	 */
	private static void getBatteryField(HashMap<String, Object> deviceStatusInfo, Context context)
	{
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for this sticky broadcast only returns the last battery
		// intent. Nothing stays registered, so nothing needs unregistering.
		Intent battery = context.registerReceiver(null, ifilter);
		
		if (battery != null)
		{
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Reported as a fraction: a level of 45 on a scale of 100 gives 0.45.
			deviceStatusInfo.put(FIELDTAG_BATTERY, (float) level / (float) scale);
		}
		else
		{
			// -1 marks no battery info. It is stored as an Integer, while a reading is stored as a
			// Float.
			deviceStatusInfo.put(FIELDTAG_BATTERY, -1);
		}
	}
	/**
     * Get the local IP address.
     * @param deviceStatusInfo Device status info map.
	 */
    private static void getIPField(HashMap<String, Object> deviceStatusInfo)
    {
        try
        {
            for( Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();

                for( Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // Only site-local (private range) addresses are kept. Loopback and public
                    // addresses are skipped. Every interface is scanned, so the last site-local
                    // address found overwrites any earlier one.
                    if ( inetAddress.isSiteLocalAddress() )
                    {
                        deviceStatusInfo.put(FIELDTAG_IP, inetAddress.getHostAddress());
                    }
                }
            }
        }
        catch ( Exception ex )
        {
			// Failures are swallowed so the tracking call still goes out. Stack traces print only
			// in debug mode.
			if (Welvirix_Constants.isDEBUG())
				ex.printStackTrace();
        }

        // If no info IP found:
        if (!deviceStatusInfo.containsKey(FIELDTAG_IP)) {
            // Guarantees the "ip" key is always present, even when no interface has a private
            // address or enumeration failed.
            deviceStatusInfo.put(FIELDTAG_IP, "0.0.0.0");
        }
    }


	/**
     * Get the connection type (wifi, 3G)
     * @param deviceStatusInfo Device status info map.
     * @param context App context.
     */
    private static void getConnectionTypeField(HashMap<String, Object> deviceStatusInfo, Context context)
    {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null)
			{
				int connectionType = netInfo.getType();
				// Only mobile and wifi are mapped. Any other active type, or no active network,
				// leaves "conn" absent.
				switch (connectionType) {
					case ConnectivityManager.TYPE_MOBILE:
						deviceStatusInfo.put(FIELDTAG_CONNECTIONMODE, "3g");
						break;
					case ConnectivityManager.TYPE_WIFI:
						deviceStatusInfo.put(FIELDTAG_CONNECTIONMODE, "wifi");
						break;
				}
			}
		} catch (Exception e) {
			// Errors are swallowed so a connectivity failure never blocks the rest of the status
			// map.
			if (Welvirix_Constants.isDEBUG())
				e.printStackTrace();
		}
    }
}
