/*
 * Drives one sound-picking dialog: a loader queries audio titles and file paths from MediaStore,
 * and when the rows arrive they fill a RingtonSetAdapter, which is shown as a list inside a
 * confirm/cancel dialog. Tapping a row selects it and, after a short delay, plays it, and this
 * handler is also the Runnable that does the playing. Confirm and cancel are reported to the
 * activity's child handler, where RingtonSettingActivity reads the choice back from the adapter.
 */
package com.ixlerio.ihome.activity.preferenceActivity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.adapter.RingtonSetAdapter;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.tools.MediaPlayerTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RingtonPreferenceHandler implements LoaderManager.LoaderCallbacks<Cursor>, Runnable {

	public static final String RINGTON_TYPE_EXTERNAL = "RINGTON_TYPE_EXTERNAL";
	public static final String RINGTON_TYPE_INTERNAL = "RINGTON_TYPE_INTERNAL";

	private final RingtonSettingActivity ringtonSettingActivity;

	private String mTaskTitle;
	private String mTaskType;
	/**
	 * This is the delay between a tap and playback; a new tap within it replaces the pending play.
	 */
	private static final int DELAY_MS_SELECTION_PLAYED = 300;

	public RingtonSetAdapter mAdapter;
	private List<Map> mList = new ArrayList<Map>();

	public RingtonPreferenceHandler(RingtonSettingActivity ringtonSettingActivity, String taskType, String existUri,
			String taskTitle) {
		this.ringtonSettingActivity = ringtonSettingActivity;
		this.mTaskType = taskType;
		this.mTaskTitle = taskTitle;

		mAdapter = new RingtonSetAdapter(ringtonSettingActivity, existUri);
	}

	public View getChooseView() {
		View view = View.inflate(ringtonSettingActivity, R.layout.general_content_listview, null);
		ListView mListView = (ListView) view.findViewById(R.id.listView_for_show_device);
		mListView.setAdapter(mAdapter);
		// With no existing selection (-1) the list starts at the top.
		mListView.setSelection(mAdapter.getSelectedPosition() == -1 ? 0 : mAdapter.getSelectedPosition());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				palyRington(position);
			}
		});
		// The adapter is stored as the view's tag; on confirm, RingtonSettingActivity casts
		// msg.obj to this adapter type.
		view.setTag(mAdapter);
		return view;
	}

	private void palyRington(int position) {
		// Cancelling the pending play before reposting means rapid taps play only the last row
		// selected, 300 ms after the final tap.
		ringtonSettingActivity.getMessageAction().removeRunnable(this);
		mAdapter.setSelectedPosition(position);
		ringtonSettingActivity.getMessageAction().postRunnableDelay(this, DELAY_MS_SELECTION_PLAYED);
	}

	@Override
	public void run() {
		Uri uri = mAdapter.getSelectedRingtonUri();
		if (uri != null) {
			MediaPlayerTool.play(ringtonSettingActivity, uri);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A task type other than the two constants leaves the URI null.
		Uri uri = null;

		if (RINGTON_TYPE_EXTERNAL.equals(mTaskType)) {
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		} else if (RINGTON_TYPE_INTERNAL.equals(mTaskType)) {
			uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		}
		return new CursorLoader(ringtonSettingActivity, uri, new String[] { MediaStore.Audio.AudioColumns.TITLE,
				MediaStore.Audio.AudioColumns.DATA }, null, null, MediaStore.Audio.AudioColumns.TITLE_KEY);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Clearing first keeps a repeated load from appending rows to the previous ones.
		if (!mList.isEmpty()) {
			mList.clear();
		}
		MapListTool.cursor2List(data, mList, false);
		mAdapter.changeData(mList);

		CustomDialogShow.showCustomViewDialog(ringtonSettingActivity, null, mTaskTitle,
				ringtonSettingActivity.getString(R.string.operation_sure), ringtonSettingActivity
						.getString(R.string.operation_cancle), ringtonSettingActivity.app.childHandler,
				getChooseView(), "MARK_RINGTON_SUBMIT_REQUEST", false, false, false);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.changeData(null);
	}
}
