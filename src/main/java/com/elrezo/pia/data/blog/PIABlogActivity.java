/*
 * Shows blog posts as a clickable list. On create it shows a progress indicator, registers a
 * content observer on the blog URI and starts a DBFetchTask with a BlogSaxHandler. That task
 * reports its result to success, which hides the indicator, creates the adapter the first time or
 * swaps in the new list afterwards, and saves the posts to a file. Every change notification on
 * the URI repeats the fetch. Tapping a post opens its link with an ACTION_VIEW intent and reports
 * the tap, and setNumOfNewPosts lets other screens read the saved file back.
 */
package com.elrezo.pia.data.blog;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.pia.FileReaderTask;
import com.elrezo.pia.FileWriterTask;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.DBFetchTask;
import com.elrezo.r.R;

import java.util.List;
import java.util.Map;

public class PIABlogActivity extends PIAAbstractActivity implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "PIABlogActivity";
	BlogListAdapter _adapter;
	public static final String BLOG_POSTS_FILE_NAME = "blogPosts.txt";
	private ContentObserver _observer;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.blog_list);
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

		getList().setOnItemClickListener(this);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		super.doOnCreate(savedInstanceState);
		((TextView) findViewById(R.id.titleText)).setText("Tips");

		findViewById(R.id.customTitle).setBackgroundColor(0xffffffff);

		// The observer is built on the activity's handler, and each change notification it
		// receives starts a new fetch through getBlogPosts.
		_observer = new ContentObserver(this.getHandler())  {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				getBlogPosts();
			}
		};
		
		// notifyForDescendants is false, so only changes reported for this exact URI trigger a
		// refresh.
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.BLOG_URI, false, _observer);

		getBlogPosts();

	}

	@Override
	protected String getActivityName() {
		return "BlogActivity";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in doOnCreate, so change notifications stop starting fetches
		// once the activity is destroyed.
		getContentResolver().unregisterContentObserver(_observer);
	}
	
	private void writeToFile() {
		
		// Nothing is written until a successful fetch has created the adapter; the file written
		// here is the one setNumOfNewPosts later reads.
		if (_adapter != null) {
			ClientLog.d(LOG_TAG, "writeToFile started");
			List<BlogItemBean> list = _adapter.getList();
			ClientLog.d(LOG_TAG, "got " + _adapter.getList().size() + " posts");
			FileWriterTask fileWriterTask = new FileWriterTask(
					PIABlogActivity.this, BLOG_POSTS_FILE_NAME);
			fileWriterTask.execute(list);
		}
		
	}
	
	private void getBlogPosts() {
		final PIAAbstractActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				// A null result is only logged: the progress indicator is still hidden, and any
				// list already on screen stays as it was.
				if (data == null) {
					ClientLog.d(LOG_TAG, "Data is null");
				} else {
					List<BlogItemBean> list = (List<BlogItemBean>) data;
					// The first non-null result creates and attaches the adapter, and later
					// results, such as those after a content change, replace its list and tell the
					// view to redraw.
					if (_adapter == null) {
						_adapter = new BlogListAdapter(activity);
						_adapter.setList(list);
					    getList().setAdapter(_adapter);
					} else {
						_adapter.setList(list);
						_adapter.notifyDataSetChanged();
					}
					
					writeToFile();
				}
			}

			@Override
			public void failure(Object data, String errorDescriptor) {
			}
		};
		DBFetchTask task = new DBFetchTask(caller, getApplication(), new BlogSaxHandler());
		task.execute(PIASettingsManager.XML_URIs.BLOG_URI);		
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	private ListView getList() {
		ListView cashList = (ListView) findViewById(R.id.list);
		return cashList;
	}

	public static Intent getCreationIntent(Activity activity) {
		return new Intent(activity, PIABlogActivity.class);
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		ClientLog.d(LOG_TAG, "onItemClick started");
		// Only BlogItemBean rows are handled; the event reported carries the article title and the
		// row position.
		if (parent.getItemAtPosition(position) instanceof BlogItemBean) {
			BlogItemBean item = (BlogItemBean)parent.getItemAtPosition(position);
			if (item != null) {
				reportEventGoogle(getScreenId(), "Article", item.getTitle(), position);
			}
			
			String url = item.getLink();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			Map<String, String> reportProperties = getMyApplication().getReportProperties();
			// The reported blogUrl runs from the link's last slash to the end, including the
			// slash; for example, a link ending in /posts/42 gives /42.
			int indexToStart = url.lastIndexOf("/");
			reportProperties.put("blogUrl", url.substring(indexToStart));
			reportEventFlurry("blogItemClicked", reportProperties);
		}
		
	}

	/**
	 * Starts a FileReaderTask on the posts file saved by writeToFile and hands that task's result
	 * to the given caller.
	 */
	public static void setNumOfNewPosts(Activity context, ServiceCaller caller) {
		FileReaderTask fileReaderTask = new FileReaderTask(context, caller);
		fileReaderTask.execute(BLOG_POSTS_FILE_NAME);
	}

	public String getScreenId() {
		return "/Overview/Tips/List";
	}
}
