/*
 * Stand-in for the chart view of the achartengine chart library, which is not to be had. It draws
 * each series of the dataset as a line through its points, scaled to the view, in the colour of its
 * series renderer, with a dot at each point for PointStyle.POINT, the axis titles and the first
 * and last x as time labels.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

	private static final int MARGIN = 40;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final SimpleDateFormat format;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.format = new SimpleDateFormat(format);
		paint.setTextSize(20);
	}

	public void repaint() {
		postInvalidate();
	}

	/**
	 * Draws no legend, axis lines or y labels, and only two x labels, where an achartengine time
	 * chart by default shows a legend and several labels on each axis.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawText(renderer.getXTitle(), getWidth() / 2, getHeight() - 5, paint);
		canvas.drawText(renderer.getYTitle(), 5, MARGIN / 2, paint);
		if (minX > maxX) {
			return;
		}
		String last = format.format(new Date((long) maxX));
		canvas.drawText(format.format(new Date((long) minX)), MARGIN, getHeight() - MARGIN / 2, paint);
		canvas.drawText(last, getWidth() - MARGIN - paint.measureText(last), getHeight() - MARGIN / 2, paint);

		// A single x or y value is drawn in the middle of its axis.
		if (maxX == minX) {
			minX -= 1;
			maxX += 1;
		}
		if (maxY == minY) {
			minY -= 1;
			maxY += 1;
		}
		int width = getWidth() - 2 * MARGIN;
		int height = getHeight() - 2 * MARGIN;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			boolean dots = false;
			if (s < renderer.getSeriesRendererCount()) {
				paint.setColor(renderer.getSeriesRendererAt(s).getColor());
				dots = renderer.getSeriesRendererAt(s).getPointStyle() == PointStyle.POINT;
			}
			Path path = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (MARGIN + (series.getX(i) - minX) / (maxX - minX) * width);
				float y = (float) (MARGIN + height - (series.getY(i) - minY) / (maxY - minY) * height);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				if (dots) {
					canvas.drawCircle(x, y, 3, paint);
				}
			}
			canvas.drawPath(path, paint);
		}
	}
}
