/*
 * Holds one itinerary entry, such as a flight, hotel, restaurant or car booking, mostly as
 * strings, so that it can be copied, serialized, sorted and compared. The type is kept as raw text
 * and turned into an ItineraryType only when get_type is called. Items sort by normalized start
 * date, with items that have no date placed last. equals treats two items of the same type as the
 * same entry when their account and itinerary ids match, or when either item lacks one of those
 * ids. Reset nulls most fields, so after a reset, getters that normally return "" can return null.
 */
package com.elrezo.android.data;

import android.text.format.DateFormat;

import com.elrezo.android.ClientLog;

import java.io.Serializable;
import java.util.Date;

public class ItineraryItemBean implements Comparable<ItineraryItemBean>, Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String LOG_TAG = "ItineraryItemBean";

	public ItineraryItemBean() {
	}
	
	/**
	 * Copies every field. Fields are assigned directly, so the copy shares the same Date objects,
	 * and a change to one item's Date shows in the other.
	 */
	public ItineraryItemBean(ItineraryItemBean oItineraryItemBean) {
		_type = oItineraryItemBean.getTypeStr();
		_accountID = oItineraryItemBean.get_accountID();
		_itineraryID = oItineraryItemBean.get_itineraryID();
		_manual = oItineraryItemBean.get_manual();
		_title = oItineraryItemBean.get_title();
		_normalizedStartDate = oItineraryItemBean.get_normalizedStartDate();
		_startDate = oItineraryItemBean.get_startDate();
		_normalizedEndDate = oItineraryItemBean.get_normalizedEndDate();
		_endDate = oItineraryItemBean.get_endDate();
		_confirmation = oItineraryItemBean.get_confirmation();
		_addressStart = oItineraryItemBean.get_addressStart();
		_carrierName = oItineraryItemBean.get_carrierName();
		_filghtNumber = oItineraryItemBean.get_filghtNumber();
		_longitude = oItineraryItemBean.get_longitude();
		_latitude = oItineraryItemBean.get_latitude();
		_airportCodeStart = oItineraryItemBean.get_airportCodeStart();
		_airportCodeEnd = oItineraryItemBean.get_airportCodeEnd();
		_status = oItineraryItemBean.get_status();
		_classType = oItineraryItemBean.get_classType(); 
		_seat = oItineraryItemBean.get_seat();
		_passengerName = oItineraryItemBean.get_passengerName();
		_phone = oItineraryItemBean.get_phone();
		_addressEnd = oItineraryItemBean.get_addressEnd();
		_numberOfPersons = oItineraryItemBean.get_numberOfPersons();
		_notes = oItineraryItemBean.get_notes();
		_duration = oItineraryItemBean.get_duration();
		_aircraft = oItineraryItemBean.get_aircraft();
		_imageUrl = oItineraryItemBean.get_imageUrl();
		_flightDetails = oItineraryItemBean.getFlightDetails();
		_flightSpeed = oItineraryItemBean.getFlightSpeed();
		_flightAtt = oItineraryItemBean.getFlightAtt();
		_detailsColor = oItineraryItemBean.getDetailsColor();
		_carrierNameEnd = oItineraryItemBean.getCarrierNameEnd();
		_longitudeEnd =	oItineraryItemBean.getLongitudeEnd();
		_latitudeEnd = oItineraryItemBean.getLatitudeEnd();
		_placeEnd =	oItineraryItemBean.getPlaceEnd();
		_place = oItineraryItemBean.getPlace();
		_telephone = oItineraryItemBean.getTelephone();
		_telephoneEnd =	oItineraryItemBean.getTelephoneEnd();
		_titleEnd =	oItineraryItemBean.getTitleEnd();
		_hasFlightInfo = oItineraryItemBean.isHasFlightInfo();
	}

	/**
	 * get_type recognizes only Flight, Hotel, Restaurant and Car; there is no branch for
	 * Aggregator, so a type string of "Aggregator" still yields null.
	 */
	public enum ItineraryType {
        Flight,
        Hotel,
        Restaurant,
        Car,
		Aggregator;
		
		/**
		 * Returns the constant's name, e.g. "Flight", which get_type lowercases for matching.
		 */
		public String ToString(){
			return this.toString();
		}
    }
	/**
	 * Raw type text as set by the caller; get_type matches it without regard to case, so "FLIGHT"
	 * and "flight" both give ItineraryType.Flight.
	 */
	private String _type = ""; 
	public void setType(String iType)
	{
		_type = iType;
	}
	
	public String getTypeStr(){
		return _type;
	}
	
	/**
	 * A null or unrecognized type logs an error and returns null. equals calls this method, so
	 * comparing items can write error log lines.
	 */
	public ItineraryType get_type(){
		if (_type==null){ 
			ClientLog.e(LOG_TAG, "Error: null type");
			return null;
		}
		else if (_type.toLowerCase().equals(ItineraryType.Flight.ToString().toLowerCase())){
			return ItineraryType.Flight;
		}
		else if (_type.toLowerCase().equals(ItineraryType.Car.ToString().toLowerCase())){
			return ItineraryType.Car;
		}
		else if (_type.toLowerCase().equals(ItineraryType.Hotel.ToString().toLowerCase())){
			return ItineraryType.Hotel;
		}
		else if (_type.toLowerCase().equals(ItineraryType.Restaurant.ToString().toLowerCase())){
			return ItineraryType.Restaurant;
		}
		else{
			ClientLog.e(LOG_TAG, "Error: unknown type: (" + _type + ")");
			return null;
		}
	}

	private String _accountID = "";
	public void set_accountID(String _accountID) {
		this._accountID = _accountID;
	}
	public String get_accountID() {
		return _accountID;
	}

	private String _itineraryID = "";
	public void set_itineraryID(String _itineraryID) {
		this._itineraryID = _itineraryID;
	}
	public String get_itineraryID() {
		return _itineraryID;
	}

	/**
	 * Boxed, so it can be null after Reset; unboxing it then throws.
	 */
	private Boolean _manual = false; 
	public void set_manual(Boolean _manual) {
		this._manual = _manual;
	}
	public Boolean get_manual() {
		return _manual;
	}

	private String _title = ""; 
	public void set_title(String _title) {
		this._title = _title;
	}
	public String get_title() {
		return _title;
	}

	private Date _normalizedStartDate;
	public void set_normalizedStartDate(Date _normalizedStartDate) {
		this._normalizedStartDate = _normalizedStartDate;
	}
	public Date get_normalizedStartDate() {
		return _normalizedStartDate;
	}
	
	/**
	 * Formats the normalized date as two-digit month, day and year separated by slashes.
	 */
	public CharSequence getFormattedStartDate() {
		return DateFormat.format("MM/dd/yy", _normalizedStartDate);
	}
	
	public CharSequence getFormattedEndDate() {
		return DateFormat.format("MM/dd/yy", _normalizedEndDate);
	}
	
	private Date _normalizedEndDate;

	private String _startDate = "";
	public void set_startDate(String _startDate) {
		this._startDate = _startDate;
	}
	public String get_startDate() {
		return _startDate;
	}

	private String _confirmation = "";
	public void set_confirmation(String _confirmation) {
		this._confirmation = _confirmation;
	}
	public String get_confirmation() {
		return _confirmation;
	}

	private String _carrierName = "";
	public void set_carrierName(String _carrierName) {
		this._carrierName = _carrierName;
	}
	public String get_carrierName() {
		return _carrierName;
	}

	private String _filghtNumber = "";
	public void set_filghtNumber(String _filghtNumber) {
		this._filghtNumber = _filghtNumber;
	}
	public String get_filghtNumber() {
		return _filghtNumber;
	}
	
	
	/**
	 * Does not touch _flightDetails, _flightSpeed, _flightAtt, _detailsColor or _hasFlightInfo, so
	 * those keep their values.
	 */
	public void Reset(){
		_type = null;
		_accountID = null;
		_itineraryID = null;
		_manual = null;
		_title = null;
		_normalizedStartDate=null;
		_startDate=null;
		_normalizedEndDate=null;
		_endDate=null;
		_confirmation = null;
		_addressStart=null;
		_carrierName=null;
		_filghtNumber=null;		
		_longitude = null;
		_latitude = null;
		_airportCodeStart=null;
		_airportCodeEnd = null;
		_status=null;
		_classType=null; 
		_seat = null;
		_passengerName=null;
		_phone=null;
		_addressEnd = null;
		_numberOfPersons=null;
		_notes=null;
		_duration=null;
		_aircraft = null;
		_imageUrl=null;
		_carrierNameEnd=null;
		_longitudeEnd=null;
		_latitudeEnd=null;
		_placeEnd = null;
		_place=null;
		_telephone=null;
		_telephoneEnd = null;
		_titleEnd=null;
	}
	
	public void set_normalizedEndDate(Date _normalizedEndDate) {
		this._normalizedEndDate = _normalizedEndDate;
	}
	public Date get_normalizedEndDate() {
		return _normalizedEndDate;
	}

	private String _endDate = "";
	public void set_endDate(String _endDate) {
		this._endDate = _endDate;
	}
	public String get_endDate() {
		return _endDate;
	}

	/**
	 * Orders by normalized start date. When both dates are null the result is 0; when only one is
	 * null, the branch below places the item without a date after the dated one.
	 */
	@Override
	public int compareTo(ItineraryItemBean ib) {
		Date thisDate = get_normalizedStartDate();
		Date anotherDate = ib.get_normalizedStartDate();
		int ret = 0;
		if (thisDate != null && anotherDate != null) {
			ret = thisDate.compareTo(anotherDate);
		} else if(thisDate != null || anotherDate != null) {
			// For example, if this item has no date and ib has one, ret is 1, so this item sorts
			// after ib; if only ib lacks a date, ret is -1. The trailing 0 cannot be reached,
			// because this branch runs only when exactly one date is null.
			ret=thisDate== null ? 1 : anotherDate == null ? -1 : 0;
		}
		return ret;
	}
	
	/**
	 * For example, two Flight items with account ids "1" and "2" are equal if either has an empty
	 * itinerary id. Two items with the same ids but with types Flight and Hotel are not equal, and
	 * two items whose types are both unrecognized compare as the same type.
	 */
	@Override
	public boolean equals(Object o) {
		if ((o!=null) && (o instanceof ItineraryItemBean)) {
			ItineraryItemBean oB = (ItineraryItemBean)o;
			// same type, and either an id is missing or both account and itinerary ids match
			return (get_type() == oB.get_type())
					&& ((!((get_accountID()!=null) && (!get_accountID().equals(""))))
					|| (!((oB.get_accountID() != null) && (!oB.get_accountID().equals(""))))
					|| (!((get_itineraryID()!=null) && (!get_itineraryID().equals("")))) 
					|| (!((oB.get_itineraryID() != null) && (!oB.get_itineraryID().equals(""))))
					|| (get_accountID().equals(oB.get_accountID()) && get_itineraryID().equals(oB.get_itineraryID())));
		}
		else { 
			return false; 
		}
	}

	private String _addressStart = "";
	public void set_addressStart(String _addressStart) {
		this._addressStart = _addressStart;
	}
	public String get_addressStart() {
		return _addressStart;
	}

	private String _longitude = "";
	public void set_longitude(String _longitude) {
		this._longitude = _longitude;
	}
	public String get_longitude() {
		return _longitude;
	}

	private String _latitude = "";
	public void set_latitude(String _latitude) {
		this._latitude = _latitude;
	}
	public String get_latitude() {
		return _latitude;
	}

	private String _airportCodeStart = "";
	public void set_airportCodeStart(String _airportCodeStart) {
		this._airportCodeStart = _airportCodeStart;
	}
	public String get_airportCodeStart() {
		return _airportCodeStart;
	}

	private String _airportCodeEnd = "";
	public void set_airportCodeEnd(String _airportCodeEnd) {
		this._airportCodeEnd = _airportCodeEnd;
	}
	public String get_airportCodeEnd() {
		return _airportCodeEnd;
	}

	private String _status = "";
	public void set_status(String _status) {
		this._status = _status;
	}
	public String get_status() {
		return _status;
	}

	private String _classType = "";
	public void set_classType(String _classType) {
		this._classType = _classType;
	}
	public String get_classType() {
		return _classType;
	}

	private String _seat = "";
	public void set_seat(String _seat) {
		this._seat = _seat;
	}
	public String get_seat() {
		return _seat;
	}

	private String _passengerName = "";
	public void set_passengerName(String _passengerName) {
		this._passengerName = _passengerName;
	}
	public String get_passengerName() {
		return _passengerName;
	}

	private String _phone = "";
	public void set_phone(String _phone) {
		this._phone = _phone;
	}
	public String get_phone() {
		return _phone;
	}

	private String _addressEnd = "";
	public void set_addressEnd(String _addressEnd) {
		this._addressEnd = _addressEnd;
	}
	public String get_addressEnd() {
		return _addressEnd;
	}

	private String _numberOfPersons = "";
	public void set_numberOfPersons(String _numberOfPersons) {
		this._numberOfPersons = _numberOfPersons;
	}
	public String get_numberOfPersons() {
		return _numberOfPersons;
	}

	private String _notes = "";
	public void set_notes(String _notes) {
		this._notes = _notes;
	}
	public String get_notes() {
		return _notes;
	}

	private String _duration = "";
	public void set_duration(String _duration) {
		this._duration = _duration;
	}
	public String get_duration() {
		return _duration;
	}

	private String _aircraft = "";
	public void set_aircraft(String _aircraft) {
		this._aircraft = _aircraft;
	}
	public String get_aircraft() {
		return _aircraft;
	}
	
	private String _imageUrl = "";
	public void set_imageUrl(String _imageUrl) {
		this._imageUrl = _imageUrl;
	}
	public String get_imageUrl() {
		return _imageUrl;
	}
	
	/**
	 * Fields from here on start as null, not "".
	 */
	private String _flightDetails;
	public void setFlightDetails(String flightDetails) {
		this._flightDetails = flightDetails;
	}
	public String getFlightDetails() {
		return _flightDetails;
	}
	
	private String _flightSpeed;
	public void setFlightSpeed(String flightSpeed) {
		this._flightSpeed = flightSpeed;
	}
	public String getFlightSpeed() {
		return _flightSpeed;
	}
	
	private String _flightAtt;
	public void setFlightAtt(String flightAtt) {
		this._flightAtt = flightAtt;
	}
	public String getFlightAtt() {
		return _flightAtt;
	}
	
	private  String _detailsColor;
	public void setDetailsColor(String detailsColor) {
		this._detailsColor = detailsColor;
	}
	public String getDetailsColor() {
		return _detailsColor;
	}
	
	private String _carrierNameEnd;
	public void setCarrierNameEnd(String carrierNameEnd) {
		this._carrierNameEnd = carrierNameEnd;
	}
	public String getCarrierNameEnd() {
		return _carrierNameEnd;
	}
	
	private String _longitudeEnd;
	public void setLongitudeEnd(String longitudeEnd) {
		this._longitudeEnd = longitudeEnd;
	}
	public String getLongitudeEnd() {
		return _longitudeEnd;
	}
	
	private String _latitudeEnd;
	public void setLatitudeEnd(String latitudeEnd) {
		this._latitudeEnd = latitudeEnd;
	}
	public String getLatitudeEnd() {
		return _latitudeEnd;
	}
	
	private  String _placeEnd;
	public void setPlaceEnd(String placeEnd) {
		this._placeEnd = placeEnd;
	}
	public String getPlaceEnd() {
		return _placeEnd;
	}
	
	private String _place;
	public void setPlace(String place) {
		this._place = place;
	}
	public String getPlace() {
		return _place;
	}
	
	private String _telephone;
	public void setTelephone(String telephone) {
		this._telephone = telephone;
	}
	public String getTelephone() {
		return _telephone;
	}
	
	private  String _telephoneEnd;
	public void setTelephoneEnd(String telephoneEnd) {
		this._telephoneEnd = telephoneEnd;
	}
	public String getTelephoneEnd() {
		return _telephoneEnd;
	}
	
	private String _titleEnd;
	public void setTitleEnd(String _titleEnd) {
		this._titleEnd = _titleEnd;
	}
	public String getTitleEnd() {
		return _titleEnd;
	}
	
	/**
	 * A primitive, so it defaults to false; the copy constructor carries it over.
	 */
	private boolean _hasFlightInfo;
	public void setHasFlightInfo(boolean hasFlightInfo) {
		this._hasFlightInfo = hasFlightInfo;
	}
	
	public boolean isHasFlightInfo() {
		return _hasFlightInfo;
	}	
}
