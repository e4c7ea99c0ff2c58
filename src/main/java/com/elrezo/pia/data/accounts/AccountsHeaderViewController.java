/*
 * Builds a list section header from a name. Normally this is the account header layout, with the
 * name as its title and a category icon picked from the name. For the name "dummy" it is the
 * add-account row instead.
 */
package com.elrezo.pia.data.accounts;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.android.list.HeaderViewController;
import com.elrezo.r.R;

public class AccountsHeaderViewController extends HeaderViewController {

	Activity _activity;
	String _name;

	public AccountsHeaderViewController(Activity activity, String name) {
		_activity = activity;
		_name = name;
	}

	@Override
	public View getHeaderView() {
		View view;
		// Compares the exact, case-sensitive name, and a null name throws here.
		if (!this.getName().equals("dummy")) {
			view = _activity.getLayoutInflater().inflate(R.layout.account_header_list_layout, null);
			TextView textView = (TextView) view.findViewById(R.id.titleName);
			textView.setText(_name);

			ImageView image = (ImageView) view.findViewById(R.id.categoryImage);
			image.setImageDrawable(this.getDrawable());

		} else {
			view = _activity.getLayoutInflater().inflate(R.layout.add_account_list_item, null);
		}
		return view;

	}

	@Override
	public String getName() {
		return _name;
	}

	/**
	 * Runs case-insensitive substring checks in a fixed order, so the first match wins. "Travel
	 * and Finance" gets the finance icon, "Bills & Utilities" gets bills_and_utils, and a name
	 * matching none also falls back to finance.
	 */
	private Drawable getDrawable() {
		int id;
		if (_name.toLowerCase().contains("finance")) {
			id = R.drawable.finance;
		} else if (_name.toLowerCase().contains("bills") || _name.toLowerCase().contains("utilities")) {
			id = R.drawable.bills_and_utils;
		} else if (_name.toLowerCase().contains("travel")) {
			id = R.drawable.travel;
		} else if (_name.toLowerCase().contains("social")) {
			id = R.drawable.social;
		} else if (_name.toLowerCase().contains("shopping")) {
			id = R.drawable.shopping;
		} else {
			id = R.drawable.finance;
		}
		return _activity.getResources().getDrawable(id);

	}

}
