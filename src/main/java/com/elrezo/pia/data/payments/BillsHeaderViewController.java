/*
 * Supplies a list header view that shows a bills group name, inflating its layout on the first
 * request and reusing it afterwards.
 */
package com.elrezo.pia.data.payments;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elrezo.android.list.HeaderViewController;
import com.elrezo.r.R;

public class BillsHeaderViewController extends HeaderViewController {
	
	private final static String LOG_TAG="BillsHeaderViewController";
	
	static class HeaderViewHolder {		
		TextView nameView;		
		View layout;
	}
	
	private HeaderViewHolder _holder;
	private String _name;	
	private Activity _activity;
	
	
	public BillsHeaderViewController(Activity activity,String name) {
		_activity=activity;
		_name=name;		
	}

	
	@Override
	public View getHeaderView() {		
		// The layout is inflated once and kept in the holder, so every call returns the same View.
		if(_holder == null){
			final View layout= _activity.getLayoutInflater().inflate(R.layout.bills_list_header, null);
			_holder = new HeaderViewHolder();
			_holder.layout = layout;
			_holder.nameView= (TextView)layout.findViewById(R.id.bills_header_name);
			
				
		}	
		// The text is set again on each call, and a null name shows Unknown.
		if(_name!=null){
			_holder.nameView.setText(_name);
		}else{
			_holder.nameView.setText("Unknown");
		}
		
		return _holder.layout;
	}	
	@Override
	public String getName() {
		return _name;
	}
		

}
