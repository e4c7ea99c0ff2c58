package com.elrezo.android.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Shows the startup actions of the login XML: each action's text in a dialog, whose confirm
 * button opens the action's url.
 */
public class ActionsManager {
	private static final String LOG_TAG = "ActionsManager";

	public static void doActions(final AbstractActivity activity, String loginXml) {
		List<Action> actions;
		try {
			StartupActionsSaxHandler handler = new StartupActionsSaxHandler();
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(loginXml)));
			actions = handler.getActions();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			return;
		}
		for (final Action action : actions) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(action.getText());
			if (action.getUrl() != null) {
				String confirm = action.getConfirmationText() != null ? action.getConfirmationText() : "OK";
				builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.getUrl())));
					}
				});
			}
			builder.setNegativeButton("Close", null);
			builder.show();
		}
	}
}
