/*
 * Builds a list row with an icon beside a vertical stack. The stack holds a single-line major text
 * and, when the item bean has minor text, a minor text below it. buildLayout reads the icon, name
 * and minor text from the item bean and sizes the icon area from the drawable's intrinsic height.
 * It keeps the created views in fields so the setters can change the text or icon afterwards. The
 * setters work on the views that buildLayout (or buildLayout1) created, so they apply once layout
 * has been built.
 */
package com.elrezo.pia.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractListItemView;
import com.elrezo.android.activities.ListItemBean;

public class IconTextView extends AbstractListItemView {
	private TextView _majorTextView;
	private TextView _minorTextView;
	private ImageView _imageView;
	private final static int IMAGE_ORIGINAL_SIZE=24;
	public IconTextView (Context context, ListItemBean itemBean,int majorTextStyle, int minorTextStyle) {
		super (context, itemBean,majorTextStyle,minorTextStyle);		
	}
	
	
	protected void buildLayout1() {
		this.setGravity(Gravity.CENTER);
		_imageView= new ImageView(getContext());
		_majorTextView= new TextView(getContext());
		_minorTextView= new TextView(getContext());
		
		
	}
	@Override
	protected void buildLayout() {
		// Paddings depend on the row shape: with minor text the name sits 10 from the top and the
		// icon 11 (7 for a 32-high icon); without minor text they move down to 18 and 15.
		int topPadding = 10;
		int topImage = 11;
		if (!hasMinorText(getItemBean())) {
			topPadding=18;
			topImage=15;
		} else {
			if (getIconSize() ==32) {
				topImage =7;
			}
		}
			
		_imageView = new ImageView(getContext());
		_imageView.setImageDrawable(getItemBean().getIcon());
		
		
		_imageView.setPadding(7, topImage, 0, 0);
		addView(_imageView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getIconSize()));
		// Replaces the params given to addView with a height of icon size plus the top padding,
		// e.g. 32 + 7 = 39, so the padding adds to the view instead of shrinking the drawn icon.
		LinearLayout.LayoutParams lp1 = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getIconSize() + topImage);
		
		_imageView.setLayoutParams(lp1);
		_majorTextView= new TextView(getContext());
		
		_majorTextView.setTextAppearance(getContext(), getMajorTextStyle());
		
		_majorTextView.setText(getItemBean().getName());
		
		_majorTextView.setPadding(5, topPadding, 0, 0);
		_majorTextView.setTextSize(20);
		

		_majorTextView.setEllipsize(TextUtils.TruncateAt.END);
		_majorTextView.setSingleLine(true);
		
		
		LinearLayout container1 = new LinearLayout(getContext());
		container1.setOrientation(LinearLayout.VERTICAL);
		container1.addView(_majorTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		if (hasMinorText(getItemBean())) {
			_minorTextView= new TextView(getContext());
			_minorTextView.setTextAppearance(getContext(), getMinorTextStyle());
			_minorTextView.setText(getItemBean().getMinorText());
			_minorTextView.setPadding(5, 0, 0, 0);
			_minorTextView.setTextSize(15);
			

			_minorTextView.setEllipsize(TextUtils.TruncateAt.END);	
			
			container1.addView(_minorTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// The text container gets a fixed height, taken from ViewUtil.pixelsToDPI applied to 64.
		int pixels = ViewUtil.pixelsToDPI(getContext(),64);
		
		addView(container1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pixels));
		

	}
	@Override
	public void setMajorText(String words) {
		_majorTextView.setText(words);
	}
	@Override
	public void setMinorText(String words) {
		// No minor text view exists after buildLayout ran for a bean without minor text, so the
		// call then does nothing.
		if (_minorTextView != null) {
			_minorTextView.setText(words);
		}
	}
	public void setIcon (Drawable drawable) {
		_imageView.setImageDrawable(drawable);
		
	}
	private int getIconSize () {
		Drawable drawable = getItemBean().getIcon();
		// Uses the drawable's intrinsic height, or 24 when the bean has no icon.
		return drawable == null ? IMAGE_ORIGINAL_SIZE : drawable.getIntrinsicHeight();
		
	}
}
