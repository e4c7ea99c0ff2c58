/*
 * Backs one alert section of the alerts list. It holds a list of feeds and builds one row per
 * feed, showing the subject, the provider name, one key/value line per feed field, and a
 * background chosen by the feed's type code. A new row is inflated on every getView call without
 * reusing convertView, and each item's id is its position.
 */
package com.elrezo.pia.data.alerts;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.Feed;
import com.elrezo.android.data.FeedField;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;

public class TTFeedsAdapter extends BaseAdapter {

	private static final String LOG_TAG = "TTFeedsAdapter";

	private Activity _context;
	/**
	 * The constructor replaces this with the caller's list itself, so addItem appends to that same
	 * list.
	 */
	private List<Feed> _items = new ArrayList<Feed>();

	public TTFeedsAdapter(Activity context, List<Feed> items) {
		setContext(context);
		setItems(items);

	}

	public void addItem(Feed feed) {
		getItems().add(feed);
	}

	public void setListItems(List<Feed> items) {
		setItems(items);
	}

	@Override
	public int getCount() {

		return getItems().size();
	}

	@Override
	public Object getItem(int position) {

		return getItems().get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row whose layout lacks the fields container comes back as null. Any exception yields
		// an empty View, so the list still gets a row at that position.
		View rowView = null;
		try {
			ClientLog.d(LOG_TAG, "getView started");
	
			Feed feed = getItems().get(position);
			String accountName = feed.getProviderName();

			String type = feed.getType();
	
			/* get an instance of the LayoutInflater service */

			LayoutInflater inflater = getContext().getLayoutInflater();

			/* inflate the view from the XML file */

			rowView = inflater.inflate(R.layout.tt_feed_item, null);
			ClientLog.d(LOG_TAG, "tt_feed_item is " + rowView);
			ViewGroup fieldsContainer = (ViewGroup) rowView
					.findViewById(R.id.feed_fields_container);
			if (fieldsContainer != null) {
				ClientLog.d(LOG_TAG, "fieldsContainer is not null");
				TextView itemSubject = (TextView) fieldsContainer
						.findViewById(R.id.feedSubject);

				itemSubject.setText(feed.getSubject());
				
				TextView num = (TextView) fieldsContainer
						.findViewById(R.id.accountProviderName);
				num.setText(accountName);
				

				List<FeedField> list = feed.getFields();
				// A null field list is treated as empty.
				int size = (list == null) ? 0 : list.size();
				for (int i = 0; i < size; i++) {
					FeedField feedField = list.get(i);
					View fvf = createFeedFieldView(inflater, feedField);
					fieldsContainer.addView(fvf);
				}
				getImageByType(type, rowView);
			} else {
				ClientLog.e(LOG_TAG, "can't find the fieldsContainer");
				rowView = null;
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			rowView = new View(_context);
		}
		return rowView;
	}

	/**
	 * Type "0" gets orange, "1" red and "3" grey; any other code, including null, falls back to
	 * red.
	 */
	private void getImageByType(String type, View layout) {

		if ("0".equals(type)) { // ORANGE
			layout.setBackgroundDrawable(_context.getResources().getDrawable(
					R.drawable.alert_orange_bg_selector));
		} else if ("1".equals(type)) { // RED
			layout.setBackgroundDrawable(_context.getResources().getDrawable(
					R.drawable.alert_red_bg_selector));
		} else if ("3".equals(type)) { // GREY
			layout.setBackgroundDrawable(_context.getResources().getDrawable(
					R.drawable.alerts_grey_bg_selector));
		} else {
			layout.setBackgroundDrawable(_context.getResources().getDrawable(
					R.drawable.alert_red_bg_selector));
		}
	}

	/**
	 * A colon is appended to the key, and both key and value are rendered as HTML. For example, a
	 * key "Due" shows as "Due:".
	 */
	private View createFeedFieldView(LayoutInflater inflater,
			FeedField feedField) {

		View rowView = inflater.inflate(R.layout.tt_feed_field_item, null);

		TextView keyText = (TextView) rowView
				.findViewById(R.id.feed_field_key);
		keyText.setText(Html.fromHtml(feedField.getFormattedKey() + ":"));

		TextView valueText = (TextView) rowView
				.findViewById(R.id.feed_field_value);
		valueText.setText(Html.fromHtml(feedField.getFormattedValue()));

		return rowView;
	}

	/**
	 * Returns the activity this adapter works in
	 * 
	 * @return the activity
	 */
	private Activity getContext() {
		return _context;
	}

	/**
	 * @param context
	 *            the _context to set
	 */
	private void setContext(Activity context) {
		_context = context;
	}

	/**
	 * @return the _items
	 */
	private List<Feed> getItems() {
		return _items;
	}

	/**
	 * @param items
	 *            the _items to set
	 */
	private void setItems(List<Feed> items) {
		_items = items;
	}

}
