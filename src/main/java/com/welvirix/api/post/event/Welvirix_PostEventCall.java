package com.welvirix.api.post.event;

import com.welvirix.api.post.Welvirix_PostCall;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

/**
 * Base of the event calls: each posts its event, named in the tracked information.
 */
public class Welvirix_PostEventCall extends Welvirix_PostCall {

	protected Welvirix_PostEventCall(Welvirix_APICallsIdentifier.APICalls callId, String eventName) {
		super(new Welvirix_APICallsIdentifier(callId), eventName);
	}

	@Override
	protected String getCallUrl() {
		// Gives "/v1/track/event".
		url = gpcAPITAG + gpcTRACKTAG + gpcEVENTTAG;
		return url;
	}
}
