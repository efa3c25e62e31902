// Stand-in for GraphView: how a series is drawn (GraphViewSeriesStyle): its colour.
package com.jjoe64.graphview;

public class GraphViewSeriesStyle {

	final int color;

	/**
	 * This takes a colour only, whereas GraphView's constructor also takes a line thickness.
	 */
	public GraphViewSeriesStyle(int color) {
		this.color = color;
	}
}
