/*
 * Collects account items from an XML document as SAX events arrive. An item start tag clears the
 * current account id and description. The accountID and description end tags record their text,
 * and the item end tag appends an AggregatedHtmlBean built from the two values. doStartDocument
 * creates a new list, so it holds only the items of the latest parse.
 */
package com.elrezo.pia.data;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AggregatedHtmlsSaxHandler extends AbstractSaxhandler {
	private List<AggregatedHtmlBean> _dataList;
	
	public static final String ELEMENT_ACCOUNT_ID = "accountID";
	private static final String ELEMENT_DESCRIPTION = "description";
	
	private String _accountID;
	private String _description;

	@Override
	public Object getData() {
		return getDataList();
	}

	@Override
	public void doStartDocument() {
		setDataList(new ArrayList<AggregatedHtmlBean>());
	}

	@Override
	public void doStartElement(String uri, String name, String qName,
			Attributes atts) {
		if ("item".equals(name)) {
			clearAccountData();
		}
	}

	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		// Taking the buffered text and resetting the buffer to null keeps one element's text from
		// running into the next; an element with no buffered text gives null.
		String data = getBuffer() == null ? null : getBuffer().toString();
		setBuffer(null);
		doEndElement(name, data);
	}

	@Override
	protected void doEndElement(String name, String data) {
		if ("item".equals(name)) {
			AggregatedHtmlBean item = new AggregatedHtmlBean(_description, _accountID);
			getDataList().add(item);
		} else {
			if (ELEMENT_ACCOUNT_ID.equals(name)) {
				_accountID = data;
			}
			if (ELEMENT_DESCRIPTION.equals(name)) {
				_description = data;
			}
		}
		
	}

	private void clearAccountData() {
		_accountID = null;
		_description = null;
	}
	private void setDataList(List<AggregatedHtmlBean> dataList) {
		_dataList = dataList;
	}

	public List<AggregatedHtmlBean> getDataList() {
		return _dataList;
	}

}
