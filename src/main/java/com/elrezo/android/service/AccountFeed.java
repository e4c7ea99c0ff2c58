/*
 * Holds one parsed feed entry: a subject line and the names of the apps it targets. The app list
 * is stored by reference, so later changes to the caller's list show through.
 */
package com.elrezo.android.service;

import java.util.List;

public class AccountFeed {
    private String _subject;
    private List<String> _apps;
	
    public AccountFeed(String subject, List<String> apps) {
		setSubject(subject);
		setApp(apps);
	}

	public String getSubject() {
		return _subject;
	}

	private void setSubject(String subject) {
		this._subject = subject;
	}
	
	public void setApp(List<String> apps) {
		_apps = apps;
	}

	public List<String> getApps() {
		return _apps;
	}
}
