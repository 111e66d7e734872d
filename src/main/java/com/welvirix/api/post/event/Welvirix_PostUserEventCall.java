package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

/**
 * A custom event of the game: its name and its data as JSON text.
 */
public class Welvirix_PostUserEventCall extends Welvirix_PostEventCall {

	public Welvirix_PostUserEventCall(String eventName, String jsonData) {
		super(Welvirix_APICallsIdentifier.APICalls.GPCPOSTUSEREVENT, eventName);
		this.jsonData = jsonData;
	}
}
