/*
 * Sends the current player's new nickname to the service's user-nickname endpoint and parses the
 * JSON reply into a nickname response. runCall builds the URL and parameters into inherited
 * fields, posts them, then parses; recoverCall later resends those same stored fields, so it
 * depends on runCall having filled them first.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_NicknameParser;
import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Post Nickname to service for the current user.
 *
 */
public class Welvirix_PostNicknameCall extends Welvirix_PostCall {

	public Welvirix_PostNicknameCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTNICKNAME), null);
	}

	@Override
	protected String getCallUrl() {
		// The path is kept in the inherited url field so recoverCall can resend to it.
		url = gpcAPITAG + gpcUSERTAG + gpcNICKNAMETAG;
		return url;
	}

	protected HashMap<String, String> getCallParameters(String nickName) {
		// parameters
		Welvirix_LocalPlayer lp = Welvirix_Constants.getLocalPlayer();
		// -1 marks "no local player"; only then is the uid parameter left out.
		Double iId = -1D;
		if (lp != null) {
			iId = lp.getId().doubleValue();
		}

		// Values go into the inherited parameters map, the same map recoverCall resends.
		parameters.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
		parameters.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
		if (iId != -1D) {
			// String.valueOf on a Double yields decimal text, so a player id of 42 is sent as
			// "42.0".
			String sUid = String.valueOf(iId);
			parameters.put(gpcUIDPARAM, sUid);
		}
		parameters.put(gpcNICKPARAM, nickName);
		
		return parameters;
	}

	public Welvirix_NicknameResponse runCall(String nickname) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		try {
			
			// execute post to call
			String response = runPostCall(getCallUrl(), getCallParameters(nickname), getCallId().getId().getIdDescription(), Welvirix_Constants.NULLSTRING, Welvirix_Constants.NULLSTRING, Welvirix_GetCall.Format.JSON);

			// parse response json string
			Welvirix_NicknameResponse nicknameResponse = Welvirix_NicknameParser.parse(response);

			// The log runs after parsing, so a response the parser rejects is not logged here.
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostNicknameCall.class.toString(), "Returns: " + response);

			return nicknameResponse;

		} catch (Welvirix_BadRequestException gpcBRE) {
			throw gpcBRE;

		} catch (JSONException je) {
			// A JSON failure from the parser becomes a formatting error that keeps the original
			// stack trace.
			throw new Welvirix_ResponseFormatingErrorException("Error with update nickname response: "+ je.getMessage(), je.getStackTrace());
		}
	}

	@Override
	public void recoverCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		try {
			// Reposts the stored url and parameters with trackedInfo, and discards the response
			// without parsing it.
			runPostCall(url, parameters, getCallId().getId().getIdDescription(), Welvirix_Constants.NULLSTRING, trackedInfo, Welvirix_GetCall.Format.JSON);
		} catch (Welvirix_BadRequestException gpcBRE) {
			throw gpcBRE;
			
		} catch (Welvirix_ResponseFormatingErrorException gpcREFE) {
			throw gpcREFE;
		}
	}
	
	
}
