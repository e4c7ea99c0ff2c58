/*
 * Backs a list view of blog posts: a caller supplies the BlogItemBean list through setList, and
 * getView fills one row per post with its title and publication date, reusing recycled rows
 * through a holder kept in each row's tag. setList has to run before the list view first asks for
 * a count, because getCount and getItem read the list directly.
 */
package com.elrezo.pia.data.blog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class BlogListAdapter extends BaseAdapter {

	PIAAbstractActivity _context;
	List<BlogItemBean> _list;
	private static final String LOG_TAG = "BlogListAdapter";

	public BlogListAdapter(PIAAbstractActivity context) {
		super();
		_context = context;
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int pos) {
		return _list.get(pos);
	}

	public long getItemId(int position) {
		// The item id is the row position itself, so an id identifies a place in the current list,
		// not a particular post.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ClientLog.d(LOG_TAG, "getView");
			
			BlogHolder holder;
			// A null convertView means there is no row to recycle, so a new row is inflated and
			// its subviews are looked up once and cached in a new holder.
			if(convertView==null){

			  convertView = _context.getLayoutInflater().inflate(R.layout.blog_item_layout, null); 
			  holder = new BlogHolder();
			  holder.title = (TextView) convertView.findViewById(R.id.blogTitle);
			  holder.pubDate = (TextView) convertView.findViewById(R.id.pubDate);
			  holder.blogImage = (ImageView) convertView.findViewById(R.id.blogImage);
			  convertView.setTag(holder);
			}
			else{

			  // A recycled row still carries the holder set when it was inflated, so no
			  // findViewById lookups are repeated.
			  holder = (BlogHolder) convertView.getTag();
			}

			BlogItemBean bean = (BlogItemBean) getItem(position);
			holder.title.setText(bean.getTitle());
			// If setting the date throws, the error is logged and the row is still returned,
			// already showing its title.
			try {
				holder.pubDate.setText(bean.getPubDate());
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
			
			return convertView;
			
	}
	
	private CharSequence formateDate(String date) {
		ClientLog.d(LOG_TAG, "formateDate started with " + date);
		String date1 = "Mon, 22 Nov 2010 20:39:08";
		String date2 = "Wed, 4 Jul 2001 12:08:56 -0700";
		SimpleDateFormat formatter = new SimpleDateFormat();
		try {
			formatter.parse(date2);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error! with " + date1, e);
		}
		
		return "";
	}

	public void setList(List<BlogItemBean> list) {
		_list = list;
		
	}

	public List<BlogItemBean> getList() {
		return _list;
	}
	
	/**
	 * Caches one row's subviews; it is created once for each inflated row and stored as that row's
	 * tag.
	 */
	static class BlogHolder{

		  TextView title;
		  TextView pubDate;		  
		  ImageView blogImage;

		}
}
