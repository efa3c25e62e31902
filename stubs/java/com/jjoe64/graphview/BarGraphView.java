// Stand-in for GraphView's bar chart: one bar per data point, in data order, in the series' colour.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BarGraphView extends GraphView {

	public BarGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, RectF plot, double maxY) {
		paint.setStyle(Paint.Style.FILL);
		for (GraphViewSeries s : series) {
			GraphViewData[] data = s.getData();
			if (data == null || data.length == 0) {
				continue;
			}
			paint.setColor(s.style == null ? 0xff000000 : s.style.color);
			float slot = plot.width() / data.length;
			float gap = slot > 4 ? slot / 8 : 0;
			for (int n = 0; n < data.length; n++) {
				if (data[n] == null || data[n].y <= 0) {
					continue;
				}
				float barTop = plot.bottom - (float) (plot.height() * Math.min(data[n].y, maxY) / maxY);
				canvas.drawRect(plot.left + slot * n + gap, barTop, plot.left + slot * (n + 1) - gap, plot.bottom, paint);
			}
		}
	}
}
