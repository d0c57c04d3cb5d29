/*
 * Lets the user choose a sound for each of four device events. bindView tags each row with its
 * preference key. initDefaultValues shows each stored path as a short file name and keeps the full
 * path on the row under R.id.content. A click starts a loader for that row, and the loader's
 * handler opens the picker dialog. On confirm, the picked URI's path is saved for the clicked row
 * and its summary is updated; both confirm and cancel stop the preview sound.
 */
package com.ixlerio.ihome.activity.preferenceActivity;

import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.view.View;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomCornerView;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.RingtonSetAdapter;
import com.ixlerio.ihome.tools.MediaPlayerTool;

import java.io.File;

public class RingtonSettingActivity extends SystemSettingImpl {

	private CustomCornerView devAlarmView;
	private CustomCornerView devOffLineView;
	private CustomCornerView devLowPowerLineView;
	private CustomCornerView devDestoryView;

	/**
	 * This is the row whose dialog is open; it is set on click and read back when the dialog is
	 * confirmed.
	 */
	private CustomCornerView mCurrentSetView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.preference_rington_setting);
	}

	@Override
	protected void bindView() {
		devAlarmView = (CustomCornerView) findViewById(R.rington.device_alarm_audio);
		devAlarmView.setTag(IPreferenceKey.P_KEY_DEVICE_ALARM_AUDIO);

		devOffLineView = (CustomCornerView) findViewById(R.rington.device_offline_audio);
		devOffLineView.setTag(IPreferenceKey.P_KEY_DEVICE_OFFLINE_AUDIO);

		devLowPowerLineView = (CustomCornerView) findViewById(R.rington.device_low_power_audio);
		devLowPowerLineView.setTag(IPreferenceKey.P_KEY_DEVICE_LOW_POWER_AUDIO);

		devDestoryView = (CustomCornerView) findViewById(R.rington.device_destory_audio);
		devDestoryView.setTag(IPreferenceKey.P_KEY_DEVICE_DESTORY_AUDIO);
	}

	@Override
	public void initDefaultValues() {

		String existAlarmPath = getString(devAlarmView, getString(R.string.preference_rington_not_set));
		String existOfflinePath = getString(devOffLineView, getString(R.string.preference_rington_not_set));
		String existLowPowerPath = getString(devLowPowerLineView, getString(R.string.preference_rington_not_set));
		String existDestoryPath = getString(devDestoryView, getString(R.string.preference_rington_not_set));

		devAlarmView.setCornerSummary(splitString(existAlarmPath));
		devAlarmView.setTag(R.id.content, existAlarmPath);

		devOffLineView.setCornerSummary(splitString(existOfflinePath));
		devOffLineView.setTag(R.id.content, existOfflinePath);

		devLowPowerLineView.setCornerSummary(splitString(existLowPowerPath));
		devLowPowerLineView.setTag(R.id.content, existLowPowerPath);

		devDestoryView.setCornerSummary(splitString(existDestoryPath));
		devDestoryView.setTag(R.id.content, existDestoryPath);
	}

	/**
	 * Turns a stored path into a display name: for example "/media/audio/Bell.ogg" becomes "Bell",
	 * while a point before the last separator, as in "/a.b/c", is ignored and gives "c".
	 */
	private String splitString(String dsc) {
		// A null or empty stored value shows the not-set text.
		if (StringUtil.isNullOrEmpty(dsc)) {
			dsc = getString(R.string.preference_rington_not_set);
		} else {
			int start = dsc.lastIndexOf(File.separator);
			int end = dsc.lastIndexOf(".");

			// Without a separator the string is kept whole; a name without a point keeps its end.
			if (start >= 0 && end <= dsc.length()) {
				dsc = dsc.substring(start + 1, end > start ? end : dsc.length());
			}
		}

		return dsc;
	}

	@Override
	protected void registeListener() {
		devAlarmView.setOnClickListener(this);
		devOffLineView.setOnClickListener(this);
		devLowPowerLineView.setOnClickListener(this);
		devDestoryView.setOnClickListener(this);
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCheckedSwitchChanged(View view, boolean isChecked) {

	}

	@Override
	public void onClick(View view) {

		// String.valueOf turns a missing tag into the text "null", and that text is what the
		// adapter receives as the existing selection.
		String path = String.valueOf(view.getTag(R.id.content));
		mCurrentSetView = (CustomCornerView) view;

		LoaderManager.LoaderCallbacks<Cursor> callbacks = new RingtonPreferenceHandler(this,
				RingtonPreferenceHandler.RINGTON_TYPE_INTERNAL, path, mCurrentSetView.getCornerTitle());
		// The row's view ID is used as the loader ID, so reopening the same row restarts that
		// loader with the new handler instead of reusing old results.
		getSupportLoaderManager().restartLoader(mCurrentSetView.getId(), null, callbacks);
	}

	private void setText(Uri uri) {
		if (uri != null) {
			String string = getString(R.string.preference_rington_not_set);

			String preferencePath = uri.getPath();

			String pathSegments = uri.getLastPathSegment();

			String textPath = null;

			// A null or empty last segment stores that same value and shows the not-set text.
			if (StringUtil.isNullOrEmpty(pathSegments)) {
				preferencePath = pathSegments;
			} else {
				int pointPos = pathSegments.lastIndexOf(".");
				// For a last segment "Bell.ogg" the summary is "Bell", while the preference keeps
				// the URI's whole path.
				textPath = pointPos >= 0 ? pathSegments.substring(0, pointPos) : pathSegments;
			}

			mCurrentSetView.setCornerSummary(!StringUtil.isNullOrEmpty(textPath) ? textPath : string);

			putString(mCurrentSetView, preferencePath);
			mCurrentSetView.setTag(R.id.content, preferencePath);
		}
	}

	@Override
	public void handleChildMessage(Message msg) {
		switch (msg.what) {
		// dialog confirmed
		case 112:
			// The dialog reports back with the adapter, which still holds the selected row.
			RingtonSetAdapter adapter = (RingtonSetAdapter) msg.obj;

			setText(adapter.getSelectedRingtonUri());
			MediaPlayerTool.stop();
			break;
		// dialog cancelled
		case 113:
			MediaPlayerTool.stop();
			break;
		}
	}
}
