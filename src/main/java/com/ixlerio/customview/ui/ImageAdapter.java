/*
 * Holds two parallel arrays, image ids and names, and turns each index into a prebuilt vertical
 * item view. getView never recycles: it returns the cached view for the position, building the
 * whole cache on first use if createImageViews has not run. changeData swaps the arrays, rebuilds
 * every view and then notifies the gallery, in that order, so the gallery asks for views only
 * after the new ones exist.
 */
package com.ixlerio.customview.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Gallery adapter: item i shows image imageIds[i] over the name names[i]. The item views are
 * built once by createImageViews.
 */
public class ImageAdapter extends BaseAdapter {

	private final Context mContext;
	private int[] mImageIds;
	private CharSequence[] mImageNames;
	/**
	 * Null until createImageViews runs; after that it holds one entry per image id, indexed by
	 * position.
	 */
	private View[] mImageViews;

	public ImageAdapter(Context context, int[] imageIds, String[] imageNames) {
		this.mContext = context;
		setData(imageIds, imageNames);
	}

	/**
	 * @param imageNames	string resource ids of the names
	 */
	public ImageAdapter(Context context, int[] imageIds, int[] imageNames) {
		this.mContext = context;
		// The names are looked up once here and stored as text; the resource ids are not kept.
		CharSequence[] names = new CharSequence[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			names[i] = context.getText(imageNames[i]);
		}
		mImageIds = imageIds;
		mImageNames = names;
	}

	/**
	 * Builds the view of every item.
	 */
	public void createImageViews() {
		// Sized by the id array, so the name array must be at least as long for mImageNames[i]
		// below.
		mImageViews = new View[mImageIds.length];
		for (int i = 0; i < mImageIds.length; i++) {
			LinearLayout itemLayout = new LinearLayout(mContext);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			itemLayout.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			ImageView imageView = new ImageView(mContext);
			imageView.setImageResource(mImageIds[i]);
			imageView.setAdjustViewBounds(true);
			itemLayout.addView(imageView);

			TextView nameView = new TextView(mContext);
			nameView.setText(mImageNames[i]);
			nameView.setTextColor(Color.BLACK);
			nameView.setGravity(Gravity.CENTER);
			itemLayout.addView(nameView);

			mImageViews[i] = itemLayout;
		}
	}

	/**
	 * Replaces the items, null meaning none, rebuilds the views and refreshes the gallery.
	 */
	public void changeData(int[] imageIds, String[] imageNames) {
		setData(imageIds, imageNames);
		createImageViews();
		notifyDataSetChanged();
	}

	private void setData(int[] imageIds, String[] imageNames) {
		// A null array becomes an empty one, so getCount returns 0 and no view is built.
		mImageIds = imageIds != null ? imageIds : new int[0];
		mImageNames = imageNames != null ? imageNames : new CharSequence[0];
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the name, not the image id.
		return mImageNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mImageViews == null) {
			createImageViews();
		}
		// convertView is ignored; each call for a position returns the same cached view.
		return mImageViews[position];
	}
}
