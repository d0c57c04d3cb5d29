/*
 * Checks a remote version descriptor and starts a download of either a new app package or a new
 * splash image. checkUpdate runs the check on a two-thread pool while a 3-second
 * ConnectionTimeCountDown races it. mUpdateConsumed, per update type, records whether the timer
 * has already reported failure, so a late reply is dropped instead of reported twice. Results
 * reach the main looper as UpdateHandler messages: 80 shows a confirm dialog, 79 goes straight to
 * 81, and 81 notifies the listener and hands the UpdateTask to DownLoadService.
 */
package com.ixlerio.ihome.tools;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.service.DownLoadService;
import com.ixlerio.ihome.util.CmdUtil;
import com.ixlerio.ihome.util.FileUtil;
import com.ixlerio.ihome.util.LanguageUtil;
import com.ixlerio.ihome.util.VersionUtil;
import com.ixlerio.ihome.util.XmlUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class UpdateManger {
	
	/** The update server, a setting (system property ihome.update.host; may carry :port). */
	private static final String UPDATE_HOST = System.getProperty("ihome.update.host", "downloads.example");
	/**
	 * getLocaleLanguage picks one of these two descriptor URLs; other languages fall back to the
	 * English one.
	 */
	private static final String LOAD_FILE_URL_VER_ZH = "http://" + UPDATE_HOST + "/down/dw/ehome_ver_zh.xml";
	private static final String LOAD_FILE_URL_VER_EN = "http://" + UPDATE_HOST + "/down/dw/ehome_ver_en.xml";
	
	private static final String LOAD_FILE_URL = "http://" + UPDATE_HOST + "/down/dw/";
	public static final String LOAD_FILE_NAME = "ehome_mobi_nfc.apk";
	/**
	 * Download URL for the app package, shared by the new-version task and
	 * UpdateTask.EMPTY_NEW_VERSION.
	 */
	public static final String LOAD_FILE_URL_MOBI_NFC = LOAD_FILE_URL+LOAD_FILE_NAME;
	
	/**
	 * Filled by the check thread from the server descriptor and read later when the update dialog
	 * is built; null until a check reaches that point.
	 */
	private String[] versionTxts = null;
	private String versionName;
	
	
    /**
     * Keyed by update type: reset to false by each checkUpdate and set to true when the timer
     * expires, so whichever side finishes second stays silent.
     */
    private final HashMap<Integer, Boolean> mUpdateConsumed;

    private final BaseActivity activity;
    private final OnUpdateListener mUpdateListener;
    /**
     * Only two checks run at once; further checks wait in the pool's queue, where the timer can
     * remove them.
     */
    private final ThreadPoolExecutor mPoolExecutor = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(2);

    private final String TAG = "CheckUpdateManger";

    public UpdateManger(BaseActivity activity, UpdateManger.OnUpdateListener updateListener) {
        this.mUpdateConsumed = new HashMap<Integer, Boolean>();
        this.activity = activity;
        this.mUpdateListener = updateListener;
    }

    /**
     * Each call arms a fresh 3-second timer for its own runnable, so two concurrent calls of the
     * same type share one consumed flag.
     */
    public void checkUpdate(final int updateType) {
        mUpdateConsumed.put(updateType, false);
        mPoolExecutor.execute(new Runnable() {

            // Built and started here, on the caller's thread: a CountDownTimer needs a Looper, which the pool's threads lack.
            private final CountDownTimer connectionTimeCountDown = new ConnectionTimeCountDown(this, updateType, 3000).start();

            @Override
            public void run() {
                try {
                	

                    int localVersionCode = VersionUtil.getVersionCode(activity);
                    XmlUtil.ServerAppInfo appInfo = XmlUtil.getServerAppInfo(getLocaleLanguage());
                    // The timer is cancelled only after the network read. If it had already fired,
                    // the flag is true, and the listener has already heard onUpdateFail.
                    connectionTimeCountDown.cancel();
                    if (mUpdateConsumed.get(updateType)) {
                        return;
                    }
                    if (appInfo  == null) {
                        throw new UpdateException("can not get server info");
                    }
                    versionName = appInfo.getVersionName();
                    // Entries are split on ';'; empty pieces, such as one after a trailing ';',
                    // are skipped when the dialog lines are built.
                    versionTxts = appInfo.getVersionTxts().split(";");
                    String versionImg = appInfo.getVersionImgs();
                    int newVersion = appInfo.getImgVersion();

                    if (OnUpdateListener.TYPE_NEW_VERSION == updateType) {
                        UpdateTask task = new UpdateTask(updateType, LOAD_FILE_URL_MOBI_NFC,
                                LOAD_FILE_NAME, -1);
                        // For example, server versionCode 12 against local 11 posts message 80
                        // after 500 ms to ask the user; 11 or lower reports onNoUpdate directly
                        // from the pool thread.
                        if (appInfo.getVersionCode() > localVersionCode) {
                            new UpdateHandler(activity.getMainLooper(), task).sendEmptyMessageDelayed(80, 500);
                        }else {
                            mUpdateListener.onNoUpdate(task.mUpdateType);
                        }

                    } else if (OnUpdateListener.TYPE_NEW_SKIN == updateType) {
                        boolean isAvailable = FileUtil
                                .checkFileExistedAndAvailable(CmdUtil.NEW_SKIN_VERSION_PATH);
                        int lastSaveVersion = activity.app.mPreference.getLastSaveImageVersion();
                        // A negative image version deletes the stored splash file, if it exists
                        // and is writable, and resets the saved version to 0. A later non-negative
                        // server version then counts as newer.
                        if (newVersion < 0) {
                            File file = new File(CmdUtil.NEW_SKIN_VERSION_PATH);
                            if (!file.exists() || !file.canWrite()) {
                                // ignore
                            }else {
                                file.delete();
                                activity.app.mPreference.saveLastSaveImageVersion(0);
                            }
                        } else if(!isAvailable || newVersion > lastSaveVersion){
                            if(StringUtil.isNullOrEmpty(versionImg)){
                                throw new UpdateException("versionImg=null");
                            }
                            UpdateTask task = new UpdateTask(updateType);
                            task.mUpdateUrl = versionImg;
                            task.mUpdateFileName = "Splash.png";
                            task.mUpdateVersion = newVersion;
                            // Splash updates skip the confirm dialog: 79 forwards straight to 81.
                            new UpdateHandler(activity.getMainLooper(), task).sendEmptyMessage(79);
                        }
                    }
                } catch (Exception e) {
                    connectionTimeCountDown.cancel();
                    if (!mUpdateConsumed.get(updateType)) {
                        mUpdateListener.onUpdateFail(updateType);
                    }
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs on the main looper so the dialog, the listener and startService are called from the UI
     * thread; each handler carries exactly one task.
     */
    private class UpdateHandler extends Handler {
        UpdateTask mUpdateTask;

        public UpdateHandler(Looper looper, UpdateTask task) {
            super(looper);
            mUpdateTask = task;
        }

        @Override
        public void handleMessage(Message msg) {
        	if(79 == msg.what){//下载
        		sendEmptyMessage(81);
        	}else if(80 == msg.what){//询问
        		// This handler is passed to the dialog along with the detail view built from
        		// versionName and versionTxts.
        		CustomDialogShow.showCustomViewDialog(activity, R.drawable.ic_menu_alarm, R.string.version_has_update,
                        R.string.operation_sure, R.string.operation_cancle, this, addUpdateDetailViewsInToContainer(), "Update", false, false, false);
        	}else if(81 == msg.what){//开始
        		mUpdateListener.onUpdateStart(mUpdateTask.mUpdateType);
                Intent dlIntent = new Intent(activity, DownLoadService.class);
                // The task travels as a Parcelable under "EXTRA_DOWNLOAD", so the service receives
                // a copy rebuilt through CREATOR.
                dlIntent.putExtra("EXTRA_DOWNLOAD", mUpdateTask);
                activity.startService(dlIntent);
        	}else if(83 == msg.what){//取消
        	    // Cancel always reports TYPE_NEW_VERSION, the only type that goes through the
        	    // confirm dialog.
        	    mUpdateListener.onUpdateFail(OnUpdateListener.TYPE_NEW_VERSION);
        	}
        }
    }

    /**
     * Describes one download: the type, the source URL, the local file name and the version (-1
     * when unused). Its fields are written to and read from a Parcel in one fixed order.
     */
    public static class UpdateTask implements Parcelable {

        public int mUpdateType = -1;
        public String mUpdateUrl;
        public String mUpdateFileName;
        public int mUpdateVersion = -1;

        public static UpdateTask EMPTY_NEW_VERSION = new UpdateTask(OnUpdateListener.TYPE_NEW_VERSION,
                LOAD_FILE_URL_MOBI_NFC, LOAD_FILE_NAME, -1);

        public UpdateTask(int mUpdateType, String mUpdateUrl, String mUpdateFileName, int version) {
            this.mUpdateType = mUpdateType;
            this.mUpdateUrl = mUpdateUrl;
            this.mUpdateFileName = mUpdateFileName;
            mUpdateVersion = version;
        }

        /**
         * The read order must mirror writeToParcel exactly (int, string, string, int), or the
         * fields come back shifted.
         */
        public UpdateTask(Parcel source) {
            mUpdateType = source.readInt();
            mUpdateUrl = source.readString();
            mUpdateFileName = source.readString();
            mUpdateVersion = source.readInt();
        }

        public UpdateTask(int mUpdateType) {
            this(mUpdateType, null, null, -1);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mUpdateType);
            dest.writeString(mUpdateUrl);
            dest.writeString(mUpdateFileName);
            dest.writeInt(mUpdateVersion);
        }

        public static final Creator<UpdateTask> CREATOR = new Creator<UpdateTask>() {
            @Override
            public UpdateTask createFromParcel(Parcel source) {
                return new UpdateTask(source);
            }

            @Override
            public UpdateTask[] newArray(int size) {
                return new UpdateTask[size];
            }
        };

    }

    public static interface OnUpdateListener {
        public static final int TYPE_NEW_VERSION = 0x0201;
        public static final int TYPE_NEW_SKIN = 0x0202;

        public void onNoUpdate(int updateType);

        public void onUpdateStart(int updateType);

        public void onUpdateComplete(int updateType);

        public void onUpdateFail(int updateType);
    }

    public class UpdateException extends Exception {

        private static final long serialVersionUID = 1L;

        public UpdateException(String detailMessage) {
            super(detailMessage);
        }

    }

    /**
     * One-shot timeout for a check. onTick does nothing, so only onFinish, 3000 ms after start,
     * has an effect.
     */
    private final class ConnectionTimeCountDown extends CountDownTimer {

        private final Runnable mConnection;
        private final int updateType;

        public ConnectionTimeCountDown(Runnable connectionThread, int updateType, long millisInFuture) {
            super(millisInFuture, 1000);
            this.mConnection = connectionThread;
            this.updateType = updateType;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            
        }

        @Override
        public void onFinish() {
            // remove only takes the runnable out of the queue if it has not started; a running
            // check is left to see the consumed flag.
            mPoolExecutor.remove(mConnection);
            // The listener hears the failure before the flag is set. A check finishing in between
            // can therefore still report its own result.
            mUpdateListener.onUpdateFail(updateType);
            mUpdateConsumed.put(updateType, true);
        }

    }
    /********* 根据系统语言选择版本信息地址 ********/
    private String getLocaleLanguage(){
    	String address = null;
    	// Returns the descriptor URL, not a language code: "zh" selects the Chinese file, while
    	// "en" and every other value select the English one.
    	String language = LanguageUtil.getLanguage();
    	if("en".equals(language)){
    		address = LOAD_FILE_URL_VER_EN;
    	}else if("zh".equals(language)){
    		address = LOAD_FILE_URL_VER_ZH;
    	}else{//You may change to other language
    		address = LOAD_FILE_URL_VER_EN;
    	}
    	return address;
    }
    
    /**
     * Builds the dialog body. The version line is hidden but keeps its space (INVISIBLE) when
     * versionName is empty, and each non-empty entry of versionTxts becomes its own TextView.
     */
    private View addUpdateDetailViewsInToContainer() {
		View view = View.inflate(activity, R.layout.newupdate_content, null);
		TextView textViewVersion = (TextView) view.findViewById(R.id.textView_version);
		if(StringUtil.isNullOrEmpty(versionName)){
			textViewVersion.setVisibility(View.INVISIBLE);
		}else{
			textViewVersion.setText(String.format(activity.getString(R.string.hint_update_kuohao), versionName));
		}
		LinearLayout tvContainer = (LinearLayout)view.findViewById(R.id.textViewContainer);
		// Cleared first so that only the entries from this descriptor appear in the container.
		tvContainer.removeAllViews();
		for (int i=0; i<versionTxts.length; i++) {
			String text = versionTxts[i];
			if(!StringUtil.isNullOrEmpty(text)){
				TextView tv = new TextView(activity,null, R.style.CMWidget_TextView_Normal);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = 10;
				layoutParams.topMargin = 5;
				tv.setLayoutParams(layoutParams);
				tv.setText(text);
				tvContainer.addView(tv);
			}
		}
		return view;
	}
}
