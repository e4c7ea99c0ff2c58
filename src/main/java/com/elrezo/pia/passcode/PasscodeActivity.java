/*
 * Base screen for entering a four-digit passcode spread over four single-character fields, plus
 * static helpers that test for and store the encrypted passcode. Subclasses supply the layout and
 * assign the four fields in showUI, which doOnCreate calls after requesting the custom title. Each
 * typed character fires the text watcher. It either moves focus to the next field or, once every
 * field holds one character, passes the joined code to the subclass's onUserFilledPasscode. A true
 * answer hides the keyboard, and a false one clears all fields for a new attempt.
 */
package com.elrezo.pia.passcode;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.SettingsManager;

public abstract class PasscodeActivity extends AbstractActivity implements View.OnKeyListener {

	protected static final String KEY_PASSCODE_TITLE = "KEY_PASSCODE_TITLE";
	public static final String KEY_PASSCODE = "KEY_PASSCODE";
	protected EditText _digit1;
	protected EditText _digit2;
	protected EditText _digit3;
	protected EditText _digit4;
	public static final int RESULT_CODE_PASSCODE_OK = 1;
	private static final String LOG_TAG = "PasscodeActivity"; 
	protected abstract int getContentView();
	protected abstract boolean onUserFilledPasscode(String passcode);
	protected abstract void showUI();
	
	/**
	 * Checks if a passcode was already set
	 */
	public static boolean hasPasscode(Context context) {
		
		// A passcode counts as set whenever any non-null value is stored under KEY_PASSCODE,
		// whether or not it can be decrypted.
		String passcode = SettingsManager.getString(context, KEY_PASSCODE);
		return passcode != null;
	
	}
	
	protected void onResume() {
		super.onResume();
		// Every return to the screen wipes earlier digits and restarts entry at the first field.
		clear();
		moveFocusTo(_digit1);
		ViewUtil.showKeyboard(this, _digit1);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public static void savePasscode(Context context, String passcode) throws Exception {
		
		String passcodeEncripted = null;
		
		// A null passcode is stored as null without encryption; exceptions from encryption
		// propagate to the caller.
		if (passcode != null) {
			passcodeEncripted = HTMLsProvider.encript(passcode);
		}
		
		ClientLog.d(LOG_TAG, "savePasscode started");
		SettingsManager.setString(context, KEY_PASSCODE, passcodeEncripted);
	}
	
	protected TextWatcher getTextWatcher() {
		
		TextWatcher textWatcher = new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ClientLog.d(LOG_TAG, "onTextChanged s="+s+ " start="+start +" before="+before+
						" count="+count);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				ClientLog.d(LOG_TAG, "beforeTextChanged s="+s+" start="+start+" count="+count+
						" after="+after);
			}
			
			public void afterTextChanged(Editable s) {
				
				ClientLog.d(LOG_TAG, "afterTextChanged s="+s);
				
				
				// Clearing a field fires this watcher with empty text; returning here stops clear
				// and moveFocusTo from advancing focus or triggering a check.
				if (s.toString().equals("")) {
					return;
				}
				
				// The check looks at all four fields whichever one changed; the argument only
				// names the view whose keyboard gets hidden.
				boolean callerActivityEvaluatesFilledPasscode = doPasscodeAction(_digit4);
				
				if (!callerActivityEvaluatesFilledPasscode) {
					
					if (_digit1.isFocused()) {
						moveFocusTo(_digit2);
					} else if (_digit2.isFocused()) {
						moveFocusTo(_digit3);
					} else if (_digit3.isFocused()) {
						moveFocusTo(_digit4);
					} else if (_digit4.isFocused()) {
						moveFocusTo(_digit1);
					}
				}
			}
		};
		
		return textWatcher;
	}
	
	protected void doOnCreate(Bundle savedInstanceState) {
		
		ClientLog.d(LOG_TAG, this+" doOnCreate started");
		// Window features must be requested before any content view is set, so this call comes
		// before showUI, which calls setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		showUI();
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		ClientLog.d(LOG_TAG, "onKey started event = "+event);
		
		// Only key release is handled, by which point the character is already in the field.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			
			EditText digit = (EditText)v;
			String numberPressed = digit.getText().toString();
			
			if (numberPressed.length() > 0) {
				
				boolean callerActivityEvaluatesFilledPasscode = doPasscodeAction(v);
				
				if (!callerActivityEvaluatesFilledPasscode) {
					if (_digit1 == v) {
						moveFocusTo(_digit2);
					} else if (_digit2 == v) {
						moveFocusTo(_digit3);
					} else if (_digit3 == v) {
						moveFocusTo(_digit4);
					} else if (_digit4 == v) {
						moveFocusTo(_digit1);
					}
				}
			}
		}
		
		// Returning false lets the key event continue to its default handling.
		return false;
	}

	protected void clear() {
		
		_digit1.setText("");
		_digit2.setText("");
		_digit3.setText("");
		_digit4.setText("");
	}
	
	private void moveFocusTo(EditText digit) {
		
		// The target field is emptied before it takes focus, so a new digit replaces the old one
		// instead of the old one counting as already filled.
		digit.setText("");
		digit.requestFocus();
	}
	
	/**
	 * @return true if all four digits were filled and handed to the subclass, false if focus should move to the next digit
	 */
	private boolean doPasscodeAction(View view) {
		
		boolean returnValue = false;

		// Each field must hold exactly one character; for example "1","2","3","4" gives "1234",
		// while an empty or two-character field leaves the result false.
		if (_digit1.getText().toString().length() == 1 && 
					_digit2.getText().toString().length() == 1 && 
					_digit3.getText().toString().length() == 1 &&
					_digit4.getText().toString().length() == 1) {
			
			String passcode = _digit1.getText().toString() + 
				_digit2.getText().toString() +
					_digit3.getText().toString() +
					_digit4.getText().toString();
			
			if (onUserFilledPasscode(passcode)) {
				ViewUtil.hideKeyboard(this, view);
			} else {
				// On a rejected code all fields are emptied and entry restarts at the first one.
				clear();
				moveFocusTo(_digit1);
			}
			
			ClientLog.d(LOG_TAG, "doPasscodeAction returns true");
			// True is returned whether the code was accepted or rejected, so callers never move
			// focus after a full entry.
			returnValue = true;
		} else {
			ClientLog.d(LOG_TAG, "doPasscodeAction returns false");
		}
		
		return returnValue;
	}

}
