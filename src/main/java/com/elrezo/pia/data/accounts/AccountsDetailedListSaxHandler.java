/*
 * Parses an accounts XML document into a list of AccountDetailedBean, one per account element.
 * doStartDocument creates the list, each account start tag clears the per-account fields, and the
 * end tag of each child element stores its text in the matching field. The closing account tag
 * then builds up to three status actions, an AccountStatusBean and the AccountDetailedBean, and
 * appends the bean to the list. getData returns the list, and because doStartDocument replaces it,
 * a new parse with the same handler starts a fresh list.
 */
package com.elrezo.pia.data.accounts;

import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.pia.data.accounts.AccountStatusBean.AccountStatusAction;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AccountsDetailedListSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_PROVIDER_NAME = "display_name";
	private static final String ELEMENT_ACCOUNT_ID = "account_id";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_LOGIN_URL = "login_url";
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_ACTION_0_TITLE = "btn0_title";
	private static final String ELEMENT_ACTION_0_ACTION = "btn0_action";
	private static final String ELEMENT_ACTION_1_TITLE = "btn1_title";
	private static final String ELEMENT_ACTION_1_ACTION = "btn1_action";
	private static final String ELEMENT_ACTION_2_TITLE = "btn2_title";
	private static final String ELEMENT_ACTION_2_ACTION = "btn2_action";
	private static final String ELEMENT_ACCOUNT = "account";
	private static final String ELEMENT_STATUS = "status";
	private static final String ELEMENT_STATUS_CODE = "status-code";
	/**
	 * Its text fills the status text of AccountStatusBean.
	 */
	private static final String ELEMENT_STATUS_TEST = "status-test";
	private static final String ELEMENT_MESSAGE = "message";

	private static final String ELEMENT_ERROR_LEVEL = "error-level";

	/**
	 * Null until doStartDocument runs.
	 */
	private List<AccountDetailedBean> _accountsList;
	/**
	 * Per-account values, cleared at each account start tag and read at the closing account tag.
	 * An element missing from an account leaves its field null.
	 */
	private String _providerName;
	private String _accountID;
	private String _description;
	private String _errorLevel;
	private String _category;
	private String _loginUrl;
	private String _action0Title;
	private String _action0Action;
	private String _action1Title;
	private String _action1Action;
	private String _action2Title;
	private String _action2Action;
	private String _statusCode;
	private String _statusText;

	private String _message;

	@Override
	public Object getData() {
		return this.getAccountsList();
	}

	@Override
	public void doStartDocument() {

		setAccountsList(new ArrayList<AccountDetailedBean>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		// Only the account start tag matters here. Clearing at this point keeps the previous
		// account's values out of this one.
		if (ELEMENT_ACCOUNT.equals(localName)) {
			clearAccountData();

		}

	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_ACCOUNT.equals(elementName)) {

			List<AccountStatusAction> actions = new ArrayList<AccountStatusAction>();

			// An action is added only when both its title and its action are present. For example,
			// complete btn0 and btn2 pairs with btn1_action missing give two actions, in btn0,
			// btn2 order.
			if (_action0Title != null && _action0Action != null) {
				AccountStatusAction statusAction = new AccountStatusAction(_action0Title, _action0Action);
				actions.add(statusAction);
			}
			if (_action1Title != null && _action1Action != null) {
				AccountStatusAction statusAction = new AccountStatusAction(_action1Title, _action1Action);
				actions.add(statusAction);
			}
			if (_action2Title != null && _action2Action != null) {
				AccountStatusAction statusAction = new AccountStatusAction(_action2Title, _action2Action);
				actions.add(statusAction);
			}

			// Uses every child value seen inside this account, in whatever order the elements
			// appeared.
			AccountStatusBean statusBean = new AccountStatusBean(_errorLevel, _statusCode, _statusText, _message, actions);

			// Logo and logo URL do not come from this XML, so they stay null, which AccountBean's
			// setLogo accepts.
			AccountDetailedBean accountBean = new AccountDetailedBean(_accountID, _providerName, _description, null, null, _category, _loginUrl, statusBean);
			this.getAccountsList().add(accountBean);

		} else {
			// These are independent checks, not else-if, but each element name matches at most one
			// constant, so at most one field changes per end tag. Names that match none, such as
			// status, are ignored.
			if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
				_accountID = value;
			}
			if (ELEMENT_PROVIDER_NAME.equals(elementName)) {
				_providerName = value;
			}
			if (ELEMENT_DESCRIPTION.equals(elementName)) {
				_description = value;
			}
			if (ELEMENT_CATEGORY.equals(elementName)) {
				_category = value;
			}
			if (ELEMENT_LOGIN_URL.equals(elementName)) {
				_loginUrl = value;
			}

			if (ELEMENT_ERROR_LEVEL.equals(elementName)) {
				_errorLevel = value;
			}

			if (ELEMENT_STATUS_CODE.equals(elementName)) {
				_statusCode = value;
			}

			if (ELEMENT_STATUS_TEST.equals(elementName)) {
				_statusText = value;
			}

			if (ELEMENT_MESSAGE.equals(elementName)) {
				_message = value;
			}

			if (ELEMENT_ACTION_0_TITLE.equals(elementName)) {
				_action0Title = value;
			}
			if (ELEMENT_ACTION_0_ACTION.equals(elementName)) {
				_action0Action = value;
			}

			if (ELEMENT_ACTION_1_TITLE.equals(elementName)) {
				_action1Title = value;
			}
			if (ELEMENT_ACTION_1_ACTION.equals(elementName)) {
				_action1Action = value;
			}
			if (ELEMENT_ACTION_2_TITLE.equals(elementName)) {
				_action2Title = value;
			}
			if (ELEMENT_ACTION_2_ACTION.equals(elementName)) {
				_action2Action = value;
			}

		}

	}

	/**
	 * Resets every per-account field, including the status and action fields, so each account
	 * starts with all values null.
	 */
	private void clearAccountData() {
		_accountID = null;
		_providerName = null;
		_description = null;
		_loginUrl = null;
		_category = null;
		_action0Title = null;
		_action0Action = null;
		_action1Title = null;
		_action1Action = null;
		_action2Title = null;
		_action2Action = null;
		_errorLevel = null;
		_message = null;
		_statusCode = null;
		_statusText = null;

	}

	public List<AccountDetailedBean> getAccountsList() {
		return _accountsList;
	}

	private void setAccountsList(List<AccountDetailedBean> type) {
		_accountsList = type;
	}

}
