/*
 * Holds the string keys under which user, organization and selected-event data are kept in shared
 * preferences, plus three potential labels. Code that uses literal keys, such as "userOrgId",
 * "userOrgName" and "userStatus" in EventActivity, must spell them exactly like these values.
 * Otherwise reads and writes go to different entries.
 */
package com.ralderio.hlv;

public class AppConstant{

    // Shared Pref file name
    public static final String PREF_NAME = "hlvizPref";

    // All Shared Preferences Keys
    public static final String USER_STATUS = "userStatus";
    public static final String USER_IS_FIRST_TIME = "isFirst";
    public static final String USER_ID = "userId";
    public static final String USER_TOKEN = "userToken";
    public static final String USER_USERTYPE = "userType";
    public static final String USER_CITY = "userCity";
    public static final String USER_STATE = "userState";
    public static final String USER_COUNTRY = "userCountry";
    public static final String USER_FIRST_NAME = "userFirstName";
    public static final String USER_LAST_NAME = "userLastName";
    public static final String USER_DESIGNATION = "userDesignation";
    public static final String USER_EMAIL = "userEmail";
    public static final String USER_PHONE = "userPhone";
    public static final String USER_PASSWORD = "userPassword";
    public static final String USER_MD_AT = "userMdAt";
    public static final String USER_CR_AT = "userCrAt";
    public static final String USER_ADDRESS1 = "userAddress1";
    public static final String USER_ADDRESS2 = "userAddress2";
    public static final String USER_ZIP = "userZip";
    public static final String USER_ORG_ID = "userOrgId";
    public static final String USER_ORG_NAME = "userOrgName";
    public static final String USER_ORGTYPE = "organizationType";
    public static final String USER_ORGL_CREDITS = "userOrgCredits";
    public static final String USER_REMAINING_CREDITS = "userRemCredits";
    /**
     * These three are written together when an event row is tapped in EventActivity and hold that
     * event's id, name and city.
     */
    public static final String CUR_SELECTED_EVENTID = "curEventId";
    public static final String CUR_SELECTED_EVENTNAME = "curEventName";
    public static final String CUR_SELECTED_EVENTCITY = "curEventCity";
    /**
     * Both hold the names from the event-details response joined with commas, for example "A,B"
     * for two entries, or "A," when the second name is missing.
     */
    public static final String EVENT_SERVICES = "eventServices";
    public static final String EVENT_CATEGORIES = "eventCategories";

    //All Constants
    public static final String POTENTIAL_HIGH = "High";
    public static final String POTENTIAL_MEDIUM = "Medium";
    public static final String POTENTIAL_LOW = "Low";


}
