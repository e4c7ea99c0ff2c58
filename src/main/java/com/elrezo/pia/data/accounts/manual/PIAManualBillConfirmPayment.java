/*
 * Shows a confirmation screen for paying a manual bill and submits the payment. On creation it
 * sends a GET request for the payment details of the account passed in the intent. It parses the
 * XML reply with SAX into a ManualBillPaymentBean, shows that bean's amount and due date, and
 * keeps the bean in a field. Tapping the amount or date rows opens editor screens, and their
 * results overwrite the shown values. Pressing pay reads the two fields back, stores them in the
 * bean and sends them with the bean's notes and next-payment values through the API manager.
 */
package com.elrezo.pia.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PIAManualBillConfirmPayment extends PIAAbstractActivity implements
		View.OnClickListener {

	private static final String LOG_TAG = "PIAManualBillConfirmPayment";
	/**
	 * Null until the details reply is parsed; onClick both writes the chosen amount and date into
	 * it and reads notes and next-payment values from it, so paying relies on the fetch having
	 * succeeded first.
	 */
	private ManualBillPaymentBean bean;
	private static final String ACCOUNT_ID_EXTRA = "accountId";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.confirm_payment_layout);

		// The content stays hidden behind the spinner until populateBean swaps them; on a failed
		// fetch only the spinner is hidden.
		findViewById(R.id.confirmPaymentLayout).setVisibility(View.GONE);
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.add_account_title);

		super.doOnCreate(savedInstanceState);

		TextView titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("Confirm Payment");
		View payBtn = findViewById(R.id.payBtn);
		payBtn.setOnClickListener(this);

		// Asynchronous; the fields are filled later from the fetch callback.
		getPaymentDetails();

	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult requestCode=" + requestCode
				+ ", resultCode=" + resultCode);
		// Only results tagged RESULT_ADDED_MANUAL_BILL_PROP change the screen; each extra is
		// optional, so a result carrying only a date leaves the amount as it was.
		if (resultCode == PIAAddManualBillActivity.RESULT_ADDED_MANUAL_BILL_PROP) {
			Calendar calendar = (Calendar) data
					.getSerializableExtra("billDueDate");
			if (calendar != null) {
				TextView billDueDateValue = (TextView) findViewById(R.id.billDueDateValue);
				// The pattern gives two-digit month, day and year separated by slashes.
				billDueDateValue.setText(DateFormat
						.format("MM/dd/yy", calendar));
			}
			String billAmount = data
					.getStringExtra("billAmount");

			if (billAmount != null) {
				// An empty amount leaves both the shown amount and the currency symbol unchanged.
				if (!billAmount.equals("")) {
					TextView billAmountValue = (TextView) findViewById(R.id.billAmountDueValue);
					billAmountValue
							.setText(ViewUtil.formatForManualBills(billAmount));
					TextView amountCurrency = (TextView) findViewById(R.id.amountCurrency);
					amountCurrency.setText("$");
				}
			}
		}
	}

	public void handleOnClick(View view) {
		try {
			ViewGroup v = (ViewGroup) view;
			// Rows are told apart by id: the amount row opens the amount editor seeded with the
			// currently shown amount text.
			if (view.getId() == R.id.amountDue) {
				reportEventGoogle(getScreenId(), "Amount", "", 0);
				TextView valueView = (TextView) findViewById(R.id.billAmountDueValue);
				Intent intent = PIAManualBillAmountDueActivity
						.getCreationIntentForPayment(this, valueView.getText()
								.toString());
				startActivity(intent);
			} else if (view.getId() == R.id.dueDate) {
				reportEventGoogle(getScreenId(), "Date", "", 0);
				// The date text is the clicked group's second child; if it is empty or fails to
				// parse with s_format, the picker is opened on the current date and time.
				String value = ((TextView) v.getChildAt(1)).getText()
						.toString();
				Calendar cal = Calendar.getInstance();
				if (value != null) {
					try {
						if (!value.equals("")) {
							cal.setTime(PIAAddManualBillActivity.s_format
									.parse(value));
						}
					} catch (Exception e) {
						ClientLog.e(LOG_TAG, "Error. could not parse " + value, e);
					}
				}
				Intent intent = PIAManualBillChooseDueDateActivity
						.getCreationIntentForPayment(this, cal);
				startActivity(intent);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error", e);
		}
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public void onClick(View v) {
		final PIAManualBillConfirmPayment payment = this;
		ServiceCaller callback = new ServiceCaller() {

			@Override
			public void success(Object data) {
				hideWaitDialog();
				Intent intent = PIAManualBillDetailsActivity
						.getCreationAfterPayment(payment, getBean());
				startActivity(intent);
				// After a successful payment it opens the details screen with the updated bean,
				// calls update on ALL_DATA_URI with no values, and finishes so this screen leaves
				// the back stack.
				getContentResolver().update(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null, null);
				finish();
			}

			@Override
			public void failure(Object data, String errorMsg) {
				hideWaitDialog();
				ClientLog.d(LOG_TAG, "Error! " + errorMsg);
				// The screen stays open after a failure, so the user can press pay again.
				Toast.makeText(payment, "Failed to mark as paid due to " + errorMsg,
						Toast.LENGTH_LONG).show();
			}
		};

		showWaitDialog("Marking as paid...");
		// "0" is sent for any field whose view cannot be found.
		String amountToPay = "0";
		TextView amountToPayView = (TextView) findViewById(R.id.billAmountDueValue);
		if (amountToPayView != null)
			amountToPay = amountToPayView.getText().toString();

		String dueDateToPay = "0";
		TextView dueToPayView = (TextView) findViewById(R.id.billDueDateValue);
		if (dueToPayView != null)
			dueDateToPay = dueToPayView.getText().toString();
		reportEventGoogle(getScreenId(), "Done", "",0);

		// The bean is updated before the request so the details screen opened on success shows the
		// submitted amount and date.
		getBean().setAmountToPay(amountToPay);
		getBean().setDueDate(dueDateToPay);
		getAPIManagerInstance().payManualBill(this, getHandler(),
				amountToPay, dueDateToPay, getNotes(),
				getAccountID(), getNextPayment(), getNextDate(), callback);

	}

	private void getPaymentDetails() {
		final PIAManualBillConfirmPayment payment = this;
		ServiceCaller callback = new ServiceCaller() {

			@Override
			public void success(Object data) {
				String xmlContent = (String) data;
				ManualBillPaymentSaxHandler handler = new ManualBillPaymentSaxHandler();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				StringReader listXmlStream = new StringReader(xmlContent);
				try {
					SAXParser sp;
					sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// Keep external entities out where the parser allows it
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						ClientLog.d(LOG_TAG, "entity features not supported");
					}
					xr.setContentHandler(handler);
					xr.parse(new InputSource(listXmlStream));
				} catch (Exception e) {
					// Parse errors are only logged; handler.getData() is still used below, so
					// whatever the handler collected before the error is what gets shown.
					ClientLog.e(LOG_TAG, "Error!", e);
				} finally {
					if (listXmlStream != null)
						listXmlStream.close();
				}

				ManualBillPaymentBean bean = handler.getData();
				populateBean(bean);
				setBean(bean);
				return;
			}

			@Override
			public void failure(Object data, String errorMsg) {
				ClientLog.e(LOG_TAG, "Error! " + errorMsg);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				Toast.makeText(payment, errorMsg,
						Toast.LENGTH_LONG).show();

			}
		};
		// The account id is appended as the only query parameter, without URL encoding.
		String url = com.elrezo.android.manager.LoginManager.commonServer
				+ "/mobile/bills/getManualBillPaymentDetails.htm?" + "accountID="
				+ getAccountID();

		HttpGet getMethod = NetworkManager.createGetRequest(url,
				getUserAgent(this));
		getNetworkManagerInstance().runUrl(this, this.getHandler(), getMethod,
				null, null, callback);

	}

	/**
	 * Copies the amount due and due date into the two fields that onClick later reads back as the
	 * values to pay.
	 */
	protected void populateBean(ManualBillPaymentBean bean) {
		findViewById(R.id.confirmPaymentLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);
		TextView billAmountDueValue = (TextView) this
				.findViewById(R.id.billAmountDueValue);
		billAmountDueValue.setText(bean.getAmountDue());

		TextView billDueDateValue = (TextView) this
				.findViewById(R.id.billDueDateValue);
		billDueDateValue.setText(bean.getDueDate());

	}

	private String getAccountID() {
		// Set by getCreationIntent; null if the activity was started without that extra.
		return ((Intent) getIntent())
				.getStringExtra(ACCOUNT_ID_EXTRA);
	}

	public static Intent getCreationIntent(Activity context, String accountId) {
		Intent intent = new Intent(context,
				PIAManualBillConfirmPayment.class);
		intent.putExtra(ACCOUNT_ID_EXTRA, accountId);
		return intent;
	}

	private String getNextDate() {
		return getBean().getNextPaymentDate();
	}

	private String getNextPayment() {
		return getBean().getNextPaymentAmount();
	}

	private String getNotes() {
		return getBean().getNotes();
	}

	@SuppressWarnings("unused")
	private String getDueDate() {
		return getBean().getDueDate();
	}

	@SuppressWarnings("unused")
	private String getAmount() {
		return getBean().getAmountDue();
	}

	public void setBean(ManualBillPaymentBean bean) {
		this.bean = bean;
	}

	public ManualBillPaymentBean getBean() {
		return bean;
	}

	@Override
	public String getScreenId() {
		// Also used as the event category in every reportEventGoogle call on this screen.
		return "/ManualBills/ConfirmPayment/Details";
	}

}
