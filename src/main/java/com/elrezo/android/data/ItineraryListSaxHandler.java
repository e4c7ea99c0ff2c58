/*
 * Turns an itinerary XML document, fed through SAX events, into a list of ItineraryItemBean
 * objects. Opening an itinerary element resets one shared bean. Each closing child element copies
 * its text into the matching bean field. Closing the itinerary adds a new bean, built from the
 * shared one, to the list. The address-start text is gathered differently, in doCharacters between
 * its open and close events. Per-element failures, such as an unparsable normalized date, are
 * logged and skipped, and getData returns the list built since doStartDocument.
 */
package com.elrezo.android.data;

import com.elrezo.android.ClientLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

public class ItineraryListSaxHandler extends AbstractSaxhandler {

	private List<ItineraryItemBean> _itemsList;
	/**
	 * One bean is reused for every itinerary: it is reset when an itinerary element opens, filled
	 * by child elements, and copied into the list when it closes.
	 */
	private ItineraryItemBean currentBean;
	/**
	 * Local name of the most recently opened element; it is not cleared on close, so it still
	 * names the last opened tag until the next one starts.
	 */
	private String _currentElement;
	/**
	 * Text of the address-start element being read, or null when outside that element.
	 */
	private StringBuilder _addressStart;
	




	private static final String LOG_TAG = "ItineraryListSaxHandler";

	// elements
	private static final String ELEMENT_ITINERARY = "itinerary";
	public static final String ELEMENT_ACCOUNT_ID = "account-id";
	public static final String ELEMENT_TYPE = "type";
	public static final String ELEMENT_ITINERARY_ID = "itinerary-id";
	public static final String ELEMENT_MANUAL = "manual";
	public static final String ELEMENT_TITLE = "title";
	public static final String ELEMENT_NORMALIZED_DATE_START = "normalized-date-start";
	public static final String ELEMENT_CARRIER_NAME = "carrierName";
	public static final String ELEMENT_CARRIER_NAME_END = "carrierNameEnd";
	public static final String ELEMENT_FLIGHT_NO = "flight-no";
	public static final String ELEMENT_DATE_START = "date-start";
	public static final String ELEMENT_NORMALIZED_DATE_END = "normalized-date-end";
	public static final String ELEMENT_DATE_END = "date-end";
	public static final String ELEMENT_CONFIRMATION = "confirmation";
	public static final String ELEMENT_LONGITUDE = "longitude";
	public static final String ELEMENT_LATITUDE = "latitude";
	public static final String ELEMENT_AIRPORT_CODE_START = "airport-code-start";
	public static final String ELEMENT_AIRPORT_CODE_END = "airport-code-end";
	public static final String ELEMENT_STATUS = "status";
	public static final String ELEMENT_CLASS_TYPE = "classType";
	public static final String ELEMENT_SEAT = "seat";
	public static final String ELEMENT_PASSENGER_NAME = "passangerName";
	public static final String ELEMENT_PHONE = "phone";
	public static final String ELEMENT_ADDRESS_START = "address-start";

	public static final String ELEMENT_ADDRESS_END = "address-end";
	public static final String ELEMENT_NUMBER_OF_PERSONS = "numberOfPersons";

	public static final String ELEMENT_IMAGE_URL = "imageUrl";
	public static final String ELEMENT_NOTES = "notes";

	public static final String ELEMENT_DURATION = "duration";

	public static final String ELEMENT_AIRCRAFT = "aircraft";
	

	public static final String ELEMENT_TITLE_END = "titleEnd";
	
	public static final String ELEMENT_TELEPHONE = "telephone";
	
	public static final String ELEMENT_TELEPHONE_END = "telephoneEnd";
	
	public static final String ELEMENT_PLACE = "place";
	
	public static final String ELEMENT_PLACE_END = "placeEnd";

	public static final String ELEMENT_LONGITUDE_END = "longitudeEnd";
	
	public static final String ELEMENT_LATITUDE_END = "latitudeEnd";
		
	public static final String DatePatternMMddyyhhmm="MM/dd/yy hh:mm a";//12/10/11 07:27 am
	public static final String DatePatternMMddyy="MM/dd/yy";//12/10/11
	/**
	 * Shared by every handler instance and used for both normalized dates. Locale.ENGLISH makes
	 * the am/pm marker parse in English whatever the device locale. A value holding only the
	 * MM/dd/yy part fails to parse with this pattern.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat(DatePatternMMddyyhhmm, Locale.ENGLISH);
	public ItineraryListSaxHandler() {
		super();
		// Created once here and not in doStartDocument, so every itinerary relies on the reset
		// done when its itinerary element opens.
		currentBean=new ItineraryItemBean();
	}
	
	@Override
	public Object getData() {
		return getItemsList();
	}
	
	@Override
	public void doStartDocument() {
		// A new list per document keeps results from an earlier parse out of this one.
		setItemsList(new ArrayList<ItineraryItemBean>());
	}

	@Override
	public void doStartElement(String namespaceURI, 
			String localName,
			String qName, 
			Attributes atts) {

		// Reset before any child is read, so that a field from the previous itinerary does not
		// carry over when this itinerary omits that element.
		if(ELEMENT_ITINERARY.equals(localName)){
			clearItineraryData();		
		}
		
		_currentElement=localName;
		if(ELEMENT_ADDRESS_START.equals(localName)){
			// A fresh buffer each time address-start opens, so doCharacters collects only this
			// element's text.
			_addressStart = new StringBuilder();
		}
	}

	@Override
	protected void doEndElement(String elementName, String value){
		
		try{
			
		
			if(ELEMENT_ITINERARY.equals(elementName)){
				// A new bean built from currentBean goes into the list rather than currentBean
				// itself, because currentBean is reset and refilled for the next itinerary.
				ItineraryItemBean itineraryBean=new ItineraryItemBean(currentBean);
				getItemsList().add(itineraryBean);
			}else{
				// Each branch below is a separate if, but all the element names differ, so at most
				// one setter runs per call; names that match none are ignored.
				if(ELEMENT_ACCOUNT_ID.equals(elementName))
				{
					currentBean.set_accountID(value);
				}
				if(ELEMENT_TYPE.equals(elementName)){
					currentBean.setType(value);
				}
				if(ELEMENT_ITINERARY_ID.equals(elementName)){					
					currentBean.set_itineraryID (value);
				}
				// An empty or missing manual value leaves the reset value. Otherwise parseBoolean
				// gives true only for "true" in any letter case, and false for anything else such
				// as "yes" or "1".
				if(ELEMENT_MANUAL.equals(elementName) && value != null &&!value.equals("")){
					currentBean.set_manual(Boolean.parseBoolean(value));
				}
				if(ELEMENT_TITLE.equals(elementName)){
					currentBean.set_title(value);
				}
				if(ELEMENT_NORMALIZED_DATE_START.equals(elementName)&& value != null &&!value.equals("")){
					// parse throws ParseException on text that does not match the pattern; it is
					// caught below, so the field keeps its reset value and later elements still
					// parse.
					currentBean.set_normalizedStartDate(format.parse(value));
				}
				if(ELEMENT_CARRIER_NAME.equals(elementName)){
					currentBean.set_carrierName(value);
				}
				if(ELEMENT_CARRIER_NAME_END.equals(elementName)){
					currentBean.setCarrierNameEnd(value);
				}
				if(ELEMENT_FLIGHT_NO.equals(elementName)){
					currentBean.set_filghtNumber(value);
				}
				if(ELEMENT_DATE_START.equals(elementName)&& value != null &&!value.equals("")){
					// Unlike the normalized dates, date-start and date-end are stored as raw text;
					// only empty values are skipped.
					currentBean.set_startDate(value);
				}
				if(ELEMENT_NORMALIZED_DATE_END.equals(elementName)&& value != null &&!value.equals("")){
					currentBean.set_normalizedEndDate(format.parse(value));
				}if(ELEMENT_DATE_END.equals(elementName)&& value != null &&!value.equals("")){
					currentBean.set_endDate(value);
				}
				if(ELEMENT_CONFIRMATION.equals(elementName)){
					currentBean.set_confirmation(value);
				}
				if(ELEMENT_LONGITUDE.equals(elementName)){
					currentBean.set_longitude(value);
				}
				if(ELEMENT_LATITUDE.equals(elementName)){
					currentBean.set_latitude(value);
				}
				if(ELEMENT_AIRPORT_CODE_START.equals(elementName)){
					currentBean.set_airportCodeStart(value);
				}if(ELEMENT_AIRPORT_CODE_END.equals(elementName)){
					currentBean.set_airportCodeEnd(value);
				}if(ELEMENT_STATUS.equals(elementName)){
					currentBean.set_status(value);
				}if(ELEMENT_CLASS_TYPE.equals(elementName)){
					currentBean.set_classType(value);
				}if(ELEMENT_SEAT.equals(elementName)){
					currentBean.set_seat(value);
				}if(ELEMENT_PASSENGER_NAME.equals(elementName)){
					currentBean.set_passengerName(value);
				}if(ELEMENT_PHONE.equals(elementName)){
					currentBean.set_phone(value);
				}if(ELEMENT_ADDRESS_START.equals(elementName)){
					// The address itself was already stored by doCharacters. Nulling the buffer
					// stops whitespace between later tags from being appended, and the value
					// passed here is not used.
					_addressStart = null;
				}if(ELEMENT_ADDRESS_END.equals(elementName)){
					currentBean.set_addressEnd(value);
				}if(ELEMENT_NUMBER_OF_PERSONS.equals(elementName)){
					currentBean.set_numberOfPersons(value);
				}if(ELEMENT_IMAGE_URL.equals(elementName)){
					currentBean.set_imageUrl (value);
				}if(ELEMENT_NOTES.equals(elementName)){
					currentBean.set_notes (value);
				}if(ELEMENT_DURATION.equals(elementName)){
					currentBean.set_duration (value);
				}if(ELEMENT_AIRCRAFT.equals(elementName)){
					currentBean.set_aircraft (value);
				}
				if(ELEMENT_TITLE_END.equals(elementName)){
					currentBean.setTitleEnd (value);
				}
				
				if(ELEMENT_TELEPHONE.equals(elementName)){
					currentBean.setTelephone (value);
				}
				
				if(ELEMENT_TELEPHONE_END .equals(elementName)){
					currentBean.setTelephoneEnd(value);
				}

				if(ELEMENT_PLACE.equals(elementName)){
					currentBean.setPlace(value);
				}
				if(ELEMENT_PLACE_END.equals(elementName)){
					currentBean.setPlaceEnd(value);
				}
				if(ELEMENT_LONGITUDE_END.equals(elementName)){
					currentBean.setLongitudeEnd(value);
				}
				if(ELEMENT_LATITUDE_END.equals(elementName)){
					currentBean.setLatitudeEnd(value);
				}		
							
			}
		}catch (Exception e){
			// Failures are logged and swallowed so one bad element does not stop the rest of the
			// document. The logged name is _currentElement, which for a leaf element is the one
			// that just closed.
			ClientLog.e(LOG_TAG, "failed to pares: (" + _currentElement + ") with value: (" + value + ")");
		}
	}
	
	
	
	@Override
	protected void doCharacters(char[] ch, int start, int length) {
		// address-start is read from raw character data rather than from doEndElement's value.
		// Because _currentElement keeps this name after the tag closes, whitespace between later
		// tags also arrives here. The buffer is cleared when the tag closes, so that whitespace
		// is ignored. Chunks are joined, and a blank address is not stored.
		if(_currentElement.equals(ELEMENT_ADDRESS_START) && _addressStart != null)
		{
			_addressStart.append(ch, start, length);
			// The setter runs after every chunk with the whole buffer so far, so when text arrives
			// in several pieces the last call leaves the full joined address.
			String address = _addressStart.toString();
			if(!address.trim().equals("")){
				currentBean.set_addressStart(address);				
			}
		}
	}

	public List<ItineraryItemBean> getItemsList() {
		return _itemsList;
	}

	private void setItemsList(List<ItineraryItemBean> itemsList) {
		_itemsList = itemsList;
	}
	
	private void clearItineraryData(){		
		currentBean.Reset();
	}


}
