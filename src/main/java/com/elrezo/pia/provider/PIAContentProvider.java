/*
 * Caches server responses and the rows parsed from them in a local SQLite database, exposed as an
 * Android content provider. insert stores each response in the xmls table under its url. When the
 * response differs from the stored copy, insert first parses it with a SAX handler chosen by the
 * URI, rewrites the matching table, updates flags in SettingsManager and notifies observers. query
 * reads one table chosen by the URI; when the result is empty it starts PIAResourcesService to
 * fetch the matching URL. update starts fetches once the user is logged in, or else registers a
 * one-shot observer on the login-success URI that retries it. All database access goes through the
 * PIADatabaseHelper created in onCreate.
 */
package com.elrezo.pia.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.elrezo.android.AndroidUtil;
import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.GeneralXmlProcessor;
import com.elrezo.pia.PIAApplication;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.data.PIAContentValues;
import com.elrezo.pia.data.accounts.AccountBean;
import com.elrezo.pia.data.accounts.AccountsListSaxHandler;
import com.elrezo.pia.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.pia.data.cash.CashSummaryBean;
import com.elrezo.pia.data.cash.CashSummarySaxHandler;
import com.elrezo.pia.data.money.MoneySummaryBean;
import com.elrezo.pia.data.money.MoneySummarySaxHandler;
import com.elrezo.pia.data.payments.PaymentItemBean;
import com.elrezo.pia.data.payments.PaymentsSummarySaxHandler;
import com.elrezo.pia.data.payments.creditcard.CreditCardBean;
import com.elrezo.pia.data.payments.creditcard.CreditCardSaxHandler;
import com.elrezo.pia.services.PIAResourcesService;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PIAContentProvider extends ContentProvider {
	
	private static final String LOG_TAG = "PIAContentProvider";
	private static final String DATABASE_NAME = "pia.db";
	/**
	 * Passed to PIADatabaseHelper in onCreate, which decides what happens to an existing database
	 * with an older version.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Match codes returned by _uriMatcher; each path maps to exactly one code. The *_DB codes pick
	 * a parsed table in query. The other codes fall back to the xmls table there, and some of them
	 * select a parser or processor in insert.
	 */
	private static final int URI_UPDATE = 1;
	private static final int ALL_DATA = 0;
	private static final int LOGIN_URI = 4;
	private static final int ALL_BILLS_SUMMARY_DB = 13;
	private static final int USER_ACCOUNTS_DB = 14;
	
	private static final int BILLS_HISTORY_XML = 5;
	private static final int BILLS_SUMMARY_XML = 6;
	private static final int BILLS_PIE_XML = 8;
	private static final int TRANSACTIONS_XML = 9;
	private static final int MONEY_SUMMARY_XML = 11;
	private static final int BLOG = 12;
	private static final int CASH_SUMMARY_DB = 15;

	private static final int ALL_BILLS_SUMMARY_XML = 10;
	private static final int USER_ACCOUNTS_XML = 7;
	private static final int CASH_SUMMARY_XML = 16;
	private static final int MONEY_SUMMARY_DB = 17;
	private static final int INVESTMENTS_SUMMARY_XML = 18;
	private static final int INVESTMENTS_SUMMARY_DB = 19;
	private static final int CREDIT_SUMMARY_XML = 20;
	private static final int CREDIT_SUMMARY_DB = 21;

	
	/**
	 * Created once in onCreate; every read and write obtains its database handle from this helper.
	 */
	private PIADatabaseHelper _dbHelper;
	private static final UriMatcher _uriMatcher;
	private ContentObserver _loginObserverForUpdate = null ;
	
	static {
		// Unknown paths match as UriMatcher.NO_MATCH, so delete rejects them and query reads them
		// from the xmls table.
		_uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "uriUpdate", URI_UPDATE);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "allData", ALL_DATA);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "loginXml", LOGIN_URI);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "billsHistory", BILLS_HISTORY_XML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "billsSummary", BILLS_SUMMARY_XML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "userAccounts", USER_ACCOUNTS_XML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "userAccountsDB", USER_ACCOUNTS_DB);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "billsPie", BILLS_PIE_XML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "transactions", TRANSACTIONS_XML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "allBillsSummary", ALL_BILLS_SUMMARY_XML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "allBillsSummaryDB", ALL_BILLS_SUMMARY_DB);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "moneySummary", MONEY_SUMMARY_XML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "moneySummaryDB", MONEY_SUMMARY_DB);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "blog", BLOG);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "cashSummaryDB", CASH_SUMMARY_DB);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "cashSummary", CASH_SUMMARY_XML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "investmentsSummaryDB", INVESTMENTS_SUMMARY_DB);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "investmentsSummary", INVESTMENTS_SUMMARY_XML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "creditCardSummaryDB", CREDIT_SUMMARY_DB);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium", "creditCardSummary", CREDIT_SUMMARY_XML);
	}

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {

		// Only the allData URI is accepted; the selection arguments are ignored because the whole
		// database file is removed rather than individual rows.
		switch (_uriMatcher.match(uri)) {
		
		case ALL_DATA:
			// The helper and a writable handle are closed before the file is removed, so no
			// connection held by this provider stays open on the database being deleted.
			getDbHelper().close();
			getWritableDb().close();
			// Delete the whole database file
			boolean success = getContext().deleteDatabase(DATABASE_NAME);
			// The return value counts the database as one deleted item: 1 when
			// Context.deleteDatabase succeeded and 0 when it did not.
			if (success) {
				Log.e(LOG_TAG, "deleteDatabase(): database deleted.");
				return 1;
			} else {
				Log.e(LOG_TAG, "deleteDatabase(): database NOT deleted.");
				return 0;
			}

		default:
			throw new IllegalArgumentException("Unsupported URI:" + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ClientLog.d(LOG_TAG,"insert started " + uri);
		// The caller supplies the request URL in "url" and the raw response text in "xml"; the
		// same values object is later written to the xmls table with "xml" replaced.
		String url = values.getAsString("url");
		String insertedHtml  = values.getAsString("xml");
		ClientLog.d(LOG_TAG,"insertedHtml is " + insertedHtml);
		String encriptedXml ;
		// If HTMLsProvider.encript throws, nothing is parsed or stored and insert returns null
		// instead of the URI.
		try {
			encriptedXml = HTMLsProvider.encript(insertedHtml);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error in encription!");
			return null;
		}
		
		// Skip processing when the stored response is unchanged (login excluded)
		boolean needsUpdate = true;		
		// Login responses always count as changed. Every other URI looks up the row stored for its
		// URL and compares its column 2 with the new encripted text. Example: a stored value equal
		// to encriptedXml gives needsUpdate false and the whole insert becomes a no-op, while a
		// missing row or a null column keeps needsUpdate true.
		if( _uriMatcher.match(uri) != LOGIN_URI){
			Cursor cursor = retrieveFromXmlTable(uri, null, null, null);
			if(cursor.moveToFirst()){
				String cursorString = cursor.getString(2);							
				needsUpdate = cursorString  == null ? true : !cursorString.equals(encriptedXml); 				
			}
			else{
				ClientLog.d(LOG_TAG,"uri " + uri + " cursor is empty");	
			}
			
			// The lookup cursor is closed before any writes so it does not stay open across the
			// table rewrites below.
			cursor.close();
		}
		
		// Each parse block below runs only for its own URI code and replaces one derived table
		// before the raw response row is replaced. A parse failure still reaches the table step
		// with whatever list the handler gathered.
		if(needsUpdate){		
			if( _uriMatcher.match(uri) == ALL_BILLS_SUMMARY_XML){
				ClientLog.d(LOG_TAG,"processing ALL_BILLS_SUMMARY_XML");
				PaymentsSummarySaxHandler xmlHandler = new PaymentsSummarySaxHandler();
				ClientLog.d(LOG_TAG,"bills list " + insertedHtml);
				List<PaymentItemBean> billsList = (List<PaymentItemBean>) parseXml(insertedHtml, xmlHandler);
				insertBillsToDb(billsList);
			}		
	
			if( _uriMatcher.match(uri) == USER_ACCOUNTS_XML){
				ClientLog.d(LOG_TAG,"processing USER_ACCOUNTS_XML");
				AccountsListSaxHandler xmlHandler = new AccountsListSaxHandler();
				List<AccountBean> accountsBean = (List<AccountBean>) parseXml(insertedHtml, xmlHandler);
				insertAccountsToDb(accountsBean);
				// Runs after the accounts are stored so the numErrorAccounts flag reflects the
				// same list that was just written.
				processErrorAccounts(accountsBean);
			}	
			if( _uriMatcher.match(uri) == CASH_SUMMARY_XML){
				ClientLog.d(LOG_TAG,"processing CASH_SUMMARY_XML");
				CashSummarySaxHandler xmlHandler = new CashSummarySaxHandler();
				List<CashSummaryBean> cashSummaryList = (List<CashSummaryBean>) parseXml(insertedHtml, xmlHandler);
				
				insertCashToDb(cashSummaryList);
			}	
			if( _uriMatcher.match(uri) == MONEY_SUMMARY_XML){
				ClientLog.d(LOG_TAG,"processing MONEY_SUMMARY_XML");
				MoneySummarySaxHandler xmlHandler = new MoneySummarySaxHandler();
				List<MoneySummaryBean> moneySummaryList = (List<MoneySummaryBean>) parseXml(insertedHtml, xmlHandler);
				
				insertMoneyToDb(moneySummaryList);
				// hasAccounts is read from the handler after parsing, so it describes the response
				// just processed.
				processMoneySummary(xmlHandler.hasAccounts());
			}
			
			if( _uriMatcher.match(uri) == INVESTMENTS_SUMMARY_XML){
				ClientLog.d(LOG_TAG,"processing INVESTMENTS_SUMMARY_XML");
				// Investments are parsed with the cash handler, so both responses share the
				// CashSummaryBean layout and are stored with identical columns.
				CashSummarySaxHandler xmlHandler = new CashSummarySaxHandler();
				List<CashSummaryBean> investmentsList = (List<CashSummaryBean>) parseXml(insertedHtml, xmlHandler);
				
				insertInvestmentsToDb(investmentsList);
			}	
			if( _uriMatcher.match(uri) == CREDIT_SUMMARY_XML){
				ClientLog.d(LOG_TAG,"processing CREDIT_SUMMARY_XML");
				CreditCardSaxHandler xmlHandler = new CreditCardSaxHandler();
				List<CreditCardBean> creditsList = (List<CreditCardBean>) parseXml(insertedHtml, xmlHandler);
				
				insertCreditsToDb(creditsList);
			}	
			ClientLog.d(LOG_TAG,"inserting uri " + uri );
			
			// Deleting by url before inserting keeps one stored response per URL. A null url is
			// turned into the text "null" by String.valueOf, so it matches only rows stored under
			// that literal text.
			getWritableDb().delete("xmls", "url=?", new String[] { String.valueOf(url) });
			// The raw text in "xml" is replaced by its encripted form so the stored value has the
			// same form as the one compared above.
			values.remove("xml");
			values.put("xml", encriptedXml);
			getWritableDb().insert("xmls", "xml", values);  
			
			// Runs after the row is stored and sets feature flags from the raw text for the
			// history, pie and transactions URIs.
			manipulateInsertedHtml(uri, insertedHtml);
			// Login inserts do not notify on their own URI; observers of the other URIs re-query
			// once the new data is stored.
			if( _uriMatcher.match(uri) != LOGIN_URI) {
				ClientLog.d(LOG_TAG,"notifying change on uri " + uri );
				getContext().getContentResolver().notifyChange(uri, null);			
			}
		}
		else{
			ClientLog.d(LOG_TAG,"insertedHtml and cursor are equal for uri " + uri);
			
		}
		
		return uri;
	}
	/**
	 * Stores 1 in numErrorAccounts if any account has a nonzero error level, and 0 otherwise.
	 * Example: levels "0", "0", "3" reset the flag to 0, then set it to 1 on the third account and
	 * stop. A null or non-numeric level makes Integer.parseInt throw, which propagates out of
	 * insert.
	 */
	private void processErrorAccounts(List<AccountBean> accountsBean) {
		ClientLog.d(LOG_TAG, "processErrorAccounts started");
		// The flag is reset first so a list with no errors clears a flag left by an earlier
		// response; an empty list also leaves 0.
		SettingsManager.setInt(getContext(), "numErrorAccounts", 0);
		for(AccountBean account : accountsBean){
			String errorLevelStr = account.getErrorLevel(); 
			int errorLevel = Integer.parseInt(errorLevelStr);
			if(errorLevel != 0) {
				ClientLog.d(LOG_TAG, "processErrorAccounts found error");
				SettingsManager.setInt(getContext(), "numErrorAccounts", 1);
				return;
			}
		}
		ClientLog.d(LOG_TAG, "processErrorAccounts found no errors");
	}
	/**
	 * Like the other insert*ToDb methods, it empties its table, hands the list to the application
	 * and then writes one row per bean, so the table mirrors only the latest response.
	 */
	private void insertCreditsToDb(List<CreditCardBean> creditsList) {
		getWritableDb().delete("creditCardsTable", null, null);
		ClientLog.e(LOG_TAG, "insertCreditsToDb started");
		// The application receives the same list object that is written to the table, tagged with
		// this provider's toString().
		getApp().setCreditSummaryList(creditsList, toString());			
		for (CreditCardBean credit : creditsList) {
			PIAContentValues PIAContentValues = new PIAContentValues();
			PIAContentValues.put("accountID", credit.getAccountID());
			// Descriptive card fields are joined by groupEncriptedData and stored in the single
			// "data" column through putEncripted, while accountID and currency stay in their own
			// columns.
			PIAContentValues.putEncripted("data", groupEncriptedData(credit));						
			PIAContentValues.put("currency", credit.getCurrency());
			getWritableDb().insert("creditCardsTable", "accountID", PIAContentValues.getContentValues());
		}		
	}
	private void insertInvestmentsToDb(List<CashSummaryBean> investmentsList) {
		// The investments table has the same column set as cashSummary and is filled the same way
		// from CashSummaryBean.
		getWritableDb().delete("investmentsSummary", null, null);
		ClientLog.d(LOG_TAG, "insertInvestmentsToDb started");
		
		getApp().setInvestmentsSummaryList(investmentsList, toString());
		for (CashSummaryBean investment : investmentsList) {
			PIAContentValues PIAContentValues = new PIAContentValues();
			PIAContentValues.put("accountID", investment.getAccountId());
			PIAContentValues.put("accountName", investment.getAccountName());
			PIAContentValues.put("providerName", investment.getProviderName());					
			PIAContentValues.put("balance", investment.getBalance());					
			PIAContentValues.put("currency", investment.getCurrency());
			PIAContentValues.put("accountClass", investment.getAccountClass());					
			PIAContentValues.put("isStatusOk", investment.getIsStatusOk());					
			getWritableDb().insert("investmentsSummary", "accountID", PIAContentValues.getContentValues());				
		}		
	}
	
	private void insertMoneyToDb(List<MoneySummaryBean> moneySummaryList) {
		getWritableDb().delete("moneySummary", null, null);
		ClientLog.d(LOG_TAG, "insertCashToDb started");
		
		getApp().setMoneySummaryList(moneySummaryList, toString());			
		
		for (MoneySummaryBean moneyItem : moneySummaryList) {
			PIAContentValues PIAContentValues = new PIAContentValues();
			PIAContentValues.put("name", moneyItem.getName());
			// Only the balance is stored through putEncripted; the other money fields are stored
			// with plain put.
			PIAContentValues.putEncripted("balance", moneyItem.getBalance());					
			PIAContentValues.put("currency", moneyItem.getCurrency());
			PIAContentValues.put("category", moneyItem.getCategory());					
			PIAContentValues.put("minimum", moneyItem.getMinimum());					
			PIAContentValues.put("accountId", moneyItem.getAccountID());					
			PIAContentValues.put("errorLevel", moneyItem.getErrorLevel());					
			// "accountId" is passed as the nullColumnHack column name for this table, while the
			// other tables use "accountID".
			getWritableDb().insert("moneySummary", "accountId", PIAContentValues.getContentValues());	
		}
	}	
	private void insertCashToDb(List<CashSummaryBean> cashSummaryList) {
		getWritableDb().delete("cashSummary", null, null);
		ClientLog.d(LOG_TAG, "insertCashToDb started");
		
		getApp().setCashSummaryList(cashSummaryList, toString());			
		for (CashSummaryBean cashItem : cashSummaryList) {
			PIAContentValues PIAContentValues = new PIAContentValues();
			PIAContentValues.put("accountID", cashItem.getAccountId());
			PIAContentValues.put("accountName", cashItem.getAccountName());
			PIAContentValues.put("providerName", cashItem.getProviderName());					
			PIAContentValues.put("balance", cashItem.getBalance());					
			PIAContentValues.put("currency", cashItem.getCurrency());
			PIAContentValues.put("accountClass", cashItem.getAccountClass());					
			PIAContentValues.put("isStatusOk", cashItem.getIsStatusOk());					
			getWritableDb().insert("cashSummary", "accountID", PIAContentValues.getContentValues());													
		}
	}
	private void insertAccountsToDb(List<AccountBean> accountsBean) {
		// Clears every account row before inserting, so an account missing from the new response
		// disappears from the table.
		getWritableDb().delete("accountsTable", null, null);
		ClientLog.d(LOG_TAG, "insertAccountsToDb started");
		
		getApp().setAccountsList(accountsBean, toString());			
		
		for (AccountBean account : accountsBean) {
			PIAContentValues PIAContentValues = new PIAContentValues();
			PIAContentValues.put("accountID", account.getAccountID());
			PIAContentValues.putEncripted("data", groupEncriptedData(account));					
			PIAContentValues.put("logo", account.getLogo());
			PIAContentValues.put("logo_url", account.getLoginUrl());
			PIAContentValues.put("category", account.getCategory());
			PIAContentValues.put("loginUrl", account.getLoginUrl());
			// isRefreshing and errorLevel are stored per row, and processErrorAccounts later reads
			// the same error levels from the beans.
			PIAContentValues.put("isRefreshing", account.isRefreshing());
			PIAContentValues.put("errorLevel", account.getErrorLevel());
			getWritableDb().insert("accountsTable", "accountID", PIAContentValues.getContentValues());
		}
	}

	/**
	 * For the pie, history and transactions URIs, a GeneralXmlProcessor built with an element name
	 * ("month", "graph", "transaction") reports whether the response qualifies, and the result is
	 * saved as isPieEnabled, isGraphEnabled or isTransEnabled. Other URIs leave all three flags
	 * unchanged.
	 */
	private void manipulateInsertedHtml(Uri uri, String insertedHtml) {
		ClientLog.d(LOG_TAG, "manipulateInsertedHtml with uri " + uri);
		if( _uriMatcher.match(uri) == BILLS_PIE_XML){
			GeneralXmlProcessor processor = new GeneralXmlProcessor("month");
			boolean isExist = processor.process(insertedHtml);
			ClientLog.d(LOG_TAG, "manipulateInsertedHtml setting isExist " + isExist + " to " + uri);
			SettingsManager.setBoolean(getApp(), "isPieEnabled", isExist );
		}
		else if( _uriMatcher.match(uri) == BILLS_HISTORY_XML){
			GeneralXmlProcessor processor = new GeneralXmlProcessor("graph");
			ClientLog.d(LOG_TAG, "BILLS_HISTORY is " + insertedHtml);
			boolean isExist = processor.process(insertedHtml);
			ClientLog.d(LOG_TAG, "manipulateInsertedHtml setting isExist " + isExist + " to " + uri);
			SettingsManager.setBoolean(getApp(), "isGraphEnabled", isExist );
		}
		else if( _uriMatcher.match(uri) == TRANSACTIONS_XML){
			GeneralXmlProcessor processor = new GeneralXmlProcessor("transaction");
			boolean isExist = processor.process(insertedHtml);
			ClientLog.d(LOG_TAG, "manipulateInsertedHtml setting isExist " + isExist + " to " + uri);
			SettingsManager.setBoolean(getApp(), "isTransEnabled", isExist );
		}
		
	}
	private void insertBillsToDb(List<PaymentItemBean> billsList) {
		// The bills table is rewritten before processManualBills runs, so manual bill details are
		// requested only for bills that are already stored.
		getWritableDb().delete("billsTable", null, null);
		ClientLog.d(LOG_TAG, "insertBillsToDb started");
		
		getApp().setBillsList(billsList, toString());			
		
		for (PaymentItemBean item : billsList) {
			PIAContentValues PIAContentValues = new PIAContentValues();
			PIAContentValues.put("accountID", item.getAccountID());
			PIAContentValues.putEncripted("data", groupEncriptedData(item));					
			PIAContentValues.put("currency", item.getCurrency());
			PIAContentValues.put("category", item.getCategory());					
			PIAContentValues.put("type", item.getType());					
			PIAContentValues.put("messageColor", item.getMessageColor());					
			PIAContentValues.put("manual", item.getManual());
			PIAContentValues.put("isStatusOk", item.getIsStatusOK());
			PIAContentValues.put("min", item.getMin());
			
			getWritableDb().insert("billsTable", "accountID", PIAContentValues.getContentValues());
														
		}
		processManualBills(billsList);
	
	}
		

	/**
	 * Joins fields with a trailing ">" after each one. Example: provider "Bank" and description
	 * "Checking" give "Bank>Checking>". A null field is appended as the text "null".
	 */
	private String groupEncriptedData(AccountBean accountBean) {
		StringBuffer sb = new StringBuffer();
		sb.append(accountBean.getProviderName());
		sb.append(">");
		sb.append(accountBean.getDescription());
		sb.append(">");
		return sb.toString();
	}
	/**
	 * Produces five ">"-terminated fields in the order title, description, normalized date, value,
	 * message; readers of the "data" column split in this same order.
	 */
	private String groupEncriptedData(PaymentItemBean paymentItemBean) {
		StringBuffer sb = new StringBuffer();
		sb.append(paymentItemBean.getTitle());
		sb.append(">");
		sb.append(paymentItemBean.getDescription());
		sb.append(">");
		sb.append(paymentItemBean.getNormalizedDate());
		sb.append(">");
		sb.append(paymentItemBean.getValue());
		sb.append(">");
		sb.append(paymentItemBean.getMessage());
		sb.append(">");
		return sb.toString();
	}
	
	/**
	 * Produces ten ">"-terminated fields, from provider name through minimum percentage; the order
	 * must match whatever splits the credit card "data" column.
	 */
	private String groupEncriptedData(CreditCardBean credit) {
		StringBuffer sb = new StringBuffer();
		sb.append(credit.getProviderName());
		sb.append(">");
		sb.append(credit.getAccountName());
		sb.append(">");
		
		sb.append(credit.getMinimum());
		sb.append(">");
		sb.append(credit.getDueDate());
		sb.append(">");
		sb.append(credit.getBalance());
		sb.append(">");
		sb.append(credit.getAvailableCredit());
		sb.append(">");
		sb.append(credit.getTotalCredit());
		sb.append(">");
		sb.append(credit.getUsagePercentage());
		sb.append(">");
		sb.append(credit.getApr());
		sb.append(">");
		sb.append(credit.getMinPercentage());
		sb.append(">");
		return sb.toString();
	}
	/**
	 * Resets hasManual to false, then for each bill whose manual value parses as true sets it back
	 * to true and loads that bill's details page through HTMLsProvider. Boolean.parseBoolean
	 * accepts only "true" in any letter case, so a null or other value counts as not manual.
	 */
	private void processManualBills(List<PaymentItemBean> billsList) {
		SettingsManager.setBoolean(getApp(), "hasManual", false);
		for (PaymentItemBean item : billsList) {
			if(Boolean.parseBoolean(item.getManual())){
				SettingsManager.setBoolean(getApp(), "hasManual", true);
				// The requested URL for the bill's account is passed through getFixedUrl and then
				// encoded before loading.
				String fixedUrl = PIAManualBillDetailsActivity.getFixedUrl(PIAManualBillDetailsActivity.getRequestedUrl(item.getAccountID(), getApp()));
				ClientLog.d(LOG_TAG, "manual bill details url=" +fixedUrl );
				String escapedUrl = HTMLsProvider.encodeUrl(fixedUrl);
				HTMLsProvider.loadHTML(escapedUrl, getApp());
			}
		}
		
	}

	/**
	 * Feeds the string to a fresh SAX parser and returns whatever the handler built, cast by the
	 * caller to the expected list type. Any parse or setup exception is only logged, so the caller
	 * still receives the handler's data, possibly partial.
	 */
	private Object parseXml(String insertedHtml, AbstractSaxhandler xmlHandler) {
		ClientLog.d(LOG_TAG, "parseXml started");
		SAXParserFactory spf = SAXParserFactory.newInstance();
		StringReader listXmlStream = new StringReader(insertedHtml);
		try {
	         SAXParser sp = spf.newSAXParser();
	         XMLReader xr = sp.getXMLReader();
	         // external entities are never loaded
	         xr.setEntityResolver(new EntityResolver() {
	        	 public InputSource resolveEntity(String publicId, String systemId) {
	        		 return new InputSource(new StringReader(""));
	        	 }
	         });
	         xr.setContentHandler(xmlHandler);
	         xr.parse(new InputSource(listXmlStream));	         
	    } 
        catch (Exception e) {
            ClientLog.e(LOG_TAG, "caught an exception in parseXml", e);  
        }
		finally{
			// The StringReader is assigned before the try block, so the null check always passes
			// and the reader is closed on both the success and the exception path.
			if(listXmlStream != null){
				listXmlStream.close();
			}
		}
		Object data = xmlHandler.getData();
		ClientLog.d(LOG_TAG, "finished parseXml " + xmlHandler);
		return data;
	}

	/**
	 * Marks that a money summary has arrived and stores whether it contained accounts.
	 */
	private void processMoneySummary(boolean hasAccounts) {
		SettingsManager.setBoolean(getApp(), "recievedData", true );
		SettingsManager.setBoolean(getApp(), "hasAccounts", hasAccounts );
		ClientLog.e(LOG_TAG, "no accounts at all in money summary");
	}	

	@Override
	public boolean onCreate() {
		ClientLog.e(LOG_TAG, "onCreate started");
		Context context = getContext();
		// The helper is created here because onCreate runs before any other provider method that
		// uses getDbHelper.
		this.setDbHelper(new PIADatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION));
		// Reports success only when a writable database could be obtained; the call also opens or
		// creates the file.
		return getWritableDb() == null ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		ClientLog.d(LOG_TAG,"query started with " + uri);
		Cursor cursor;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Picks the parsed table for each *_DB code; every other URI, including NO_MATCH and the
		// raw-response codes, reads from the xmls table.
		if( _uriMatcher.match(uri) ==  ALL_BILLS_SUMMARY_DB){
			qb.setTables("billsTable");
		}
		else if( _uriMatcher.match(uri) ==  USER_ACCOUNTS_DB){
			qb.setTables("accountsTable");
		}
		else if( _uriMatcher.match(uri) ==  MONEY_SUMMARY_DB){
			qb.setTables("moneySummary");
		}
		else if( _uriMatcher.match(uri) ==  CASH_SUMMARY_DB){
			qb.setTables("cashSummary");
		}
		else if( _uriMatcher.match(uri) ==  INVESTMENTS_SUMMARY_DB){
			qb.setTables("investmentsSummary");
		}
		else if( _uriMatcher.match(uri) ==  CREDIT_SUMMARY_DB){
			qb.setTables("creditCardsTable");
		}
		else {
			qb.setTables("xmls");
		}
		ClientLog.d(LOG_TAG,"going to query with selection " + selection + ", and projection " + AndroidUtil.getArrayAsString(projection));
		String groupBy = null;
		// Rows always come back in insertion order by _id; the caller's sortOrder is not used.
		String orderBy = "_id";
		
		cursor = qb.query( getReadableDb() , projection, selection, selectionArgs, groupBy, null, orderBy);
		
		ClientLog.d(LOG_TAG,"got " + cursor.getCount() + " results from uri " + uri);
		// An empty result for any non-login URI starts a background fetch, and the empty cursor is
		// still returned right away. The blog uses its fixed URL; other URIs build theirs from
		// commonServer plus the URI's entry in uri_to_url_map.
		if( (cursor.getCount() == 0) && (_uriMatcher.match(uri) != LOGIN_URI) ){
			if ( _uriMatcher.match(uri) == BLOG ){
				fetchDataFromWebAuthenticated(PIASettingsManager.URLs.URL_BLOG);			
			}
			else{
				String crmUrl = LoginManager.commonServer + PIASettingsManager.uri_to_url_map.get(uri);
				fetchDataFromWebAuthenticated(crmUrl);				
			}
		}
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ClientLog.d(LOG_TAG,"update started with uri " + uri);
		// Always returns 0; update only starts fetches and never changes rows directly.
		int result = 0;
		if( getApp().getLoginManagerInstance().isAuthenticated()){
			ClientLog.d(LOG_TAG,"app authenticated, updating " + uri);
			
			// Only allData and moneySummary start work; other matched URIs do nothing even when
			// authenticated.
			switch (_uriMatcher.match(uri)) {
	
				case ALL_DATA:				
					updateAllData();
					break;
				case MONEY_SUMMARY_XML:				
					updateMoneySummary();
					break;
			default:
				break;
			}
		}
		else if(_loginObserverForUpdate == null){
			ClientLog.e(LOG_TAG,"in update app not authenticated, waiting for login");
			_loginObserverForUpdate = new ContentObserver(new Handler()) {
			    @Override
			    public void onChange(boolean selfChange) {	 
			    	ClientLog.e(LOG_TAG,"loginObserver onChange!");
			    	// The observer unregisters itself before retrying, so one login success
			    	// triggers at most one retry of update with the allData URI.
			    	getApp().getContentResolver().unregisterContentObserver(this);
			    	update(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null, null);
			    	
		        }
			};
			getApp().getContentResolver().registerContentObserver(getApp().getLoginSuccessUri(getContext()), false, _loginObserverForUpdate);
		}
		return result;
	}

	/**
	 * The first two fetches require login; the blog fetch goes through fetchDataFromWeb, which
	 * starts the service without checking authentication.
	 */
	private void updateMoneySummary() {
		fetchDataFromWebAuthenticated(LoginManager.commonServer + "/mobile/finance/getMoneySummary.htm"); 
		fetchDataFromWebAuthenticated(LoginManager.commonServer + "/mobile/getFeedsXml.htm");
		fetchDataFromWeb(PIASettingsManager.URLs.URL_BLOG);
	}

	private void updateAllData() {
		ClientLog.e(LOG_TAG,"updateAllData started");
		// Clearing the field lets a later unauthenticated update register a new login observer.
		_loginObserverForUpdate = null;
		fetchDataFromWebAuthenticated(LoginManager.commonServer + "/mobile/getAllUserAccountsHtml.htm");
		fetchDataFromWebAuthenticated(LoginManager.commonServer + "/mobile/getAggregatedURLs.htm");
	}

	/**
	 * Starts PIAResourcesService for the URL only when the URL is non-null and the user is logged
	 * in; otherwise it only logs a warning and nothing is fetched.
	 */
	private void fetchDataFromWebAuthenticated(String url) {
		PageOnceApplication app = getApp();
		if ( (url != null) && app.getLoginManagerInstance().isAuthenticated()) {
			Intent intent = PIAResourcesService.getCreationIntent(getContext(), url);
			ClientLog.d(LOG_TAG,"starting the service with url " + url);
			getContext().startService(intent);
		}
		else{
			ClientLog.w(LOG_TAG, "Error! not authentcated when trying to call url " + url);
		}
	}
	private void fetchDataFromWeb(String url) {
		Intent intent = PIAResourcesService.getCreationIntent(getContext(), url);
		ClientLog.d(LOG_TAG,"starting the service with url " + url);
		getContext().startService(intent);
	}
	/**
	 * Relies on the provider's context being the PIAApplication instance; any other context type
	 * makes the cast throw ClassCastException.
	 */
	private PIAApplication getApp(){
		PIAApplication app = (PIAApplication)(getContext());
		return app;
	}

	/**
	 * Only the uri is used: the selection is always url=? with the URL built from commonServer and
	 * uri_to_url_map, and the selection, arguments and sort passed in are ignored. The caller must
	 * close the returned cursor, as insert does.
	 */
	private Cursor retrieveFromXmlTable(Uri uri, String selection,
										String[] selectionArgs, String sort) {
		ClientLog.d(LOG_TAG, "retrieve started with " + uri);
		Cursor cursor;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables("xmls");
		
		String requestedUrl = LoginManager.commonServer + PIASettingsManager.uri_to_url_map.get(uri);
		selection = "url=?";

		ClientLog.d(LOG_TAG,"going to query with selection url='" + requestedUrl + "'");

		String groupBy = null;
		String orderBy = "_id";
		cursor = qb.query(getReadableDb(), null, selection, new String[] { requestedUrl }, groupBy, null, orderBy);
		return cursor;
	}

	/**
	 * Each call asks the helper for a handle.
	 */
	private SQLiteDatabase getWritableDb(){
		return getDbHelper().getWritableDatabase();
	}

	private SQLiteDatabase getReadableDb(){
		return getDbHelper().getReadableDatabase();
	}


	private PIADatabaseHelper getDbHelper() {
		return _dbHelper;
	}


	private void setDbHelper(PIADatabaseHelper _dbHelper) {
		this._dbHelper = _dbHelper;
	}

}
