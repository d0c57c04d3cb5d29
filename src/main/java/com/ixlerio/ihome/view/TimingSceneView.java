/*
 * Edits one timed scene, meaning the chosen scene, a time of day and the repeat weekdays, shown
 * through child views found after inflation. setTimingScene keeps the live object plus a copy,
 * then fills the children. Picking a scene from the search loader writes straight into the live
 * object. The time and weekday are pulled from the pickers only when isTimingSceneValueChanged
 * runs. The static updateTime turns a TimingScene into display strings, and the nested classes
 * carry scene, group and display data, with TimingScene parcelable.
 */
package com.ixlerio.ihome.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.loader.SearchLoaderManager;
import com.ixlerio.customview.loader.interfaces.Searcher;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.loader.SceneOrDeviceSearchCallBack;
import com.ixlerio.ihome.tools.IconTool;

import java.util.List;
import java.util.Map;

public class TimingSceneView extends LinearLayout implements View.OnClickListener {

	private MainApplication mApplication;

	private View mBindSceneView;
	private TextView mShowSceneTextView;
	private TimePickerView mTimePickerView;
	private RepeatWeekDayView mRepeatWeekDayView;

	private SearchLoaderManager mSearchLoaderManager;
	private SceneOrDeviceSearchCallBack mSearchCallBack;

	private TimingScene mBackUpTimingScene;
	private TimingScene mTimingScene;
	private TimingSceneRecord mSceneRecord;

	public TimingSceneView(Context context) {
		this(context, null);
	}

	public TimingSceneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skips the application and loader setup when the view is rendered in the layout editor.
		if (!isInEditMode()) {
			mApplication = (MainApplication) context.getApplicationContext();
			mSearchLoaderManager = SearchLoaderManager.getInstance();
			mSearchCallBack = new SceneOrDeviceSearchCallBack(mApplication, 0);
			mSearchCallBack.setOnResultItemSelectListener(onResultItemSelectListener);
		}
	}

	public void setTimingScene(TimingScene timingScene) {
		this.mTimingScene = timingScene;
		// Snapshot read by isTimingSceneValueChanged. setTimingScene must run after inflation,
		// since updateTime writes into the child views, and before that check, which compares
		// against this copy.
		this.mBackUpTimingScene = new TimingScene(timingScene);
		updateTime();
	}

	public boolean isTimingSceneValueChanged() {
		// Picker values reach mTimingScene only here, so the comparison must follow this commit.
		// Calling the method also leaves the live object up to date for getTimingScene.
		commitCallBack();
		return !mBackUpTimingScene.equals(mTimingScene);
	}

	private void commitCallBack() {
		TimingScene ts = mTimingScene;
		ts.weekDay = mRepeatWeekDayView.getRepeatWeekDay();
		ts.time = mTimePickerView.getSetTime();
	}

	public TimingScene getTimingScene() {
		return mTimingScene;
	}

	private Searcher.OnResultItemSelectListener<List<Map>> onResultItemSelectListener = new Searcher.OnResultItemSelectListener<List<Map>>() {

		@Override
		public void onResultItemSelectListener(ListAdapter listAdapter, List<Map> items, int position,
				Searcher<List<Map>> searcher) {
			// Selecting position 0 changes nothing.
			if (position != 0) {
				Map map = (Map) listAdapter.getItem(position);
				// String.valueOf turns a missing map entry into the text "null" rather than a null
				// field.
				mTimingScene.sceneIcon = String.valueOf(map.get("T_SCENE_ICON"));
				mTimingScene.sceneID = String.valueOf(map.get("T_SCENE_ID"));
				mTimingScene.sceneName = String.valueOf(map.get("T_SCENE_NAME"));
				// This refresh also reloads the pickers from mTimingScene, so picker edits not yet
				// committed are replaced by the stored values.
				updateTime();
			}
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mBindSceneView = findViewById(R.id.layout_set_scene);
		mBindSceneView.setOnClickListener(this);
		mShowSceneTextView = (TextView) findViewById(R.id.textView_scene_name);
		mRepeatWeekDayView = (RepeatWeekDayView) findViewById(R.id.repeat_weekday_view);
		mTimePickerView = (TimePickerView) findViewById(R.id.time_picker_view);
	}

	@Override
	public void onClick(View v) {
		// Opens the scene search; the chosen result arrives in onResultItemSelectListener.
		mSearchLoaderManager.startLoader(mApplication.currActivity, 10002, mSearchCallBack);
	}

	private void updateTime() {
		mSceneRecord = updateTime(getContext(), mTimingScene);
		mShowSceneTextView.setText(mSceneRecord.sceneName);
		mRepeatWeekDayView.setRepeatWeekDay(mTimingScene.weekDay);
		mTimePickerView.setShowTime(mTimingScene.time);
	}

	public static TimingSceneRecord updateTime(Context context, TimingScene timingScene) {
		TimingSceneRecord r = new TimingSceneRecord();
		r.sceneIcon = IconTool.getSceneIconWithData(StringUtil.toInteger(timingScene.sceneIcon));
		// An empty scene name is shown as the add-scene prompt instead.
		r.sceneName = StringUtil.isNullOrEmpty(timingScene.sceneName) ? context
				.getString(R.string.operation_add_scene) : timingScene.sceneName;
		if (!StringUtil.isNullOrEmpty(timingScene.time)) {
			// TimePickerView splits the stored time into parts 0 and 1, which are joined with a
			// colon. When the time is empty, this field stays null.
			r.time = new StringBuilder().append(TimePickerView.getSetTime(timingScene.time, 0)).append(":")
					.append(TimePickerView.getSetTime(timingScene.time, 1)).toString();
		}
		if (!StringUtil.isNullOrEmpty(timingScene.weekDay)) {
			// Likewise, week stays null when the weekday value is empty.
			r.week = RepeatWeekDayView.repeatWeekDay2String(context, timingScene.weekDay);
		}
		return r;
	}

	public static class TimingSceneGroup {
		public static boolean isAvailable(String status) {
			// Only status "2" counts as available, so a new group, whose status defaults to "1",
			// does not.
			return "2".equals(status);
		}

		public int groupID;
		public String groupName;
		public String status = "1";
	}

	public static class TimingScene implements Parcelable {
		public String sceneID = "";
		public String sceneIcon = "";
		public String sceneName = "";
		public String time = "";
		public String weekDay = "";

		public TimingScene() {
		}

		/**
		 * Copy constructor; because Strings are immutable, the snapshot cannot change through the
		 * original.
		 */
		public TimingScene(TimingScene ts) {
			this.sceneID = ts.sceneID;
			this.sceneIcon = ts.sceneIcon;
			this.sceneName = ts.sceneName;
			this.time = ts.time;
			this.weekDay = ts.weekDay;
		}

		public TimingScene(Parcel in) {
			readFromParcel(in);
		}

		@Override
		public boolean equals(Object o) {
			// Compares field by field, treating two nulls as equal. The argument must be a
			// TimingScene.
			TimingScene ts = (TimingScene) o;
			return TextUtils.equals(this.sceneID, ts.sceneID) && TextUtils.equals(this.sceneIcon, ts.sceneIcon)
					&& TextUtils.equals(this.sceneName, ts.sceneName) && TextUtils.equals(this.time, ts.time)
					&& TextUtils.equals(this.weekDay, ts.weekDay);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The field order here must match readFromParcel exactly, since parcel values are read
			// back by position.
			dest.writeString(sceneID);
			dest.writeString(sceneIcon);
			dest.writeString(sceneName);
			dest.writeString(time);
			dest.writeString(weekDay);
		}

		private void readFromParcel(Parcel source) {
			sceneID = source.readString();
			sceneIcon = source.readString();
			sceneName = source.readString();
			time = source.readString();
			weekDay = source.readString();
		}

		public static final Parcelable.Creator<TimingScene> CREATOR = new Parcelable.Creator<TimingScene>() {
			public TimingScene createFromParcel(Parcel source) {
				return new TimingScene(source);
			}

			public TimingScene[] newArray(int size) {
				return new TimingScene[size];
			}
		};
	}

	public static class TimingSceneRecord {
		/**
		 * Display-ready values produced by the static updateTime; sceneIcon holds the value
		 * returned by IconTool.
		 */
		public int sceneIcon;
		public String sceneName;
		public String time;
		public String week;
	}
}
