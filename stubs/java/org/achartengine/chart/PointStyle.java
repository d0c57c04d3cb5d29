/*
 * Stand-in for the point styles of the achartengine chart library, which is not to be had.
 */
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Only POINT is defined here, where the library's enum also has X, CIRCLE, TRIANGLE, SQUARE
	 * and DIAMOND.
	 */
	POINT
}
