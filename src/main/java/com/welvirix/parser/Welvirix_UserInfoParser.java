package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * classe permettant d'analyser la chaine de donnees recues contenant les
 * informations sur le joueur
 */
public final class Welvirix_UserInfoParser {

	// champs du fichier
	private static String gpcRESPONSEFIELD = "response";
	private static String gpcUSERFIELD = "user";
	private static String gpcNICKNAMEFIELD = "nickname";
	private static String gpcIDFIELD = "id";
	private static String gpcHIGHSCOREFIELD = "highscores";
	private static String gpcSCHEMAFIELD = "leaderboardSchemaId";
	private static String gpcRANKFIELD = "rank";
	private static String gpcVALUEFIELD = "value";

	// tag de l'Hashmap
	private static String gpcPLAYERIDTAG = "PlayerId";
	private static String gpcPLAYERNICKNAMETAG = "PlayerNickname";
	private static String gpcPLAYERHIGHSCORETAG = "PlayerHighscore";
	private static String gpcSCORESCHEMATAG = "leaderboardSchemaId";
	private static String gpcSCORERANKTAG = "rank";
	private static String gpcSCOREVALUETAG = "value";

	/**
	 * fonction de parsing du fichier du joueur recu sous forme de String
	 * 
	 * @param jsonString
	 *            chaine de caracteres recues contenant le fichier du joueur
	 * @return HashMap contenant les informations utiles au joueur
	 * @throws JSONException
	 *             si on ne peut pas parser le fichier de donnees recu
	 */
	public static HashMap<String, Object> parse(String jsonString)
			throws JSONException {
		// A key appears only when its field was found: PlayerId as a Double, PlayerNickname as a
		// String and PlayerHighscore as a JSONArray. Without "response" the map stays empty.
		HashMap<String, Object> localPlayerData = new HashMap<String, Object>();

		try { // try pour recuperer les eventuelles JSONException
			// creation d'un objet JSON a analyser
			JSONObject json = new JSONObject(jsonString);
			// on change de niveau d'imbrication et on verifie si la clef
			// existe bien
			if (json.has(gpcRESPONSEFIELD)) {
				// The casts expect JSON objects. Any other value throws ClassCastException, which
				// the catch below does not handle.
				JSONObject response = (JSONObject) json.get(gpcRESPONSEFIELD);

				// dans la sous hierarchie on verifie la clef
				if (response.has(gpcUSERFIELD)) {
					JSONObject user = (JSONObject) response.get(gpcUSERFIELD);

					// meme controle pour les informations utiles
					if (user.has(gpcIDFIELD)) {
						// getDouble turns an id of 42 into 42.0, so readers must cast the value to
						// Double.
						localPlayerData.put(gpcPLAYERIDTAG,
								user.getDouble(gpcIDFIELD));
					}
					if (user.has(gpcNICKNAMEFIELD)) {
						localPlayerData.put(gpcPLAYERNICKNAMETAG,
								user.getString(gpcNICKNAMEFIELD));
					}
				}

				// dans les highscores
				if (response.has(gpcHIGHSCOREFIELD)) {
					// on va alors les sauvegarder dans un objet JSON et
					// ajouter au hashmap
					JSONArray playerHighscores = new JSONArray();

					// parcours du tableau pour recuperer les highscores
					// un par un
					JSONArray highscores = response
							.getJSONArray(gpcHIGHSCOREFIELD);
					// Each entry is rebuilt with only schema id, rank and value. Missing fields
					// are left out, and an empty array is still stored under the tag.
					for (int i = 0; i < highscores.length(); i++) {
						JSONObject playerScore = new JSONObject();
						JSONObject score = (JSONObject) highscores.get(i);

						// on verifie bien que nos clefs existent
						if (score.has(gpcSCHEMAFIELD)) {
							// A non-numeric schema id or rank throws JSONException, which aborts
							// the whole parse.
							playerScore.put(gpcSCORESCHEMATAG,
									score.getInt(gpcSCHEMAFIELD));
						}
						if (score.has(gpcRANKFIELD)) {
							playerScore.put(gpcSCORERANKTAG,
									score.getInt(gpcRANKFIELD));
						}
						if (score.has(gpcVALUEFIELD)) {
							playerScore.put(gpcSCOREVALUETAG,
									score.getDouble(gpcVALUEFIELD));
						}

						// ajout du highscore au tableau
						playerHighscores.put(playerScore);
					}

					// puis ajout du tableau de highscores au hashmap
					localPlayerData.put(gpcPLAYERHIGHSCORETAG, playerHighscores);
				}
			}

			// en mode debug on a plus d'informations
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_UserInfoParser.class.toString(),
						"Parsing result: " + localPlayerData.toString());
			}

			return localPlayerData;
		} catch (JSONException e) {
			// en mode debug on affiche le message d'erreur
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_UserInfoParser.class.toString(),
						"Parsing failure: " + e.getMessage());
			}
			// Rethrown after logging, so a failed parse never returns a partial map.
			throw e; // et on renvoit l'exception
		}
	}
}
