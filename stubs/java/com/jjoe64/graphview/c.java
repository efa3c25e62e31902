// Stand-in for GraphView: one data point (GraphViewData, c as the code calls it).
package com.jjoe64.graphview;

public class c {

	final double x;
	final double y;

	public c(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
