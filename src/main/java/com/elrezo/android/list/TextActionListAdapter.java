/*
 * Builds a new TextActionView for every row from the item and the style ids, ignoring any recycled
 * view. It applies the background set through setBackground when one is present.
 */
package com.elrezo.android.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrezo.android.activities.TextActionView;

public class TextActionListAdapter extends AbstractListAdapter {
	
	private int _drawableId = -1;

	public TextActionListAdapter(Activity context, int majorTextStyle, int minorTextStyle) {
		super(context, majorTextStyle, minorTextStyle);
	}
	
	public void setBackground(int drawable){
		_drawableId = drawable;
	}

	@Override
	public View getView(int position, View usedView, ViewGroup parent) {
		TextActionView returnView = new TextActionView(getContext(), getItems().get(position), getMajorTextStyle(), getMinorTextStyle());
		// Only positive ids are applied; the default of -1 means the row keeps its own background.
		if (_drawableId > 0){
			returnView.setBackgroundDrawable(_context.getResources().getDrawable(_drawableId));
		}
		
		return returnView;
	}
}
