/*
 * Fetches the user information tied to this device. It builds "/v1/user/info" and sends the
 * consumer credentials plus the value from Welvirix_OpenUDID_manager under oudid. No uid, location
 * or format key is sent. The request always asks for JSON, and the reply is parsed by
 * Welvirix_UserInfoParser into a map. Any failure is logged in debug mode and then rethrown.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_UserInfoParser;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.util.HashMap;

public class Welvirix_GetUserInfoCall extends Welvirix_GetCall 
{

	public Welvirix_GetUserInfoCall() 
	{

		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETUSERINFO));
	}

    protected String getCallUrl() 
    {
    	url = gpcAPITAG + gpcUSERTAG + gpcINFOTAG;
    	
    	return this.url;
    }
	
    protected HashMap<String, String> getCallParameters()
    {
    	HashMap<String, String> parameters = new HashMap<String, String>();
		
		//Prepare parameters
		parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		// The device is identified by this value rather than by a local player id, so the call
		// works before any player is known.
		parameters.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
		
		return parameters;
    } 

	
	public HashMap<String, Object> runCall() throws Exception 	{
		
		String webResponse = null;
		HashMap<String, Object> webParsedResponse = null;
		
		try
		{
			// JSON is fixed and only reaches the HTTP layer as an argument; it is not added to the
			// parameter map.
			webResponse = runGetCall(getCallUrl(), getCallParameters(), Format.JSON);
			
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_GetUserInfoCall.class.toString(), "Response: " + webResponse);
			
			webParsedResponse = Welvirix_UserInfoParser.parse(webResponse);
			
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_GetUserInfoCall.class.toString(), "Returns after parse: " + webParsedResponse);

			return webParsedResponse;
		} 
		catch (Exception ex) 
		{
			// Every failure, whether from the network, the request or parsing, is logged only when
			// debug is on, then rethrown unchanged.
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_GetUserInfoCall.class.toString(), "Run call failure: " + ex);
			
			throw ex; 
		}
		
	}
	
}
