/*
 * Turns a transaction XML stream into a list of TransactionBean objects through callbacks from
 * AbstractSaxhandler. The start of a document creates a fresh list, and each transaction start tag
 * clears the per-transaction fields. Each closing child tag copies its text into the matching
 * field, and the transaction closing tag builds a bean from those fields and appends it. The
 * fields are state shared across callbacks, so they are meaningful only for child elements nested
 * in a transaction element. getData returns the list as it is filled.
 */
package com.elrezo.pia.data.transaction;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TransactionSaxHandler extends AbstractSaxhandler {
    

    public static final String ELEMENT_TRANSACTION = "transaction";
    
    /**
     * Names of the child elements. The date and amount are read from the normalized-date and
     * normalized-amount elements.
     */
    private static final String ELEMENT_ACCOUNT_ID = "account-id";
    private static final String ELEMENT_ACCOUNT_NAME = "account-name";
    private static final String ELEMENT_PROVIDER_NAME = "provider-name";
    private static final String ELEMENT_DESCRIPTION = "description";
    private static final String ELEMENT_DATE = "normalized-date";
    private static final String ELEMENT_AMOUNT = "normalized-amount";
    private static final String ELEMENT_AMOUNT_STRING = "amount-string";
    private static final String ELEMENT_IS_CREDIT = "is-credit";
    private static final String ELEMENT_CURRENCY = "currency";
        
    /**
     * Scratch fields for the transaction currently being read, reset at each transaction start
     * tag.
     */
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
     * Replaced at each document start, so a handler reused for a second document starts a new,
     * empty list.
     */
    private List<TransactionBean>_list; 
        
    @Override
    public void doStartDocument() {

        setData(new ArrayList<TransactionBean>());
    }
    

    @Override
    public void doStartElement(String namespaceURI, String localName,
                    String qName, Attributes atts) {

        // Only the transaction start tag needs handling here; child values are captured when their
        // elements close.
        if (ELEMENT_TRANSACTION.equals(localName)) {
            clearTransactionData();
        }
    }

    
    @Override
    protected void doEndElement(String elementName, String value) {
       
        // For example,
        // <transaction><account-id>7</account-id><is-credit>true</is-credit></transaction> yields
        // a bean with account id "7", isCredit true and every other string null. getData is
        // non-null here once doStartDocument has run.
        if (ELEMENT_TRANSACTION.equals(elementName)) {

            TransactionBean bean = new TransactionBean(_accountId,  _accountName, _providerName, _description, _date, _amount, _amountStr, _isCredit, _currency);
            getData().add(bean);           

        } else {
            
            // These are independent checks. An element whose name matches none of them is ignored,
            // and an element repeated inside one transaction keeps its last value.
            if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
                _accountId = value;
            }
            if (ELEMENT_ACCOUNT_NAME.equals(elementName)) {
                _accountName = value;
            }
            if (ELEMENT_AMOUNT.equals(elementName)) {
                _amount = value;
            }
            if (ELEMENT_AMOUNT_STRING.equals(elementName)) {
                _amountStr = value;
            }
            if (ELEMENT_CURRENCY.equals(elementName)) {
                _currency = value;
            }
            if (ELEMENT_PROVIDER_NAME.equals(elementName)) {
                _providerName = value;
            }
            if (ELEMENT_DESCRIPTION.equals(elementName)) {
                _description = value;
            }
            if (ELEMENT_DATE.equals(elementName)) {               
                _date = value;
            }           
            if (ELEMENT_IS_CREDIT.equals(elementName)) {
                try {
                    // Boolean.valueOf returns true only for "true" in any letter case. Any other
                    // text, including null, gives false.
                    _isCredit = Boolean.valueOf(value);
                } catch (Exception e) {             
                }
            }  
        }
    }
    
    /**
     * Resets every field so that values never carry over from one transaction to the next. For
     * example, a transaction with no currency element gets null instead of the previous
     * transaction's currency.
     */
    private void clearTransactionData(){
        
         _accountId = null;
         _accountName = null;
         _amount = null;
         _amountStr = null;         
         _providerName = null;
         _currency = null;
         _description = null;
         _date=null;
         _isCredit = false;

    }
    private void setData(List<TransactionBean>list){
        
        this._list = list;
    }
    /**
     * Returns the live list that beans are appended to, not a copy.
     */
    public List<TransactionBean>getData(){
        
        return _list;
    }
}
