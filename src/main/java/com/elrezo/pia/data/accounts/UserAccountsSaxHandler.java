/*
 * Turns a SAX stream of account elements into a list of UserAccountBean. The list is created at
 * document start. Each account start tag clears the fifteen buffered strings, each child element's
 * end event stores its text in the matching buffer, and the account end event copies every buffer
 * into a new bean and appends it. Element names mix underscore and hyphen forms, and logo_id feeds
 * the bean's defaultLogoId. getData returns the list typed as Object, and it is null before
 * parsing starts.
 */
package com.elrezo.pia.data.accounts;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserAccountsSaxHandler extends AbstractSaxhandler {
	
	private static final String ELEMENT_ACCOUNT = "account";
	
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_DISPLAY_NAME = "display_name";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_PROVIDER = "provider";
	private static final String ELEMENT_LOGIN_URL = "login_url";
	private static final String ELEMENT_DEFAULT_LOGO = "default_logo";
	private static final String ELEMENT_LOGO_ID = "logo_id";
	private static final String ELEMENT_LOGO_URL = "logo_url";
	private static final String ELEMENT_LOGO_IMAGE_TYPE = "logo_image_type";
	private static final String ELEMENT_ACCOUNT_ID = "account_id";
	private static final String ELEMENT_ERROR_LEVEL = "error-level";
	private static final String ELEMENT_STATUS_CODE = "status-code";
	private static final String ELEMENT_STATUS_TEXT = "status-text";
	private static final String ELEMENT_MESSAGE = "message";
	private static final String ELEMENT_VERIFY_STATUS = "verify-status";
	
	/**
	 * Package-private, unlike the per-account buffers below.
	 */
	List<UserAccountBean> _list;
	
	private String _category;
	private String _displayName;
	private String _description;
	private String _provider;
	private String _loginUrl;
	private String _defaultLogo;
	private String _defaultLogoId;
	private String _logoUrl;
	private String _logoImageType;
	private String _accountID;
	private String _errorLevel;
	private String _statusCode;
	private String _statusText;
	private String _message;
	private String _verifyStatus;
	
	@Override
	public void doStartDocument() {
		setData(new ArrayList<UserAccountBean>());
	}
	
	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if(ELEMENT_ACCOUNT.equals(localName)) {
			// Clearing per account keeps a missing element from carrying over the previous
			// account's value.
			clearData();
		}
	}

	
	@Override
	protected void doEndElement(String elementName, String value) {
		// Example: an account holding only display_name "A" and account_id "7" yields a bean with
		// displayName "A", accountID "7" and every other field null.
		if (ELEMENT_ACCOUNT.equals(elementName)) {
			// end of account element
			UserAccountBean accountBean = new UserAccountBean();
			accountBean.setCategory(_category);
			accountBean.setDisplayName(_displayName);
			accountBean.setDescription(_description);
			accountBean.setProvider(_provider);
			accountBean.setLoginUrl(_loginUrl);
			accountBean.setDefaultLogo(_defaultLogo);
			accountBean.setDefaultLogoId(_defaultLogoId);
			accountBean.setLogoUrl(_logoUrl);
			accountBean.setLogoImageType(_logoImageType);
			accountBean.setAccountID(_accountID);
			accountBean.setErrorLevel(_errorLevel);
			accountBean.setStatusCode(_statusCode);
			accountBean.setStatusText(_statusText);
			accountBean.setMessage(_message);
			accountBean.setVerifyStatus(_verifyStatus);
			_list.add(accountBean);
		}
		else {
			// The element names are all distinct, so at most one of these independent ifs matches
			// a given name.
			if (ELEMENT_CATEGORY.equals(elementName)) {
				_category = value;
			}
			if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
				_accountID = value;
			}
			if (ELEMENT_DISPLAY_NAME.equals(elementName)) {
				_displayName = value;
			}
			if (ELEMENT_DESCRIPTION.equals(elementName)) {
				_description = value;
			}
			if (ELEMENT_PROVIDER.equals(elementName)) {
				_provider = value;
			}
			if (ELEMENT_LOGIN_URL.equals(elementName)) {
				_loginUrl = value;
			}
			if (ELEMENT_DEFAULT_LOGO.equals(elementName)) {
				_defaultLogo = value;
			}
			if (ELEMENT_LOGO_ID.equals(elementName)) {
				// logo_id lands in the default logo id, not in the logo URL.
				_defaultLogoId  = value;
			}
			if (ELEMENT_LOGO_URL.equals(elementName)) {
				_logoUrl = value;
			}
			if (ELEMENT_LOGO_IMAGE_TYPE.equals(elementName)) {
				_logoImageType = value;
			}
			if (ELEMENT_ERROR_LEVEL.equals(elementName)) {
				_errorLevel = value;
			}
			if (ELEMENT_STATUS_CODE.equals(elementName)) {
				_statusCode = value;
			}
			if (ELEMENT_STATUS_TEXT.equals(elementName)) {
				_statusText = value;
			}
			if (ELEMENT_MESSAGE.equals(elementName)) {
				_message = value;
			}
			if (ELEMENT_VERIFY_STATUS.equals(elementName)) {
				_verifyStatus = value;
			}
		}
		
	}
	
	
	/**
	 * Resets every buffer the account end event reads, so each bean holds only its own account's
	 * values.
	 */
	private void clearData() {
		_displayName = null;
		_description = null;
		_category = null;
		_provider = null;
		_loginUrl = null;
		_defaultLogo = null;
		_defaultLogoId = null;
		_logoUrl = null;
		_logoImageType = null;
		_accountID = null;
		_errorLevel = null;
		_statusCode = null;
		_statusText = null;
		_message = null;
		_verifyStatus = null;
	}
	
	private void setData(ArrayList<UserAccountBean> arrayList) {
		_list = arrayList;
	}
	
	public Object getData() {
		return _list;
	}

	
}
