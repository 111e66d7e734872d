/*
 * Posts the first-session-start event to the event path, named by its call id text.
 */
package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

public class Welvirix_PostFirstSessionStartCall extends Welvirix_PostEventCall {

	public Welvirix_PostFirstSessionStartCall() {
		super(Welvirix_APICallsIdentifier.APICalls.GPCPOSTFIRSTSESSIONSTART, null);
	}
}
