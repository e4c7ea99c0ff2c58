package com.elrezo.pia.data.accounts.add;

import java.util.ArrayList;

/**
 * A list of classification questions with a common title.
 *
 */
public class ClassificationBean extends ArrayList<ClassificationQuestionBean> {

	/**
	 * Title above all questions; the handler sets it again after each question item.
	 */
	private String _questionTitle;
	
	public void setQuestionTitle(String questionTitle) {
		_questionTitle = questionTitle;
	}
	
	public String getQuestionTitle() {
		return _questionTitle;
	}
}
