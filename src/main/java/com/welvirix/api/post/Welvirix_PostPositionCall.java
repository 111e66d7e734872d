package com.welvirix.api.post;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

/**
 * Posts the player's last known position, which the tracked information carries.
 */
public class Welvirix_PostPositionCall extends Welvirix_PostCall {

	public Welvirix_PostPositionCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTPOSITION), null);
	}

	@Override
	protected String getCallUrl() {
		// Gives "/v1/track/position".
		url = gpcAPITAG + gpcTRACKTAG + gpcPOSITIONTAG;
		return url;
	}
}
