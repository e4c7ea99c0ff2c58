/*
 * Builds a list of feed groups from SAX events by keeping the group, account and feed under
 * construction in fields. Start tags create a group or account, or reset per-feed and per-field
 * state. End tags store each element's decoded text in the matching field or object, and container
 * end tags attach the finished object to its parent. The end handlers use the current account and
 * group without null checks, so input must nest group, then account-feeds, then feed, then field
 * or ex-field. doStartDocument replaces the result list, so each parse starts empty.
 */
package com.elrezo.android.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class FeedsGroupsSaxHandler extends AbstractSaxhandler
{
	
	private final static String ELEMENT_GROUP = "group";
	private final static String ELEMENT_GROUP_NAME = "group-name";
	private final static String ELEMENT_ACCOUNT_FEED = "account-feeds";
	private final static String ELEMENT_ACCOUNT_ID = "account-id";
	private final static String ELEMENT_PROVIDER_NAME = "provider-name";
	private final static String ELEMENT_ACCOUNT_DESCRIPTION = "account-description";
	private final static String ELEMENT_FEED = "feed";
	private final static String ELEMENT_FEED_TYPE = "feed-type";
	private final static String ELEMENT_FEED_SUBJECT = "feed-title";
	private final static String ELEMENT_FEED_DATE = "feed-date";
	private final static String ELEMENT_FEED_FIELD = "field";
	private final static String ELEMENT_FEED_FIELD_KEY = "formatted-key";
	private final static String ELEMENT_FEED_FIELD_VALUE = "formatted-value";
	
	/* extra data fields*/
	private final static String ELEMENT_EXTRA_DATA_FIELD = "ex-field";
	private final static String ELEMENT_EXTRA_DATA_KEY = "key";
	private final static String ELEMENT_EXTRA_DATA_VALUE = "value";
	
	/**
	 * A group's name comes from this attribute on its start tag. A group-name child element sets
	 * the current account's group name instead.
	 */
	private final static String ATTRIBUTE_GROUP_NAME = "name";
	
	private List<FeedGroup> _feedGroups;
	private FeedGroup _currentGroup;
	private AccountFeed _currentAccount;
	/**
	 * Values gathered for the feed now being parsed. They are set by child end tags and read when
	 * the feed element ends.
	 */
	private String _feedType;
	private String _feedSubject;
	private String _feedDate;
	private String _formattedKey;
	private String _formattedValue;
	private List<FeedField> _feedFields;
	
	//Extra data fields
		private String _extraDataKey;
		private String _extraDataValue;
		private List<ExtraDataFeedField> _extraDataFields;
	
	@Override
	public Object getData()
	{
		return getFeedGroups();
	}
	
	@Override
	public void doStartDocument()
	{
		setFeedGroups(new ArrayList<FeedGroup>());
	}

	@Override
	protected void doStartElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (ELEMENT_GROUP.equals(localName))
		{
			// Attributes.getValue returns null for an absent attribute, so a group without a name
			// attribute gets a null name.
			String groupName =  attributes.getValue(ATTRIBUTE_GROUP_NAME);
			setCurrentGroup(new FeedGroup(groupName));
		}
		
		if (ELEMENT_ACCOUNT_FEED.equals(localName))
		{
			setCurrentAccount(new AccountFeed());
		}
		
		if (ELEMENT_FEED.equals(localName))
		{
			// Resets per-feed state so fields from the previous feed do not carry over. The
			// ex-field key and value are reset when each ex-field ends.
			clearFeedData();
		}		
		
		if (ELEMENT_FEED_FIELD.equals(localName))
		{
			clearFeedFieldData();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value)
	{
		if (ELEMENT_GROUP.equals(elementName))
		{
			// A group reaches the result list only when its end tag arrives. A group still open
			// when the document ends is never added.
			getFeedGroups().add(getCurrentGroup());
			setCurrentGroup(null);
		}
		
		if (ELEMENT_ACCOUNT_FEED.equals(elementName))
		{
			getCurrentGroup().add(getCurrentAccount());
			setCurrentAccount(null);
		}
		
		if (ELEMENT_FEED.equals(elementName))
		{
			// The feed is built only at its end tag, so every feed-type, feed-title, feed-date,
			// field and ex-field child must close before it.
			Feed feed = new Feed(getCurrentAccount() ,_feedType, _feedSubject, _feedFields, _extraDataFields, _feedDate);
			getCurrentAccount().addFeed(feed);
		}
		
		if (ELEMENT_FEED_FIELD.equals(elementName))
		{
			// The key and value were set by this field's formatted-key and formatted-value
			// children. Either stays null if its element is absent, because clearFeedFieldData ran
			// at the field's start.
			FeedField feedField = new FeedField(_formattedKey, _formattedValue);
			addFeedField(feedField);
		}
		
		if (ELEMENT_EXTRA_DATA_FIELD.equals(elementName))
		{
		    ExtraDataFeedField extraDataFeedField = new ExtraDataFeedField(_extraDataKey, _extraDataValue);
		    addExtraDataField(extraDataFeedField);
		    // Clearing here keeps a later pair that lacks a key or value from inheriting the text
		    // of the pair before it.
		    _extraDataKey = null;
		    _extraDataValue = null;
		}
		
		// The value is the element's text with entity names decoded by the base class. A leaf
		// element with no text gives an empty string, not null.
		if (ELEMENT_ACCOUNT_ID.equals(elementName))
		{
			getCurrentAccount().setAccountID(value);
		}
		
		if (ELEMENT_PROVIDER_NAME.equals(elementName))
		{
			getCurrentAccount().setProviderName(value);
		}
		
		if (ELEMENT_ACCOUNT_DESCRIPTION.equals(elementName))
		{
			getCurrentAccount().setDescription(value);
		}
		
		if (ELEMENT_GROUP_NAME.equals(elementName))
		{
			getCurrentAccount().setGroupName(value);
		}
		
		if (ELEMENT_FEED_TYPE.equals(elementName))
		{
			_feedType = value;
		}		
		
		if (ELEMENT_FEED_SUBJECT.equals(elementName))
		{
			_feedSubject = value;
		}		
		
		if (ELEMENT_FEED_DATE.equals(elementName))
		{
			_feedDate = value;
		}
		
		if (ELEMENT_FEED_FIELD_KEY.equals(elementName))
		{
			_formattedKey = value;
		}
		
		if (ELEMENT_FEED_FIELD_VALUE.equals(elementName))
		{
			_formattedValue = value;
		}
		
		// "key" and "value" match wherever they occur, not only inside ex-field, so any element
		// with these names overwrites the pending pair.
		if (ELEMENT_EXTRA_DATA_KEY.equals(elementName))
		{
		    _extraDataKey = value;
		}
		
		if (ELEMENT_EXTRA_DATA_VALUE.equals(elementName))
		{
		    _extraDataValue = value;
		}
		
	}


	private void addFeedField(FeedField feedField)
	{
		// The list is created on the first field, so a feed with no field elements receives a null
		// list instead of an empty one.
		if (_feedFields == null)
		{
			_feedFields = new ArrayList<FeedField>();
		}
		
		_feedFields.add(feedField);
	}
	
	private void addExtraDataField(ExtraDataFeedField exField)
    {
        if (_extraDataFields == null)
        {
            _extraDataFields = new ArrayList<ExtraDataFeedField>();
        }
        
        _extraDataFields.add(exField);
    }	
	
	private void clearFeedFieldData()
	{
		_formattedKey = null;
		_formattedValue = null;
	}
	
	/**
	 * The lists are reset to null, not cleared, because the previous Feed still holds them. New
	 * lists are then built for the next feed.
	 */
	private void clearFeedData()
	{
		_feedSubject = null;
		_feedDate = null;
		_feedType = null;
		_feedFields = null;
		_extraDataFields = null;
		
	}
	
	public List<FeedGroup> getFeedGroups()
	{
		return _feedGroups;
	}

	private void setFeedGroups(List<FeedGroup> feedGroups)
	{
		this._feedGroups = feedGroups;
	}

	private FeedGroup getCurrentGroup()
	{
		return _currentGroup;
	}

	private void setCurrentGroup(FeedGroup currentGroup)
	{
		this._currentGroup = currentGroup;
	}

	private AccountFeed getCurrentAccount()
	{
		return _currentAccount;
	}

	private void setCurrentAccount(AccountFeed currentAccount)
	{
		this._currentAccount = currentAccount;
	}

}
