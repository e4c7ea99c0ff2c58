/*
 * Shows monthly bill totals by category as either a pie chart or a table, flipping between the two
 * with a two-half 3D rotation. Startup hides the charts, registers a content observer and calls
 * getData. getData reads one cached, encoded XML row, decodes it and hands it to
 * BillsSummaryParserCaller along with the callback from createHandler; that callback stores the
 * month list in _summary and draws the current month. drawMonthSummary then merges categories,
 * draws pie, table and title, and sets the arrows. The title text in month_name doubles as the
 * current-month state that the arrows and enableNavigators parse back.
 */
package com.elrezo.pia.data.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.view.PieView;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.payments.model.BillCategorySummary;
import com.elrezo.pia.data.payments.model.BillMonthSummary;
import com.elrezo.pia.data.payments.model.BillsSummaryParserCaller;
import com.elrezo.r.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PIAPieActivity extends PIAAbstractActivity {
	
	private static final String LOG_TAG = "PIAPieActivity"; 

	/**
	 * Parsed month summaries, replaced wholesale on each successful parse; null or empty makes
	 * drawMonthSummary return before touching any view. Entries are changed in place by
	 * manipulateMonthSummary.
	 */
	private List<BillMonthSummary> _summary;
	/**
	 * True while the pie side is showing; starts true in doOnCreate and is flipped by
	 * RotateClickListener before the rotation begins, so the animation listeners already see the
	 * new side.
	 */
	private boolean _isPieVisible;
	
	/**
	 * Month keys in _summary use this pattern with the day set to 1; parsing a "MMMM yyyy" title
	 * yields the first of the month, so formatting it back with this pattern produces a matching
	 * key.
	 */
	private DateFormat _internalMonthNameFormatter = new SimpleDateFormat("MM/dd/yy");
	/**
	 * Formats the visible title in month_name; NavigationListener and enableNavigators parse that
	 * title with this same pattern, so the two must stay in step.
	 */
	private DateFormat _displayMonthNameFormatter = new SimpleDateFormat("MMMM yyyy");
	
	private ViewGroup _pieContainer;
	private View _tableContainer;
	/**
	 * Kept so getContentObservers can return it after doOnCreate has registered it.
	 */
	private ContentObserver _dataUpdateObserver;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try{
		ClientLog.d(LOG_TAG, "doOnCreate started");
		
		// Set before any drawing so that drawMonthSummary reveals the pie parts on the first draw.
		setPieVisible(true);
		
		setContentView(R.layout.bill_summary);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);           

		super.doOnCreate(savedInstanceState);
        
        TextView titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("Reports");
        
        ImageView reportsWorld = (ImageView) findViewById(R.id.pieImage);
        if (reportsWorld != null) {
	        reportsWorld.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ClientLog.d(LOG_TAG, "reportsWorld OnClick started");
					
					finish();
				}
			});
        }
    
        // Starting state is the progress indicator alone, until drawMonthSummary finds data and
        // swaps these.
        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
        findViewById(R.id.totalContainer).setVisibility(View.GONE);
        findViewById(R.id.legendTable).setVisibility(View.GONE);
        findViewById(R.id.pie_container).setVisibility(View.GONE);
        
		findViewById(R.id.customTitle).setBackgroundColor(Color.WHITE);
        
        findViewById(R.id.arrow_pie_l).setOnClickListener(new NavigationListener(NavigationListener.ADVANCE_BACKWARD));
        findViewById(R.id.arrow_pie_r).setOnClickListener(new NavigationListener(NavigationListener.ADVANCE_FORWARD));
        
        _pieContainer = (ViewGroup) findViewById(R.id.pie_container);
        _tableContainer = (View) findViewById(R.id.table_container);
        // One listener flips the view whether the user taps the pie, the table or either toggle
        // button.
        RotateClickListener listener = new RotateClickListener();
        _pieContainer.setOnClickListener(listener);
        _tableContainer.setOnClickListener(listener);
        
        findViewById(R.id.toListButton).setOnClickListener(listener);
        findViewById(R.id.toPieButton).setOnClickListener(listener);

        // Arrows stay disabled until enableNavigators checks which neighbouring months have data.
        findViewById(R.id.arrow_pie_l).setEnabled(false);
        findViewById(R.id.arrow_pie_r).setEnabled(false);
		
        // Reloads and redraws whenever the provider signals a change at the bills pie URI;
        // onChange runs on the thread of the handler from getHandler.
        ContentObserver dataUpdateObserver = new ContentObserver(getHandler()){
        	@Override
        	public void onChange(boolean selfChange) {
        		getData();
        	}
        };
        
        getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.BILLS_PIE_URI, false, dataUpdateObserver);
        _dataUpdateObserver = dataUpdateObserver;
        
        getData();
		} catch (Exception e) {
			// Any failure during setup is only logged, leaving the activity in whatever partial
			// state it had reached.
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Looks up the cached response row whose url column equals the common server plus the path
	 * mapped to the bills pie URI, and feeds it to the parser. Only the first row is used; with no
	 * rows nothing is drawn and the progress indicator stays.
	 */
	private void getData() {
		
		String url = LoginManager.commonServer + PIASettingsManager.uri_to_url_map.get( PIASettingsManager.XML_URIs.BILLS_PIE_URI );
		String where = "url='" + url + "'";
		
		Cursor c = getContentResolver().query(PIASettingsManager.XML_URIs.BILLS_PIE_URI, null, where, null, null);
		
		try {
			if (c.moveToFirst()) {
				ClientLog.e(LOG_TAG, "recieved " + c.getCount() + " entries");
				// Column 2 holds the encoded XML; if decript throws, xml stays null and is still
				// passed on to the parser.
				String encriptedXml = c.getString(2);
				String xml = null;
				
				try {
					xml = HTMLsProvider.decript(encriptedXml);
				} catch (Exception e) {}
				
				// The parser caller receives the raw XML through success and is given the callback
				// built here as its outward target.
				ServiceCaller externalCaller = createHandler(); 
				ServiceCaller caller = new BillsSummaryParserCaller(getJobRunnerService(), getHandler(), externalCaller);
				caller.success(xml);
			}
		}
		finally {
			// Closed in finally so the cursor is released even when parsing throws.
			c.close();
		}
	}

	/**
	 * Builds the callback that receives the parsed list of BillMonthSummary. On success it stores
	 * the list and draws the month holding today, keyed with the internal pattern; on failure it
	 * only shows a short toast.
	 */
	private ServiceCaller createHandler() {
		ServiceCaller caller = new ServiceCaller() {
			
			public void success(Object data) {
				setSummary((List<BillMonthSummary>) data);
				
				Calendar calendar = Calendar.getInstance();
				// Day forced to 1 because every month key is the first of its month.
				calendar.set(Calendar.DATE, 1);
				String currentMonthName = _internalMonthNameFormatter.format(calendar.getTime());
				
				drawMonthSummary( currentMonthName );
			}
			
			public void failure(Object data, String errorDescription) {
				Toast.makeText(PIAPieActivity.this, "failure", Toast.LENGTH_SHORT).show();
			}
		};
		return caller;
	}

	/**
	 * Runs the first half of the flip by rotating the side given by position (0 is the pie, 1 the
	 * table) from start to end degrees around its centre, for 500 ms with acceleration.
	 * DisplayNextView picks up at the end, and SwapViews runs the second half.
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		View container = (position == 0) ? _pieContainer : _tableContainer;
		 
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;
		 
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation =
			new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		// Fill-after holds the view at its end angle, edge-on at 90, until SwapViews hides it.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		 
		container.startAnimation(rotation);
		}

	/**
	 * Redraws everything for the month whose key is currentMonthName. A missing month is not an
	 * error: the pie becomes a single grey slice, totals show dashes, the title total shows N/A
	 * and the no-data views appear. Only a null or empty _summary stops it early, before the
	 * progress indicator is hidden.
	 */
	private void drawMonthSummary(String currentMonthName) {
		ClientLog.d(LOG_TAG, "drawMonthSummary with " + currentMonthName);
		
		if( getSummary() == null || getSummary().size() == 0 ) {
			ClientLog.d(LOG_TAG, "getSummary() == null || getSummary().size() == 0");
			return;
		}
		
		findViewById(R.id.summary_main).setVisibility(View.VISIBLE);
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);
		// The pie parts are revealed only on the pie side, so a redraw while the table is showing
		// does not bring them back.
		if (isPieVisible()) {
			findViewById(R.id.pie_container).setVisibility(View.VISIBLE);
			findViewById(R.id.totalContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.legendTable).setVisibility(View.VISIBLE);
		}
		
		BillMonthSummary selectedMonthSummary = getMonthSummaryByMonthName(currentMonthName);
		
		// Must run before drawing, since the pie and table read the merged Bills & Utilities entry
		// instead of Household and Communication.
		manipulateMonthSummary(selectedMonthSummary);
		drawPie( selectedMonthSummary );
		drawMonthBillList( selectedMonthSummary );
		drawTitle( currentMonthName, selectedMonthSummary );
		
		View noDataViewPie = findViewById(R.id.no_data_view_pie);
		View noDataViewTable = findViewById(R.id.no_data_view_table);
		if (selectedMonthSummary == null || selectedMonthSummary.getCategories() == null || selectedMonthSummary.getCategories().size() == 0) {
			noDataViewPie.setVisibility(View.VISIBLE);
			noDataViewTable.setVisibility(View.VISIBLE);
		} else {
			noDataViewPie.setVisibility(View.GONE);
			noDataViewTable.setVisibility(View.GONE);
		}
		
		// Runs last because it reads the title that drawTitle has just set.
		enableNavigators();
	}

	/**
	 * remove Household & Communication and represent them as Bills & Utilities 
	 */
	private void manipulateMonthSummary( BillMonthSummary selectedMonthSummary ) {
		ClientLog.d(LOG_TAG, "manipulateMonthSummary started");
		
		if (selectedMonthSummary == null) {
			return;
		}
		
		// bills sums both categories' current values; the two before values stay at
		// Float.MAX_VALUE as a marker for no known previous amount.
		float bills = 0;
		float communicationBefore = Float.MAX_VALUE;
		float housholdBefore = Float.MAX_VALUE;
		int communicationIndex = -1;
		int housholdIndex = -1;

		for (int i = 0, len = (selectedMonthSummary.getCategories() == null) ? 0 : selectedMonthSummary.getCategories().size(); i < len; i++) {
			BillCategorySummary categorySummary = selectedMonthSummary.getCategories().get(i);
			// Values may carry thousands separators, which are removed before parsing.
			float value = Float.valueOf(categorySummary.getValue().replaceAll(",", ""));
			String change = categorySummary.getChange();
			change = change.replaceAll("%", "");

			// The previous amount is derived from the current value and its percent change as
			// value * 100 / (100 + pct); for value 110 and change "10%" that is 11000 / 110 = 100.
			// A change that won't parse, such as "-", leaves the marker in place.
			float before = Float.MAX_VALUE;
			try {
				float percentage = Float.valueOf(change);
				before = value * 100 / (100 + percentage);
			} catch (Exception e) {
			}
			
			String name = categorySummary == null ? "" : categorySummary.getName();
			if ("Household".equals(name)) {
				bills += value;
				if (before != Float.MAX_VALUE) {
					housholdBefore = before;
				}
				
				String currency = categorySummary == null ? "" : categorySummary.getCurrency();
				
				housholdIndex = i;
			}
			if ("Communication".equals(name)) {
				bills += value;
				if (before != Float.MAX_VALUE) {
					communicationBefore = before;
				}
				
				String currency = categorySummary == null ? "" : categorySummary.getCurrency();
				
				communicationIndex = i;
			}
		}
		
		// Removes the higher index first so the lower one still points at the same element; with
		// indices 1 and 3, removing 1 first would shift the other entry to 2. When only one
		// category is present, min is -1 and only max is removed.
		int min = (housholdIndex > communicationIndex) ? communicationIndex : housholdIndex;
		int max = (housholdIndex > communicationIndex) ? housholdIndex : communicationIndex;
		if (max != -1) {
			selectedMonthSummary.getCategories().remove(max);
		}
		if (min != -1) {
			selectedMonthSummary.getCategories().remove(min);
		}
		
		// With neither category present the list is untouched, so running this again on an already
		// merged month adds no second Bills & Utilities entry.
		if (housholdIndex == -1 && communicationIndex == -1) {
			return;
		}
		
		String change = "-";
		// Missing before values count as 0. Household 110 at +10% (before 100) and Communication
		// 50 at -50% (before 100) give bills 160 against 200, so the change is (160 / 200 - 1) *
		// 100 = -20, shown as "-20%"; the int cast truncates toward zero.
		if (housholdBefore != Float.MAX_VALUE || communicationBefore != Float.MAX_VALUE) {
			housholdBefore = (housholdBefore == Float.MAX_VALUE) ? 0 : housholdBefore;
			communicationBefore = (communicationBefore == Float.MAX_VALUE) ? 0 : communicationBefore;
			
			float communicationHouseholdBefore = Float.valueOf(housholdBefore + communicationBefore);
			change = String.valueOf( (int) (((float) bills / communicationHouseholdBefore - 1) * 100) ) + "%"; 
		}
			
		List<BillCategorySummary> cats = selectedMonthSummary.getCategories();
		// The merged entry is appended last with the month's own currency, and its value is the
		// float sum as text, such as "160.0".
		cats.add(new BillCategorySummary("Bills & Utilities", "" + bills, selectedMonthSummary.getCurrency(), change));
	}

	/**
	 * Linear search for the first month whose name equals the key exactly; returns null when none
	 * matches or nothing is loaded.
	 */
	private BillMonthSummary getMonthSummaryByMonthName( String currentMonthName ) {
		BillMonthSummary selectedMonthSummary = null;
		for (int i = 0, len = (getSummary() == null) ? 0 : getSummary().size(); i < len && selectedMonthSummary == null; i++) {
			BillMonthSummary monthSummary = getSummary().get(i);
			if( monthSummary.getName().equals(currentMonthName) ) {
				selectedMonthSummary = monthSummary;
			}
		}
		
		return selectedMonthSummary;
	}

	/**
	 * Fills the fixed table rows. Every total and change is first reset to "-", so a month lacking
	 * a category shows dashes and not the numbers of the month shown before. Only five exact names
	 * are matched, and Household and Communication are already merged into Bills & Utilities.
	 */
	private void drawMonthBillList( BillMonthSummary selectedMonthSummary ) {
		ClientLog.d(LOG_TAG, "drawMonthBillList started");
		
		TextView billsTotal = (TextView) findViewById(R.id.billsTotal);
		TextView billsChange = (TextView) findViewById(R.id.billsChange);
		billsTotal.setText("-");
		billsChange.setText("-");
		
		TextView insutanceTotal = (TextView) findViewById(R.id.insuranceTotal);
		TextView insuranceChange = (TextView) findViewById(R.id.insuranceChange);
		insutanceTotal.setText("-");
		insuranceChange.setText("-");
		
		TextView creditCardsTotal = (TextView) findViewById(R.id.creditCardsTotal);
		TextView creditCardsChange = (TextView) findViewById(R.id.creditChange);
		creditCardsTotal.setText("-");
		creditCardsChange.setText("-");
		
		TextView loansTotal = (TextView) findViewById(R.id.loansTotal);
		TextView loansChange = (TextView) findViewById(R.id.loansChange);
		loansTotal.setText("-");
		loansChange.setText("-");
		
		TextView otherTotal = (TextView) findViewById(R.id.otherTotal);
		TextView otherChange = (TextView) findViewById(R.id.otherChange);
		otherTotal.setText("-");
		otherChange.setText("-");
		
		for (int i = 0, len = (selectedMonthSummary != null && selectedMonthSummary.getCategories() != null) ? selectedMonthSummary.getCategories().size() : 0; i < len; i++) {
			BillCategorySummary category =  selectedMonthSummary.getCategories().get(i);
			
			String name = category == null ? "" : category.getName();
			// Amounts go through ViewUtil.formatCurrencyValue; the change text is shown as
			// received.
			String amount = category == null ? "" : ViewUtil.formatCurrencyValue(category.getValue(), category.getCurrency());
			String change = category == null ? "" : category.getChange();
			
			if ("Credit Card".equals(name)) {
				creditCardsTotal.setText(amount);
				creditCardsChange.setText(change);
			}
			if ("Loans".equals(name)) {
				loansTotal.setText(amount);
				loansChange.setText(change);
			}
			if ("Bills & Utilities".equals(name)) {
				billsTotal.setText(amount);
				billsChange.setText(change);
			}
			if ("Insurance".equals(name)) {
				insutanceTotal.setText(amount);
				insuranceChange.setText(change);
			}
			if ("Other".equals(name)) {
				otherTotal.setText(amount);
				otherChange.setText(change);
			}
		}
	}

	/**
	 * Builds one slice per category, sized as its percentage of the month total and coloured by
	 * selectColor, then replaces any earlier PieView in pie_view_container. Values 300 and 100
	 * give slices of 75 and 25. A null month or an empty list gets a single 100 percent grey
	 * slice.
	 */
	private void drawPie( BillMonthSummary selectedMonthSummary ) {
		ClientLog.d(LOG_TAG, "drawPie started");
		
        // Initial capacity only; a null month still gets one slot for the no-data slice.
        List<PieView.PieSlice> list = new ArrayList<PieView.PieSlice>( (selectedMonthSummary == null) ? 1 : selectedMonthSummary.getCategories().size() );
        // The same 80 that is passed to PieView below, converted by ViewUtil for sizing the
        // gradients.
        int piePixelsInDpi = ViewUtil.pixelsToDPI(this, 80);
        
        if( selectedMonthSummary == null || selectedMonthSummary.getCategories().size() <= 0 ) {
        	// set no-data pie
        	list.add(new PieView.PieSlice(100, selectColor(null, piePixelsInDpi)));
        } else {
        	// sum all values, so each slice can be sized as a percentage of the total
        	float sum = 0;
        	for (BillCategorySummary categorySummary : selectedMonthSummary.getCategories()) {
        		float value = Float.valueOf(categorySummary.getValue().replaceAll(",", ""));
        		sum += value;
        	}
        	
        	for (BillCategorySummary categorySummary : selectedMonthSummary.getCategories()) {
        		float value = Float.valueOf(categorySummary.getValue().replaceAll(",", ""));
        		value = value * 100 / sum;
        		
				list.add( new PieView.PieSlice(
						value,
						selectColor(categorySummary, piePixelsInDpi))
						);
			}
        }
        
		ViewGroup view = (ViewGroup) findViewById(R.id.pie_view_container);
		PieView pieView = new PieView(this, 80, list, R.drawable.piebrightness, R.drawable.pieshadow);
		// Clearing first keeps a single pie after each redraw or navigation.
		view.removeAllViews();
		view.addView(pieView);
	}

	/**
	 * Sets the month title and the month total. The title is the internal key reformatted as full
	 * month name and year, or the key itself if parsing fails. The total falls back to currency
	 * plus raw value, or to "N/A" for a null month, because parsing an empty string throws before
	 * any formatting.
	 */
	private void drawTitle( String currentMonthName, BillMonthSummary selectedMonthSummary ) {
		String currentMonthNameFormattedStr = currentMonthName;
		if( currentMonthNameFormattedStr != null && !"".equals(currentMonthNameFormattedStr) ) {
			try {
				Date monthDate = _internalMonthNameFormatter.parse(currentMonthName);
				currentMonthNameFormattedStr = _displayMonthNameFormatter.format(monthDate);
			} catch (Exception e) {}
		}
		
		String moneySummary = (selectedMonthSummary == null)
									? "N/A"
									: selectedMonthSummary.getCurrency() + selectedMonthSummary.getValue(); 

		try {
			Double summaryValue = Double.parseDouble(selectedMonthSummary == null ? "" : selectedMonthSummary.getValue());
			NumberFormat.getAvailableLocales();
			DecimalFormat decimalFormat = new DecimalFormat("#,###,###.##");
			moneySummary = ViewUtil.formatCurrencyValue(summaryValue.toString(), selectedMonthSummary.getCurrency());
		} catch (Exception e) {
		}
				
		TextView monthNameView = (TextView) findViewById(R.id.month_name);
		monthNameView.setText(currentMonthNameFormattedStr);

		TextView monthTotalView = ((TextView) findViewById(R.id.month_total));
		monthTotalView.setText(moneySummary);
	}

	/**
	 * Listener attaches to arrows on left and right sides of pie.
	 */
	class NavigationListener implements View.OnClickListener {
		/**
		 * Step sizes in months; the sign also picks the analytics action through
		 * getGoogleReportAction.
		 */
		public static final int ADVANCE_FORWARD = 1;
		public static final int ADVANCE_BACKWARD = -1;

		private int _advanceBy;

		NavigationListener(int advanceBy) {
			_advanceBy = advanceBy;
		}

		/**
		 * Derives the current month from the title text, not from a field, steps it by _advanceBy
		 * and redraws. Any exception, such as a title that won't parse, is shown as a long toast.
		 */
		public void onClick(View v) {
			try {
				TextView monthNameView = (TextView) findViewById(R.id.month_name);
				String currentMonthDisplay = monthNameView.getText().toString();
				
				Date monthDate = (Date) _displayMonthNameFormatter.parse(currentMonthDisplay);
				String currentMonthInternal = _internalMonthNameFormatter.format( monthDate.getTime() );

				Calendar c = new GregorianCalendar();
				c.setTime(monthDate);
				// The calendar is lenient by default, so stepping past December or January rolls
				// the year over.
				c.set(Calendar.MONTH, c.get(Calendar.MONTH) + _advanceBy);
				String newMonthToDisplay = _internalMonthNameFormatter.format( c.getTime() );
				
				reportEventGoogle(getScreenId(), getGoogleReportAction(_advanceBy), getGoogleReportLabel(c), 0);
				
				BillMonthSummary currentMonthSummary = getMonthSummaryByMonthName(currentMonthInternal);
				BillMonthSummary newMonthSummary = getMonthSummaryByMonthName(newMonthToDisplay);
				
				// Going back is refused only when the current month itself has no data, and going
				// forward only when the target month has none; enableNavigators normally disables
				// an arrow whose neighbour is missing before a click can get here.
				boolean safeToNavigate = true;
				// we have no info for current month and try to shift back 
				if( currentMonthSummary == null && _advanceBy < 0 ) {
					safeToNavigate = false;
				}
				// we have no info for new month and try to shift forward 
				if( newMonthSummary == null && _advanceBy > 0 ) {
					safeToNavigate = false;
				}
				
				if( safeToNavigate ) {
					drawMonthSummary( newMonthToDisplay );
				}
				
			} catch (Exception e) {
				Toast.makeText(PIAPieActivity.this, e.getClass().getName() + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * This {@link View.OnClickListener} listens to user events and applies a 3D
	 * rotation on the view, creating a position effect.
	 * Listen to legend label clicks also
	 */
	class RotateClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		/**
		 * Reports the view being left, records which side is turning away (0 pie, 1 table), flips
		 * the flag and starts the first half of the rotation.
		 */
		public void onClick(View v) {
			if( isPieVisible() ) {
				reportEventGoogle(getScreenId(), "ShowTableChart", "", 0);
			} else {
				reportEventGoogle(getScreenId(), "ShowPieChart", "", 0);
			}
			
			int position = isPieVisible() ? 0 : 1;
			
			setPieVisible( !isPieVisible() );
			applyRotation(position, 0, 90);

		}

		/**
		 * Item clicks in a list act like a tap on the container.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			this.onClick(parent);
		}
		
	}

	/**
	 * This class listens for the end of the first half of the animation.
	 * It then posts a new action that effectively swaps the views when the container
	 * is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private int _side;

		private DisplayNextView(int position) {
			_side = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		/**
		 * By now the flag already holds the new side, so the legend follows the side about to be
		 * shown. The swap is posted to the view's queue instead of being done inside this
		 * animation callback.
		 */
		public void onAnimationEnd(Animation animation) {
			View innerContainer = (_side == 0) ? _pieContainer : _tableContainer;
			
			if( !isPieVisible() ) {
            	findViewById(R.id.legendTable).setVisibility(View.GONE);
            } else {
            	findViewById(R.id.legendTable).setVisibility(View.VISIBLE);
            }
			
			innerContainer.post(new SwapViews(_side));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private int _side;

		public SwapViews(int side) {
			_side = side;
		}

		/**
		 * Hides the side that turned away, shows the other and turns it from 270 to 360 degrees
		 * with deceleration, which completes the flip; the centre is taken from the first view.
		 */
		public void run() {
			View first = (_side == 0) ? _pieContainer : _tableContainer;
			View second = (_side == 0) ? _tableContainer : _pieContainer;
			
			final float centerX = first.getWidth() / 2.0f;
			final float centerY = first.getHeight() / 2.0f;

			first.setVisibility(View.GONE);
			second.setVisibility(View.VISIBLE);
			second.requestFocus();

			Rotate3dAnimation rotation =
				new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			second.startAnimation(rotation);
		}
	}

	/**
	 * Adapter for a fixed five-row category list, one row per name from
	 * convertPositionToCategoryName; each row shows the matching category's currency plus value
	 * and its change, or dashes when no category matches.
	 */
	class MonthSummaryAdapter extends BaseAdapter {

		private Activity _context;
		private BillMonthSummary _monthSummary;
		
		MonthSummaryAdapter(Activity context, BillMonthSummary monthSummary) {
			setContext(context);
			setMonthSummary(monthSummary);
		}
		
		public int getCount() {
			return 5;
		}

		public Object getItem(int position) {
			return "" + position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Scans all categories for a case-insensitive match on the row's name, and the last match
		 * wins. A convertView is reused only when its tag is a CategorySummaryHolder; otherwise a
		 * new row is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			String convertedPositionNameForWildcard;
			BillCategorySummary requiredCategorySummary = null;
			for (int i = 0, len = (getMonthSummary() != null) ? getMonthSummary().getCategories().size() : 0; i < len; i++) {
				BillCategorySummary billCategorySummary = getMonthSummary().getCategories().get(i);
				
				convertedPositionNameForWildcard = convertPositionToCategoryName(position);
				convertedPositionNameForWildcard = convertedPositionNameForWildcard.toLowerCase();
				if( convertedPositionNameForWildcard.equals( billCategorySummary.getName().toLowerCase() ) ) {
					requiredCategorySummary = billCategorySummary;
				}
			}
			
			View bowRowView = convertView;
			CategorySummaryHolder summaryHolder = null;
			if( bowRowView == null || bowRowView.getTag() == null || !(bowRowView.getTag() instanceof CategorySummaryHolder) ) {
				LayoutInflater inflater = getContext().getLayoutInflater();
				bowRowView = inflater.inflate(R.layout.bill_summary_category_list_item, null);
				
				TextView nameView = (TextView) bowRowView.findViewById(R.id.categoryName);
				TextView amountView = (TextView) bowRowView.findViewById(R.id.categoryAmount);
				TextView changeView = (TextView) bowRowView.findViewById(R.id.categoryChange);
				
				summaryHolder = new CategorySummaryHolder( nameView, amountView, changeView ); 
			} else {
				summaryHolder = (CategorySummaryHolder) bowRowView.getTag();
			}
			
			String fullAmountValue = requiredCategorySummary == null ? "-" : requiredCategorySummary.getCurrency() + requiredCategorySummary.getValue(); 
			String fullChangeValue = requiredCategorySummary == null ? "-" : requiredCategorySummary.getChange();
			
			summaryHolder.getNameView().setText(convertPositionToCategoryName(position));
			summaryHolder.getAmountView().setText(fullAmountValue);
			summaryHolder.getChangeView().setText(fullChangeValue);
			
			return bowRowView;
		}
		
		private String convertPositionToCategoryName( int position ) {
			String[] names = new String[]{ "Household", "Communication", "Credit Card", "Loans", "Insurance" }; 
			
			// Positions outside 0 to 4 give an empty name.
			return (position >= 0 && position < names.length) ? names[position] : "";
		}

		private BillMonthSummary getMonthSummary() { return _monthSummary; }
		private void setMonthSummary(BillMonthSummary monthSummary) {_monthSummary = monthSummary;}
		
		private Activity getContext() {	return _context; }
		private void setContext(Activity context) {	_context = context; }

		class CategorySummaryHolder {
			private TextView _nameView;
			private TextView _amountView;
			private TextView _changeView;
			
			CategorySummaryHolder(TextView nameView, TextView amountView, TextView changeView) {
				_nameView = nameView;
				_amountView = amountView;
				_changeView = changeView;
			}
			
			public TextView getNameView() {	return _nameView; }
			public TextView getAmountView() { return _amountView; }
			public TextView getChangeView() { return _changeView; }
			
		}
	}

	/**
	 * Maps a category name to a pie gradient. Household, Communication and Bills & Utilities share
	 * red, while null, No Data and any unknown name get grey.
	 */
	private RadialGradient selectColor(BillCategorySummary categorySummary, int piePixelsInDpi) {
		RadialGradient color;  
		String category = categorySummary == null ? "" : categorySummary.getName();
		
		if ("Credit Card".equals(category)) {
			color = PieView.createBlueGradient(piePixelsInDpi);
		} else if ("Loans".equals(category)) {
			color = PieView.createOrangeGradient(piePixelsInDpi);
		} else if ("Household".equals(category)) {
			color = PieView.createRedGradient(piePixelsInDpi);
		} else if ("Communication".equals(category)) {
			color = PieView.createRedGradient(piePixelsInDpi);
		} else if ("Bills & Utilities".equals(category)) {
			color = PieView.createRedGradient(piePixelsInDpi);
		} else if ("Insurance".equals(category)) {
			color = PieView.createBejGradient(piePixelsInDpi);
		} else if ("No Data".equals(category)) {
			color = PieView.createGreyGradient(piePixelsInDpi);
		} else {
			color = PieView.createGreyGradient(piePixelsInDpi);
		}
		
		return color;
	}
	
	private List<BillMonthSummary> getSummary() { return _summary; }
	private void setSummary(List<BillMonthSummary> summary) { _summary = summary; }

	private boolean isPieVisible() { return _isPieVisible; }
	private void setPieVisible(boolean isPieVisible) { this._isPieVisible = isPieVisible; }

	public static Intent getCreationIntent( Context context ) {
		Intent i = new Intent(context, PIAPieActivity.class);
		return i;
	}
	
	/**
	 * Enables both arrows, then disables each one whose neighbouring month, one after or one
	 * before the title month, has no summary. If the title can't be parsed, both stay enabled and
	 * the error is logged.
	 */
	private void enableNavigators() {
		findViewById(R.id.arrow_pie_l).setEnabled(true);
		findViewById(R.id.arrow_pie_r).setEnabled(true);
		
		TextView monthNameView = (TextView) findViewById(R.id.month_name);
		String currentDisplayedDate = monthNameView.getText().toString();
		
		try {
			Date parsedDate = _displayMonthNameFormatter.parse(currentDisplayedDate);
			
			int testMonth = 1;
			Calendar c = new GregorianCalendar();
			c.setTime( parsedDate );
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) + testMonth);
			String newMonthToDisplay = _internalMonthNameFormatter.format( c.getTime() );
			
			BillMonthSummary newMonthSummary = getMonthSummaryByMonthName(newMonthToDisplay);
			if( newMonthSummary == null ) {
				findViewById(R.id.arrow_pie_r).setEnabled(false);
			}
			
			testMonth = -1;
			c = new GregorianCalendar();
			c.setTime( parsedDate );
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) + testMonth);
			newMonthToDisplay = _internalMonthNameFormatter.format( c.getTime() );
			
			newMonthSummary = getMonthSummaryByMonthName(newMonthToDisplay);
			if( newMonthSummary == null ) {
				findViewById(R.id.arrow_pie_l).setEnabled(false);
			}
			
		} catch (ParseException e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	

	@Override
	protected List<ContentObserver> getContentObservers() {
		// Wraps the observer registered in doOnCreate; before that runs, the field is null.
		return Collections.singletonList(_dataUpdateObserver);
	}

	@Override
	public String getScreenId() {
        // Also used for analytics, so RotateClickListener reports the screen being left because it
        // calls this before flipping.
        return isPieVisible() ? "/Reports/Money/PieChart" : "/Reports/Money/TableChart";
	}
	
	public String getGoogleReportLabel(Calendar c) {
		// Year, zero-based month and day are joined with no separators.
		return "CurrentMonth " + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH);
	}
	
	public String getGoogleReportAction(int advanceBy) {
		return (advanceBy > 0) ? "Right" : "Left";
	}
}
