/*
 * Fetches a leaderboard by its id, without sending any location data. The path is
 * "/v1/leaderboards/leaderboard". The parameters are the consumer credentials, the player's uid
 * when there is a local player, the lid, fixed offset and max values, and the format. runCall
 * returns HTML text unchanged, or passes JSON through Welvirix_RawLeaderboardParser. Parse errors
 * become Welvirix_ResponseFormatingErrorException.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

public class Welvirix_GetLeaderboardByIdCall extends Welvirix_GetCall {

	public Welvirix_GetLeaderboardByIdCall() {
		
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETLEADERBOARDBYID));
	}
	
	
    protected String getCallUrl() 
    {
    	url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcLEADERBOARDTAG;
		
		return this.url;
    }
	
    protected HashMap<String, String> getCallParameters(int lid, Format format)
    {
    	HashMap<String, String> parameters = new HashMap<String, String>();
		// Stays -1 when there is no local player, and then no uid key is sent.
		int uid=-1;
		
		//Prepare parameters
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		if (localPlayer != null)
		{
			uid = localPlayer.getId().intValue();
		}
		
		parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		if (uid!=-1) parameters.put(gpcUIDPARAM, String.valueOf(uid));
		parameters.put(gpcLIDPARAM, String.valueOf(lid));
		// offset and max are always "0"; callers of runCall have no way to change them.
		parameters.put(gpcOFFSETPARAM, String.valueOf(0));
		parameters.put(gpcMAXPARAM, String.valueOf(0));
		parameters.put(gpcFORMATPARAM, format.toString());
		
		return parameters;
    }
	
	public String runCall(int lid, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException 	
	{
		String webResponse = null;
		String webParsedResponse = null;
		
		try
		{
			webResponse = runGetCall(getCallUrl(), getCallParameters(lid,format), format);
			
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_GetLeaderboardByIdCall.class.toString(), "Retuns: " + webResponse);
			// HTML is returned unparsed; only JSON goes through the parser.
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
			// Wraps the JSON error with its message and original stack trace.
			throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + ex.getMessage(),ex.getStackTrace());
		}
	}
}
