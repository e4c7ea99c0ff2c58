/*
 * List item for a checkbox row, holding its initial checked state and a click listener. The
 * parent's action type is fixed at INIT_STATE_UNCHECKED, so the checked state lives only in
 * initState.
 */
package com.elrezo.android.activities;

import android.view.View;

public class CheckBoxListItemBean extends ListItemBean {

	private View.OnClickListener _actionListener;

	private boolean _initState;

	public CheckBoxListItemBean(String name, String minorText, String ID, View.OnClickListener actionListener,
			boolean initState) {
		// Passes no icon and the unchecked code as the action type, whatever initState is.
		super(name, minorText, ID, null, INIT_STATE_UNCHECKED);
		setActionListener(actionListener);
		setInitState(initState);
	}

	@Override
	public View.OnClickListener getActionListener() {
		return _actionListener;
	}

	private void setActionListener(View.OnClickListener actionListener) {
		_actionListener = actionListener;
	}

	public boolean getInitState() {
		return _initState;
	}

	public void setInitState(boolean initState) {
		_initState = initState;
	}

	/**
	 * Replaces the listener given to the constructor; getActionListener returns whichever was set
	 * last.
	 */
	public void setListener(View.OnClickListener listener) {
		_actionListener = listener;
	}
}
