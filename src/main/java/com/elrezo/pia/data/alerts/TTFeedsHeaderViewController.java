/*
 * Supplies the section header row for one alert group. The header layout is inflated on the first
 * getHeaderView call and cached, and each call then sets the group name, or "Unknown" when the
 * name is null.
 */
package com.elrezo.pia.data.alerts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrezo.android.list.HeaderViewController;
import com.elrezo.r.R;

public class TTFeedsHeaderViewController extends HeaderViewController {

	private static final String LOG_TAG = "FeedsHeaderViewController";

	private HeaderViewHolder _holder;
	private Activity _activity;
	private String _name;

	public TTFeedsHeaderViewController(Activity activity, String name) {
		_activity = activity;
		_name = name;
	}


	@Override
	public View getHeaderView() {


		// Inflation happens once per controller; later calls return the same View.
		if (_holder == null) {
			LayoutInflater inflater = _activity.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.tt_feeds_list_header,
					null);

			_holder = new HeaderViewHolder();
			_holder.layout = rowView;
			_holder.nameView = (TextView) rowView
					.findViewById(R.id.feeds_header_name);
		}

		if (_name != null) {
			_holder.nameView.setText(_name);
		} else {
			_holder.nameView.setText("Unknown");
		}

		return _holder.layout;
	}

	@Override
	public String getName() {
		return _name;
	}

	/**
	 * Caches the inflated header row and its name TextView, so later calls skip both the inflate
	 * and the lookup.
	 */
	static class HeaderViewHolder {
		View layout;
		TextView nameView;
	}
}
