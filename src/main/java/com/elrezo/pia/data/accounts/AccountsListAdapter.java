/*
 * List adapter over ListItemBean rows, backed by a list that addItem appends to and setList
 * replaces. getView inflates account_list_item once per row view and keeps its icon, name and
 * progress views in an AccountHolder tag. It then fills them from the bean at that position.
 */
package com.elrezo.pia.data.accounts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrezo.android.activities.ListItemBean;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;

public class AccountsListAdapter extends BaseAdapter {

	Activity _context;
	List<ListItemBean> _list;

	public AccountsListAdapter(Activity context) {
		_context = context;
		_list = new ArrayList<ListItemBean>();
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int position) {
		return _list.get(position);
	}

	/**
	 * Positions double as IDs, so an ID changes whenever items before it are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	
	  public View getView(int position, View convertView, ViewGroup parent) { 
		  
		  AccountHolder holder;
		  

		  // A recycled view is reused only if its id marks it as an account row, since rows
		  // inflated below carry the AccountHolder tag.
		  if(convertView != null && convertView.getId() == R.id.accountListItem){
			  holder = (AccountHolder)convertView.getTag();
		  }
		  else {
			  
			  convertView = _context.getLayoutInflater().inflate(R.layout.account_list_item, null);
			  holder = new AccountHolder();
			  holder.icon = ((ImageView)convertView.findViewById(R.id.accountIcon));
			  holder.accountName = ((TextView)convertView.findViewById(R.id.accountName));
			  
			  holder.progress = ((ProgressBar)convertView.findViewById(R.id.refreshingBar));
			  
			  convertView.setTag(holder);
		  }
		  
		  ListItemBean bean = (ListItemBean) getItem(position);
		  
		  // The progress bar is shown only for refreshing rows and hidden otherwise, so a recycled
		  // row never keeps an earlier row's spinner.
		  if (bean.isRefreshing()) {
			  holder.progress.setVisibility(View.VISIBLE);
		  		
		  		
		  }else {
		  		
		  		holder.progress.setVisibility(View.GONE);
		  }

		  
		  if (bean.getIcon() != null) {
			  
			  holder.icon.setImageDrawable(bean.getIcon());
		  }
		  
		  holder.accountName.setText(bean.getName());
		  
		  return convertView; 
	  }

		static class AccountHolder {
			ImageView icon;
			TextView accountName;
			ProgressBar progress;
			
		}
	
	public void setList(List<ListItemBean> list) {
		_list = list;
	}

	public void addItem(ListItemBean accountItem) {
		_list.add(accountItem);
	}
}
