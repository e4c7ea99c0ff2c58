/*
 * Builds a ManualBillBean from a manual-bill XML document through the callbacks of
 * AbstractSaxhandler. doStartDocument installs an empty bean, the start of manual-bill nulls every
 * buffer, and each child element end stores its text. The end of manual-bill copies all sixteen
 * buffers, message and message color included, into a new bean that becomes the result. State
 * lives in instance fields, so concurrent parses must not share an instance, and a later
 * manual-bill element replaces the earlier result.
 */
package com.elrezo.pia.data.accounts.manual;

import com.elrezo.android.data.AbstractSaxhandler;

import org.xml.sax.Attributes;

public class ManualBillSaxHandler extends AbstractSaxhandler {

	private final static String LOG_TAG = "ManualBillSaxHandler";
	private static final String ELEMENT_MANUAL_BILL = "manual-bill"; //$NON-NLS-1$
	private static final String ELEMENT_BILL_KEY = "bill-key"; //$NON-NLS-1$
	private static final String ELEMENT_ACCOUNT_ID = "account-id"; //$NON-NLS-1$
	private static final String ELEMENT_NAME = "name"; //$NON-NLS-1$
	private static final String ELEMENT_CATEGORY = "category"; //$NON-NLS-1$
	private static final String ELEMENT_AMOUNT_DUE = "amount-due"; //$NON-NLS-1$
	private static final String ELEMENT_CURRENCY = "currency"; //$NON-NLS-1$
	private static final String ELEMENT_DUE_DATE = "date-due"; //$NON-NLS-1$
	private static final String ELEMENT_CONSTANT_AMOUNT = "constant-amount"; //$NON-NLS-1$
	private static final String ELEMENT_NOTES = "notes"; //$NON-NLS-1$	
	private static final String ELEMENT_MESSAGE = "message"; //$NON-NLS-1$
	private static final String ELEMENT_MESSAGE_COLOR = "message-color"; //$NON-NLS-1$
	private static final String ELEMENT_LAST_PAYMENT_AMOUNT = "last-payment-amount"; //$NON-NLS-1$
	private static final String ELEMENT_LAST_PAYMENT_DATE = "last-payment-date"; //$NON-NLS-1$
	private static final String ELEMENT_REPEAT_INTERVAL = "repeat-interval"; //$NON-NLS-1$
	private static final String ELEMENT_REPEAT_TYPE = "repeat-type"; //$NON-NLS-1$
	private static final String ELEMENT_AUTOPAY = "autopay"; //$NON-NLS-1$
	/**
	 * Holds the current result, which is replaced wholesale at each manual-bill end rather than
	 * updated field by field.
	 */
	ManualBillBean _bean;

	private String _accountID;

	private String _amounDue;

	private String _billKey;

	private String _category;

	private String _currency;

	private String _dateDue;

	private String _lastPaymentAmount;

	private String _name;

	private String _notes;

	private String _repeatInterval;

	private String _repeatType;

	private String _message;

	private String _messageColor;

	private String _lastPaymentDate;

	private String _autoPlay;

	private String _constantAmount;

	public void doStartDocument() {
		setData(new ManualBillBean());
	}

	public void doStartElement(String uri, String localName, String name,
			Attributes attributes) {
		// Clearing at the start of each manual-bill keeps one bill's values from leaking into the
		// next.
		if (ELEMENT_MANUAL_BILL.equals(localName))
			clearData();
	}

	protected void doEndElement(String name, String characters) {
		// For example, a manual-bill with bill-key K1, amount-due 42.50 and last-payment-amount 40
		// yields a bean with billKey K1, amountDue 42.50, lastPaymentAmount 40 and every other
		// field null, all kept as raw text.
		if (ELEMENT_MANUAL_BILL.equals(name)) {
			ManualBillBean bean = new ManualBillBean();
			bean.setAccountId(_accountID);
			bean.setBillKey(_billKey);
			bean.setCategory(_category);
			bean.setCurrency(_currency);
			bean.setMessage(_message);
			bean.setName(_name);
			bean.setAmountDue(_amounDue);
			bean.setDueDate(_dateDue);
			bean.setConstantAmount(_constantAmount);
			bean.setRepeatType(_repeatType);
			bean.setRepeatInterval(_repeatInterval);
			bean.setAutoPay(_autoPlay);
			bean.setNotes(_notes);
			bean.setLastPaymentAmount(_lastPaymentAmount);
			bean.setLasPaymentDate(_lastPaymentDate);
			bean.setMessageColor(_messageColor);
			setData(bean);
		} else {
			// Each if tests one distinct element name, so at most one assigns. Unknown elements
			// are skipped, and a repeated element keeps its last text.
			if (ELEMENT_ACCOUNT_ID.equals(name)) {
				_accountID = characters;
			}
			if (ELEMENT_BILL_KEY.equals(name)) {
				_billKey = characters;
			}
			if (ELEMENT_NAME.equals(name)) {
				_name = characters;
			}
			if (ELEMENT_AMOUNT_DUE.equals(name)) {
				_amounDue = characters;
			}
			if (ELEMENT_DUE_DATE.equals(name)) {
				_dateDue = characters;
			}
			if (ELEMENT_CONSTANT_AMOUNT.equals(name)) {
				_constantAmount = characters;
			}
			if (ELEMENT_CURRENCY.equals(name)) {
				_currency = characters;
			}
			if (ELEMENT_CATEGORY.equals(name)) {
				_category = characters;
			}
			if (ELEMENT_REPEAT_TYPE.equals(name)) {
				_repeatType = characters;
			}
			if (ELEMENT_MESSAGE.equals(name)) {
				_message = characters;
			}
			if (ELEMENT_MESSAGE_COLOR.equals(name)) {
				_messageColor = characters;
			}
			if (ELEMENT_REPEAT_INTERVAL.equals(name)) {
				_repeatInterval = characters;
			}
			if (ELEMENT_AUTOPAY.equals(name)) {
				_autoPlay = characters;
			}
			// The last-payment-date text reaches the bean through setLasPaymentDate.
			if (ELEMENT_LAST_PAYMENT_DATE.equals(name)) {
				_lastPaymentDate = characters;
			}
			if (ELEMENT_LAST_PAYMENT_AMOUNT.equals(name)) {
				_lastPaymentAmount = characters;
			}
			if (ELEMENT_NOTES.equals(name)) {
				_notes = characters;
			}
		}
	}

	/**
	 * Resets all sixteen buffers; any buffer added later must be nulled here too, or it will carry
	 * over between bills.
	 */
	private void clearData() {

		_billKey = null;
		_accountID = null;
		_name = null;
		_category = null;
		_amounDue = null;
		_currency = null;
		_dateDue = null;
		_constantAmount = null;
		_repeatType = null;
		_repeatInterval = null;
		_autoPlay = null;
		_notes = null;
		_lastPaymentAmount = null;
		_lastPaymentDate = null;
		_message = null;
		_messageColor = null;

	}

	private void setData(ManualBillBean manualBillBean) {
		_bean = manualBillBean;
	}

	/**
	 * Declared to return Object, so callers cast to ManualBillBean. It returns null before
	 * doStartDocument and the empty bean until a manual-bill closes.
	 */
	public Object getData() {
		return _bean;
	}

}
