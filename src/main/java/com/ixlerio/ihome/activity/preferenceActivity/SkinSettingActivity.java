/*
 * Lets the user pick an app skin by paging through screenshots, one page per entry in
 * SkinUtil.CACHE_ITEM_MAP. initItem inflates each page view once and keeps it on its skin item
 * under android.R.id.icon, and the pager adapter only adds and removes those stored views. The
 * adapter also owns the submit button: it saves the shown skin's theme and sends message 114 when
 * that theme differs from the stored one. The shown page index survives recreation through the
 * saved instance state.
 */
package com.ixlerio.ihome.activity.preferenceActivity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.util.SkinUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 系统皮肤设置
 */
public class SkinSettingActivity extends BaseActivity {

	/**
	 * Page order is the iteration order of the cache map's values, and the page indexes stored in
	 * app.mCurrentThemeChooseID depend on it.
	 */
	private List<SkinUtil.SkinItem> mSkinItems = new ArrayList<SkinUtil.SkinItem>();
	private ViewPager mViewPager;
	private Button mSubmitButton;
	private SkinApadter mSkinApadter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mViewPager.setCurrentItem(savedInstanceState.getInt(SAVE_MAP_KEY_PAGER_ITEM_ID, 0));
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.prefence_skin_setting);
	}

	@Override
	public void initUi() {
		mSubmitButton = (Button) findViewById(R.id.button_add_device);
		mSubmitButton.setText(R.string.preference_use_skin);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		initItem();
		mSkinApadter = new SkinApadter(mViewPager, mSubmitButton);
		mViewPager.setAdapter(mSkinApadter);
		// mCurrentThemeChooseID is a page index written by the adapter's onClick, not a theme ID.
		mViewPager.setCurrentItem(app.mCurrentThemeChooseID);
	}

	void initItem() {
		Map<String, SkinUtil.SkinItem> cacheItemMap = SkinUtil.CACHE_ITEM_MAP;
		Iterator<SkinUtil.SkinItem> iterator = cacheItemMap.values().iterator();
		LayoutInflater inflater = LayoutInflater.from(this);

		while (iterator.hasNext()) {
			SkinUtil.SkinItem skinItem = iterator.next();
			View view = inflater.inflate(R.layout.prefence_skin_set_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
			iv.setImageDrawable(getDrawable(skinItem.screenShotImgRes));
			skinItem.setTag(android.R.id.icon, view);
			mSkinItems.add(skinItem);
		}
	}

	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	@Override
	public void handleChildMessage(Message msg) {
	}

	static final String SAVE_MAP_KEY_PAGER_ITEM_ID = "SAVE_MAP_KEY_PAGER_ITEM_ID";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putInt(SAVE_MAP_KEY_PAGER_ITEM_ID, mViewPager.getCurrentItem());
		}
	}

	public class SkinApadter extends PagerAdapter implements View.OnClickListener {

		ViewPager mViewPager;
		Button mSubmitButton;

		public SkinApadter(ViewPager viewPager, Button submitButton) {
			this.mViewPager = viewPager;
			this.mSubmitButton = submitButton;
			// The constructor replaces any click listener on the button with this adapter.
			mSubmitButton.setOnClickListener(this);
		}

		@Override
		public int getCount() {
			return mSkinItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its view itself, as returned by instantiateItem.
			return object == view;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = (View) mSkinItems.get(position).getTag(android.R.id.icon);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This only detaches the view; the view stays on the skin item and is added again when
			// the page comes back.
			container.removeView((View) mSkinItems.get(position).getTag(android.R.id.icon));
		}

		@Override
		public void onClick(View v) {
			// 修改皮肤
			int oldThemeId = app.mSkinUtil.convertPref2ThemeId(app.mPreference.getThemeID());
			SkinUtil.SkinItem skinItem = mSkinItems.get(mViewPager.getCurrentItem());
			int themeId = skinItem.styleRes;

			// The stored preference is converted to a style resource so it can be compared with
			// the page's styleRes; picking the skin already in use does nothing.
			if (oldThemeId != themeId) {
				// The page index is recorded first, then the converted theme ID is saved, then
				// message 114 is sent with themeId in both integer arguments.
				app.mCurrentThemeChooseID = mViewPager.getCurrentItem();
				// 保存主题ID
				app.mPreference.saveThemeID(app.mSkinUtil.convertThemeId2Pref(themeId));
				// 更新皮肤
				getMessageAction().sendMessage(114, themeId, themeId);
			}
		}
	}
}
