/*
 * Stand-in for the renderer of one series of the achartengine chart library, which is not to be
 * had: its colour and point style.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	/**
	 * The colour starts at 0 and the point style at null, where the library starts with blue and
	 * POINT.
	 */
	private int color;
	private PointStyle pointStyle;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}
}
