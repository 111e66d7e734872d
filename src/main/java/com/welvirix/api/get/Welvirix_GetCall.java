/*
 * Runs the GET request shared by all call subclasses. It first checks that the network is
 * available, using the service context from Welvirix_Constants. It then hands the path, the
 * parameter map and the response format to Welvirix_HttpGet.doHttpGet and returns that result as
 * is. Format supplies the lowercase text that subclasses send as the format parameter.
 */
package com.welvirix.api.get;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.http.Welvirix_HttpGet;
import com.welvirix.http.Welvirix_HttpUtils;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public class Welvirix_GetCall extends Welvirix_ApiCall
{
	/**
	 * toString yields "html" or "json", which is the exact value subclasses put under the format
	 * key.
	 */
	public enum Format { HTML("html"), JSON("json"); 
	String textValue;
	
	private Format(String textValue)
	{
		this.textValue=textValue;
	}
	@Override
	public String toString(){ return textValue; }
	};

	public Welvirix_GetCall(Welvirix_APICallsIdentifier id) 
	{
		super(id);
	}
	
	protected String runGetCall(String url, HashMap<String, String> parameters, Format responseFormat) throws Welvirix_BadRequestException
	{
		String returnString = null;
	
		// Checked before any request is attempted, so a missing connection surfaces as
		// Welvirix_BadRequestException rather than as an HTTP failure.
		if (!Welvirix_HttpUtils.isNetworkAvailable(Welvirix_Constants.getServiceContext()))
		{
			throw new Welvirix_BadRequestException("Request failure: There is not Internet connection available.", null);
		}
		
		try {
			
			returnString = Welvirix_HttpGet.doHttpGet(url, parameters, responseFormat);
		
		}
		catch (Welvirix_BadRequestException ex) 
		{
			// Rethrown unchanged, so callers see the HTTP layer's own exception and message.
			throw ex;
		}
		
		return returnString;
	}
	
	
}
