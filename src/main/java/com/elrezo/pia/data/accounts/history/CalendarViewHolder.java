/*
 * Holds the tag object for one month-grid cell: references to the cell's text, three circle
 * images, a bullet and three border views, plus the cell's day number and which month it belongs
 * to. CalendarView reads the day and the month flag from this tag to decide highlighting and which
 * listener method to call.
 */
package com.elrezo.pia.data.accounts.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CalendarViewHolder {
	
	/**
	 * Values stored in _whichMonth and compared in CalendarView.onItemClick: -1 previous month, 0
	 * current, 1 next.
	 */
	public static int MONTH_PREVIOUS = -1;
	public static int MONTH_CURRENT = 0;
	public static int MONTH_NEXT = 1;
	
	private TextView _textView;
	private ImageView _redCircleView, _orangeCircleView, _greenCircleView;
	private View _bulletView;
	private View _leftBorderView;
	private View _topBorderView;
	private View _lowerBorder;
	
	/**
	 * Defaults to 0, which equals MONTH_CURRENT, until setWhichMonth is called.
	 */
	private int _whichMonth;
	
	/**
	 * Day of month shown in the cell; CalendarView.isToday compares it with today's day.
	 */
	private int day;
	
	public CalendarViewHolder(TextView textView,ImageView redCircleView,ImageView orangeCircleView,ImageView greenCircleView,View bulletView,View leftBorderView,View topBorderView,View lowerBorder){
		this._textView = textView;
		this._redCircleView = redCircleView;
		this._orangeCircleView = orangeCircleView;
		this._greenCircleView = greenCircleView;
		this._bulletView = bulletView;
		this._leftBorderView = leftBorderView;
		this._topBorderView = topBorderView;
		this._lowerBorder = lowerBorder;
	}
	
	public TextView getTextView() {
		return _textView;
	}
	
	public ImageView getRedCircleView() {
		return _redCircleView;
	}
	public ImageView getOrangeCircleView() {
		return _orangeCircleView;
	}
	public ImageView getGreenCircleView() {
		return _greenCircleView;
	}
	public View getBulletView() {
		return _bulletView;
	}
	
	public View getLeftBorderView() {
		return _leftBorderView;
	}
	
	public View getTopBorderView() {
		return _topBorderView;
	}
	
	public int getWhichMonth() {
		return _whichMonth;
	}
	
	
	public void setWhichMonth(int _whichMonth) {
		this._whichMonth = _whichMonth;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * Unlike the other views, the lower border can be replaced after construction.
	 */
	public void setLowerBorder(View lowerBorder) {
		this._lowerBorder = lowerBorder;
	}

	public View getLowerBorder() {
		return _lowerBorder;
	}

}
