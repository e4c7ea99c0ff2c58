/*
 * Edits the free-text notes of a manual bill. It prefills the field from the caller's "exisVal"
 * extra and shows the keyboard. On Done it returns the text under BILL_NOTES_EXTRA with
 * RESULT_ADDED_MANUAL_BILL_PROP and finishes.
 */
package com.elrezo.pia.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.r.R;

public class PIAManualBillCreateNotesActivity extends
PIAManualBillPropertyAbstractActivity implements View.OnClickListener {

	public static final String BILL_NOTES_EXTRA = "billNotes";
	private final static String LOG_TAG = "PIAManualBillCreateNotesActivity";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try {
			setContentView(R.layout.create_bill_notes_layout);

			super.doOnCreate(savedInstanceState);
			findViewById(R.id.doneBtnManualBillRepeat).setOnClickListener(
					this);
			String existingValue = getIntent().getStringExtra("exisVal");
			EditText notes = (EditText)findViewById(R.id.manualNotes);
			// A value containing "optional" in any letter case leaves the field empty instead of
			// prefilling it.
			if (!existingValue.toLowerCase().contains("optional")) {
				notes.setText(existingValue);
			}
			ViewUtil.showKeyboard2(this);
			

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	@Override
	public void onClick(View view) {

		reportEventGoogle(getScreenId(), "Done", "",0);
		EditText notes = (EditText)findViewById(R.id.manualNotes);
		Intent resultIntent = new Intent();
		String notesText = notes.getText().toString();
		ClientLog.d(LOG_TAG, "notesText=" + notesText);
		// The text is returned as typed, including an empty string.
		resultIntent.putExtra(BILL_NOTES_EXTRA, notesText);
		setResult(PIAAddManualBillActivity.RESULT_ADDED_MANUAL_BILL_PROP, resultIntent);
		ViewUtil.hideKeyboard(this, notes);
		finish();
	}
	
	public static Intent getCreationIntent(Activity context, String value,
			String mode) {
		Intent creationIntent = new Intent(context,
				PIAManualBillCreateNotesActivity.class);
		// "exisVal" is read in doOnCreate to prefill the notes field.
		creationIntent.putExtra("exisVal", value);
		creationIntent.putExtra("manualBillMode", mode);
		return creationIntent;
	}
	
	@Override
	public String getScreenId() {
		return "/ManualBills/Notes";
	}
}
