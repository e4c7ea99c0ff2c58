/*
 * Builds a ClassificationBean from question XML as SAX events arrive. Document start creates a new
 * bean, and each question-item start clears the per-question fields. Each answer-option start
 * appends a name/value option, and the text of question, answer and questions-title is captured as
 * those elements end. When a question-item ends, its fields become a ClassificationQuestionBean
 * appended to the bean, which getData and getClassificationBean return.
 */
package com.elrezo.pia.data.accounts.add;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ClassificationSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_ANSWER_OPTION = "answer-option";

	private static final String ELEMENT_QUESTION = "question";

	private static final String ELEMENT_ANSWER = "answer";

	private static final String ELEMENT_QUESTION_ITEM = "question-item";

	private static final String ELEMENT_QUESTION_TITLE = "questions-title";
	
	private String _question;

	private String _answer;

	private ArrayList<ClassificationOptionBean> _options;

	private ClassificationBean _classificationBean;

	private String _questionTitle;

	@Override
	public Object getData() {
		return getClassificationBean();
	}

	/**
	 * Occurs when document starts (is opened).
	 */
	@Override
	public void doStartDocument() {
		setClassificationBean(new ClassificationBean());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {

		if (ELEMENT_QUESTION_ITEM.equals(localName)) {
			clearQuestionData();
		} else if (ELEMENT_ANSWER_OPTION.equals(localName)) {
			String optionName = atts.getValue("name");
			String optionValue = atts.getValue("value");
			ClassificationOptionBean optionBean = new ClassificationOptionBean(
					optionName, optionValue);
			// The options list is created lazily per item, so a question without answer-option
			// elements keeps a null list.
			_options = addOption(_options, optionBean);
		}
	}

	/**
	 * Adds an option to the options array
	 * 
	 * @param options
	 * @param optionBean
	 * @return an array of options
	 */
	private ArrayList<ClassificationOptionBean> addOption(
			ArrayList<ClassificationOptionBean> options,
			ClassificationOptionBean optionBean) {
		if (options == null) {
			options = new ArrayList<ClassificationOptionBean>();
		}

		options.add(optionBean);
		return options;
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_QUESTION_ITEM.equals(elementName)) {
			ClassificationQuestionBean bean = new ClassificationQuestionBean(
					_question, _answer, _options);
			getClassificationBean().add(bean);
			// Each finished item overwrites the shared title with the current _questionTitle.
			// Because that field is cleared at every item start, only a questions-title ending
			// inside the current item reaches the bean, and the last item decides the final title.
			getClassificationBean().setQuestionTitle(_questionTitle); 

		}
		if (ELEMENT_QUESTION.equals(elementName)) {
			_question = value;
		}
		if (ELEMENT_ANSWER.equals(elementName)) {
			_answer = value;
		} else if (ELEMENT_QUESTION_TITLE.equals(elementName)) {
			_questionTitle = value;
		}
	}

	/**
	 * Initializes member fields to be ready for next question.
	 */
	private void clearQuestionData() {
		_question = null;
		_answer = null;
		_options = null;
		_questionTitle = null;
	}

	public ClassificationBean getClassificationBean() {
		return _classificationBean;
	}

	private void setClassificationBean(ClassificationBean classificationBean) {
		this._classificationBean = classificationBean;
	}

}
