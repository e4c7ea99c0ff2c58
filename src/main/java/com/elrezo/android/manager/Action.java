package com.elrezo.android.manager;

// An action the login XML asks the app to offer at startup
public class Action {
	private String _type;
	private String _confirmationText;
	private String _text;
	private String _url;

	public Action(String type, String confirmationText, String text, String url) {
		_type = type;
		_confirmationText = confirmationText;
		_text = text;
		_url = url;
	}

	public String getType() {
		return _type;
	}

	public String getConfirmationText() {
		return _confirmationText;
	}

	public String getText() {
		return _text;
	}

	public String getUrl() {
		return _url;
	}
}
