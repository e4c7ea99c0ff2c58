/*
 * Builds a SecurityQuestionsBean from a SAX stream of question, questions-title and
 * questions-error elements. Title and error are buffered as their end events arrive. The bean is
 * created at the first question with the error seen so far, and each later question re-applies the
 * latest title. getData returns null when the document has no question element.
 */
package com.elrezo.pia.data.accounts;

import com.elrezo.android.data.AbstractSaxhandler;

public class SecurityQuestionsSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_QUESTION = "question";
	private static final String ELEMENT_QUESTION_TITLE = "questions-title";
	private static final String ELEMENT_QUESTION_ERROR = "questions-error";

	
	private SecurityQuestionsBean _securityQuestionsBean;
	private String _questionTitle;
	private String _questionError;

	@Override
	public Object getData() {
		return getSecurityQuestionsBean();
	}

	@Override
	public void doStartDocument() {	}

	@Override
	protected void doEndElement(final String elementName, String value) {
		if (ELEMENT_QUESTION.equals(elementName)) {
			addQuestion(value);
		} else if (ELEMENT_QUESTION_ERROR.equals(elementName)) {
			_questionError = value;
		} else if (ELEMENT_QUESTION_TITLE.equals(elementName)) {
			_questionTitle = value;
		}
	}

	private void addQuestion(final String question) {
		if(getSecurityQuestionsBean() == null) {
			// The error text is fixed at this point, so a questions-error that ends after the
			// first question never reaches the bean.
			setSecurityQuestionsBean(new SecurityQuestionsBean(_questionError));
		}
		
		getSecurityQuestionsBean().add(question);
		// Re-set on every question, so a title that ends between two questions is the one kept.
		getSecurityQuestionsBean().setQuestionTitle(_questionTitle);
		
	}
	
	public SecurityQuestionsBean getSecurityQuestionsBean() {
		return _securityQuestionsBean;
	}

	private void setSecurityQuestionsBean(
			SecurityQuestionsBean securityQuestionsBean) {
		_securityQuestionsBean = securityQuestionsBean;
	}
}
