/*
 * Posts a score for one leaderboard schema to the service's leaderboard-score endpoint and parses
 * the JSON reply into a score response. runCall stores the URL and parameters in inherited fields
 * before posting, and recoverCall resends exactly those fields, so it only works after runCall has
 * set them.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_ScoreResponseParser;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Post Score to service for the current user.
 *
 */
public class Welvirix_PostScoreCall extends Welvirix_PostCall {

	public Welvirix_PostScoreCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE), null);
	}

	@Override
	protected String getCallUrl() {
		// Stored in the inherited url field so recoverCall posts to the same path.
		url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcSCORETAG;
		return url;
	}

	protected HashMap<String, String> getCallParameters(int leaderboardSchema, int score) {
		
		// parameters
		parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		// Both ints are sent as plain decimal text, e.g. schema 3 and score 1500 become "3" and
		// "1500".
		parameters.put(gpcLSIDPARAM, String.valueOf(leaderboardSchema));
		parameters.put(gpcVALUEPARAM, String.valueOf(score));
		
		return parameters;
	}

	public Welvirix_ScoreResponse runCall(int leaderboardSchema, int score) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		try {
			
			// execute post to call
			String response = runPostCall(getCallUrl(), getCallParameters(leaderboardSchema, score),getCallId().getId().getIdDescription(), Welvirix_Constants.NULLSTRING, Welvirix_Constants.NULLSTRING, Welvirix_GetCall.Format.JSON);

			// parse response json string
			Welvirix_ScoreResponse scoreResponse = Welvirix_ScoreResponseParser.parse(response);

			// Logging comes after parsing, so only responses that parse are logged.
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostScoreCall.class.toString(), "Returns: " + response);

			return scoreResponse;

		} catch (Welvirix_BadRequestException gpcBRE) {
			throw gpcBRE;

	
		} catch (JSONException je) {
			// Parser JSON errors are rethrown as formatting errors carrying the original stack
			// trace.
			throw new Welvirix_ResponseFormatingErrorException("Error with post score response: "+ je.getMessage(), je.getStackTrace());
		}
	}

	@Override
	public void recoverCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		try {
			// Resends the saved url and parameters with trackedInfo; the reply is not parsed or
			// returned.
			runPostCall(url, parameters, getCallId().getId().getIdDescription(), Welvirix_Constants.NULLSTRING, trackedInfo, Welvirix_GetCall.Format.JSON);
		} catch (Welvirix_BadRequestException gpcBRE) {
			throw gpcBRE;
			
		} catch (Welvirix_ResponseFormatingErrorException gpcREFE) {
			throw gpcREFE;
		}
	}
	
}
