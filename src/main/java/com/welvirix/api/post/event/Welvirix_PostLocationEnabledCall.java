/*
 * Posts the location-enabled event to the event path, named by its call id text.
 */
package com.welvirix.api.post.event;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

public class Welvirix_PostLocationEnabledCall extends Welvirix_PostEventCall {

	public Welvirix_PostLocationEnabledCall() {
		super(Welvirix_APICallsIdentifier.APICalls.GPCPOSTLOCATIONENABLED, null);
	}
}
