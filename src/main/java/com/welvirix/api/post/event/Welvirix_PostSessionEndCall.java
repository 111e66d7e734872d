/*
 * Posts the session-end event to the event path, named by its call id text.
 */
package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

public class Welvirix_PostSessionEndCall extends Welvirix_PostEventCall {

	public Welvirix_PostSessionEndCall() {
		super(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSESSIONEND, null);
	}
}
