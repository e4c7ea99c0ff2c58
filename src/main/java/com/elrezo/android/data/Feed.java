/*
 * Records one feed item with its type, subject, date string, display fields and extra key/value
 * pairs. It takes the provider name and account ID from its account at construction. isItinerary
 * scans the extra pairs for an "itinerary-id" key. The date is the only value that can be replaced
 * after construction.
 */
package com.elrezo.android.data;

import java.util.List;

public class Feed 
{
	private String _accountID;
	private String _providerName;
	private String _type;
	private String _subject;
	private String _date;
	private List<FeedField> _fields;
	private List<ExtraDataFeedField> _exDatafields;



	/**
	 * The account must not be null, because its provider name and account ID are read here. Only
	 * those two strings are copied, so later setter calls on the account do not reach this feed.
	 * Both lists are kept by reference and may be null.
	 */
	public Feed(AccountFeed accountFeed, String type, String subject, 
			List<FeedField> fields, 
			List<ExtraDataFeedField> exDataFields,
			String date) {
			setProviderName(accountFeed.getProviderName());
			setAccountID(accountFeed.getAccountID());
			setType(type);
			setSubject(subject);
			setFields(fields);
			setExDatafields(exDataFields);
			setDateLongStr(date);

	}

	public String getType()
	{
		return _type;
	}
	private void setType(String type)
	{
		this._type = type;
	}
	public String getSubject()
	{
		return _subject;
	}
	private void setSubject(String subject)
	{
		this._subject = subject;
	}
	public List<FeedField> getFields()
	{
		return _fields;
	}
	private void setFields(List<FeedField> fields)
	{
		this._fields = fields;
	}
	
	public List<ExtraDataFeedField> getExDataFields()
	{
		return _exDatafields;
	}
	
	private void setExDatafields(List<ExtraDataFeedField> exfields)
	{
		this._exDatafields = exfields;
	}
	
	
	public String getProviderName()
	{
		return _providerName;
	}
	private void setProviderName(String providerName)
	{
		this._providerName = providerName;
	}
	public String getAccountID()
	{
		return _accountID;
	}
	private void setAccountID(String accountID)
	{
		this._accountID = accountID;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		String ret = "Feed "+_providerName;
		if (_fields!=null)
		{
			ret += " , "+_fields.size()+" fields ";
		}
		else
		{
			ret += "fields in null";
		}
		
		if (this._exDatafields != null)
		{
			ret += " , "+_exDatafields.size()+" exDatafields ";
			// Each pair is appended as "key-value, ", so pairs a=1 and b=2 give "a-1, b-2, ", with
			// a trailing separator.
			for (ExtraDataFeedField extField : _exDatafields)
			{
				ret += extField.getKey() + "-" + extField.getValue() + ", ";
			}
		}
		else
		{
			ret += "exDatafields in null";
		}
		
		return ret;
	}
	
	/**
	 * Check is feed itinerary or not.
	 * @return true if feed contain ID of itinerary of false if not. 
	 */
	public boolean isItinerary()
	{
		// Returns true at the first pair whose key is exactly "itinerary-id". A null list, an
		// empty list or null keys all give false, since equals is called on the literal.
		if (this.getExDataFields() != null)
		{
			for (ExtraDataFeedField extraDataFeedField : this.getExDataFields())
			{
				if ("itinerary-id".equals(extraDataFeedField.getKey()))
				{
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Unlike the other setters this one is public, so the date string can be replaced after
	 * construction. It is stored as given and is never parsed.
	 */
	public void setDateLongStr(String _date) {
		this._date = _date;
	}

	public String getDateLongStr() {
		return _date;
	}

}
