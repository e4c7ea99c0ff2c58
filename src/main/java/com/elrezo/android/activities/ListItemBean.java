/*
 * Data for one list row: name, minor text, id, icon, category and display flags. Sorting and
 * equality use the name alone, so beans with different ids but the same name are equal. Images
 * arriving through the ImageReceiver callback replace the icon.
 */
package com.elrezo.android.activities;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.elrezo.android.receiver.ImageReceiver;

public class ListItemBean implements Comparable<ListItemBean>, ImageReceiver {

	/**
	 * Marker text; AbstractListItemView treats a row whose minor text is exactly this string as
	 * having none.
	 */
	public static final String EMPTY = "--Empty--";
	/**
	 * Action-type codes: the three-argument constructor uses CHECKED, and CheckBoxListItemBean
	 * passes UNCHECKED.
	 */
	public static final int INIT_STATE_UNCHECKED = 2;
	public static final int INIT_STATE_CHECKED = 1;

	private String _name = "";

	private String _minorText = "";
	private int _actionType;
	private String _ID;

	private boolean _selectable = true;
	private Drawable _icon;
	/**
	 * -1 means no colour has been set, and AbstractListItemView then falls back to the minor text
	 * style.
	 */
	private int _minorTextcolor = -1;
	public 	String _imageID;
	private String category;
	private boolean isRefreshing;
	private boolean error;
	private boolean itemEnabled = true;

	public ListItemBean(String name, String minorText, String ID, Drawable icon, int actionType) {
		setName(name);
		setMinorText(minorText);
		setID(ID);
		setIcon(icon);
		setActionType(actionType);
	}

	public ListItemBean(String name, String minorText, String ID, Drawable icon, int actionType, String category) {
		this(name, minorText, ID, icon, actionType);
		this.category = category;
	}
	
	public ListItemBean(String name, String minorText, String ID) {
		this(name, minorText, ID, null, INIT_STATE_CHECKED);
		
	}
	
	/**
	 * Throws IllegalArgumentException when this bean's name is null; a null argument, or a null
	 * name on the other bean, makes the comparison throw NullPointerException.
	 */
	public int compareTo(ListItemBean object) {
		int result = 0;
		if (getName() == null) {
			throw new IllegalArgumentException();
		}
		else {
			result = getName().compareTo(object.getName());
		}

		return result;
	}

	/**
	 * Any ListItemBean, subclasses included, with an equal name is equal; when this bean's name is
	 * null, the call throws from compareTo instead of returning false.
	 */
	public boolean equals(Object object) {
		boolean result = false;

		if (object == null) {
			result = false;
		}
		else if (!(object instanceof ListItemBean)) {
			result = false;
		}
		else {
			ListItemBean listItemBean = (ListItemBean) object;
			result = compareTo(listItemBean) == 0;
		}
		return result;
	}

	/**
	 * Plain rows carry no listener; CheckBoxListItemBean overrides this to return its own.
	 */
	public View.OnClickListener getActionListener() {
		return null;
	}

	public String getID() {
		return _ID;
	}

	public void setID(String id) {
		_ID = id;
	}

	public void setIcon(Drawable icon) {
		_icon = icon;
	}

	public Drawable getIcon() {
		return _icon;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public boolean isSelectable() {
		return _selectable;
	}

	public void setSelectable(boolean selectable) {
		_selectable = selectable;
	}

	public String getMinorText() {
		return _minorText;
	}

	public void setMinorText(String minorText) {
		_minorText = minorText;
	}

	public int getActionType() {
		return _actionType;
	}

	private void setActionType(int actionType) {
		_actionType = actionType;
	}

	/**
	 * ImageReceiver callback: the delivered drawable becomes the row icon.
	 */
	public void setImage(Drawable drawable) {
		setIcon(drawable);
	}

	public void setMinorTextColor(int color) {
		_minorTextcolor = color;
	}

	public int getMinorTextColor() {
		return _minorTextcolor;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getCategory() {
		return this.category;
	}
	
	public void setRefreshing(boolean refreshing) {
		this.isRefreshing = refreshing;
	}
	
	public boolean isRefreshing() {
		return isRefreshing;
	}
	
	public void setError(boolean error) {
		this.error = error;
	}
	
	public boolean isError() {
		return error;
	}
	
	public void setItemEnabled(boolean itemEnabled) {
		this.itemEnabled = itemEnabled;
	}
	
	public boolean isItemEnabled() {
		return itemEnabled;
	}
}
