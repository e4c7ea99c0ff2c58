/*
 * Turns a feed into a list of BlogItemBean, one for each item element, driven by the base class's
 * SAX callbacks. doStartDocument creates a fresh list. doStartElement resets the per-item fields
 * when an item opens and captures the src attribute of an img element. doEndElement keeps the text
 * of guid, link, pubDate and title, and at an item's end copies the current fields into a new bean
 * that is appended to the list returned by getData.
 */
package com.elrezo.pia.data.blog;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BlogSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_IMG = "img";
	private static final String ELEMENT_PUBDATE = "pubDate";
	private static final String ELEMENT_GUID = "guid";
	private static final String ELEMENT_LINK = "link";
	private static final String ELEMENT_TITLE = "title";
	private static final String ELEMENT_ITEM = "item";
	private static final String ATTRIBUTE_IMAGE_URL = "src";

	private List<BlogItemBean> _list;
	private String _title;
	private String _link; //link
	private String _guid; //guid
	private String _pubDate; //pubDate
	private String _imageUrl; //img src
	
	@Override
	public void doStartDocument() {
		setData(new ArrayList<BlogItemBean>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		
		// Opening an item clears title, link, date, guid and image URL, so values from the
		// previous item do not carry over.
		if (ELEMENT_ITEM.equals(localName)) {
			clearBlogItemData();
		}
		// Only the src attribute is read, and every img element overwrites it, so when an item
		// holds several images the last one wins.
		if (ELEMENT_IMG.equals(localName)) {
			_imageUrl = atts.getValue(ATTRIBUTE_IMAGE_URL);
		}
		
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		 // The four text fields are overwritten each time their element closes. A feed-level title
		 // that comes before the first item does set _title, but the next item start clears it, so
		 // it never reaches a bean.
		 if (ELEMENT_ITEM.equals(elementName)) {
			 BlogItemBean blogItem = new BlogItemBean();
			 blogItem.setGuid(_guid);
			 blogItem.setLink(_link);
			 blogItem.setPubDate(_pubDate);
			 blogItem.setTitle(_title);
			 blogItem.setImageUrl(_imageUrl);
			 getData().add(blogItem);
		 } else {
		 
		     if (ELEMENT_GUID.equals(elementName)) {
		         _guid = value;
		     }
		     
		     if (ELEMENT_LINK.equals(elementName)) {
		    	 _link = value;
		     }
		     
		     if (ELEMENT_PUBDATE.equals(elementName)) {
		    	 _pubDate = value;
		     }
		     
		     if (ELEMENT_TITLE.equals(elementName)) {
		         _title = value;
		     }
		 }
	}

	private void clearBlogItemData() {
		_title = null; 
		_link = null;
		_pubDate = null;
		_guid = null;
		_imageUrl = null;
		
	}

	private void setData(List<BlogItemBean> arrayList) {
		_list = arrayList;
	}

	/**
	 * Null until doStartDocument runs, and doEndElement appends to this same list.
	 */
	public List<BlogItemBean> getData() {
		return _list;
	}
}
