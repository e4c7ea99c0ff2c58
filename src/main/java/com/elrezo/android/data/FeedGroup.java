/*
 * A named list of account feeds. The list is created empty in the constructor and its setter is
 * private, so add never meets a null list. getAccountFeeds returns that live list itself, not a
 * copy.
 */
package com.elrezo.android.data;

import java.util.ArrayList;
import java.util.List;

public class FeedGroup 
{
	private String _name;
	private List<AccountFeed> _accountFeeds;
	
	public FeedGroup(String name)
	{
		setName(name);
		setAccountFeeds(new ArrayList<AccountFeed>());
	}

	public void add(AccountFeed accountFeed)
	{
		getAccountFeeds().add(accountFeed);
	}
	
	public String getName()
	{
		return _name;
	}
	private void setName(String name)
	{
		this._name = name;
	}
	public List<AccountFeed> getAccountFeeds()
	{
		return _accountFeeds;
	}
	private void setAccountFeeds(List<AccountFeed> accountFeeds)
	{
		this._accountFeeds = accountFeeds;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		String ret = "feed group "+_name;
		if (_accountFeeds!=null)
		{
			ret += " , "+_accountFeeds.size()+" account feeds";
		}
		return ret;
	}

}
