/*
 * Holds app-wide configuration: abstract accessors that each concrete subclass supplies, fixed
 * authorities and preference key names, a nested holder of server paths and user-facing text, and
 * static helpers over one private SharedPreferences file. Every static getter and setter opens
 * that same file by name, so a value written by one helper is visible to the others and to
 * listeners attached through register. Each setter writes a single value with commit, so there is
 * no way here to write several changes as one batch. Reads fall back to the caller's default, or
 * to null for strings, when a key was never written or was removed.
 */
package com.elrezo.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Abstract, so only subclasses are ever instantiated, while the static helpers below need no
 * instance at all.
 */
public abstract class SettingsManager {

    /**
     * Name of the only preferences file the static helpers touch; changing it leaves every value
     * saved under the old name unreachable.
     */
    private static final String PREFERENCES_FILE_NAME = "settings_data";

    /**
     * A content URI built with one of these authorities reaches a provider only if that provider
     * registers this exact string.
     */
    public static final String DATA_AUTHORITY = "com.elrezo.android.provider.pia.premium";
    public static final String SUGGESTION_AUTHORITY = "com.elrezo.pia.provider.premium.PIASuggestionProvider";
    public static final String REQUEST_PROVIDER_CATEGORY_FILTER = "com.elrezo.android.category.requestProvider";

    /**
     * Key names stored in the preferences file; the last two use lowercase stored names, and
     * renaming any of them loses values already saved under the old spelling.
     */
    public static final String PARAMETER_SELECTION = "PARAMETER_SELECTION";
    public static final String PARAMETER_LOGIN_COUNT = "PARAMETER_LOGIN_COUNT";
    public static final String PARAMETER_LAST_VERSION_NUMBER = "PARAMETER_LAST_VERSION_NUMBER";
    public static final String PARAMETER_LAST_PUSH_TIME = "last_push_time";

    public static final String SELECTION_REGISTER = "register";

    public static final String PARAMETER_SUPPORT_PUSH = "support_push";

    /**
     * Subclasses must implement all of these, since the base class gives no defaults; the version
     * setters let those values change after construction.
     */
    public abstract String getAppId();

    public abstract String getVersionNumber();
    public abstract void setVersionNumber(String num);
    public abstract int getVersionCode();
    public abstract void setVersionCode(int num);
    public abstract String getUserAgent(final Context context);
    public abstract String getAppName();
    public abstract String getFreePackageName();
    /**
     * The spelling stands as written, so an overriding subclass must use the name
     * getPremuimPackageName exactly.
     */
    public abstract String getPremuimPackageName();

    /**
     * Returns a relative server path, not a full address; subclasses may override it to return a
     * different path.
     */
    public String getAccountDetailsUrl() {
        return CONSTANTS.URL_GET_ACCOUNT_DETAILS;
    }

    public void setAndroidId(String id) {}

    /**
     * Static holder of server paths, parameter and bundle key names, and user-facing strings, with
     * no behavior beyond its field initializers.
     */
    public static class CONSTANTS {
        public final static String ENCRIPTION_SEED = "ENCRYPTION_SEED_PLACEHOLDER";

        public static final String INVITER_CODE = "474";

        /**
         * Server paths begin with a slash and carry no host, so they must be joined to a base
         * address before a request is made.
         */
        public static final String URL_GET_USER_ACCOUNTS = "/android/getUserAccounts.htm";

        public final static String HTMLS_AUTHORITY = "com.elrezo.android.provider.pia.premium.htmls";

        public final static String URL_USER_LOGIN = "/mobile/userLogin";

        public final static String URL_TRANSACTIONS = "/android/allTransactions.htm";

        public final static String URL_ITINERARY = "/android/travelItinerarySummary.htm";

        public final static String URL_GET_ALL_ACCOUNTS = "/mobile/getAllUserAccountsHtml.htm";

        public final static String URL_GET_DETAILED_USER_ACCOUNTS = "/mobile/getDetailedUserAccounts.htm";

        public final static String URL_HELP = "/mobile/faq.htm";

        public final static String URL_UPDATES = "/android/getUserFeeds.htm";

        public final static String URL_BALANCES = "/android/financeSummary.htm";

        public final static String URL_CREDIT_CARDS = "/android/creditCardSummary.htm";

        public final static String URL_UNIQUE_ACCESS = "/android/accessFromThisDeviceOnly.htm";

        public final static String URL_GET_ACCOUNT_DETAILS = "/android/getAccountDetails.htm";

        public final static String URL_MARKET_ERROR = "/android/marketError.htm";

        public static final String TT_URL_GET_ITINERARIES = "/mobile/triptracker/getIteneraries.htm";

        /**
         * Unlike the neighbouring paths, these have no leading slash and act as key names rather
         * than addresses.
         */
        public static final String TT_ITINERARY_ID = "itineraryID";

        public static final String TT_URL_DELETE_ITINERARY = "/mobile/triptracker/deleteItinerary.htm";

        public static final String TT_URL_GET_FLIGHT_DETAILS = "/mobile/triptracker/ttGetFlightItineraryDetails.htm";

        public static final String TT_URL_GET_CAR_DETAILS = "/mobile/triptracker/ttGetCarItineraryDetails.htm";

        public static final String TT_URL_GET_HOTEL_DETAILS = "/mobile/triptracker/ttGetHotelItineraryDetails.htm";

        public static final String TT_ITINERARY_BUNDLE = "itineraryBundle";

        public static final String TT_ITINERARY_BEAN = "itineraryBean";

        public static final String TT_URL_SEARCH_FLIGHTS = "/mobile/triptracker/searchFlights.htm";

        public static final String TT_URL_SEARCH_HOTELS = "/mobile/triptracker/searchHotels.htm";

        public static final String TT_URL_SEARCH_CARS = "/mobile/triptracker/searchCars.htm";

        public static final String TT_TYPE = "type";

        public static final String TT_ADD_DEMO_FLIGHT = "/mobile/triptracker/addDemoFlight.htm";

        public static final String TT_GET_USER_ACCOUNTS = "/mobile/triptracker/getUserAccounts.htm";

        public static final String TT_GET_USER_REWARDS = "/mobile/triptracker/getRewardsXml.htm";

        public static final String TT_ACCOUNT_ID = "accountID";

        /**
         * Every code is wrapped by commas on both sides, so a containment test for ",7," matches
         * that one entry while ",6," matches none, and ",1," does not also match ",165,".
         */
        public final static String AMERICAN_COUNTRIES = ",1,165,32,7,84,1001,";

        public final static String PURCHASE_URL = "purchase_url";

        // -------------------- String Constants -------------------

        public static String APP_ID = "5001";

        /**
         * Read once, when CONSTANTS is first initialized; Build.VERSION.SDK is the platform API
         * level as a string.
         */
        public static String model = Build.MODEL;

        public static String sdk = Build.VERSION.SDK;

        /**
         * These are not final, so any code can reassign them; PAY_MODE starts with the same value
         * as PREMUIM, "200", not FREE's "100".
         */
        public static String PAY_MODE = "200";

        public static String FREE = "100";

        public static String PREMUIM = "200";

        public final static String ERROR_field_empty = "field is empty";

        public final static String ERROR_field_too_long = "field is too long";

        public static final String ERROR_SEARCH_FIELD_EMPTY = "Enter search criteria";

        /**
         * The same text appears again as ERR_REGISTRATION_NOT_ALLOWED_CHARS, so the two strings
         * must be changed together to stay in step.
         */
        public final static String ERROR_not_allowed_characters = "< > # % \" ' ( ) ; : + - and & characters are not allowed";

        public static final String ABOUT_TITLE = "About";

        public final static String LBL_AUTO_LOGIN_ACCOUNT = "Login";

        public final static String WELCOME_LOGIN_LBL = "Existing User - Log In Here";

        public final static String WELCOME_REGISTER_LBL = "New User - Register Here";

        public final static String LBL_LOGIN_CAN_NOT_LOGIN = "Cannot login. Please try again later";

        /**
         * The trailing space lets a name be appended directly, for example "Add " + name;
         * LBL_EDIT_CREDENTIALS_TITLE works the same way.
         */
        public final static String LBL_CREDENTIALS_TITLE = "Add ";

        public final static String LBL_ADDING_ACCOUNT_WAIT_MESSAGE = "Adding your Account";

        public final static String LBL_ADVANCED_SECURITY = "This will enable access to your Acmeplan account only from this specific device";

        public final static String LBL_EDIT_ACCOUNT_TITLE = "Edit Account";

        public final static String LBL_EDIT_CREDENTIALS_TITLE = "Edit ";

        public final static String LBL_EDIT_ACCOUNT_SUBMIT_BUTTON = "Done";

        public final static String LBL_ADD_ACCOUNT_SUBMIT_BUTTON = "Done";

        public final static String LBL_DIALOG_CONTINUE = "Continue";

        public final static String LBL_EDIT_ACCOUNT = "Edit";

        public final static String LBL_REFRESH_ACCOUNT = "Refresh";

        public final static String LBL_DELETE_ACCOUNT = "Delete";

        public final static String LBL_REFRESH_TIMEOUT = "We are currently experiencing some difficulties with adding/editing this account. Please try again later";

        public final static String LBL_EDIT_ACCOUNT_WAIT_MESSAGE = "Editing your Account";

        public final static String LBL_EDIT_ACCOUNT_MSG = "This functionality is currently not supported, delete the account provider and add it again";

        public final static String LBL_DELETE_ACCOUNT_WARNING = "Are you sure you want to delete this account? Warning! all itineraries will be erased.";

        public final static String LBL_ACCOUNT_WAS_DELETED = "Account was successfully deleted";

        /**
         * The trailing colon lets a reason be appended after the label;
         * LBL_ITINERARY_WAS_NOT_DELETED and LBL_DATA_NOT_SAVED follow the same form.
         */
        public final static String LBL_ACCOUNT_WAS_NOT_DELETED = "Account was not deleted:";

        public final static String LBL_DELETE_ITINERARY_WARNING = "Are you sure you want to delete this item?";

        public final static String LBL_ITINERARY_WAS_DELETED = "Itinerary was successfully deleted";

        public final static String LBL_ITINERARY_WAS_NOT_DELETED = "Itinerary was not deleted:";

        public final static String LBL_DATA_NOT_SAVED = "Data was not saved:";

        public final static String LBL_DATA_SAVED = "Data was saved successfully";

        public static final String LBL_ADD_ACCOUNTS_MORE = "More...";

        public static final String LBL_ADD_ACCOUNT_POST_ACTION_MESSAGE_0 = "The requested account needs special configuration currently not provided in mobile devices.";

        public static final String LBL_ADD_ACCOUNT_POST_ACTION_MESSAGE_1 = "Please log into www.acmeplan.example from a desktop browser to add this account.";

        public static final String LBL_ABOUT = "Acmeplan is a Service Mark of Acmeplan, Inc. 2007-2010 All rights reserved";

        // ---------------Registration-------------
        public final static String ERR_REGISTRATION_FIELD_EMPTY = "field is required";

        public final static String ERR_REGISTRATION_USERNAME_EMPTY = "Email Address field is required";

        public final static String ERR_REGISTRATION_FIELD_TOO_LONG = "field is too long";

        public final static String ERR_REGISTRATION_NOT_ALLOWED_CHARS = "< > # % \" ' ( ) ; : + - and & characters are not allowed";

        public final static String ERR_REGISTRATION_USERNAME_NOT_EMAIL = "Please provide a valid e-mail address";

        /**
         * The embedded \n splits the message across two lines wherever it is displayed.
         */
        public final static String ERR_REGISTRATION_CONFIRM_PASSWORD_MISMATCH = "Your passwords didn't match.\nTry retyping them";

        /**
         * Only the message text lives here; nothing in this class enforces the 6 to 30 character
         * range.
         */
        public final static String ERR_REGISTRATION_PASSWORD_LENGTH = "Password must be between 6 and 30 characters long";

        public final static String ERR_REGISTRATION_SECURITY_QUESTION_EMPTY = "Security question is required";

        public final static String ERR_REGISTRATION_SECURITY_ANSWER_EMPTY = "Security answer is required";

        public final static String ERR_REGISTRATION_SEURITY_ANSWER_TOO_SHORT = "Your security answer must be at least 4 characters long";

        public final static String ERR_REGISTRATION_ZIP_CODE_EMPTY = "Zip/Postal Code is required";

        public final static String ERR_REGISTRATION_DID_NOT_ACCEPT_TERMS = "You must agree to the terms of Service and Privacy Policy";

        public static final String LBL_ACTION_FOR_PREMIUM_ONLY = "This option is available only for premium users. Click Purchase to go premium";

        public static final String ERROR_EDIT_ACCOUNT_FILL_CREDENTIALS = "You must update both user name and password";

        public static final String LBL_OVERVIEW = "Overview";

        public static final String LBL_GOTO_GRAPH = "History";

        public static final String LBL_GOTO_SEARCH = "More Results...";

        public static final String REGISTRATION_WAIT_MSG = "Creating your account";
    }

    /**
     * Returns null, not an empty string, when the key was never stored or has been removed.
     */
    public static String getString(Context context, String parameter) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getString(parameter, null);
    }

    /**
     * Only the login count is reset, to 0; every other stored key keeps its value.
     */
    public static void resetValues(Context context) {
        setInt(context, PARAMETER_LOGIN_COUNT, 0);
    }

    /**
     * The key has no named constant, so it must be read back with getString(context,
     * "Registration_key") using exactly the same spelling.
     */
    public static void setRegistrationKey(Context context, String key) {
        setString(context, "Registration_key", key);
    }

    /**
     * Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException if
     * the key holds a value of another type, and getLong and getBoolean behave the same way.
     */
    public static int getInt(Context context, String parameter, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(parameter, defaultValue);
    }

    public static long getLong(Context context, String parameter, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getLong(parameter, defaultValue);
    }

    public static boolean getBoolean(Context context, String parameter, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(parameter, defaultValue);
    }

    /**
     * commit writes to disk on the calling thread before returning, and its success flag is not
     * passed back to the caller; the other setters follow this pattern.
     */
    public static void setBoolean(Context context, String parameter, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(parameter, value);
        editor.commit();
    }

    /**
     * Per SharedPreferences.Editor, passing a null value is the same as removing the key, so
     * getString afterwards returns null.
     */
    public static void setString(Context context, String parameter, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(parameter, value);
        editor.commit();
    }

    public static void setInt(Context context, String parameter, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(parameter, value);
        editor.commit();
    }

    public static void setLong(Context context, String parameter, long value) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(parameter, value);
        editor.commit();
    }

    /**
     * SharedPreferences holds listeners only weakly, so the caller must keep its own reference or
     * the listener can be collected and stop receiving changes.
     */
    public static void register(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        settings.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * With a null context this returns the fixed text "NO_CONTEXT" instead of asking
     * TelephonyManager, so callers can tell that case apart from a real identifier.
     */
    public static String getDeviceID(Context context) {
        if (context != null) {
            final TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String deviceid = tManager.getDeviceId();
            return deviceid;
        } else {
            return "NO_CONTEXT";
        }
    }

    /**
     * After removal, the getters return their defaults and getString returns null for this key.
     */
    public static void removeKey(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes every key in the file, including the login count and the registration key; the
     * parameter is an Application, so an Activity cannot be passed in directly.
     */
    public static void clearPreferences(Application context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();

    }

}
