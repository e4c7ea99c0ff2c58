/*
 * A list item that keeps its category in its own field, overriding the base class accessors. It
 * passes name, minor text and ID to ListItemBean unchanged.
 */
package com.elrezo.pia.data.accounts;

import com.elrezo.android.activities.ListItemBean;

public class AccountListItemBean extends ListItemBean {

	private String _category;
	private AccountDetailedBean detailedBean;

	public AccountListItemBean(String name, String minorText, String ID, String category) {
		super(name, minorText, ID);
		setCategory(category);
	}

	@Override
	public String getCategory() {
		return _category;
	}

	@Override
	public void setCategory(String category) {
		_category = category;
	}

}
