/*
 * Posts the location-disabled event to the event path, named by its call id text.
 */
package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

public class Welvirix_PostLocationDisabledCall extends Welvirix_PostEventCall {

	public Welvirix_PostLocationDisabledCall() {
		super(Welvirix_APICallsIdentifier.APICalls.GPCPOSTLOCATIONDISABLED, null);
	}
}
