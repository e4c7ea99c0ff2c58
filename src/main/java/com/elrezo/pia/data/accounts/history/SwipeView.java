/*
 * A horizontal pager that places views side by side, each one display width wide, in an inner
 * container and moves between them by scrolling itself. Touches go through a GestureDetector:
 * drags scroll within the container's bounds, and a finger lift, fling or long press calls
 * fixTheLayout, which snaps to a page and changes page only when the drag went past 30 percent of
 * the display width. A single tap passes the view under the scroll position to the listener given
 * to setOnClickListener, which is kept here instead of being set on the layout.
 */
package com.elrezo.pia.data.accounts.history;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elrezo.android.ClientLog;

import java.util.List;

public class SwipeView extends LinearLayout implements GestureDetector.OnGestureListener{
	private static final String LOG_TAG = "SwipeView";
	/**
	 * With a 1080 px display, a drag must go more than 324 px from the current page to change
	 * pages.
	 */
	private static final double SCREEN_PERCENT_THRESHOLD = 0.3;
	private List<View> _views;
	private LinearLayout _container;
	private GestureDetector _gestureDetector;
	private OnClickListener _clickListener;
	/**
	 * The page the scroll last settled on; fixTheLayout and scrollToView update it, and
	 * moveDirection measures drags from it.
	 */
	private int _currentViewIndex;

	public SwipeView(Context context) {
		super(context);
        setLongClickable(true);
		_gestureDetector = new GestureDetector(this);
		_gestureDetector.setIsLongpressEnabled(true);
        
        
        setContainer(new LinearLayout(context));
        getContainer().setOrientation(HORIZONTAL);
        
	}
	

	@Override
	public void setOnClickListener(OnClickListener l) {
		setClickListener(l);
	}
	
	/**
	 * The first list passed is kept as the list itself and later lists are appended to it. Each
	 * view gets the display width, and the container is re-added as count × width wide, so three
	 * views on a 720 px display make it 2160 px.
	 */
	public void addViews(List<View> views){
		if (getViews() == null)
			setViews(views);
		else
			getViews().addAll(views);
		
		
		int displayWidth = getDisplayWidth(getContext());
		
		for ( View view : views ){
			
			
			getContainer().addView(view, new LinearLayout.LayoutParams(displayWidth , LayoutParams.FILL_PARENT));
			
		}
		// The container is removed before it is added again, since adding a view that already has
		// a parent throws.
		removeAllViews();
		
		addView(getContainer(), new LinearLayout.LayoutParams(getViews().size() * displayWidth, LayoutParams.FILL_PARENT));
	}
	
	private int getDisplayWidth(Context context){
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		int displayWidth = windowManager.getDefaultDisplay().getWidth();
		return  displayWidth;
	}
	
	
	public boolean onDown(MotionEvent e) {
		return true;
	}

	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		ClientLog.d(LOG_TAG, "onFling started");
		fixTheLayout();
		return true;
	}


	/**
	 * Snaps to a page. Example with width 1000 on page 1: scroll 600 gives -400, and 600 / 1000 =
	 * 0 snaps to page 0; scroll 1400 gives +400 and index 1, so it snaps to page 2; scroll 1200
	 * gives 0 and returns to page 1.
	 */
	private void fixTheLayout() {
		ClientLog.d(LOG_TAG, "fixTheLayout started");
		int displayWidth = getDisplayWidth(getContext());
		int index = calculateDisplayedViewIndex(displayWidth);
		
		
		
		int direction = moveDirection(displayWidth);
		if ( direction < 0)
			scrollTo(index * displayWidth, 0);
		else if ( direction > 0)
			scrollTo((index + 1) * displayWidth, 0);
		else
			scrollTo(getCurrentViewIndex() * displayWidth, 0);
			
		
		// The current index is recomputed from the new scroll position.
		setCurrentViewIndex(calculateDisplayedViewIndex(displayWidth));
	}


	
	private int moveDirection(int displayWidth) {
		int x = getScrollX();
		int currentViewX = getCurrentViewIndex() * displayWidth;
		int absoluteMovement = (x - currentViewX);
		
		return Math.abs(absoluteMovement) > SCREEN_PERCENT_THRESHOLD * displayWidth ? absoluteMovement : 0;
	}
	
	private int calculateDisplayedViewIndex(int displayWidth) {
		int index =  getScrollX() / displayWidth;
		
		return index;
	}


	
	public void onLongPress(MotionEvent e) {
		fixTheLayout();
	}

	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// maxScroll is how far the container extends past this view; scrolling happens only while
		// the scroll lies in 0 to maxScroll, and a step that would cross either end is replaced by
		// a shorter one.
		int maxScroll = getContainer().getWidth() - getWidth();
		
		if ( getScrollX() >= 0 && getScrollX() <= maxScroll && maxScroll > 0){
			int d = (int)distanceX;
			if ( getScrollX() + d >= 0 && Math.abs(d) + Math.abs(getScrollX()) <= maxScroll)
				scrollBy(d, 0);
			else if (distanceX >= 0 )
				scrollBy(maxScroll - Math.max(Math.abs(d) , Math.abs(getScrollX())) , 0);
			else
				scrollBy(-(Math.min(Math.abs(d) , Math.abs(getScrollX()))), 0);
		}
		
		return true;
	}

	
	public void onShowPress(MotionEvent e) {
		
		
	}

	
	public boolean onSingleTapUp(MotionEvent e) {
		
		if (getClickListener() != null){
			int displayWidth = getDisplayWidth(getContext());
			int index = calculateDisplayedViewIndex(displayWidth);
			
			// Integer division picks the page whose left edge is at or before the scroll; addViews
			// must have run first.
			getClickListener().onClick(getViews().get(index));
		}
		// Returning false lets onTouchEvent pass the tap on to LinearLayout's own handling.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (isEnabled()){
			result = _gestureDetector.onTouchEvent(event);
			
			
			// Snapping on every finger lift ends a slow drag on a page even when no fling was
			// detected.
			if( event.getAction() == MotionEvent.ACTION_UP){
				fixTheLayout();
			}
			
			
			
		}
		
		
		return result ? result : super.onTouchEvent(event);
	}
	
	
	/**
	 * Jumps straight to the page at index and records it as current.
	 */
	public void scrollToView (int index){
		int displayWidth = getDisplayWidth(getContext());
		scrollTo(index * displayWidth, 0);
		setCurrentViewIndex(index);
	}
	
	private LinearLayout getContainer() {
		return _container;
	}

	private void setContainer(LinearLayout container) {
		_container = container;
	}

	private List<View> getViews() {
		return _views;
	}

	private void setViews(List<View> views) {
		_views = views;
	}


	private OnClickListener getClickListener() {
		return _clickListener;
	}


	private void setClickListener(OnClickListener clickListener) {
		_clickListener = clickListener;
	}


	private int getCurrentViewIndex() {
		return _currentViewIndex;
	}


	private void setCurrentViewIndex(int currentViewIndex) {
		_currentViewIndex = currentViewIndex;
	}

}
