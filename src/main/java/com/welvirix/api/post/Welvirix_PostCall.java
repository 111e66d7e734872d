package com.welvirix.api.post;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.http.Welvirix_HttpPost;
import com.welvirix.http.Welvirix_HttpUtils;
import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_JSONUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Base of the POST calls. The body of every POST is the call's tracked information as JSON. A
 * call made without network is saved by the recovery system and sent again at the next start.
 */
public abstract class Welvirix_PostCall extends Welvirix_ApiCall {

	protected HashMap<String, String> parameters = new HashMap<String, String>();
	protected String trackedInfo = Welvirix_Constants.NULLSTRING;
	protected String jsonData = Welvirix_Constants.NULLSTRING;
	/**
	 * The event name sent in the tracked information; the call id text when null.
	 */
	protected String callName;

	protected Welvirix_PostCall(Welvirix_APICallsIdentifier callId, String callName) {
		super(callId);
		this.callName = callName;
	}

	protected abstract String getCallUrl();

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	public void setTrackedInfo(String trackedInfo) {
		this.trackedInfo = trackedInfo;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	/**
	 * Posts this tracking call with the consumer credentials. True when the server took it.
	 */
	public boolean runCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		return runPostCall(getCallUrl(), parameters, getCallId().getId().getIdDescription(), jsonData, Welvirix_Constants.NULLSTRING, Welvirix_GetCall.Format.JSON) != null;
	}

	/**
	 * Sends again a call restored by the recovery system, with its stored tracked information.
	 */
	public void recoverCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		runPostCall(url, parameters, getCallId().getId().getIdDescription(), jsonData, trackedInfo, Welvirix_GetCall.Format.JSON);
	}

	/**
	 * A trackedInfo of "null" is built now for the call; a stored one is sent as it is.
	 */
	protected String runPostCall(String url, HashMap<String, String> params, String callIdText, String jsonData, String trackedInfo, Welvirix_GetCall.Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		String eventName = (callName == null) ? callIdText : callName;
		try {
			if (Welvirix_Constants.NULLSTRING.equals(trackedInfo)) {
				JSONStringer tracked = new JSONStringer();
				Welvirix_JSONUtils.toJSON(Welvirix_InfoTracker.getTrackedInfo(Welvirix_Constants.getAPICallFromString(callIdText), eventName, jsonData), tracked);
				trackedInfo = tracked.toString();
			}

			if (!Welvirix_HttpUtils.isNetworkAvailable(Welvirix_Constants.getServiceContext())) {
				JSONStringer callParameters = new JSONStringer();
				Welvirix_JSONUtils.toJSON(params, callParameters);

				HashMap<String, String> call = new HashMap<String, String>();
				call.put(Welvirix_RecoverySystem.gpcCALLID, callIdText);
				call.put(Welvirix_RecoverySystem.gpcPOSTURL, url);
				call.put(Welvirix_RecoverySystem.gpcPOSTJSONDATATAG, jsonData);
				call.put(Welvirix_RecoverySystem.gpcPOSTJSONTRACKEDTAG, trackedInfo);
				call.put(Welvirix_RecoverySystem.gpcAPICALLPARAMS, callParameters.toString());
				call.put(Welvirix_RecoverySystem.gpcAPICALLNAME, eventName);
				Welvirix_RecoverySystem.saveErroneusCall(callIdText, call);

				throw new Welvirix_BadRequestException("Request failure: There is not Internet connection available. The call is saved to be sent again.", null);
			}
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException("Error building the call: " + e.getMessage(), e.getStackTrace());
		}

		return Welvirix_HttpPost.doHttpPost(url, params, trackedInfo, format);
	}
}
