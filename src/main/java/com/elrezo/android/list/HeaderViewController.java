/*
 * Supplies the section title and header view that MultiAdapter shows above each section.
 */
package com.elrezo.android.list;

import android.view.View;

public abstract class HeaderViewController {

	abstract public String getName();
	
	abstract public View getHeaderView();
}
