// Stand-in for GraphView: how a series is drawn (GraphViewSeriesStyle, h as the code calls it): its colour.
package com.jjoe64.graphview;

public class h {

	final int color;

	public h(int color) {
		this.color = color;
	}
}
