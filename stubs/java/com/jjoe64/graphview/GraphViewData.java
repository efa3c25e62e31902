// Stand-in for GraphView: one data point (GraphViewData).
package com.jjoe64.graphview;

public class GraphViewData {

	final double x;
	final double y;

	public GraphViewData(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
