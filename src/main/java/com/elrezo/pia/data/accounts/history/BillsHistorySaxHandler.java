/*
 * Turns bills-history XML into a list of GraphBean objects, one per graph element, optionally
 * keeping only the graphs for one account. doStartDocument creates the result list. Each graph
 * start resets the per-graph fields and starts a new coordinate list, each coordinate start
 * appends an x/y pair read from its attributes, and the text of child elements such as account-id,
 * title or currency is stored as they end. When a graph ends, a GraphBean is built from those
 * fields and that coordinate list.
 */
package com.elrezo.pia.data.accounts.history;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * 
 * KISS SAX Handler
 */
public class BillsHistorySaxHandler extends AbstractSaxhandler {

	public static final String ELEMENT_COORDINATE = "coordinate";
	public static final String ELEMENT_GRAPH = "graph";
	public static final String ELEMENT_COORDINATES = "coordinates";
	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_BILL_KEY = "bill-key";
	private static final String ELEMENT_TITLE = "title";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_CURRENCY = "currency";
	private static final String ELEMENT_INIT_COORDINATE = "init-x-coordinate";
	private static final String ATTRIBUTE_X = "x";
	private static final String ATTRIBUTE_Y = "y";

	/** The graphs. */
	private List<GraphBean> _graphsList;

	/** The graph coordinates . */
	private List<GraphCoordinateBean> _coordinatesList;
	
	private String _accountID;
	private String _billKey;
	private String _title;
	private String _description;
	private String _category;
	private String _currency;
	private String _initCoordinate;
	
	/**
	 * When null, every graph is kept; otherwise only graphs whose account-id text equals it.
	 * Example: with 42 requested, graphs for accounts 42 and 7 yield a list holding only the
	 * first.
	 */
	private String requestedAccountId;

	/**
	 * Instantiates a new bills history xml handler.
	 * 
	 * @param accountID
	 */
	public BillsHistorySaxHandler(String accountID) {
		setRequestedAccountId(accountID);
	}

	@Override
	public Object getData() {

		return getGraphsList();
	}

	/**
	 * Occurs when document starts (is opened).
	 */
	@Override
	public void doStartDocument() {
		setGraphsList(new ArrayList<GraphBean>());
		// Coordinates met before the first graph land in this list, which the first graph start
		// then replaces.
		setCoordinatesList(new ArrayList<GraphCoordinateBean>());

	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {

		if (ELEMENT_GRAPH.equals(localName)) {
			clearGraph();
		}

		if (ELEMENT_COORDINATE.equals(localName)) {
			String x = atts.getValue(ATTRIBUTE_X);
				String y = atts.getValue(ATTRIBUTE_Y);
				GraphCoordinateBean coordinateBean = new GraphCoordinateBean(x, y);
				getCoordinatesList().add(coordinateBean);
		}
	}

	@Override
	protected void doEndElement(String elementName, String value) {

		if (ELEMENT_GRAPH.equals(elementName)) {
			// Only fields whose elements ended between this graph's start and end are used, so
			// account-id and the other fields must be children of the graph element.
			if ((requestedAccountId) == null || (_accountID.equals(requestedAccountId))) {
				GraphBean graphBean = new GraphBean(_accountID, _billKey, _title, _description, _currency, _category, _initCoordinate, getCoordinatesList());
				getGraphsList().add(graphBean);
			}
		}
		
		if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
			_accountID = value;
		}
		if (ELEMENT_BILL_KEY.equals(elementName)) {
			_billKey = value;
		}
		if (ELEMENT_CATEGORY.equals(elementName)) {
			_category = value;
		}
		if (ELEMENT_CURRENCY.equals(elementName)) {
			_currency = value;
		}
		if (ELEMENT_DESCRIPTION.equals(elementName)) {
			_description = value;
		}
		if (ELEMENT_INIT_COORDINATE.equals(elementName)) {
			_initCoordinate = value;
		}
		if (ELEMENT_TITLE.equals(elementName)) {
			_title = value;
		}
	}

	private void clearGraph() {
		_accountID = null;
		_billKey = null;
		_category = null;
		_currency = null;
		_description = null;
		_initCoordinate = null;
		_title = null;
		// A new list is assigned rather than the old one emptied, so the list passed to the
		// previous GraphBean is not shared with the next graph's coordinates.
		setCoordinatesList(new ArrayList<GraphCoordinateBean>());

	}

	private List<GraphBean> getGraphsList() {
		return _graphsList;
	}

	private void setGraphsList(List<GraphBean> graphsList) {
		this._graphsList = graphsList;
	}

	private List<GraphCoordinateBean> getCoordinatesList() {
		return _coordinatesList;
	}

	private void setCoordinatesList(List<GraphCoordinateBean> coordinatesList) {
		this._coordinatesList = coordinatesList;
	}

	public void setRequestedAccountId(String requestedAccountId) {
		this.requestedAccountId = requestedAccountId;
	}

	public String getRequestedAccountId() {
		return requestedAccountId;
	}

}
