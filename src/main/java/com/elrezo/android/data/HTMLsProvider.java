/*
 * Caches HTML pages in an SQLite table named "htmls" and serves them through a content provider,
 * keyed by an encoded form of each page's URL. A query reads the cached row for the URI's second
 * path segment. For "html" URIs, when no row exists or the URL is an hr block details page, query
 * also fetches the page synchronously through loadHTML. loadHTML stores the page by calling insert
 * through the content resolver. insert encrypts the page, leaves the table alone when the same
 * ciphertext is already stored, and otherwise replaces the row and notifies observers.
 */
package com.elrezo.android.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.network.NetworkManager;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTMLsProvider extends ContentProvider {
	private static final String DATABASE_NAME = "html.db";
	private static final int DATABASE_VERSION = 1;

	public static final String content_url = "content://com.elrezo.android.provider.pia.premium.htmls/html";
	public static final Uri CONTENT_HTML = Uri.parse(content_url);
	
	private static final String LOG_TAG = "HTMLsProvider";
	/**
	 * Same lookup as CONTENT_HTML, but query never goes to the network for URIs under this path.
	 */
	public static final String html_from_db_url = "content://com.elrezo.android.provider.pia.premium.htmls/htmlFromDBOnly";
	public static final Uri CONTENT_HTML_FROM_DB = Uri.parse(html_from_db_url);

	private static final UriMatcher _uriMatcher;

	private static final int REQUEST_HTML = 1;
	private static final int REQUEST_HTML_FROM_DB_ONLY = 2;
	public static final String HTML_FROM_DB_ONLY_SUFFIX = "htmlFromDBOnly";

	private HTMLsDatabaseHelper _dbHelper;
	public static final String KEY_ID = "_id";
	public static final String KEY_HTML_NAME = "html_name";
	public static final String KEY_HTML_DATA = "html_data";
	
	/**
	 * Indexes into the all-column cursor returned by retrieve; insert reads the stored ciphertext
	 * at COLUMN_HTML_DATA.
	 */
	public static final int COLUMN_HTML_NAME = 1;
	public static final int COLUMN_HTML_DATA = 2;

	static {
		_uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium.htmls",
				"html/*", REQUEST_HTML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.premium.htmls",
				HTML_FROM_DB_ONLY_SUFFIX + "/*", REQUEST_HTML_FROM_DB_ONLY);
	}

	public HTMLsProvider() {
	}
	
	/**
	 * Passes non-null text to SimpleCrypto.decrypt; a null input returns null without calling it.
	 */
	public static String decript(String cHtml) throws Exception{
		if(null!=cHtml)
			return SimpleCrypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER", cHtml);
		else 
			return null;
	}

	/**
	 * Null or empty text is returned as is, so an empty page is stored unencrypted.
	 */
	public static String encript(String cHtml) throws Exception
	{
			if(null!=cHtml && cHtml.length()>0) 
				return	SimpleCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", cHtml);
			else 
				return cHtml;
	}

	/**
	 * Turns a URL into one path segment, e.g. "a/b?c" becomes "aAABBb!c"; a URL that already
	 * contains "AABB" or "!" does not come back unchanged from decodeUrl.
	 */
	public static String encodeUrl(String url)
	{
		return url.replace("/", "AABB").replace("?", "!");
	}
	
	public static String decodeUrl(String url)
	{
		return url.replace("AABB", "/").replace("!","?");
	}
	
	
	/**
	 * Opens the readable database once so that the provider reports failure when the database
	 * cannot be opened.
	 */
	@Override
	public boolean onCreate() {
		Context context = getContext();

		setDbHelper(new HTMLsDatabaseHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION));
		return getReadableDb() == null ? false : true;
	}



	/**
	 * Segment 0 is "html" or "htmlFromDBOnly" and segment 1 is the encoded URL, so a URI with
	 * fewer than two segments throws here.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		ClientLog.d(LOG_TAG, "query for uri " + uri + " started");

		String encodedUrl = uri.getPathSegments().get(1);

		// Reads the cache first; the fetch below runs only for non-DB-only URIs with no cached
		// row, or for hr block URLs, which are fetched even when cached.
		Cursor retrieve = retrieve(encodedUrl);

		// in case of hr block details reload every time. 
		if (_uriMatcher.match(uri) != REQUEST_HTML_FROM_DB_ONLY && (retrieve == null || retrieve.getCount() == 0
				|| isHandRBlock(uri))) { 
			
			ClientLog.d(LOG_TAG, "cursor.getCount() == 0 for encodedUrl: "
					+ encodedUrl);
			// Requires the provider's context to be the PageOnceApplication, otherwise the cast
			// throws; the fetch blocks this call, and the cursor returned is still the one read
			// before the fetch.
			loadHTML(encodedUrl,((PageOnceApplication)getContext()));

		}

		ClientLog.d(LOG_TAG, "for " + uri + " cursor.getCount() "
				+ retrieve.getCount());
		return retrieve;
	}

	/**
	 * True when the full URI text contains "getHrBlockDetails".
	 */
	private boolean isHandRBlock(Uri uri) {
		String asString = uri.toString();
		return asString!=null & asString.contains("getHrBlockDetails");
	}

	/**
	 * Selects every column of the rows whose html_name equals the encoded URL, ordered by _id; the
	 * data column holds ciphertext produced by encript.
	 */
	private Cursor retrieve(String encodedUrl) {
		ClientLog.d(LOG_TAG, "retrieve started with " + encodedUrl);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("htmls");
		String where = KEY_HTML_NAME + "=?";
		String[] whereArgs = new String[] { encodedUrl };
		String groupBy = null;
		String having = null;
		String orderBy = KEY_ID;
		// Make the query.
		Cursor c = qb.query(getReadableDb(), null, where, whereArgs, groupBy,
				having, orderBy);
		return c;
	}
  
	/**
	 * Does nothing unless the user is authenticated; the page text is written through the content
	 * resolver so that it passes through insert and is encrypted there.
	 */
	public static void loadHTML(String encodedUrl,PageOnceApplication application) {
		ClientLog.d(LOG_TAG, "loadHTML started " + encodedUrl);
		if (application.getLoginManagerInstance().isAuthenticated()) {
			ClientLog.d(LOG_TAG, "isAuthenticated. proceeding");
			String decodedUrl = decodeUrl(encodedUrl);

			HttpGet httpGet = NetworkManager.createGetRequest(decodedUrl,
					application.getSettingsManager().getUserAgent(
							application));

			ClientLog.d(LOG_TAG, "going to the network with httpget: "
					+ httpGet.getURI() + " getRequestLine: "
					+ httpGet.getRequestLine());
			// Without an authenticated client, the request goes out on a new client that carries
			// no session.
			DefaultHttpClient authenticatedHttpClient = application.getLoginManagerInstance().getAuthenticatedHttpClient(application);
			if (authenticatedHttpClient == null) {
				authenticatedHttpClient = new DefaultHttpClient();
			}
			InputStream urlStream = NetworkManager.getUrlStream(
					authenticatedHttpClient, httpGet);
			String html = NetworkManager.readString(urlStream);
			// Pages containing the logged-out text are not cached, so the next query fetches them
			// again.
			if (!isInvalid(html)) {
				ContentValues values = new ContentValues();
				values.put(KEY_HTML_NAME, encodedUrl);
				values.put(KEY_HTML_DATA, html);
				application.getContentResolver().insert(CONTENT_HTML, values);
			} else {
				ClientLog
						.e(LOG_TAG, "html is invalid. will not save to db");

			}

		} else {
			ClientLog.e(LOG_TAG, "not authenticated. not going to web");

		}
	}

	/**
	 * A null html throws NullPointerException; the result is true only when the phrase is found at
	 * an index greater than zero.
	 */
	public static boolean isInvalid(String html) {

		return html.indexOf("logged you out") > 0;
	}

	/**
	 * Expects KEY_HTML_NAME and KEY_HTML_DATA in values; the caller's values object is changed,
	 * since its data is replaced by the ciphertext before the write.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		ClientLog.d(LOG_TAG, "insert " + uri + " started");
		Uri ret;

		String encodedUrl = values.getAsString(KEY_HTML_NAME);
		String result = values.getAsString(KEY_HTML_DATA);
		ClientLog.d(LOG_TAG, "insertedHtml " + result);

		String cHtml = null;
		// An exception from encript is ignored, which leaves cHtml null.
		try {
			cHtml=encript(result);
		} catch (Exception e) {
			
		}
		Cursor cur = retrieve(encodedUrl);
		try {
			boolean same = false;
			// Compares ciphertexts, so an unchanged page causes neither a write nor a change
			// notification.
			if (cur.moveToFirst()) {
				String oldHtml =  cur.getString(COLUMN_HTML_DATA);
				same = oldHtml != null && oldHtml.equals(cHtml);
			} 
			
			// Names of 50 or more characters are logged from index 20 onward, to keep the log line
			// short.
			ClientLog.w(LOG_TAG,  "Insert HTML: " + same + ", "+(encodedUrl.length() < 50 ? encodedUrl : encodedUrl.substring(20, encodedUrl.length())));
			if(!same)
			{
				// Deleting before inserting keeps at most one row per encoded URL.
				getWritableDb().delete("htmls", KEY_HTML_NAME + "=?", new String[] { encodedUrl });
				values.remove(KEY_HTML_DATA);
				values.put(KEY_HTML_DATA, cHtml);
			 
				getWritableDb().insert("htmls", "html", values);
				// notify observers of the inserted row
				Uri parse = Uri.parse(content_url+ "/" + encodedUrl);
				ClientLog.d(LOG_TAG, "notifying change on "+parse);
				
				
				// Observers of the URI passed to insert are notified, which is CONTENT_HTML when
				// the call comes from loadHTML.
				getContext().getContentResolver().notifyChange(uri, null);
				 

				} 
				
				
			 

		} finally {
			if (cur != null) {
				cur.close();
			}

			// The row URI is returned whether or not a write took place.
			ret = Uri.parse(content_url + "/" + encodedUrl);
		}	 
		return ret;
	}

	/**
	 * A URI with an encoded URL segment removes that one row; any shorter URI deletes the whole
	 * database file.
	 */
	@Override	
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		ClientLog.d(LOG_TAG, "deleting " + uri + " with getPathSegments " + uri.getPathSegments().size());

		String encodedUrl = uri.getPathSegments().size() >= 2 ? uri
				.getPathSegments().get(1) : null;
		return encodedUrl == null ? deleteAll() : deleteHTML(encodedUrl);
	}

	/**
	 * deletes HTML coresponding to encodedUrl
	 */
	private int deleteHTML(String encodedUrl) {
		ClientLog.d(LOG_TAG, "deleting " + encodedUrl);
		int ret = 0;
		String whereClause = HTMLsProvider.KEY_HTML_NAME + "=?";
		String[] whereArgs = new String[] { encodedUrl };
		ret = getWritableDb().delete("htmls", whereClause, whereArgs);
		ClientLog.d(LOG_TAG, "deleted " + ret + " rows");
		return ret;
	}
	
	/**
	 * Closes the helper and the database before deleting the file; returns 1 when the file was
	 * deleted and 0 otherwise.
	 */
	private int deleteAll()
	{
		getDbHelper().close();
		getWritableDb().close();
		int ret =0;
		if (this.getContext().deleteDatabase(DATABASE_NAME)) {
			Log.e(LOG_TAG, "deleteDatabase(): database deleted.");
			ret = 1;
		} else {
			Log.e(LOG_TAG, "deleteDatabase(): database NOT deleted.");
			ret = 0;
		}
		return ret;
	}


	/**
	 * The switch has only a default branch, so every URI throws.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// We don't want to allow updating of HTMLs
		switch (_uriMatcher.match(uri)) {
		default:
			throw new UnsupportedOperationException("Unsupported URI: " + uri);
		}

	}

	/**
	 * Every URI throws here as well, because only the default branch exists.
	 */
	@Override
	public String getType(Uri uri) {

		switch (_uriMatcher.match(uri)) {

		default:
			throw new UnsupportedOperationException("Unsupported URI: " + uri);
		}
	}

	private SQLiteDatabase getWritableDb() {
		return getDbHelper().getWritableDatabase();
	}

	private SQLiteDatabase getReadableDb() {
		return getDbHelper().getReadableDatabase();
	}

	private HTMLsDatabaseHelper getDbHelper() {
		return _dbHelper;
	}

	private void setDbHelper(HTMLsDatabaseHelper dbHelper) {
		_dbHelper = dbHelper;
	}

}
