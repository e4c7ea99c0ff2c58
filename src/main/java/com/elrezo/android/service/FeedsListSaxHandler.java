/*
 * SAX handler that turns the feeds summary XML into AccountFeed objects. A feed start tag resets
 * the current subject and starts a new app list, subject and app end tags store their buffered
 * text, and a feed end tag appends an AccountFeed built from the collected values. doStartDocument
 * creates the feed list, so getFeedsList returns null until it runs. Element text comes from the
 * buffer managed by AbstractSaxhandler.
 */
package com.elrezo.android.service;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FeedsListSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_SUBJECT = "subject";
	private static final String ELEMENT_APP = "app";
	private static final String ELEMENT_FEED = "feed";

	private List<AccountFeed> _feedsList;
	private String _subject;
	private List<String> _apps;
	
	
	/**
	 * An initial list so an app element outside any feed still has a list to add to.
	 */
	public FeedsListSaxHandler() {
		super();
		_apps = new ArrayList<String>();
	}

	@Override
	public Object getData() {
		return getFeedsList();
	}

	@Override
	public void doStartDocument() {
		setFeedsList(new ArrayList<AccountFeed>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		if (ELEMENT_FEED.equals(localName)) {
			clearFeedData();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// The buffer is read and then cleared at each end tag, so one element's text never carries
		// into the next; a null buffer gives a null value.
		String text = getBuffer() == null ? null : getBuffer().toString();
		setBuffer(null);
		doEndElement(localName, text);
	}

	protected void doEndElement(String elementName, String value) {
		   if (ELEMENT_FEED.equals(elementName)) {
			   // _apps is passed by reference; clearFeedData replaces it with a new list instead
			   // of clearing it, so earlier feeds keep their own apps.
			   AccountFeed accountFeed = new AccountFeed(_subject, _apps);
			   getFeedsList().add(accountFeed);
			   
		   } else if (ELEMENT_SUBJECT.equals(elementName)) {
			   _subject = value;
		   } else if (ELEMENT_APP.equals(elementName)) {
			   _apps.add(value);
		   }		
	}
	
	private void clearFeedData() {
		_subject = null;
		_apps = new ArrayList<String>();
	}

	public List<AccountFeed> getFeedsList() {
		return _feedsList;
	}

	private void setFeedsList(List<AccountFeed> feedsList) {
		this._feedsList = feedsList;
	}
}
