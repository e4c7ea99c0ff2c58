package com.elrezo.pia.data.accounts.history;

// One point of a bill history graph, kept as the received strings (x is a month name)
public class GraphCoordinateBean {
	private String _x;
	private String _y;

	public GraphCoordinateBean(String x, String y) {
		_x = x;
		_y = y;
	}

	public String getX() {
		return _x;
	}

	public String getY() {
		return _y;
	}
}
