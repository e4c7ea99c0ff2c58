package com.elrezo.android;

/**
 * The class provides methods to check fields values.
 */
public class InputValidator {
	
	/**
	 * Validate field value by fixed symbols.
	 * @param userString string to check
	 * @param fieldLabel label of field
	 * @param maxLength the maximum length of string
	 * @return the error message, or null if the value is valid.
	 */
	public static String validateInputText(String userString,String fieldLabel, int maxLength){
		String result=null;
		if( userString.indexOf('<') !=-1 ||
		    userString.indexOf('>') !=-1 ||
		    userString.indexOf('#') !=-1 ||
		    userString.indexOf('%') !=-1 ||						    	
				userString.indexOf('\"') !=-1 ||
				userString.indexOf('(') !=-1 ||
				userString.indexOf(')') !=-1 ||
				userString.indexOf(';') !=-1 ||
				userString.indexOf('+') !=-1 ||
				userString.indexOf('&') !=-1){
		       		result= fieldLabel + ": " + "< > # % \" ' ( ) ; : + - and & characters are not allowed";
		}else{
			if(userString.length() > maxLength){
				result= fieldLabel + ": " + "field is too long";							
			}
		}
		return result;
	}
	
	/**
	 * Validate field value by max length and emptiness.
	 */
	public static String validateMinMaxLength(String value, int maxLength, String fieldLabel){
		String result=null;
		if(value.length()>maxLength){
	    	result=fieldLabel + ": " + "field is too long";
        }else if(value.length()==0){
	    	result=fieldLabel + ": " + "field is empty";
        }
		return result;
	}
}
