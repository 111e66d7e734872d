/*
 * Fetches the local player's rank on a leaderboard that is chosen by lsid. It builds
 * "/v1/leaderboards/user/rank" and sends the consumer credentials, the format, lsid, the uid when
 * there is a local player, howMany, and location fields. Only a JSON reply is parsed, by
 * Welvirix_RankParser, into a JSONArray. For HTML the request is still sent, but runCall returns
 * null. Exceptions are rethrown unchanged.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RankParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;

public class Welvirix_GetUserRankCall extends Welvirix_GetCall {

	public Welvirix_GetUserRankCall() 
	{
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETUSERRANK));
	}
	
	
    protected String getCallUrl() 
    {
    	url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcUSERTAG + gpcRANKTAG;
    	
    	return this.url;
    }
	
    protected HashMap<String, String> getCallParameters(int lsid, int howMany, Format format)
    {
    	HashMap<String, String> parameters = new HashMap<String, String>();
		// Left at -1 when there is no local player, and then the uid key is omitted.
		int uid=-1;
				
		//Prepare parameters
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		if (localPlayer != null)
		{
			uid = localPlayer.getId().intValue();
			
		}
		
		parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		parameters.put(gpcFORMATPARAM, format.toString());
		parameters.put(gpcLSIDPARAM, String.valueOf(lsid));

		if (uid!=-1) parameters.put(gpcUIDPARAM, String.valueOf(uid));
		
		// howMany is passed through as given, with no range check here.
		parameters.put(gpcHOWMANYPARAM, String.valueOf(howMany));
		
		//Prepare parameters
		Location location = Welvirix_ListenerManager.getLastKnownLocation();
		// A missing location falls back to "-1", "-1" and "0,0", so the hacc, speed and ll keys
		// are always sent.
		if (location != null)
		{
			parameters.put(gpcHACCPARAM, String.valueOf(location.getAccuracy()));
			parameters.put(gpcSPEEDPARAM, String.valueOf(location.getSpeed()));
			parameters.put(gpcLLPARAM, new StringBuilder(String.valueOf(location.getLatitude())).append(",").append(location.getLongitude()).toString());
		}
		else
		{
			parameters.put(gpcHACCPARAM, String.valueOf(-1));
			parameters.put(gpcSPEEDPARAM, String.valueOf(-1));
			parameters.put(gpcLLPARAM, "0,0");
		}
		
		return parameters;
    }
	
	public JSONArray runCall(int lsid, int howMany, Format format) throws Exception	{
		
		String webResponse = null;
		JSONArray webParsedResponse = null;
		
		try
		{
			webResponse = runGetCall(getCallUrl(), getCallParameters(lsid, howMany, format), format);
			
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_GetUserRankCall.class.toString(), "Response: " + webResponse);
			
			// Any format other than JSON, including HTML, makes the method return null even though
			// the server replied.
			switch (format)
			{
				case JSON:
					webParsedResponse = Welvirix_RankParser.parse(webResponse);
				break;
				default:
					webParsedResponse = null;
			}
			return webParsedResponse;
		} 
		catch (Exception ex) 
		{
			// Everything is rethrown as is, so callers must handle any Exception type.
			throw ex; 
		}
		
		
	}
}
