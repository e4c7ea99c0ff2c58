/*
 * Holds one account's descriptive strings together with the feeds parsed for it. The SAX handler
 * creates it when an account element starts, fills it through the setters and addFeed as child
 * elements end, then adds it to the current group. Any field that was never set stays null.
 */
package com.elrezo.android.data;

import java.util.ArrayList;
import java.util.List;

public class AccountFeed 
{
	private String _accountID;
	private String _providerName;
	private String _description;
	private String _groupName;
	private String _logoID;
	private String _logoPath;
	private List<Feed> _feeds;

	/**
	 * The list is created on the first call, so getFeeds returns null for an account with no
	 * feeds, not an empty list.
	 */
	public void addFeed ( Feed feed )
	{
		if (getFeeds()==null)
		{
			setFeeds(new ArrayList<Feed>());
		}
		getFeeds().add(feed);
	}
	
	public List<Feed> getFeeds()
	{
		return _feeds;
	}
	
	private void setFeeds(List<Feed> feeds)
	{
		this._feeds = feeds;
	}
	public String getAccountID()
	{
		return _accountID;
	}
	public void setAccountID(String accountID)
	{
		this._accountID = accountID;
	}
	public String getProviderName()
	{
		return _providerName;
	}
	public void setProviderName(String providerName)
	{
		this._providerName = providerName;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		this._description = description;
	}

	public String getGroupName()
	{
		return _groupName;
	}

	public void setGroupName(String groupName)
	{
		this._groupName = groupName;
	}

	public String getLogoID()
	{
		return _logoID;
	}

	public void setLogoID(String logoID)
	{
		this._logoID = logoID;
	}

	public String getLogoPath()
	{
		return _logoPath;
	}

	public void setLogoPath(String logoPath)
	{
		this._logoPath = logoPath;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// With no feeds the count is left out, giving "AccountFeed X"; with two feeds it gives
		// "AccountFeed X , 2 feeds". A null provider name prints as "null".
		String ret = "AccountFeed "+_providerName;
		if (_feeds!=null)
		{
			ret += " , "+_feeds.size()+" feeds";
		}
		return ret;
	}	
}
