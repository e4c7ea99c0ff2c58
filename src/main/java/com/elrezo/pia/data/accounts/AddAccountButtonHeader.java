/*
 * List header with an empty name. Each getHeaderView call builds a new ImageView from the given
 * activity, showing the add-account button selector drawable.
 */
package com.elrezo.pia.data.accounts;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.elrezo.android.list.HeaderViewController;
import com.elrezo.r.R;

public class AddAccountButtonHeader extends HeaderViewController {

	Activity _context;

	public AddAccountButtonHeader(Activity context) {
		
		_context = context;
	}
	
	@Override
	public String getName() {
		
		return "";
	}

	@Override
	public View getHeaderView() {
		
		ImageView image = new ImageView(_context);
		image.setImageDrawable(_context.getResources().getDrawable(R.drawable.add_account_btn_selector));
		
		return image;
	}

}
