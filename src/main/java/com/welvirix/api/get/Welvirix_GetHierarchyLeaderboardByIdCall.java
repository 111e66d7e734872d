/*
 * Fetches the hierarchy leaderboard for a leaderboard id. runCall builds the path, then gathers
 * the parameters from the consumer credentials, the local player and the last known location. It
 * sends them through runGetCall and shapes the reply according to the requested format. HTML text
 * is returned as is, while JSON is passed through Welvirix_RawLeaderboardParser. A JSON parsing
 * failure is rethrown as a formatting error.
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

public class Welvirix_GetHierarchyLeaderboardByIdCall extends Welvirix_GetCall      
{
	public Welvirix_GetHierarchyLeaderboardByIdCall() {
		
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETHIERARCHYLEADERBOARDBYID));
	}
	
    protected String getCallUrl() 
    {
    	// Gives "/v1/leaderboards/leaderboard/hierarchy" and also stores it in the inherited url
    	// field.
    	url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcLEADERBOARDTAG + gpcHIERARCHYTAG;
    	
    	return this.url;
    }
	
    protected HashMap<String, String> getCallParameters(int lid, Format format)
    {
    	HashMap<String, String> parameters = new HashMap<String, String>();
		// -1 stands for no local player; in that case the uid key is left out of the map rather
		// than sent as -1.
		int uid=-1;
		
		//Prepare parameters
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		if (localPlayer != null)
		{
			uid = localPlayer.getId().intValue();
		}
		
		parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		parameters.put(gpcLIDPARAM, String.valueOf(lid));
		
		if (uid!=-1)
			parameters.put(gpcUIDPARAM, String.valueOf(uid));
		
		parameters.put(gpcFORMATPARAM, format.toString());
		
		//Prepare parameters
		Location location = Welvirix_ListenerManager.getLastKnownLocation();
		// With a location, ll is "latitude,longitude", for example 40.4 and -3.7 give "40.4,-3.7".
		// Without one, hacc and speed are "-1" and ll is "0,0", so all three keys are always
		// present.
		if (location !=null)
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
	
	public String runCall(int lid, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException 	
	{
		String webResponse = null;
		String webParsedResponse = null;
		
		try
		{
			webResponse = runGetCall(getCallUrl(), getCallParameters(lid, format), format);
			
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_GetHierarchyLeaderboardByIdCall.class.toString(), "Returns: " + webResponse);
			
			// The same format value chooses both the server's response type and how the reply is
			// handled here.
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
		catch (Welvirix_BadRequestException gpcEx) 
		{
			throw gpcEx; 
		}
		catch (JSONException jEx)
		{
			// The JSONException's stack trace is carried into the new exception so the parse site
			// is not lost.
			throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + jEx.getMessage(), jEx.getStackTrace());
		}
	}
}
