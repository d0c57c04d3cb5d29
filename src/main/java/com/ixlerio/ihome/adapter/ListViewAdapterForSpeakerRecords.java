/*
 * Lists a speaker's song records with numbered names, highlights one selected row and lets each
 * row delete its own record. The selection is a row index in mCurrentPos, set directly or by song
 * ID. getView compares that index with each position to pick the colour and typeface. A row's
 * clear button removes its record from the database through the application's dbHelper and from
 * the list, then shifts mCurrentPos so it still points at the same record.
 */
package com.ixlerio.ihome.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.activity.childActivity.AudioSoundActivity;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapterForSpeakerRecords extends BaseAdapter {
	
	private List<AudioSoundActivity.SpeakerRecords> mSpeakerRecords = new ArrayList<AudioSoundActivity.SpeakerRecords>();
	private int mCurrentPos = -1;
	private final MainApplication app;
	
	private static final int INVALID_POS = -1;
	
	public ListViewAdapterForSpeakerRecords(List<AudioSoundActivity.SpeakerRecords> gwHistorys, MainApplication app){
		mSpeakerRecords = gwHistorys;
		this.app = app;
	}
	
	public void changeData(List<AudioSoundActivity.SpeakerRecords> speakerRecords){
		mSpeakerRecords = speakerRecords;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the position just stored, which lets setSelectionPosBySongID report where the song
	 * was found.
	 */
	public int setSelectionPos(int pos){
		mCurrentPos = pos;
		notifyDataSetChanged();
		return mCurrentPos;
	}
	
	/**
	 * Scans in list order and takes the first record whose songID matches; TextUtils.equals treats
	 * two nulls as equal. With no match, the selection is cleared to INVALID_POS.
	 */
	public int setSelectionPosBySongID(String songID){
		int pos = INVALID_POS;
		List<AudioSoundActivity.SpeakerRecords> records = mSpeakerRecords;
		int size = records.size();
		for (int i=0; i < size; ++i) {
			AudioSoundActivity.SpeakerRecords r = records.get(i);
			if (TextUtils.equals(r.songID, songID)){
				pos = i;
				break;
			}
		}
		
		return setSelectionPos(pos);
	}
	
	@Override
	public int getCount() {
		return mSpeakerRecords == null || mSpeakerRecords.isEmpty() ? 0 : mSpeakerRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mSpeakerRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(this.app, R.layout.speaker_records_listitem, null);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.textView_name);
			viewHolder.dataTextView = (TextView) convertView.findViewById(R.id.textView_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		boolean bChecked = mCurrentPos == position;
		
		AudioSoundActivity.SpeakerRecords temp = mSpeakerRecords.get(position);
		
		viewHolder.nameTextView.setTextColor(bChecked ? Color.WHITE : Color.GRAY);
		viewHolder.nameTextView.setTypeface(bChecked ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
		// The number is the zero-padded position and starts at 0, so the third row reads "02."
		// followed by the song name.
		String prefix = String.format("%02d", position);
		viewHolder.nameTextView.setText(prefix + "." + temp.songName);

		viewHolder.dataTextView.setBackgroundResource(R.drawable.btn_clear_selector);
		// A new listener is attached on every bind, so a recycled row deletes the record it shows
		// now, not the one it was inflated for.
		viewHolder.dataTextView.setOnClickListener(new DeleteListener(temp, position));
		
		return convertView;
	}
	
	private class DeleteListener implements View.OnClickListener{

		final AudioSoundActivity.SpeakerRecords records;
		final int pos;
		
		public DeleteListener(AudioSoundActivity.SpeakerRecords record, int position) {
			records = record;
			pos = position;
		}
		
		@Override
		public void onClick(View view) {
			app.dbHelper.deleteFromSpeakerRecords(records.devID, records.ep, records.songID);
			mSpeakerRecords.remove(records);
			// Keeps the selection on the same record. Deleting the selected row clears it, and
			// deleting a row above it moves the index up by one: with row 4 selected, deleting row
			// 1 leaves row 3 selected.
			if (mCurrentPos == pos) mCurrentPos = INVALID_POS;
			else if (pos < mCurrentPos) mCurrentPos--;
			notifyDataSetChanged();
		}
		
	}
}
