// Stand-in for GraphView: a data series (GraphViewSeries); graphs showing it redraw when its data is replaced.
package com.jjoe64.graphview;

import java.util.ArrayList;
import java.util.List;

public class GraphViewSeries {

	final String description;
	final GraphViewSeriesStyle style;
	private GraphViewData[] data;
	private final List<GraphView> graphs = new ArrayList<GraphView>();

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] data) {
		this.description = description;
		this.style = style;
		this.data = data;
	}

	/** Replaces the data. */
	public void resetData(GraphViewData[] data) {
		this.data = data;
		for (GraphView graph : graphs) {
			graph.redrawAll();
		}
	}

	public GraphViewData[] getData() {
		return data;
	}

	void addGraph(GraphView graph) {
		graphs.add(graph);
	}

	void removeGraph(GraphView graph) {
		graphs.remove(graph);
	}
}
