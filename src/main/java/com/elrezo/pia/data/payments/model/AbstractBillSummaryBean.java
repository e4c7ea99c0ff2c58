package com.elrezo.pia.data.payments.model;

/**
 * Base summary row. Name, value, currency and change can only be set through the constructor
 * because the setters are private. Values stay unparsed strings, and nulls pass through unchanged.
 */
public class AbstractBillSummaryBean
{
	private String _name;
	private String _value;
	private String _currency;
	private String _change;
	
	public AbstractBillSummaryBean(String name, String value, String currency, String change) 
	{
		setName(name);
		setValue(value);
		setCurrency(currency);
		setChange(change);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @param name the name to set
	 */
	private void setName(String name) {
		this._name = name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return _value;
	}

	/**
	 * @param value the value to set
	 */
	private void setValue(String value) {
		this._value = value;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return _currency;
	}

	/**
	 * @param currency the currency to set
	 */
	private void setCurrency(String currency) {
		this._currency = currency;
	}

	/**
	 * @return the change
	 */
	public String getChange() {
		return _change;
	}

	/**
	 * @param change the change to set
	 */
	private void setChange(String change) {
		this._change = change;
	}

}
