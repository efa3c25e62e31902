// Stand-in for GraphView: the look of a graph's labels and grid.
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

	public void useLightGrid() {
		gridColor = Color.LTGRAY;
		graph.invalidate();
	}

	public void hideLegend() {
		showLegend = false;
		graph.invalidate();
	}

	public void useDarkHorizontalLabels() {
		horizontalLabelsColor = Color.DKGRAY;
		graph.invalidate();
	}

	public void useDarkVerticalLabels() {
		verticalLabelsColor = Color.DKGRAY;
		graph.invalidate();
	}

	public void fitVerticalLabelsWidth() {
		fitVerticalLabels = true;
		graph.invalidate();
	}

	/** Label text size in pixels. */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		graph.invalidate();
	}

	public void setVerticalLabelsAlign(Paint.Align align) {
		verticalLabelsAlign = align;
		graph.invalidate();
	}
}
