/*
 * Central string constants for client credentials and endpoint URLs. The login endpoints build on
 * one base and the backend endpoints on another. Each endpoint is a path appended to its base at
 * class load.
 */
package com.dramevio.paisatoday.network;

public class URLS {
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Joins id and secret with a colon: for id "a" and secret "b" the value is "a:b".
     */
    public static final String AUTHORIZATION = CLIENT_ID + ":" + CLIENT_SECRET;

    private static String BASE_URL = "https://accounts.paytm.com/";
    /**
     * These two login URLs are non-final and can be reassigned at run time, unlike the backend
     * URLs below.
     */
    public static String LOGIN_API = BASE_URL + "/signin/otp/";
    public static String VALIDATE_OTP = BASE_URL + "/signin/validate/otp";

    /**
     * Every backend endpoint below is this base followed by a script file name, for example the
     * base plus "getCities.php".
     */
    private static final String API_BASE_URL = "https://backend.example/api/";
    public static final String UPDATE_DATA_URL = API_BASE_URL + "updateData.php";
    public static final String SURVEY_URL = API_BASE_URL + "getSurveys.php";
    public static final String CAMPAIGN_URL = API_BASE_URL + "getCampaign.php";
    public static final String CAMPAIGNS_URL = API_BASE_URL + "getCampaigns.php";
    public static final String CAMPAIGNS_RULES_URL = API_BASE_URL + "getCampaignRules.php";
    public static final String PUSH_TRANSACTION_URL = API_BASE_URL + "pushSurveyTransaction.php";
    public static final String CASH_EARNED_URL = API_BASE_URL + "cashEarned.php";
    public static final String APP_STATUS_URL = API_BASE_URL + "appStatus.php";
    public static final String INSTALLED_CAMPAIGNS_URL = API_BASE_URL + "getInstalledCampaigns.php";
    public static final String MY_PROFILE_URL = API_BASE_URL + "myProfile.php";
    public static final String UPDATE_MY_APPS_URL = API_BASE_URL + "myApps.php";
    public static final String CHECK_PROFILE_URL = API_BASE_URL + "checkProfile.php";
    public static final String GET_CITIES_URL = API_BASE_URL + "getCities.php";
    public static final String GET_STATES_URL = API_BASE_URL + "getStates.php";
    public static final String REGISTER_URL = API_BASE_URL + "registerUser.php";
    public static final String UPDATE_TOKEN_URL = API_BASE_URL + "updateTokens.php";
}
