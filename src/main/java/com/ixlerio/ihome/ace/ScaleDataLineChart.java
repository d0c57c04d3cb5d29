/*
 * Builds a single-series time line chart of one device's stored readings, loaded through the
 * application's database helper and drawn with AChartEngine using the inherited dataset and
 * renderer builders.
 */
package com.ixlerio.ihome.ace;

import android.graphics.Color;

import com.ixlerio.ihome.activity.MainApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ScaleDataLineChart extends AbstractChartEngine {
	private String devId;
	private String devName;
	private MainApplication mApp;

	public ScaleDataLineChart(String devId, String devName, MainApplication app) {
		this.devId = devId;
		this.devName = devName;
		mApp = app;
	}

	/**
	 * Each row becomes one point: T_MSG_TIME is parsed as epoch milliseconds for x and
	 * T_MSG_DEV_EP_DATA as a double for y. An empty result gives zero-length arrays, and a
	 * non-numeric value throws NumberFormatException.
	 */
	public GraphicalView getScaleDataIn3Month() {
		List<Map> listData = mApp.dbHelper.selectMsgInfoWhenDeviceIsScale(devId);

		String titles[] = new String[] { devName };
		List<Date[]> xDateList = new ArrayList<Date[]>();
		List<double[]> yList = new ArrayList<double[]>();

		final int size = listData.size();
		Date[] xDates = new Date[size];
		double[] yDoubles = new double[size];
		for (int i = 0; i < size; i++) {
			Map map = listData.get(i);
			long time = Long.valueOf(String.valueOf(map.get("T_MSG_TIME")));
			xDates[i] = new Date(time);
			double epData = Double.parseDouble(String.valueOf(map.get("T_MSG_DEV_EP_DATA")));
			yDoubles[i] = epData;
		}
		xDateList.add(xDates);
		yList.add(yDoubles);
		XYMultipleSeriesDataset dataset = buildDateDataset(titles, xDateList, yList);
		// One colour and one point style, matching the single series named in titles.
		int[] colors = new int[] { Color.BLUE, };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		renderer.setXTitle("Time");
		renderer.setYTitle("KG");

		// The pattern sets how the time labels on the x-axis are printed.
		return ChartFactory.getTimeChartView(mApp, dataset, renderer, "yy.MM.dd-HH:mm:ss");
	}

}
