/*
 * Checks whether an XML string contains a test substring set at construction or later through the
 * setter; a null XML string gives false.
 */
package com.elrezo.pia;

public class GeneralXmlProcessor {
	private final static String LOG_TAG = "GeneralXmlProcessor";
	private String strToTest = null;
	
	public GeneralXmlProcessor(String testString){
		setStrToTest(testString);
	}
	
	public Boolean process(String xml) {
		if (xml != null) {
			if (xml.indexOf(getStrToTest()) >= 0)
				return true; 
		}
		return false;
	}
	
	public void setStrToTest(String str){
		this.strToTest = str;
	}
	
	public String getStrToTest(){
		return this.strToTest;
	}
}
