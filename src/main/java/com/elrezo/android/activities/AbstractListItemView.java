/*
 * Base horizontal list row with a major and an optional minor TextView, filled from a
 * ListItemBean. The constructor stores the bean and both styles, then calls the subclass's
 * buildLayout, which builds the views through createMajorTextView and createMinorTextView. Because
 * buildLayout runs inside this constructor, subclass field initializers have not yet run when it
 * executes.
 */
package com.elrezo.android.activities;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.android.ViewUtil;

public abstract class AbstractListItemView extends LinearLayout {

	protected static final int MAJOR_TEXT_SIZE = 20;
	protected static final int MINOR_TEXT_SIZE = 15;

	private ListItemBean _itemBean;

	private TextView _majorTextView;
	private TextView _minorTextView;

	private int _majorTextStyle;
	private int _minorTextStyle;

	protected static final int LIST_ITEM_HEIGHT = 64;

	public AbstractListItemView(Context context, ListItemBean itemBean, int majorTextStyle, int minorTextStyle) {
		super(context);
		setItemBean(itemBean);
		setMajorTextStyle(majorTextStyle);
		setMinorTextStyle(minorTextStyle);
		setOrientation(LinearLayout.HORIZONTAL);
		// The literal 64 matches LIST_ITEM_HEIGHT and is converted by ViewUtil.pixelsToDPI; the
		// measured size set here stands only until the next measure pass.
		int height = 64;
		height = ViewUtil.pixelsToDPI(getContext(), height);
		setMeasuredDimension(getMeasuredWidth(), height);
		buildLayout();

	}

	/**
	 * A row has minor text unless that text equals the EMPTY marker exactly; a null minor text
	 * counts as present.
	 */
	protected boolean hasMinorText(ListItemBean itemBean) {
		return !ListItemBean.EMPTY.equals(itemBean.getMinorText());
	}

	/**
	 * padding sets only the top inset, and the left inset is a fixed 5 converted the same way. The
	 * appearance is applied before setTextSize, so the size of 20 overrides any size in the style.
	 */
	protected void createMajorTextView(String text, int padding) {
		setMajorTextView(new TextView(getContext()));
		getMajorTextView().setTextAppearance(getContext(), getMajorTextStyle());
		getMajorTextView().setText(text);
		getMajorTextView().setPadding(ViewUtil.pixelsToDPI(getContext(), 5), ViewUtil.pixelsToDPI(getContext(), padding),
				0, 0);
		getMajorTextView().setTextSize(MAJOR_TEXT_SIZE);
		getMajorTextView().setEllipsize(TextUtils.TruncateAt.END);
		getMajorTextView().setSingleLine(true);
	}

	protected void createMinorTextView(String text, ListItemBean bean) {
		setMinorTextView(new TextView(getContext()));
		getMinorTextView().setText(text);
		getMinorTextView().setPadding(ViewUtil.pixelsToDPI(getContext(), 5), 0, 0, 0);
		getMinorTextView().setTextSize(MINOR_TEXT_SIZE);
		getMinorTextView().setEllipsize(TextUtils.TruncateAt.END);
		// A bean colour other than the default -1 replaces the minor style entirely, so none of
		// the style's attributes apply. In the style branch, the appearance is applied after
		// setTextSize, so a size in the style overrides 15.
		if (bean != null && bean.getMinorTextColor() != -1) {
			getMinorTextView().setTextColor(bean.getMinorTextColor());
		}
		else {
			getMinorTextView().setTextAppearance(getContext(), getMinorTextStyle());
		}
	}

	protected void createMinorTextView(String text) {
		createMinorTextView(text, null);
	}

	/**
	 * Requires buildLayout to have created the major view; otherwise this throws
	 * NullPointerException. setMinorText below instead tolerates rows without a minor view.
	 */
	public void setMajorText(String text) {
		_majorTextView.setText(text);
	}

	public void setMinorText(String text) {
		if (_minorTextView != null)
			_minorTextView.setText(text);
	}

	protected TextView getMajorTextView() {
		return _majorTextView;
	}

	private void setMajorTextView(TextView majorTextView) {
		_majorTextView = majorTextView;
	}

	protected TextView getMinorTextView() {
		return _minorTextView;
	}

	protected void setMinorTextView(TextView minorTextView) {
		_minorTextView = minorTextView;
	}

	protected int getMajorTextStyle() {
		return _majorTextStyle;
	}

	private void setMajorTextStyle(int majorTextStyle) {
		_majorTextStyle = majorTextStyle;
	}

	protected int getMinorTextStyle() {
		return _minorTextStyle;
	}

	private void setMinorTextStyle(int minorTextStyle) {
		_minorTextStyle = minorTextStyle;
	}

	protected ListItemBean getItemBean() {
		return _itemBean;
	}

	private void setItemBean(ListItemBean itemBean) {
		_itemBean = itemBean;
	}

	protected abstract void buildLayout();

}
