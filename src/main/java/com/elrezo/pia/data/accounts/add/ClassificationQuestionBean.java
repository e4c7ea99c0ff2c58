/*
 * Holds one parsed question: its text, the previously given answer value and its options, all set
 * once through the constructor. The options list is null when the question had no answer-option
 * elements, and callers check for that.
 */
package com.elrezo.pia.data.accounts.add;

import java.util.ArrayList;

public class ClassificationQuestionBean {

	private ArrayList<ClassificationOptionBean> _options;
	
	private String _question;
	
	private String _answer;
	 
	public ClassificationQuestionBean (String question, String answer, ArrayList<ClassificationOptionBean> options) {
		setQuestion (question);
		setAnswer (answer);
		setOptions (options);
	}	

	public String getQuestion() {
		return _question;
	}

	private void setQuestion(String question) {
		this._question = question;
	}

	public String getAnswer() {
		return _answer;
	}

	private void setAnswer(String answer) {
		this._answer = answer;
	}

	public ArrayList<ClassificationOptionBean> getOptions() {
		return _options;
	}

	private void setOptions(ArrayList<ClassificationOptionBean> options) {
		this._options = options;
	}
	
}
