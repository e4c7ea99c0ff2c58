/*
 * A key and value pair fixed at construction, because its setters are private and only the
 * constructor calls them.
 */
package com.elrezo.android.data;

public class ExtraDataFeedField
{
	private String _key;
	private String _value;

	public ExtraDataFeedField(String key, String value)
	{
		setKey(key);
		setValue(value);
	}
	
	public String getKey()
	{
		return _key;
	}

	private void setKey(String key)
	{
		this._key = key;
	}

	public String getValue()
	{
		return _value;
	}

	private void setValue(String value)
	{
		this._value = value;
	}
	
}
