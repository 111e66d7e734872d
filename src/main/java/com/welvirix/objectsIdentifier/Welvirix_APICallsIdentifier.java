/*
 * Wraps one kind of API call, picked from the APICalls enum, where each constant carries the text
 * label that toString returns. The no-argument constructor defaults to the unknown-call constant,
 * and getIdFromString maps a label back to its constant.
 */
package com.welvirix.objectsIdentifier;

public class Welvirix_APICallsIdentifier {

    public enum APICalls {

        GPCPOSTSCORE("POST_SCORE"),
        GPCPOSTPOSITION("POST_POSITION"),
        GPCPOSTSESSIONSTART("SESSION_START"),
        GPCPOSTSESSIONEND("SESSION_END"),
        GPCPOSTUSEREVENT("USER_EVENT"),
        GPCPOSTFIRSTSESSIONSTART("FIRST_SESSION_START"),
        GPCPOSTLOCATIONENABLED("LOCATION_ENABLED"),
        GPCPOSTLOCATIONDISABLED("LOCATION_DISABLED"),
        GPCPOSTNICKNAME("POST_NICKNAME"),
        GPCGETUSERINFO("GET_USERINFO"),
        GPCGETINFO("GET_INFO"),
        GPCGETSTATUS("GET_STATUS"),
        GPCGETLEADERBOARDBYID("GET_LEADERBOARDBYID"),
        GPCGETNEARESTLEADERBOARDBYID("GET_NEARESTLEADERBOARDBYID"),
        GPCGETHIERARCHYLEADERBOARDBYID("GET_HIERARCHYLEADERBOARDBYID"),
        GPCGETUSERRANK("GET_RANK"),
        GPCAPICALLUNKNOWN("UNKOWN_WELVIRIX_CALL");

        private String idText;

        APICalls(String text) {
            idText = text;
        }

        public String getIdDescription() {
            return idText;
        }

        /**
         * As an instance method, it must be called on some constant. Matching is exact and
         * case-sensitive through compareTo, and a label that matches nothing returns null rather
         * than GPCAPICALLUNKNOWN.
         */
        public APICalls getIdFromString(String text) {
            for(APICalls temp : APICalls.values()) {
                if (text.compareTo(temp.idText) == 0) {
                    return temp;
                }
            }
            return null;
        }
    }

    private APICalls id;

    public Welvirix_APICallsIdentifier() {
        id = APICalls.GPCAPICALLUNKNOWN;
    }

    /**
     * The constant is stored as given, so passing null here makes toString throw.
     */
    public Welvirix_APICallsIdentifier(APICalls id) {
        this.id = id;
    }

    public APICalls getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return id.getIdDescription();
    }
}
