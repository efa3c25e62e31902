// Stand-in for GraphView: a small chart view: title, value labels on the left from 0 to the largest value,
// the given labels along the bottom, a grid, an optional legend; subclasses draw the series in the plot area.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This GraphView is a plain View that draws everything in onDraw, whereas GraphView's own class is
 * a LinearLayout holding separate label and content views.
 */
public abstract class GraphView extends View {

	private static final int VERTICAL_LABELS = 5;

	private final String title;
	private final GraphViewStyle style = new GraphViewStyle(this);
	final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private String[] horizontalLabels;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphView(Context context, String title) {
		super(context);
		this.title = title == null ? "" : title;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		s.addGraph(this);
		redrawAll();
	}

	public void removeSeries(GraphViewSeries s) {
		series.remove(s);
		s.removeGraph(this);
		redrawAll();
	}

	/** Labels spread evenly along the bottom, left to right; null ones are left out. */
	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
		redrawAll();
	}

	public void redrawAll() {
		invalidate();
	}

	/** The largest y of all series, at least 1 so an empty graph still has a scale. */
	protected double maxY() {
		double max = 0;
		for (GraphViewSeries s : series) {
			if (s.getData() != null) {
				for (GraphViewData point : s.getData()) {
					if (point != null && point.y > max) {
						max = point.y;
					}
				}
			}
		}
		return max > 0 ? max : 1;
	}

	/** Draws the series into the plot rectangle, with y from 0 (bottom) to maxY (top). */
	protected abstract void drawSeries(Canvas canvas, RectF plot, double maxY);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(1);
		double maxY = maxY();
		paint.setTextSize(style.textSize);
		String[] yLabels = new String[VERTICAL_LABELS];
		float labelWidth = 0;
		for (int n = 0; n < VERTICAL_LABELS; n++) {
			yLabels[n] = format.format(maxY * (VERTICAL_LABELS - 1 - n) / (VERTICAL_LABELS - 1));
			labelWidth = Math.max(labelWidth, paint.measureText(yLabels[n]));
		}
		float border = style.textSize;
		float left = style.fitVerticalLabels ? labelWidth + border / 2 : Math.max(labelWidth, getWidth() / 6f) + border / 2;
		float top = title.length() > 0 ? border * 2 : border;
		float bottom = getHeight() - border * 2;
		float right = getWidth() - border / 2;
		if (right <= left || bottom <= top) {
			return;
		}
		RectF plot = new RectF(left, top, right, bottom);

		// title
		paint.setColor(style.horizontalLabelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		if (title.length() > 0) {
			canvas.drawText(title, getWidth() / 2f, border * 1.2f, paint);
		}

		// grid and value labels
		for (int n = 0; n < VERTICAL_LABELS; n++) {
			float y = plot.top + plot.height() * n / (VERTICAL_LABELS - 1);
			paint.setColor(style.gridColor);
			canvas.drawLine(plot.left, y, plot.right, y, paint);
			paint.setColor(style.verticalLabelsColor);
			paint.setTextAlign(style.verticalLabelsAlign);
			float x = style.verticalLabelsAlign == Paint.Align.LEFT ? 0
					: style.verticalLabelsAlign == Paint.Align.CENTER ? (plot.left - border / 2) / 2 : plot.left - border / 2;
			canvas.drawText(yLabels[n], x, y + style.textSize / 3, paint);
		}

		// bottom labels
		if (horizontalLabels != null && horizontalLabels.length > 0) {
			paint.setColor(style.horizontalLabelsColor);
			paint.setTextAlign(horizontalLabels.length == 1 ? Paint.Align.CENTER : Paint.Align.LEFT);
			for (int n = 0; n < horizontalLabels.length; n++) {
				if (horizontalLabels[n] == null) {
					continue;
				}
				// Label n starts at n/length of the plot width, so the last label stops short of
				// the right edge, and no vertical grid lines are drawn. GraphView's own labels run
				// edge to edge, with the last one right-aligned at the right edge and a grid line
				// at each label.
				float x = horizontalLabels.length == 1 ? plot.centerX()
						: plot.left + plot.width() * n / horizontalLabels.length;
				canvas.drawText(horizontalLabels[n], x, plot.bottom + border * 1.3f, paint);
			}
		}

		drawSeries(canvas, plot, maxY);

		// legend: each series' colour and description, top right
		if (style.showLegend) {
			paint.setTextAlign(Paint.Align.RIGHT);
			float y = plot.top + style.textSize;
			for (GraphViewSeries s : series) {
				paint.setColor(s.style == null ? style.horizontalLabelsColor : s.style.color);
				canvas.drawText(s.description == null ? "" : s.description, plot.right, y, paint);
				y += style.textSize * 1.2f;
			}
		}
	}
}
