/*
 * Turns an uncaught exception into an error report and, if the main thread crashed, ends the app.
 * uncaughtException renders the stack trace to text. collectApplicationInfo then appends version
 * and system details into sb. handleException uses sb as the body of a mail intent, offered
 * through an error notification. When the thread id is 1, the process is also torn down; other
 * threads only produce the report.
 */
package com.ixlerio.ihome.tools;

import android.content.Intent;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.util.MailUtil;
import com.ixlerio.ihome.util.VersionUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 */
public class UEHandler implements Thread.UncaughtExceptionHandler {
	private MainApplication app;

	/**
	 * Rebuilt on every crash by collectApplicationInfo and read afterwards by handleException, so
	 * it always holds the most recent report.
	 */
	private StringBuffer sb;

	public UEHandler(MainApplication app) {
		this.app = app;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		// Stays null if rendering the trace throws; StringBuffer.append then writes the text
		// "null" as the trace part of the report.
		String errorInfo = null;
		ByteArrayOutputStream baos = null;
		PrintStream printStream = null;
		try {
			baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			ex.printStackTrace(printStream);
			byte[] data = baos.toByteArray();
			// Decoded with the platform default charset, the same one PrintStream used to encode
			// the trace.
			errorInfo = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (printStream != null) {
					printStream.close();
				}
				if (baos != null) {
					baos.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Order matters: handleException reads sb, which only collectApplicationInfo fills.
		collectApplicationInfo(errorInfo);
		this.handleException(thread);
	}

	
	private void collectApplicationInfo(String errorInfo) {
		sb = new StringBuffer();
		sb.append(errorInfo);
		sb.append("\r\n");
		sb.append("----------------------------------------------");
		sb.append("\r\n");
		sb.append(VersionUtil.getVersionInfo());
		sb.append(VersionUtil.getSystemEdition(app));
	}

	
	private void handleException(Thread thread) {

		String mailSubject = "App Error Info["+app.getPackageName()+"]";
		String ticker = app.getString(R.string.notification_error_ticker);
		String title = app.getString(R.string.notification_error_title);
		String content = app.getString(R.string.notification_error_content);
		// The mail intent is built even when no notification is shown.
		Intent intent = MailUtil.mailTo(app, mailSubject, sb.toString());
		// The notification needs a current activity; with none, the report is built but never
		// offered to the user.
		if(app.currActivity != null){
		    app.mBackNotification.showAppErrNotification(intent, R.drawable.notification_alarm,
		            ticker, title, content);
		}

		// 主线程崩溃时结束整个应用
		if (thread.getId() == 1) {
		    app.mBackNotification.cancelNotification(R.string.app_name);
		    app.stopApplication();
		    android.os.Process.killProcess(android.os.Process.myPid());
		    System.exit(0);
		}

	}

}
