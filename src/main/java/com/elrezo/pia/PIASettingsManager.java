/*
 * Provides this app's settings layer on top of SettingsManager: constant tables of content URIs
 * and server paths, plus static maps that translate between them. The static initializer fills the
 * maps when the class is initialized. url_to_uri_map and url_to_fetchUri_map turn a server path
 * into the XML or fetch content URI for the same data, and uri_to_url_map goes back from either an
 * XML or a DB URI to the path. Static helpers keep email verification state and the
 * security-question flag as string preferences through the inherited getString and setString.
 * Instance methods give the base class version, user agent, package names and app name.
 */
package com.elrezo.pia;

import android.content.Context;
import android.net.Uri;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.SettingsManager;

import java.util.HashMap;

/**
 * Every lookup table and constant here is static, so all instances and callers share one copy;
 * instances only add the version fields and the overridden getters.
 */
public class PIASettingsManager extends SettingsManager
{
	public static final String  TAX_TIP_1	= "Tax help is here!";
	public static final String  TAX_TIP_2	= "Did you get your W-2?";
	public static final String  TAX_TIP_3	= "Need help with your taxes?";
	public static final String  TAX_TIP_4	= "Are your taxes done yet?";
	public static final String  TAX_TIP_5	= "One month left to file!";
	public static final String  TAX_TIP_6	= "Only two weeks left!";
	
	/**
	 * Keys are the strings in URLs and values are XML_URIs entries. The map is public and mutable,
	 * so a later put from anywhere changes lookups for every caller.
	 */
	public static HashMap<String, Uri> url_to_uri_map = new HashMap<String, Uri>();

	/**
	 * Many-to-one: for cash, money, credit cards, investments, user accounts and all-bills
	 * summaries, both the XML and the DB URI map to the same path. Android Uri equality compares
	 * string forms, so a Uri parsed elsewhere from the same string finds the entry.
	 */
	public static HashMap<Uri, String> uri_to_url_map = new HashMap<Uri, String>();

	/**
	 * Keys are seven lowercase category names and values are hex color strings; any other category
	 * returns null.
	 */
	public static HashMap<String, String> catefory_to_color_map = new HashMap<String, String>();
		
	/**
	 * Same path keys as url_to_uri_map, but each value is the FETCH_URIs entry for that data.
	 */
	public static HashMap<String, Uri> url_to_fetchUri_map = new HashMap<String, Uri>();
	
	/**
	 * Content URIs for stored tables. In this class only uri_to_url_map reads them, so each one
	 * resolves back to a server path.
	 */
	public static class DB_URIs
	{
		private static final String	moneySummaryUri			= "content://com.elrezo.android.provider.pia.premium/moneySummaryDB";
		private static final String	creditCardSummaryUri		= "content://com.elrezo.android.provider.pia.premium/creditCardSummaryDB";
		private static final String	investmentsSummaryUri	= "content://com.elrezo.android.provider.pia.premium/investmentsSummaryDB";
		private static final String	cashSummaryUri			= "content://com.elrezo.android.provider.pia.premium/cashSummaryDB";
		private static final String allBillsummaryUri			= "content://com.elrezo.android.provider.pia.premium/allBillsSummaryDB";
		private static final String userAccountsUri			= "content://com.elrezo.android.provider.pia.premium/userAccountsDB";
		
		/**
		 * Parsed once when the nested class is initialized; the source strings are private, so
		 * callers can only use these Uri fields.
		 */
		public static final Uri	ALL_BILLS_SUMMARY_URI	= Uri.parse(allBillsummaryUri);
		public static final Uri DETAILED_USER_ACCOUNTS_URI = Uri.parse(userAccountsUri);
		public static final Uri	CASH_SUMMARY_URI			= Uri.parse(cashSummaryUri);
		public static final Uri	MONEY_SUMMARY_URI		= Uri.parse(moneySummaryUri);
		public static final Uri	INVESTMENTS_SUMMARY_URI	= Uri.parse(investmentsSummaryUri);
		public static final Uri	CREDIT_CARDS_SUMMARY_URI	= Uri.parse(creditCardSummaryUri);	
	}
	
	/**
	 * Covers the same data sets as XML_URIs, mostly with paths ending in Fetch. Login, all-data,
	 * update, blog and bills-pie share their exact string with XML_URIs, so those Uri values are
	 * equal. For example, uri_to_url_map.get(FETCH_URIs.LOGIN_XML_URI) returns URL_LOGIN_XML even
	 * though only the XML key was put.
	 */
	public static class FETCH_URIs
	{
		public static final String	allDataUri				= "content://com.elrezo.android.provider.pia.premium/allData";
		private static final String	moneySummaryUri			= "content://com.elrezo.android.provider.pia.premium/moneySummaryFetch";
		private static final String	creditCardSummaryUri		= "content://com.elrezo.android.provider.pia.premium/creditCardSummaryFetch";
		private static final String	investmentsSummaryUri	= "content://com.elrezo.android.provider.pia.premium/investmentsSummaryFetch";
		private static final String	cashSummaryUri			= "content://com.elrezo.android.provider.pia.premium/cashSummaryFetch";
		private static final String	transactionsUri			= "content://com.elrezo.android.provider.pia.premium/transactionsFetch";
		private static final String	userAccountsUri			= "content://com.elrezo.android.provider.pia.premium/userAccountsFetch";
		private static final String	loginXmlUri				= "content://com.elrezo.android.provider.pia.premium/loginXml";		
		private static final String	billsummaryUri			= "content://com.elrezo.android.provider.pia.premium/billsSummaryFetch";
		private static final String allBillsummaryUri			= "content://com.elrezo.android.provider.pia.premium/allBillsSummaryFetch";
	
		public static final Uri 	CASH_SUMMARY_URI			= Uri.parse(cashSummaryUri);
		public static final Uri 	TRANSACTIONS_URI			= Uri.parse(transactionsUri);
		public static final Uri 	MONEY_SUMMARY_URI			= Uri.parse(moneySummaryUri);
		public static final Uri 	BILLS_SUMMARY_URI			= Uri.parse(billsummaryUri);
		public static final Uri 	ALL_BILLS_SUMMARY_URI	= Uri.parse(allBillsummaryUri);
		public static final Uri	  CREDIT_CARDS_SUMMARY_URI	= Uri.parse(creditCardSummaryUri);
		public static final Uri	  INVESTMENTS_SUMMARY_URI	= Uri.parse(investmentsSummaryUri);
		public static final Uri	  DETAILED_USER_ACCOUNTS_URI = Uri.parse(userAccountsUri);
		public static final Uri 	LOGIN_XML_URI				= Uri.parse(loginXmlUri);
		public static final Uri 	ALL_DATA_URI				= Uri.parse(allDataUri);
		
		
		/**
		 * These are parsed inline rather than from private string constants, but they behave the
		 * same.
		 */
		public static final Uri 	URI_UPDATE			       	= Uri.parse("content://com.elrezo.android.provider.pia.premium/uriUpdate");
		public static final Uri 	BLOG_URI			       	= Uri.parse("content://com.elrezo.android.provider.pia.premium/blog");	
		public static final Uri 	ALERTS_URI 					= Uri.parse("content://com.elrezo.android.provider.pia.premium/alertsFetch");
		public static final Uri 	BILLS_PIE_URI 			= Uri.parse("content://com.elrezo.android.provider.pia.premium/billsPie");
		public static final Uri 	BILLS_HISTORY_URI 	 	= Uri.parse("content://com.elrezo.android.provider.pia.premium/billsHistoryFetch");
		public static final Uri		AGGREGATED_URI			= Uri.parse("content://com.elrezo.android.provider.pia.premium/aggregateFetch");
		public static final Uri		AGGREGATED_HTMLS_URI	= Uri.parse("content://com.elrezo.android.provider.pia.premium/allHtmlsFetch");
	}
	
	public static class XML_URIs
	{
		public static final String	allDataUri				= "content://com.elrezo.android.provider.pia.premium/allData";
		private static final String	moneySummaryUri			= "content://com.elrezo.android.provider.pia.premium/moneySummary";
		private static final String	creditCardSummaryUri		= "content://com.elrezo.android.provider.pia.premium/creditCardSummary";
		private static final String	investmentsSummaryUri	= "content://com.elrezo.android.provider.pia.premium/investmentsSummary";
		/**
		 * Kept as a String ending in "?" so callers can append query parameters directly before
		 * parsing.
		 */
		public static final String MANUAL_BILL_DETAILS_URI_PREFIX = "content://com.elrezo.android.provider.pia.premium/mobile/bills/getManualBillDetails.htm?";
		private static final String	cashSummaryUri			= "content://com.elrezo.android.provider.pia.premium/cashSummary";
		private static final String	transactionsUri			= "content://com.elrezo.android.provider.pia.premium/transactions";
		private static final String	userAccountsUri			= "content://com.elrezo.android.provider.pia.premium/userAccounts";		
		private static final String	billsummaryUri			= "content://com.elrezo.android.provider.pia.premium/billsSummary";
		private static final String allBillsummaryUri= "content://com.elrezo.android.provider.pia.premium/allBillsSummary";
		private static final String	loginXmlUri				= "content://com.elrezo.android.provider.pia.premium/loginXml";
		/**
		 * The has-accounts and has-bills parameter URIs below are absent from all three maps, so
		 * path lookups never reach them.
		 */
		private static final String	hasAccountsUri			= "content://com.elrezo.android.provider.pia.premium/hasAccountsParam";
		private static final String	hasBillsUri				= "content://com.elrezo.android.provider.pia.premium/hasBillsParam";

		public static final Uri 	CASH_SUMMARY_URI			= Uri.parse(cashSummaryUri);
		public static final Uri 	TRANSACTIONS_URI			= Uri.parse(transactionsUri);
		public static final Uri 	MONEY_SUMMARY_URI			= Uri.parse(moneySummaryUri);
		public static final Uri 	BILLS_SUMMARY_URI			= Uri.parse(billsummaryUri);
		public static final Uri 	ALL_BILLS_SUMMARY_URI	= Uri.parse(allBillsummaryUri);
		public static final Uri	  CREDIT_CARDS_SUMMARY_URI	= Uri.parse(creditCardSummaryUri);
		public static final Uri	  INVESTMENTS_SUMMARY_URI	= Uri.parse(investmentsSummaryUri);
		public static final Uri	  DETAILED_USER_ACCOUNTS_URI = Uri.parse(userAccountsUri);
		public static final Uri	  HAS_ACCOUNT_PARAM_URI		= Uri.parse(hasAccountsUri);
		public static final Uri	  HAS_BILLS_PARAM_URI		= Uri.parse(hasBillsUri);
		public static final Uri	  LOGIN_XML_URI				= Uri.parse(loginXmlUri);
		public static final Uri		ALL_DATA_URI				= Uri.parse(allDataUri);
		public static final Uri   URI_UPDATE        = Uri.parse("content://com.elrezo.android.provider.pia.premium/uriUpdate");
		public static final Uri   BLOG_URI        = Uri.parse("content://com.elrezo.android.provider.pia.premium/blog");	
		public static final Uri 	ALERTS_URI 					= Uri.parse("content://com.elrezo.android.provider.pia.premium/alerts");
		public static final Uri 	BILLS_PIE_URI 			= Uri.parse("content://com.elrezo.android.provider.pia.premium/billsPie");
		public static final Uri 	BILLS_HISTORY_URI 	 	= Uri.parse("content://com.elrezo.android.provider.pia.premium/billsHistory");
		public static final Uri		AGGREGATED_URI				= Uri.parse("content://com.elrezo.android.provider.pia.premium/aggregate");
		public static final Uri		AGGREGATED_HTMLS_URI	= Uri.parse("content://com.elrezo.android.provider.pia.premium/allHtmls");
		/**
		 * Not registered in any map, so it is only reachable by direct reference.
		 */
		public static final Uri		CLOSE_APP_URI	= Uri.parse("content://com.elrezo.android.provider.pia.premium/closeAllApp");
	}

	/**
	 * Most entries are server-relative paths under /mobile/. URL_LOGIN_XML is a bare key and
	 * URL_BLOG is absolute, yet the maps key on all of them alike.
	 */
	public static class URLs
	{
		public static final String URL_CASH_SUMMARY = "/mobile/finance/getCashSummary.htm";
		public static final String URL_TRANSACTIONS = "/mobile/finance/getTransactions.htm";
		public static final String URL_MONEY_SUMMARY = "/mobile/finance/getMoneySummary.htm";
		public static final String URL_CREDIT_CARD_SUMMARY = "/mobile/finance/getCreditCardsSummary.htm";
		public static final String URL_BILLS_SUMMARY = "/mobile/finance/getBillsSummary.htm";
		public static final String URL_INVESTMENTS_SUMMARY = "/mobile/finance/getInvestmentsSummary.htm";
		public static final String URL_DETAILED_USER_ACCOUNTS = "/mobile/getDetailedUserAccounts.htm";
		public static final String URL_LOGIN_XML = "loginXml";
		public static final String URL_BLOG = "http://www.moneyleaf.example/blog/feed/";
		public static final String URL_ALERTS = "/mobile/getFeedsXml.htm";
		public static final String URL_BILLS_PIE = "/mobile/bills/getBillsSummary.htm";
		public static final String URL_BILLS_HISTORY= "/mobile/bills/getBillHistory.htm";
		public static final String URL_AGGREGATED = "/mobile/getAggregatedURLs.htm";
		public static final String URL_ALL_HTMLS = "/mobile/getAllUserAccountsHtml.htm";
		public static final String URL_ALL_BILLS_SUMMARY = "/mobile/bills/getBills.htm";
		
		/**
		 * The id query value is fixed inside the string, so the whole string, parameter included,
		 * has to match wherever it is compared.
		 */
		public static final String URL_GET_SIGNUP_TEST = "/mobile/getTest.htm?id=100";
		
		/**
		 * Shares its path with URL_HANDR_SEND_MAIL; the two differ only in the id parameter.
		 */
		public static final String URL_VERIFY_MAIL = "/mobile/offer.htm?id=200";
		public static final String URL_HANDR_SEND_MAIL = "/mobile/offer.htm?id=100";
	}

	/**
	 * Runs once at class initialization, after the map fields above have been constructed in
	 * textual order. Moving those declarations below this block would leave the maps null here and
	 * throw a NullPointerException.
	 */
	static
	{
		url_to_uri_map.put(URLs.URL_CASH_SUMMARY, XML_URIs.CASH_SUMMARY_URI);
		url_to_uri_map.put(URLs.URL_TRANSACTIONS, XML_URIs.TRANSACTIONS_URI);
		url_to_uri_map.put(URLs.URL_MONEY_SUMMARY, XML_URIs.MONEY_SUMMARY_URI);
		url_to_uri_map.put(URLs.URL_CREDIT_CARD_SUMMARY, XML_URIs.CREDIT_CARDS_SUMMARY_URI);
		url_to_uri_map.put(URLs.URL_BILLS_SUMMARY, XML_URIs.BILLS_SUMMARY_URI);
		url_to_uri_map.put(URLs.URL_INVESTMENTS_SUMMARY, XML_URIs.INVESTMENTS_SUMMARY_URI);
		url_to_uri_map.put(URLs.URL_LOGIN_XML, XML_URIs.LOGIN_XML_URI);
		url_to_uri_map.put(URLs.URL_DETAILED_USER_ACCOUNTS, XML_URIs.DETAILED_USER_ACCOUNTS_URI);
		url_to_uri_map.put(URLs.URL_BLOG, XML_URIs.BLOG_URI);
		url_to_uri_map.put(URLs.URL_ALERTS, XML_URIs.ALERTS_URI);
		url_to_uri_map.put(URLs.URL_BILLS_PIE, XML_URIs.BILLS_PIE_URI);
		url_to_uri_map.put(URLs.URL_BILLS_HISTORY, XML_URIs.BILLS_HISTORY_URI);
		url_to_uri_map.put(URLs.URL_AGGREGATED, XML_URIs.AGGREGATED_URI);
		url_to_uri_map.put(URLs.URL_ALL_HTMLS, XML_URIs.AGGREGATED_HTMLS_URI);
		url_to_uri_map.put(URLs.URL_ALL_BILLS_SUMMARY, XML_URIs.ALL_BILLS_SUMMARY_URI);

		// Example: XML_URIs.CASH_SUMMARY_URI and DB_URIs.CASH_SUMMARY_URI both map to
		// "/mobile/finance/getCashSummary.htm", so either URI resolves to the same request path.
		uri_to_url_map.put(XML_URIs.CASH_SUMMARY_URI, URLs.URL_CASH_SUMMARY);
		uri_to_url_map.put(DB_URIs.CASH_SUMMARY_URI, URLs.URL_CASH_SUMMARY);		
		uri_to_url_map.put(XML_URIs.TRANSACTIONS_URI, URLs.URL_TRANSACTIONS);
		uri_to_url_map.put(XML_URIs.MONEY_SUMMARY_URI, URLs.URL_MONEY_SUMMARY);
		uri_to_url_map.put(DB_URIs.MONEY_SUMMARY_URI, URLs.URL_MONEY_SUMMARY);
		uri_to_url_map.put(XML_URIs.CREDIT_CARDS_SUMMARY_URI, URLs.URL_CREDIT_CARD_SUMMARY);
		uri_to_url_map.put(DB_URIs.CREDIT_CARDS_SUMMARY_URI, URLs.URL_CREDIT_CARD_SUMMARY);
		uri_to_url_map.put(XML_URIs.BILLS_SUMMARY_URI, URLs.URL_BILLS_SUMMARY);
		uri_to_url_map.put(XML_URIs.INVESTMENTS_SUMMARY_URI, URLs.URL_INVESTMENTS_SUMMARY);
		uri_to_url_map.put(DB_URIs.INVESTMENTS_SUMMARY_URI, URLs.URL_INVESTMENTS_SUMMARY);
		uri_to_url_map.put(XML_URIs.LOGIN_XML_URI, URLs.URL_LOGIN_XML);
		uri_to_url_map.put(XML_URIs.DETAILED_USER_ACCOUNTS_URI, URLs.URL_DETAILED_USER_ACCOUNTS);
		uri_to_url_map.put(DB_URIs.DETAILED_USER_ACCOUNTS_URI, URLs.URL_DETAILED_USER_ACCOUNTS);
		uri_to_url_map.put(XML_URIs.BLOG_URI, URLs.URL_BLOG);
		uri_to_url_map.put(XML_URIs.ALERTS_URI, URLs.URL_ALERTS);
		uri_to_url_map.put(XML_URIs.BILLS_PIE_URI, URLs.URL_BILLS_PIE);
		uri_to_url_map.put(XML_URIs.BILLS_HISTORY_URI, URLs.URL_BILLS_HISTORY);
		uri_to_url_map.put(XML_URIs.AGGREGATED_URI, URLs.URL_AGGREGATED);
		uri_to_url_map.put(XML_URIs.AGGREGATED_HTMLS_URI, URLs.URL_ALL_HTMLS);
		uri_to_url_map.put(XML_URIs.ALL_BILLS_SUMMARY_URI, URLs.URL_ALL_BILLS_SUMMARY);
		uri_to_url_map.put(DB_URIs.ALL_BILLS_SUMMARY_URI, URLs.URL_ALL_BILLS_SUMMARY);
		
	
		

		/* COLORS DATA */
		catefory_to_color_map.put("banks", "#8DBC1E");
		catefory_to_color_map.put("bills_utilities", "#DC4300");
		catefory_to_color_map.put("investments", "#9D00CB");
		catefory_to_color_map.put("credit_cards", "#026AB1");
		catefory_to_color_map.put("insurance", "#C3AC7A");
		catefory_to_color_map.put("loans", "#FFB210");
		catefory_to_color_map.put("travel", "#77BBDE");
		
		/* FETCH URIs Data */
		url_to_fetchUri_map.put(URLs.URL_CASH_SUMMARY, FETCH_URIs.CASH_SUMMARY_URI);
		// This map has no entry for URL_ALL_BILLS_SUMMARY, so looking up that path here returns
		// null.
		url_to_fetchUri_map.put(URLs.URL_TRANSACTIONS, FETCH_URIs.TRANSACTIONS_URI);
		url_to_fetchUri_map.put(URLs.URL_MONEY_SUMMARY, FETCH_URIs.MONEY_SUMMARY_URI);
		url_to_fetchUri_map.put(URLs.URL_CREDIT_CARD_SUMMARY, FETCH_URIs.CREDIT_CARDS_SUMMARY_URI);
		url_to_fetchUri_map.put(URLs.URL_BILLS_SUMMARY, FETCH_URIs.BILLS_SUMMARY_URI);
		url_to_fetchUri_map.put(URLs.URL_INVESTMENTS_SUMMARY, FETCH_URIs.INVESTMENTS_SUMMARY_URI);
		url_to_fetchUri_map.put(URLs.URL_LOGIN_XML, FETCH_URIs.LOGIN_XML_URI);
		url_to_fetchUri_map.put(URLs.URL_DETAILED_USER_ACCOUNTS, FETCH_URIs.DETAILED_USER_ACCOUNTS_URI);
		url_to_fetchUri_map.put(URLs.URL_BLOG, FETCH_URIs.BLOG_URI);
		url_to_fetchUri_map.put(URLs.URL_ALERTS, FETCH_URIs.ALERTS_URI);
		url_to_fetchUri_map.put(URLs.URL_BILLS_PIE, FETCH_URIs.BILLS_PIE_URI);
		url_to_fetchUri_map.put(URLs.URL_BILLS_HISTORY, FETCH_URIs.BILLS_HISTORY_URI);
		url_to_fetchUri_map.put(URLs.URL_AGGREGATED, FETCH_URIs.AGGREGATED_URI);
		url_to_fetchUri_map.put(URLs.URL_ALL_HTMLS, FETCH_URIs.AGGREGATED_HTMLS_URI);
		
		url_to_uri_map.put(URLs.URL_ALL_BILLS_SUMMARY, XML_URIs.ALL_BILLS_SUMMARY_URI);
		
		
		// APP_NAME is declared below without an initializer, so this assignment is the value it
		// keeps. Adding an initializer at its declaration would run after this block and overwrite
		// it.
		APP_NAME = "Moneyleaf Finance Free";
	}	

	/**
	 * Public and not final; it is independent of getAppName, which computes its name from
	 * CONSTANTS.PAY_MODE.
	 */
	public static  String APP_NAME;

	/**
	 * Preference key for the security-question flag, stored as the string "true" or "false".
	 */
	public static final String HAS_SECURITY_QUESTION = "has_sq";

	/**
	 * Preference key holding the email verification state that the isMail* checks compare against.
	 */
	public static final String EMAIL_VERIFICATION_STATUS = "emailVerificationStatus";

	public static final String EMAIL_ADDRESS = "emailAddress";

	/**
	 * Pattern with two-digit month, day and year, then a 12-hour hour (hh) and minutes, followed
	 * by the AM/PM marker (a).
	 */
	public static final String DatePatternMMddyyhhmm = "MM/dd/yy hh:mm a";
	
	String _userAgent;

	/**
	 * Both start at Java defaults (0 and null) until the setters run. getUserAgent called before
	 * setVersionNumber would produce "androidPia/null ...".
	 */
	int _versionCode;
	String _versionNumber;
		
	
	
	

	@Override
	public String getUserAgent(Context context)
	{
		// Segments come in a fixed order, each as Name/value separated by spaces. With version
		// "2.1" and code 5 the string starts "androidPia/2.1 VersionCode/5 Sdk/" and ends with the
		// device and model values.
		return "androidPia/" + _versionNumber + " VersionCode/" + _versionCode + " Sdk/" + CONSTANTS.sdk + " Device/" + getDeviceID(context) + " Model/" + CONSTANTS.model;
	}

	@Override
	public String getVersionNumber()
	{
		return _versionNumber;
	}
	
	
	/**
	 * The stored state is compared case-sensitively to one literal, and a missing key (null) gives
	 * false. The four isMail* checks use different literals, so at most one of them is true at a
	 * time.
	 */
	public static boolean isMailSet(Context context)
	{
		String mailState = getString(context, EMAIL_VERIFICATION_STATUS);
		return (mailState!=null) && mailState.equals("Confirmed");
	}	
	public static boolean isMailIncomplete(Context context)
	{
		String mailState = getString(context, EMAIL_VERIFICATION_STATUS);
		return (mailState!=null) && mailState.equals("Incomplete");
	}	
	
	public static boolean isMailInvalid(Context context)
	{
		String mailState = getString(context, EMAIL_VERIFICATION_STATUS);
		return (mailState!=null) && mailState.equals("Invalid");
	}	
	public static boolean isMailPending(Context context)
	{
		String mailState = getString(context, EMAIL_VERIFICATION_STATUS);
		return (mailState!=null) && mailState.equals("Pending");
	}	
	
	/**
	 * The string is stored as given, without checking it. Only the four exact literals
	 * "Confirmed", "Incomplete", "Invalid" and "Pending" make a check true.
	 */
	public static void setMailState(Context context, String state)
	{
		setString(context, EMAIL_VERIFICATION_STATUS, state);
	}	

	
	/**
	 * Reads the string written by setHasSecQuestion. Boolean.toString gives "true" or "false", so
	 * the value round-trips, and a key never written yields false.
	 */
	public static boolean hasSecQuestion(Context context)
	{
		boolean hasSQ = false;
		String hasSQStr = getString(context, HAS_SECURITY_QUESTION);
		if (hasSQStr != null)
			hasSQ = hasSQStr.equals("true"); 
		return hasSQ;
	}
	
	/**
	 * Calls toString on the boxed argument, so passing null throws a NullPointerException instead
	 * of storing anything.
	 */
	public static void setHasSecQuestion(Context context, Boolean hasSq)
	{
		 setString(context, HAS_SECURITY_QUESTION, hasSq.toString());		
	}

	@Override
	public void setVersionNumber(String versionNumber) {
		_versionNumber = versionNumber;		
	}
	
	@Override
	public int getVersionCode() {
		
		return _versionCode;
	}
	
	@Override
	public void setVersionCode(int versionCode) {
		_versionCode = versionCode;			
    }

	@Override
	public String getFreePackageName()
	{
		return "com.elrezo";
	}

	@Override
	public String getPremuimPackageName()
	{
		return "com.elrezo.android";
	}

	@Override
	public String getAppName() {
		// Chooses between two names by comparing CONSTANTS.PAY_MODE with CONSTANTS.FREE using ==,
		// so it can differ from the static APP_NAME.
		return (CONSTANTS.PAY_MODE == CONSTANTS.FREE) ? "Moneyleaf" : "Moneyleaf Pro";	
	}

	@Override
	public String getAppId()
	{
		return CONSTANTS.APP_ID;
	}
	
	/**
	 * Reads the boolean preference under the literal key "hasAccounts", with false returned when
	 * the key has never been stored.
	 */
	public static boolean hasAccounts(AbstractActivity context) {		
		return SettingsManager.getBoolean(context,"hasAccounts",false); 
	}
	
	public static final int GO_TO_OTHER = 1976;
}
