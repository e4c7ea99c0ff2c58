package com.elrezo.pia.data.accounts;

import com.elrezo.android.data.ProviderBean;

// A provider from a bundled category list, remembering the category it was listed under
public class ProviderBeanWithCategory extends ProviderBean {
	private String _category;

	public ProviderBeanWithCategory(String id, String name, String category, String logoId) {
		super(name, Integer.parseInt(id.trim()), logoId, null, null);
		_category = category;
	}

	public String getCategory() {
		return _category;
	}
}
