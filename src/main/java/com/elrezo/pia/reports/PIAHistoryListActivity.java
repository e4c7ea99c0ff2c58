/*
 * Lists one report entry per account, built from a bills-history XML document cached in the
 * content provider. doOnCreate registers an observer on the bills-history URI and calls getData.
 * getData looks up the cached row for the history URL and parses its XML through ParsingCaller.
 * The parse result reaches success, where createGraphBeanList filters it and bindList shows either
 * the list or a no-history view. When the observed URI changes, getData runs again. Tapping a row
 * opens PIAAccountHistoryActivity for that row's account.
 */
package com.elrezo.pia.reports;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.accounts.history.BillsHistorySaxHandler;
import com.elrezo.pia.data.accounts.history.GraphBean;
import com.elrezo.pia.data.accounts.history.PIAAccountHistoryActivity;
import com.elrezo.pia.data.accounts.history.ParsingCaller;
import com.elrezo.pia.provider.PIAXMLTableColumns;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PIAHistoryListActivity extends PIAAbstractActivity implements AdapterView.OnItemClickListener
{
	
	private static final String LOG_TAG = "PIAHistoryListActivity";
	
	/**
	 * A result code that means "go back to the reports menu". doOnActivityResult passes it up with
	 * setResult and finishes, so a chain of these screens unwinds in turn.
	 */
	public static final int NAVIGATE_TO_REPORTS_MAIN = 1983;
	
	/**
	 * Created on the first non-empty bind and then reused, so later reloads only swap its list.
	 */
	private GraphsAdapter _listAdapter;
	
	/**
	 * Kept so getContentObservers can hand the same instance to the base class.
	 */
	private ContentObserver _observer;
		
	@Override
	protected void doOnCreate(Bundle bundle) 
	{
		ClientLog.d(LOG_TAG, "doOnCreate started");
		setContentView(R.layout.bills_history_list);
		
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		super.doOnCreate(bundle);
        ((TextView)findViewById(R.id.titleText)).setText("Reports");
        
        ImageView reportsWorld = (ImageView)findViewById(R.id.pieImage);
		
        if (null != reportsWorld)
		{
			reportsWorld.setOnClickListener(new View.OnClickListener() 
			{
				
				public void onClick(View v) 
				{
					ClientLog.d(LOG_TAG, "reportsWorld OnClick started");
					finish();
				}
			});
		}
        
        // The spinner is hidden only in the success callback. If no cached row exists or parsing
        // reports failure, it stays visible.
        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
        
        findViewById(R.id.pieImage).setOnClickListener(new View.OnClickListener() 
        {
			
			public void onClick(View v) 
			{
				
				finish();
			}
		});
        
        findViewById(R.id.customTitle).setBackgroundColor(Color.WHITE);
        
        // Notifications are delivered on the activity's handler. Each change triggers a full
        // reload from the cache, not an incremental update.
        ContentObserver observer = new ContentObserver(getHandler()) 
		{
		    @Override
		    public void onChange(boolean selfChange)
		    {
			       Toast.makeText(PIAHistoryListActivity.this, "History on change", 1);
			       getData();
		    }
		};
		// With notifyForDescendents false, only notifications for this exact URI wake the
		// observer, not those for sub-paths.
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.BILLS_HISTORY_URI, false, observer);
		_observer = observer;
		
		getData();
		
	}
	
	private void getData() 
	{
	Toast.makeText(this, "History in get data", 1);
		ServiceCaller serviceCaller = new ServiceCaller()
		{
			
			public void success(Object data)
			{
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				List<GraphBean> graphs = createGraphBeanList(data);
				bindList(graphs);
			}
			
			
			public void failure(Object data, String description) 
			{
				Toast.makeText(PIAHistoryListActivity.this, "Failure: " + description, 1).show();
				
			}
		};
		
		
		// The cache is keyed by full URL: the common server prefix joined to the path that
		// uri_to_url_map gives for the bills-history URI.
		String selectedUrl = LoginManager.commonServer + PIASettingsManager.uri_to_url_map.get(PIASettingsManager.XML_URIs.BILLS_HISTORY_URI);
		// An exact-match filter on the url column, with the URL embedded in single quotes.
		String selection = PIAXMLTableColumns.ELEMENT_URL + "=" + "'" + selectedUrl + "'";
		Cursor cursor = getContentResolver().query(PIASettingsManager.XML_URIs.BILLS_HISTORY_URI, null, selection, null, null);
		  
		try
		{
		  // Only the first matching row is parsed. With no row, nothing is bound and the screen
		  // keeps its loading state.
		  if(cursor.moveToFirst())
		  {
		   
		   // Index 2 is the xml column, following the xmls table's column order.
		   String xml = cursor.getString(PIAXMLTableColumns.COLUMN_XML_INDEX);
		
		   // ParsingCaller receives the raw XML through success and is given serviceCaller for the
		   // outcome. createGraphBeanList then casts that outcome to List<GraphBean>.
		   ServiceCaller handler = new ParsingCaller(getJobRunnerService(), getHandler(), new BillsHistorySaxHandler(null), serviceCaller);
		   handler.success(xml);
		  }
		}
		finally
		{
		  // The finally block closes the cursor even if starting the parse throws.
		  cursor.close();
		}
	}

	
	/**
	 * Keeps, for each account ID, only the first bean that has a non-empty coordinate list, in
	 * input order. Example: inputs A(points), A(points), B(no points), B(points) give [A first, B
	 * second]. A bean with null or empty coordinates never claims its account ID, so a later bean
	 * for that account can still be kept.
	 */
	private List<GraphBean> createGraphBeanList(Object data) 
	{
		List<GraphBean> graphs = (List<GraphBean>) data;
		List<GraphBean> result = new ArrayList<GraphBean>();
		
		List<String> _accountIDs = new ArrayList<String>();
		for (GraphBean graphBean : graphs) 
		{
			if ((graphBean.getCoordinatesList() != null
					&&!graphBean.getCoordinatesList().isEmpty()) 
					&& !_accountIDs.contains(graphBean.getAccountID()))
			{
				_accountIDs.add(graphBean.getAccountID());
				result.add(graphBean);
			}
		}
		
		return result;
	}


	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == PIAHistoryListActivity.NAVIGATE_TO_REPORTS_MAIN) 
		{
		
			setResult(resultCode);
			finish();
		}
		else 
		{
			super.doOnActivityResult(requestCode, resultCode, data);
		}
	}


	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) 
	{
		GraphBean bean = (GraphBean) adapterView.getItemAtPosition(position);
		if (bean != null) 
		{
			// Sends an analytics event with the tapped bean's title and list position under this
			// screen's id.
			reportEventGoogle(getScreenId(), "Account", bean.getTitle(), position);
		}
		
		Intent intent = PIAAccountHistoryActivity.getCreationIntent(this, bean.getAccountID());
		startActivity(intent);
	}


	/**
	 * A null or empty list swaps in the no-history view. Otherwise the list view becomes visible,
	 * and the adapter is created once and later only updated.
	 */
	private void bindList(List<GraphBean> graphs) 
	{
		
		if (graphs == null || graphs.size() == 0) {
			ClientLog.d(LOG_TAG, "there are no graphs to display");
			findViewById(R.id.noHistory).setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.GONE);
		} else {
			findViewById(R.id.list).setVisibility(View.VISIBLE);
			findViewById(R.id.noHistory).setVisibility(View.GONE);
			ListView listView = (ListView) findViewById(R.id.list);
			
			if (_listAdapter == null) 
			{
				_listAdapter = new GraphsAdapter(this, graphs); 
				listView.setAdapter(_listAdapter); 
				listView.setOnItemClickListener(this);
			} 
			else 
			{
				// setGraphs replaces the adapter's list reference, and notifyDataSetChanged makes
				// the ListView redraw from it.
				_listAdapter.setGraphs(graphs);
				_listAdapter.notifyDataSetChanged();
			}
		}
	}
	
/**
 * Row tag that caches the title TextView, so a recycled row skips findViewById.
 */
class GraphBeanViewHolder 
	{
		private TextView _graphNameView;
		
		
		GraphBeanViewHolder(TextView graphNameView) 
		{
			_graphNameView = graphNameView;
		}


		
		public TextView getGraphNameView() {
			return _graphNameView;
		}
	
	}
	
class GraphsAdapter extends BaseAdapter
{
	
	private Activity _context;
	private List<GraphBean> _graphs;

	public GraphsAdapter(Activity context, List<GraphBean> graphs) 
	{
		setContext(context);
		setGraphs(graphs);
	}

	public int getCount() 
	{
		// A null list is reported as zero rows rather than failing.
		return getGraphs() == null ? 0 : getGraphs().size();
	}

	public Object getItem(int position) 
	{
		return getGraphs().get(position);
	}

	public long getItemId(int position) 
	{
		// Row ids are just positions, so they do not identify an account across reloads.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		GraphBeanViewHolder viewHolder = null;
		GraphBean graphBean = getGraphs().get(position);
		
		// A recycled view is reused only if it carries a GraphBeanViewHolder tag. Any other view
		// is discarded and a new row is inflated.
		if (convertView == null
				|| convertView.getTag() == null
				|| !(convertView.getTag() instanceof GraphBeanViewHolder)) 
		{
			// With a null parent, the root layout parameters of graph_bean_item are not applied
			// when inflating.
			view = getContext().getLayoutInflater().inflate(R.layout.graph_bean_item, null);
			TextView	graphNameView = (TextView) view.findViewById(R.id.graphName);
			
			
			viewHolder = new GraphBeanViewHolder(graphNameView);
			view.setTag(viewHolder);
		} 
		else 
		{
			view = convertView;
			viewHolder = (GraphBeanViewHolder) view.getTag();
		}
		
		String toDisplay = graphBean.getTitle();
		viewHolder.getGraphNameView().setText(toDisplay);
		return view;
	}

	
	private Activity getContext() {
		return _context;
	}

	private void setContext(Activity context) {
		_context = context;
	}

	private List<GraphBean> getGraphs() {
		return _graphs;
	}

	public void setGraphs(List<GraphBean> graphs) {
		this._graphs = graphs;
	}

	
}

	/**
	 * The intent carries no extras; the screen finds its data from the cached URL alone.
	 */
	public static Intent getCreationIntent(Activity activity) 
	{
		Intent result = new Intent(activity, PIAHistoryListActivity.class);
		
		return result;
	}
	
	/**
	 * Gives the base class the observer registered in doOnCreate; it is null if doOnCreate has not
	 * yet run.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() 
	{
		return Collections.singletonList(_observer);
	}
	
	@Override
	public String getScreenId() 
	{
		// The screen path reported with every analytics event from this activity.
		return "/Reports/History/AccountList";
	}

	


}
