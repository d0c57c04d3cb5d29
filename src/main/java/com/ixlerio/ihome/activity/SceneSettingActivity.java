/*
 * Edits the tasks of scenes: a gallery of scenes built from app.sceneInfoMap, an expandable list
 * of the devices in the selected scene whose children are indexed into allEpTaskListMap, and a
 * control view with an auto tab (sensor-triggered) and a timer tab. Task rows flow from
 * app.dbHelper into sceneTaskList, and each device map gains its endpoint task maps under
 * "T_DEVICE_DATA" when message 99 is handled. Opening a row copies one endpoint's task maps into
 * taskMapByContent and from there into the widgets. Saving reads the widgets back, builds one JSON
 * object for the open task ("2") and one for the close task ("3") through JsonTool, and sends both
 * with SendMessage.sendSetTaskMsg. Refreshes run through handleChildMessage with codes 96 to 99,
 * and the inner Listener holds the flags that the widget callbacks share.
 */
package com.ixlerio.ihome.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.action.sheet.ActionButton;
import com.ixlerio.customview.action.sheet.ActionButton.ActionStyle;
import com.ixlerio.customview.action.sheet.ActionButton.OnClickActionButton;
import com.ixlerio.customview.action.sheet.ActionSheet;
import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.customview.ui.CustomProgressDialog;
import com.ixlerio.customview.ui.CustomProgressDialog.OnDialogDismissListener;
import com.ixlerio.customview.ui.CustomSeekBar;
import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.customview.ui.ImageAdapter;
import com.ixlerio.customview.ui.ScreenSize;
import com.ixlerio.customview.util.StaticContent;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.GridViewAdapter;
import com.ixlerio.ihome.adapter.ListViewAdapterForShowArea;
import com.ixlerio.ihome.adapter.ListViewAdapterForShowTask;
import com.ixlerio.ihome.adapter.ListViewAdapterForShowTaskSensor;
import com.ixlerio.ihome.fragment.TaskRelationFragment;
import com.ixlerio.ihome.tools.CurrInfoTool;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.DimmerLightInfo;
import com.ixlerio.ihome.tools.DimmerLightInfo.OnDimmerLightChangeListener;
import com.ixlerio.ihome.tools.DimmerLightInfo.TaskDevType;
import com.ixlerio.ihome.tools.GalleryAdapterTool;
import com.ixlerio.ihome.tools.GridViewDataTool;
import com.ixlerio.ihome.tools.IRControlKeySet;
import com.ixlerio.ihome.tools.IRControlKeySet.OnChooseKeyListener;
import com.ixlerio.ihome.tools.JsonTool;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.SendMessage;
import com.ixlerio.ihome.view.MyAnimationUtils;
import com.ixlerio.ihome.view.RepeatWeekDayView;
import com.ixlerio.ihome.view.TimePickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields used here but not declared, such as expandableListView, addDevice, galleryFlow,
 * childView, app, mSaveGalleryPosition and mSaveListViewPosition, are inherited from
 * BaseControlActivity or a class above it.
 */
public class SceneSettingActivity extends BaseControlActivity {
	/**
	 * Zero serves two roles: it is the first child row opened by a group click, and the index of
	 * the cancel row prepended to sensorDevices, where it means the task has no sensor.
	 */
	private final int DefaultListPosition = 0;
	@SuppressWarnings("rawtypes")
	public ArrayList<Map> sceneTaskList;
	@SuppressWarnings("rawtypes")
	public ArrayList<Map> allEpTaskListMap;
	private ListViewAdapterForShowTask listViewAdapterForTask;
	@SuppressWarnings("rawtypes")
	private ArrayList<Map> allDevInfoList;
	private String[] devIds;
	/**
	 * Sensor choice for the auto task: 0 means no sensor, -1 means keep the sensor already stored
	 * in the task, and any other value indexes sensorDevices. upLoadTaskAutoInfo branches on
	 * exactly these three states.
	 */
	private int sensorListPosition = DefaultListPosition;
	/**
	 * Created fresh in checkDeviceTypeToDo before any widget registers its callbacks, because
	 * those callbacks are fields of this object.
	 */
	private Listener listener;
	private LinearLayout autoLayout, timerLayout;
	private RadioButton autoButton, timerButton;
	private LinearLayout Ll_link_head;
	private EditText sensorDataAreaEt, et_DelayTime, et_UpLinkData,
			et_DownLinkData;
	private CheckBox cb_forward, autoOpenCheckBox, autoCloseCheckBox, cb_delay,
			timerCheckBoxOpen, timerCheckBoxClose;
	private TextView tv_UpLink, tv_DownLink, tv_UpCond_Link, tv_DownCond_Link,
			tv_UpEnd_Link, tv_DownEnd_Link, tv_auto_on, tv_auto_off,
			timerTextOpen, timerTextOff;
	private TimePickerView timerPickerViewOpen, timerPickerViewClose;
	private RepeatWeekDayView timerWeekDayViewOpen, timerWeekDayViewClose;
	@SuppressWarnings("rawtypes")
	private List<Map> sensorDevices;
	private Button mShowTaskRelationShipButton;
	private TaskRelationFragment mRelationFragment;
	/**
	 * taskMapByContent holds the selected endpoint's tasks keyed "2" (open) and "3" (close);
	 * taskMapByEp is the clicked group's "T_DEVICE_DATA" map.
	 */
	public Map taskMapByContent, taskMapByEp;
	//For Dimmer light
	private DimmerLightInfo mAutoTaskDimmerLightInfo,mTimerTaskDimmerLightInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the task list is written here; the rest of the screen is rebuilt through message 98
		// after restore.
		outState.putSerializable("sceneTaskList", sceneTaskList);
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		ArrayList<Map> taskList = (ArrayList<Map>) savedInstanceState
				.getSerializable("sceneTaskList");
		// A missing or empty saved list leaves the current sceneTaskList in place instead of
		// replacing it.
		if (taskList != null && !taskList.isEmpty())
			sceneTaskList = taskList;
		super.onRestoreInstanceState(savedInstanceState);
		// Message 98 runs setData for the saved gallery position, which reloads the scene's tasks
		// and rebuilds the gallery.
		getMessageAction().sendMessage(98);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.scene_setting);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initUi() {
		parentLayout = (RelativeLayout) findViewById(R.id.relativeLayout_ajust);
		expandableListView = (ExpandableListView) findViewById(R.id.listView_device);
		// The adapter starts from whatever sceneTaskList and allEpTaskListMap hold now; later
		// loads push new data through changeData.
		listViewAdapterForTask = new ListViewAdapterForShowTask(sceneTaskList,
				allEpTaskListMap, this);
		expandableListView.setAdapter(listViewAdapterForTask);
		doListViewClick();

		addDevice = (Button) findViewById(R.id.button_add_device);
		doAddDeviceClick();
		// With no scenes yet the main button creates a scene instead of adding a device; setData
		// switches this label as scenes appear or vanish.
		if (app.sceneInfoMap.isEmpty())
			addDevice.setText(getString(R.string.operation_add_scene));

		mShowTaskRelationShipButton = (Button) findViewById(R.id.button_show_relationship);
		doShowTaskRelationShip();

		galleryLayout = (LinearLayout) findViewById(R.id.include_gallery);
		galleryFlow = (CustomGallery) galleryLayout
				.findViewById(R.id.gallery1);
		mGalleryList = MapListTool.map2List(app.sceneInfoMap);
		galleryFlow.setAdapter(GalleryAdapterTool.setGalleryAdapterUseSceneInfo(this, mGalleryList));
		doGalleryClick();
		
		// Builds the control view once, with both tabs and the Listener; later row clicks only
		// repopulate these widgets.
		checkDeviceTypeToDo(null, 0);
	}

	private void doAddDeviceClick() {
		addDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button has three roles: with no scenes it opens the add-scene dialog, while
				// the control view shows (list hidden) it saves the task, and while the list shows
				// it opens the device chooser.
				Adapter adapter = galleryFlow.getAdapter();
				if (adapter == null || adapter.getCount() == 0)
					CustomDialogShow
							.showCustomViewDialog(
									SceneSettingActivity.this,
									0,
									R.string.operation_modify_scene,
									R.string.operation_sure,
									R.string.operation_cancle,
									app.childHandler,
									customViewForAddOrEdit("AddScene"),
									"AddScene", true, false, false);
				else {
					if (!expandableListView.isShown()) {
						// Saving needs the network; without it only an error dialog appears and
						// nothing is uploaded.
						if (app.isNetWorkCanUse) {
							showProDialog();
						} else {
							CustomDialogShow.showCustomOneButtonDialog(
									SceneSettingActivity.this, 0,
									R.string.operation_title,
									R.string.hint_neterror, true, true, false);
						}
					} else {
						CustomDialogShow.showCustomOneButtonDialog(
								SceneSettingActivity.this, 0,
								R.string.operation_add_device,
								app.childHandler, customViewForShowDevice(),
								"AddDevice", true, false, false);
					}
				}
			}
		});
	}

	private void doShowTaskRelationShip() {
		// One fragment instance is created here and reused for every show; message 99 keeps its
		// data current through setData.
		mRelationFragment = new TaskRelationFragment();
		mShowTaskRelationShipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRelationFragment.show(getSupportFragmentManager(), "Dialog");
			}
		});
	}

	@Override
	public void doGalleryClick() {
		super.doGalleryClick();
		final ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addItem(initGalleryActionButtons());
		galleryFlow
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						actionSheet.showAtBottom(view);
						// The sheet is parked as a tag on the list so resetView can find and
						// dismiss it after a scene change.
						expandableListView.setTag(R.id.listView_device,
								actionSheet);
						return false;
					}
				});
	}

	private ActionButton[] initGalleryActionButtons() {
		// The four arrays are parallel: each id becomes the tag passed to onClickActionButton. The
		// cancel id -1 matches no case there and reaches default.
		final int[] id = { 0, 1, 2, -1 };
		final int[] strID = { R.string.operation_del_scene,
				R.string.operation_modify_scene, R.string.operation_add_scene,
				R.string.operation_cancle };
		final ActionStyle[] style = { ActionStyle.Warn, ActionStyle.Normal,
				ActionStyle.Normal, ActionStyle.Cancel };
		return ActionButton.addActionButtons(this, id, strID, style,
				onClickActionButton);
	}

	/**
	 * Shared by both action sheets: tags 0 to 2 come from the gallery sheet, tag 3 from the
	 * device-list sheet. Each dialog gets app.childHandler and a string command naming the action.
	 */
	private final OnClickActionButton onClickActionButton = new OnClickActionButton() {
		@Override
		public void onClickActionButton(final Context context, final int tag) {
			switch (tag) {
			case 0:
				CustomDialogShow.showCustomTextDialog(
						SceneSettingActivity.this, 0, R.string.operation_title,
						R.string.operation_suredel, app.childHandler,
						"DelScene", true, true, false);
				break;
			case 1:
				// Editing passes "EditScene" so customViewForAddOrEdit preloads the current
				// scene's icon and name.
				CustomDialogShow.showCustomViewDialog(
						SceneSettingActivity.this, 0,
						R.string.operation_modify_scene,
						R.string.operation_sure, R.string.operation_cancle,
						app.childHandler, customViewForAddOrEdit("EditScene"),
						"EditScene", false, false, false);
				break;
			case 2:
				CustomDialogShow.showCustomViewDialog(
						SceneSettingActivity.this, 0,
						R.string.operation_modify_scene,
						R.string.operation_sure, R.string.operation_cancle,
						app.childHandler, customViewForAddOrEdit("AddScene"),
						"AddScene", false, false, false);
				break;
			case 3:
				// Only removal of a device from the scene checks the network before asking for
				// confirmation.
				if (app.isNetWorkCanUse) {
					CustomDialogShow.showCustomTextDialog(
							SceneSettingActivity.this, 0,
							R.string.operation_title,
							R.string.operation_suredel, app.childHandler,
							"DelSceneDevice", true, true, false);
				} else {
					CustomDialogShow.showCustomOneButtonDialog(
							SceneSettingActivity.this, 0,
							R.string.operation_title, R.string.hint_neterror,
							true, true, false);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void doListViewClick() {
		expandableListView
				.setOnGroupClickListener(new OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// The group click fires before the group expands, so allEpTaskListMap is
						// ready when onGroupExpand hands it to the adapter. JumpToChildView then
						// opens the control view at once only for devices that are not
						// multi-control.
						mSaveListViewPosition = groupPosition;
						Map taskMapByDevId = sceneTaskList.get(groupPosition);
						taskMapByEp = (Map) taskMapByDevId
								.get("T_DEVICE_DATA");
						allEpTaskListMap = MapListTool.map2List(taskMapByEp);
						JumpToChildView(DefaultListPosition, false);
						return false;
					}
				});

		expandableListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses every other group so at most one device is open, which keeps
						// allEpTaskListMap matching the expanded group.
						int N = sceneTaskList.size();
						for (int i = 0; i < N; i++) {
							if (groupPosition != i) {
								expandableListView.collapseGroup(i);
							}
						}
						listViewAdapterForTask.changeData(sceneTaskList,
								allEpTaskListMap);
					}
				});

		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A child click passes isChild true, so it always opens the control view for that
				// endpoint.
				JumpToChildView(childPosition, true);
				return false;
			}
		});

		// One sheet, built once, serves every long-pressed row; mSaveListViewPosition records
		// which device the delete refers to.
		final ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addItem(initListViewActionButtons());
		
		expandableListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (app.isNetWorkCanUse) {
							// The row view carries its group and child positions as tags. A -1 in
							// either stops here, and child -2 marks a group row, the only kind
							// that shows the sheet.
							int groupPosition = StringUtil.toInteger(view
									.getTag(R.id.year));
							int childPosition = StringUtil.toInteger(view
									.getTag(R.id.month));
							if (groupPosition == -1 || childPosition == -1)
								return false;
							if (childPosition == -2) {
								mSaveListViewPosition = groupPosition;
								actionSheet.showAtBottom(view);
							}
						} else {
							CustomDialogShow.showCustomOneButtonDialog(
									SceneSettingActivity.this, 0,
									R.string.operation_title,
									R.string.hint_neterror, true, true, false);
						}
						// Returning true consumes the press, offline or not, so no ordinary click
						// follows it.
						return true;
					}
				});
	}

	private ActionButton[] initListViewActionButtons() {
		// The id 3 continues after the gallery sheet's ids, so tag 3 in onClickActionButton is the
		// delete-from-scene item.
		final int[] id = { 3, -1 };
		final int[] strID = { R.string.operation_del_device_from_scene,
				R.string.operation_cancle };
		final ActionStyle[] style = { ActionStyle.Warn, ActionStyle.Cancel };
		return ActionButton.addActionButtons(this, id, strID, style,
				onClickActionButton);
	}

	/**
	 * Loads the endpoint at subPosition into taskMapByContent and, when allowed, fills both tabs
	 * from it.
	 */
	private void JumpToChildView(int subPosition, boolean isChild) {
		boolean isMuti = true;
		String devID = null;
		String devType = null;
		try {
			taskMapByContent = allEpTaskListMap.get(subPosition);
			// devID and devType come from the element returned by MapListTool.getFirstElement;
			// isMuti decides whether a group click may open the control view directly.
			Map taskMap = MapListTool.getFirstElement(taskMapByContent);
			devID = String.valueOf(taskMap.get("T_DEVICE_ID"));
			devType = String.valueOf(taskMap.get("T_DEVICE_TYPE"));
			isMuti = DeviceTool.isMutiCtrlDevByType(devType);
		} catch (Exception e) {
			return;
		} finally {
			// A return in the catch does not skip finally, so this test alone decides whether the
			// control view opens: always for a child click, and for a group click only when the
			// device is not multi-control; an exception leaves isMuti true.
			if (isChild || !isMuti) {
				letDevCtrlViewVisible();
				Map<String, Object> devMap = app.devInfoMapByDevId.get(devID);
				if (devMap != null) {
					String name = (String) devMap.get("T_DEVICE_NAME");
					getActionBarView().setTitleSequence(name);
				}
				addDevice.setText(R.string.operation_save);
				// Alarm types and type "40" get no timer task: the timer tab button is disabled
				// and the Listener refuses to switch to it.
				boolean noTimerTask = DeviceTool
						.isAlarmDevByType(devType)
						|| "40".equals(devType);
				listener.setNoTimerTask(noTimerTask);
				timerButton.setEnabled(!noTimerTask);
				// Both fill steps run while wantShowPop is false (resetAutoTaskViewStatus(true)
				// clears it), so restoring stored check states opens no IR key or dimmer chooser;
				// setTimerTaskUiStatus turns it on last, so it must stay after the auto step.
				setAutoTaskUiStatus(devID,devType);
				setTimerTaskUiStatus(devID,devType);
				// If autoButton is already checked no change event fires, so the visible tab is
				// left as it is.
				autoButton.setChecked(true);
			}
		}
	}

	@Override
	protected void checkDeviceTypeToDo(@SuppressWarnings("rawtypes") Map devMap, int position) {
		// Creates the Listener and both dimmer helpers before any setup method runs, because
		// setupCustomTimerTask and setupCustomAutoTask register the Listener's callback fields.
		listener = new Listener();
		mAutoTaskDimmerLightInfo = new DimmerLightInfo(this);
		mTimerTaskDimmerLightInfo = new DimmerLightInfo(this);
		listener.setAutoTaskDimmerLightInfo(mAutoTaskDimmerLightInfo);
		listener.setTimerTaskDimmerLightInfo(mTimerTaskDimmerLightInfo);
		// Inflates the tab layout into childView, which the lookups below search.
		changeLayoutViewFromInflater(R.layout.scene_normal);

		autoLayout = (LinearLayout) childView.findViewById(R.id.include_left);
		timerLayout = (LinearLayout) childView
				.findViewById(R.id.include_right);

		autoButton = (RadioButton) childView.findViewById(R.id.radio_left);
		timerButton = (RadioButton) childView.findViewById(R.id.radio_right);

		setupCustomTimerTask();
		setupCustomAutoTask();

		autoButton
				.setOnCheckedChangeListener(listener.onTopButtonCheckedChangeListener);
		timerButton
				.setOnCheckedChangeListener(listener.onTopButtonCheckedChangeListener);
		autoButton.setText(R.string.scene_autoset);
		timerButton.setText(R.string.scene_timeset);
	}

	private void showProDialog() {
		// Only the visible tab is uploaded; edits on the hidden tab are not sent with it.
		if (autoLayout.isShown()) {
			upLoadTaskAutoInfo();
		} else if (timerLayout.isShown()) {
			upLoadTaskTimerInfo();
		}
		// The listener reacts to the send result: 0 returns to the list, posts message 96 to
		// reload the scene and shows a toast; -1 and -2 show a network or send-failure dialog and
		// keep the control view open.
		app.mProgressDialog
				.setOnDialogDismissListener(new OnDialogDismissListener() {
					public void onDismiss(CustomProgressDialog progressDialog,
							int sendResult) {
						if (sendResult == 0) {
							letDevListVisible();
							getMessageAction().sendMessage(96);
							CustomToast.showToast(SceneSettingActivity.this,
									getString(R.string.hint_send_ok), 0, false);
						} else if (sendResult == -1) {
							CustomDialogShow.showCustomOneButtonDialog(
									SceneSettingActivity.this, 0,
									R.string.operation_title,
									R.string.hint_neterror, true, true, false);
						} else if (sendResult == -2) {
							CustomDialogShow.showCustomOneButtonDialog(
									SceneSettingActivity.this, 0,
									R.string.operation_title,
									R.string.hint_send_fail, true, true, false);
						}
					}
				});
	}

	/**
	 * Builds the open ("2") and close ("3") timer tasks for the endpoint in taskMapByContent and
	 * sends both in one set-task message for the current scene.
	 */
	private void upLoadTaskTimerInfo() {
		Map taskMap = MapListTool.getFirstElement(taskMapByContent);
		String gwID = String.valueOf(taskMap.get("T_DEVICE_GW_ID"));
		String devID = String.valueOf(taskMap.get("T_DEVICE_ID"));
		String devType = String.valueOf(taskMap.get("T_DEVICE_TYPE"));
		String epType = String.valueOf(taskMap.get("T_DEVICE_EP_TYPE"));
		String ep = String.valueOf(taskMap.get("T_DEVICE_EP"));
		String category = String.valueOf(taskMap.get("T_DEVICE_CATEGORY"));
		String onData = null, offData=null;
		// Type "22" devices are sent the key code chosen through IRControlKeySet, kept in the
		// label's tag, behind a "2" prefix.
		if("22".equals(devType)){
			Object tagOn = timerTextOpen.getTag();
			tagOn = String.valueOf(tagOn);
			Object tagOff = timerTextOff.getTag();
			tagOff = String.valueOf(tagOff);
			int defaultCode = 0;
			// The fallback key code depends only on category: "0104" gives 0, and every other
			// category, listed or not, gives 511.
			if ("0101".equals(category) || "0102".equals(category))
				defaultCode = 511;
			else if ("0103".equals(category))
				defaultCode = 511;
			else if ("0104".equals(category))
				defaultCode = 0;
			else{
				defaultCode = 511;
			}
			// With a tag of "37" onData becomes "237"; when StringUtil reports the tag empty,
			// category "0101" gives "2511" and "0104" gives "20".
			onData = "2"+(StringUtil.isNullOrEmpty((String) tagOn)? defaultCode+"":tagOn);
			offData = "2"+(StringUtil.isNullOrEmpty((String) tagOff)? defaultCode+"":tagOff);
		}else{
			// Other devices take fixed commands from DeviceTool for the endpoint type, argument 0
			// for the open task and 1 for the close task.
			onData = DeviceTool.getDevCtrlDataByType(epType, 0);
			offData = DeviceTool.getDevCtrlDataByType(epType, 1);
		}
		// The scene ID is derived from mSaveGalleryPosition, so the task goes to the scene shown
		// in the gallery.
		int sceneID = CurrInfoTool.getCurrentSceneId(mSaveGalleryPosition,
				this);
		JSONArray array = new JSONArray();
		// The first element is the open task, the second the close task; saveTimerTaskSetting
		// picks the matching widgets from the type string.
		array.put(saveTimerTaskSetting("2", epType,
				onData));
		array.put(saveTimerTaskSetting("3",
				epType, offData));
		SendMessage.sendSetTaskMsg(app, gwID, String.valueOf(sceneID), devID,
				devType, ep, epType, array, false);
	}

	/**
	 * Builds the open and close auto tasks, including the triggering sensor, comparison, value and
	 * delay, and sends them like the timer upload.
	 */
	private void upLoadTaskAutoInfo() {
		Map taskMap = MapListTool.getFirstElement(taskMapByContent);
		String gwID = String.valueOf(taskMap.get("T_DEVICE_GW_ID"));
		String devID = String.valueOf(taskMap.get("T_DEVICE_ID"));
		String devType = String.valueOf(taskMap.get("T_DEVICE_TYPE"));
		String epType = String.valueOf(taskMap.get("T_DEVICE_EP_TYPE"));
		String ep = String.valueOf(taskMap.get("T_DEVICE_EP"));
		String category = String.valueOf(taskMap.get("T_DEVICE_CATEGORY"));

		String sensorID, sensorEP, sensorName, sensorDetailType;
		// No sensor: sensor ID "-1" with empty EP, name and type, which setAutoTaskUiStatus later
		// reads back as no sensor.
		if (sensorListPosition == 0) {
			sensorID = "-1";
			sensorEP = "";
			sensorName = "";
			sensorDetailType = "";
		} else if (sensorListPosition == -1) { // Just change tempure or
												// humidity or
												// IllumLux
			sensorID = String
					.valueOf(taskMap.get("T_TASK_SENSOR_ID"));
			sensorEP = String.valueOf(taskMap
					.get("T_TASK_SENSOR_EP"));
			sensorName = String.valueOf(taskMap
					.get("T_TASK_SENSOR_NAME"));
			sensorDetailType = String.valueOf(taskMap
					.get("T_TASK_SENSOR_TYPE"));
			Object temp = tv_UpLink.getTag();
			String tag = String.valueOf(temp);
			// The up label's tag records a temperature/humidity toggle made on screen and
			// overrides the stored type with "1703" for humidity or "17" for temperature.
			if (listener.TAG_H.equals(tag)) {
				sensorDetailType = "1703";
			} else if (listener.TAG_T.equals(tag)) {
				sensorDetailType = "17";
			}
		} else {
			// A sensor picked from the popup; the position indexes sensorDevices directly because
			// the cancel row occupies index 0.
			Map taskAutoMap = sensorDevices.get(sensorListPosition);
			String type = String.valueOf(taskAutoMap
					.get("T_DEVICE_TYPE"));
			sensorID = String.valueOf(taskAutoMap
					.get("T_DEVICE_ID"));
			sensorEP = String.valueOf(taskAutoMap
					.get("T_DEVICE_EP"));
			sensorName = String.valueOf(taskAutoMap
					.get("T_DEVICE_NAME"));
			sensorDetailType = String.valueOf(taskAutoMap
					.get("T_DEVICE_EP_TYPE"));
			Object temp = tv_UpLink.getTag();
			String tag = String.valueOf(temp);
			if (listener.TAG_H.equals(tag)) {
				sensorDetailType = "1703";
			} else if (listener.TAG_T.equals(tag)) {
				sensorDetailType = "17";
			}
			// Sensors of type "40" are always sent with EP "14" and detail type "02", whatever
			// their device row holds.
			if ("40".equals(type)) {
				sensorEP = "14";
				sensorDetailType = "02";
			}
		}
		int sceneID = CurrInfoTool.getCurrentSceneId(mSaveGalleryPosition, this);
		String onCmd = null, offCmd = null;
		if("22".equals(devType)){
			Object tagOn = tv_auto_on.getTag();
			tagOn = String.valueOf(tagOn);
			Object tagOff = tv_auto_off.getTag();
			tagOff = String.valueOf(tagOff);
			int defaultCode = 0;
			if ("0101".equals(category) || "0102".equals(category))
				defaultCode = 511;
			else if ("0103".equals(category))
				defaultCode = 511;
			else if ("0104".equals(category))
				defaultCode = 0;
			else
				defaultCode = 511;
			onCmd = "2"+(StringUtil.isNullOrEmpty((String) tagOn)? defaultCode+"":tagOn);
			offCmd = "2"+(StringUtil.isNullOrEmpty((String) tagOff)? defaultCode+"":tagOff);
		}else{
			onCmd = DeviceTool.getDevCtrlDataByType(epType, 0);
			offCmd = DeviceTool.getDevCtrlDataByType(epType, 1);
		}
		// The sensor values reach saveAutoTaskSetting in the order ID, EP, name, detail type,
		// matching its parameters autoSensorID, autoSensorTypeID, autoSensorName and
		// autoSensorEpType.
		JSONArray array = new JSONArray();
		array.put(saveAutoTaskSetting(autoOpenCheckBox, tv_UpCond_Link,
				et_UpLinkData, "2", epType, onCmd,
				sensorID, sensorEP, sensorName, sensorDetailType));
		array.put(saveAutoTaskSetting(autoCloseCheckBox, tv_DownCond_Link,
				et_DownLinkData, "3", epType,
				offCmd, sensorID, sensorEP, sensorName, sensorDetailType));

		SendMessage.sendSetTaskMsg(app, gwID, String.valueOf(sceneID), devID,
				devType, ep, epType, array, false);
	}

	/**
	 * Builds the add-device dialog: a list of the devices not yet in the scene, with an
	 * empty-state text.
	 */
	@SuppressWarnings({ "deprecation" })
	private View customViewForShowDevice() {
		// Recomputes allDevInfoList from the current scene before the list is built, so devices
		// added earlier are not offered.
		removeOthersDataAndRefresh();
		View contentView = View.inflate(this,
				R.layout.general_content_listview, null);
		final ListView mListView = (ListView) contentView
				.findViewById(R.id.listView_for_show_device);
		TextView emptyTextView = (TextView) contentView
				.findViewById(R.id.emptyView);
		emptyTextView.setText(R.string.hint_no_devices);
		mListView.setEmptyView(emptyTextView);
		mListView.setAdapter(new ListViewAdapterForShowArea(allDevInfoList,
				this));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// createSceneTask writes the rows and recomputes allDevInfoList; the adapter then
				// gets the new list so the added device drops out of it.
				createSceneTask(position);
				((ListViewAdapterForShowArea) mListView.getAdapter())
						.changeData(allDevInfoList);
			}
		});
		return contentView;
	}

	/**
	 * Adds the chosen device to the current scene by writing one task row per endpoint through
	 * replaceTaskTimerAndAuto, then reloads sceneTaskList.
	 */
	@SuppressWarnings("rawtypes")
	private void createSceneTask(int position) {
		Map device = allDevInfoList.get(position);
		String gwID = app.gwID;
		String devID = String.valueOf(device.get("T_DEVICE_ID"));
		String devType = String.valueOf(device.get("T_DEVICE_TYPE"));
		String epType = devType;
		String sceneID = String.valueOf(CurrInfoTool
				.getCurrentSceneId(mSaveGalleryPosition, this));
		// One timestamp ID is shared by every endpoint row written for this device.
		String indexId = String.valueOf(System.currentTimeMillis());
		// The endpoint count depends on type: "58", "62", "54" and "13" get endpoints "14" and
		// "15"; "59", "63" and "55" add "16"; "64" adds "17" as well; every other type gets "14"
		// only.
		if ("58".equals(devType)
				|| "62".equals(devType)
				|| "54".equals(devType)
				|| "13".equals(devType)) {
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"14", sceneID, devType, epType,
					indexId);
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"15", sceneID, devType, epType,
					indexId);
		} else if ("59".equals(devType)
				|| "63".equals(devType)
				|| "55".equals(devType)) {
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"14", sceneID, devType, epType,
					indexId);
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"15", sceneID, devType, epType,
					indexId);
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"16", sceneID, devType, epType,
					indexId);
		} else if ("64".equals(devType)) {
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"14", sceneID, devType, epType,
					indexId);
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"15", sceneID, devType, epType,
					indexId);
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"16", sceneID, devType, epType,
					indexId);
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"17", sceneID, devType, epType,
					indexId);
		} else {
			// For single-endpoint devices the endpoint type equals the device type, except "42",
			// stored as "18", and "40", stored as "02".
			if ("42".equals(devType)) {
				epType = "18";
			} else if ("40".equals(devType)) {
				epType = "02";
			}
			app.dbHelper.replaceTaskTimerAndAuto(gwID, devID,
					"14", sceneID, devType, epType,
					indexId);
		}
		// Reloads the scene's task rows so removeOthersDataAndRefresh excludes the device just
		// added.
		sceneTaskList = app.dbHelper.selectTaskListBySceneId(
				sceneID, gwID);
		removeOthersDataAndRefresh();
	}

	/**
	 * Collects the device IDs present in sceneTaskList and queries selectDevInfoNoTask with them;
	 * for an empty scene the array has length zero.
	 */
	@SuppressWarnings("rawtypes")
	private void removeOthersDataAndRefresh() {
		devIds = new String[sceneTaskList.size()];
		int index = 0;
		for (Map taskMap : sceneTaskList) {
			devIds[index++] = String.valueOf(taskMap
					.get("T_DEVICE_ID"));
		}
		allDevInfoList = app.dbHelper.selectDevInfoNoTask(devIds,
				app.gwID);
	}

	/**
	 * Builds the add/edit scene view: a name field and an icon grid with the first icon
	 * preselected. For "EditScene" the grid selects the icon whose index equals the stored icon
	 * number and fills in the scene name; when no index matches, the first icon stays selected.
	 */
	private View customViewForAddOrEdit(String cmd) {
		View contentView = View.inflate(this, R.layout.general_content_add,
				null);
		final GridView gridView = (GridView) contentView
				.findViewById(R.id.gridView_choose_icon);
		EditText editText = (EditText) contentView
				.findViewById(R.id.editText_input_scene_name);
		editText.setSelectAllOnFocus(true);
		final GridViewAdapter adapterForChooseIcon = new GridViewAdapter(
				GridViewDataTool.getGridViewDataForSceneChoose(), this, true,
				gridView);
		adapterForChooseIcon.setSelectPostion(0);
		gridView.setAdapter(adapterForChooseIcon);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterForChooseIcon.setSelectPostion(position);
			}
		});

		if (cmd.equals("EditScene")) {
			int pos = mSaveGalleryPosition;
			int s1 = StringUtil.toInteger(CurrInfoTool
					.getCurrentSceneIcon(pos, this));
			int N = adapterForChooseIcon.getCount();
			for (int i = 0; i < N; i++) {
				if (s1 == i) {
					adapterForChooseIcon.setSelectPostion(i);
					gridView.setSelection(i);
				}
			}

			String sceneName = CurrInfoTool.getCurrentSceneName(pos, this);
			editText.setText(sceneName);
			return contentView;
		} else {
			return contentView;
		}
	}

	/**
	 * Looks up the auto tab's widgets and wires them to the Listener; both condition labels share
	 * the swap handler, and the sensor popup is set up last.
	 */
	private void setupCustomAutoTask() {
		Ll_link_head = (LinearLayout) autoLayout
				.findViewById(R.id.LinearLayout_link);

		et_DelayTime = (EditText) autoLayout.findViewById(R.id.et_delay);

		cb_forward = (CheckBox) autoLayout
				.findViewById(R.id.checkBox_forward);
		cb_delay = (CheckBox) autoLayout.findViewById(R.id.checkBox_delay);

		tv_UpLink = (TextView) autoLayout.findViewById(R.id.tv_up_link);
		tv_DownLink = (TextView) autoLayout.findViewById(R.id.tv_down_link);
		tv_UpCond_Link = (TextView) autoLayout
				.findViewById(R.id.tv_up_condition_link);
		tv_DownCond_Link = (TextView) autoLayout
				.findViewById(R.id.tv_down_condition_link);
		tv_UpEnd_Link = (TextView) autoLayout
				.findViewById(R.id.tv_up_link_end);
		tv_DownEnd_Link = (TextView) autoLayout
				.findViewById(R.id.tv_down_link_end);

		tv_auto_on = (TextView) autoLayout
				.findViewById(R.id.textView_auto_on);
		tv_auto_off = (TextView) autoLayout
				.findViewById(R.id.textView_auto_off);

		et_UpLinkData = (EditText) autoLayout
				.findViewById(R.id.et_up_link_data);
		et_DownLinkData = (EditText) autoLayout
				.findViewById(R.id.et_down_link_data);

		autoOpenCheckBox = (CheckBox) autoLayout
				.findViewById(R.id.checkBox_auto_open);
		autoCloseCheckBox = (CheckBox) autoLayout
				.findViewById(R.id.checkBox_auto_close);
		// The delay box and both auto boxes share one handler that tells them apart by identity.
		cb_delay.setOnCheckedChangeListener(listener.onCheckBoxChangeListener);
		autoOpenCheckBox
				.setOnCheckedChangeListener(listener.onCheckBoxChangeListener);
		autoCloseCheckBox
				.setOnCheckedChangeListener(listener.onCheckBoxChangeListener);

		// Tapping either condition label swaps the up and down comparisons and their values.
		tv_UpCond_Link.setOnClickListener(listener.onSensorDataAreaClickListener);
		tv_DownCond_Link.setOnClickListener(listener.onSensorDataAreaClickListener);

		onClickEdittextPop();
	}

	/**
	 * Sets up the sensor chooser: a popup list below the sensor field, loaded once from the
	 * database with a cancel row first.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void onClickEdittextPop() {
		View view = View.inflate(this, R.layout.general_content_listview, null);
		final ListView mListView = (ListView) view
				.findViewById(R.id.listView_for_show_device);
		sensorDevices = app.dbHelper
				.selectSensorDevInfo(app.gwID);
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("T_DEVICE_NAME",
				getString(R.string.operation_cancle));
		// The cancel row holds only a name, so its position, 0, is treated as no sensor instead of
		// being read as a device.
		sensorDevices.add(0, hashMap);
		mListView.setAdapter(new ListViewAdapterForShowTaskSensor(
				sensorDevices, this));
		sensorDataAreaEt = (EditText) autoLayout.findViewById(R.id.popup_edit);
		final PopupWindow mPopupWindow = new PopupWindow(view);
		mPopupWindow.setBackgroundDrawable(getDrawable(R.drawable.popwindow_bg));
		// Height is a third of the screen; the width is taken from the field on each click, since
		// its measured width is known only after layout.
		mPopupWindow.setHeight(ScreenSize.screenHeight / 3);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		sensorDataAreaEt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.setWidth(sensorDataAreaEt.getWidth());
				mPopupWindow.showAsDropDown(sensorDataAreaEt, 0, 0);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopupWindow.dismiss();
				// Clears the auto tab but keeps the Listener's device state (false), then applies
				// the chosen sensor's layout; sensorListPosition is set after the reset because
				// the reset puts it back to 0.
				resetAutoTaskViewStatus(false);
				if (position != DefaultListPosition) {
					Map tempMap = sensorDevices.get(position);
					String devType = String.valueOf(tempMap
							.get("T_DEVICE_TYPE"));
					selectWhatToDoWithType(devType);
					sensorDataAreaEt.setHint(String.valueOf(tempMap
							.get("T_DEVICE_NAME")));
				}
				sensorListPosition = position;
			}
		});
	}

	/**
	 * Arranges the up and down condition rows for a sensor type: measured sensors get a label,
	 * comparison, editable value and unit; any other type gets alarm and standby labels with the
	 * value rows hidden. The forward box is shown in every case.
	 */
	private void selectWhatToDoWithType(String devType) {
		if ("19".equals(devType)) {// 环境亮度
			tv_UpLink.setText(getString(R.string.device_illumination));
			tv_UpCond_Link.setText("<");
			tv_UpEnd_Link.setText("LUX");
			tv_DownLink
					.setText(getString(R.string.device_illumination));
			tv_DownCond_Link.setText(">");
			tv_DownEnd_Link.setText("LUX");
			if (!et_UpLinkData.isShown()) {
				tv_UpLink.setVisibility(View.VISIBLE);
				tv_DownLink.setVisibility(View.VISIBLE);
				et_UpLinkData.setVisibility(View.VISIBLE);
				et_DownLinkData.setVisibility(View.VISIBLE);
				tv_UpEnd_Link.setVisibility(View.VISIBLE);
				tv_DownEnd_Link.setVisibility(View.VISIBLE);
			}
		} else if ("17".equals(devType)
				|| "1703".equals(devType)) {// 温湿度
			tv_UpLink.setText(getString(R.string.device_tempure));
			tv_UpCond_Link.setText("<");
			tv_UpEnd_Link.setText("'C");
			tv_DownLink.setText(getString(R.string.device_tempure));
			tv_DownCond_Link.setText(">");
			tv_DownEnd_Link.setText("'C");
			if (!et_UpLinkData.isShown()) {
				tv_UpLink.setVisibility(View.VISIBLE);
				tv_DownLink.setVisibility(View.VISIBLE);
				et_UpLinkData.setVisibility(View.VISIBLE);
				et_DownLinkData.setVisibility(View.VISIBLE);
				tv_UpEnd_Link.setVisibility(View.VISIBLE);
				tv_DownEnd_Link.setVisibility(View.VISIBLE);
			}

			// Only temperature/humidity sensors make the labels tappable, toggling the measured
			// quantity.
			tv_UpLink.setOnClickListener(listener.onSensorDataLinkClickListener);
			tv_DownLink.setOnClickListener(listener.onSensorDataLinkClickListener);
		} else if ("18".equals(devType)
				|| "42".equals(devType)) {// CO2
			tv_UpLink.setText(getString(R.string.device_co2));
			tv_UpCond_Link.setText("<");
			tv_UpEnd_Link.setText("PPM");
			tv_DownLink.setText(getString(R.string.device_co2));
			tv_DownCond_Link.setText(">");
			tv_DownEnd_Link.setText("PPM");
			if (!et_UpLinkData.isShown()) {
				tv_UpLink.setVisibility(View.VISIBLE);
				tv_DownLink.setVisibility(View.VISIBLE);
				et_UpLinkData.setVisibility(View.VISIBLE);
				et_DownLinkData.setVisibility(View.VISIBLE);
				tv_UpEnd_Link.setVisibility(View.VISIBLE);
				tv_DownEnd_Link.setVisibility(View.VISIBLE);
			}
		} else {
			// For non-measuring sensors the condition text itself is the setting;
			// saveAutoTaskSetting maps these two labels to "1" and "0".
			tv_UpCond_Link.setText(getString(R.string.device_baojing));
			tv_DownCond_Link.setText(getString(R.string.device_daijing));
			if (et_UpLinkData.isShown()) {
				tv_UpLink.setVisibility(View.GONE);
				tv_DownLink.setVisibility(View.GONE);
				et_UpLinkData.setVisibility(View.GONE);
				et_DownLinkData.setVisibility(View.GONE);
			}
		}
		if (!cb_forward.isShown()) {
			cb_forward.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the open and close timer widgets; both check boxes share the Listener's handler.
	 */
	private void setupCustomTimerTask() {
		timerTextOpen = (TextView) timerLayout
				.findViewById(R.id.textView_timer_on);
		timerPickerViewOpen = (TimePickerView) timerLayout
				.findViewById(R.id.task_time_pick_open);
		timerWeekDayViewOpen = (RepeatWeekDayView) timerLayout
				.findViewById(R.id.task_week_pick_open);
		timerCheckBoxOpen = (CheckBox) timerLayout
				.findViewById(R.id.checkBox_time_open);
		timerCheckBoxOpen
				.setOnCheckedChangeListener(listener.onCheckBoxChangeListener);

		timerTextOff = (TextView) timerLayout
				.findViewById(R.id.textView_timer_off);
		timerPickerViewClose = (TimePickerView) timerLayout
				.findViewById(R.id.task_time_pick_close);
		timerWeekDayViewClose = (RepeatWeekDayView) timerLayout
				.findViewById(R.id.task_week_pick_close);
		timerCheckBoxClose = (CheckBox) timerLayout
				.findViewById(R.id.checkBox_time_close);
		timerCheckBoxClose
				.setOnCheckedChangeListener(listener.onCheckBoxChangeListener);
	}

	/**
	 * Fills the timer tab from taskMapByContent after resetting it; each side is filled only when
	 * its map exists and its content ID equals its key ("2" or "3").
	 */
	private void setTimerTaskUiStatus(String devID, String devType) {
		resetTimerTaskViewStatus(timerWeekDayViewOpen,timerWeekDayViewClose);

		Map allTaskMapContentOpen = (Map) taskMapByContent
				.get("2");
		Map allTaskMapContentClose = (Map) taskMapByContent
				.get("3");

		String taskContentIdOpen = null;
		if (allTaskMapContentOpen != null)
			taskContentIdOpen = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_CONTENT_ID"));
		String taskContentIdClose = null;
		if (allTaskMapContentClose != null)
			taskContentIdClose = String.valueOf(allTaskMapContentClose
					.get("T_TASK_CONTENT_ID"));

		if ("2".equals(taskContentIdOpen)) {
			String epData = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_TIMER_EP_DATA"));
			String epType = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_DEV_EP_TYPE"));
			String taskTime = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_TIME"));
			String taskWeekDay = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_WEEKDAY"));
			String taskAvaibable = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_TIMER_AVAILABLE"));

			boolean isAlarm = DeviceTool.isAlarmDevByType(epType);
			boolean isSpeaker = "29".equals(devType);
			
			// The Listener's alarm and speaker flags follow the last side filled, so the close
			// side decides them when both exist.
			listener.setAlarm(isAlarm);
			listener.setSpeakerRecords(isSpeaker);
			if (isAlarm) {
				timerTextOpen.setText(getString(R.string.device_bufang));
				timerTextOff.setText(getString(R.string.device_cafang));
			} else if ("22".equals(devType)){
				// Stored IR data is "2" followed by the key code; the tag keeps only the code,
				// which the upload prefixes again, so "237" becomes tag "37" and is sent back as
				// "237".
				if (epData.length() > 1) {
					String name = listener.mControlKeySet.getIRControlNameByKeyCode(devID, epData, getString(R.string.scene_on));
					timerTextOpen.setText(name);
					timerTextOpen.setTag(epData.substring(1));
				}
				listener.setDevTaskType(TaskDevType.DEV_IR_CTRL);
				listener.setDevIRCtrlID(devID);
			} else if("12".equals(devType) || "80".equals(devType)){
				// Dimmer types "12" and "80" get a popup listener bound to this open task's map,
				// which it updates as the seek bar moves.
				DimmerLightChangeListener lightChangeListener = new DimmerLightChangeListener("time", allTaskMapContentOpen, epData, timerTextOpen, timerCheckBoxOpen);
				mTimerTaskDimmerLightInfo.setOnDimmerLightChangeListener(lightChangeListener);
				listener.setDevTaskType(TaskDevType.DEV_DIM_LIGHT);
				// Label example: epData "1050" has more than three characters, so "050" is parsed
				// as 50 and shown as "50%"; "75" shows as "75%"; empty data shows the plain on
				// text.
				String strOnOffText = StringUtil.isNullOrEmpty(epData) ? getString(R.string.scene_on) 
						: epData.length() > 3? StringUtil.toInteger(epData.substring(1), 10)+"%"
						: epData+"%";
						timerTextOpen.setText(strOnOffText);
			}
			else if (isSpeaker) {
				timerTextOpen.setText(R.string.audio_sound_play_start);
			}
			
			// Only "1" checks the box; any other value leaves the reset state, unchecked.
			if ("1".equals(taskAvaibable))
				timerCheckBoxOpen.setChecked(true);

			timerPickerViewOpen.setShowTime(taskTime);
			timerWeekDayViewOpen.setRepeatWeekDay(taskWeekDay);
		}

		if ("3".equals(taskContentIdClose)) {
			String epData = String.valueOf(allTaskMapContentClose
					.get("T_TASK_TIMER_EP_DATA"));
			String epType = String.valueOf(allTaskMapContentClose
					.get("T_TASK_DEV_EP_TYPE"));
			String taskTime = String.valueOf(allTaskMapContentClose
					.get("T_TASK_TIME"));
			String taskWeekDay = String.valueOf(allTaskMapContentClose
					.get("T_TASK_WEEKDAY"));
			String taskAvaibable = String.valueOf(allTaskMapContentClose
					.get("T_TASK_TIMER_AVAILABLE"));

			boolean isAlarm = DeviceTool.isAlarmDevByType(epType);
			boolean isSpeaker = "29".equals(devType);

			listener.setAlarm(isAlarm);
			listener.setSpeakerRecords(isSpeaker);
			if (isAlarm){
				timerTextOpen.setText(getString(R.string.device_bufang));
				timerTextOff.setText(getString(R.string.device_cafang));
			}else if("22".equals(devType)){
				if (epData.length() > 1) {
					String name = listener.mControlKeySet.getIRControlNameByKeyCode(devID, epData, getString(R.string.scene_off));
					timerTextOff.setText(name);
					timerTextOff.setTag(epData.substring(1));
				}
				listener.setDevTaskType(TaskDevType.DEV_IR_CTRL);
				listener.setDevIRCtrlID(devID);
			}
			else if(isSpeaker)
				timerTextOff.setText(R.string.audio_sound_play_pause);
			
			if ("1".equals(taskAvaibable))
				timerCheckBoxClose.setChecked(true);

			timerPickerViewClose.setShowTime(taskTime);
			timerWeekDayViewClose.setRepeatWeekDay(taskWeekDay);
		}
		// Chooser popups are enabled only now, after every stored check state has been applied.
		listener.setWantShowPop(true);
	}

	/**
	 * Fills the auto tab from taskMapByContent after a full reset, one side at a time as in the
	 * timer tab: sensor name, alarm layout, delay, forward flag, IR or dimmer label, then the
	 * condition row.
	 */
	private void setAutoTaskUiStatus(String devID, String devType) {
		resetAutoTaskViewStatus(true);

		Map allTaskMapContentOpen = (Map) taskMapByContent
				.get("2");
		Map allTaskMapContentClose = (Map) taskMapByContent
				.get("3");

		String taskContentIdOpen = null;
		if (allTaskMapContentOpen != null)
			taskContentIdOpen = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_CONTENT_ID"));
		String taskContentIdClose = null;
		if (allTaskMapContentClose != null)
			taskContentIdClose = String.valueOf(allTaskMapContentClose
					.get("T_TASK_CONTENT_ID"));

		if ("2".equals(taskContentIdOpen)) {
			String epData = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_EP_DATA"));
			String epType = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_DEV_EP_TYPE"));
			String taskEnable = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_CONTENT_ID"));
			String taskAvaibable = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_AVAILABLE"));

			String sensorID = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_SENSOR_ID"));
			String sensorType = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_SENSOR_TYPE"));
			String sensorData = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_SENSOR_DATA"));
			String sensorLink = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_SENSOR_COND"));
			String taskDelay = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_DELAY"));
			String sensorForward = String.valueOf(allTaskMapContentOpen
					.get("T_TASK_FORWARD"));

			// A stored sensor ID other than "-1" marks the task as sensor-linked, and -1 in
			// sensorListPosition tells upLoadTaskAutoInfo to keep that sensor on save. A sensor
			// unknown to devInfoMapByDevId shows the no-devices text as its name.
			if (!"-1".equals(sensorID)) {
				Map<String, Object> devMap = app.devInfoMapByDevId
						.get(sensorID);
				String sensorName = devMap == null ? getString(R.string.hint_no_devices)
						: String.valueOf(devMap.get("T_DEVICE_NAME"));
				sensorDataAreaEt.setHint(sensorName);
				sensorListPosition = -1;
			} else
				sensorListPosition = DefaultListPosition;

			boolean isAlarm = DeviceTool.isAlarmDevByType(epType);
			boolean isSpeaker = "29".equals(devType);
			
			listener.setAlarm(isAlarm);
			listener.setSpeakerRecords(isSpeaker);
			if (isAlarm) {
				tv_auto_on.setText(getString(R.string.device_bufang));
				tv_auto_off.setText(getString(R.string.device_cafang));
				// Alarm devices have no sensor condition, so the link header and both condition
				// labels are hidden.
				Ll_link_head.setVisibility(View.GONE);
				tv_UpCond_Link.setVisibility(View.GONE);
				tv_DownCond_Link.setVisibility(View.GONE);
			}else{
				// A delay counts only when non-empty and not "0"; a stored "5" fills the field and
				// checks the box.
				boolean hasDelay = (StringUtil.isNullOrEmpty(taskDelay) || "0"
						.equals(taskDelay) ) ? false:true;
				if(hasDelay)
					et_DelayTime.setText(taskDelay);
				cb_delay.setChecked(hasDelay);
				
				// The forward box is visible only for sensor-linked tasks, and checked when the
				// stored flag is non-empty and not "0".
				boolean forward = !"-1".equals(sensorID);
				if(forward){
					if(!cb_forward.isShown())
						cb_forward.setVisibility(View.VISIBLE);
					boolean sForward = (StringUtil.isNullOrEmpty(sensorForward) ||
							"0".equals(sensorForward))?false:true;
					cb_forward.setChecked(sForward);
				}else{
					cb_forward.setVisibility(View.INVISIBLE);
				}
				if ("22".equals(devType)) {
					if (epData.length() > 1) {
						String name = listener.mControlKeySet.getIRControlNameByKeyCode(devID, epData, getString(R.string.scene_on));
						tv_auto_on.setText(name);
						tv_auto_on.setTag(epData.substring(1));
					}
					listener.setDevTaskType(TaskDevType.DEV_IR_CTRL);
					listener.setDevIRCtrlID(devID);
				} else if("12".equals(devType) || "13".equals(devType) || "80".equals(devType)){
					DimmerLightChangeListener lightChangeListener = new DimmerLightChangeListener("auto", allTaskMapContentOpen, epData, tv_auto_on, autoOpenCheckBox);
					mAutoTaskDimmerLightInfo.setOnDimmerLightChangeListener(lightChangeListener);
					listener.setDevTaskType(TaskDevType.DEV_DIM_LIGHT);
					String strOnOffText = StringUtil.isNullOrEmpty(epData) ? getString(R.string.scene_on) 
							: epData.length() > 3? StringUtil.toInteger(epData.substring(1), 10)+"%"
							: epData+"%";
							tv_auto_on.setText(strOnOffText);
				}else if (isSpeaker) {
					listener.setDevTaskType(TaskDevType.DEV_NORMAL);
					// Plain and speaker devices never open a chooser popup from the open box.
					listener.setWantShowPop(false);
					tv_auto_on.setText(R.string.audio_sound_play_start);
				}else {
					listener.setDevTaskType(TaskDevType.DEV_NORMAL);
					listener.setWantShowPop(false);
				}
			}

			// Applies the stored condition to the up row; the close side below uses the down row.
			setAutoTextViewDataWithType(sensorType, sensorData, taskEnable,
					sensorLink, taskAvaibable, autoOpenCheckBox, tv_UpLink,
					tv_UpCond_Link, et_UpLinkData, tv_UpEnd_Link);
		}

		if ("3".equals(taskContentIdClose)) {
			String epData = String.valueOf(allTaskMapContentClose
					.get("T_TASK_EP_DATA"));
			String epType = String.valueOf(allTaskMapContentClose
					.get("T_TASK_DEV_EP_TYPE"));
			String taskEnable = String.valueOf(allTaskMapContentClose
					.get("T_TASK_CONTENT_ID"));
			String taskAvaibable = String.valueOf(allTaskMapContentClose
					.get("T_TASK_AVAILABLE"));

			String sensorID = String.valueOf(allTaskMapContentClose
					.get("T_TASK_SENSOR_ID"));
			String sensorType = String.valueOf(allTaskMapContentClose
					.get("T_TASK_SENSOR_TYPE"));
			String sensorData = String.valueOf(allTaskMapContentClose
					.get("T_TASK_SENSOR_DATA"));
			String sensorLink = String.valueOf(allTaskMapContentClose
					.get("T_TASK_SENSOR_COND"));
			String taskDelay = String.valueOf(allTaskMapContentClose
					.get("T_TASK_DELAY"));
			String sensorForward = String.valueOf(allTaskMapContentClose
					.get("T_TASK_FORWARD"));
			
			if (!"-1".equals(sensorID)) {
				Map<String, Object> devMap = app.devInfoMapByDevId
						.get(sensorID);
				String sensorName = devMap == null ? getString(R.string.hint_no_devices)
						: String.valueOf(devMap.get("T_DEVICE_NAME"));
				sensorDataAreaEt.setHint(sensorName);
				sensorListPosition = -1;
			} else
				sensorListPosition = DefaultListPosition;

			boolean isAlarm = DeviceTool.isAlarmDevByType(epType);
			boolean isSpeaker = "29".equals(devType);

			listener.setAlarm(isAlarm);
			listener.setSpeakerRecords(isSpeaker);
			
			if (isAlarm) {
				tv_auto_on.setText(getString(R.string.device_bufang));
				tv_auto_off.setText(getString(R.string.device_cafang));
				Ll_link_head.setVisibility(View.GONE);
				tv_UpCond_Link.setVisibility(View.GONE);
				tv_DownCond_Link.setVisibility(View.GONE);
			}else{
				boolean hasDelay = (StringUtil.isNullOrEmpty(taskDelay) || "0"
						.equals(taskDelay) ) ? false:true;
				if(hasDelay)
					et_DelayTime.setText(taskDelay);
				cb_delay.setChecked(hasDelay);
				
				boolean forward = !"-1".equals(sensorID);
				if(forward){
					if(!cb_forward.isShown())
						cb_forward.setVisibility(View.VISIBLE);
					boolean sForward = (StringUtil.isNullOrEmpty(sensorForward) ||
							"0".equals(sensorForward))?false:true;
					cb_forward.setChecked(sForward);
				}else{
					cb_forward.setVisibility(View.INVISIBLE);
				}
				if ("22".equals(devType)) {
					if (epData.length() > 1) {
						String name = listener.mControlKeySet.getIRControlNameByKeyCode(devID, epData, getString(R.string.scene_off));
						tv_auto_off.setText(name);
						tv_auto_off.setTag(epData.substring(1));
					}
					listener.setDevTaskType(TaskDevType.DEV_IR_CTRL);
					listener.setDevIRCtrlID(devID);
				} else if (isSpeaker) {
					tv_auto_off.setText(R.string.audio_sound_play_pause);
				}
			}

			setAutoTextViewDataWithType(sensorType, sensorData, taskEnable,
					sensorLink, taskAvaibable, autoCloseCheckBox,
					tv_DownLink, tv_DownCond_Link, et_DownLinkData,
					tv_DownEnd_Link);
		}
	}

	/**
	 * Shows a stored condition on one row. Sensor types "19", "17", "1703", "18" and "42" show
	 * label, value and unit, with condition "-1" shown as "<" and anything else as ">";
	 * temperature and humidity also get the toggle tag and handler. Other types show alarm for
	 * data "1", standby for any other data, and the choose prompt when data is empty. The box is
	 * checked only for availability "1".
	 */
	private void setAutoTextViewDataWithType(String sensorType,
			String sensorData, String taskEnable, String sensorLink, String taskAvaibable,
			CheckBox checkBox, TextView link, TextView linkCon,
			EditText linkData, TextView linkEnd) {
		if ("19".equals(sensorType)) {
			link.setVisibility(View.VISIBLE);
			link.setText(getString(R.string.device_illumination));
			linkData.setText(sensorData);
			linkEnd.setText("LUX");
			linkCon.setText("-1".equals(sensorLink) ? "<" : ">");
			linkData.setVisibility(View.VISIBLE);
			linkEnd.setVisibility(View.VISIBLE);
		} else if ("17".equals(sensorType)) {
			link.setText(getString(R.string.device_tempure));
			link.setVisibility(View.VISIBLE);
			link.setTag(listener.TAG_T);
			linkCon.setText("-1".equals(sensorLink) ? "<" : ">");
			linkData.setText(sensorData);
			linkEnd.setText("'C");
			linkData.setVisibility(View.VISIBLE);
			linkEnd.setVisibility(View.VISIBLE);

			link.setOnClickListener(listener.onSensorDataLinkClickListener);
		} else if ("1703".equals(sensorType)) {
			link.setText(getString(R.string.device_humidity));
			link.setVisibility(View.VISIBLE);
			link.setTag(listener.TAG_H);
			linkCon.setText("-1".equals(sensorLink) ? "<" : ">");
			linkData.setText(sensorData);
			linkEnd.setText("%");
			linkData.setVisibility(View.VISIBLE);
			linkEnd.setVisibility(View.VISIBLE);

			link.setOnClickListener(listener.onSensorDataLinkClickListener);
		} else if ("18".equals(sensorType)
				|| "42".equals(sensorType)) {
			link.setText(getString(R.string.device_co2));
			link.setVisibility(View.VISIBLE);
			linkCon.setText("-1".equals(sensorLink) ? "<" : ">");
			linkData.setText(sensorData);
			linkEnd.setText("PPM");
			linkData.setVisibility(View.VISIBLE);
			linkEnd.setVisibility(View.VISIBLE);
		} else {
			if (!StringUtil.isNullOrEmpty(sensorData)) {
				if ("1".equals(sensorData))
					linkCon.setText(getString(R.string.device_baojing));
				else
					linkCon.setText(getString(R.string.device_daijing));
			} else {
				linkCon.setText(getString(R.string.scene_choose_chufafangshi));
			}
		}
		checkBox.setChecked("1".equals(taskAvaibable));
	}

	/**
	 * Builds one timer task JSON from the open or close widgets chosen by taskType ("2" open,
	 * anything else close), with enable flag "1" or "0".
	 */
	private JSONObject saveTimerTaskSetting(String taskType, String devEpType,
			String timerPropertyEpData) {
		boolean isOpenTask = "2".equals(taskType);
		String taskTime, taskWeekDay, taskDataProperty;
		TimePickerView timerPickerView = isOpenTask ? timerPickerViewOpen
				: timerPickerViewClose;
		RepeatWeekDayView taskWeekDayView = isOpenTask ? timerWeekDayViewOpen
				: timerWeekDayViewClose;
		CheckBox timerCheckBox = isOpenTask ? timerCheckBoxOpen
				: timerCheckBoxClose;

		taskTime = timerPickerView.getSetTime();
		boolean isChecked = timerCheckBox.isChecked();
		taskWeekDay = taskWeekDayView.getRepeatWeekDay();
		taskDataProperty = isChecked ? "1" : "0";
		if ("12".equals(devEpType) || "80".equals(devEpType)) {
			// For a checked open task on dimmer types the level comes from the stored map that
			// DimmerLightChangeListener updates. Values outside 1 to 100 become "100"; type "80"
			// then gets "1" plus three digits, so 45 becomes "1045" and 0 becomes "1100".
			if ("2".equals(taskType) && isChecked) {
				Map allTaskMapContentOpen = (Map) taskMapByContent
						.get("2");
				if (allTaskMapContentOpen != null) {
					timerPropertyEpData = String.valueOf(allTaskMapContentOpen
							.get("T_TASK_TIMER_EP_DATA"));
					int tempData = StringUtil.toInteger(timerPropertyEpData);
					if (tempData <= 0
							|| tempData > 100)
						timerPropertyEpData = "100";
					if ("80".equals(devEpType))
						timerPropertyEpData = "1"+String.format("%03d", StringUtil.toInteger(timerPropertyEpData));
				}
			}
			// Close data for type "80" is also prefixed with "1".
			if("3".equals(taskType) && "80".equals(devEpType)){
				timerPropertyEpData = "1"+timerPropertyEpData;
			}
		}
		return JsonTool.makeTimerTaskJSONObject("2", "2", taskType,
				timerPropertyEpData, taskDataProperty, taskTime, taskWeekDay,
				app);
	}

	/**
	 * Builds one auto task JSON from one row of the auto tab. The condition label maps "<" to
	 * "-1", ">" to "1" and any other text to "0".
	 */
	private JSONObject saveAutoTaskSetting(CheckBox autoCheckBox,
			TextView autoCondText, EditText autoDataEditText, String taskType,
			String devEpType, String autoPropertyEpData, String autoSensorID,
			String autoSensorTypeID, String autoSensorName,
			String autoSensorEpType) {
		boolean isChecked = autoCheckBox.isChecked();
		String taskEnableProperty, taskSetting;

		taskEnableProperty = isChecked ? "1" : "0";

		String conText = autoCondText.getText().toString();
		String autoCondition = null;
		if (conText.equals("<"))
			autoCondition = "-1";
		else if (conText.equals(">"))
			autoCondition = "1";
		else
			autoCondition = "0";
		// For sensor types the value is the field's text, trimmed and passed through
		// StringUtil.toInteger, so " 25 " is sent as "25"; otherwise the alarm label gives "1",
		// the standby label "0", and anything else an empty setting.
		if (DeviceTool.isSensorDevByType(autoSensorEpType)) {
			String lastData = autoDataEditText.getText().toString().trim();
			lastData = String.valueOf(StringUtil.toInteger(lastData));
			taskSetting = lastData;
		} else {
			if (getString(R.string.device_baojing).equals(conText)) {
				taskSetting = "1";
			} else if (getString(R.string.device_daijing).equals(conText)) {
				taskSetting = "0";
			} else {
				taskSetting = "";
			}
		}
		
		// Dimmer level handling matches saveTimerTaskSetting but reads "T_TASK_EP_DATA".
		if ("12".equals(devEpType) || "80".equals(devEpType)) {
			if ("2".equals(taskType) && isChecked) {
				Map allTaskMapContentOpen = (Map) taskMapByContent
						.get("2");
				if (allTaskMapContentOpen != null) {
					autoPropertyEpData = String.valueOf(allTaskMapContentOpen
							.get("T_TASK_EP_DATA"));
					int tempData = StringUtil.toInteger(autoPropertyEpData);
					if (tempData <= 0
							|| tempData > 100)
						autoPropertyEpData = "100";
					if ("80".equals(devEpType))
						autoPropertyEpData = "1"+String.format("%03d", StringUtil.toInteger(autoPropertyEpData));
				}
			}
			if("3".equals(taskType) && "80".equals(devEpType)){
				autoPropertyEpData = "1"+autoPropertyEpData;
			}
		}
		
		// Delay defaults to "0"; the delay field's text, or "0" when empty, goes to only one of
		// the two tasks. Forward comes from the single shared box for both.
		String taskDelayProperty = "0";
		String taskForwardProperty = cb_forward.isChecked() ? "1"
				: "0";
		boolean delayChecked = cb_delay.isChecked();
		// The delay applies to the "off" task when checked, to the "on" task otherwise
		if (delayChecked) {
			if ("3".equals(taskType)) {
				taskDelayProperty = et_DelayTime.getText().toString();
				taskDelayProperty = StringUtil.isNullOrEmpty(taskDelayProperty) ? "0"
						: taskDelayProperty;
			}
		} else {
			if ("2".equals(taskType)) {
				taskDelayProperty = et_DelayTime.getText().toString();
				taskDelayProperty = StringUtil.isNullOrEmpty(taskDelayProperty) ? "0"
						: taskDelayProperty;
			}
		}

		// The first two arguments are fixed at "2" and "1" here, while the timer task uses "2" and
		// "2".
		return JsonTool.makeAutoTaskJSONObject("2", "1",
				taskType, autoPropertyEpData, taskEnableProperty, autoSensorID,
				autoSensorTypeID, autoSensorEpType, autoSensorName,
				autoCondition, taskSetting, taskDelayProperty,
				taskForwardProperty);
	}

	/**
	 * Puts the auto tab back to its blank state: value rows hidden, forward box invisible,
	 * condition rows and header visible, boxes unchecked, values "0", on/off or speaker labels,
	 * and sensorListPosition 0. With resetListener true it also clears the Listener's device
	 * state; sensor selection passes false to keep it.
	 */
	private void resetAutoTaskViewStatus(boolean resetListener) {
		if (tv_UpLink.isShown())
			tv_UpLink.setVisibility(View.GONE);
		if (tv_DownLink.isShown())
			tv_DownLink.setVisibility(View.GONE);
		if (tv_UpEnd_Link.isShown())
			tv_UpEnd_Link.setVisibility(View.GONE);
		if (tv_DownEnd_Link.isShown())
			tv_DownEnd_Link.setVisibility(View.GONE);
		if (et_UpLinkData.isShown())
			et_UpLinkData.setVisibility(View.GONE);
		if (et_DownLinkData.isShown())
			et_DownLinkData.setVisibility(View.GONE);
		if (cb_forward.isShown())
			cb_forward.setVisibility(View.INVISIBLE);

		if (!tv_UpCond_Link.isShown())
			tv_UpCond_Link.setVisibility(View.VISIBLE);
		if (!tv_DownCond_Link.isShown())
			tv_DownCond_Link.setVisibility(View.VISIBLE);
		if (!Ll_link_head.isShown())
			Ll_link_head.setVisibility(View.VISIBLE);

		// Unchecking runs the shared check handler; when popups are still allowed (sensor
		// selection) an IR label is reset to its default text there.
		if (autoOpenCheckBox.isChecked())
			autoOpenCheckBox.setChecked(false);
		if (autoCloseCheckBox.isChecked())
			autoCloseCheckBox.setChecked(false);
		if (cb_forward.isChecked())
			cb_forward.setChecked(false);
		if(cb_delay.isChecked())
			cb_delay.setChecked(false);

		tv_UpLink.setText(null);
		tv_UpCond_Link.setText(R.string.scene_choose_chufafangshi);
		tv_UpLink.setTag(null);
		
		tv_UpEnd_Link.setText(null);
		tv_DownLink.setText(null);
		tv_DownCond_Link.setText(R.string.scene_choose_chufafangshi);
		tv_DownLink.setTag(null);
		
		tv_DownEnd_Link.setText(null);
		
		et_UpLinkData.setText("0");
		et_DownLinkData.setText("0");
		et_DelayTime.setText("0");

		tv_auto_on.setText(listener.isSpeaker ? R.string.audio_sound_play_start : R.string.scene_on);
		tv_auto_off.setText(listener.isSpeaker ? R.string.audio_sound_play_pause : R.string.scene_off);
		sensorDataAreaEt.setHint(R.string.scene_chooseit);
		if(resetListener){
			listener.setWantShowPop(false);
			listener.setDevIRCtrlID(null);
			listener.setDevTaskType(TaskDevType.DEV_NORMAL);
		}
		
		// Tap handlers on the link labels are removed; selectWhatToDoWithType or a stored
		// temperature/humidity condition adds them back.
		tv_UpLink.setOnClickListener(null);
		tv_DownLink.setOnClickListener(null);
		sensorListPosition = DefaultListPosition;
	}

	/**
	 * Clears the timer tab: weekdays to default, both boxes unchecked, labels to on/off (speaker
	 * texts for speakers) and any chosen IR codes removed from the tags.
	 */
	private void resetTimerTaskViewStatus(RepeatWeekDayView weekViewOpen,RepeatWeekDayView weekViewClose) {
		weekViewOpen.setRepeatWeekDayDefault();
		weekViewClose.setRepeatWeekDayDefault();
		
		if (timerCheckBoxOpen.isChecked())
			timerCheckBoxOpen.setChecked(false);
		if (timerCheckBoxClose.isChecked())
			timerCheckBoxClose.setChecked(false);
		
		timerTextOpen.setText(listener.isSpeaker ? R.string.audio_sound_play_start : R.string.scene_on);
		timerTextOff.setText(listener.isSpeaker ? R.string.audio_sound_play_pause : R.string.scene_off);
		timerTextOpen.setTag(null);
		timerTextOff.setTag(null);
	}

	/**
	 * Reloads the tasks of sceneID behind a progress dialog; message 99, posted with the scene ID
	 * in arg1, then attaches endpoint data and closes the dialog.
	 */
	private void resetView(int sceneID) {
		app.mProgressDialog.showDialog(String
				.valueOf(99));
		setSceneTaskList(String.valueOf(sceneID));
		listViewAdapterForTask.changeData(sceneTaskList, allEpTaskListMap);
		getMessageAction().sendMessage(99, sceneID, sceneID);

		// Dismisses a gallery action sheet left open from before the reload.
		Object tag = expandableListView.getTag(R.id.listView_device);
		if (tag instanceof ActionSheet) {
			ActionSheet actionSheet = (ActionSheet) tag;
			if (actionSheet.isShown())
				actionSheet.dismiss();
		}
	}

	/**
	 * Loads the scene's task rows from the database and, only when StaticContent's add returns
	 * true for this scene ID, requests the task list with the version stored in app.mPreference
	 * under that ID, converted by StringUtil.toInteger.
	 */
	private void setSceneTaskList(String scene_id) {
		sceneTaskList = app.dbHelper
				.selectTaskListBySceneId(scene_id,
						app.gwID);
		if (StaticContent.getInstance().add(scene_id)) {
			String version = app.mPreference.getString(scene_id, null);
			SendMessage.sendGetTaskMsg(app.gwID, "" + StringUtil.toInteger(version), scene_id);
		}
	}

	/**
	 * Refreshes the current scene's tasks and rebuilds the gallery from app.sceneInfoMap at
	 * position; with no scenes it clears the old adapter and turns the button back to add-scene.
	 */
	private void setData(Message msg, int position) {
		int sceneID = CurrInfoTool.getCurrentSceneId(
				mSaveGalleryPosition, this);
		resetView(sceneID);

		mGalleryList = MapListTool.map2List(app.sceneInfoMap);
		ImageAdapter adapter = GalleryAdapterTool.setGalleryAdapterUseSceneInfo(this, mGalleryList);
		if (adapter.getCount() != 0) {
			galleryFlow.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			galleryFlow.setSelection(position, true);
			addDevice.setText(getString(R.string.operation_add_device));
		} else {
			ImageAdapter adapter_old = (ImageAdapter) galleryFlow
					.getAdapter();
			adapter_old.changeData(null, null);
			addDevice.setText(getString(R.string.operation_add_scene));
		}
	}

	@Override
	protected void letDevListVisible() {
		// Collapses the device that was open before the base class shows the list.
		expandableListView.collapseGroup(mSaveListViewPosition);
		super.letDevListVisible();
	}

	@Override
	public void handleChildMessage(Message msg) {
		// Code 96 reloads the current scene when the list is on screen or app.isTaskRunBack is
		// set; an object of -1 means any scene, any other scene ID must match the shown one, so
		// obj 5 while scene 3 is shown does nothing.
		if (msg.what == 96) {
			int whichSceneWantRefresh = StringUtil.toInteger(msg.obj);
			int sceneID = CurrInfoTool.getCurrentSceneId(
					mSaveGalleryPosition, this);
			if (!app.isTaskRunBack && !expandableListView.isShown())
				return;
			if (whichSceneWantRefresh != -1
					&& whichSceneWantRefresh != sceneID) {
				return;
			}
			resetView(sceneID);
		} else if (msg.what == 97) {
			// Code 97 rebuilds with position app.sceneInfoMap.size(); code 98 uses the saved
			// gallery position.
			setData(msg, app.sceneInfoMap.size());
		} else if (msg.what == 98) {
			setData(msg, mSaveGalleryPosition);
		} else if (msg.what == 99) {
			// Code 99 fetches endpoint tasks grouped by device ID and stores each device's group
			// in its row under "T_DEVICE_DATA"; a device missing from the result gets whatever get
			// returns for an absent key.
			if (sceneTaskList == null) {
				return;
			}
			Map<String, Map<String, Map<String, Map>>> taskMapByDevID = app.dbHelper
					.selectTaskMapBySceneID(msg.arg1, app.gwID);
			for (Map taskTempMap : sceneTaskList) {
				String deviceID = String.valueOf(taskTempMap
						.get("T_DEVICE_ID"));
				Map<String, Map<String, Map>> taskMapByEp = taskMapByDevID
						.get(deviceID);
				taskTempMap.put("T_DEVICE_DATA", taskMapByEp);
			}
			listViewAdapterForTask.changeData(sceneTaskList, allEpTaskListMap);
			mRelationFragment.setData(sceneTaskList, allEpTaskListMap);
			// Closes the dialog opened in resetView only after the adapter and the relation
			// fragment hold the new data.
			app.mProgressDialog.dismissProgressDialog();
		}
	}
	
	/**
	 * Receives the key picked in IRControlKeySet for one label: shows the key name, or the default
	 * on/off text for the label's ID when the name is empty, and stores the key code in the tag
	 * that the upload methods send after a "2" prefix.
	 */
	private class IRControlTaskKeyChooseListener implements OnChooseKeyListener{
		TextView textView;
		public IRControlTaskKeyChooseListener(TextView mTextView) {
			textView = mTextView;
		}
		@Override
		public void onChooseKey(String keyName, String keyCode) {
			int id = textView.getId();
			int defaultRes = 0;
			switch(id){
			case R.id.textView_auto_on:
			case R.id.textView_timer_on:
				defaultRes = R.string.scene_on;
				break;
			case R.id.textView_auto_off:
			case R.id.textView_timer_off:
				defaultRes = R.string.scene_off;
				break;
			}
			textView.setText(StringUtil.isNullOrEmpty(keyName) ? getString(defaultRes)
					: keyName);
			textView.setTag(keyCode);
		}
		
	}
	
	/**
	 * Ties a dimmer popup to one open task: seek-bar changes are written into that task's map
	 * under "T_TASK_EP_DATA" ("auto") or "T_TASK_TIMER_EP_DATA" ("time"), where the save methods
	 * read them, and hiding the popup updates the label and box.
	 */
	public class DimmerLightChangeListener implements OnDimmerLightChangeListener{
		private final String taskType;
		private final Map allTaskMapContentOpen;
		private final String lastProgress;
		private final TextView tv;
		private final CheckBox checkBox;
		public DimmerLightChangeListener(String onOffTitle,Map allTaskMapContentOpen, 
				String lastProgress, TextView onOffTextView, CheckBox checkBox) {
			this.taskType = onOffTitle;
			this.allTaskMapContentOpen = allTaskMapContentOpen;
			this.lastProgress = lastProgress;
			tv = onOffTextView;
			this.checkBox = checkBox;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onDimmerLightChanged(CustomSeekBar customSeekBar,
				int progress) {
			if("auto".equals(taskType)){
				if (allTaskMapContentOpen != null) {
					allTaskMapContentOpen.put("T_TASK_EP_DATA", customSeekBar.getProgress());
				}
			}else if("time".equals(taskType)){
				if (allTaskMapContentOpen != null) {
					allTaskMapContentOpen.put("T_TASK_TIMER_EP_DATA", customSeekBar.getProgress());
				}
			}
		}
		@Override
		public void onDimmerWindowHide(int progress) {
			// Level 0 means no dimmed value: the label returns to the on text and the box is
			// unchecked; any other level, such as 60, shows "60%" and checks the box.
			if(progress == 0){
				tv.setText(getString(R.string.scene_on));
				if(checkBox.isChecked())
					checkBox.setChecked(false);
			}else{
				tv.setText(progress+"%");
				if(!checkBox.isChecked())
					checkBox.setChecked(true);
			}
		}
		@Override
		public String getLastDimmerProgress() {
			// Returns the data captured when this listener was built, not the latest slider value.
			return lastProgress;
		}
		
	}

	/**
	 * Holds state shared by the widget callbacks and set while a device is loaded: whether the
	 * timer tab is allowed, whether choosers may pop up, the alarm and speaker flags, the device
	 * kind and the IR device ID.
	 */
	public class Listener {
		/**
		 * Key set used both to look up stored IR key names and to open the key chooser.
		 */
		IRControlKeySet mControlKeySet = new IRControlKeySet(SceneSettingActivity.this);
		private boolean noTimerTask,wantShowPop,isAlarm,isSpeaker;
		private String devID;
		private TaskDevType devTaskType = TaskDevType.DEV_NORMAL;
		private DimmerLightInfo autoTaskDimLightInfo,timerTaskDimLightInfo;

		Listener() {
		}

		public void setNoTimerTask(boolean noTimerTask) {
			this.noTimerTask = noTimerTask;
		}
		
		public void setDevTaskType(TaskDevType type){
			devTaskType = type;
		}
		
		public void setDevIRCtrlID(String devId){
			devID = devId;
		}
		
		public void setWantShowPop(boolean want){
			wantShowPop = want;
		}

		public void setAlarm(boolean isAlarm) {
			this.isAlarm = isAlarm;
		}
		
		public void setSpeakerRecords(boolean isSpeaker){
			this.isSpeaker = isSpeaker;
		}
		
		/**
		 * 设置调光灯对象界面信息
		 * @param dimLightInfo
		 */
		public void setAutoTaskDimmerLightInfo(DimmerLightInfo dimLightInfo){
			autoTaskDimLightInfo = dimLightInfo;
		}
		
		public void setTimerTaskDimmerLightInfo(DimmerLightInfo dimLightInfo){
			timerTaskDimLightInfo = dimLightInfo;
		}

		/**
		 * Switches tabs by animating the layouts and toggling visibility; the timer tab cannot be
		 * entered when noTimerTask is set, and then no out animation is set on the timer layout
		 * either.
		 */
		private final OnCheckedChangeListener onTopButtonCheckedChangeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (buttonView == autoButton) {
						if (!noTimerTask)
							timerLayout.setAnimation(MyAnimationUtils
									.makeOutAnimation(
											SceneSettingActivity.this, true));
						autoLayout
								.setAnimation(MyAnimationUtils.makeInAnimation(
										SceneSettingActivity.this, true));
						addDevice.setText(R.string.operation_save);
						if (timerLayout.isShown())
							timerLayout.setVisibility(View.INVISIBLE);
						if (!autoLayout.isShown())
							autoLayout.setVisibility(View.VISIBLE);
					} else if (buttonView == timerButton) {
						if (noTimerTask)
							return;
						autoLayout.setAnimation(MyAnimationUtils
								.makeOutAnimation(SceneSettingActivity.this,
										false));
						timerLayout.setAnimation(MyAnimationUtils
								.makeInAnimation(SceneSettingActivity.this,
										false));
						addDevice.setText(R.string.operation_save);
						if (autoLayout.isShown())
							autoLayout.setVisibility(View.INVISIBLE);
						if (!timerLayout.isShown())
							timerLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		/**
		 * Swaps comparison and value between the up and down rows; up "<" 20 and down ">" 30
		 * become up ">" 30 and down "<" 20.
		 */
		private final OnClickListener onSensorDataAreaClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String upCond = tv_UpCond_Link.getText().toString();
				String downCond = tv_DownCond_Link.getText().toString();
				String upData = et_UpLinkData.getText().toString();
				String downData = et_DownLinkData.getText().toString();
				
				tv_UpCond_Link.setText(downCond);
				tv_DownCond_Link.setText(upCond);
				et_UpLinkData.setText(downData);
				et_DownLinkData.setText(upData);
			}
		};
		/**
		 * Tag values marking whether the link labels show temperature (TAG_T) or humidity (TAG_H);
		 * upLoadTaskAutoInfo turns them into sensor types "17" and "1703".
		 */
		public String TAG_H = "TAG_H";
		public String TAG_T = "TAG_T";
		/**
		 * Toggles both rows between temperature and humidity. The current quantity is read from
		 * the up label's tag, then the down label's, defaulting to temperature; the new quantity
		 * gets its tag, its unit ("%" for humidity, "'C" for temperature), comparisons "<" and ">"
		 * and values "0".
		 */
		private final OnClickListener onSensorDataLinkClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Object temp = tv_UpLink.getTag();
				String tag = String.valueOf(temp);
				if(StringUtil.isNullOrEmpty(tag)){
					temp = tv_DownLink.getTag();
					tag = String.valueOf(temp);
				}
				if(StringUtil.isNullOrEmpty(tag))
					tag = TAG_T;
				
				boolean isTempure = TAG_T.equals(tag);
				int linkResID = isTempure ? R.string.device_humidity : R.string.device_tempure;
				tv_UpLink.setText(linkResID);
				tv_DownLink.setText(linkResID);
				temp = isTempure?TAG_H:TAG_T;
				tv_UpLink.setTag(temp);
				tv_DownLink.setTag(temp);
				tv_UpCond_Link.setText("<");
				tv_DownCond_Link.setText(">");
				String s = isTempure ? "%" : "'C";
				tv_UpEnd_Link.setText(s);
				tv_DownEnd_Link.setText(s);
				et_UpLinkData.setText("0");
				et_DownLinkData.setText("0");
			}
		};
		private final OnCheckedChangeListener onCheckBoxChangeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String on = getString(R.string.scene_on);
				String off = getString(R.string.scene_off);
				if (buttonView == autoOpenCheckBox) {
					// Without a sensor the open and close auto tasks exclude each other: checking
					// one unchecks the other and resets that one's label to the plain, alarm or
					// speaker text, speaker taking precedence.
					if (sensorListPosition == DefaultListPosition && isChecked) {
						autoCloseCheckBox.setChecked(false);
						String nameOff = isAlarm ? getString(R.string.device_cafang)
								: off;
						nameOff = isSpeaker ? getString(R.string.audio_sound_play_pause) : nameOff;
						if (!nameOff.equals(tv_auto_off.getText())) {
							changeTextViewStus(tv_auto_off, nameOff);
						}
					}
					// With popups allowed, an IR device opens the key chooser on check and drops
					// the key on uncheck, and a dimmer opens its popup on check; the close boxes
					// have no dimmer popup.
					if(wantShowPop){
						if(devTaskType == TaskDevType.DEV_IR_CTRL){
							if(isChecked){
								chooseDevIrKeyToSet(devID,tv_auto_on);
							}else{
								changeTextViewStus(tv_auto_on, on);
							}
						}else if (devTaskType == TaskDevType.DEV_DIM_LIGHT){
							if(isChecked)
								autoTaskDimLightInfo.showPopup(buttonView);
						}
					}
				} else if (buttonView == autoCloseCheckBox) {
					if (sensorListPosition == DefaultListPosition && isChecked) {
						autoOpenCheckBox.setChecked(false);
						String nameOn = isAlarm ? getString(R.string.device_bufang)
								: on;
						nameOn = isSpeaker ? getString(R.string.audio_sound_play_start) : nameOn;
						if (!nameOn.equals(tv_auto_on.getText())) {
							changeTextViewStus(tv_auto_on, nameOn);
						}
					}
					if (wantShowPop) {
						if (devTaskType == TaskDevType.DEV_IR_CTRL) {
							if (isChecked) {
								chooseDevIrKeyToSet(devID, tv_auto_off);
							} else {
								changeTextViewStus(tv_auto_off, off);
							}
						}
					}
				} else if (buttonView == timerCheckBoxOpen) {
					if(wantShowPop){
						if(devTaskType == TaskDevType.DEV_IR_CTRL){
							if(isChecked){
								chooseDevIrKeyToSet(devID,timerTextOpen);
							}else{
								changeTextViewStus(timerTextOpen, on);
							}
						}else if (devTaskType == TaskDevType.DEV_DIM_LIGHT){
							if(isChecked)
								timerTaskDimLightInfo.showPopup(buttonView);
						}
					}
				} else if (buttonView == timerCheckBoxClose) {
					if (wantShowPop) {
						if (devTaskType == TaskDevType.DEV_IR_CTRL) {
							if (isChecked) {
								chooseDevIrKeyToSet(devID, timerTextOff);
							} else {
								changeTextViewStus(timerTextOff, off);
							}
						}
					}
				} else if (buttonView == cb_delay) {
					// The delay box's own label shows which task will get the delay: off when
					// checked, on otherwise.
					int id = isChecked?R.string.scene_off:R.string.scene_on;
					cb_delay.setText(id);
				}
			}

			// Sets the text and drops the tag, so no earlier key code stays attached to the label.
			private void changeTextViewStus(TextView textView,
					String text) {
				textView.setText(text);
				textView.setTag(null);
			}
		};
		
		/**
		 * 选择设备 IR 按键
		 */
		public void chooseDevIrKeyToSet(String devId,TextView textView) {
			// Each call wraps the target label in a new IRControlTaskKeyChooseListener so the
			// chosen key lands on that label.
			mControlKeySet.chooseDevIrKeyToSet(devId, new IRControlTaskKeyChooseListener(textView));
		}
	}
}
