/*
 * Bridges calls made from Unity to the Welvirix service controller: invokeJava maps a method name
 * to an integer id through getMethodIdentifier, then switches on that id to unpack positional
 * arguments from the parameter list and call Welvirix_ServiceController. Most network-bound
 * operations run inside an AsyncTask and only when the service reports itself active. Init is
 * posted to the main thread, while stop, nickname, highscore and plugin-version calls run on the
 * calling thread. Results reach Unity as JSON-array strings sent through
 * UnityPlayer.UnitySendMessage to the HandleMessage method of the GPCNativeUnityManager object,
 * with the operation or event name plus a colon as the first element.
 */
package com.welvirix.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This class delegates the Unity plugin calls to the Welvirix Android SDK
 */
public final class Welvirix_UnityJavaFacade {
	/**
	 * Each operation has a name and an id: the name is both the string Unity passes to invokeJava
	 * and the prefix of the reply, and the id is the switch label, so a new operation needs a pair
	 * here, a branch in getMethodIdentifier and a case in invokeJava.
	 */
	private static final String gpcMethod_GetDashboardWindowName = "showDashboard";
	private static final int gpcMethod_GetDashboardWindowId = 0;

	private static final String gpcMethod_PostScoreName = "postScore";
	private static final int gpcMethod_PostScoreId = 1;

	private static final String gpcMethod_GetLeaderboardByIdName = "getLeaderboardById";
	private static final int gpcMethod_GetLeaderboardByIdId = 2;

	private static final String gpcMethod_GetStructureLeaderboardsByIdName = "getStructureLeaderboardsById";
	private static final int gpcMethod_GetStructureLeaderboardByIdId = 3;

	private static final String gpcMethod_PostUserEventName = "postUserEvent";
	private static final int gpcMethod_PostUserEventId = 4;

	private static final String gpcMethod_InitServiceName = "initService";
	private static final int gpcMethod_InitServiceId = 5;

	private static final String gpcMethod_StopServiceName = "stopService";
	private static final int gpcMethod_StopServiceId = 6;

	private static final String gpcMethod_PauseServiceName = "pauseService";
	private static final int gpcMethod_PauseServiceId = 7;

	private static final String gpcMethod_UpdateNicknameName = "updateNickname";
	private static final int gpcMethod_UpdateNicknameId = 8;

	private static final String gpcMethod_GetNicknameName = "getNickname";
	private static final int gpcMethod_GetNicknameId = 9;

	private static final String gpcMethod_GetHighscoreName = "getHighscore";
	private static final int gpcMethod_GetHighscoreId = 10;

	private static final String gpcMethod_GetRankName = "getRank";
	private static final int gpcMethod_GetRankId = 11;

	private static final String gpcMethod_SetUnityPluginVersionName = "setUnityPluginVersion";
	private static final int gpcMethod_SetUnityPluginVersionId = 12;

	/**
	 * Event names are only used as reply prefixes and are never matched against incoming method
	 * names.
	 */
	private static final String gpcEvent_OnDashboardPresentedName = "onDashboardPresented";
	private static final String gpcEvent_OnDashboardClosedName = "onDashboardClosed";

	/*
	 * Unity call this method to call ServiceControllers method in Welvirix Android SDK
	 */
	public static void invokeJava(final String methodname, final ArrayList<Object> parameters) {
		// getMethodIdentifier is evaluated again for the switch below, so in debug mode each
		// lookup runs twice; methodname must be non-null because compareTo is called on it.
		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_UnityJavaFacade.class.toString(),
					"invokeJava receive " + methodname + " with id " + getMethodIdentifier(methodname));
		}
		// An unrecognised name yields -1, which matches no case and falls to the default no-op, so
		// Unity gets no reply.
		switch (getMethodIdentifier(methodname)) {
			case gpcMethod_GetDashboardWindowId:
				if (Welvirix_ServiceController.isServiceActive()) {
					// Work runs on an AsyncTask background thread, so the parameters list is read
					// later from that thread; when the service is inactive nothing is sent back
					// for this case.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... urls) {

							// Arguments are positional: index 0 is the leaderboard id and index 1
							// the schema id, and each must arrive as an Integer or the cast fails.
							int idLeaderboard = (Integer) parameters.get(0);
							int idSchema = (Integer) parameters.get(1);

							try {
								// The stack counter is raised before the view opens and reset by
								// eraseStackCall when the service is stopped or toggled off.
								Welvirix_Constants.addStackCall();
								Welvirix_ServiceController.showLeaderboardView(idLeaderboard, idSchema);
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardPresentedName + ":\",true,\"done\"]");
							} catch (Welvirix_BadRequestException e) {
								e.printStackTrace();
								// JSONObject.quote escapes the exception message so it forms a
								// valid JSON string element in the reply array.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardPresentedName + ":\",false," + JSONObject.quote(e.getMessage()) + "]");
							} catch (Welvirix_ResponseFormatingErrorException e) {
								e.printStackTrace();
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardPresentedName + ":\",false," + JSONObject.quote(e.getMessage()) + "]");
							}

							return null;
						}
					}.execute();
				}
				break;
			case gpcMethod_PostScoreId:
				if (Welvirix_ServiceController.isServiceActive()) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... urls) {
							// The order here is score first, then leaderboard id, which is the
							// reverse of the argument order of postScore below.
							int score = (Integer) parameters.get(0);
							int idLeaderboard = (Integer) parameters.get(1);
							try {
								Welvirix_ScoreResponse response = Welvirix_ServiceController.postScore(idLeaderboard, score);
								// For example, invokeJava("postScore", [1500, 3]) posts 1500 to
								// leaderboard 3; if the response reports leaderboard 3 and a new
								// high score, Unity receives ["postScore:",3,true,3,"done"].
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostScoreName + ":\"," + response.getLeaderboardId() + "," + (response.isHighScore() ? "true" : "false") + "," + idLeaderboard + ","
										+ "\"done\"]");
							} catch (Exception e) {
								// On any failure the reply keeps the same five-element shape,
								// using -1 and false in place of the response fields and the
								// message as the last element.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostScoreName + ":\"," + "-1,false," + idLeaderboard + "," + JSONObject.quote(e.getMessage()) + "]");
							}
							return null;
						}
					}.execute();
				} else {
					// When inactive, both ids are reported as -1 because nothing was unpacked from
					// the parameters.
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostScoreName + ":\"" + ",-1,false,-1,\"Welvirix service is not active\"" + "]");
				}
				break;
			case gpcMethod_GetLeaderboardByIdId:
				if (Welvirix_ServiceController.isServiceActive()) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... urls) {
							JSONObject leaderboardJSONObject = new JSONObject();
							int leaderboardId = (Integer) parameters.get(0);
							// The returned JSONObject is spliced into the reply array unquoted as
							// a nested JSON value.
							leaderboardJSONObject = Welvirix_ServiceController.getLeaderboardById(leaderboardId);
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetLeaderboardByIdName + ":\"," + leaderboardJSONObject.toString() + "]");
							return null;
						}
					}.execute();
				}
				break;
			case gpcMethod_GetStructureLeaderboardByIdId:
				if (Welvirix_ServiceController.isServiceActive()) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... urls) {
							JSONObject leaderboardsJSONObject = new JSONObject();
							int leaderboardId = (Integer) parameters.get(0);
							int leaderboardSchemaId = (Integer) parameters.get(1);
							try {
								// A leaderboard id of -1 selects lookup by schema id instead; any
								// other value ignores the schema id.
								if (leaderboardId != -1)
									leaderboardsJSONObject = Welvirix_ServiceController.getLeaderboardStructureRawDataById(leaderboardId);
								else
									leaderboardsJSONObject = Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(leaderboardSchemaId);
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetStructureLeaderboardsByIdName + ":\"," + leaderboardsJSONObject.toString() + "]");
							} catch (Welvirix_BadRequestException e) {
								// On either exception the stack trace is printed but no reply is
								// sent to Unity.
								e.printStackTrace();
							} catch (Welvirix_ResponseFormatingErrorException e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute();
				}
				break;
			case gpcMethod_PostUserEventId:
				if (Welvirix_ServiceController.isServiceActive()) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... urls) {
							String eventName = (String) parameters.get(0);
							Gson gson = new Gson();
							String paramsStr = (String) parameters.get(1);
							// The second argument is a JSON object string; parsed into a raw
							// HashMap, Gson turns JSON numbers into Double values.
							HashMap<String, Object> params = gson.fromJson(paramsStr, HashMap.class);

							boolean isPostSucceed;
							try {
								isPostSucceed = Welvirix_ServiceController.postUserEvent(eventName, params);
								// The boolean from postUserEvent is concatenated directly as true
								// or false, followed by an empty message.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostUserEventName + ":\"," + isPostSucceed + ",\"\"]");
							} catch (Exception e) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostUserEventName + ":\",false," + JSONObject.quote(e.getMessage()) + "]");
							}

							return null;
						}
					}.execute();
				}
				break;
			case gpcMethod_InitServiceId:
				// initService is posted to the main looper so the activity and context are read
				// and the controller initialised on the UI thread, regardless of which thread
				// Unity called from.
				Handler mHandler = new Handler(Looper.getMainLooper());
				Runnable myRunnable = new Runnable() {
					public void run() {
						// Context and current activity must be stored before initService runs,
						// since both come from UnityPlayer.currentActivity at the moment the
						// runnable executes.
						Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
						Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);
						Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
					}
				};
				mHandler.post(myRunnable);
				break;
			case gpcMethod_StopServiceId:
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_UnityJavaFacade.class.toString(), "Enter in stop service with stack " + Welvirix_Constants.getCALLSTACKCOUNTER());

				// The stack counter is cleared before stopping, matching the increment made when
				// the dashboard is shown.
				Welvirix_Constants.eraseStackCall();
				Welvirix_ServiceController.stopService();
				break;
			case gpcMethod_PauseServiceId: // Toggle Welvirix service
				// Acts as a toggle: it starts the service the same way as initService when
				// inactive and stops it the same way as stopService when active; the handler and
				// runnable reuse variables declared in the initService case.
				if (!Welvirix_ServiceController.isServiceActive()) {
					mHandler = new Handler(Looper.getMainLooper());
					myRunnable = new Runnable() {
						public void run() {
							Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
							Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);
							Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
						}
					};
					mHandler.post(myRunnable);
				} else {
					Welvirix_Constants.eraseStackCall();
					Welvirix_ServiceController.stopService();
				}
				break;
			case gpcMethod_UpdateNicknameId:
				if (Welvirix_ServiceController.isServiceActive()) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... urls) {

							String nickname = (String) parameters.get(0);
							// Starts as a default response so the catch branch can still read it
							// when updateUserNickname throws before assigning.
							Welvirix_NicknameResponse nicknameAvailabilityResponse = new Welvirix_NicknameResponse();
							String errorMessage = "";

							try {
								nicknameAvailabilityResponse = Welvirix_ServiceController.updateUserNickname(nickname);
								// The second element is always true; the third is "none" when the
								// nickname is available and otherwise the suggested nickname, the
								// fourth the availability flag, then the requested nickname and an
								// empty error message.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_UpdateNicknameName + ":\",true,"
										+ JSONObject.quote(nicknameAvailabilityResponse.isNicknameAvailable() ? "none" : nicknameAvailabilityResponse.suggestedNickname) + "," + (nicknameAvailabilityResponse.isNicknameAvailable() ? "true" : "false") + "," + JSONObject.quote(nickname) + ","
										+ JSONObject.quote(errorMessage) + "]");
							} catch (Exception e) {
								// Keeps the success shape but reports the default response's
								// fields and the exception message as the last element.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_UpdateNicknameName + ":\",true,"
										+ JSONObject.quote(nicknameAvailabilityResponse.isNicknameAvailable() ? "none" : nicknameAvailabilityResponse.suggestedNickname) + "," + (nicknameAvailabilityResponse.isNicknameAvailable() ? "true" : "false") + "," + JSONObject.quote(nickname) + ","
										+ JSONObject.quote(e.getMessage()) + "]");
							}
							return null;
						}
					}.execute();
				} else {
					Welvirix_NicknameResponse nicknameAvailabilityResponse = new Welvirix_NicknameResponse();
					// The inactive reply is built from a fresh default response in the same
					// layout, with the nickname taken directly from the first parameter.
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_UpdateNicknameName + ":\",true,\""
							+ (nicknameAvailabilityResponse.isNicknameAvailable() ? "none" : nicknameAvailabilityResponse.suggestedNickname) + "\"," + (nicknameAvailabilityResponse.isNicknameAvailable() ? "true" : "false") + ","
							+ JSONObject.quote((String) parameters.get(0)) + "," + "\"" + "Welvirix service is not active" + "\"" + "]");
				}
				break;
			case gpcMethod_GetNicknameId:
				if (Welvirix_ServiceController.isServiceActive()) {
					// Runs synchronously on the calling thread, unlike the AsyncTask cases.
					String nickname = Welvirix_ServiceController.getPlayerNickname();
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetNicknameName + ":\",true," + JSONObject.quote(nickname) + ",\"\"" + "]");
				} else
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetNicknameName + ":\",false," + "\"\"" + ",\"Welvirix service is not active\"" + "]");
				break;
			case gpcMethod_GetHighscoreId:
				// Created before the check so the inactive reply still carries an empty array,
				// serialised as [].
				JSONArray playerGlobalHighscoreJSONArray = new JSONArray();
				if (Welvirix_ServiceController.isServiceActive()) {
					playerGlobalHighscoreJSONArray = Welvirix_ServiceController.getPlayerGlobalHighscore();
					// The highscore array is concatenated as a nested JSON array, between the
					// success flag and an empty message.
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetHighscoreName + ":\",true" + "," + playerGlobalHighscoreJSONArray + "," + "\"\"" + "]");
				} else {
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetHighscoreName + ":\",false," + playerGlobalHighscoreJSONArray + "," + "\"Welvirix service is not active\"" + "]");
				}
				break;
			case gpcMethod_GetRankId:
				if (Welvirix_ServiceController.isServiceActive()) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... urls) {
							JSONArray playerRankJSONArray = new JSONArray();
							// Index 0 is the schema id and index 1 the number of neighbours to
							// include around the player's rank.
							int leaderboardSchemaId = (Integer) parameters.get(0);
							int neighbours = (Integer) parameters.get(1);
							try {
								playerRankJSONArray = Welvirix_ServiceController.getPlayerRank(leaderboardSchemaId, neighbours);
								// The schema id is echoed back so Unity can match the reply to its
								// request.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetRankName + ":\",true," + leaderboardSchemaId + "," + playerRankJSONArray + "," + "\"\"" + "]");
							} catch (Exception e) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetRankName + ":\",false," + leaderboardSchemaId + "," + playerRankJSONArray + "," + JSONObject.quote(e.getMessage())
										+ "]");
							}
							return null;
						}
					}.execute();
				} else {
					int leaderboardSchemaId = (Integer) parameters.get(0);
					int neighbours = (Integer) parameters.get(1);
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetRankName + ":\",false," + leaderboardSchemaId + "," + neighbours + ",\"Welvirix service is not active\"" + "]");
				}
				break;

			case gpcMethod_SetUnityPluginVersionId:
				// Stores the version string for later use by the SDK; no reply is sent.
				String nonNativeClientVersion = (String) parameters.get(0);
				Welvirix_Constants.setNonNativeClientVersion(nonNativeClientVersion);
				break;
			default:
				break;
		}
	}

	/**
	 * Compares methodName against each known name in turn and returns the paired id, or -1 when
	 * none matches; compareTo equals zero exactly when the strings are equal, so matching is
	 * case-sensitive.
	 */
	private static int getMethodIdentifier(final String methodName) {
		int resultId = -1;
		if (methodName.compareTo(gpcMethod_GetDashboardWindowName) == 0)
			resultId = gpcMethod_GetDashboardWindowId;
		else if (methodName.compareTo(gpcMethod_PostScoreName) == 0)
			resultId = gpcMethod_PostScoreId;
		else if (methodName.compareTo(gpcMethod_GetLeaderboardByIdName) == 0)
			resultId = gpcMethod_GetLeaderboardByIdId;
		else if (methodName.compareTo(gpcMethod_GetStructureLeaderboardsByIdName) == 0)
			resultId = gpcMethod_GetStructureLeaderboardByIdId;
		else if (methodName.compareTo(gpcMethod_PostUserEventName) == 0)
			resultId = gpcMethod_PostUserEventId;
		else if (methodName.compareTo(gpcMethod_InitServiceName) == 0)
			resultId = gpcMethod_InitServiceId;
		else if (methodName.compareTo(gpcMethod_StopServiceName) == 0)
			resultId = gpcMethod_StopServiceId;
		else if (methodName.compareTo(gpcMethod_PauseServiceName) == 0)
			resultId = gpcMethod_PauseServiceId;
		else if (methodName.compareTo(gpcMethod_UpdateNicknameName) == 0)
			resultId = gpcMethod_UpdateNicknameId;
		else if (methodName.compareTo(gpcMethod_GetNicknameName) == 0)
			resultId = gpcMethod_GetNicknameId;
		else if (methodName.compareTo(gpcMethod_GetHighscoreName) == 0)
			resultId = gpcMethod_GetHighscoreId;
		else if (methodName.compareTo(gpcMethod_GetRankName) == 0)
			resultId = gpcMethod_GetRankId;
		else if (methodName.compareTo(gpcMethod_SetUnityPluginVersionName) == 0)
			resultId = gpcMethod_SetUnityPluginVersionId;

		return resultId;
	}

	/**
	 * Sends a resume event to Unity with a single 0 argument; this is not a reply to any
	 * invokeJava call.
	 */
	public static void resumeUnity() {
		UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"resume:\", 0]");
	}

	/**
	 * Tells Unity the dashboard was closed, using the same three-element shape as a successful
	 * dashboard-presented event.
	 */
	public static void sendCloseDashboardEvent() {
		UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardClosedName + ":\",true,\"done\"]");
	}

}
