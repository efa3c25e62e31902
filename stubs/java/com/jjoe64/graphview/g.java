// Stand-in for GraphView: a data series (GraphViewSeries, g as the code calls it); graphs showing it redraw when
// its data is replaced.
package com.jjoe64.graphview;

import java.util.ArrayList;
import java.util.List;

public class g {

	final String description;
	final h style;
	private c[] data;
	private final List<GraphView> graphs = new ArrayList<GraphView>();

	public g(String description, h style, c[] data) {
		this.description = description;
		this.style = style;
		this.data = data;
	}

	/** Replaces the data (resetData). */
	public void a(c[] data) {
		this.data = data;
		for (GraphView graph : graphs) {
			graph.g();
		}
	}

	public c[] getData() {
		return data;
	}

	void addGraph(GraphView graph) {
		graphs.add(graph);
	}

	void removeGraph(GraphView graph) {
		graphs.remove(graph);
	}
}
