/*
 * Holds the payment view of a manual bill as plain strings, with unchecked getters and setters
 * that store any value, null included, as given. ManualBillPaymentSaxHandler builds one from a
 * manual-bill-payment-details element, filling the shared bill fields plus the upcoming payment
 * amount and date, and the class is Serializable for object streams.
 */
package com.elrezo.pia.data.accounts.manual;

import java.io.Serializable;

public class ManualBillPaymentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String billKey;
	private String accountId;
	private String name;
	private String category;	
	private String amountDue; 	
	private String currency;
	private String dueDate;	
	private String constantAmount; 
	private String repeatInterval; 
	private String repeatType; 
	/**
	 * Spelled autoplay here; ManualBillPaymentSaxHandler fills it from the autopay element through
	 * setAutoplay.
	 */
	private String autoplay;	
	private String notes;
	/**
	 * These two hold the next-bill-amount-due and next-bill-date-due text that the handler passes
	 * in.
	 */
	private String nextPaymentAmount;
	private String nextPaymentDate;
	private String amountToPay;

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

	public void setAutoplay(String _autoPlay) {
		this.autoplay = _autoPlay;
	}

	public String getAutoplay() {
		return autoplay;
	}

	public void setNotes(String _notes) {
		this.notes = _notes;
	}

	public String getNotes() {
		return notes;
	}

	/**
	 * The parameter is named _lastPaymentAmount, yet the value is stored as the next payment
	 * amount, because the handler's own _lastPaymentAmount field carries the next-bill-amount-due
	 * text.
	 */
	public void setNextPaymentAmount(String _lastPaymentAmount) {
		this.nextPaymentAmount = _lastPaymentAmount;
	}

	public String getNextPaymentAmount() {
		return nextPaymentAmount;
	}

	/**
	 * The value arriving as _lasPaymentDate is the next-bill-date-due text and is kept as
	 * nextPaymentDate.
	 */
	public void setNextPaymentDate(String _lasPaymentDate) {
		this.nextPaymentDate = _lasPaymentDate;
	}

	public String getNextPaymentDate() {
		return nextPaymentDate;
	}

	public void setAmountToPay(String _amountToPay) {
		this.amountToPay = _amountToPay;
	}

	public String getAmountToPay() {
		return amountToPay;
	}

}
