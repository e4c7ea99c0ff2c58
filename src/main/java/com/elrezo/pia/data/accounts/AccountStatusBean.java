/*
 * Holds an account's status as parsed from XML: error level, status code, status text, message and
 * a list of actions, each pairing a label with an action string. All values are set once through
 * the constructor and only read afterwards.
 */
package com.elrezo.pia.data.accounts;

import java.util.List;

public class AccountStatusBean {
	// error-level
	private String _errorLevel;
	// status-code
	private String _statusCode;
	// status-test
	private String _statusText;
	// message
	private String _message;
	/**
	 * Kept as the list passed in, not a copy. The SAX handler passes a list of zero to three
	 * actions, in btn0, btn1, btn2 order.
	 */
	private List<AccountStatusAction> _actions;

	public AccountStatusBean(String errorLevel, String statusCode, String statusText, String message, List<AccountStatusAction> actions) {
		setErrorLevel(errorLevel);
		setStatusCode(statusCode);
		setStatusText(statusText);
		setMessage(message);
		setActions(actions);
	}

	public String getErrorLevel() {
		return _errorLevel;
	}

	private void setErrorLevel(String type) {
		_errorLevel = type;
	}

	public String getStatusCode() {
		return _statusCode;
	}

	private void setStatusCode(String type) {
		_statusCode = type;
	}

	public String getStatusText() {
		return _statusText;
	}

	private void setStatusText(String type) {
		_statusText = type;
	}

	public String getMessage() {
		return _message;
	}

	private void setMessage(String type) {
		_message = type;
	}

	/**
	 * @return the _actions
	 */
	public List<AccountStatusAction> getActions() {
		return _actions;
	}

	/**
	 * @param actions
	 *            the _actions to set
	 */
	private void setActions(List<AccountStatusAction> actions) {
		_actions = actions;
	}

	/**
	 * Pairs a label with an action string, both fixed at construction. The SAX handler creates one
	 * only when both parts are present.
	 */
	public static class AccountStatusAction {

		private String _label;
		private String _action;

		public AccountStatusAction(String label, String action) {
			_label = label;
			_action = action;
		}

		/**
		 * @return the _label
		 */
		public String getLabel() {
			return _label;
		}

		/**
		 * @return the _action
		 */
		public String getAction() {
			return _action;
		}
	}
}
