/*
 * Builds a list of payment beans from a SAX stream of item elements. The start of the document
 * creates a fresh list, and the start of each item element resets the per-item fields. The end of
 * every recognised child element stores its text in the matching field. The end of the item then
 * copies all fields into a new bean and appends it to the list, which getData returns once parsing
 * is done.
 */
package com.elrezo.pia.data.payments;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PaymentsSummarySaxHandler extends AbstractSaxhandler {

	public static final String					ELEMENT_ITEM			= "item";
	private static final String					ELEMENT_ACCOUNT_ID		= "account-id";
	private static final String					ELEMENT_BILL_KEY		= "bill-key";
	private static final String					ELEMENT_TITLE			= "title";
	private static final String					ELEMENT_DESCRIPTION		= "description";
	private static final String					ELEMENT_NORMALIZED_DATE	= "normalized-date";
	private static final String					ELEMENT_VALUE			= "value";
	private static final String					ELEMENT_CURRENCY		= "currency";
	private static final String					ELEMENT_CATEGORY		= "category";
	private static final String					ELEMENT_TYPE			= "type";
	private static final String					ELEMENT_MESSAGE			= "message";
	private static final String					ELEMENT_MESSAGE_COLOR	= "message-color";
	private static final String					ELEMENT_MANUAL			= "manual";
	private static final String					ELEMENT_MINIMUM			= "min-payment";
	private static final String					ELEMENT_IS_STATUS_OK	= "is-status-ok";

	/**
	 * Per-item scratch fields, filled when child elements end and reset at each item start. A
	 * child missing from an item leaves its field null in the bean.
	 */
	private String								_accountID;
	private String								_billKey;
	private String								_title;
	private String								_description;
	private String								_normalizedDate;
	private String								_value;
	private String								_currency;
	private String								_category;
	private String								_type;
	private String								_message;
	private String								_messageColor;
	private String								_manual;
	private String								_min;
	private String								_isStatusOk;

	/**
	 * Result list, created in doStartDocument. It is null until a document has started, so getData
	 * called before parsing returns null.
	 */
	List<PaymentItemBean> _list;

	@Override
	public void doStartDocument() {
		setData(new ArrayList<PaymentItemBean>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		if (ELEMENT_ITEM.equals(localName)) {
			// Resetting here stops values from the previous item leaking into an item that omits
			// some of its children.
			clearPaymentsSummaryData();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_ITEM.equals(elementName)) {
			PaymentItemBean bean = new PaymentItemBean();
			bean.setAccountID(_accountID);
			bean.setBillKey(_billKey);
			bean.setCategory(_category);
			bean.setCurrency(_currency);
			bean.setDescription(_description);
			bean.setManual(_manual);
			bean.setMessage(_message);
			bean.setMessageColor(_messageColor);
			bean.setNormalizedDate(_normalizedDate);
			bean.setTitle(_title);
			bean.setType(_type);
			bean.setValue(_value);
			bean.setMin(_min);
			bean.setIsStatusOK(_isStatusOk);
			
			// Beans are appended in document order.
			getData().add(bean);
		}
		else {
			// These are separate ifs, but the constants are distinct, so at most one field is set
			// per element. A child repeated within one item overwrites the earlier value, and
			// unknown elements are ignored.
			if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
				_accountID = value;
			}
			if (ELEMENT_BILL_KEY.equals(elementName)) {
				_billKey = value;
			}
			if (ELEMENT_TITLE.equals(elementName)) {
				_title = value;
			}
			if (ELEMENT_DESCRIPTION.equals(elementName)) {
				_description = value;
			}
			if (ELEMENT_NORMALIZED_DATE.equals(elementName)) {
				_normalizedDate = value;
			}
			if (ELEMENT_VALUE.equals(elementName)) {
				_value = value;
			}
			if (ELEMENT_CURRENCY.equals(elementName)) {
				_currency = value;
			}
			if (ELEMENT_CATEGORY.equals(elementName)) {
				_category = value;
			}
			if (ELEMENT_TYPE.equals(elementName)) {
				_type = value;
			}
			if (ELEMENT_MESSAGE.equals(elementName)) {
				_message = value;
			}
			if (ELEMENT_MESSAGE_COLOR.equals(elementName)) {
				_messageColor = value;
			}
			if (ELEMENT_MINIMUM.equals(elementName)) {
				_min = value;
			}
			if (ELEMENT_IS_STATUS_OK.equals(elementName)) {
				_isStatusOk = value;
			}
			if (ELEMENT_MANUAL.equals(elementName)) {
				_manual = value;
			}
		}		
	}
	
	private void clearPaymentsSummaryData() {
		_billKey = null;
		_accountID = null;
		_title = null;
		_description = null;
		_normalizedDate = null;
		_value = null;
		_currency = null;
		_category = null;
		_type = null;
		_message = null;
		_messageColor = null;
		_manual = null;
		_min = null;
		_isStatusOk = null;
	}
	
	private void setData(List<PaymentItemBean> array_list) {
		_list = array_list;
	}

	@Override
	public List<PaymentItemBean> getData() {
		return _list;
	}
}
