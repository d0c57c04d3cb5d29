package com.ixlerio.ihome.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomDialog.Builder;
import com.ixlerio.customview.ui.CustomDialog.MessageListener;
import com.ixlerio.customview.ui.CustomDialog.onDialogClickListener;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.callback.OnDialogClickListener;

/**
 * 构建dialog的方式 <br/>
 * @see {@link BuildDialog#BuildDialog(HandleDialogCmd)}
 */
public class BuildDialog{
	/**
	 * May be null; it is passed unchanged to each OnDialogClickListener built here.
	 */
	private HandleDialogCmd handleDialogCmd;
	
	private BuildDialog(HandleDialogCmd handleDialogCmd){
		this.handleDialogCmd = handleDialogCmd;
	}
	
	/**
	 * Each call returns a new instance; nothing is shared between callers.
	 */
	public static BuildDialog getInstance(HandleDialogCmd handleDialogCmd){
		return new BuildDialog(handleDialogCmd);
	}
	
	/**
	 * Builds with no HandleDialogCmd, so listeners created by this instance get null for it.
	 */
	public static BuildDialog getInstance(){
		return new BuildDialog(null);
	}
	
	/**
	 * One-button dialog whose only button is the confirm label.
	 */
	public Builder makeBuilder(Context context, int icon, int title, int message, boolean singleton){
		return makeBuilder(context, icon, title, message, R.string.operation_sure, 0, 0, null, null, null, null, singleton);
	}
	
	public Builder makeBuilder(Context context, int icon, int title, int message, MessageListener listener, boolean singleton){
		return makeBuilder(context, icon, title, message, R.string.operation_sure, 0, 0, null, null, null, listener, singleton);
	}
	
	/**
	 * Here the fourth int is the positive button label, not a message; no message is set.
	 */
	public Builder makeBuilder(Context context, int icon, int title, int positiveButtonRes, Handler handler, View contentView, 
			String cmd, MessageListener listener, boolean singleton){
		return makeBuilder(context, icon, title, 0, positiveButtonRes, 0, 0, handler, contentView, cmd, listener, singleton);
	}
	
	public Builder makeBuilder(Context context, Drawable icon, String title, String message, boolean singleton){
		return makeBuilder(context, icon, title, message, context.getString(R.string.operation_sure), null, null, null, null, null, null, singleton);
	}
	
	public Builder makeBuilder(Context context, Drawable icon, String title, String button, Handler handler, View contentView, 
			String cmd, MessageListener listener, boolean singleton){
		return makeBuilder(context, icon, title, null, button, null, null, handler, contentView, cmd, listener, singleton);
	}
	
	/**
	 * Two-button dialog with confirm and cancel labels and no middle button.
	 */
	public Builder makeBuilder(Context context, int icon, int title, int message, Handler handler, 
			String cmd, MessageListener listener, boolean singleton){
		return makeBuilder(context, icon, title, message, R.string.operation_sure, R.string.operation_cancle,0,handler, null, cmd, listener, singleton);
	}
	
	/**
	 * Chosen over the MessageListener overload when an OnDialogClickListener is passed; both build
	 * the same dialog.
	 */
	public Builder makeBuilder(Context context, Drawable icon, String title, String message, Handler handler, 
			String cmd, OnDialogClickListener listener, boolean singleton){
		// The empty middle label means no middle button is added.
		return makeBuilder(context, icon, title, message, context.getString(R.string.operation_sure), context.getString(R.string.operation_cancle), "", handler, null, cmd, listener, singleton);
	}
	
	public Builder makeBuilder(Context context, Drawable icon, String title, String message, Handler handler, 
			String cmd, MessageListener listener, boolean singleton){
		return makeBuilder(context, icon, title, message, context.getString(R.string.operation_sure), context.getString(R.string.operation_cancle), "", handler, null, cmd, listener, singleton);
	}
	
	public Builder makeBuilder(Context context, int icon, int title, int positiveButtonRes, int negativeButtonRes, Handler handler, View contentView, 
			String cmd, MessageListener listener, boolean singleton){
		return makeBuilder(context, icon, title, 0, positiveButtonRes, negativeButtonRes, 0, handler, contentView, cmd, listener, singleton);
	}
	
	/**
	 * Resource overload: 0 in icon, title, message or any button means that part is left out.
	 * Every button gets the same listener, and dialogs always close on click.
	 */
	public Builder makeBuilder(Context context, int icon, int title, int message, int positiveButtonRes, 
			int negativeButtonRes, int midleButtonRes, Handler handler, View contentView, String cmd, MessageListener listener, boolean singleton){
		Builder mBuilder = new Builder(context);
		if (icon != 0) 	mBuilder.setIcon(icon);
		if (title != 0)	mBuilder.setTitle(title);
		if (message != 0)	mBuilder.setMessage(message);
		mBuilder.setAutoDismiss(true);
		mBuilder.setSingleton(singleton);
		if (contentView != null)	mBuilder.setContentView(contentView);
		// Buttons are added only when given, so any mix of one, two or three buttons can be built.
		if (midleButtonRes != 0) mBuilder.setMiddleButton(midleButtonRes, new onDialogClickListener(0, listener));
		if (positiveButtonRes != 0) mBuilder.setPositiveButton(positiveButtonRes, new onDialogClickListener(0, listener));
		if (negativeButtonRes != 0) mBuilder.setNegativeButton(negativeButtonRes, new onDialogClickListener(0, listener));
		 
		return mBuilder;
	}
	
	/**
	 * String overload: a null or empty string leaves that part out, and a null icon or content
	 * view is skipped. Every button shares the same listener.
	 */
	public Builder makeBuilder(Context context, Drawable icon, String title, String message, 
			String positiveButtonStr, String negativeButtonStr, String midleButtonStr, Handler handler, View contentView, String cmd, MessageListener listener, boolean singleton){
		Builder mBuilder = new Builder(context);
		if (icon != null)	mBuilder.setIcon(icon);
		if (!StringUtil.isNullOrEmpty(title)) 	mBuilder.setTitle(title);
		if (!StringUtil.isNullOrEmpty(message)) mBuilder.setMessage(message);
		mBuilder.setAutoDismiss(true);
		mBuilder.setSingleton(singleton);
		if (contentView != null)	mBuilder.setContentView(contentView);
		if (!StringUtil.isNullOrEmpty(midleButtonStr)) mBuilder.setMiddleButton(midleButtonStr, new onDialogClickListener(0, listener));
		if (!StringUtil.isNullOrEmpty(positiveButtonStr)) mBuilder.setPositiveButton(positiveButtonStr, new onDialogClickListener(0, listener));
		if (!StringUtil.isNullOrEmpty(negativeButtonStr)) mBuilder.setNegativeButton(negativeButtonStr, new onDialogClickListener(0, listener));
		 
		return mBuilder;
	}
	
	/**
	 * 一个按钮不带View
	 * @param context
	 * @param iconRes	如果不使用则填入0
	 * @param titleRes	如果不使用则填入0
	 * @param messRes	如果不使用则填入0
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void oneBtnNoViewDialog(Context context, int iconRes, int titleRes, int messRes, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		makeBuilder(context, iconRes, titleRes, messRes, singleton).create(cancelOutSide, hasFramework).show();
	}
	
	/**
	 * 一个按钮带View
	 * @param context
	 * @param iconRes	如果不使用则填入0
	 * @param titleRes	如果不使用则填入0
	 * @param contentView	内容View
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void oneBtnViewDialog(Context context, int iconRes, int titleRes, Handler handler, View contentView, 
			String cmd, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		// The click listener gets the handler, view and cmd so it can act on the content view when
		// the button is pressed.
		OnDialogClickListener clickListener = new OnDialogClickListener(context, handler, contentView, cmd, handleDialogCmd);
		Builder mBuilder = makeBuilder(context, iconRes, titleRes, R.string.operation_sure, handler, 
				contentView, cmd, clickListener, singleton);
		mBuilder.create(cancelOutSide, hasFramework).show();
	}
	
	/**
	 * 一个按钮不带View
	 * @param context
	 * @param iconDrawable	如果不使用则填入null
	 * @param titleStr	如果不使用则填入NULL
	 * @param messStr	如果不使用则填入NULL
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void oneBtnNoViewDialog(Context context, Drawable iconDrawable, String titleStr, String messStr, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		makeBuilder(context, iconDrawable, titleStr, messStr, singleton).create(cancelOutSide, hasFramework).show();
	}
	
	/**
	 * 一个按钮带View
	 * @param context
	 * @param iconDrawable	如果不使用则填入null
	 * @param titleStr	如果不使用则填入NULL
	 * @param contentView	内容View
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void oneBtnViewDialog(Context context,Drawable iconDrawable, String titleStr, Handler handler, View contentView, 
			String cmd, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		OnDialogClickListener clickListener = new OnDialogClickListener(context, handler, contentView, cmd, handleDialogCmd);
		Builder mBuilder = makeBuilder(context, iconDrawable, titleStr, context.getString(R.string.operation_sure), handler, 
				contentView, cmd, clickListener, singleton);
		mBuilder.create(cancelOutSide, hasFramework).show();
	}
	
	/**
	 * 两个按钮不带View
	 * @param context
	 * @param iconRes	如果不使用则填入0
	 * @param titleRes	如果不使用则填入0
	 * @param messRes	如果不使用则填入0
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void twoBtnNoViewDialog(Context context, int iconRes, int titleRes, int messRes, Handler handler,
			String cmd, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		// No content view is passed, so the listener gets null for it.
		OnDialogClickListener clickListener = new OnDialogClickListener(context, handler, null, cmd, handleDialogCmd);
		makeBuilder(context, iconRes, titleRes, messRes, handler, cmd, clickListener, singleton).create(cancelOutSide, hasFramework).show();
	}
	
	/**
	 * 两个按钮不带View
	 * @param context
	 * @param iconDrawable	图标资源，如果不使用则填入null
	 * @param titleStr	如果不使用则填入NULL
	 * @param messStr	如果不使用则填入NULL
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void twoBtnNoViewDialog(Context context, Drawable iconDrawable, String titleStr, 
			String messStr, Handler handler, String cmd, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		OnDialogClickListener clickListener = new OnDialogClickListener(context, handler, null, cmd, handleDialogCmd);
		// Shows confirm and cancel buttons with the default labels.
		Builder mBuilder = makeBuilder(context, iconDrawable, titleStr, messStr, handler, cmd, clickListener, singleton);
		mBuilder.create(cancelOutSide, hasFramework).show();
	}
	
	/**
	 * 两个按钮不带View
	 * @param context
	 * @param iconDrawable	图标资源，如果不使用则填入null
	 * @param titleStr	如果不使用则填入NULL
	 * @param messStr	如果不使用则填入NULL
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void twoBtnNoViewDialog(Context context, Drawable iconDrawable, String titleStr, String messStr, String okStr, String cancleStr, Handler handler,
			String cmd, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		OnDialogClickListener clickListener = new OnDialogClickListener(context, handler, null, cmd, handleDialogCmd);
		// A null okStr or cancleStr drops that button, so this can show fewer than two buttons.
		Builder mBuilder = makeBuilder(context, iconDrawable, titleStr, messStr, okStr, cancleStr, null, handler, null, cmd, clickListener, singleton);
		mBuilder.create(cancelOutSide, hasFramework).show();
	}
	/**
	 * 两个按钮带view
	 * @param context
	 * @param iconRes	图标资源，如果不使用则填入0
	 * @param titleRes	如果不使用则填入0
	 * @param handler
	 * @param contentView	内容View
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void twoBtnViewDialog(Context context, int iconRes, int titleRes, int yesRes, int noRes, Handler handler,
			View contentView, 	String cmd, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		OnDialogClickListener clickListener = new OnDialogClickListener(context, handler, contentView, cmd, handleDialogCmd);
		// Delegates with a listener built from this instance's HandleDialogCmd.
		twoBtnViewDialog(context, iconRes, titleRes, yesRes, noRes, handler, contentView, cmd, clickListener, cancelOutSide, hasFramework, singleton);
	}
	
	/**
	 * 两个按钮带view
	 * @param context
	 * @param icon	图标资源，如果不使用则填入null
	 * @param titleStr	如果不使用则填入null
	 * @param handler
	 * @param contentView	内容View
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void twoBtnViewDialog(Context context, Drawable icon, String titleStr, String okStr, String 
			cancleStr, Handler handler, View contentView, 	String cmd, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		OnDialogClickListener clickListener = new OnDialogClickListener(context, handler, contentView, cmd, handleDialogCmd);
		Builder mBuilder = makeBuilder(context, icon, titleStr, null, okStr, cancleStr, null, handler, contentView, cmd, clickListener, singleton);
		mBuilder.create(cancelOutSide, hasFramework).show();
	}
	
	/**
	 * 两个按钮带view
	 * @param context
	 * @param iconRes	图标资源，如果不使用则填入0
	 * @param titleRes	如果不使用则填入0
	 * @param yesRes
	 * @param noRes
	 * @param handler
	 * @param contentView	内容View
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param clickListener	自动的消除Dialog,实现MessageListener作出合适的操作就可
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void twoBtnViewDialog(Context context, int iconRes, int titleRes, int yesRes, int noRes, Handler handler,
			View contentView, String cmd, MessageListener clickListener, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		// The caller's listener is used as given; it is not wrapped in an OnDialogClickListener.
		Builder mBuilder = makeBuilder(context, iconRes, titleRes, yesRes, noRes, handler, contentView, cmd, clickListener, singleton);
		mBuilder.create(cancelOutSide, hasFramework).show();
	}
	
	/**
	 * 三个按钮不带View
	 * @param context
	 * @param iconDrawable	图标资源，如果不使用则填入null
	 * @param titleStr	如果不使用则填入NULL
	 * @param messStr	如果不使用则填入NULL
	 * @param sureStr	如果不使用则填入NULL
	 * @param cancleStr	如果不使用则填入NULL
	 * @param middleStr	如果不使用则填入NULL
	 * @param handler
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param clickListener	自动的消除Dialog,实现MessageListener作出合适的操作就可
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void thereBtnNoViewDialog(Context context, Drawable iconDrawable, String titleStr, String messStr, String sureStr, String cancleStr, 
			String middleStr, Handler handler, String cmd, MessageListener clickListener, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		// Any null or empty label drops that button.
		Builder mBuilder = makeBuilder(context, iconDrawable, titleStr, messStr, sureStr, cancleStr, middleStr, handler, null, cmd, clickListener, singleton);
		mBuilder.create(cancelOutSide, hasFramework).show();
	}
	
	/**
	 * 三个按钮带View
	 * @param context
	 * @param iconRes	图标资源，如果不使用则填入0
	 * @param titleRes	如果不使用则填入0
	 * @param sureRes
	 * @param cancleRes
	 * @param middleRes
	 * @param handler
	 * @param contentView	内容View
	 * @param cmd	提供调用HandleDialogCmd的直接方法
	 * @param clickListener	自动的消除Dialog,实现MessageListener作出合适的操作就可
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param singleton	单例模式
	 */
	public void thereBtnViewDialog(Context context, int iconRes, int titleRes, int sureRes, int cancleRes, 
			int middleRes, Handler handler, View contentView, String cmd, MessageListener clickListener, boolean cancelOutSide, boolean hasFramework, boolean singleton){
		// No message is set; the content view fills the body.
		Builder mBuilder = makeBuilder(context, iconRes, titleRes, 0, sureRes, cancleRes, middleRes, handler, contentView, cmd, clickListener, singleton);
		mBuilder.create(cancelOutSide, hasFramework).show();
	}
	
}
