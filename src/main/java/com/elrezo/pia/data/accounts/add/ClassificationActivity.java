/*
 * Shows a screen of multiple-choice questions read from XML in the launch intent, then sends the
 * chosen answers back through the API manager. getCreationIntent packs an account id and the
 * question XML into extras. Once the service connects, doOnServiceConnected parses the XML with
 * ClassificationSaxHandler, and buildLayout adds a title, then one text view and one spinner per
 * question, to the questions container. onClick walks that container, turns each spinner's
 * selected option value into an answers XML string, and submits it with the account id; the
 * request callback then ends the activity.
 */
package com.elrezo.pia.data.accounts.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.LoginActivity;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClassificationActivity extends PIAAbstractActivity implements OnClickListener {

	 private static final String ATTRIBUTE_XML = "attribute_xml";
	 private static final String ATTRIBUTE_ACCOUNT_ID = "account_id";

	@Override
	protected void doOnServiceConnected(int serviceID) {
		Intent intent = getIntent();
		String xml = getXmlFromIntent(intent);
		ClassificationBean classificationBean = null;
		StringReader reader = new StringReader(xml);

		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// Do not resolve external entities where the parser supports switching them off
		try {
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		// If parsing throws for any reason, including empty or malformed XML, the exception is
		// swallowed and classificationBean stays null, so buildLayout shows only an empty title
		// and the submit button.
		try {

			SAXParser saxParser = saxParserFactory.newSAXParser();

			XMLReader xmlReader = saxParser.getXMLReader();
			ClassificationSaxHandler saxHandler = new ClassificationSaxHandler();
			xmlReader.setContentHandler(saxHandler);
			xmlReader.parse(new InputSource(reader));
			classificationBean = saxHandler.getClassificationBean();

		} catch (Exception e) {

		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		buildLayout(classificationBean);
	}

	private void buildLayout(ClassificationBean classificationBean) {
		setContentView(R.layout.pia_security_classification);
		findViewById(R.id.submitButton).setOnClickListener(this);
		// Children are added strictly as title, then question text and spinner per question;
		// onClick relies on the spinners being the only Spinner children and in question order to
		// line answers up with questions.
		ViewGroup questionsContainer = (ViewGroup) findViewById(R.id.questionsContainer);

		String questionTitle = classificationBean == null ? null : classificationBean.getQuestionTitle();
		TextView textView = new TextView(this);
		textView.setTextAppearance(this, R.style.PageonceText);
		textView.setText(questionTitle);
		questionsContainer.addView(textView);

		int len = classificationBean == null ? 0 : classificationBean.size();

		for (int i = 0; i < len; i++) {
			ClassificationQuestionBean bean = classificationBean.get(i);
			String answer = bean.getAnswer();
			String question = bean.getQuestion();
			// The XML marks line breaks in question text as ##br##, which breakLines turns into
			// newlines.
			question = breakLines(question);

			textView = new TextView(this);
			textView.setTextAppearance(this, R.style.PageonceText);
			textView.setText(question);
			questionsContainer.addView(textView);

			Spinner answerView = new Spinner(this);
			Object[] options = new Object[bean.getOptions() == null ? 0 : bean.getOptions().size()];
			int optionsLen = (bean == null) || (bean.getOptions() == null) ? 0
					: bean.getOptions().size();

			// Preselects the option whose value equals the saved answer; if several match, the
			// last one wins, and with no match or a null answer the first option stays selected.
			// Example: values A, B, C with answer B give selection 1.
			int selectedOption = 0;
			for (int j = 0; j < optionsLen; j++) {
				ClassificationOptionBean optionBean = bean.getOptions().get(j);
				options[j] = optionBean;
				if (optionBean.getValue().equals(answer)) {
					selectedOption = j;
				}
			}
			// The spinner shows each option through toString, which ClassificationOptionBean
			// answers with its name, while getAnswerText reads the value back from the selected
			// item.
			ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object> (this, android.R.layout.simple_spinner_item, options);
			answerView.setAdapter(arrayAdapter);
			answerView.setSelection(selectedOption);
			questionsContainer.addView(answerView);
		}
	}

	private String breakLines(String question) {
		// replaceAll treats its pattern as a regular expression, but ##br## has no special
		// characters, so it matches literally.
		return question.replaceAll("##br##", "\n");
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		String err;
		if ((err = validate()) == null) {
			StringBuffer answersXml = new StringBuffer();
			ViewGroup questionsContainer = (ViewGroup) findViewById(R.id.questionsContainer);
			int len = questionsContainer.getChildCount();
			
			// Example: spinners set to values 1 and x&y produce
			// <answers><answer>1</answer><answer>x&amp;y</answer></answers>; the title and
			// question TextViews are skipped.
			answersXml.append("<answers>");
			for (int i = 0; i < len; i++) {
				View child = questionsContainer.getChildAt(i);
				if (child instanceof Spinner) {					
					ViewUtil.hideKeyboard(this, child);
					Spinner answerView = (Spinner) child;
					String answer = getAnswerText(answerView);
					answersXml.append("<answer>").append(answer == null ? null : TextUtils.htmlEncode(answer)).append("</answer>");
					
				}

			}
			answersXml.append("</answers>");
			
			String accountID = getAccountIDFromIntent(getIntent());
			// Kept so the anonymous callback can pass this activity to the alert.
			final ClassificationActivity activity = this;
			
			// On success the caller receives RESULT_OK; on failure the description from the
			// request is shown in an alert before the activity finishes.
			ServiceCaller caller = new ServiceCaller() {
			
				public void success(Object data) {
					ClassificationActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}
			
				public void failure(Object data, String description) {
					LoginActivity.alert(activity, null, description);
					finish();
				}			
			};
			
			getAPIManagerInstance().answerClassificationQuestions (this, getHandler(), accountID, answersXml.toString(), caller);
			return;
		} else {

	        LoginActivity.alert(this, null, err);

		}

	}

	private String getAnswerText(Spinner answerView) {
		ClassificationOptionBean answerOption = (ClassificationOptionBean) answerView.getSelectedItem();
		// A spinner with no options has no selected item, so an empty answer is sent for it.
		if (answerOption == null) {
			return "";
		}
		String answer = answerOption.getValue();
		return answer;
	}

	/**
	 * Validates the answers.
	 * 
	 * @return an error message, or null when the answers are valid
	 */
	private String validate() {
		return  null;
	}

	/**
	 * Creates an intent for starting this activity.
	 *
	 * @param context
	 * @param accountID
	 * @param xml
	 *            the classification questions xml.
	 * @return intent.
	 */
	public static Intent getCreationIntent(Context context, String accountID, String xml) {
		Intent intent = new Intent(context, ClassificationActivity.class);
		intent.putExtra(ATTRIBUTE_ACCOUNT_ID, accountID);
		intent.putExtra(ATTRIBUTE_XML, xml);
		return intent;
	}


	private String getXmlFromIntent(Intent intent) {
		final Bundle bundle = intent.getExtras();
		// Both intent readers fall back to an empty string when the intent carries no extras at
		// all.
		return (bundle == null ? "" : bundle.getString(ATTRIBUTE_XML));
	}
	
	private String getAccountIDFromIntent(Intent intent) {
		final Bundle bundle = intent.getExtras();
		return (bundle == null ? "" : bundle.getString(ATTRIBUTE_ACCOUNT_ID));
	}

	public String getScreenId() {
		return "/ClassificationActivity";
	}


}
