package com.elrezo.android.activities;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * List row with the item's name and, when it has one, its minor text below.
 */
public class TextActionView extends AbstractListItemView {

	public TextActionView(Context context, ListItemBean itemBean, int majorTextStyle, int minorTextStyle) {
		super(context, itemBean, majorTextStyle, minorTextStyle);
	}

	@Override
	protected void buildLayout() {
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(LinearLayout.VERTICAL);
		boolean hasMinorText = hasMinorText(getItemBean());
		createMajorTextView(getItemBean().getName(), hasMinorText ? 10 : 18);
		texts.addView(getMajorTextView());
		if (hasMinorText) {
			createMinorTextView(getItemBean().getMinorText(), getItemBean());
			texts.addView(getMinorTextView());
		}
		addView(texts);
	}
}
