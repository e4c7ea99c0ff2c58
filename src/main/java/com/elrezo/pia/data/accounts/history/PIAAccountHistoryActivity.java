/*
 * Shows one bill-history chart per account and pages between them with left and right arrow
 * buttons. On create it reads the cached row for the bills-history URL from the content provider
 * and hands its text to a ParsingCaller, whose parsed list of GraphBean arrives in the anonymous
 * ServiceCaller's success. That callback stores the list, picks the start index from the intent,
 * inflates one view per graph, adds one indicator image per graph, draws the chosen graph and sets
 * the arrows. The graphs, views and index fields are then shared by onClick, drawGraph,
 * setIndexContainer and calcArrowsEnabling, and onClick returns early until the graphs list is
 * set.
 */
package com.elrezo.pia.data.accounts.history;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PIAAccountHistoryActivity extends PIAAbstractActivity implements View.OnClickListener {
	private static final String LOG_TAG = "PIAAccountHistoryActivity";
	private List<GraphBean> _graphs;
	private static final String PARAMETER_GRAPH_INDEX = "PARAMETER_GRAPH_INDEX";
	private static final String PARAMETER_GRAPH_ACCOUNT_ID = "PARAMETER_GRAPH_ACCOUNT_ID";
	private int _graphIndex;
	private List<View> _views;
	/**
	 * Base id for the indicator images: indicator i gets id INDEX_VIEW_ID + i, so with three
	 * graphs the ids are 1976, 1977 and 1978, and setIndexContainer finds them by the same sum.
	 */
	private static final int INDEX_VIEW_ID = 1976;
	
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "doOnServiceConnected started");

		setContentView(R.layout.reports_graph_layout);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		super.doOnCreate(savedInstanceState);
		
		((TextView) findViewById(R.id.titleText)).setText("Reports");
		// The spinner stays visible until drawGraph hides it. If there is no cached row or the
		// parse fails, it stays up; an error while building the graphs also hides it.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		
		findViewById(R.id.arrow_pie_r).setOnClickListener(this);
		findViewById(R.id.arrow_pie_l).setOnClickListener(this);
		
		findViewById(R.id.customTitle).setBackgroundColor(Color.WHITE);
		
		// Receives the parse result through the handler ParsingCaller posts to; data is cast
		// unchecked to a List of GraphBean.
		ServiceCaller caller = new ServiceCaller(){

			@Override
			public void success(Object data) {
				try {
				
					setGraphs((List<GraphBean>) data);
					// The index is chosen from the freshly stored list, matching the intent's
					// account id first.
					setGraphIndex(getGraphIndexFromIntent((List<GraphBean>)data));
					
					// A null list counts as zero graphs, so no views or indicators are built.
					int len = getGraphs() == null ? 0 : getGraphs().size();
					ClientLog.d(LOG_TAG, "recived success from BILLS_HISTORY_URI len=" + len);
					List<View> views = new ArrayList<View>(len);
					for (int i =0 ; i < len ; i++){
						GraphBean graphBean = getGraphs().get(i);
						View v = createGraph(graphBean);
						views.add(v);
					}
					// All pages and indicators are built up front, so paging in onClick only swaps
					// a ready view into the container.
					setViews(views);
					createIndexContainer();
					setIndexContainer();
					// With no graphs, get() throws. The catch below logs it, hides the spinner and
					// shows a message.
					drawGraph(getViews().get(getGraphIndex()), getGraphs().get(getGraphIndex()));
					calcArrowsEnabling(getGraphIndex());
				
				}
				catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
					findViewById(R.id.loadingProgress).setVisibility(View.GONE);
					Toast.makeText(PIAAccountHistoryActivity.this, "History could not be displayed", Toast.LENGTH_LONG).show();
				}
				
			}

			@Override
			public void failure(Object data, String string) {
				Toast.makeText(PIAAccountHistoryActivity.this, "Failure: " + string, Toast.LENGTH_LONG).show();
				
			}

		};
		
		ClientLog.d(LOG_TAG, "going to db");
		
		// The cached row is matched by the full URL the service would call: the common server
		// prefix plus the path mapped to BILLS_HISTORY_URI.
		String url = LoginManager.commonServer + PIASettingsManager.uri_to_url_map.get(PIASettingsManager.XML_URIs.BILLS_HISTORY_URI);
		String where = "url=" + "'" + url + "'";
		
		Cursor cursor = getContentResolver().query(PIASettingsManager.XML_URIs.BILLS_HISTORY_URI, null , where , null , null);
		try {
			// Only the first matching row is used.
			if (cursor.moveToFirst()){
				ClientLog.d(LOG_TAG, "db returned");
				// Column 2 holds the stored response text; with a null projection, the column
				// order is whatever the provider returns for all columns.
				String data = cursor.getString(2);
				
				// The SAX handler gets the account id from the intent, and caller receives the
				// parsed list or the error text.
				ServiceCaller handler = new ParsingCaller( 
						getJobRunnerService(),
						getHandler(),
						new BillsHistorySaxHandler(getIntent().getExtras().getString(PARAMETER_GRAPH_ACCOUNT_ID)),
						caller);
				
				// Calling success directly starts the parse with the cached text rather than a
				// network reply.
				handler.success(data);
				
			}
		}
		finally{
			cursor.close();
		}

		
	}

	/**
	 * Appends one indicator per graph to the index container; it runs once per load, after the
	 * views are built.
	 */
	private void createIndexContainer() {
		ViewGroup vg = (ViewGroup) findViewById(R.id.indexContainer);
		for (int i = 0 ; i < getGraphs().size() ; i++){
			ImageView v = new ImageView(this);
			v.setImageDrawable(getResources().getDrawable(R.drawable.graph_index_selector));
			v.setId(INDEX_VIEW_ID + i);
			vg.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		
	}
	
	/**
	 * Enables only the indicator at the current index and disables the rest; with index 1 of
	 * three, only id 1977 is enabled. It walks the container's child count, so the container is
	 * expected to hold only these indicators.
	 */
	private void setIndexContainer() {
		ViewGroup vg = (ViewGroup) findViewById(R.id.indexContainer);
		int len = vg.getChildCount();
		for ( int i = 0 ; i < len ;i++){
			View v = findViewById(INDEX_VIEW_ID + i);
			if ( i == getGraphIndex())
				v.setEnabled(true);
			else
				v.setEnabled(false);
		}
		
	}

	/**
	 * Sets the header texts from the bean and puts view in the graph container. Because
	 * removeAllViews runs first, a page shown earlier can be added again when paging back without
	 * already having a parent.
	 */
	private void drawGraph(View view, GraphBean graphBean) {
		
		((TextView) findViewById(R.id.account_name)).setText(graphBean.getTitle());
		((TextView) findViewById(R.id.bill_name)).setText(graphBean.getDescription());
		
		
		ViewGroup vg = (ViewGroup) findViewById(R.id.graph_container);
		vg.removeAllViews();
		vg.addView(view);
		
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);
		findViewById(R.id.graph_container).setVisibility(View.VISIBLE);
		
	}


	
	
	/**
	 * Maps the category text to a color array; a null bean, a null category or any unlisted
	 * category gets blue, the same as Loans.
	 */
	private int[] selectColor(GraphBean graphBean){
		String category = graphBean == null ? null : graphBean.getCategory();
		
		return "Credit Card".equals(category) ? GraphView.COLOR_PURPLE :
				"Loans".equals(category) ? GraphView.COLOR_BLUE :
					"Household".equals(category) ? GraphView.COLOR_ORANGE :
						"Communication".equals(category) ? GraphView.COLOR_GREEN :
							"Insurance".equals(category) ? GraphView.COLOR_RED : 
								GraphView.COLOR_BLUE;

	}
	
	/**
	 * Twelve null slots, one per month offset from the first month; addValue fills slots lazily
	 * and createGraph turns every slot, null ones included, into a GraphItem.
	 */
	private ArrayList<List<Float>> createValuesArray(){
		ArrayList<List<Float>> all = new ArrayList<List<Float>>(12);
		for (int i = 0 ; i < 12 ;i++){
			all.add(i, null);
		}
		return all;
	}
	
	/**
	 * Appends val to the list at index, creating that list when the slot is null. The offsets from
	 * createGraph stay within 0 to 11, inside the twelve preset slots, so the set branch is the
	 * one they reach.
	 */
	private void addValue(ArrayList<List<Float>> all , int index , Float val){
		if (all.size() <= index)
			all.add(index, new ArrayList<Float>());
		else if (all.get(index) == null)
			all.set(index, new ArrayList<Float>());
		all.get(index).add(val);
	}
	
	/**
	 * Parses the month text with CalendarAdapter's formatter and returns Calendar.MONTH, 0 for
	 * January through 11 for December; any parse failure also returns 0.
	 */
	private int getMonthAsNumber(String month){
		int m = 0;
		try{
			Date date = CalendarAdapter._internalMonthNameFormatter.parse(month);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			m = calendar.get(Calendar.MONTH);
		}catch(Exception e){
		}
		return m;
		
	}

	private List<GraphBean> getGraphs() {
		return _graphs;
	}

	private void setGraphs(List<GraphBean> graphs) {
		this._graphs = graphs;
	}

	private int getGraphIndex() {
		return _graphIndex;
	}

	private void setGraphIndex(int index){
		_graphIndex = index;
	}
	
	public static Intent getCreationIntent(Context context, String accountID){
		Intent intent = new Intent(context, PIAAccountHistoryActivity.class);
		intent.putExtra(PARAMETER_GRAPH_ACCOUNT_ID, accountID);
		return intent ;
	}


	/**
	 * Returns the position of the first graph whose account id equals the intent's account id; if
	 * the id is absent or unmatched, it falls back to the int extra PARAMETER_GRAPH_INDEX, which
	 * getInt reads as 0 when missing, as with intents from getCreationIntent.
	 */
	private int getGraphIndexFromIntent(List<GraphBean> graphs){
		String accountId = getIntent().getExtras().getString(PARAMETER_GRAPH_ACCOUNT_ID);
		if(accountId!=null){
			for (int i = 0 ; i < graphs.size() ; i++){
				GraphBean graphBean= graphs.get(i);
				if (accountId.equals(graphBean.getAccountID())){
					return i;
				}
			}
		}
		return getIntent().getExtras().getInt(PARAMETER_GRAPH_INDEX);
	}
	
	/**
	 * Inflates one chart page and tags it with its bean. With coordinates, points are bucketed by
	 * month offset and handed to GraphView; with none, the graph is hidden and the no-data text
	 * names the account.
	 */
	private View createGraph(GraphBean graphBean) {
		LayoutInflater inflater = getLayoutInflater();
		
		View view = inflater.inflate(R.layout.bill_history, null);
		view.setTag(graphBean);
		GraphView graphView = (GraphView) view.findViewById(R.id.myGraph);
		
		View noData = view.findViewById(R.id.no_data_view);
		
		
		
		String acountName = graphBean.getTitle();
		
		List<GraphCoordinateBean> list  = graphBean.getCoordinatesList();
		if ( list.size() > 0){
			String month = graphBean.getFirstMonth();
			int monthAsNumber = getMonthAsNumber(month);
			ArrayList<List<Float>> all = createValuesArray();
			List<GraphView.GraphItem> graphItems = new ArrayList<GraphView.GraphItem>();
			
			for (GraphCoordinateBean bean : list) {
				month = bean.getX();
				int currentMonth = getMonthAsNumber(month);
				// months counted from the graph's first month, wrapping over the year
				int x = (currentMonth + 12 - monthAsNumber) % 12;
				Float y = Float.valueOf(bean.getY());
				// For a first month of March (2), a January point (0) lands in slot (0 + 12 - 2) %
				// 12 = 10; several points in one month share a slot's list.
				addValue(all, x , y);
			}
			
			// Each of the twelve slots becomes an item whose x is its offset, so months without
			// data pass a null list.
			for ( int i = 0 ; i < all.size() ; i++){
				List<Float> yValues = all.get(i);
				GraphView.GraphItem item = new  GraphView.GraphItem(i, yValues);
				graphItems.add(item);
			}
			
			graphView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			
			
			graphView.setColor(selectColor(graphBean));
			graphView.setStartMonth(monthAsNumber);
			graphView.setGraphItems(graphItems);
			graphView.setGraphBean(graphBean);
			
		}
		else{
			graphView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			
			((TextView) noData.findViewById(R.id.no_data_text)).setText("History information will be displayed once you have received a bill from " + acountName);
			
		}
		
		
		return view;
	}

	
	/**
	 * Pages one graph left or right from the stored index. The guard ignores clicks before the
	 * graphs are loaded or while the index is outside the list.
	 */
	public void onClick(View v) {
		ClientLog.d(LOG_TAG, "onClick started. getGraphIndex()" + getGraphIndex());
		if (getGraphs() == null || getGraphs().isEmpty() || getGraphIndex() < 0 || getGraphIndex() >= getGraphs().size())
			return;
		GraphBean graphBean = (GraphBean) getGraphs().get(getGraphIndex());
		int index;
		if (v.getId() == R.id.arrow_pie_r){
			reportEventGoogle(getScreenId() , "Right" , "" , 0);
			index = getGraphIndex() + 1 ;
		}
		else{
			reportEventGoogle(getScreenId() , "Left" , "" , 0);
			index = getGraphIndex() - 1 ;
		}
		// Arrows are set for the target index before it is stored and drawn.
		calcArrowsEnabling(index);
		
		try{
			setGraphIndex(index);
			drawGraph(getViews().get(index) , getGraphs().get(index));
			setIndexContainer();
		}
		catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!" , e);
		}
		
		
	}

	/**
	 * Turns the right arrow off at the last graph and the left arrow off at the first. With three
	 * graphs, index 0 gives left off and right on; index 2 gives right off because 3 > 2; with one
	 * graph both are off.
	 */
	private void calcArrowsEnabling(int index) {
		if ( index + 1 > getGraphs().size() - 1)
			findViewById(R.id.arrow_pie_r).setEnabled(false);
		else
			findViewById(R.id.arrow_pie_r).setEnabled(true);
		
		if (index  - 1 < 0 )
			findViewById(R.id.arrow_pie_l).setEnabled(false);
		else
			findViewById(R.id.arrow_pie_l).setEnabled(true);		
	}
	
	public void setViews(List<View> views) {
		_views = views;
	}
	
	public List<View> getViews() {
		return _views;
	}

	

	/**
	 * The screen id sent with the Left and Right events that onClick reports.
	 */
	public String getScreenId() {
    	return "/Reports/History/Chart";
    }
	
}
