/*
 * Lists timing scenes, one row per scene with an icon, name, time and weekday text. For each row,
 * getView passes the scene and the context to TimingSceneView.updateTime and shows the four fields
 * of the record it returns. The shown text is therefore rebuilt on every bind rather than kept in
 * the adapter. Rows are recycled through a private holder stored in the view tag.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.view.TimingSceneView;
import com.ixlerio.ihome.view.TimingSceneView.TimingScene;
import com.ixlerio.ihome.view.TimingSceneView.TimingSceneRecord;

import java.util.List;

public class ListViewAdapterForTimingScene extends BaseAdapter {

	private Context mContext;
	private List<TimingScene> mTimingSceneData;
	private LayoutInflater mLayoutInflater;
	
	public ListViewAdapterForTimingScene(Context context, List<TimingScene> timingSceneData){
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mTimingSceneData = timingSceneData;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return mTimingSceneData == null || mTimingSceneData.isEmpty() ? 0 : mTimingSceneData.size();
	}

	@Override
	public Object getItem(int position) {
		return mTimingSceneData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null){
			// Inflating with a null root drops the layout's own root layout parameters, and the
			// list supplies defaults when it adds the row.
			convertView = mLayoutInflater.inflate(R.layout.timing_scene_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.imageView_icon);
			viewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.textView_name);
			viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.textView_timer);
			viewHolder.mWeekTextView = (TextView) convertView.findViewById(R.id.textView_weekday);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getItem indexes the list directly, so the position must lie below getCount.
		final TimingScene current = (TimingScene) this.getItem(position);
		final TimingSceneRecord record = TimingSceneView.updateTime(mContext, current);
		viewHolder.mImageView.setImageResource(record.sceneIcon);
		viewHolder.mNameTextView.setText(record.sceneName);
		viewHolder.mTimeTextView.setText(record.time);
		viewHolder.mWeekTextView.setText(record.week);
		
		return convertView;
	}
	
	/**
	 * A private holder, separate from the package's shared ViewHolder, with the four views of a
	 * timing scene row.
	 */
	private static final class ViewHolder {
		ImageView mImageView;
		TextView mTimeTextView;
		TextView mNameTextView;
		TextView mWeekTextView;
	}

}
