// Stand-in for GraphView: the look of a graph's labels and grid. The no-argument settings are named as the code
// calls them: n() light grid, o() no legend, p() dark horizontal labels, q() dark vertical labels, r() vertical
// label width fitted to the labels.
package com.jjoe64.graphview;

import android.graphics.Color;
import android.graphics.Paint;

public class GraphViewStyle {

	private final GraphView graph;
	int gridColor = Color.DKGRAY;
	int horizontalLabelsColor = Color.WHITE;
	int verticalLabelsColor = Color.WHITE;
	float textSize = 20f;
	boolean showLegend = true;
	boolean fitVerticalLabels;
	Paint.Align verticalLabelsAlign = Paint.Align.RIGHT;

	GraphViewStyle(GraphView graph) {
		this.graph = graph;
	}

	public void n() {
		gridColor = Color.LTGRAY;
		graph.invalidate();
	}

	public void o() {
		showLegend = false;
		graph.invalidate();
	}

	public void p() {
		horizontalLabelsColor = Color.DKGRAY;
		graph.invalidate();
	}

	public void q() {
		verticalLabelsColor = Color.DKGRAY;
		graph.invalidate();
	}

	public void r() {
		fitVerticalLabels = true;
		graph.invalidate();
	}

	/** Label text size in pixels. */
	public void a(float textSize) {
		this.textSize = textSize;
		graph.invalidate();
	}

	public void a(Paint.Align align) {
		verticalLabelsAlign = align;
		graph.invalidate();
	}
}
