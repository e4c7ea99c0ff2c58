/*
 * Runs the form screen for adding or editing a manual bill, choosing between the two by the mode
 * string in the launching intent. In edit mode, a serialized ManualBillBean from the intent fills
 * the visible labels and the hidden type tag, repeat tag, repeat interval, auto-pay flag and
 * account id. Tapping a row opens a field screen seeded with the shown value, and
 * doOnActivityResult writes each returned value into both the label and the matching hidden field.
 * The Done button checks the labels, then sends the hidden tags and label texts to addManualBill
 * or editManualBill. On success it refreshes the shared data URIs, opens the bill details and
 * finishes.
 */
package com.elrezo.pia.data.accounts.manual;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.PIAApplication;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.r.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PIAAddManualBillActivity extends AbstractActivity implements
		View.OnClickListener {
	/**
	 * Used as the tag on every ClientLog call in this class.
	 */
	private static final String LOG_TAG = "PIAAddManualBillActivity";

	public static final String ADD_MODE = "add";
	public static final String EDIT_MODE = "edit";
	/**
	 * Public extra names; only MANUAL_BILL_MODE is read here, and it must hold ADD_MODE or
	 * EDIT_MODE.
	 */
	public static final String EXISTING_VALUE = "exisVal";
	/**
	 * Settings key read by isNotAllowedToAdd; false is the default when the key was never stored.
	 */
	public static final String HAS_ONE_MANUAL_BILL = "hasManual";
	public static final String MANUAL_BILL_MODE = "manualBillMode";
	/**
	 * Private extra key; only the three-argument getCreationIntent sets it, so only intents built
	 * by that overload carry a bean.
	 */
	private static final String BILL_BEAN_FOR_EDIT = "beanForEdit";

	/**
	 * Parses the due-date label in handleOnClick; its pattern must match the "MM/dd/yy" that
	 * doOnActivityResult uses to write that label, or parsing falls back to today.
	 */
	public static final SimpleDateFormat s_format = new SimpleDateFormat(
			"MM/dd/yy");

	/**
	 * Result code that doOnActivityResult requires before it reads any returned extras; other
	 * result codes leave the form unchanged.
	 */
	public static final int RESULT_ADDED_MANUAL_BILL_PROP = 1114;

	/**
	 * Server-side values sent with the add or edit call, kept apart from the labels the user sees
	 * (e.g. label "Every two weeks" is sent as tag "WEEK" with interval "2").
	 */
	private String _repeatTag = null;
	private String _repeatInterval = null;
	private String _typeTag = null;
	private boolean _isAutoPay;
	/**
	 * Text of the notice shown in add mode by doOnCreate.
	 */
	private static final String LIMITED_TIME_TEXT = "BillKeeper is offering the ability to add manual bills for FREE for a limited time -- a feature that usually costs $0.99/month.";

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set, which is why this
		// step comes before super.onCreate.
		ClientLog.d(LOG_TAG, "onCreate");
		try {
			// Only edit mode asks for the custom title bar that proceedOnCreate later fills with
			// R.layout.add_account_title.
			if (isEditMode()) {
				this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * The notice dialog does not stop the form: proceedOnCreate still runs and the form stays
	 * usable after the dialog is closed.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "doOnCreate started");
		if (!isEditMode()) {
			if (isNotAllowedToAdd(this)) {// already has one bill and is on the free plan
				AlertDialog.Builder bld = new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_dialog_menu_generic)
						.setTitle("Congratulations!")
						.setMessage(LIMITED_TIME_TEXT)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Reports the dialog dismissal under the fixed popup path
										// with an empty label and value 0.
										reportEventGoogle("/ManualBills/ManualBillsPopup", "OK", "",0);
										dialog.cancel();
									}
								});

				bld.create().show();

			}
		}

		proceedOnCreate();
		super.doOnCreate(savedInstanceState);
	}

	/**
	 * Returns true only when the stored flag says a manual bill exists and the pay-mode constant
	 * equals FREE; if either is false the notice is skipped.
	 */
	public static boolean isNotAllowedToAdd(Context context) {
		boolean hasAtLeastOneBill = SettingsManager.getBoolean(context,
				HAS_ONE_MANUAL_BILL, false);

		ClientLog.d(LOG_TAG, "hasAtLeastOneBill=" + hasAtLeastOneBill);

		boolean isFree = false;
		if (SettingsManager.CONSTANTS.PAY_MODE == SettingsManager.CONSTANTS.FREE) {
			isFree = true;
		}
		ClientLog.d(LOG_TAG, "isFree=" + isFree);

		return (hasAtLeastOneBill && isFree);
	}

	/**
	 * Both modes inflate the same layout and differ only in the title, background, notes
	 * placeholder and prefilled values; the Done button gets this activity as its click listener
	 * in both.
	 */
	private void proceedOnCreate() {
		ClientLog.d(LOG_TAG, "proceedOnCreate started");
		if (isEditMode()) {
			ClientLog.d(LOG_TAG, "in edit mode doOnCreate");
			setContentView(R.layout.add_bill_manual_layout);
			TextView txt = (TextView) this.findViewById(R.id.addManualTitle);
			txt.setText("Edit details about your bill:");
			// setFeatureInt must follow setContentView so the requested custom title is already in
			// place; it replaces the title with the layout whose titleText is set below.
			this.getWindow().setFeatureInt(
					Window.FEATURE_CUSTOM_TITLE,
					R.layout.add_account_title);
			this.findViewById(R.id.addBillLayout).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.wave_bg));
			TextView notesValue = (TextView) findViewById(R.id.notesValue);
			TextView title = (TextView) this.findViewById(R.id.titleText);
			title.setText("Edit Bill");

			// Starts notes left-aligned; populateBeanForEdit switches it to right alignment if the
			// bean has no notes.
			notesValue.setGravity(Gravity.LEFT);
			populateBeanForEdit();
			TextView amountCurrency = (TextView) findViewById(R.id.amountCurrency);
			amountCurrency.setText("$");

		} else {

			ClientLog.d(LOG_TAG, "in add mode doOnCreate");
			setContentView(R.layout.add_bill_manual_layout);
			TextView txt = (TextView) this.findViewById(R.id.addManualTitle);
			txt.setText("Add details about your bill:");
			TextView notesValue = (TextView) findViewById(R.id.notesValue);
			// Grey "Optional" is a placeholder, not a value: onClick compares it
			// case-insensitively and sends null notes in its place.
			notesValue.setText("Optional");
			notesValue.setTextColor(Color.parseColor("#959595"));
			notesValue.setGravity(Gravity.RIGHT);
		}

		this.findViewById(R.id.addManualBtn).setOnClickListener(this);

	}

	/**
	 * The bean's name, amount and due date strings go into the labels as given; the amount is not
	 * passed through formatForManualBills here.
	 */
	private void populateBeanForEdit() {
		ManualBillBean bean = (ManualBillBean) getIntent().getSerializableExtra(
				BILL_BEAN_FOR_EDIT);
		TextView billNameValue = (TextView) findViewById(R.id.billNameValue);
		billNameValue.setText(bean.getName());

		TextView billTypeValue = (TextView) findViewById(R.id.billTypeValue);
		// The categories "household" and "communication", in any case, both show as "Bills &
		// Utilities", while the raw category stays as the type tag sent on save.
		if (bean.getCategory().toLowerCase().equals("household") || bean.getCategory().toLowerCase().equals("communication")) 
			billTypeValue.setText("Bills & Utilities");
		else
			billTypeValue.setText(bean.getCategory());

		TextView billAmountValue = (TextView) findViewById(R.id.billAmountDueValue);
		billAmountValue.setText(bean.getAmountDue());

		TextView billDueDateValue = (TextView) findViewById(R.id.billDueDateValue);
		billDueDateValue.setText(bean.getDueDate());

		TextView billRepeatValue = (TextView) findViewById(R.id.billRepeatValue);
		setRepeatInEditMode(bean, billRepeatValue);

		TextView notesValue = (TextView) findViewById(R.id.notesValue);
		if (bean.getNotes()!=null && !bean.getNotes().equals("")) {
			notesValue.setText(bean.getNotes());
			notesValue.setTextColor(Color.BLACK);
		} else {
			notesValue.setText("Optional");
			notesValue.setTextColor(Color.parseColor("#959595"));
			notesValue.setGravity(Gravity.RIGHT);
		}
		// Copies the bean's server values into the hidden fields so that saving without changes
		// sends the same tags back; the account id is what editManualBill uses.
		setRepeatTag(bean.getRepeatType());
		setRepeatInterval(bean.getRepeatInterval());
		setTypeTag(bean.getCategory());
		setEditedAccountId(bean.getAccountId());
		setAutoPay(Boolean.parseBoolean(bean.getAutoPay()));

	}

	/**
	 * Maps the server repeat type to a label; for WEEK an interval of "1" gives "Weekly" and any
	 * other number, e.g. "2" or "3", gives "Every two weeks". A non-numeric WEEK interval makes
	 * parseInt throw.
	 */
	protected void setRepeatInEditMode(ManualBillBean bean,
			TextView billRepeatValue) {
		String repeat = "";

		if (bean.getRepeatType().equals("YEAR")) {
			repeat = "Yearly";
		} else if (bean.getRepeatType().equals("MONTH")) {
			repeat = "Monthly";
		} else if (bean.getRepeatType().equals("WEEK")) {
			Integer interval = Integer.parseInt(bean.getRepeatInterval());
			if (interval == 1) {
				repeat = "Weekly";
			} else {
				repeat = "Every two weeks";
			}
		} else if (bean.getRepeatType().equals("DAY")) {
			repeat = "Daily";
		} else if (bean.getRepeatType().equals("NONE")) {
			repeat = "Never";
		} else {
			repeat = "Other";
		}
		billRepeatValue.setText(repeat);
	}

	/**
	 * Every launching intent must carry the mode extra; both getCreationIntent overloads put it,
	 * and a missing one makes this call throw.
	 */
	private boolean isEditMode() {
		return getIntent().getStringExtra(MANUAL_BILL_MODE).equals(EDIT_MODE);
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult requestCode=" + requestCode
				+ ", resultCode=" + resultCode);
		try {
			// Each field screen returns only its own extras, so every block below changes the form
			// only when its extra is present.
			if (resultCode == RESULT_ADDED_MANUAL_BILL_PROP) {
				String billName = data.getStringExtra("billNameExtra");
				if (billName != null && !billName.equals("")) {
					TextView billNameValue = (TextView) findViewById(R.id.billNameValue);
					billNameValue.setText(billName);
				}

				String billType = data.getStringExtra("billType");

				TextView billTypeValue = (TextView) findViewById(R.id.billTypeValue);
				if (billType != null && !billType.equals("")) {
					billTypeValue.setText(billType);

					String billTypeTag = data.getStringExtra("billTypeTag");
					setTypeTag(billTypeTag);
				}
				// After the type update, a still-empty type label falls back to "Bills &
				// Utilities" with tag "HOUSEHOLD", so a type is always set after any returned
				// result.
				if (billTypeValue.getText() == null || billTypeValue.getText().equals("")) {
					billTypeValue.setText("Bills & Utilities");
					setTypeTag("HOUSEHOLD");
				}

				String billRepeat = data.getStringExtra("billRepeat");
				if (billRepeat != null && !billRepeat.equals("")) {
					TextView billRepeatValue = (TextView) findViewById(R.id.billRepeatValue);
					billRepeatValue.setText(billRepeat);

					String billRepeatTag = data.getStringExtra("billRepeatTag");
					setRepeatTag(billRepeatTag);
					// Interval rule traced: tag "every2Week" becomes repeat tag "WEEK" in
					// setRepeatTag with interval "2"; "NONE" gets "0"; any other tag, e.g.
					// "MONTH", gets "1".
					if (billRepeatTag.equals("every2Week")) {
						setRepeatInterval("2");
					} else if (billRepeatTag.equals("NONE")) {
						setRepeatInterval("0");
					} else {
						setRepeatInterval("1");
					}
				}

				Calendar billDuDate = (Calendar) data
						.getSerializableExtra("billDueDate");
				if (billDuDate != null) {
					TextView billDueDateValue = (TextView) findViewById(R.id.billDueDateValue);

					billDueDateValue.setText(DateFormat
							.format("MM/dd/yy", billDuDate));
				}

				String billNotes = data.getStringExtra("billNotes");
				ClientLog.d(LOG_TAG, "billNotes=" + billNotes);
				TextView notesValue = (TextView) findViewById(R.id.notesValue);
				// An empty note shows the grey "Optional" placeholder. onClick treats that
				// placeholder text as "no notes". Only the notes screen returns notes: after the
				// other screens the notes shown stay.
				if ("".equals(billNotes)) {
					notesValue.setTextColor(Color.parseColor("#959595"));
					notesValue.setText("Optional");
					notesValue.setGravity(Gravity.RIGHT);
				} else if (billNotes != null) {
					notesValue.setText(billNotes);
					notesValue.setTextColor(Color.BLACK);
					notesValue.setGravity(Gravity.LEFT);
				}

				String billAmountDue = data.getStringExtra("billAmount");
				TextView amountCurrency = (TextView) findViewById(R.id.amountCurrency);
				// A null amount keeps the current label, but an empty string is shown as the
				// formatted form of "0.00".
				if (billAmountDue != null && !billAmountDue.equals("")) {
					TextView billAmountValue = (TextView) findViewById(R.id.billAmountDueValue);
					billAmountValue.setText(ViewUtil
							.formatForManualBills(billAmountDue));
					amountCurrency.setText("$");
				} else if (billAmountDue != null && billAmountDue.equals("")) {
					TextView billAmountValue = (TextView) findViewById(R.id.billAmountDueValue);
					billAmountValue.setText(ViewUtil
							.formatForManualBills("0.00"));
					amountCurrency.setText("$");
				}

				String billIsAutoPay = data.getStringExtra("billAuto");
				// Auto-pay arrives as a string; parseBoolean gives true only for "true" in any
				// case, so any other text clears the flag.
				if (billIsAutoPay != null) {
					this.setAutoPay(Boolean.parseBoolean(billIsAutoPay));
				}
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	private void setTypeTag(String billTypeTag) {
		_typeTag = billTypeTag;
	}

	private String getTypeTag() {
		return _typeTag;
	}

	/**
	 * Matches "every2Week" case-insensitively and anywhere in the tag, storing "WEEK"; the
	 * every-two-weeks part is carried by the interval instead.
	 */
	private void setRepeatTag(String billRepeatTag) {
		if (billRepeatTag != null && billRepeatTag.toLowerCase().contains("every2Week".toLowerCase())) {
			_repeatTag = "WEEK";
		} else {
			_repeatTag = billRepeatTag;
		}
	}

	private String getRepeatTag() {
		return _repeatTag;
	}

	private String getRepeatInterval() {
		return _repeatInterval;
	}

	private void setRepeatInterval(String billRepeatInterval) {
		_repeatInterval = billRepeatInterval;
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID,
			String providerName) {
		return null;
	}

	/**
	 * Each row is a ViewGroup whose second child holds the shown value; that text goes to the
	 * field screen as its starting value, along with the current mode.
	 */
	public void handleOnClick(View v) {
		try {
			ClientLog.d(LOG_TAG, "handleOnClick started");
			TextView value;
			ViewGroup row = (ViewGroup) v;

			if (v.getId() == R.id.nameOfBill) {
				reportEventGoogle(getScreenId(), "Name", getReportLabel(),0);
				value = (TextView) (row.getChildAt(1));
				String existingValue = value.getText().toString();
				Intent activityIntent = PIAManualBillCreateName
						.getCreationIntent(this, existingValue, getMode());

				startActivity(activityIntent);
			} else if (v.getId() == R.id.typeOfBill) {
				reportEventGoogle(getScreenId(), "Type", getReportLabel(),0);
				value = (TextView) (row.getChildAt(1));
				String existingValue = value.getText().toString();

				Intent activityIntent = PIAManualBillChooseTypeActivity
						.getCreationIntent(this, existingValue, getMode());

				startActivity(activityIntent);
			} else if (v.getId() == R.id.repeat) {
				reportEventGoogle(getScreenId(), "Repeat", getReportLabel(),0);
				value = (TextView) (row.getChildAt(1));
				String existingValue = value.getText().toString();

				Intent activityIntent = PIAManualBillChooseRepeatActivity
						.getCreationIntent(this, existingValue, getMode());

				startActivity(activityIntent);
			} else if (v.getId() == R.id.dueDate) {
				reportEventGoogle(getScreenId(), "DueDate", getReportLabel(),0);
				value = (TextView) (row.getChildAt(1));
				String existingValue = value.getText().toString();

				// Starts from the current time; a label that parses as MM/dd/yy replaces it, and a
				// parse failure is logged and leaves the current time.
				Calendar cal = Calendar.getInstance();
				if (existingValue != null && !existingValue.equals("")) {
					try {
						Date date = s_format.parse(existingValue);
						cal.setTime(date);
					} catch (Exception e) {
						ClientLog.e(LOG_TAG, "Error. could not parse "
								+ existingValue, e);
					}
				}
				Intent activityIntent = PIAManualBillChooseDueDateActivity
						.getCreationIntent(this, cal, getMode());

				startActivity(activityIntent);
			} else if (v.getId() == R.id.notes) {
				reportEventGoogle(getScreenId(), "Notes", getReportLabel(),0);
				value = (TextView) (row.getChildAt(1));
				String existingValue = value.getText().toString();

				Intent activityIntent = PIAManualBillCreateNotesActivity
						.getCreationIntent(this, existingValue, getMode());

				startActivity(activityIntent);
			} else if (v.getId() == R.id.amountDue) {
				reportEventGoogle(getScreenId(), "Amount", getReportLabel(),0);
				TextView billAmountDue = (TextView) findViewById(R.id.billAmountDueValue);

				String existingValue = billAmountDue.getText().toString();

				// An empty or "0.00" amount is passed as "" so the amount screen starts blank
				// instead of showing zero; the amount is read by id, not from the row's child.
				if (existingValue == null || existingValue.equals("")
						|| existingValue.equals("0.00")) {
					existingValue = "";
				}

				Intent activityIntent = PIAManualBillAmountDueActivity
						.getCreationIntent(this, existingValue, isAutoPay(),
								getMode());

				startActivity(activityIntent);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Gives the edit bean's name as the analytics label, or "" when no bean was passed; if reading
	 * the bean throws, null is returned.
	 */
	private String getReportLabel() {
		String reportLabel = null;

		try {
			if (getIntent().getSerializableExtra(BILL_BEAN_FOR_EDIT)!=null) {
				ManualBillBean bean = (ManualBillBean) getIntent().getSerializableExtra(
					BILL_BEAN_FOR_EDIT);
				reportLabel = bean.getName();
			} else {
				reportLabel ="";
			}
		} catch (Exception e) {

		}

		return reportLabel;
	}

	private String getMode() {
		return this.getIntent().getStringExtra(MANUAL_BILL_MODE);
	}

	private boolean isAutoPay() {
		return _isAutoPay;
	}

	private void setAutoPay(boolean isAutoPay) {
		_isAutoPay = isAutoPay;
	}

	/**
	 * Builds the intent for a screen without a bean; getReportLabel then returns "" and
	 * populateBeanForEdit would have nothing to read, so edit mode needs the other overload.
	 */
	public static Intent getCreationIntent(Activity activty, String mode) {
		Intent intent = new Intent(activty, PIAAddManualBillActivity.class);
		intent.putExtra(MANUAL_BILL_MODE, mode);
		return intent;
	}

	public static Intent getCreationIntent(Activity activty,
			ManualBillBean beanForEdit, String mode) {
		Intent intent = new Intent(activty, PIAAddManualBillActivity.class);
		intent.putExtra(BILL_BEAN_FOR_EDIT, beanForEdit);
		intent.putExtra(MANUAL_BILL_MODE, mode);
		return intent;
	}

	@Override
	public void onClick(View arg0) {
		try {
			String validBillFieldsErrorMessage = validate();
			if (validBillFieldsErrorMessage != null) { // there is something
														// missing from the
														// bill fields
				Toast.makeText(this, validBillFieldsErrorMessage,
						Toast.LENGTH_LONG).show();
			} else {
				TextView billNameValue = (TextView) findViewById(R.id.billNameValue);
				String billName = billNameValue.getText().toString();

				TextView billDueDateValue = (TextView) findViewById(R.id.billDueDateValue);
				String billDueDate = billDueDateValue.getText().toString();

				TextView billAmountDueValue = (TextView) findViewById(R.id.billAmountDueValue);
				String billAmountDue = billAmountDueValue.getText().toString();

				TextView billNotesValue = (TextView) findViewById(R.id.notesValue);
				String billNotes = billNotesValue.getText().toString();
				// Treats the placeholder, in any case, as no notes, so "Optional" typed by the
				// user is also sent as null.
				if (billNotes.toLowerCase().equals("optional")) {
					billNotes = null;
				}

				final PIAAddManualBillActivity activity = this;
				ServiceCaller caller = new ServiceCaller() {

					@Override
					public void success(Object result) {
						ClientLog
								.e(LOG_TAG,
										"addManualBill finished successfully -- updating with data="
												+ result);
						// The two content-resolver updates refresh the all-data and money-summary
						// URIs before the details screen opens, so screens reading those URIs get
						// the new bill.
						hideWaitDialog();				
						getContentResolver().update(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null, null);
						getContentResolver().update(PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI, null, null, null);
						// The new or edited bill's id is read from the "account-id" element of the
						// XML response and passed to the details screen.
						String id = PlainXmlParser.getElementValue((String) result, "account-id");
						ClientLog.d(LOG_TAG, "going to details with id="+id);
						// go to Details Bill View
						Intent intent = null;
						intent = PIAManualBillDetailsActivity.getCreationIntent(activity, id);
						startActivity(intent);
						// Result 1001 is set on this activity and, inside the Add Account tabs, also
						// application-wide for the tab activity's finishFromChild; outside them the
						// shared code would stay until some later tab screen's child finishes.
						setResult(RESULT_CLOSE_ALL_ACTIVITIES);
						if (getParent() != null) {
							PIAApplication.setResultCode(RESULT_CLOSE_ALL_ACTIVITIES, activity);
						}
						finish();
					}

					// onFail Add bill
					@Override
					public void failure(Object result,
							String failedServiceCallDescription) {
						ClientLog.d(LOG_TAG,
								"add/edit ManualBill finished failed "
										+ failedServiceCallDescription);
						hideWaitDialog();
						if (isEditMode()) {
							Toast.makeText(activity,
									"Editing bill failed due to "
											+ failedServiceCallDescription, Toast.LENGTH_LONG)
									.show();
						} else {Toast.makeText(activity,                                  
									failedServiceCallDescription, Toast.LENGTH_LONG)        
									.show();
						}
					}
				};

				// The wait dialog is shown before the call and hidden in both success and failure.
				if (isEditMode()) {
					this.showWaitDialog("Editing bill...");
				} else {
					this.showWaitDialog("Adding bill...");
				}
				reportEventGoogle(getScreenId(), "Done", "",0);
				// Edit and add send the same fields, taken from the labels and the hidden tags;
				// only edit adds the account id taken from the bean.
				if (isEditMode()) {
					getAPIManagerInstance().editManualBill(this, getHandler(),
							billName, getTypeTag(), getRepeatTag(),
							getRepeatInterval(), billAmountDue, billDueDate,
							this.isAutoPay(), billNotes, getEditedAccountId(),
							caller);
				} else {
					getAPIManagerInstance().addManualBill(this, getHandler(),
							billName, getTypeTag(), getRepeatTag(),
							getRepeatInterval(), billAmountDue, billDueDate,
							this.isAutoPay(), billNotes, caller);
				}

			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Checks the labels in order name, type, amount, due date, repeat and lists every empty one;
	 * e.g. empty name and amount give "Please add: Bill name,  Bill amount", with a double space
	 * because the separator is added before a text that starts with a space.
	 */
	private String validate() {
		String errorMessage = "Please add: ";
		boolean isError = false;

		String billName = ((TextView) findViewById(R.id.billNameValue))
				.getText().toString();
		String billType = ((TextView) findViewById(R.id.billTypeValue))
				.getText().toString();
		String billRepeat = ((TextView) findViewById(R.id.billRepeatValue))
				.getText().toString();
		String billDueDate = ((TextView) findViewById(R.id.billDueDateValue))
				.getText().toString();
		String billAmountDue = ((TextView) findViewById(R.id.billAmountDueValue))
				.getText().toString();

		if ((billName == null || billName.equals(""))) {
			errorMessage += "Bill name";
			isError = true;
		}
		if ((billType == null || billType.equals(""))) {
			if (isError) {
				errorMessage += ", " + " Bill type";
			} else {
				errorMessage += " Bill type";
			}
			isError = true;
		}
		if ((billAmountDue == null || billAmountDue.equals(""))) {
			if (isError) {
				errorMessage += ", " + " Bill amount";
			} else {
				errorMessage += " Bill amount";
			}
			isError = true;
		}
		if ((billDueDate == null || billDueDate.equals(""))) {
			if (isError) {
				errorMessage += ", " + " Bill due date";
			} else {
				errorMessage += " Bill due date";
			}
			isError = true;
		}
		if ((billRepeat == null || billRepeat.equals(""))) {
			if (isError) {
				errorMessage += ", " + " Bill repeat";
			} else {
				errorMessage += " Bill repeat";
			}
			isError = true;
		}
		// The repeat-tag rule runs only when every label is filled, so a bill set to "NONE" with
		// auto-pay on fails with its own message instead of the list.
		if (!isError) { // no problem
			errorMessage = null;

			if (getRepeatTag().equals("NONE") && isAutoPay()) { // validate this
																// case (none
																// with
																// autopay)
				errorMessage = "If a bill doesn't repeat itself there is no point in setting it as auto paid";
			}
		}
		return errorMessage;
	}

	/**
	 * Set only from the edit bean in populateBeanForEdit and read only in the edit call.
	 */
	private String _editedAccountId;

	public void setEditedAccountId(String id) {
		_editedAccountId = id;
	}

	public String getEditedAccountId() {
		return _editedAccountId;
	}

	/**
	 * Serves as the analytics screen path for the row taps and the Done event.
	 */
	@Override
	public String getScreenId() {
		return (isEditMode() ? "/ManualBills/EditBill"
				: "/ManualBills/AddBill");
	}

}
