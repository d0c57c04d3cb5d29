/*
 * Stand-in for a series of (time, y) points of the achartengine chart library, which is not to be
 * had. x is the time in epoch milliseconds.
 */
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
