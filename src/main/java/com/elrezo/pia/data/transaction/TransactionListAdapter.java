/*
 * Feeds TransactionBean rows to an Android list view. The owner calls setList, and the list view
 * then asks getCount, getItem and getView for each position. getView inflates the transaction row
 * layout for a new row, caches its four text views in a TransactionHolder stored as the view's
 * tag, and fills them from the bean at that position. A recycled row skips the inflate and the
 * view lookups.
 */
package com.elrezo.pia.data.transaction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.android.ViewUtil;
import com.elrezo.r.R;

import java.util.List;

public class TransactionListAdapter extends BaseAdapter{

    private final static String LOG_TAG = "TransactionListAdapter";
    
    
    /**
     * The adapter keeps the caller's list by reference. setList must run before the adapter is
     * attached, because getCount and getView read this field directly.
     */
    List <TransactionBean> _list; 
    Activity _context;
    
    public TransactionListAdapter (Activity context){
        _context = context;
    }
    
    public int getCount() {
        return _list.size() ;
    }

    public Object getItem(int position) {
        return _list.get(position);
    }

    /**
     * Row ids are plain positions, so an item's id changes whenever the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }
    /**
     * Caches a row's child views so that filling a recycled row needs no findViewById calls.
     */
    static class TransactionHolder{
        TextView transaction;
        TextView amount;
        TextView accountName;
        TextView date;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionHolder holder;
        
        // A recycled row is reused only when its id equals the item layout resource id. Any other
        // view, or no view, leads to a freshly inflated row with a new holder.
        if(convertView != null && convertView.getId()==R.layout.transaction_item_layout){
            holder = (TransactionHolder) convertView.getTag();
        }else{
            // Inflated with a null parent, so the returned view is the row root itself and is not
            // added to any parent.
            convertView=(LinearLayout) _context.getLayoutInflater().inflate(R.layout.transaction_item_layout, null);
            holder = new TransactionHolder();
        
            holder.accountName = (TextView) convertView.findViewById(R.id.transactionAccountName);
            holder.amount  = (TextView) convertView.findViewById(R.id.transactionAmount);
            holder.transaction = (TextView) convertView.findViewById(R.id.transactionName);
            holder.date =  (TextView) convertView.findViewById(R.id.transactionDate);
            
            convertView.setTag(holder);
            
        }

        TransactionBean bean = _list.get(position);      
                
        holder.transaction.setText(bean.getDescription());
        // The currency is prepended with no separator. For example, currency "$" is joined
        // directly to whatever formatForTransaction returns for the amount.
        String amountText =bean.getCurrency() + ViewUtil.formatForTransaction(bean.getAmount());
        holder.amount.setText(amountText);
        holder.accountName.setText(bean.getAccountName());
        holder.date.setText(bean.getDate());
        return convertView;
    }
    
    public void setList(List<TransactionBean>list){       
        _list = list;      
    }
}
