/*
 * Adapter for one settings section, holding ListItemBean rows in insertion order.
 * PIASettingsActivity fills it through addItem, and MultiAdapter shows it under a section header.
 * Each getView inflates a new setting_item_layout row, shows a check box only for action type 2
 * items, and sets the name and minor text. Any error while building a row is logged and yields a
 * blank View.
 */
package com.elrezo.pia.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.CheckBoxListItemBean;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsListAdapter extends BaseAdapter {
	private static final String LOG_TAG = "SettingsListAdapter";
	private Activity _context;
	private List<ListItemBean> _list;

	public SettingsListAdapter(Activity context) {
		_context = context;
	}

	/**
	 * The list is created lazily on the first add.
	 */
	public void addItem(ListItemBean liBean) {
		if (_list == null)
			_list = new ArrayList<ListItemBean>();
		_list.add(liBean);
	}

	/**
	 * Replaces the list reference, and later addItem calls append to the list passed in.
	 */
	public void setList(List<ListItemBean> list) {
		_list = list;
	}

	public int getCount() {
		// Before any item is added the list is null; the resulting exception is caught and logged,
		// and the count is 0.
		try {
			return _list.size();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		return 0;
	}

	public ListItemBean getItem(int location) {
		// location must lie in 0 to getCount() - 1; there is no bounds check.
		return _list.get(location);
	}

	public long getItemId(int location) {
		return location;
	}

	/**
	 * convertView is ignored, and a new row is inflated on every call.
	 */
	public View getView(int location, View convertView, ViewGroup parent) {
		try {
			View v = _context.getLayoutInflater().inflate(
					R.layout.setting_item_layout, null);
			SettingHolder holder = new SettingHolder();
			holder.majorText = (TextView) v.findViewById(R.id.majorText);
			holder.minorText = (TextView) v.findViewById(R.id.minorText);
			holder.checkbox = (CheckBox) v.findViewById(R.id.CheckBox01);
			v.setTag(holder);

			ListItemBean liBean = getItem(location);
			// action type 2 marks a check box item
			if (liBean.getActionType() == 2) {
				// Action type 2 items must be CheckBoxListItemBean; any other bean fails this cast
				// and the row falls back to a blank View.
				CheckBoxListItemBean cbBean = (CheckBoxListItemBean) liBean;
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setOnClickListener(cbBean.getActionListener());
				// The check state comes from the bean's init state, which PIASettingsActivity's
				// push listener keeps up to date.
				holder.checkbox.setChecked(cbBean.getInitState());
			} else {
				holder.checkbox.setVisibility(View.GONE);
			}
			holder.majorText.setText(liBean.getName());
			holder.minorText.setText(liBean.getMinorText());

			return v;
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		// Any failure while building the row is logged and an empty row is returned.
		return new View(_context);
	}

	/**
	 * Attached as the row's tag, though getView never reads it back.
	 */
	static class SettingHolder {
		CheckBox checkbox;
		TextView majorText;
		TextView minorText;
	}

}
