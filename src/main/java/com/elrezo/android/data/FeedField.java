/*
 * A display-ready key and value for one feed, both set once in the constructor through private
 * setters. Either may be null, because the constructor accepts null for both.
 */
package com.elrezo.android.data;

public class FeedField 
{
	private String _formattedKey;
	private String _formattedValue;
	
	public FeedField(String formattedKey, String formattedValue)
	{
		setFormattedKey(formattedKey);
		setFormattedValue(formattedValue);
	}
	public String getFormattedKey()
	{
		return _formattedKey;
	}
	private void setFormattedKey(String formattedKey)
	{
		this._formattedKey = formattedKey;
	}
	public String getFormattedValue()
	{
		return _formattedValue;
	}
	private void setFormattedValue(String formattedValue)
	{
		this._formattedValue = formattedValue;
	}
	
}
