/*
 * Splash screen shown at startup that decides where the user goes next. If the application already
 * has a gateway connection, initUi clears demo mode and opens the home screen at once. Otherwise
 * checkForNewVersion starts two update checks and shows either a downloaded splash image or the
 * bundled animation, and searchLanGateWay starts a LAN search after a short delay. Navigation
 * waits for the update listener: a start, failure or no-update result for type 513 posts
 * JumpRunnable 2.5 s later, which goes to the home or login screen depending on the auto-login
 * setting. A back press cancels any pending jump and stops the whole application.
 */
package com.ixlerio.ihome.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixlerio.customview.loader.SearchLoaderManager;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.loader.LANSearchCallBackBackground;
import com.ixlerio.ihome.tools.UpdateManger;
import com.ixlerio.ihome.util.CmdUtil;
import com.ixlerio.ihome.util.FileUtil;

public class LogoActivity extends BaseActivity {

	/*
	 * VIEW
	 */
	private ViewGroup mNormalGroup;
	private ViewGroup mSpecialGroup;
	private ImageView splashAnimImageview;

	 
	/*
	 * DATA
	 */
	private final int SPLASH_LOADING_TIME = 100;

	private UpdateManger mUpdateManger;
	/**
	 * Created in checkForNewVersion and posted by startJump; doBaseKeyBack removes it, so a back
	 * press before the delay ends cancels the navigation.
	 */
	private JumpRunnable mJumpRunnable;
	
	private SearchLoaderManager mSearchLoaderManager;
	private LANSearchCallBackBackground mSearchCallBackBackground;
	private LanSearchRunnable mLanSearchRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean hasActionBarView() {
		// The splash screen asks the base activity for no action bar view.
		return false;
	}
 

	@Override
	public void initContentView() {
		setContentView(R.layout.logo);
	}

	@Override
	public void initUi() {
		// 判断网关有无连接
		if (app.isConnectedGW) {
			app.setIsDemo(false);
			JumpTo(MainHomeActivity.class);
			finish(this, false);
		} else {
			checkForNewVersion(); 
			searchLanGateWay();
		}
	}

	
	/**
	 * The manager, the callback bound to this activity and the runnable are all assigned before
	 * the post, so the runnable always finds them set; the start is deferred by
	 * SPLASH_LOADING_TIME (100 ms).
	 */
	private void searchLanGateWay() {  
		mSearchLoaderManager = SearchLoaderManager.getInstance();
		mSearchCallBackBackground = new LANSearchCallBackBackground(this);
		mLanSearchRunnable = new LanSearchRunnable();
		getMessageAction().postRunnableDelay(mLanSearchRunnable, SPLASH_LOADING_TIME);
		
	}
	
	class LanSearchRunnable implements Runnable {

		@Override
		public void run() { 
			// 开启局域网搜索程序
			mSearchLoaderManager.startLoader(LogoActivity.this,
					10002,
					mSearchCallBackBackground);
			
		}
		
	}

	private void checkForNewVersion() { 
		// The jump runnable must exist before the update checks begin, because any listener
		// callback for 513 calls startJump, which posts this field.
		mJumpRunnable = new JumpRunnable(app);
		mUpdateManger = new UpdateManger(this, mOnUpdateListener);
		// Only callbacks for type 513 drive navigation; the outcome of 514 never schedules or
		// delays the jump.
		mUpdateManger.checkUpdate(513);
		mUpdateManger.checkUpdate(514); 

		mNormalGroup = (ViewGroup) findViewById(R.id.linearLayout_normal);
 
		/*
		 * 如果本地有下载的开机图片，就显示该图片，否则显示本地默认动画
		 */
		final AnimationDrawable ad = (AnimationDrawable) getDrawable(R.drawable.anim_logo);
		// A usable downloaded image hides the normal layout and fills the special group with a new
		// full-size ImageView; otherwise the animation plays in the layout's own logo view.
		if (FileUtil
				.checkFileExistedAndAvailable(CmdUtil.NEW_SKIN_VERSION_PATH)) {
			mSpecialGroup = (ViewGroup) findViewById(R.id.linearLayout_special);
			splashAnimImageview = new ImageView(this);
			splashAnimImageview.setScaleType(ImageView.ScaleType.FIT_XY);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
					CmdUtil.NEW_SKIN_VERSION_PATH);
			if (bitmapDrawable.getBitmap() == null) {
				// 图片无法解码时重置版本并显示默认动画
				app.mPreference.saveLastSaveImageVersion(0);
				splashAnimImageview.setImageDrawable(ad);
				ad.start();
			} else {
				splashAnimImageview.setImageDrawable(bitmapDrawable);
			}

			mNormalGroup.setVisibility(View.GONE);
			mSpecialGroup.addView(splashAnimImageview, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mSpecialGroup.setVisibility(View.VISIBLE);
		} else {
			splashAnimImageview = (ImageView) findViewById(R.id.imageView_logo);
			splashAnimImageview.setImageDrawable(ad);
			// AnimationDrawable may not run if started before its view is attached to a window, so
			// the start is posted through the view and delayed by SPLASH_LOADING_TIME.
			splashAnimImageview.postDelayed(new Runnable() {
				public void run() {
					ad.start();
				}
			}, SPLASH_LOADING_TIME);
		}
	}

	@Override
	public void handleChildMessage(Message msg) {
	} 

	@Override
	public void doBaseKeyBack() { 
		// Removing the pending jump first stops it from opening a new screen after the application
		// has been shut down.
		getMessageAction().removeRunnable(mJumpRunnable);
		app.stopApplication();
	}
	
	
	private void startJump(){
		// 延迟2.5秒后跳转
		getMessageAction().postRunnableDelay(mJumpRunnable, 2500);
	}

	class JumpRunnable implements Runnable {
		MainApplication app;

		public JumpRunnable(MainApplication app) {
			this.app = app;
		}

		@Override
		public void run() {
			// Auto-login is looked up for the gateway ID saved at the last sign-in; when it is on,
			// that ID becomes the current gwID and the startup flags are set before the home
			// screen opens.
			String lastSigninID = app.mPreference.getLastSigninID();
			if (app.mPreference.isAutoLoginChecked(lastSigninID)) {
				// 自动登录的逻辑
				app.setIsDemo(false);
				app.isSystemAutoLogin = true;
				app.isNormalStartup = true;
				app.gwID = lastSigninID;
				JumpTo(MainHomeActivity.class);
			} else {
				JumpTo(LoginActivity.class);
			}
			finish(LogoActivity.this, false);
		}
	}
	
	/**
	 * onUpdateComplete and every callback for type 514 do nothing, so only the three other
	 * callbacks for 513 can move the user off the splash screen.
	 */
	private final UpdateManger.OnUpdateListener mOnUpdateListener = new UpdateManger.OnUpdateListener() {

		@Override
		public void onUpdateStart(int updateType) { 
			if (513 == updateType) {
				startJump();
			} else {

			}
		}

		@Override
		public void onUpdateFail(int updateType) { 
			if (513 == updateType) {
				startJump();
			} else {

			}
		}

		@Override
		public void onUpdateComplete(int updateType) { 
			if (513 == updateType) {

			} else {
			}
		}

		@Override
		public void onNoUpdate(int updateType) { 
			if (513 == updateType) {
				startJump();
			}
		}
	};

}
