/*
 * Shows a chart view built by ScaleDataLineChart for one device, identified by the id and name in
 * the launching intent, and titles the screen with that name.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.ace.ScaleDataLineChart;
import com.ixlerio.ihome.activity.BaseActivity;

import org.achartengine.GraphicalView;

public class ScaleDataActivity  extends BaseActivity{
	
	private ScaleDataLineChart mLineChart;
	private GraphicalView mGraphicalView;
	private String devId;
	private String devName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
    public void initContentView() {
		setContentView(R.layout.scale_data);
		
	}
	@Override
	public void initUi() {
		// Intent data must be read first because the chart is built from devId and devName; the
		// launching intent must carry extras, since getExtras returns null otherwise.
		getIntentData();
		mLineChart=new ScaleDataLineChart(devId,devName,app);
		
		getActionBarView().setTitleSequence(devName);
		
	}
	/**
	 * 处理接收到的Intent数据
	 */
	private void getIntentData(){
		Bundle bundle=getIntent().getExtras();
		devId=bundle.getString("T_DEVICE_ID");
		devName=bundle.getString("T_DEVICE_NAME");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initUi runs before onResume, so mLineChart exists here; the chart view is created and
		// added only on the first resume, and later resumes just repaint it, so the layout never
		// receives a second copy.
		if(mGraphicalView==null){
			mGraphicalView= mLineChart.getScaleDataIn3Month();
			LinearLayout content = (LinearLayout) findViewById(R.id.chartViewLayout);
			content.addView(mGraphicalView,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		}else{
			mGraphicalView.repaint(); 
		}
	}
	
	@Override
	public boolean isHomeIconBack() {
		return true;
	}
	
	@Override
	public void handleChildMessage(Message msg) {
		
	}

}
