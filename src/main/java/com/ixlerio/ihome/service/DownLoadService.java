/*
 * Downloads one file per start request on its own thread into the update directory, and reports
 * progress, completion or failure to a handler running on a background HandlerThread.
 * onStartCommand turns the Intent extra into a Task, and DownLoadThread's constructor records it
 * in mTasks. The thread then sends codes 84, 82 or 83 through IMessageAction obtained with
 * mServiceHandler. ServiceHandler updates or cancels the progress notification for type 513 tasks,
 * offers installation on completion, saves the version for other types, and shows an error toast.
 * When mTasks empties, the handler quits its looper and stops the service, so onCreate must have
 * set up the handler before any start.
 */
package com.ixlerio.ihome.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.callback.IMessageAction;
import com.ixlerio.ihome.tools.UpdateManger;
import com.ixlerio.ihome.util.FileUtil;
import com.ixlerio.ihome.view.CustomBackNotification;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownLoadService extends Service 
{
	/**
	 * Error codes stored in Task.errorCode and mapped to toast strings in the failure branch; any
	 * code other than the first two falls through to the no-response hint.
	 */
	private static final int EXCEPTION_NO_SD = 0;
	private static final int EXCEPTION_NO_SUCH_FILE = 1;
	private static final int EXCEPTION_SERVER_NO_RESPONSE = 2;

	/**
	 * Intent extra key under which the caller passes an UpdateManger.UpdateTask parcelable.
	 */
	public static final String EXTRA_DOWNLOAD = "EXTRA_DOWNLOAD";

	private final String TAG = DownLoadService.class.getSimpleName();

	/**
	 * Tasks still in progress: each is added in DownLoadThread's constructor and removed by the
	 * handler on completion or failure. The list becoming empty triggers shutdown.
	 */
	private List<Task> mTasks = new ArrayList<Task>();
	private MainApplication mApp;
	private ServiceHandler mServiceHandler;
	private CustomBackNotification mBackNotification;

	/**
	 * * 1,若不在主线程，可通过{@link Looper#getMainLooper()}.得到主界面线程。 ；
	 * 2,若在子线程，可通过{@link Looper#myLooper()}.得到。
	 * */
	public class ServiceHandler extends Handler //Handler的作用是将某个任务切换到指定的线程中去执行
	{
		public ServiceHandler(Looper looper) //looper对象和哪个线程交互，就让此线程处理任务
		{
			super(looper);
		}

		/**通过此方法，将任务切换到绑定的线程中去执行，进而完成线程的切换*/
		@Override
		public void handleMessage(Message msg) 
		{
			// Every handled message carries its Task in obj, set by the sendMessage(code, task)
			// calls in DownLoadThread.
			Task mTask = (Task) msg.obj;
			if (84 == msg.what) //下载中
			{ 
				// notifyProgress is only called for type 513, so only those tasks ever post
				// progress to the notification.
				if (513 == mTask.taskType) 
				{
					mBackNotification.contentViews.setTextViewText(R.id.textView_progress,
							new StringBuilder(String.valueOf(mTask.downProgress)).append("%").toString());
					mBackNotification.contentViews.setProgressBar(R.id.progress_download,
							100, mTask.downProgress,
							false);
					
					//指示灯,默认效果:闪光灯
					mBackNotification.notification.defaults = Notification.DEFAULT_LIGHTS;
					// The string resource id doubles as the notification id, so each update
					// replaces the one notification, and the completion and failure branches
					// cancel it by that id.
					mBackNotification.notificationManager.notify(
							R.string.notification_content_download_progress,
							mBackNotification.notification);

				} 
				
			} else if (82 == msg.what) //接收的消息是下载完成
			{
				mTasks.remove(mTask);
				if (513 == mTask.taskType) 
				{
					mApp.isDownloading = false;
					mBackNotification.notificationManager
							.cancel(R.string.notification_content_download_progress);
					// The list is cleared after the install prompt, so agreeStopService below
					// stops the service even if other tasks were still listed.
					startUpdateActivity(mTask);
					mTasks.clear();
				} 
				else
				{
					// For other task types the downloaded version number is persisted instead of
					// offering installation.
					mApp.mPreference.saveLastSaveImageVersion(mTask.version);
				}
				agreeStopService();
		
			} else if (83 == msg.what) // 失败
			{
				mTasks.remove(mTask);
				if (513 == mTask.taskType) 
				{
					mApp.isDownloading = false;
					mBackNotification.notificationManager
						.cancel(R.string.notification_content_download_progress);
					// Example: errorCode 1 shows hint_no_such_file; errorCode 2, from URL or
					// network errors, shows hint_ser_no_response.
					int strInt = -1;
					if (mTask.errorCode==EXCEPTION_NO_SD) 
					{
						strInt = R.string.hint_no_sdcard;
					} 
					else if(EXCEPTION_NO_SUCH_FILE==mTask.errorCode)
					{
						strInt = R.string.hint_no_such_file;
					}
					else 
					{
						strInt = R.string.hint_ser_no_response;
					}
					CustomToast.showToast(getApplicationContext(), getString(strInt), Toast.LENGTH_LONG,true);
				} 
				agreeStopService();
			}
		}

		/**任务队列中已没有任务时，退出Looper并停止服务*/
		void agreeStopService() 
		{
			// Called after every completion or failure. With two tasks listed, the first to finish
			// leaves one entry and the service keeps running.
			if (mTasks.isEmpty())
			  {
				// The looper is quit only once no task remains, since messages still queued on it
				// would be dropped.
				mServiceHandler.getLooper().quit(); //所有任务异步处理完毕，即现在任务队列没有东西了，就先退出Looper，再退出服务。
				DownLoadService.this.stopSelf(); //退出服务
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	//服务首次创建时调用
	@Override
	public void onCreate() 
	{
		mApp = (MainApplication) getApplication();
		// onCreate runs once per service instance, so all tasks share this one handler thread.
		HandlerThread handlerThread = new HandlerThread("HandlerThread$" + DownLoadService.class.getSimpleName());
		handlerThread.start(); //开始运行，运行的过程中保证消息循环，此时启动这个service后台子线程。
		mServiceHandler = new ServiceHandler(handlerThread.getLooper());//当处理到ServiceHandler.handleMessage()时，切换到此线程处理任务。
		/*
		 * HandlerThread本质上是开启一个子线程，
		 * 并将它自身带有的Looper对象赋值给一个Handler对象，
		 * 这样耗时的消息处理不会阻塞主线程。*/
		super.onCreate();	
	}
	
	//第一次、第N次 启动此服务 都将走这个方法
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// The Task is built and added to mTasks on the calling thread, before run begins.
		DownLoadThread mDownLoadThread = new DownLoadThread(getLoadFileTask(intent));
		mDownLoadThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	private Task getLoadFileTask(Intent intent) 
	{
		Task mTask = null; 
		// A null intent or a missing extra yields a task built from EMPTY_NEW_VERSION, so the
		// thread always gets a non-null Task.
		if (null == intent) 
		{
			mTask = new Task(UpdateManger.UpdateTask.EMPTY_NEW_VERSION);
			return mTask;
		} else 
		{
			UpdateManger.UpdateTask updateTask = intent.getParcelableExtra(EXTRA_DOWNLOAD);
			if (null == updateTask) 
			{
				mTask = new Task(UpdateManger.UpdateTask.EMPTY_NEW_VERSION);
				return mTask;
			}
			mTask = new Task(updateTask);
		}
		return mTask;
	}

	/** 下载完成后，通过通知提供安装入口 */
	private void startUpdateActivity(Task task) 
	{
		Intent installHelper = new Intent(Intent.ACTION_VIEW);
		// taskFile is the path the download wrote to; the APK MIME type lets the viewing activity
		// offer installation.
		installHelper.setDataAndType(Uri.fromFile(task.taskFile),
				"application/vnd.android.package-archive");
		// The install intent is attached to a completion notification rather than launched
		// directly.
		mBackNotification.showDowloadOkNotificaton(installHelper, 0,
				getString(R.string.notification_content_download_ok),
				getString(R.string.notification_content_download_ok),
				getString(R.string.notification_content_download_click));
	}

	/** 下载的多任务描述 */
	private final class Task 
	{
		/** 用于识别是谁要下载  */
		private final int taskType; 
		private final String taskUrl;
		private final File taskFile;
		/** 更新的版本号 */
		private int version;
		/**
		 * The last percentage posted, 0 until notifyProgress reports a step. It is written by the
		 * download thread and read by the handler.
		 */
		private int downProgress;
		private int errorCode;

		public Task(UpdateManger.UpdateTask updateTask) 
		{
			taskType = updateTask.mUpdateType;
			taskUrl = updateTask.mUpdateUrl;
			// Only the last path segment of mUpdateFileName is kept, so "a/b/app.apk" is saved as
			// app.apk under FileUtil.getUpdatePath().
			taskFile = new File(FileUtil.getUpdatePath(),new File(updateTask.mUpdateFileName).getName());
			version = updateTask.mUpdateVersion;
		}


		@Override
		public String toString() 
		{
			 
			return "\t taskType:[ "	+ taskType + " ], taskUrl:[ " + taskUrl
					+ " ], taskFile:[ " + taskFile.toString() +" ]";
		}

	}
	/**下载进度*/
	private final class TaskProgress 
	{
		/**
		 * Running count of bytes read so far; percent is recomputed from it after each chunk.
		 */
		int currentSize;

		final long totalSize;
		int percent;

		public TaskProgress(long total) 
		{
			totalSize = total;
		}
	}

	public class DownLoadThread extends Thread 
	{
		private Task mTask;
		private IMessageAction mMessageAction;

		public DownLoadThread(Task task) 
		{
			super(DownLoadService.class.getSimpleName() + "^"	+ task.toString());
			mTask = task;
			mTasks.add(task);
			// Each type 513 task creates and shows a new progress notification, and
			// mBackNotification then holds the most recent one.
			if (513 == mTask.taskType) 
			{
				mBackNotification = new CustomBackNotification(getApplicationContext());
				mBackNotification.showDownloadNotification();
			}
			// Messages are routed to mServiceHandler, which onCreate must already have set.
			mMessageAction = IMessageAction.getInstance(mServiceHandler);
		}

		@Override
		public void run() 
		{
			// Without mounted external storage no connection is attempted, and the failure goes
			// straight to the handler with EXCEPTION_NO_SD.
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) 
			{
				mTask.errorCode = EXCEPTION_NO_SD;
				mMessageAction.sendMessage(83,mTask);
			} 
			else 
			{
				startDonwLoadFile();
			}
		}

		private void startDonwLoadFile() 
		{
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection httpUrlCon;
			try 
			{
				httpUrlCon = (HttpURLConnection) new URL(mTask.taskUrl).openConnection();
			    // 2.5 s to connect and 5 s between reads. A timeout raises an IOException, which
			    // is reported as no response.
			    httpUrlCon.setConnectTimeout(2500);
				httpUrlCon.setReadTimeout(5000); 
				httpUrlCon.setUseCaches(false); 
				httpUrlCon.connect(); //打开连接
				is = httpUrlCon.getInputStream();
				fos = new FileOutputStream(mTask.taskFile);
				
				// The size from the response header is the denominator for the percentage in
				// notifyProgress.
				long totalSize = httpUrlCon.getContentLength();
				byte[] buf = new byte[1024];
				int readCount = -1;
				TaskProgress taskProgress = new TaskProgress(totalSize);
				// Copies in 1024-byte chunks until end of stream, writing each chunk before
				// counting it toward progress.
				while ((readCount = is.read(buf)) != -1) 
				{
					fos.write(buf, 0, readCount);
					if (513 == mTask.taskType) 
					{
						notifyProgress(taskProgress, readCount);
					}
				}
				fos.flush();
				fos.close();
				is.close();
				httpUrlCon.disconnect();
				// Completion is reported only after the streams are closed, so the install prompt
				// points at a finished file.
				mMessageAction.sendMessage(82, mTask);
			} catch (FileNotFoundException e) 
			{
				mTask.errorCode = EXCEPTION_NO_SUCH_FILE;
				mMessageAction.sendMessage(83,mTask);
				e.printStackTrace();
			} catch (MalformedURLException e) 
			{
				mTask.errorCode = EXCEPTION_SERVER_NO_RESPONSE;
				mMessageAction.sendMessage(83,mTask);
				e.printStackTrace();
			}catch (IOException e1) 
			{
				mTask.errorCode = EXCEPTION_SERVER_NO_RESPONSE;
				mMessageAction.sendMessage(83,mTask);
				e1.printStackTrace();
			}
		}

		/**简单的处理下载进度*/
		void notifyProgress(TaskProgress taskProgress, int readCount) 
		{
			mApp.isDownloading = true;
			taskProgress.currentSize += readCount;
			// Example: 30720 of 1024000 bytes gives 0.03 * 100 = 3 percent.
			taskProgress.percent = (int) (((double) taskProgress.currentSize / taskProgress.totalSize) * 100);
			// A message is posted only when the percentage has advanced by at least 2 points since
			// the last post. For example, after 0 has been posted, 3 posts, 4 does not, and 5
			// does, which limits notification updates.
			if (taskProgress.percent - mTask.downProgress >= 2) 
			{
				mTask.downProgress = taskProgress.percent;
				mMessageAction.sendMessage(84,mTask);
			}
		}
	}

}
