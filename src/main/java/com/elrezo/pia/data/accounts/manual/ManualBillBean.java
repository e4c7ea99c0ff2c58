/*
 * Holds one manual bill as plain strings, with a getter and setter per field and no checks or
 * conversions, so any value, null included, is stored as given. ManualBillSaxHandler fills a fresh
 * instance from a parsed manual-bill element, and the class is Serializable so instances can be
 * written to an object stream.
 */
package com.elrezo.pia.data.accounts.manual;

import java.io.Serializable;

public class ManualBillBean implements Serializable {

	/**
	 * With a fixed stream version, serialized copies keep loading after compatible field changes;
	 * change this value when old copies must be rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String billKey;
	private String accountId;
	private String name;
	private String category;	
	/**
	 * Amounts and dates stay as the text taken from the XML, so callers parse them when they need
	 * numbers or dates.
	 */
	private String amountDue; 	
	private String currency;
	private String dueDate;	
	private String constantAmount; 
	private String repeatInterval; 
	private String repeatType; 
	/**
	 * Filled from the text of the autopay element.
	 */
	private String autoPay;	
	private String notes;
	private String lastPaymentAmount;
	/**
	 * ManualBillSaxHandler fills this from the last-payment-date element through
	 * setLasPaymentDate.
	 */
	private String lasPaymentDate;
	/**
	 * The message and its color come from the message and message-color elements, and both stay
	 * null when those elements are absent.
	 */
	private String message;
	private String messageColor;

	public void setBillKey(String _billKey) {
		this.billKey = _billKey;
	}

	public String getBillKey() {
		return billKey;
	}

	public void setAccountId(String _accountId) {
		this.accountId = _accountId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public String getName() {
		return name;
	}

	public void setCategory(String _category) {
		this.category = _category;
	}

	public String getCategory() {
		return category;
	}

	public void setAmountDue(String _amountDue) {
		this.amountDue = _amountDue;
	}

	public String getAmountDue() {
		return amountDue;
	}

	public void setCurrency(String _currency) {
		this.currency = _currency;
	}

	public String getCurrency() {
		return currency;
	}

	public void setDueDate(String _dueDate) {
		this.dueDate = _dueDate;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setConstantAmount(String _constantAmount) {
		this.constantAmount = _constantAmount;
	}

	public String getConstantAmount() {
		return constantAmount;
	}

	public void setRepeatInterval(String _repeatInterval) {
		this.repeatInterval = _repeatInterval;
	}

	public String getRepeatInterval() {
		return repeatInterval;
	}

	public void setRepeatType(String _repeatType) {
		this.repeatType = _repeatType;
	}

	public String getRepeatType() {
		return repeatType;
	}

	public void setAutoPay(String _autoPay) {
		this.autoPay = _autoPay;
	}

	public String getAutoPay() {
		return autoPay;
	}

	public void setNotes(String _notes) {
		this.notes = _notes;
	}

	public String getNotes() {
		return notes;
	}

	public void setLastPaymentAmount(String _lastPaymentAmount) {
		this.lastPaymentAmount = _lastPaymentAmount;
	}

	public String getLastPaymentAmount() {
		return lastPaymentAmount;
	}

	public void setLasPaymentDate(String _lasPaymentDate) {
		this.lasPaymentDate = _lasPaymentDate;
	}

	public String getLasPaymentDate() {
		return lasPaymentDate;
	}

	public void setMessage(String _message) {
		this.message = _message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessageColor(String _messageColor) {
		this.messageColor = _messageColor;
	}

	public String getMessageColor() {
		return messageColor;
	}

}
