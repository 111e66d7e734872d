package com.welvirix.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetUserRankCall;
import com.welvirix.api.post.Welvirix_PostNicknameCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.api.post.event.Welvirix_PostFirstSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostSessionEndCall;
import com.welvirix.api.post.event.Welvirix_PostSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostUserEventCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.storedInfo.Welvirix_SessionManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;
import com.welvirix.view.Welvirix_View;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * classe statique de controle du service et de l'API
 * 
 * 
 */
public final class Welvirix_ServiceController {

	/**
	 * fonction de lancement du service,
	 * 
	 * @param source
	 *            : indique si les fonctions du service ont été appelées
	 *            nativement depuis android OU par les plugins unity
	 * @return true : si le service a bien ete lance sans erreur false : sinon
	 */
	public static boolean initService(
			final Welvirix_Constants.RunningSource source) {
		// Returns false when the configuration check fails or throws. Errors in the background
		// startup task do not affect it.
		boolean success = true;
		try {
			if (Welvirix_Constants.checkConfigValues()) {
				// Setup runs only while the service is inactive. Every successful call still
				// increments the counter, so each one needs a matching eraseStackCall.
				if (!Welvirix_Constants.isServiceActive()) {
					// recuperation du UDID
					Welvirix_OpenUDID_manager
							.sync(Welvirix_Constants.getServiceContext());

					// gestion des listener en tant que threads globaux
					Welvirix_ListenerManager
							.init(Welvirix_Constants.getServiceContext());

					// le service est officiellement lancé
					Welvirix_Constants.setServiceActive(true);

					// on enregistre la source d'appel
					Welvirix_Constants.setRunningSource(source);

					Welvirix_Constants.setServerUrl();

					// The active flag is already set here, so another initService call before this
					// task finishes skips setup. execute returns at once, and
					// Welvirix_Constants.init runs off the main thread.
					new AsyncTask<Void, Void, Void>() {
						/*
						 * (non-Javadoc)
						 * 
						 * @see android.os.AsyncTask#doInBackground(Params[])
						 */
						@Override
						protected Void doInBackground(Void... params) {
							// on initialise les constantes actualisees
							// visibles
							// de partout
							Welvirix_Constants.init(source);

							// initialisation du thread du systeme de recovery
							Welvirix_RecoverySystem.init();

							// envoi de l'evenement de debut de session
							// (premiere session ou non)
							try {

								// The first-session event replaces the normal session start, never
								// both. Send failures are only logged in debug mode.
								if (Welvirix_SessionManager
										.isFirstServiceSession()) {
									new Welvirix_PostFirstSessionStartCall()
											.runCall();
								} else {
									new Welvirix_PostSessionStartCall()
											.runCall();
								}

							} catch (Welvirix_BadRequestException e) {
								if (Welvirix_Constants.isDEBUG()) {
									Log.d(Welvirix_ServiceController.class
											.toString(),
											"Failure to send session start event: "
													+ e.getMessage());
								}
							} catch (Welvirix_ResponseFormatingErrorException e) {
								if (Welvirix_Constants.isDEBUG()) {
									Log.d(Welvirix_ServiceController.class
											.toString(),
											"Failure to send session start event: "
													+ e.getMessage());
								}
							}
							return null;
						}
					}.execute();

					// en mode debug on a plus d'informations
					if (Welvirix_Constants.isDEBUG()) {
						Log.d(Welvirix_ServiceController.class.toString(),
								"Welvirix service initialized");
					}
				}

				// on a bien lance le service donc on incremente le compteur
				Welvirix_Constants.addStackCall();

			} else {
				// Nothing is started and the counter is not incremented.
				success = false;
			}

		} catch (Welvirix_ConfigurationErrorException e) {
			// A configuration error is printed, not rethrown, so the caller only sees false.
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	/**
	 * fonction d'arrêt du service
	 */
	public static void stopService() {

		// si on a atteint 0 appels
		if (Welvirix_Constants.isCallStackEmpty()) {
			// on arrete le service si on l'a bien initialise avant
			if (Welvirix_Constants.isServiceActive()) {
				// on arrete le service
				Welvirix_Constants.setServiceActive(false);
				// on arrete les listeners
				Welvirix_ListenerManager.stop();

				// envoi de l'evenement de fin de session pour en garder une
				// trace coté serveur
				new AsyncTask<Void, Void, Void>() {
					/*
					 * (non-Javadoc)
					 * 
					 * @see android.os.AsyncTask#doInBackground(Params[])
					 */
					@Override
					protected Void doInBackground(Void... params) {
						// Runs after the active flag is cleared and the listeners are stopped.
						// execute returns at once, so shutDown below does not wait for this send.
						try {
							new Welvirix_PostSessionEndCall().runCall();
						} catch (Welvirix_BadRequestException e) {
							if (Welvirix_Constants.isDEBUG()) {
								Log.d(Welvirix_ServiceController.class
										.toString(),
										"Failure to send session end event: "
												+ e.getMessage());
							}

						} catch (Welvirix_ResponseFormatingErrorException e) {
							if (Welvirix_Constants.isDEBUG()) {
								Log.d(Welvirix_ServiceController.class
										.toString(),
										"Failure to send session end event: "
												+ e.getMessage());
							}
						}
						return null;
					}
				}.execute();

				// on arrete le service de tout actions internes
				Welvirix_Constants.shutDown();
			} else {
				// sinon une exception est creee et affichee
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
						"stopService");
				// While calls are still counted, stopService does nothing. With the counter empty
				// but the service never started, only a stack trace is printed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * fonction booleene qui permet de savoir si le service a bien ete lancé ou
	 * non
	 * 
	 * @return true : si le service est en train de tourner donc initialise
	 *         false : sinon
	 */
	public static boolean isServiceActive() {
		// This is the same flag that initService sets and stopService clears.
		return Welvirix_Constants.isServiceActive();
	}

	/**
	 * fonction de recuperation de la structure du leaderboard en format "RAW",
	 * c'est a dire le json brut renvoye par le serveur
	 * 
	 * @return le contenu du leaderboard en format json, vide en cas d'erreur
	 */
	public static JSONObject getLeaderboardStructureRawDataById(
			int leaderboardId) {
		// Stays empty when the service is inactive or on any error, so callers cannot tell a
		// failure from an empty reply.
		JSONObject json = new JSONObject();
		try {
			// on check si on a bien appele le service avant de continuer
			if (Welvirix_Constants.isServiceActive()) {
				// Fetches the hierarchy leaderboard for this id as raw JSON text.
				String response = new Welvirix_GetHierarchyLeaderboardByIdCall()
						.runCall(leaderboardId, Welvirix_GetCall.Format.JSON);
				json = new JSONObject(response);
			} else {
				// sinon on affiche une exception et on quitte la fonction
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
						"getLeaderboardStructureRawDataById");
				e.printStackTrace();
			}

		} catch (JSONException e) {
			Welvirix_ResponseFormatingErrorException formatException = new Welvirix_ResponseFormatingErrorException(
					"Response formating error: " + e.getMessage(),
					e.getStackTrace());
			formatException.printStackTrace();
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * fonction de recuperation du leaderboard le plus proche pour une schema
	 * en format "RAW", c'est a dire le json brut renvoye par le serveur
	 * 
	 * @return le contenu du leaderboard en format json, vide en cas d'erreur
	 */
	public static JSONObject getLeaderboardStructureRawDataBySchemaId(
			int leaderboardSchemaId) throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		// The declared exceptions are all caught below and never reach the caller. Failures give
		// an empty object.
		JSONObject json = new JSONObject();
		try {
			// on verifie que le service est initialise
			if (Welvirix_Constants.isServiceActive()) {
				// Asks for the nearest leaderboard for the schema id.
				String response = new Welvirix_GetNearestLeaderboardByIdCall()
						.runCall(leaderboardSchemaId, Welvirix_GetCall.Format.JSON);
				json = new JSONObject(response);
			} else {
				// sinon on affiche une exception et on quitte
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
						"getLeaderboardStructureRawDataBySchemaId");
				e.printStackTrace();
			}

		} catch (JSONException e) {
			Welvirix_ResponseFormatingErrorException formatException = new Welvirix_ResponseFormatingErrorException(
					"Response formating error: " + e.getMessage(),
					e.getStackTrace());
			formatException.printStackTrace();
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * fonction de recuperation du leaderboard en format "RAW", c'est a dire le
	 * json brut renvoye par le serveur
	 * 
	 * @return le contenu du leaderboard en format json, vide en cas d'erreur
	 */
	public static JSONObject getLeaderboardById(int leaderboardId) {
		// Empty when the service is inactive or on error, as in the raw structure calls.
		JSONObject json = new JSONObject();
		try {
			// on check si on a bien appele le service avant de continuer
			if (Welvirix_Constants.isServiceActive()) {
				String response = new Welvirix_GetLeaderboardByIdCall()
						.runCall(leaderboardId, Welvirix_GetCall.Format.JSON);
				json = new JSONObject(response);
			} else {
				// sinon on affiche une exception et on quitte la fonction
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
						"getLeaderboardById");
				e.printStackTrace();
			}

		} catch (JSONException e) {
			Welvirix_ResponseFormatingErrorException formatException = new Welvirix_ResponseFormatingErrorException(
					"Error with post score response: " + e.getMessage(),
					e.getStackTrace());
			formatException.printStackTrace();
		} catch (Welvirix_BadRequestException e) {
			e.printStackTrace();
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * fonction de post de score vers l'API
	 * 
	 * @param leaderboardId
	 *            indentifiant serveur du leaderboard
	 * @param score
	 *            score cumulee en entier
	 * @return la reponse du serveur au post du score
	 * @throws Welvirix_ResponseFormatingErrorException
	 * @throws Welvirix_BadRequestException
	 */
	public static Welvirix_ScoreResponse postScore(int leaderboardId, int score)
			throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		// When the service is inactive, this default response is returned instead of null. Call
		// errors propagate unchanged.
		Welvirix_ScoreResponse response = new Welvirix_ScoreResponse();
		try {
			// verifie bien que le service est initialise
			if (Welvirix_Constants.isServiceActive()) {
				response = new Welvirix_PostScoreCall().runCall(
						leaderboardId, score);
				// actualisation du joueur local si nouveau highscore envoye au
				// serveur
				if (response.isHighScore()) {
					// The local player is refreshed from the server only after a new highscore.
					Welvirix_LocalPlayer localPlayer = Welvirix_Constants
							.getLocalPlayer();
					localPlayer.updateFromServer();
				}

			} else {
				// affichage d'une exception
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
						"postScore");
				e.printStackTrace();
			}
		} catch (Welvirix_BadRequestException e) {

			// on leve directement l'erreur
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException e) {
			throw e;
		}

		return response;
	}

	/**
	 * fonction d'envoi d'un evenement utilisateur custom
	 * 
	 * @param eventName
	 *            nom de l'evenement
	 * @param data
	 *            map { KEY , VALUE} des donnees de l'evenement, envoyee au
	 *            format json
	 * @return la reponse de l'appel, false si le service n'est pas initialise
	 * @throws Welvirix_ResponseFormatingErrorException
	 * @throws Welvirix_BadRequestException
	 */
	public static boolean postUserEvent(String eventName,
			HashMap<String, Object> data) throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		// Serialized before the active check. Gson writes a null map as the text "null".
		Gson gson = new Gson();
		String dataString = gson.toJson(data);
		try {
			// False both when the service is inactive and when the call reports failure.
			boolean response = false;

			// on verifie l'activation du service
			if (Welvirix_Constants.isServiceActive()) {
				response = new Welvirix_PostUserEventCall(eventName,
						dataString).runCall();
			} else {
				// sinon une exception est affichee
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
						"postUserEvent");
				e.printStackTrace();

			}
			return response;
		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException e) {
			throw e;
		}
	}

	/**
	 * fonction pour appeler un leaderboard de type schema identifie par son
	 * leaderboardSchemaId
	 * 
	 * @param leaderboardSchema
	 *            id de la schema du leaderboard a appeler
	 * @throws Welvirix_ResponseFormatingErrorException
	 * @throws Welvirix_BadRequestException
	 */
	public static void showLeaderboardView(int leaderboardSchema)
			throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		// Delegates with leaderboard id -1, which the view receives under LBIDPARAM.
		showLeaderboardView(-1, leaderboardSchema);

	}

	/**
	 * fonction pour appeler un leaderboard de type schema identifie par son
	 * leaderboardSchemaId
	 * 
	 * @param leaderboardId
	 *            id du leaderboard
	 * @param leaderboardSchema
	 *            id de la schema du leaderboard a appeler
	 * @throws Welvirix_ResponseFormatingErrorException
	 * @throws Welvirix_BadRequestException
	 */
	public static void showLeaderboardView(int leaderboardId,
			int leaderboardSchema) throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		// on appelle l'intent vers la vue
		Intent intent = new Intent(Welvirix_Constants.getCurrentActivity(),
				Welvirix_View.class);
		// Needs a current activity, which Welvirix_Activity.onStart sets. The extra keys must
		// match what Welvirix_View reads. No service check is made.
		intent.putExtra("LBIDPARAM", leaderboardId);
		intent.putExtra("LBSCHEMAPARAM", leaderboardSchema);
		Welvirix_Constants.getCurrentActivity().startActivity(intent);
	}

	/**
	 * fonction qui transmet un appel de fonction java a la facade unity
	 * 
	 * @param methodname
	 *            nom de la fonction a appeler
	 * @param parameters
	 *            parametres de cette fonction
	 */
	public static void invokeJavaFacade(String methodname,
			ArrayList<Object> parameters) {

		Welvirix_UnityJavaFacade.invokeJava(methodname, parameters);
	}

	/**
	 * fonction pour mettre a jour le nickname du joueur
	 * 
	 * @param nickname
	 *            : le nom d' utilisateur a envoyer au serveur
	 * @return la reponse du serveur indiquant si le nickname a ete accepte
	 * @throws Welvirix_ResponseFormatingErrorException
	 * @throws Welvirix_BadRequestException
	 */
	public static Welvirix_NicknameResponse updateUserNickname(String nickname)
			throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		// There is no active-service check here. The local nickname changes only when the server
		// reports it available.
		Welvirix_NicknameResponse response = new Welvirix_NicknameResponse();
		try {
			response = new Welvirix_PostNicknameCall().runCall(nickname);

			// si la requete a ete acceptee par le serveur
			if (response.isNicknameAvailable()) {
				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_ServiceController.class.toString(),
							"Update nickname done");
				}
				// ON MET A JOUR LE JOUEUR LOCAL
				Welvirix_LocalPlayer localPlayer = Welvirix_Constants
						.getLocalPlayer();
				localPlayer.setNickname(nickname);

			} else {
				if (Welvirix_Constants.isDEBUG()) {
					// en mode debug on a plus d'informations
					Log.d(Welvirix_ServiceController.class.toString(),
							"Update nickname fail");
				}
			}
		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException e) {
			throw e;
		}
		return response;
	}

	/**
	 * fonction permettant de recuperer le rang du joueur pour le leaderboard
	 * defini
	 * 
	 * @param leaderboardSchemaId
	 *            id de la schema du leaderboard
	 * @param neighbours
	 *            nombre de voisins demandes autour du joueur
	 * @return JSONArray renvoye par le serveur pour le leaderboard identifie
	 *         par leaderboardSchemaId
	 * @throws Exception
	 *             si le service n'est pas initialise ou si l'appel echoue
	 */
	public static JSONArray getPlayerRank(int leaderboardSchemaId,
			int neighbours) throws Exception {
		JSONArray response = new JSONArray();
		try {
			// on verifie que le service est initialise et on leve une exception
			// dans le cas ou ça ne serait pas le cas
			if (!Welvirix_Constants.isServiceActive()) {
				// Unlike the other getters, an inactive service raises an exception to the caller
				// instead of returning an empty result.
				throw new Welvirix_NotInitializationException(
						"getPlayerRank");
			}

			response = new Welvirix_GetUserRankCall().runCall(
					leaderboardSchemaId, neighbours,
					Welvirix_GetCall.Format.JSON);

			// en mode debug on a plus d'informations
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_ServiceController.class.toString(), "Returns: "
						+ response);
			}

		} catch (Exception e) {
			// on relance l'exception
			throw e;
		}

		return response;
	}

	/**
	 * fonction facade qui renvoit le nickname de l'utilisateur
	 * 
	 * @return nickname du joueur
	 */
	public static String getPlayerNickname() {
		// Reads the cached local player without any server call or active check.
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants
				.getLocalPlayer();
		return localPlayer.getNickname();
	}

	/**
	 * fonction qui renvoit la liste des highscores du joueur
	 * 
	 * @return JSONArray d'highscores donc le format vaut : [ {
	 *         leaderboardSchemaId: schema_id, rank: current_rank, value: score }
	 *         ]
	 */
	public static JSONArray getPlayerGlobalHighscore() {
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants
				.getLocalPlayer();
		// Returns the cached highscores, refreshed when postScore sees a new highscore.
		return localPlayer.getHighscore();
	}
}
