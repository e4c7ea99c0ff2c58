/*
 * SAX handler that collects one AggregatedDataItemBean per "request" element, holding the text of
 * its "url", "response", "name" and "error" children. Each "request" start clears those values.
 * Each "request" end appends a bean to the list created at document start, which getData returns.
 */
package com.elrezo.pia.data.accounts;

import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.pia.data.AggregatedDataItemBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AggregatedDataSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_URL = "url";
	private static final String ELEMENT_ERROR = "error";
	public static final String ELEMENT_NAME = "name";
	private static final String ELEMENT_DATA = "response";
	
	private String _data;
	private String _name;
	private String _url;
	private String _error;
	private List<AggregatedDataItemBean> _dataList;

	public Object getData() { 
		
		return getDataList();
	}

	public void doStartDocument() {
		
		setDataList(new ArrayList<AggregatedDataItemBean>());
	}

	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {

		if ("request".equals(localName)) {
			
			clearAccountData();
		}
	}

	/**
	 * Takes the buffered character text as the element's value, or null when nothing was buffered.
	 * The buffer is cleared before dispatching, so the next element starts with no text.
	 */
	@Override 
	  public void endElement(String namespaceURI, String localName, String qName)
	      throws SAXException {

	    String nodeResult = getBuffer() == null ? null : getBuffer().toString();
	    setBuffer(null);
	    
	    doEndElement(localName,nodeResult);
	  }

	protected void doEndElement(String elementName, String value) {

		if ("request".equals(elementName)) {

			AggregatedDataItemBean aggregatedAccountBean = new AggregatedDataItemBean(
					_url, 
					_data,
					_name, 
					_error);

			getDataList().add(aggregatedAccountBean);
			
		}else {

			
			// The text of the "response" element is stored as the bean's data.
			if (ELEMENT_DATA.equals(elementName)) {
				_data = value;
			}
			if (ELEMENT_ERROR.equals(elementName)) {
				_error = value;
			}
			if (ELEMENT_NAME.equals(elementName)) {
				_name = value;
			}
			if (ELEMENT_URL.equals(elementName)) {
				_url = value;
			}
		}
	}

	private void clearAccountData() {

		_name = null;
		_url = null;
		_error = null;
		_data = null;
	}

	private void setDataList(List<AggregatedDataItemBean> dataList) {
		this._dataList = dataList;
	}

	private List<AggregatedDataItemBean> getDataList() {
		return _dataList;
	}
}
