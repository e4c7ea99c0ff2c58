/*
 * Draws a twelve-month bar chart on a Canvas: axes, ten horizontal gridlines with value labels,
 * month names starting from a chosen month, a vertical caption and, for each month, one or more
 * gradient bars with a bitmap shine strip. Callers supply the per-month GraphItem list, the start
 * month and a four-entry color array such as COLOR_BLUE; onDraw draws only once items are set.
 * doDraw first rounds the largest value up to an axis maximum with initScale. It then lays
 * everything out in fixed coordinates derived through ViewUtil, and calcBarHeight maps each value
 * onto the plot height against that maximum.
 */
package com.elrezo.pia.data.accounts.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;

import com.elrezo.android.ViewUtil;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;

public class GraphView extends View {

	

	/**
	 * Zero-based index into months for the first column; columns wrap with % 12, so start 10 gives
	 * Nov, Dec, Jan and onward.
	 */
	private int _startMonth;
	/**
	 * doDraw reads indices 0 to 11, so the list needs at least twelve entries; a null entry is
	 * drawn as an empty month.
	 */
	private List<GraphItem> _graphItems;
	/**
	 * Four colors read through the INDEX_ constants; setColor must be called before any month with
	 * values is drawn, or indexing a null array throws.
	 */
	private int[] _color;
	
    private static final int INDEX_FILL_0 = 0;
    private static final int INDEX_FILL_1 = 1;
    private static final int INDEX_STROKE_0 = 2;
    private static final int INDEX_STROKE_1 = 3;
    private static final int ROOM_BETWEEN_BARS = 4;
    
    private static final String[] months =
	         new String[] {"Jan", "Feb", "Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

	public GraphView(Context context, int startMonth, List<GraphItem> items) {
		super(context);
		setStartMonth(startMonth);
		setGraphItems(items);
	}

	public GraphView(Context context) {
		super(context);
	}
	
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	
	private GraphBean _graphBean;
	
	@Override
	protected void onDraw(Canvas canvas) {
	
		if (getGraphItems() != null){
			doDraw(canvas);
		}
	
		super.onDraw(canvas);
	}
	
	/**
	 * Plot bounds are fixed at construction and do not follow the view's size; field initializers
	 * run after super(context), so getContext() is already available here.
	 */
	private int graphXStart = ViewUtil.pixelsToDPI(getContext(), 67);
	private int graphXEnd = ViewUtil.pixelsToDPI(getContext(), 297);
	private int graphYStart = ViewUtil.pixelsToDPI(getContext(), 30);
	private int graphYEnd = ViewUtil.pixelsToDPI(getContext(), 210);
	
	/**
	 * Integer division drops remainders; for example, a 230-pixel width gives 12 slots of 19
	 * pixels, leaving 2 pixels at the right end.
	 */
	private int graphYLevelSize = (graphYEnd - graphYStart) / 10;
	private int graphXLevelSize = (graphXEnd - graphXStart) / 12;
	
	
	/**
	 * Each set is ordered fill start, fill end, stroke start, stroke end, matching the INDEX_
	 * constants.
	 */
	public static final int[] COLOR_ORANGE = new int[]{
		
		0xffffd119,
		0xffff5a00,
		0xffff9000,
		0xffd85701
	};
	
	public static final int[] COLOR_GREEN = new int[]{
		
		0xffc0e91d,
		0xff698b00,
		0xff95b900,
		0xff4e6800
	};
	
	public static final int[] COLOR_BLUE = new int[]{
		
		0xff009ee9,
		0xff006bba,
		0xff006ac0,
		0xff003a69
	};
	
	public static final int[] COLOR_RED = new int[]{
		
		0xffff0f0f,
		0xffb80000,
		0xffad0e00,
		0xff820800
	};
	
	
	public static final int[] COLOR_PURPLE = new int[]{
		
		0xff9c28b8,
		0xff41005d,
		0xffcd0cff,
		0xff3d0054
	};


	/**
	 * Drawing order matters: axes, gridlines with labels, month names and the caption come first,
	 * and the bars come last so they paint over the gridlines.
	 */
	private void doDraw(Canvas canvas) {
		
		int scale = initScale();
		
		//lines to draw:
		List<Path> pathToDraw = new ArrayList<Path>();
		Path path = null;
		
		//Y Axis:
		path = new Path();
		path.moveTo(graphXStart, graphYStart);
		path.lineTo(graphXStart, graphYEnd);
		pathToDraw.add(path);
		
		//Bottom Border Line:
		path = new Path();
		path.moveTo(graphXStart, graphYEnd);
		path.lineTo(graphXEnd, graphYEnd);
		pathToDraw.add(path);
		
		//regular stroke:
		Paint mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.BEVEL);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		mPaint.setStrokeWidth(1);
		
		//horizontal stroke:
		Paint horizontalPaint = new Paint();
		horizontalPaint.setDither(true);
		horizontalPaint.setColor(0x7FE2EBE0);
		horizontalPaint.setStyle(Paint.Style.STROKE);
		horizontalPaint.setStrokeJoin(Paint.Join.BEVEL);
		horizontalPaint.setStrokeCap(Paint.Cap.SQUARE);
		horizontalPaint.setStrokeWidth(1);
		
		//regular text:
		Paint textPaint = new Paint();
		textPaint.setColor(0xFF333333);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(ViewUtil.pixelsToDPI(getContext() ,15));
		textPaint.setTextAlign(Align.RIGHT);
		
		//draw regular strokes:
		for (Path p : pathToDraw){
			canvas.drawPath(p, mPaint);
		}
		//end regular strokes.
		
		//draw horizontal strokes and left values text:
		pathToDraw.clear();
		
		// Exact because scale is always 10, 20 or 50 times a power of ten; a scale of 200 gives
		// labels 20, 40 and so on up to 200.
		int jumpBy = scale / 10;
		
		for (int i = 0 ; i < 10 ; i ++){
			// Line i sits i steps above the bottom border and carries the label (i+1)*jumpBy,
			// drawn right-aligned 4 units left of the axis and 12 units above the line.
			int currentLabel = (i+1) * jumpBy;
			int x = graphXStart - ViewUtil.pixelsToDPI(getContext(),4);
			int y = graphYEnd - (i * graphYLevelSize);
			//draw text value:
			canvas.drawText(getAxisValue(currentLabel), x, y - ViewUtil.pixelsToDPI(getContext(), 12), textPaint);
			//create and add the line:
			path = new Path();
			path.moveTo(graphXStart + 1, y);
			path.lineTo(graphXEnd, y);
			pathToDraw.add(path);
		}
		
		//draw the lines:
		for (Path p : pathToDraw){
			canvas.drawPath(p, horizontalPaint);
		}
		//end horizontal strokes and left values text.
		
		
		//draw months text:
		Paint monthsTextPaint = new Paint();
		monthsTextPaint.setAntiAlias(true);
		monthsTextPaint.setTextSize(ViewUtil.pixelsToDPI(getContext(), 14));
		
		//we need to divide this spaces and set the left position for each text: 
	    for (int i = 0 ; i < 12 ; i ++){
	    	
	    	//positioning:
	    	path = new Path();
	    	// Each month name runs downward along a short vertical path starting 6 pixels into its
	    	// slot, below the bottom axis.
	    	int x = graphXStart + 6 + (i * graphXLevelSize);
	    	path.moveTo(x, graphYEnd + ViewUtil.pixelsToDPI(getContext(), 3));
	    	path.lineTo(x, graphYEnd + ViewUtil.pixelsToDPI(getContext(), 40));
	    	
	    	//draw text:
	    	String month = getMonthName((getStartMonth() + i) % 12);
	    	canvas.drawTextOnPath(month, path, 0, 0, monthsTextPaint);
	    }
	    //end months text.
	 
	    
		//draw 'Bills Paid':
		textPaint.setTextAlign(Align.LEFT);
		//vertical text positioning on the graph:
		Path billsPaidPath = new Path();
		// The path runs upward, so the caption reads bottom to top at x = 20 pixels.
		billsPaidPath.moveTo(20, graphYStart + ViewUtil.pixelsToDPI(getContext(), 100));
		billsPaidPath.lineTo(20, graphYStart + ViewUtil.pixelsToDPI(getContext(), 20));
		canvas.drawTextOnPath("Bills Paid ($)", billsPaidPath, 0, 0, monthsTextPaint);
		
		//draw columns of currency Bills Paid:
		Paint columnsPaint = new Paint();
		columnsPaint.setAntiAlias(true);
		
		
		Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.graph_column_havraka);
		
	    // The bitmap is clamped horizontally and repeated vertically, so it tiles down the full
	    // bar height.
	    final BitmapShader shader = new BitmapShader(image, TileMode.CLAMP, TileMode.REPEAT);
	    
		for (int i = 0 ; i < 12 ; i ++){
			List<Float> values = getValuesForItem(i);
			if (values != null && values.size() > 0){
				
				//how many columns will we draw in this value?
				int how = values.size();
				// The slot width minus 4 pixels is shared equally; a 19-pixel slot with 3 values
				// gives bars 5 pixels wide.
				int columWidth = (graphXLevelSize - 4) / how;
				
				//for each value, draw a bill paid according to value and graph scale:
				for (int valuesIterator = 0 ; valuesIterator < values.size() ; valuesIterator ++){

					float value = values.get(valuesIterator);
					float height = calcBarHeight(value, scale);
					// Bars start 2 pixels into the slot, and each further value shifts by one bar
					// width, so bars in a slot touch.
					float x = graphXStart + graphXLevelSize*i + 2;
					float y = graphYEnd - height;
					
					x+= (valuesIterator * columWidth);
					
					//draw stroke 1st:
					columnsPaint.setStyle(Style.STROKE);
					// The stroke covers the outer rectangle first; the fill is then inset by 1
					// pixel, so the stroke stays visible as a left, top and right border.
					columnsPaint.setShader(createGradient(x, y, x+columWidth, graphYEnd, getColor()[INDEX_STROKE_0],getColor()[INDEX_STROKE_1]));
					canvas.drawRect(x, y, x+columWidth, graphYEnd, columnsPaint);
					
					//draw fill here:
					columnsPaint.setStyle(Style.FILL);
					columnsPaint.setShader(createGradient(x+1, y+1, x+columWidth-1, graphYEnd,getColor()[INDEX_FILL_0],getColor()[INDEX_FILL_1]));
					canvas.drawRect(x+1, y+1, x+columWidth-1, graphYEnd, columnsPaint);
					
					//draw the shine:
					columnsPaint.setShader(shader);
	                // The shine is a strip 4 pixels wide, 1 pixel in from the left edge and 4
	                // pixels below the top, painted with the bitmap shader; the next bar sets a
	                // gradient shader again before drawing.
	                canvas.drawRect(x+1, y+4, x+5, graphYEnd, columnsPaint);
	                
				}
				
			}
		}
		
		//end draw columns.
	
	}

	/**
	 * Returns null for a null entry; an index past the list's end throws
	 * IndexOutOfBoundsException.
	 */
	private List<Float> getValuesForItem(int index){
		GraphItem item = getGraphItems().get(index);
		if (item == null)
			return null;
		return item.getValues();
	}
	
	/**
	 * Finds the largest value over all items, then returns the smallest of 10, 20 or 50 times
	 * 10^n, with n counting up from 0, that is at least that value. For a maximum of 137, n = 0
	 * gives 10, 20 and 50, all too small; n = 1 gives 100, still too small, then 200, which is
	 * returned. With no positive values the result is 10.
	 */
	private int initScale(){
		float max = 0;
		for (int i = 0 ; i < getGraphItems().size() ; i ++){
			GraphItem item = getGraphItems().get(i);
			if (item != null && item.getValues() != null){
				for (float f : item.getValues()){
					if (f > max)
						max = f;
				}
			}
		}
		
		//smallest of 10, 20, 50 times a power of ten that covers the max value:
		int ret = 0;
		int n = 0;
		while (ret == 0){
			int power = (int) Math.pow(10, n);
			if ((10 * power) >= max){
				ret = 10 * power;
			} else if ((20 * power) >= max){
				ret = 20 * power;
			} else if ((50 * power) >= max){
				ret = 50 * power;
			}
			n++;
 		}
		
		return ret;
		
	}

	/**
	 * Inserts a single comma before the last three digits, so 20000 becomes "20,000".
	 */
	private String getAxisValue(int currentValue) {
		String valueAsString = currentValue + "";
		if (valueAsString.length() > 3){
			valueAsString = valueAsString.substring(0, valueAsString.length()-3) + "," + valueAsString.substring(valueAsString.length()-3, valueAsString.length());
		}
		return valueAsString;
	}

	/**
	 * month must be 0 to 11; doDraw keeps it in range with % 12 as long as the start month is not
	 * negative.
	 */
	private String getMonthName(int month) {
		return months[month];
	}
	
	/**
	 * Two-color gradient from (x0, y0) to (x1, y1) with evenly spaced stops, because the positions
	 * array is null; beyond the ends it mirrors.
	 */
	public static LinearGradient createGradient(float x0, float y0, float x1, float y1, int color0, int color1){
		return new LinearGradient(x0, y0, x1, y1, new int[]{ color0, color1}, null,TileMode.MIRROR);
	}

	private List<GraphItem> getGraphItems() {
		return _graphItems;
	}

	public void setGraphItems(List<GraphItem> _graphItems) {
		this._graphItems = _graphItems;
	}

	private int getStartMonth() {
		return _startMonth;
	}

	public void setStartMonth(int _startMonth) {
		this._startMonth = _startMonth;
	}

	private int[] getColor() {
		return _color;
	}

	public void setColor(int[] color) {
		this._color = color;
	}
	
	/**
	 * Holds the bar values for one month slot; GraphView calls the private getValues directly,
	 * which Java allows to the enclosing class.
	 */
	public static class GraphItem {
		private int _index;
		private List<Float> _values;
		
		public GraphItem(int index, List<Float> values){
			setIndex(index);
			setValues(values);
		}

		private int getIndex() {
			return _index;
		}

		private void setIndex(int _index) {
			this._index = _index;
		}

		private List<Float> getValues() {
			return _values;
		}

		private void setValues(List<Float> _values) {
			this._values = _values;
		}
	}
	
   
	/**
	 * The bar is the value's share of the scale times the plot height, rounded down. A value of
	 * 137 against a scale of 200 on a 180-pixel plot gives floor(123.3) = 123. A height of 0
	 * becomes 1, so small values still show a sliver.
	 */
	private float calcBarHeight(float value, int scale){
		
		float height = (float)Math.floor( (value / scale) * (graphYEnd-graphYStart));
		if (height == 0)
			height = 1;
		return height;
	}

	private GraphBean getGraphBean() {
		return _graphBean;
	}

	public void setGraphBean(GraphBean graphBean) {
		this._graphBean = graphBean;
	}

}
