/*
 * Posts the session-start event to the event path, named by its call id text.
 */
package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

public class Welvirix_PostSessionStartCall extends Welvirix_PostEventCall {

	public Welvirix_PostSessionStartCall() {
		super(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSESSIONSTART, null);
	}
}
