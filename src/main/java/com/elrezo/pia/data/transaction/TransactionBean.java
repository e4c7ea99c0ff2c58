/*
 * Holds one parsed transaction as text fields that are set once through the constructor. The
 * setters are private, so no caller can change a bean after it is built. Every value stays the raw
 * string it arrived as. Only getNormalizedDate converts anything: it parses the stored date text
 * with the MM/dd/yy pattern and returns null when the text is absent or does not match.
 */
package com.elrezo.pia.data.transaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionBean {

    private String _accountId;
    private String _accountName;
    private String _amount;
    private String _amountStr;
    private String _currency;
    private String _date;
    private String _description;
    private boolean _isCredit;
    private String _providerName;
    /**
     * Each bean has its own formatter. The pattern expects a two-digit month, day and year
     * separated by slashes.
     */
    private DateFormat DateFormatter = new SimpleDateFormat("MM/dd/yy");

    /**
     * The arguments arrive in a different order from the field declarations. Each is handed to its
     * matching private setter with no check or conversion, so a null argument stays null.
     */
    public TransactionBean(String accountID, String accountName, String providerName, String description, String date,
                    String amount, String amountStr, boolean isCredit, String currency) {
        
        setAccountId(accountID);
        setAccountName(accountName);
        setProviderName(providerName);
        setDescription(description);
        setDate(date);
        setAmount(amount);
        setAmountStr(amountStr);
        setCredit(isCredit);
        setCurrency(currency);
    }


    private void setAccountName(String accountName) {
        this._accountName = accountName;
    }

    public String getAccountName() {
        return _accountName;
    }

    private void setAccountId(String accountId) {
        this._accountId = accountId;
    }

    public String getAccountId() {
        return _accountId;
    }

    private void setProviderName(String providerName) {
        this._providerName = providerName;
    }

    public String getProviderName() {
        return _providerName;
    }

    private void setDescription(String description) {
        this._description = description;
    }

    public String getDescription() {
        return _description;
    }

    private void setDate(String date) {
        this._date = date;
    }

    public String getDate() {
        return _date;
    }
    
    /**
     * Returns null rather than throwing, for both missing and malformed text. For example, a
     * stored date of "abc" makes parse throw ParseException, which is caught and turned into null,
     * so callers must handle a null result.
     */
    public Date getNormalizedDate() {
        
        Date date = null;
        
        try {
            
            //MM/dd/yy
            date = getDate() == null ? null : DateFormatter.parse(getDate());
        } catch (ParseException e) {
            
            date = null;
        }
                
        return date;
    }

    private void setAmount(String amount) {
        this._amount = amount;
    }

    public String getAmount() {
        return _amount;
    }
    
    private void setAmountStr(String amountStr) {
        this._amountStr = amountStr;
    }

    public String getAmountStr() {
        return _amountStr;
    }

    private void setCredit(boolean isCredit) {
        this._isCredit = isCredit;
    }

    public boolean isCredit() {
        return _isCredit;
    }

    private void setCurrency(String currency) {
        this._currency = currency;
    }

    public String getCurrency() {
        return _currency;
    }
}
