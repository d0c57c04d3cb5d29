/*
 * Shows messages in a four-page ViewPager, where each page is a MessageFragment built from a
 * Bundle whose MESSAGE_TYPE is "", "0", "1" or "-1". Each page registers a listener through
 * setOnGetMsgFromActivity, and the activity then talks to the listener at the current page
 * position. The delete-all button asks that page to confirm a delete, a child message with code
 * 107 tells it to carry out the delete, and selecting a page tells it to query its data again.
 * Listeners are looked up by page position, so they must register in page order.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private Button exportButton;
    /**
     * Listeners addressed by ViewPager position, so entry i must belong to page i; get on a
     * position with no entry yet throws IndexOutOfBoundsException.
     */
    private List<OnGetMsgFromActivity> mGetMsgFromActivity = new ArrayList<OnGetMsgFromActivity>();

    private ViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.message);
    }

    @Override
    public void initUi() {
        // The shared title-bar button with id button_add_device is relabelled and reused here as
        // the delete-all button.
        exportButton = (Button) findViewById(R.id.button_add_device);
        exportButton.setText(R.string.operation_delete_all);
        exportButton.setOnClickListener(onClickListener);

        // 初始化内容区ViewPager及其内容适配器
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter keeps the fixed tab list from setUpTabs, and getCount follows its size, so
        // there are four pages.
        mPagerAdapter = new ViewPagerAdapter(this, setUpTabs());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * The order of adds fixes page positions 0 to 3, which getPageTitle matches by index and which
     * the listener list must follow.
     */
    private List<TabInfo> setUpTabs() {
        List<TabInfo> tabs = new ArrayList<TabInfo>();
        Bundle messageTypeAll = new Bundle();
		messageTypeAll.putString("MESSAGE_TYPE", "");
		tabs.add(new TabInfo(MessageFragment.class, messageTypeAll));
        Bundle messageType0 = new Bundle();
		messageType0.putString("MESSAGE_TYPE", "0");
		tabs.add(new TabInfo(MessageFragment.class, messageType0));
        Bundle messageType1 = new Bundle();
		messageType1.putString("MESSAGE_TYPE", "1");
		tabs.add(new TabInfo(MessageFragment.class, messageType1));
        Bundle messageTypeMinus1 = new Bundle();
		messageTypeMinus1.putString("MESSAGE_TYPE", "-1");
		tabs.add(new TabInfo(MessageFragment.class, messageTypeMinus1));
		return tabs;
    }

    @Override
    public boolean isHomeIconBack() {
        return true;
    }

    private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only asks the current page to confirm; the delete itself is sent later from
            // handleChildMessage with ACTION_ID_SUBMIT_DEL.
            mGetMsgFromActivity.get(mViewPager.getCurrentItem()).onGetMsgFromActivity(
                    OnGetMsgFromActivity.ACTION_ID_ASK_DEL, null);
        }
    };

    /**
     * Appends with no check, so the index a listener gets is simply the order in which pages call
     * this.
     */
    public void setOnGetMsgFromActivity(OnGetMsgFromActivity mFragmentGetMsg) {
        this.mGetMsgFromActivity.add(mFragmentGetMsg);
    }

    /**
     * Pairs a fragment class with its argument Bundle; ViewPagerAdapter.getItem reads both private
     * fields, which the enclosing class may access.
     */
    public static class TabInfo {
        private final Class<?> clazz;
        private final Bundle args;

        public TabInfo(Class<?> clazz, Bundle args) {
            this.clazz = clazz;
            this.args = args;
        }
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<TabInfo> tabs = new ArrayList<TabInfo>();

        public ViewPagerAdapter(FragmentActivity activity, List<TabInfo> tabs) {
            super(activity.getSupportFragmentManager());
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // for that position yet, so each page's Bundle is applied when its fragment is first
            // created.
            TabInfo tabInfo = tabs.get(position);
            Fragment fragment = Fragment.instantiate(MessageActivity.this, tabInfo.clazz.getName(),
                    tabInfo.args);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Stays null for any position outside 0 to 3.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.message_page_title_all);
                    break;
                case 1:
                    title = getString(R.string.message_page_title_alarm);
                    break;
                case 2:
                    title = getString(R.string.message_page_title_offline);
                    break;
                case 3:
                    title = getString(R.string.message_page_title_sensor);
                    break;
                default:
                    break;
            }
            return title;
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int nNewIndex, float fOffset, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int nNewIndex) {
            // Sent on every page change so the newly shown page reloads; selecting position 2, for
            // example, reaches the third registered listener.
            mGetMsgFromActivity.get(nNewIndex).onGetMsgFromActivity(
                    OnGetMsgFromActivity.ACTION_ID_REQUERY_DATA, null);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void handleChildMessage(Message msg) {
        // Only code 107 is acted on and every other code is ignored; the delete goes to the page
        // showing when the message arrives.
        if (107 == msg.what) {
            mGetMsgFromActivity.get(mViewPager.getCurrentItem()).onGetMsgFromActivity(
                    OnGetMsgFromActivity.ACTION_ID_SUBMIT_DEL, null);
        }
    }

    /**
     * The ACTION_ID values 0 to 3 are passed as msgWhat; every call in this activity passes null
     * for msg.
     */
    public interface OnGetMsgFromActivity {
        public static final int ACTION_ID_ASK_DEL = 0;
        public static final int ACTION_ID_SUBMIT_DEL = 1;
        public static final int ACTION_ID_REQUERY_DATA = 2;
        public static final int ACTION_ID_OTHERS = 3;

        public void onGetMsgFromActivity(int msgWhat, Message msg);
    }
}
