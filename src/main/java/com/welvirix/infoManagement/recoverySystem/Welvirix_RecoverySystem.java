/*
 * Keeps API calls that failed in the app's private SharedPreferences and replays them the next
 * time init runs. saveErroneusCall reads the stored JSON list, adds one entry for the failed call,
 * and writes the list back. init reads that list, clears it, and passes each entry to recoverCall.
 * recoverCall rebuilds a call object of the matching type and runs its recoverCall. The only
 * shared state is the single preference string under gpcRecoveryFileId, and both public methods
 * need Welvirix_Constants to already hold a service context.
 */
package com.welvirix.infoManagement.recoverySystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostNicknameCall;
import com.welvirix.api.post.Welvirix_PostPositionCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.api.post.event.Welvirix_PostFirstSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostLocationDisabledCall;
import com.welvirix.api.post.event.Welvirix_PostLocationEnabledCall;
import com.welvirix.api.post.event.Welvirix_PostSessionEndCall;
import com.welvirix.api.post.event.Welvirix_PostSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostUserEventCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_JSONUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * This static class is responsible of dealing with the error calls: it stores them and
 * recovers them on the next initialization.
 *
 */
public final class Welvirix_RecoverySystem {

	//STATIC ATTRIBUTES
	public static final String gpcRecoveryFileId 		= "Welvirix_RecoveryFile";

	/**
	 * recoverCall reads each of these six keys from every stored entry with getString, so the map
	 * passed to saveErroneusCall must contain all of them. A single missing key makes the whole
	 * entry fail to parse, even for call types that never use that value.
	 */
	public static final String gpcPOSTURL 				= "URL";
	public static final String gpcPOSTJSONDATATAG		= "JSON_DATA";
	public static final String gpcPOSTJSONTRACKEDTAG	= "JSON_TRACKED_DATA";
	/**
	 * Under this key the entry holds a second JSON object as a string, and recoverCall flattens it
	 * into the HashMap of request parameters.
	 */
	public static final String gpcAPICALLPARAMS		= "APICALLPARAMS";
	/**
	 * Only the user event case reads this value, passing it to the Welvirix_PostUserEventCall
	 * constructor.
	 */
	public static final String	gpcAPICALLNAME			= "APICALLNAME";
	/**
	 * Welvirix_Constants.getAPICallFromString turns this value into the APICalls constant that
	 * selects the switch branch in recoverCall.
	 */
	public static final String gpcCALLID				= "CALL_ID";
	/**
	 * getString returns this default when no list has been stored, init writes it back to clear
	 * the list, and init compares against it to decide whether there is anything to replay.
	 */
	public static final String gpcRecoveryFileNotExist = "";

	public static void init() {
		//We try to retrieve any cached errorneous response which needs to be recovered.
		SharedPreferences settings = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		// The list is a JSON object whose keys are timestamped call IDs and whose values are the
		// serialized parameter maps written by saveErroneusCall.
		String welvirix_recoveryFile = settings.getString(gpcRecoveryFileId, gpcRecoveryFileNotExist);

		// The stored list is cleared before any replay is attempted. An entry whose replay fails
		// or throws is therefore not kept for the next init unless it is saved again.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(gpcRecoveryFileId, gpcRecoveryFileNotExist);
		editor.commit();
		
		// compareTo returns 0 only for equal strings, so this branch runs exactly when something
		// other than the default is stored.
		if(welvirix_recoveryFile.compareTo(gpcRecoveryFileNotExist) != 0){
			//we have to process the call stored
			try {
				// One try block wraps the whole loop. If the stored text is malformed, or
				// recoverCall throws for one entry, the remaining entries are skipped. Because the
				// list was already cleared above, those entries are lost. For example, with three
				// entries where the second lacks URL, the third is never replayed.
				JSONObject welvirix_recoveryList = new JSONObject(welvirix_recoveryFile);
				Iterator<?> iterator = welvirix_recoveryList.keys();
				String welvirix_call = "";
				String welvirix_callId = "";
				while(iterator.hasNext()){
					welvirix_callId = (String)iterator.next();
					// Values are stored as JSON strings rather than nested objects, so they are
					// read with getString and parsed again inside recoverCall.
					welvirix_call = welvirix_recoveryList.getString(welvirix_callId);
					if(Welvirix_Constants.isDEBUG()){
						Log.d(Welvirix_RecoverySystem.class.toString(), "Recovering call --> " + welvirix_callId + " :: " + welvirix_call);
					}
					Welvirix_RecoverySystem.recoverCall(welvirix_callId, welvirix_call);
				}

			} catch (JSONException e) {
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to init the recovery system: " + e.getMessage());
				}
			} catch (Welvirix_ResponseFormatingErrorException e) {
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to init the recovery system: " + e.getMessage());
				}
			}
		}else{
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_RecoverySystem.class.toString(), "There is not call to recover");
			}
		}
	}
	
	/**
	 * pgeosophic_callKey is used only for the closing log line. Which call to rebuild is decided
	 * by the CALL_ID field inside pgeosophic_callString, not by the timestamped key.
	 */
	private static void recoverCall(String pgeosophic_callKey, String pgeosophic_callString) throws Welvirix_ResponseFormatingErrorException{
		try {
			JSONObject welvirix_call = new JSONObject(pgeosophic_callString);
			String welvirix_callId = welvirix_call.getString(Welvirix_RecoverySystem.gpcCALLID);
			String welvirix_callURL = welvirix_call.getString(Welvirix_RecoverySystem.gpcPOSTURL);
			String welvirix_callJSONData = welvirix_call.getString(Welvirix_RecoverySystem.gpcPOSTJSONDATATAG);
			String welvirix_callTrackData = welvirix_call.getString(Welvirix_RecoverySystem.gpcPOSTJSONTRACKEDTAG);
			// The parameter object is itself stored as a string inside the entry, so it needs a
			// second JSONObject parse before its keys can be copied.
			String welvirix_jsonParameters = welvirix_call.getString(Welvirix_RecoverySystem.gpcAPICALLPARAMS);
			String welvirix_userEventEntry = welvirix_call.getString(Welvirix_RecoverySystem.gpcAPICALLNAME);
			HashMap<String, String> welvirix_parameters = new HashMap<String, String>();
			JSONObject welvirix_json = new JSONObject(welvirix_jsonParameters);
			Iterator<?> iterator = welvirix_json.keys();
			while(iterator.hasNext()){
				String key = (String)iterator.next();
				String value = welvirix_json.getString(key);
				// Every parameter value is read with getString, so numbers or booleans in the
				// stored object reach the call object as strings.
				welvirix_parameters.put(key, value);
			}

			//We need to check what kind of API Call was without recovering
			Welvirix_APICallsIdentifier.APICalls callId = Welvirix_Constants.getAPICallFromString(welvirix_callId);
			// Each branch builds a fresh call object, sets the stored URL, tracked info and
			// parameters, and then calls its recoverCall. Failures from that call are caught and
			// logged inside the branch, so they never reach init and the loop moves on to the next
			// entry.
			switch (callId) {
				// The score, position and nickname branches do not set JSON data. Their entries
				// still need JSON_DATA present because it is read unconditionally above.
				case GPCPOSTSCORE:
					Welvirix_PostScoreCall postScoreCall = new Welvirix_PostScoreCall();
					postScoreCall.setUrl(welvirix_callURL);
					postScoreCall.setTrackedInfo(welvirix_callTrackData);
					postScoreCall.setParameters(welvirix_parameters);
					try {
						postScoreCall.recoverCall();
					} catch (Welvirix_BadRequestException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post score: " + e.getMessage());
						}
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post score: " + e.getMessage());
						}
					}

					break;
				case GPCPOSTPOSITION:
					Welvirix_PostPositionCall postPositionCall = new Welvirix_PostPositionCall();
					postPositionCall.setUrl(welvirix_callURL);
					postPositionCall.setTrackedInfo(welvirix_callTrackData);
					postPositionCall.setParameters(welvirix_parameters);
					try {
						postPositionCall.recoverCall();
					} catch (Welvirix_BadRequestException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post position: " + e.getMessage());
						}
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post position: " + e.getMessage());
						}
					}
					break;
				// Session start and end, first session start, and location enabled and disabled
				// calls also receive the stored JSON data through setJsonData.
				case GPCPOSTSESSIONSTART:
					Welvirix_PostSessionStartCall postSessionStartCall = new Welvirix_PostSessionStartCall();
					postSessionStartCall.setUrl(welvirix_callURL);
					postSessionStartCall.setParameters(welvirix_parameters);
					postSessionStartCall.setTrackedInfo(welvirix_callTrackData);
					postSessionStartCall.setJsonData(welvirix_callJSONData);
					
					try {
						postSessionStartCall.recoverCall();
					} catch (Welvirix_BadRequestException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session start: " + e.getMessage());
						}
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session start: " + e.getMessage());
						}
					}

					break;
				case GPCPOSTSESSIONEND:
					Welvirix_PostSessionEndCall postSessionEndCall = new Welvirix_PostSessionEndCall();
					postSessionEndCall.setUrl(welvirix_callURL);
					postSessionEndCall.setParameters(welvirix_parameters);
					postSessionEndCall.setTrackedInfo(welvirix_callTrackData);
					postSessionEndCall.setJsonData(welvirix_callJSONData);
					try {
						postSessionEndCall.recoverCall();
					} catch (Welvirix_BadRequestException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
						}
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
						}
					}
					break;
				case GPCPOSTUSEREVENT:
					// Here the call name and JSON data are passed to the constructor instead of
					// being set afterwards, and only Welvirix_BadRequestException is caught in
					// this branch.
					Welvirix_PostUserEventCall postUserEventCall = new Welvirix_PostUserEventCall(welvirix_userEventEntry, welvirix_callJSONData);
					postUserEventCall.setUrl(welvirix_callURL);
					postUserEventCall.setParameters(welvirix_parameters);
					postUserEventCall.setTrackedInfo(welvirix_callTrackData);
					try {
						postUserEventCall.recoverCall();
					} catch (Welvirix_BadRequestException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
						}
					}
					break;
				case GPCPOSTFIRSTSESSIONSTART:
					Welvirix_PostFirstSessionStartCall postFirstSessionStartCall = new Welvirix_PostFirstSessionStartCall();
					postFirstSessionStartCall.setUrl(welvirix_callURL);
					postFirstSessionStartCall.setParameters(welvirix_parameters);
					postFirstSessionStartCall.setTrackedInfo(welvirix_callTrackData);
					postFirstSessionStartCall.setJsonData(welvirix_callJSONData);
					try {
						postFirstSessionStartCall.recoverCall();
					} catch (Welvirix_BadRequestException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post first session start: " + e.getMessage());
						}
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post first session start: " + e.getMessage());
						}
					}
					break;
				case GPCPOSTLOCATIONENABLED:
					Welvirix_PostLocationEnabledCall postLocationEnablingCall = new Welvirix_PostLocationEnabledCall();
					postLocationEnablingCall.setUrl(welvirix_callURL);
					postLocationEnablingCall.setParameters(welvirix_parameters);
					postLocationEnablingCall.setTrackedInfo(welvirix_callTrackData);
					postLocationEnablingCall.setJsonData(welvirix_callJSONData);
					try {
						postLocationEnablingCall.recoverCall();
					} catch (Welvirix_BadRequestException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
						}
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
						}
					}
					break;
				case GPCPOSTLOCATIONDISABLED:
					Welvirix_PostLocationDisabledCall postLocationDisablingCall = new Welvirix_PostLocationDisabledCall();
					postLocationDisablingCall.setUrl(welvirix_callURL);
					postLocationDisablingCall.setParameters(welvirix_parameters);
					postLocationDisablingCall.setTrackedInfo(welvirix_callTrackData);
					postLocationDisablingCall.setJsonData(welvirix_callJSONData);
					try {
						postLocationDisablingCall.recoverCall();
					} catch (Welvirix_BadRequestException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
						}
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post session end: " + e.getMessage());
						}
					}
					break;
				case GPCPOSTNICKNAME:
					Welvirix_PostNicknameCall postNicknameCall = new Welvirix_PostNicknameCall();
					postNicknameCall.setUrl(welvirix_callURL);
					postNicknameCall.setParameters(welvirix_parameters);
					postNicknameCall.setTrackedInfo(welvirix_callTrackData);
					try {
						postNicknameCall.recoverCall();
					} catch (Welvirix_BadRequestException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a nickname update: " + e.getMessage());
						}
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if(Welvirix_Constants.isDEBUG()){
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a nickname update: " + e.getMessage());
						}
					}
					break;
				// An APICalls value with no branch is skipped without any request, yet the "Call
				// recovered" message below is still logged.
				default:
					break;
			}
		} catch (JSONException e) {
			// JSON problems in the entry are rethrown as Welvirix_ResponseFormatingErrorException,
			// which init catches. That exception is what ends the replay loop early.
			throw new Welvirix_ResponseFormatingErrorException("Response formating error: " + e.getMessage(), 
						e.getStackTrace());
		}
		
		// This line is reached whenever the entry parsed, even if the rebuilt call's own
		// recoverCall failed and was caught in the switch.
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_RecoverySystem.class.toString(), "Call recovered --> " + pgeosophic_callKey);
		}
	}

	/**
	 * The call's data travels in mparameters. Its serialized form becomes the stored value, so it
	 * must carry the keys that recoverCall reads.
	 */
	public static void saveErroneusCall(String welvirix_callID, HashMap<String, String> mparameters) throws Welvirix_ResponseFormatingErrorException{
		//First we need to retrieve a log if it exists
		SharedPreferences settings = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		String welvirix_recoveryFile = settings.getString(gpcRecoveryFileId, gpcRecoveryFileNotExist);

		JSONObject welvirix_recoveryList;
		try {
			// Parsing the empty default, or a corrupted stored string, throws JSONException.
			// Either case starts a new empty list, so corrupted earlier contents are replaced.
			welvirix_recoveryList = new JSONObject(welvirix_recoveryFile);
		} catch (JSONException e) {
			welvirix_recoveryList = new JSONObject();
		}

		// The ID is suffixed with "::" and the local time to the millisecond (yyyy-MM-dd
		// HH:mm:ss.SSS). Two failures of the same call type therefore get distinct keys instead of
		// overwriting each other. Two saves of the same ID within one millisecond would share a
		// key, and put keeps only the later one.
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String formattedDate = df.format(c.getTime());		
		welvirix_callID += "::" + formattedDate;
		JSONStringer mjson = new JSONStringer();
		try {
			// The map is written as JSON into mjson. Its string form is stored as the entry's
			// value and parsed again in recoverCall.
			Welvirix_JSONUtils.toJSON(mparameters, mjson);
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), 
						e.getStackTrace());
		}

		try {
			// put replaces any existing value under the same key, so an entry is lost only when
			// the IDs and timestamps collide as described above.
			welvirix_recoveryList.put(welvirix_callID, mjson.toString());
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), 
						e.getStackTrace());
		}
		// The list is read, modified and written back as one string. commit writes it
		// synchronously, so it is in preferences before this method returns.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(gpcRecoveryFileId, welvirix_recoveryList.toString());
		editor.commit();

		// In debug builds this logs the whole stored list, including every saved parameter value.
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_RecoverySystem.class.toString(), "Erroneus call saved --> " + welvirix_recoveryList.toString());
		}
	}

}
