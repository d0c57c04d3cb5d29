/*
 * Lists devices by id and looks each id up in the app's devInfoMapByDevId to show an icon, name,
 * room and a status line. initDataAndIcon precomputes a three-string array per position (status
 * text, icon resource id, on/off flag) from the device's endpoints, and getView reads that array
 * by position, so changeData must rebuild it before the redraw. Online devices of type "42" show
 * level gauges instead of the status text. Tapping the icon sends a quick-control message and
 * spins a progress icon; door locks ask for a password first.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.tools.AbstractPassCheck;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.DoorPwdCheckManagerBase;
import com.ixlerio.ihome.tools.SendMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {

	private BaseActivity mActivity;

	private Context mContext;
	private List<String> listData;
	private Resources mResource;
	private Animation mRoteAnimation;

	private AbstractPassCheck mPwdCheckManager;

	public ListViewAdapter(List<String> data, Context context) {
		this.listData = data;
		// The context must be a BaseActivity, because the adapter reads the app-wide device, room
		// and scene maps through it; any other context throws ClassCastException.
		this.mActivity = (BaseActivity) context;
		this.mContext = context;
		mResource = context.getResources();
		// One animation is loaded here and shared by every row's spinner; the linear interpolator
		// makes it rotate at a constant speed.
		mRoteAnimation = AnimationUtils.loadAnimation(context ,R.anim.progressdialog_anim);
		LinearInterpolator lin = new LinearInterpolator();
		mRoteAnimation.setInterpolator(lin);
		initDataAndIcon();
	}

	public void changeData(List<String> data) {
		this.listData = data;
		// The precomputed arrays are rebuilt before the notify, so that getView never reads arrays
		// built for the old positions.
		initDataAndIcon();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.general_listitem, null);
			viewHolder.devIconImageView = (ImageView) convertView.findViewById(R.id.imageView_list);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.textView_list);
			viewHolder.areaTextView = (TextView) convertView.findViewById(R.id.textView_where);
			viewHolder.valueLayout = (LinearLayout) convertView.findViewById(R.id.linear_normal_data);
			viewHolder.dataTextView = (TextView) convertView.findViewById(R.id.textView_data);
			viewHolder.customLayout = (LinearLayout) convertView.findViewById(R.id.linear_temp);
			viewHolder.includeUpLayout = (LinearLayout) convertView.findViewById(R.id.include_co2);
			viewHolder.includeDownLayout = (LinearLayout) convertView.findViewById(R.id.include_voc);

			viewHolder.includeUpTextView = (TextView) convertView.findViewById(R.id.textView_co2);
			viewHolder.includeMidTextView = (TextView) convertView.findViewById(R.id.textView_tem);
			viewHolder.includeDownTextView = (TextView) convertView.findViewById(R.id.textView_voc);

			viewHolder.radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGroup_co2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String devID = listData.get(position);
		// The device map is expected to exist, because initDataAndIcon drops ids that were missing
		// when it last ran.
		Map<String, Object> devMap = mActivity.app.devInfoMapByDevId.get(devID);
		String gwId = String.valueOf(devMap.get("T_DEVICE_GW_ID"));
		String devType = String.valueOf(devMap.get("T_DEVICE_TYPE"));
		// A device counts as online only when its flag reads exactly "1"; a missing flag becomes
		// "null" and counts as offline.
		boolean isOnLine = "1".equals(String.valueOf( devMap.get("T_DEVICE_ONLINE")));
		initViewByData(position, viewHolder, devMap, gwId, devID, devType,convertView,isOnLine);
		doImageViewClick(devID, devMap, gwId, devType,viewHolder,isOnLine);
		
		return convertView;
	}

	protected void initViewByData(int position, ViewHolder viewHolder,
			Map devMap, String gwID, String devID, String devType, View convertView,boolean isOnLine) {
		String areaName = null;
		
		String ddroom =String.valueOf(devMap.get("T_DEVICE_AREA_ID"));
		
		// The room key is the gateway id followed by the area id, for example gateway "GW01" and
		// area "3" give "GW013". An empty area or "-1" means no room. An area id that is set but
		// not found leaves areaName null, and the area text is cleared below.
		if(!StringUtil.isNullOrEmpty(ddroom)&&!"-1".equals(ddroom)){
			Map temp = mActivity.app.roomInfoMap
					.get(new StringBuilder(String.valueOf(gwID)).append(ddroom).toString());
				if (temp != null) {
					areaName = String.valueOf(temp.get("T_AREA_NAME"));
				}
		}else {
			areaName = "";
		}

		String devName = String.valueOf(devMap.get("T_DEVICE_NAME"));
		if (StringUtil.isNullOrEmpty(devName)) {
			devName = DeviceTool.getDevDefaultNameByType(mContext, devType);
		}

		// This array must line up with listData positions. If the entry is not three elements
		// long, the method returns and the recycled views keep whatever they showed last.
		String[] sbStrings = dataAndIcon[position];
		if (sbStrings == null || sbStrings.length != 3)
			return;

		viewHolder.devIconImageView.setImageResource(StringUtil.toInteger(sbStrings[1]));
		viewHolder.nameTextView.setText(devName);
		if (!StringUtil.isNullOrEmpty(areaName)) {
			viewHolder.areaTextView.setText(areaName);
		} else {
			viewHolder.areaTextView.setText("");
		}
		
		// Offline rows ignore the device type: they hide the gauges and show the offline hint in
		// red-orange.
		if (isOnLine) {
			if ("42".equals(devType)) {
				deviceIsCTHV(viewHolder, convertView, devMap, sbStrings);
			} else {
				deviceIsNormal(viewHolder, sbStrings);
			}
		} else {
			viewHolder.customLayout.setVisibility(View.GONE);
			viewHolder.valueLayout.setVisibility(View.VISIBLE);
			viewHolder.dataTextView.setTextColor(mResource.getColor(R.color.red_orange));
			viewHolder.dataTextView.setText(mResource.getString(R.string.hint_offline));
		}
	}

	private void deviceIsNormal(ViewHolder viewHolder, String[] sbStrings) {
		viewHolder.customLayout.setVisibility(View.GONE);
		viewHolder.valueLayout.setVisibility(View.VISIBLE);
		// The third precomputed element "1" colours the status text green; any other value colours
		// it orange.
		boolean isOn = "1".equals(sbStrings[2]);
		if (isOn) {
			viewHolder.dataTextView.setTextColor(mResource.getColor(R.color.green));
		} else {
			viewHolder.dataTextView.setTextColor(mResource.getColor(R.color.orange));
		}
		viewHolder.dataTextView.setText(sbStrings[0]);
	}

	private void deviceIsCTHV(ViewHolder viewHolder, View convertView,
			Map devMap, String[] sbStrings) {
		viewHolder.valueLayout.setVisibility(View.GONE);
		viewHolder.customLayout.setVisibility(View.VISIBLE);
		// Every endpoint is visited. Type "18" fills the upper gauge, any type other than "17"
		// fills the lower gauge, and "17" endpoints are skipped.
		Map epInfosMap = (Map) devMap.get("T_DEVICE_DATA");
		Iterator iterator = epInfosMap.values().iterator();
		while (iterator.hasNext()) {

			Map epInfoMap = (Map) iterator.next();
			String epType = String.valueOf(epInfoMap.get("T_DEVICE_EP_TYPE"));
			Double epDataInt = StringUtil.toDouble(epInfoMap.get("T_DEVICE_EP_DATA"));

			if ("18".equals(epType)) {
				convertView.findViewById(R.id.linear_co2).setVisibility(View.VISIBLE);
				viewHolder.includeUpTextView.setText(mResource.getString(R.string.device_co2) + ":");
				initCo2LevelView(viewHolder.radioGroup, epDataInt);

			} else if (!"17".equals(epType)) {
				convertView.findViewById(R.id.linear_voc).setVisibility(View.VISIBLE);
				viewHolder.includeDownTextView.setText(mResource.getString(R.string.device_voc) + ":");
				// The lower include holds its own radioGroup_co2, so it is looked up inside
				// includeDownLayout to avoid updating the upper group again.
				initCo2LevelView((RadioGroup) viewHolder.includeDownLayout.findViewById(R.id.radioGroup_co2), epDataInt);
			}
		}
	}

	/**
	 * The value is mapped to one of six bands. For example, 450 checks band 2 (350 to under 600)
	 * and 1200 checks band 4; negative values fall through to band 1.
	 */
	private void initCo2LevelView(RadioGroup radioGroup, Double epDataInt) {

		if (epDataInt >= 0 && epDataInt < 350) {
			radioGroup.check(R.id.radio_co2_1);
		} else if (epDataInt >= 350 && epDataInt < 600) {
			radioGroup.check(R.id.radio_co2_2);
		} else if (epDataInt >= 600 && epDataInt < 1000) {
			radioGroup.check(R.id.radio_co2_3);
		} else if (epDataInt >= 1000 && epDataInt < 2000) {
			radioGroup.check(R.id.radio_co2_4);
		} else if (epDataInt >= 2000 && epDataInt < 5000) {
			radioGroup.check(R.id.radio_co2_5);
		} else if (epDataInt >= 5000) {
			radioGroup.check(R.id.radio_co2_6);
		}else{
			radioGroup.check(R.id.radio_co2_1);
		}
	}

	protected void doImageViewClick(final String devID, final Map devMap,
			final String gwId, final String devType, ViewHolder viewHolder, final boolean isOnLine) {
		
		// Clearing the animation stops a spinner that a recycled view may still be running from an
		// earlier tap.
		viewHolder.devIconImageView.clearAnimation();
		
		viewHolder.devIconImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens in demo mode or without network. Beyond that, only online
				// devices whose type supports quick control react to a tap.
				if (!mActivity.app.isDemo() && mActivity.app.isNetWorkCanUse)
					if (!DeviceTool.isNoQuickCtrlDevByType(devType) && isOnLine) {
						if (DeviceTool.isDoorLockByType(devType)) {
							// A new password check is created on each tap, and its result comes
							// back through DoorPwdCheckWhenClick, which sends the command only
							// when the password is right.
							mPwdCheckManager = new DoorPwdCheckManagerBase(mContext);
							mPwdCheckManager.showAtCenter(v);
							mPwdCheckManager.setOnDoorPwdChecked(new DoorPwdCheckWhenClick(devID, gwId, devType, devMap,v));
						} else {
							deliverOnClick(devMap, gwId, devID, devType, v);
						}
					}
			}
		});
	}

	void deliverOnClick(final Map devMap, final String gwId,final String devID, final String devType, View v) {
		ImageView imageView = (ImageView) v;
		// The icon is replaced by a spinning progress image; the next bind of this row sets the
		// device icon again and clears the animation.
		imageView.setImageResource(R.drawable.general_progressdialog_progress);
		imageView.startAnimation(mRoteAnimation);
		
		SendMessage.sendQuickCtrlMessage(mActivity.app, devMap, gwId, devID, devType);
	}

	private String[][] dataAndIcon;

	/**
	 * An empty or null list returns early and leaves the previous arrays in place.
	 */
	protected void initDataAndIcon() {
		if (listData == null || listData.isEmpty()) {
			return;
		}
		int size = listData.size();
		this.dataAndIcon = new String[size][];
		String devID;
		for (int i = 0; i < size; i++) {
			devID = listData.get(i);
			Map<String, Map<String, Object>> temp = mActivity.app.devInfoMapByDevId;
			// A stale id is removed from the caller's list itself, and changeData restarts the
			// whole computation. Each restart removes one stale id, so the recursion is as deep as
			// the number of missing ids.
			if (!temp.containsKey(devID)) {
				listData.remove(i);
				this.changeData(listData);
				return;
			}
			Map<String, Object> devMap = temp.get(devID);
			dataAndIcon[i]=paserEpDataFromMap(devMap, devID);
		}
	}
	/**
	 * The status text joins each endpoint's text, each followed by a tab. The icon and on/off flag
	 * come from the last endpoint visited, because each pass overwrites them. For multi-control
	 * types and type "40", the icon is taken from iconMap key "2", falling back to "3", and the
	 * flag from key "1", falling back to "0".
	 */
	protected String[] paserEpDataFromMap(Map devMap, String devID) {
		
		Map epInfosMap = (Map) devMap.get("T_DEVICE_DATA");
		if (epInfosMap != null) {

			String devType = String.valueOf(devMap.get("T_DEVICE_TYPE"));
			String category = String.valueOf(devMap.get("T_DEVICE_CATEGORY"));
			Iterator iterator = epInfosMap.entrySet().iterator();

			int index;

			StringBuffer sbText = new StringBuffer();
			String mutiDevIcon = "";
			Map iconMap = new HashMap();
			
			String devStu = "";

			// Bound scenes are keyed by the app's current gwID followed by the device id, not by
			// the device's own gateway field.
			Map bindSceneMap = mActivity.app.bindSceneInfoMap.get(new StringBuilder(String.valueOf(mActivity.app.gwID)).append(devID).toString());
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				Map epInfoMap = (Map) entry.getValue();

				Object temp = epInfoMap.get("T_DEVICE_EP");
				String ep = String.valueOf(temp);

				temp = epInfoMap.get("T_DEVICE_EP_TYPE");
				String epType = String.valueOf(temp);

				temp = epInfoMap.get("T_DEVICE_EP_DATA");
				String epData = String.valueOf(temp);

				temp = epInfoMap.get("T_DEVICE_EP_STATUS");
				String epStatus = String.valueOf(temp);

				index = DeviceTool.getDevIconByTypeAndData(devType, category,
						epData, epType, epStatus,iconMap);
				mutiDevIcon = String.valueOf(index);

				// 设备数据
				sbText.append(DeviceTool.getDevDataText(mContext, ep, epType, epData, epStatus,bindSceneMap));
				// 设备开关状态
				sbText.append("\t");
				if (DeviceTool.getDeviceIsOpenStatusByTypeAndData(epData,devType, epStatus, false)) {
					devStu = "1";
				} else {
					devStu = "0";
				}
			}
			
			if ( DeviceTool.isMutiCtrlDevByType(devType) || "40".equals(devType)) {
				mutiDevIcon = String.valueOf(iconMap.get("2"));
				if(StringUtil.isNullOrEmpty(mutiDevIcon)){
					mutiDevIcon = String.valueOf(iconMap.get("3"));
				}
				
				devStu = String.valueOf(iconMap.get("1"));
				if(StringUtil.isNullOrEmpty(devStu)){
					devStu = String.valueOf(iconMap.get("0"));
				}
			}
			
			return new String[]{sbText.toString(),mutiDevIcon,devStu};
		}
		// A device without endpoint data yields three empty strings, so its row still passes the
		// length check in initViewByData.
		return new String[]{"","",""};
	}

	@Override
	public int getCount() {

		return listData == null || listData.isEmpty() ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Holds the tapped device's details until the password dialog answers. A right password sends
	 * the quick-control command and a wrong one shows an error toast.
	 */
	class DoorPwdCheckWhenClick implements AbstractPassCheck.OnDoorPwdChecked {

		private final String devID;
		private final String gwId;
		private final String devType;
		private final Map devMap;
		private final View view;
		
		public DoorPwdCheckWhenClick(String devID, String gwId, String devType,
				Map devMap,View view) {
			this.devID = devID;
			this.gwId = gwId;
			this.devType = devType;
			this.devMap = devMap;
			this.view = view;
		}
		
		@Override
		public void onDoorPwdChecked(boolean isPwdRight) {
			if (isPwdRight) {
				deliverOnClick(devMap, gwId, devID, devType, view);
			} else {
				CustomToast.showToast(mContext, mContext.getString(R.string.hint_pwd_error), 1, false);
			}
		}
	}
}
