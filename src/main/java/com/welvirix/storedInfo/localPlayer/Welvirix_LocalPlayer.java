/*
 * Holds the local player's id, nickname and highscore list in static fields, so every instance
 * reads and writes the same values. Construction loads them from one JSON string kept under a
 * single key in the shared preferences. It falls back to -1, "unknown" and an empty array when
 * nothing is stored or parsing fails. updateFromServer then overlays any values returned by the
 * server helper, and storeData serialises the three fields back into that same key. The preference
 * file name and the context come from Welvirix_Constants, whose context must be set before any of
 * these calls.
 */
package com.welvirix.storedInfo.localPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welvirix_LocalPlayer {

    /**
     * Shared by all instances; UNKNOWN_VALUE (-1) marks an id that is not yet known.
     */
    private static Double id;
    private static JSONArray highscore;
    private static String nickname;
    private static double UNKNOWN_VALUE = -1;
    private static String UNKNOWN = "unknown";

    /**
     * Preference key under which the whole player record is stored as one JSON string.
     */
    private static String gpcPLAYERDATATAG = "PLAYERDATAKEY";
    /**
     * Default that checkStoredData returns when the key is absent; loadData skips parsing when it
     * gets this back.
     */
    private static String gpcPLAYERDATAFILENOTEXIST = "";
    /**
     * Field names inside the stored JSON object, also used as keys in the server data map.
     */
    private static String gpcPLAYERIDTAG = "PlayerId";
    private static String gpcPLAYERHIGHSCORETAG = "PlayerHighscore";
    private static String gpcPLAYERNICKNAMETAG = "PlayerNickname";

    /**
     * Needs Welvirix_Constants.setContext to have run first, because preferences are read through
     * the service context and a null context fails here.
     */
    public Welvirix_LocalPlayer() {
        // Si hay datos guardados: los cargamos
        SharedPreferences sharedPrefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
        // Parsing is attempted only when the key exists; a JSONException from malformed or wrongly
        // typed content falls through to the defaults below instead of propagating.
        if (sharedPrefs.contains(gpcPLAYERDATATAG)) {
            try {
                loadData();
            } catch (JSONException ex) {
                if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Fail loading data --> " + ex);
                // Si no se pudo cargar la información, establecemos los valores base
                id = UNKNOWN_VALUE;
                highscore = new JSONArray();
                nickname = UNKNOWN;
            }
        }
        // Si no hay datos guardados: establecemos los valores base
        else {
            id = UNKNOWN_VALUE;
            highscore = new JSONArray();
            nickname = UNKNOWN;
        }
        if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "New local player data --> " + this.toString());
    }

    @Override
    public String toString() {
        return "[ " + id + " | " + nickname + " | " + highscore + " ]";
    }

    /**
     * Writes through commit, which is synchronous, so the record is on disk when this returns.
     * With org.json, putting a null value removes that key, and loadData later reads the missing
     * key back as its default.
     */
    public void storeData() {
        SharedPreferences sharedPrefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
        JSONObject localPlayerData = new JSONObject();
        try {
            localPlayerData.put(gpcPLAYERIDTAG, id);
            localPlayerData.put(gpcPLAYERHIGHSCORETAG, highscore);
            localPlayerData.put(gpcPLAYERNICKNAMETAG, nickname);

            Editor prefsEditor = sharedPrefs.edit();
            prefsEditor.putString(gpcPLAYERDATATAG, localPlayerData.toString());

            prefsEditor.commit();
            if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Data saved --> " + localPlayerData.toString());
        } catch (JSONException ex) {
            if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Fail saving data --> " + ex);
        }
    }


    private static void loadData() throws JSONException {
        SharedPreferences sharedPrefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
        String localPlayerSerializedData = checkStoredData(sharedPrefs);
        // An empty stored string is treated like no data, and the fields keep whatever they
        // already held.
        if (localPlayerSerializedData.compareTo(gpcPLAYERDATAFILENOTEXIST) != 0) {
            JSONObject localPlayerData = new JSONObject(localPlayerSerializedData);
            // Each key is read on its own, so a record missing one key still restores the others;
            // getDouble throws JSONException if the id is not numeric, and the constructor catches
            // it.
            if (localPlayerData.has(gpcPLAYERIDTAG)) id = localPlayerData.getDouble(gpcPLAYERIDTAG);
            else id = UNKNOWN_VALUE;
            if (localPlayerData.has(gpcPLAYERHIGHSCORETAG)) highscore = localPlayerData.getJSONArray(gpcPLAYERHIGHSCORETAG);
            else highscore = new JSONArray();
            if (localPlayerData.has(gpcPLAYERNICKNAMETAG)) nickname = localPlayerData.getString(gpcPLAYERNICKNAMETAG);
            else nickname = UNKNOWN;
        }
        if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Player data loaded --> [ " + id + " | " + nickname + " | " + highscore + " ]");
    }

    private static String checkStoredData(SharedPreferences sharedPrefs) {
        return sharedPrefs.getString(gpcPLAYERDATATAG, gpcPLAYERDATAFILENOTEXIST);
    }

    /**
     * Only keys present in the server map replace local values; absent keys keep what was loaded
     * from preferences. Values are cast directly, so the map must hold a Double, a String and a
     * JSONArray under these keys. Nothing is persisted here; storeData must run to keep the
     * result.
     */
    public void updateFromServer() {
        if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Local player data before server update --> " + this.toString());
        HashMap<String, Object> localPlayerData = Welvirix_LocalPlayerUtils.getLocalPlayerServerData();

        if (localPlayerData.containsKey(gpcPLAYERIDTAG)) id = (Double) localPlayerData.get(gpcPLAYERIDTAG);
        if (localPlayerData.containsKey(gpcPLAYERNICKNAMETAG)) nickname = (String) localPlayerData.get(gpcPLAYERNICKNAMETAG);
        if (localPlayerData.containsKey(gpcPLAYERHIGHSCORETAG)) highscore = (JSONArray) localPlayerData.get(gpcPLAYERHIGHSCORETAG);
        if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayer.class.toString(), "Local player data after server update --> " + this.toString());
    }

    public Double getId() {
        return id;
    }

    public JSONArray getHighscore() {
        return highscore;
    }

    /**
     * Replaces the list shared by every instance; the change stays in memory until storeData runs.
     */
    public void setHighscore(JSONArray highscore) {
        Welvirix_LocalPlayer.highscore = highscore;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        Welvirix_LocalPlayer.nickname = nickname;
    }

}
