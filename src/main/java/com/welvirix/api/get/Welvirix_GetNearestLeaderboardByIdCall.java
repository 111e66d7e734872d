/*
 * Fetches the leaderboard nearest to the player for a given id, which is sent under the lsid key.
 * It builds "/v1/leaderboards/leaderboard/nearest" and sends the consumer credentials, the format,
 * lsid, the uid when there is a local player, and offset and max fixed at zero. It also sends
 * location fields from the last known location. runCall returns HTML as is, or JSON parsed by
 * Welvirix_RawLeaderboardParser. A JSONException is turned into a formatting error.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

public class Welvirix_GetNearestLeaderboardByIdCall extends Welvirix_GetCall {

	public Welvirix_GetNearestLeaderboardByIdCall() {
		
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETNEARESTLEADERBOARDBYID));
	}
	
	protected String getCallUrl() 
    {
    	url = gpcAPITAG+gpcLEADERBOARDSTAG+gpcLEADERBOARDTAG+gpcNEARESTTAG;
		
		return this.url;
    }
	
    /**
     * The int is sent under the lsid key, not lid, unlike the plain leaderboard call.
     */
    protected HashMap<String, String> getCallParameters(int lsid, Format format)
    {
    	HashMap<String, String> parameters = new HashMap<String, String>();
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
		
		// The uid key is sent only when a local player supplied an id; -1 marks its absence.
		if (uid!=-1) parameters.put(gpcUIDPARAM, String.valueOf(uid));
		
		// Both are always "0"; nothing in runCall lets a caller vary them.
		parameters.put(gpcOFFSETPARAM, String.valueOf(0));
		parameters.put(gpcMAXPARAM, String.valueOf(0));
		

		//Prepare parameters
		Location location = Welvirix_ListenerManager.getLastKnownLocation();
		// With no known location, the placeholders "-1", "-1" and "0,0" are sent, so hacc, speed
		// and ll are always present.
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
	
	public String runCall(int lsid, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException 	
	{
		String webResponse = null;
		String webParsedResponse = null;

		try
		{
			webResponse = runGetCall(getCallUrl(), getCallParameters(lsid, format), format);
			
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_GetNearestLeaderboardByIdCall.class.toString(), "Response: " + webResponse);
			
			// HTML passes through untouched; JSON is reduced by the raw leaderboard parser before
			// it is returned.
			switch (format)
			{
				case HTML:
					webParsedResponse = webResponse;
				break;
				case JSON:
					webParsedResponse =  Welvirix_RawLeaderboardParser.parse(webResponse);
				break;
				default:
					webParsedResponse = null;
			}
			return webParsedResponse;
		} 
		catch (Welvirix_BadRequestException ex) 
		{
			throw ex; 
		}
		catch (JSONException ex)
		{
			// The parser's message and stack trace go into the new exception.
			throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + ex.getMessage(), ex.getStackTrace());
		}

	}
}
