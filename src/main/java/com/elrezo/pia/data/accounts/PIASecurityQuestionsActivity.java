package com.elrezo.pia.data.accounts;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.LoginActivity;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/***
 * In case of security questions during account credentials submit, 
 * this class receives the questions xml, parses it and prompts the questions to the user.
 * Upon completion it submits results to server. 
 *
 *
 */
public class PIASecurityQuestionsActivity extends PIAAbstractActivity implements View.OnClickListener, View.OnKeyListener{

	private static final String LOG_TAG = "PIASecurityQuestionsActivity";
	private static final String ACCOUNT_ID = "account_id";
	private static final String ATTRIBUTE_XML = "attribute_xml";

	// for google analytics
	private String _screenId;

	/**
	 * This id changes to the fixed-option one in buildLayout when the server sends an error text.
	 */
	public PIASecurityQuestionsActivity(){
		super();
		_screenId = "/AddAccount/Login/SecurityQuestion";
	}


	@Override
	protected void doOnServiceConnected(int serviceID) {

		Intent intent = getIntent();
		String rawXml = getXmlFromIntent(intent);
		ClientLog.d(LOG_TAG, "doOnServiceConnected started with rawXml=" + rawXml);

		SecurityQuestionsBean bean = null;

		// A bare '&' makes the SAX parse fail for this provider's xml, so each bare '&' is replaced.
		// For example, "A&B" becomes "A&amp;B", while existing entities such as "&lt;" are kept.
		rawXml = rawXml != null && rawXml.toLowerCase().contains("H&R Block".toLowerCase()) ? rawXml.replaceAll("&(?!(?:amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;") : rawXml;

		InputSource is = new InputSource(new StringReader(rawXml));

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try{

			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// External entities are not resolved. A parser that does not recognize a feature
			// throws here, and parsing continues without it.
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			SecurityQuestionsSaxHandler handler = new SecurityQuestionsSaxHandler();
			xr.setContentHandler(handler);
			xr.parse(is);
			bean = handler.getSecurityQuestionsBean();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		} finally {
			if (is.getCharacterStream() != null){
				try {
					is.getCharacterStream().close();
				} catch (Exception e) {

				}
			}
		}

		if (bean != null){
			buildLayout(bean);
		}


	}


	/***
	 * Builds the layout prompting the security questions form the bean
	 * 
	 * @param bean
	 */
	private void buildLayout(SecurityQuestionsBean bean) {
		setContentView(R.layout.pia_security_questions);

		findViewById(R.id.submitButton).setOnClickListener(this);
		ViewGroup main = (ViewGroup)findViewById(R.id.questionsContainer);

		String title = bean.getQuestionTitle();
		if (title != null){
			TextView titleTextView = new TextView(this);
			titleTextView.setTextAppearance(this, R.style.PageonceText);
			titleTextView.setText(title);
			main.addView(titleTextView);
		}

		String errorText = bean.getErrorText();
		if(errorText != null){
			_screenId = "/AddAccount/Login/FixedOptionQuestion";

			TextView errorTextView = new TextView(this);
			errorTextView.setTextAppearance(this, R.style.PageonceText);
			errorTextView.setText(errorText);
			errorTextView.setTextColor(Color.RED);
			main.addView(errorTextView);
		}

		// Children are added as title, then error, then question/answer pairs. onClick reads the
		// EditTexts in child order, so answers keep the order of the questions.
		int len = bean == null ? 0 : bean.size();
		for (int i=0; i<len; i++){
			String question = bean.get(i);				
			question = breakLines(question);

			TextView textView = new TextView(this);
			textView.setTextAppearance(this, R.style.PageonceText);
			textView.setText(question);
			main.addView(textView);

			EditText answerEditText = new EditText(this);
			answerEditText.setOnKeyListener(this);
			main.addView(answerEditText);
			
		}
	}

	/***
	 * converts line breaks in the plain text from server to android style
	 * 
	 * @param question
	 * @return
	 */
	private String breakLines(String question) {
		// The server marks line breaks with "##br##".
		return question.replaceAll("##br##", "\n");
	}

	/***
	 * called when the Done button is clicked after getting the answers - sends the answers back to server. 
	 */
	public void onClick(View view) {
		ViewUtil.hideKeyboard(this, view);
		reportEventGoogle(getScreenId(), "Done", "", 0);
		String validationErrorMessage = validate(); 		
		// Nothing is sent while any answer box is empty.
		if ( validationErrorMessage == null){
			StringBuffer strAnswersXml = new StringBuffer();
			ViewGroup main = (ViewGroup)findViewById(R.id.questionsContainer);
			int len = main.getChildCount();
			strAnswersXml.append("<answers>");
			for (int i=0; i<len; i++){
				View child = main.getChildAt(i);
				if (child instanceof EditText){
					// collect input from user
					ViewUtil.hideKeyboard(this, child);
					String userAnswer = ((EditText)child).getText().toString();
					// Answers are escaped so that "<" or "&" cannot break the answers xml. For
					// example, "a<b" is sent as "a&lt;b".
					strAnswersXml.append("<answer>").append(TextUtils.htmlEncode(userAnswer)).append("</answer>");
				}
			}					
			strAnswersXml.append("</answers>");

			// submit answer
			String accountID = getAccountIDFromIntent(this.getIntent());

			final Context activity = this;
			ServiceCaller caller = new ServiceCaller(){

				public void success(Object output) {
					ClientLog.d(LOG_TAG, "recieve success from answerSecurityQuestions");
					hideWaitDialog();
					setResult(RESULT_OK);
					finish();
				}

				// On failure the screen closes without RESULT_OK after showing the message.
				public void failure(Object output, String message) {
					LoginActivity.alert(activity, null, (String)message);
					hideWaitDialog();
					ClientLog.e(LOG_TAG, "Error! " + message);
					finish();
				}

			};

			ClientLog.d(LOG_TAG, "sending answer");
			showWaitDialog("Processing your data...");
			getAPIManagerInstance().answerSecurityQuestions(this, getHandler(), accountID, strAnswersXml.toString(), caller);
		} else {
			LoginActivity.alert(this, null, validationErrorMessage);
		}
	}

	/***
	 * validates all the answers are entered and not empty.
	 * 
	 * @return
	 */
	private String validate() {
		ViewGroup main = (ViewGroup)findViewById(R.id.questionsContainer);
		int len = main.getChildCount();
		for (int i=0; i<len; i++){
			View child = main.getChildAt(i);
			if (child instanceof EditText){
				String userAnswer = ((EditText)child).getText().toString();
				// Only an exactly empty answer is rejected. An answer of a single space passes.
				if ("".equals(userAnswer)) return "Missing information";
			}
		}

		return null;
	}

	public static Intent getCreationIntent(Context activity, String accountID, String xml){
		Intent result =new Intent(activity, PIASecurityQuestionsActivity.class);
		result.putExtra(ACCOUNT_ID, accountID);
		result.putExtra(ATTRIBUTE_XML, xml);	

		return result;				
	}

	/***
	 * returns the xml in the extra of the intent 
	 * @param intent
	 * @return
	 */
	private String getXmlFromIntent(Intent intent) {
		String result = "";
		Bundle extras = intent.getExtras();
		// Without extras the result is "". When extras exist but the key is missing, getString
		// returns null.
		result = extras == null ? "" : extras.getString(ATTRIBUTE_XML);

		return result;	
	}

	/***
	 * returns the account id passed as extra in the intent
	 * @param intent
	 * @return
	 */
	private String getAccountIDFromIntent(Intent intent) {
		String result = "";
		Bundle extras = intent.getExtras();
		result = extras == null ? "" : extras.getString(ACCOUNT_ID);

		return result;	
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	/***
	 * Handles the case when enter key is pressed on the keyboard. In this case the action is the same as clicking Done button.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter in any answer box submits all answers, the same as the Done button.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			ClientLog.e(LOG_TAG, "enter pressed");
			onClick(v);
			ViewUtil.hideKeyboard(this, v);
			return true;
		}
		return false;
	}



	public String getScreenId() {
		return _screenId;
	}
}
