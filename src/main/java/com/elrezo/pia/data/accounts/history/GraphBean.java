/*
 * Holds the data for one graph: account and bill identifiers, title and description, currency,
 * category, first month and a list of GraphCoordinateBean points. Every field is set once in the
 * constructor through private setters and is read through getters only, so the object's fields
 * cannot be reassigned from outside. The list reference is stored and returned as given, so the
 * caller's later changes to that list show through.
 */
package com.elrezo.pia.data.accounts.history;

import java.util.List;

public class GraphBean {
	
	/**
	 * Stores each argument without checks; null arguments stay null and are returned as null by
	 * the getters.
	 */
	public GraphBean(String accountID, String billKey, String title, String description, String currency,
			String category, String firstMonth, List<GraphCoordinateBean> coordinatesList) {
		super();
		setAccountID(accountID);
		setBillKey(billKey);
		setTitle(title);
		setDescription(description);
		setCurrency(currency);
		setCategory(category);
		setFirstMonth(firstMonth);
		setCoordinatesList(coordinatesList);
	}
	
	
	private String _accountID;

	private String _billKey;
	private String _title;
	
	private String _description;

	private String _currency;

	private String _category;
	
	private String _firstMonth;	
	
	private List<GraphCoordinateBean> _coordinatesList;

	public String getAccountID() {
		return _accountID;
	}

	private void setAccountID(String _accountID) {
		this._accountID = _accountID;
	}

	public String getBillKey() {
		return _billKey;
	}

	private void setBillKey(String _billKey) {
		this._billKey = _billKey;
	}

	public String getTitle() {
		return _title;
	}

	private void setTitle(String _title) {
		this._title = _title;
	}

	public String getDescription() {
		return _description;
	}

	private void setDescription(String _description) {
		this._description = _description;
	}

	public String getCurrency() {
		return _currency;
	}

	private void setCurrency(String _currency) {
		this._currency = _currency;
	}

	public String getCategory() {
		return _category;
	}

	private void setCategory(String _category) {
		this._category = _category;
	}

	public String getFirstMonth() {
		return _firstMonth;
	}

	private void setFirstMonth(String _firstMonth) {
		this._firstMonth = _firstMonth;
	}

	public List<GraphCoordinateBean> getCoordinatesList() {
		return _coordinatesList;
	}

	private void setCoordinatesList(List<GraphCoordinateBean> _coordinatesList) {
		this._coordinatesList = _coordinatesList;
	}
	
	
}
