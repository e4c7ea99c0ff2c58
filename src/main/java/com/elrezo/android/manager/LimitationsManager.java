package com.elrezo.android.manager;

import android.content.Context;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.LimitationsSaxHandler;

import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The status of each screen as the login XML's screen elements give it. Only status 1 enables a
 * screen; a screen that the XML did not name has status 0.
 */
public class LimitationsManager {
	private static final String LOG_TAG = "LimitationsManager";

	private static Hashtable<String, Integer> s_limitations = new Hashtable<String, Integer>();

	public static void storeLimitations(Context context, String loginXml) {
		try {
			LimitationsSaxHandler handler = new LimitationsSaxHandler();
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(loginXml)));
			s_limitations = handler.getLimitations();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	public static int getScreenStatus(String screenName) {
		Integer status = (screenName == null) ? null : s_limitations.get(screenName);
		return (status == null) ? 0 : status;
	}

	public static boolean getScreenStatusBoolean(String screenName) {
		return getScreenStatus(screenName) == 1;
	}
}
