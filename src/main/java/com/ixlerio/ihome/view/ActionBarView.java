/*
 * Provides a title bar that stacks a message strip over a home strip in one FrameLayout. The
 * constructor inflates both strips, and onFinishInflate adds them with the message view last so it
 * draws on top. Switching between them means posting a Runnable through IMessageAction that sets
 * the message view GONE or VISIBLE. setMessageContent fills the strip and, for alarm or sensor
 * events, schedules the return to the home strip. Touches on the two home-strip icons go straight
 * to HomeView, and clicks reach callers as ActionBarEventListener codes.
 */
package com.ixlerio.ihome.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.callback.IMessageAction;
import com.ixlerio.ihome.tools.Preference;

public class ActionBarView extends FrameLayout {
	
	/**
	 * Matches no case in setHomeDisplayOption, so the constructor's call with it leaves the home
	 * view unchanged.
	 */
	private static final int OPTION_DEFAULT = 0;
	/**
	 * Each option is a single bit, but setHomeDisplayOption switches on the exact value. Two bits
	 * ORed together, e.g. 0x01|0x08 = 0x09, hit the default branch and change nothing.
	 */
	public static final int OPTION_NORMAL_HOME_VISIBLE = 0x00000001;
	public static final int OPTION_NORMAL_HOME_INVISIBLE = 0x00000002;
	public static final int OPTION_NORMAL_SHOW_BACK = 0x00000004;
	public static final int OPTION_NORMAL_ALARM_ALARM = 0x00000008;
	public static final int OPTION_NORMAL_ALARM_NORMAL = 0x00000010;

	/**
	 * Hiding the message strip uncovers the home strip beneath it. This same instance is what
	 * setMessageContent removes before it reschedules the return.
	 */
	private final Runnable mHomeShowRunnable = new Runnable() {
		@Override
		public void run() {
			mMessageView.setVisibility(View.GONE);
		}
	};
	private final Runnable mMessageShowRunnable = new Runnable() {
		@Override
		public void run() {
			mMessageView.setVisibility(View.VISIBLE);
		}
	};

	private IMessageAction mMessageAction;
	private MainApplication mApplication;
	private HomeView mHomeView;
	private MessageView mMessageView;
	private Preference mPreference;

	public ActionBarView(Context context) {
		this(context, null);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * In the layout editor nothing is inflated and every field stays null. Otherwise both strips
	 * are built here but only attached in onFinishInflate. The message strip starts GONE, the logo
	 * starts as the home icon, and a home-show Runnable is posted with no delay.
	 */
	public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()){
			mApplication = ((MainApplication) context.getApplicationContext());
			mMessageAction = IMessageAction.getInstance(context);
			mPreference = mApplication.mPreference;

			LayoutInflater inflater = LayoutInflater.from(context);
			mHomeView = (HomeView) inflater.inflate(R.layout.action_bar_view_home, this, false);
			mMessageView = (MessageView) inflater.inflate(R.layout.action_bar_view_msg, this, false);
			mMessageView.setVisibility(View.GONE);
			mHomeView.setHomeBack(false);
			setHomeViewShow(true);
			setHomeDisplayOption(OPTION_DEFAULT);
			mHomeView.setClickable(true);
			mHomeView.setFocusable(true);
			mMessageView.setClickable(true);
			mMessageView.setFocusable(true);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children exist only when the constructor ran outside edit mode. Adding the message
		// view second puts it above the home view in the frame.
		if (mHomeView != null & mMessageView != null){
			addView(mHomeView);
			addView(mMessageView);
		}
	}
	
	// Touches landing on the home or menu icon go straight to the home view
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Raw screen coordinates are compared with each icon's on-screen rectangle; x counts both
		// edges, y excludes the bottom edge. For an icon at (0, 20) measuring 48x48, x 0..48 and y
		// 20..67 hit it.
		int x = (int) ev.getRawX(), y = (int) ev.getRawY();
		int[] location = new int[2];
		boolean isInView = false;
		View view = mHomeView.mHomeImageView;
		view.getLocationOnScreen(location);
		int tx = location[0], ty = location[1];
		int tw = view.getMeasuredWidth(), th = view.getMeasuredHeight();
		if (x >= tx && x <= tx + tw && y >= ty && y < ty + th)
			isInView = true;
		view = mHomeView.mMenuImageView;
		view.getLocationOnScreen(location);
		tx = location[0];
		ty = location[1];
		tw = view.getMeasuredWidth();
		th = view.getMeasuredHeight();
		if (!isInView)
			isInView = x >= tx && x <= tx + tw && y >= ty && y < ty + th;
		// A hit bypasses normal dispatch, so the icons react even while the message strip covers
		// them. Any other touch goes through FrameLayout as usual.
		return isInView ? mHomeView.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
	}
	
	public void setOnHomeActionEventListener(ActionBarEventListener listener){
		mHomeView.setOnActionBarEventListener(listener);
	}
	
	/**
	 * The listener fires only when the message strip is clicked while its last event equals this
	 * exact key.
	 */
	public void registerMessageActionEvent(int event, ActionBarEventListener listener){
		mMessageView.registerActionBarEventListener(event, listener);
	}
	
	public void setHomeDisplayOption(int option){
		switch (option) {
		case OPTION_NORMAL_HOME_VISIBLE:
		case OPTION_NORMAL_HOME_INVISIBLE:
			mHomeView.setHomeShown((option & OPTION_NORMAL_HOME_VISIBLE) != 0);
			mHomeView.setHomeBack(false);
			break;
		case OPTION_NORMAL_SHOW_BACK:
			mHomeView.setHomeBack((option & OPTION_NORMAL_SHOW_BACK) != 0);
			mHomeView.setHomeShown(true);
			break;
		case OPTION_NORMAL_ALARM_ALARM :
		case OPTION_NORMAL_ALARM_NORMAL :
			mHomeView.setAlarm((option & OPTION_NORMAL_ALARM_ALARM) != 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reveals the home strip only when the message strip is not on screen, so a new title never
	 * pushes away a message being shown.
	 */
	public void setTitleSequence(CharSequence title){
		mHomeView.setTitle(title);
		if (!mMessageView.isShown()){
			setHomeViewShow(true);
		}
	}
	
	/**
	 * The message strip is shown at once. Events carrying the alarm or sensor bit also drop any
	 * pending home-show and queue a new one after the stored continue time (default 5000 ms).
	 * EVENT_ALAM gives 0x08 & 0x18 = 0x08 and schedules the return, while EVENT_OFFLINE gives 0x04
	 * & 0x18 = 0 and leaves the message up until something else shows the home strip.
	 */
	public void setMessageContent(int event, Drawable msgIcon, CharSequence msg){
		mMessageView.setMsg(event, msg);
		mMessageView.setIcon(msgIcon);
		setHomeViewShow(false);
		if ((event & (ActionBarEventListener.EVENT_ALAM | ActionBarEventListener.EVENT_SENSOR)) != 0){
			mMessageAction.removeRunnable(mHomeShowRunnable);
			int continueTime = mPreference.getInt("P_KEY_ALARM_CONTINUE_TIME", 5000);
			setHomeViewShow(true, continueTime);
		}
	}
	
	public void setHomeViewShow(boolean isShowHome){
		setHomeViewShow(isShowHome, 0);
	}
	
	/**
	 * True posts the Runnable that hides the message strip and false the one that shows it. The
	 * delay is handed to IMessageAction.postRunnableDelay unchanged.
	 */
	public void setHomeViewShow(boolean isShowHome, int delayAutoBackMs){
		Runnable action = null;
		if (isShowHome)
			action = mHomeShowRunnable;
		else
			action = mMessageShowRunnable;
		mMessageAction.postRunnableDelay(action, delayAutoBackMs);
	}
	
	/**
	 * Toggles the parent rather than this view, so it does nothing when the parent is not a View.
	 */
	public void setActionBarShow(boolean isShow){
		ViewParent p = getParent();
		if (p instanceof View)
			((View) p).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Home strip whose two icons and listener are package-visible, so the outer class can hit-test
	 * them and route touches here. Its view fields are bound only in onFinishInflate, so every
	 * setter needs inflation from a layout first.
	 */
	public static class HomeView extends LinearLayout {
		ImageView mHomeImageView;
		ImageView mMenuImageView;
		private TextView mHomeTextView;
		ActionBarEventListener mActionBarEventListener;

		private final OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home icon reports EVENT_BACK whether it currently shows the home image or
				// the back image.
				if (mHomeImageView == v)
					invokeAction(ActionBarEventListener.EVENT_BACK);
				else if (mMenuImageView == v)
					invokeAction(ActionBarEventListener.EVENT_MENU);
			}

			private void invokeAction(int event) {
				if (mActionBarEventListener != null)
					mActionBarEventListener.dispatchActionBarEvent(event);
			}

		};

		private AnimationDrawable mAnimationDrawable;

		public HomeView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setHomeShown(boolean isShow) {
			mHomeImageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
		
		public void setHomeBack(boolean isHomeBack){
			setLogo(isHomeBack ? R.drawable.button_back_selector : R.drawable.button_home_selector);
		}

		public void setLogo(int resid) {
			Resources res = getResources();
			setLogo(res.getDrawable(resid));
		}

		public void setLogo(Drawable d) {
			mHomeImageView.setImageDrawable(d);
		}

		public void setTitle(CharSequence sequence) {
			mHomeTextView.setText(sequence);
		}

		/**
		 * The animated drawable is loaded and set on the menu icon on first use. True starts it;
		 * false loads a fresh, unstarted copy and swaps it in for the current one.
		 */
		public void setAlarm(boolean alarm) {
			if (mAnimationDrawable == null) {
				Resources res = getResources();
				mAnimationDrawable = (AnimationDrawable) res.getDrawable(R.drawable.anim_alarm);
				mMenuImageView.setImageDrawable(mAnimationDrawable);
			}
			if (alarm) {
				mAnimationDrawable.start();
			} else {
				Resources res = getResources();
				mAnimationDrawable = (AnimationDrawable) res.getDrawable(R.drawable.anim_alarm);
				mMenuImageView.setImageDrawable(mAnimationDrawable);
			}
		}
		
		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			mHomeImageView = (ImageView) findViewById(R.id.action_bar_home);
			mHomeTextView = (TextView) findViewById(R.id.action_bar_home_title);
			mMenuImageView = (ImageView) findViewById(R.id.action_bar_home_menu);
			mHomeImageView.setOnClickListener(mOnClickListener);
			mMenuImageView.setOnClickListener(mOnClickListener);
		}

		public void setOnActionBarEventListener(ActionBarEventListener listener) {
			mActionBarEventListener = listener;
		}

	}

	/**
	 * Message strip that remembers the event of its latest message. A click anywhere on it calls
	 * the listener registered under that exact value, and the click is ignored when none matches.
	 */
	public static class MessageView extends LinearLayout {

		int mLastEvent;
		private ImageView mMsgIconView;
		private TextView mMsgContentTextView;
		final SparseArrayCompat<ActionBarEventListener> mEventArr ;

		private final OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeAction(mLastEvent);
			}

			private void invokeAction(int event) {
				ActionBarEventListener l = mEventArr.get(event);
				if (l != null){
					l.dispatchActionBarEvent(event);
				}
			}
		};

		private final Animation mPullFromTopAnimation;

		private final Animation mPushToTopAnimation;

		public MessageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setBackgroundResource(R.drawable.ab_message_selector);
			setOnClickListener(mOnClickListener);
			mEventArr = new SparseArrayCompat<ActionBarEventListener>();
			// Slides in from one own height above (Y from -1 to 0 of its height) and out the same
			// way, each in 500 ms.
			mPullFromTopAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			mPullFromTopAnimation.setDuration(500);
			mPushToTopAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
			mPushToTopAnimation.setDuration(500);
		}
		
		@Override
		public void setVisibility(int visibility) {
			// Animates only real transitions: into VISIBLE from INVISIBLE or GONE, or into GONE
			// from VISIBLE or INVISIBLE. INVISIBLE itself and repeated calls with the current
			// state are applied without animation.
			if (getVisibility() != View.VISIBLE && View.VISIBLE == visibility){
				setAnimation(mPullFromTopAnimation);
				mPullFromTopAnimation.startNow();
			}else if (getVisibility() != View.GONE && View.GONE == visibility){
				setAnimation(mPushToTopAnimation);
				mPushToTopAnimation.startNow();
			}
			super.setVisibility(visibility);
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			mMsgIconView = (ImageView) findViewById(R.id.action_bar_msg_icon);
			mMsgContentTextView = (TextView) findViewById(R.id.action_bar_msg_content);
		}

		public void setMsg(int event, CharSequence msg) {
			mLastEvent = event;
			mMsgContentTextView.setText(msg);
		}

		public void setIcon(Drawable icon) {
			mMsgIconView.setImageDrawable(icon);
		}

		public void registerActionBarEventListener(int event, ActionBarEventListener listener) {
			mEventArr.put(event, listener);
		}

	}
	
	/**
	 * Event codes are distinct bits, so setMessageContent can test several with one mask. The
	 * listener lookup in MessageView, however, uses the whole value.
	 */
	public interface ActionBarEventListener {
		static final int EVENT_BACK = 0x00000001;
		static final int EVENT_MENU = 0x00000002 ;
		static final int EVENT_OFFLINE = 0x00000004;
		static final int EVENT_ALAM = 0x00000008;
		static final int EVENT_SENSOR = 0x00000010;

		void dispatchActionBarEvent(int event);
		
	}

}
