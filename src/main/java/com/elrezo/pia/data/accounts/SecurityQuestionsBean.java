/*
 * Holds security question strings as an ArrayList, plus an error text fixed at construction and a
 * title that can be set later.
 */
package com.elrezo.pia.data.accounts;

import java.util.ArrayList;

public class SecurityQuestionsBean extends ArrayList<String>{
	
	private String _errorText;
	private String _questionTitle;
	
	public SecurityQuestionsBean(String errorText) {
		setErrorText(errorText);
	}
	
	public String getErrorText() {
		return _errorText;
	}
	
	/**
	 * Private, so the error text can only come through the constructor.
	 */
	private void setErrorText(String errorText) {
		_errorText = errorText;
	}
	
	public void setQuestionTitle(String questionTitle) {
		_questionTitle = questionTitle;
	}
	
	public String getQuestionTitle() {
		return _questionTitle;
	}

}
