/*
 * Supplies the header view for one section of the settings list by inflating sublist_category and
 * setting its title to the stored name. A background drawable ID and a text color ID can also be
 * stored, with -1 meaning unset, but getHeaderView uses only the name. The name can be changed
 * after construction and shows on the next inflated header.
 */
package com.elrezo.pia.activities;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elrezo.android.list.HeaderViewController;
import com.elrezo.r.R;

public class SettingsHeaderViewController extends HeaderViewController {

	String _name;

	Activity _activity;

	/**
	 * -1 marks that no drawable or color has been set.
	 */
	int _drawableId = -1;
	int _textColorId = -1;

	public SettingsHeaderViewController(Activity activity, String name) {
		super();
		_activity = activity;
		this._name = name;
	}

	public void setBackground(int drawableId) {
		_drawableId = drawableId;
	}

	public void setTextColor(int colorId) {
		_textColorId = colorId;
	}

	public void setName(String name) {
		_name = name;
	}

	@Override
	public View getHeaderView() {
		// A new view is inflated on every call, so it always shows the current name.
		View header = _activity.getLayoutInflater().inflate(
				R.layout.sublist_category, null);
		TextView titleName = (TextView) header.findViewById(R.id.titleName);
		titleName.setText(_name);
		return header;
	}

	public String getName() {
		return _name;
	}

}
