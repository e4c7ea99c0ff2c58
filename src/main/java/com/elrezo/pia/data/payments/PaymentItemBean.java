package com.elrezo.pia.data.payments;

import com.elrezo.android.ClientLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents single bill item for a payment summary screen. 
 */
public class PaymentItemBean implements Serializable {
    /**
     * Keep this id unchanged when fields change compatibly, or previously serialized instances
     * stop deserializing.
     */
    private static final long serialVersionUID = 1L;
    private String billKey;
    private String accountID;
    private String title;
    private String description;
    private String normalizedDate;
    private String value;
    private String currency;
    private String min;
    private String type;
    private String message;
    private String messageColor;    
    private String category;
    private String isStatusOK;
    /**
     * One formatter is shared by all instances. SimpleDateFormat keeps parse state, so
     * getDueDateAsDate must not run on two threads at once. In MM/dd/yy a two-digit year is placed
     * within 80 years before and 20 years after the current date.
     */
    private static SimpleDateFormat dateFormater = new SimpleDateFormat("MM/dd/yy");
    private static String LOG_TAG = "PaymentItemBean";
    /**
     * Kept as text. The payments screen treats only "true", in any case, as a manual bill.
     */
    private String manual;

    /**
     * Creates a bill item with its main fields set.
     * All additional data should be then set via respective setter methods any after the
     * instance is created.
     * @param billKey - bill identification
     * @param accountID - account identification, owning the related bill
     * @param title - bill title
     * @param description - bill description
     * @param normalizedDate - bill's due date
     * @param value - bill's value
     * @param currency - bill's value currency
     * @param manual - whether the bill was entered manually
     */
    public PaymentItemBean(String billKey, String accountID, String title,
			String description, String normalizedDate, String value,
			String currency, String manual) {
    	// Category, type, message, messageColor, min and isStatusOK stay null until their setters
    	// are called.
    	super();
    	setBillKey(billKey);
    	setAccountID(accountID);
    	setTitle(title);
    	setDescription(description);
    	setNormalizedDate(normalizedDate);
    	setValue(value);
    	setCurrency(currency);
    	setManual(manual);
    }

    /**
     * Initializes an empty object. To use, user should take care to initialize all the required fields.
     */
    public PaymentItemBean() {
        super();
    }


    public void setBillKey(String billKey) {
		this.billKey = billKey;
	}

	public String getBillKey() {
		return billKey;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
    
    /**
     * Returns null when the date is null or does not parse; the error is logged, not thrown. The
     * formatter is lenient, so out-of-range fields roll over, and text after a matched date is
     * ignored.
     */
    public Date getDueDateAsDate() {
    	Date result = null;;
    	try {
    		if (getNormalizedDate() != null) {
				result = dateFormater.parse(getNormalizedDate());
    		}
    	}
    	catch(Exception ex) {
    		ClientLog.e(LOG_TAG, "Error parsing "+getNormalizedDate());
    	}
    	return result;
    }
    
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setNormalizedDate(String normalizedDate) {
		this.normalizedDate = normalizedDate;
	}

	public String getNormalizedDate() {
		return normalizedDate;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessageColor(String messageColor) {
		this.messageColor = messageColor;
	}

	public String getMessageColor() {
		return messageColor;
	}

	public void setManual(String manual) {
		this.manual = manual;
	}

	public String getManual() {
		return manual;
	}

	public void setIsStatusOK(String isStatusOK) {
		this.isStatusOK = isStatusOK;
	}

	public String getIsStatusOK() {
		return isStatusOK;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMin() {
		return min;
	}
}
