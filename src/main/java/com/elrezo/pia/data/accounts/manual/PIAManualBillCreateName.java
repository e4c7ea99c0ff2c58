/*
 * Lets the user enter a name for a manual bill and returns it to the caller, refusing names that
 * clash with an existing manual bill. On creation it loads the bills summary from local content
 * through a DBFetchTask. It keeps a map from title to account id for the manual bills only, and a
 * ContentObserver reloads that map whenever the summary URI changes. A name can be submitted by
 * clicking a row or by pressing Enter in the text field. It is first checked for forbidden
 * characters, then for duplicates. An accepted name is returned as a result and the screen
 * finishes. A duplicate opens a dialog whose Edit button loads the existing bill and opens it in
 * edit mode instead.
 */
package com.elrezo.pia.data.accounts.manual;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.data.DBFetchTask;
import com.elrezo.pia.data.payments.PaymentItemBean;
import com.elrezo.pia.data.payments.PaymentsSummarySaxHandler;
import com.elrezo.r.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PIAManualBillCreateName extends
		PIAManualBillPropertyAbstractActivity implements View.OnKeyListener {

	public static final String BILL_NAME_EXTRA = "billNameExtra";
	/**
	 * Null until the first bills list arrives; while null, validate accepts every name.
	 */
	private Map<String, String> name_to_ID_map = null;
	private final static String LOG_TAG = "PIAManualBillCreateName";
	private ContentObserver allBillsSummaryListener = null;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.create_bill_name_layout);

			findViewById(R.id.createNameLayout).setVisibility(View.GONE);
			findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

			super.doOnCreate(savedInstanceState);
			EditText et = (EditText) findViewById(R.id.manualNameEntry);
			et.setOnKeyListener(this);
			// Prefills the field with the value the caller passed under "exisVal".
			et.setText(getIntent().getStringExtra("exisVal"));

			allBillsSummaryListener = new ContentObserver(
					getHandler()) {
				@Override
				public void onChange(boolean selfChange) {
					ClientLog
							.d(LOG_TAG, "ALL_BILLS_SUMMARY_URI onChange started");
					// Each change to the summary rebuilds the name map, so names of bills added
					// elsewhere are caught as duplicates.
					getBillsList();
				}

			};
			getContentResolver()
					.registerContentObserver(
							PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI,
							false, allBillsSummaryListener);

			getBillsList();

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

	}

	private void getBillsList() {
		ServiceCaller callback = new ServiceCaller() {

			@Override
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "recieved success from get bills list");
				if (data == null) {
					ClientLog.d(LOG_TAG, "recieved data=null from get bills list");
				} else {
					List<PaymentItemBean> list = (List<PaymentItemBean>) data;
					processList(list);
				}
				// The form is revealed on success, on null data and on failure alike; on null data
				// or failure the map may stay null, so duplicate checking is skipped.
				findViewById(R.id.createNameLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				return;
			}

			@Override
			public void failure(Object data, String errorMsg) {
				ClientLog.d(LOG_TAG,
						"recieved failed  from get bills list " + errorMsg);
				findViewById(R.id.createNameLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
			}
		};

		DBFetchTask task = new DBFetchTask(callback, getApplication(),
				new PaymentsSummarySaxHandler());
		task.execute(new Uri[] { PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI });
	}

	protected void processList(List<PaymentItemBean> list) {
		Map<String, String> data = new HashMap<String, String>();
		for (PaymentItemBean bean : list) {
			// Boolean.parseBoolean is true only for "true" in any letter case; null or any other
			// text drops the bill from the map.
			if (Boolean.parseBoolean(bean.getManual())) {
				// Duplicate titles collapse to one key, so the last bill listed wins that title's
				// account id.
				data.put(bean.getTitle(), bean.getAccountID());
			}

		}
		setName_to_ID_map(data);

	}

	public static Intent getCreationIntent(Activity context, String value,
			String mode) {
		Intent creationIntent = new Intent(context,
				PIAManualBillCreateName.class);
		creationIntent.putExtra("exisVal", value);
		creationIntent.putExtra("manualBillMode", mode);
		return creationIntent;
	}

	public void handleOnClick(View view) {
		ClientLog.d(LOG_TAG, "handleOnClick started");
		ViewGroup v = (ViewGroup) view;
		// The name is taken from the first child of the clicked group, and that text is also
		// reported as the event action.
		TextView valueView = (TextView) v.getChildAt(0);
		String value = valueView.getText().toString();
		ClientLog.d(LOG_TAG, "value=" + value);
		reportEventGoogle(getScreenId(), value,"",0);

		try {
			setBillName(value);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	private void setBillName(String value) {
		String msg = validateChars(value);
		// Character rules are checked before duplicates, so a bad name shows a toast and never
		// reaches the duplicate dialog.
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} else if (validate(value)) {

			Intent resultIntent = new Intent();
			resultIntent.putExtra(PIAManualBillCreateName.BILL_NAME_EXTRA,
					value);
			setResult(PIAAddManualBillActivity.RESULT_ADDED_MANUAL_BILL_PROP, resultIntent);
			ViewUtil.hideKeyboard(this,
					findViewById(R.id.manualNameEntry));
			finish();
		} else {
			String title = "Name Matches Existing Bill";
			String messageText = "You have alerady added a bill called \""
					+ value
					+ "\". You can edit that bill or modify the name of your new bill.";
			// The id is looked up only here because this branch runs only when the map contains
			// the value.
			final String accountID = getName_to_ID_map().get(value);
			final PIAManualBillCreateName name = this;

			AlertDialog ad = (new AlertDialog.Builder(this))
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle(title)
					.setMessage(messageText)
					.setPositiveButton("Edit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									ServiceCaller callback = new ServiceCaller() {

										@Override
										public void success(Object data) {
											ClientLog
													.d(LOG_TAG,
															"receives success from get details");
											// Loads the full bill stored under the matching
											// account id, then opens the add screen in edit mode
											// with it and closes this one; a failed load is only
											// logged and the dialog closes without navigating.
											ManualBillBean bean = (ManualBillBean) data;
											ClientLog
													.d(LOG_TAG,
															"received bean.getName="
																	+ bean.getName());

											Intent intent = PIAAddManualBillActivity
													.getCreationIntent(name,
															bean, "edit");
											startActivity(intent);
											ViewUtil.hideKeyboard(
													name,
													findViewById(R.id.manualNameEntry));
											finish();
										}

										@Override
										public void failure(Object data,
												String errorMsg) {
											ClientLog.e(LOG_TAG, "Error! "
													+ errorMsg);
										}
									};

									DBFetchTask task = new DBFetchTask(
											callback,
											getApplication(),
											new ManualBillSaxHandler());
									task.execute(new Uri[] { PIAManualBillDetailsActivity
											.getUri(accountID,
													getMyApplication()) });

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (dialog != null) {
										dialog.cancel();
									}
								}
							}).create();
			ad.show();

		}
	}

	private boolean validate(String value) {
		// A missing map means the list has not loaded or the load failed, so every name is
		// accepted.
		if (getName_to_ID_map() == null) {
			ClientLog.d(LOG_TAG, "getName_to_ID_map() == null");
			return true;
		}

		Set<String> nameSet = getName_to_ID_map().keySet();

		// The match is exact and case-sensitive: with "Rent" on file, "rent" is accepted.
		if (nameSet.contains(value))
			return false;

		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {
			// Only the Enter key-down is consumed; every other key returns false so the field
			// handles typing as usual.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				ClientLog.e(LOG_TAG, "enter pressed");
				    ViewUtil.hideKeyboard(this, v);
					EditText et = (EditText)v;
					setBillName(et.getText().toString());
					return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			return false;
		}
	}
	
	private String validateChars(String billName) {
		boolean badCharacters = false;
		boolean onlySpaces = false;

		// Example: "Gas & Power" contains "&" and gets the bad-characters message.
		if (billName.contains("<")|| 
			billName.contains(">")||
			billName.contains("#")||
			billName.contains("%")||
			billName.contains("\"")||
			billName.contains("'")||
			billName.contains("(")||
			billName.contains(")")||
			billName.contains(";")||
			billName.contains(":")||
			billName.contains("+")||
			billName.contains("-")||
			billName.contains("&")) {
			badCharacters = true;
		}

		
		// Only the space character is stripped, so "   " and an empty string both give the
		// spaces-only message.
		if (billName.replace(" ", "").length() == 0) {
			onlySpaces = true;
		}
		
		// When both checks fail, only the bad-characters message is shown.
		if (badCharacters) {
			return "Bill name: < > # % \" ' () ; : + - and & characters are not allowed";
		} else if (onlySpaces) {
			return "Bill name can not contain spaces only";
		} else {
			return null;
		}
		
	}

	
	public void setName_to_ID_map(Map<String, String> name_to_ID_map) {
		this.name_to_ID_map = name_to_ID_map;
	}

	public Map<String, String> getName_to_ID_map() {
		return name_to_ID_map;
	}
	
	@Override
	public String getScreenId() {
		return "/ManualBills/BillName";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		// Exposes the summary observer registered in doOnCreate.
		return Collections.singletonList(allBillsSummaryListener);
	}


}
