/*
 * Provides the shared base for the Welvirix API calls. It holds the path segments and query
 * parameter names that subclasses join into request paths and parameter maps. It also keeps the
 * identifier of the call, and the path a subclass last built. The url field stays null until a
 * subclass assigns it while building its path, so getUrl returns null before that.
 */
package com.welvirix.api;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

public class Welvirix_ApiCall 
{
	//API tags
	protected static final String gpcAPITAG = "/v1";
	protected static final String gpcAPPTAG = "/app";
	protected static final String gpcSTATUSTAG = "/status";
	protected static final String gpcINFOTAG = "/info";
	protected static final String gpcUSERTAG = "/user";
	protected static final String gpcNICKNAMETAG = "/nickname";
	protected static final String gpcRANKTAG = "/rank";
	protected static final String gpcLEADERBOARDSTAG = "/leaderboards";
	protected static final String gpcLEADERBOARDTAG = "/leaderboard";
	protected static final String gpcEVENTTAG = "/event";
	protected static final String gpcSCORETAG = "/score";
	protected static final String gpcGETTAG = "/get";
	protected static final String gpcBASETAG = "/base";
	protected static final String gpcSETTAG = "/set";
	protected static final String gpcTRACKTAG = "/track";
	protected static final String gpcPOSITIONTAG = "/position";
	protected static final String gpcHIERARCHYTAG = "/hierarchy";
	protected static final String gpcNEARESTTAG = "/nearest";
	
	//API params
	protected static final String gpcCKEYPARAM = "ckey";
	protected static final String gpcCSECRETPARAM = "csecret";
	protected static final String gpcUIDPARAM = "uid";
	protected static final String gpcLLPARAM = "ll";
	protected static final String gpcSPEEDPARAM = "speed";
	protected static final String gpcHACCPARAM = "hacc";
	protected static final String gpcNICKPARAM = "nick";
	protected static final String gpcLIDPARAM = "lid";
	protected static final String gpcFORMATPARAM = "format";
	protected static final String gpcOUDIDPARAM = "oudid";
	protected static final String gpcVALUEPARAM = "value";
	protected static final String gpcHOWMANYPARAM = "howMany";
	protected static final String gpcLSIDPARAM = "lsid";
	protected static final String gpcMAXPARAM = "max";
	protected static final String gpcOFFSETPARAM = "offset";
	
	
	//Url that will be sent to the server.
	public String url = null;
	
	//Identification of the welvirix API being used
	Welvirix_APICallsIdentifier id = null;
	
	protected Welvirix_ApiCall(Welvirix_APICallsIdentifier callId) 
	{
		// Only the identifier is stored here; url is left null for the subclass to set.
		this.id = callId;
	}

	protected Welvirix_APICallsIdentifier getCallId(){return this.id; }
	
	public String getUrl(){ return url; }
}
