/*
 * Static helpers that turn a few dialog shapes into calls on one shared BuildDialog: one, two or
 * three buttons, with plain text or a supplied content view, and with the icon and title given
 * either as resource ids or as values. Most methods pass their arguments straight through. The
 * device-setting and IR-forwarder methods work differently. They first resolve the current
 * BaseActivity and MainApplication from the given Context. They then read device data from a Map
 * kept in the tag of an EditText inside the content view. Their MessageListener button callbacks
 * rename devices, send gateway messages through SendMessage, or edit the IR list shown by
 * SetIrCtrlGeneralActivity.
 */
package com.ixlerio.ihome.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomDialog;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.activity.childActivity.SetIrCtrlGeneralActivity;
import com.ixlerio.ihome.adapter.GridViewAdapterForDeviceCategory;
import com.ixlerio.ihome.callback.IMessageAction;
import com.ixlerio.ihome.util.StringMatchUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 工具类，封装了一些已经定义好的Dialog，直接显示即可
 * 
 */
public class CustomDialogShow {
	/**
	 * Created once when the class loads, with a HandleDialogCmd, so every dialog shown through
	 * this class goes through the same builder instance.
	 */
	private static BuildDialog mBuildDialog = BuildDialog
			.getInstance(new HandleDialogCmd());

	/**
	 * 
	 * <p>
	 * 单按钮对话框,适用于纯文本
	 * </p>
	 * 
	 * @param mContext
	 *            指定Context <code>Context</code> ，可以是<code>Application</code>也可以是<code>
	 *            Activity</code>
	 * @param resIdForIcon
	 *            指定要使用的图标或者标题栏为空。使用-1表示没有显示图标。使用0参数，以
	 *            使用系统提供的默认图标
	 * @param resIdForTitle
	 *            资源id表示标题。使用0标题时不显示
	 * @param resIdForMessage
	 *            指定消息。
	 * @param cancelOutSide
	 *            设置为true，如果对话框应取消outsideitself时，否则为false
	 * @param hasFramework
	 *            有没有框,设置为true，如果对话框应该有个边界，否则为false
	 */
	public static void showCustomOneButtonDialog(Context mContext,
			int resIdForIcon, int resIdForTitle, int resIdForMessage,
			boolean cancelOutSide, boolean hasFramework, boolean cancelAll) {
		// Forwards to the no-view one-button builder; it differs from the Drawable/String overload
		// only in that icon, title and message arrive as resource ids.
		mBuildDialog.oneBtnNoViewDialog(mContext, resIdForIcon, resIdForTitle,
				resIdForMessage, cancelOutSide, hasFramework, cancelAll);
	}

	/**
	 * 
	 * <p>
	 * 单按钮对话框,适用于纯文本
	 * </p>
	 * 
	 * @param mContext
	 * @param resIdForIcon
	 * @param resIdForTitle
	 * @param mHandler
	 *            发送消息为 NOT_PROMPT_DIALOG_AGAIN
	 * @param contentView
	 *            复选框视图
	 * @param validationMessage
	 *            要使用的字符串相关联的检查
	 * @param cancelOutSide
	 *            触摸outside itself可以取消对话框
	 * @param hasFramework
	 *            有没有框
	 * @param cancelAll
	 *            同添加DIALOG_LAYER_CTRL_KEY在前端
	 */
	public static void showCustomOneButtonDialog(Context mContext,
			int resIdForIcon, int resIdForTitle, Handler mHandler,
			View contentView, String validationMessage, boolean cancelOutSide,
			boolean hasFramework, boolean cancelAll) {
		// Adds a content view and a Handler to the one-button form, so the builder has a channel
		// to report back on; validationMessage is handed on unchanged.
		mBuildDialog.oneBtnViewDialog(mContext, resIdForIcon, resIdForTitle,
				mHandler, contentView, validationMessage, cancelOutSide,
				hasFramework, cancelAll);
	}

	/**
	 * 
	 * <p>
	 * 单按钮对话框,适用于纯文本
	 * </p>
	 * 
	 * @param mContext
	 * @param drawableForIcon
	 * @param title
	 * @param message
	 * @param cancelOutSide
	 *            触摸outside itself可以取消对话框
	 * @param hasFramework
	 *            有没有框
	 * @param cancelAll
	 *            同添加DIALOG_LAYER_CTRL_KEY在前端
	 */
	public static void showCustomOneButtonDialog(Context mContext,
			Drawable drawableForIcon, String title, String message,
			boolean cancelOutSide, boolean hasFramework, boolean cancelAll) {
		// Same no-view one-button dialog, with the icon and text supplied directly instead of as
		// resource ids.
		mBuildDialog.oneBtnNoViewDialog(mContext, drawableForIcon, title,
				message, cancelOutSide, hasFramework, cancelAll);
	}

	/**
	 * 
	 * <p>
	 * 单按钮对话框,适用于纯文本
	 * </p>
	 * 
	 * @param mContext
	 * @param drawableForIcon
	 * @param title
	 * @param mHandler
	 *            发送消息为 NOT_PROMPT_DIALOG_AGAIN
	 * @param contentView
	 *            复选框视图
	 * @param validationMessage
	 *            要使用的字符串相关联的检查
	 * @param cancelOutSide
	 *            触摸outside itself可以取消对话框
	 * @param hasFramework
	 *            有没有框
	 * @param cancelAll
	 *            同添加DIALOG_LAYER_CTRL_KEY在前端
	 */
	public static void showCustomOneButtonDialog(Context mContext,
			Drawable drawableForIcon, String title, Handler mHandler,
			View contentView, String validationMessage, boolean cancelOutSide,
			boolean hasFramework, boolean cancelAll) {
		// Value-based twin of the resource-id one-button view dialog; all flags pass through
		// untouched.
		mBuildDialog.oneBtnViewDialog(mContext, drawableForIcon, title,
				mHandler, contentView, validationMessage, cancelOutSide,
				hasFramework, cancelAll);
	}

	/**
	 * 
	 * <p>
	 * 两个按钮的自定义对话框，多用于添加，修改设备的输入编辑文本框
	 * </p>
	 * 
	 * @param mContext
	 *            指定Context <code>Context</code> ，可以是<code>Application</code>也可以是<code>
	 *            Activity</code>
	 * @param resIdForIcon
	 *            使用0，以使用系统提供的默认图标
	 * @param resIdForTitle
	 *            0为空
	 * @param resIdForPositiveButton
	 *            指定积极按钮
	 * @param resIdForNegativeButton
	 *            指定消极按钮
	 * @param mHandler
	 *            发送参数
	 * @param contentView
	 *            指定要显示的内容视图
	 * @param validationMessage
	 *            String验证
	 * @param cancelOutSide
	 *            触摸outside itself可以取消对话框
	 * @param hasFramework
	 *            有没有框
	 * @param cancelAll
	 *            同添加DIALOG_LAYER_CTRL_KEY在前端
	 */
	public static void showCustomViewDialog(Context mContext,
			int resIdForIcon, int resIdForTitle, int resIdForPositiveButton,
			int resIdForNegativeButton, Handler mHandler, View contentView,
			String validationMessage,
			boolean cancelOutSide, boolean hasFramework, boolean cancelAll) {
		// Two-button view dialog with resource-id labels; the Handler and validationMessage are
		// passed to the builder rather than used here.
		mBuildDialog.twoBtnViewDialog(mContext, resIdForIcon, resIdForTitle,
				resIdForPositiveButton, resIdForNegativeButton, mHandler,
				contentView, validationMessage,
				cancelOutSide, hasFramework, cancelAll);
	}

	/**
	 * 
	 * <p>
	 * 显示自定义对话框具有两个按钮的视图，有积极的，消极的
	 * </p>
	 * 
	 * @param mContext
	 * @param drawableForIcon
	 * @param title
	 * @param positiveButton
	 *            肯定的按钮
	 * @param negativeButton
	 *            否定按钮
	 * @param mHandler
	 *            发送参数
	 * @param contentView
	 *            包含的视图
	 * @param validationMessage
	 * @param cancelOutSide
	 *            触摸outside itself可以取消对话框
	 * @param hasFramework
	 *            有没有框
	 * @param cancelAll
	 *            同添加DIALOG_LAYER_CTRL_KEY在前端
	 */
	public static void showCustomViewDialog(Context mContext,
			Drawable drawableForIcon, String title, String positiveButton,
			String negativeButton, Handler mHandler, View contentView,
			String validationMessage,
			boolean cancelOutSide, boolean hasFramework, boolean cancelAll) {
		// Value-based twin of the resource-id two-button view dialog; the button labels are plain
		// strings.
		mBuildDialog.twoBtnViewDialog(mContext, drawableForIcon, title,
				positiveButton, negativeButton, mHandler, contentView,
				validationMessage, cancelOutSide,
				hasFramework, cancelAll);
	}

	/**
	 * 
	 * <p>
	 * 非view，只显示提示信息，有两个按钮，一个确定，一个取消
	 * </p>
	 * 
	 * @param mContext
	 *            指定Context <code>Context</code> ，可以是<code>Application</code>也可以是<code>
	 *            Activity</code>
	 * @param drawableForIcon
	 *            使用0，以使用系统提供的默认图标
	 * @param title
	 *            0为空
	 * @param message
	 *            指定要显示的消息，如果drawableForTitle或mTitle不是为空
	 * @param positiveButton
	 *            积极的按钮
	 * @param negativeButton
	 *            否定按钮
	 * @param mHandler
	 *            发送参数
	 * @param validationMessage
	 * @param cancelOutSide
	 *            触摸outside itself可以取消对话框
	 * @param hasFramework
	 *            有没有框
	 * @param cancelAll
	 *            同添加DIALOG_LAYER_CTRL_KEY在前端
	 */
	public static void showCustomTextDialog(Context mContext,
			Drawable drawableForIcon, String title, String message,
			String positiveButton, String negativeButton, Handler mHandler,
			String validationMessage,
			boolean cancelOutSide, boolean hasFramework, boolean cancelAll) {
		// Two-button dialog without a content view; only the message text fills the body.
		mBuildDialog.twoBtnNoViewDialog(mContext, drawableForIcon, title,
				message, positiveButton, negativeButton, mHandler,
				validationMessage, cancelOutSide,
				hasFramework, cancelAll);
	}

	/**
	 * 
	 * <p>
	 * 非view，只显示提示信息，有两个按钮，一个确定，一个取消
	 * </p>
	 * 
	 * @param mContext
	 * @param resIdForIcon
	 * @param resIdForTitle
	 * @param resIdForMessage
	 * @param mHandler
	 *            发送参数
	 * @param validationMessage
	 * @param cancelOutSide
	 *            触摸outside itself可以取消对话框
	 * @param hasFramework
	 *            有没有框
	 * @param cancelAll
	 *            同添加DIALOG_LAYER_CTRL_KEY在前端
	 */
	public static void showCustomTextDialog(Context mContext,
			int resIdForIcon, int resIdForTitle, int resIdForMessage,
			Handler mHandler, String validationMessage, boolean cancelOutSide,
			boolean hasFramework, boolean cancelAll) {
		// Resource-id form of the two-button text dialog; it passes no button labels, so the
		// builder supplies them.
		mBuildDialog.twoBtnNoViewDialog(mContext, resIdForIcon, resIdForTitle,
				resIdForMessage, mHandler, validationMessage, cancelOutSide,
				hasFramework, cancelAll);
	}

	/**
	 * 
	 * <p>
	 * 显示三个按钮的自定义对话框
	 * </p>
	 * 
	 * @param mContext
	 *            指定Context <code>Context</code> ，可以是<code>Application</code>也可以是<code>
	 *            Activity</code>
	 * @param resIdForIcon
	 *            使用0，以使用系统提供的默认图标
	 * @param resIdForTitle
	 *            0为空
	 * @param resIdForMessage
	 *            指定要显示的消息
	 * @param mHandler
	 *            发送参数
	 * @param validationMessage
	 * @param cancelOutSide
	 *            触摸outside itself可以取消对话框
	 * @param hasFramework
	 *            有没有框
	 */
	public static void showCustomThereButtonDialog(Context mContext,
			int resIdForIcon, int resIdForTitle, int resIdForMessage,
			Handler mHandler, String validationMessage, boolean cancelOutSide,
			boolean hasFramework) {
		// Resolves title and message to strings here, then delegates with no icon and cancelAll
		// false; Context.getString throws Resources.NotFoundException for an id that does not
		// exist, so both ids must name real string resources.
		showCustomThereButtonDialog(mContext, null,
				mContext.getString(resIdForTitle),
				mContext.getString(resIdForMessage), mHandler,
				validationMessage, cancelOutSide, hasFramework, false);
	}

	/**
	 * 
	 * <p>
	 * 显示三个按钮的自定义对话框
	 * </p>
	 * 
	 * @param mContext
	 *            指定Context <code>Context</code> ，可以是<code>Application</code>也可以是<code>
	 *            Activity</code>
	 * @param drawableForIcon
	 *            使用0，以使用系统提供的默认图标
	 * @param title
	 *            0为空
	 * @param message
	 *            指定要显示的消息，如果drawableForTitle或mTitle不是为空
	 * @param mHandler
	 *            发送参数
	 * @param validationMessage
	 * @param cancelOutSide
	 *            触摸outside itself可以取消对话框
	 * @param hasFramework
	 *            有没有框
	 * @param cancelAll
	 *            同添加DIALOG_LAYER_CTRL_KEY在前端
	 */
	public static void showCustomThereButtonDialog(final Context mContext,
			Drawable drawableForIcon, String title, String message,
			final Handler mHandler, final String validationMessage,
			boolean cancelOutSide, boolean hasFramework, final boolean cancelAll) {
		// With an Application context the app's current activity is used, and with an Activity
		// context that activity itself; the casts throw ClassCastException unless these are a
		// MainApplication and a BaseActivity, and any other Context leaves the activity null.
		BaseActivity tempActivity = null;
		if (mContext instanceof Application) {
			MainApplication mainApp = (MainApplication) mContext;
			tempActivity = mainApp.currActivity;
		} else if (mContext instanceof Activity) {
			tempActivity = (BaseActivity) mContext;
			MainApplication mainApp = tempActivity.app;
		}
		// Copied into a final local so the anonymous listener below can capture it.
		final BaseActivity activity = tempActivity;

		CustomDialog.MessageListener mMessageListener = new CustomDialog.MessageListener() {

			@Override
			public void onClickPositive(int resultCode, DialogInterface mDialog) {
				// The positive button hands off to a new HandleDialogCmd with no extra data,
				// passing along the caller's Handler and validationMessage.
				new HandleDialogCmd().doSprintThingsBaseCmdType(mContext,
						mDialog, mHandler, null, validationMessage);
			}

			@Override
			public void onClickNegative(int resultCode, DialogInterface mDialog) {

			}

			@Override
			public void onClickNeutral(int resultCode, DialogInterface mDialog) {
				// The neutral button sends the whole task to the back instead of finishing the
				// activity; passing true lets this work even when the activity is not the root of
				// its task.
				activity.moveTaskToBack(true);
			}
		};

		// The button labels are fixed as sure, cancel and background, and the resolved activity,
		// not the raw Context, owns the dialog.
		mBuildDialog.thereBtnNoViewDialog(
				activity,
				drawableForIcon,
				title,
				message,
				mContext.getString(R.string.operation_sure),
				mContext.getString(R.string.operation_cancle),
				mContext.getString(R.string.operation_background), mHandler,
				validationMessage, mMessageListener, cancelOutSide,
				hasFramework, cancelAll);
	}

	/**
	 * 
	 * <p>
	 * 设备设置
	 * </p>
	 * 
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param cancelAll
	 */
	public static void showCustomButtonDialogForDeviceSetting(
			Context context, final View contentView, boolean cancelOutSide,
			boolean hasFramework, boolean cancelAll) {
		// Resolves the Context the same way as above, but also keeps the app, because the
		// callbacks need its demo flag, its network flag and its gateway id.
		BaseActivity tempActivity = null;
		MainApplication tempMainApp = null;
		if (context instanceof Application) {
			tempMainApp = (MainApplication) context;
			tempActivity = tempMainApp.currActivity;
		} else if (context instanceof Activity) {
			tempActivity = (BaseActivity) context;
			tempMainApp = tempActivity.app;
		}
		final MainApplication app = tempMainApp;
		final BaseActivity activity = tempActivity;

		// This anonymous listener reads its fields from contentView once, when it is created. The
		// view must therefore already contain the name EditText with its device Map tag and the
		// four endpoint name fields.
		CustomDialog.MessageListener mMessageListener = new CustomDialog.MessageListener() {
			EditText info = (EditText) contentView
					.findViewById(R.id.editText_phonenum);

			// The tag holds the device record; devId and devType are captured as strings, so a
			// missing key becomes the text "null".
			Map devMap = (Map) info.getTag();
			String devId = String.valueOf(devMap.get("T_DEVICE_ID"));
			String devType = String.valueOf(devMap.get("T_DEVICE_TYPE"));

			EditText ep_1_Name = (EditText) contentView
					.findViewById(R.id.editText_ep_1);
			EditText ep_2_Name = (EditText) contentView
					.findViewById(R.id.editText_ep_2);
			EditText ep_3_Name = (EditText) contentView
					.findViewById(R.id.editText_ep_3);
			EditText ep_4_Name = (EditText) contentView
					.findViewById(R.id.editText_ep_4);

			@Override
			public void onClickPositive(int resultCode, DialogInterface mDialog) {
				// Continues only if StringMatchUtil.checkInputNameIsEmpty returns true for the
				// name field; the dialog and a hint string are passed to that check as well.
				if (StringMatchUtil.checkInputNameIsEmpty(mDialog, info,
						activity.getString(R.string.hint_input_content))) {

					String newName = info.getText().toString().trim();

					// In demo mode the new name is written straight into the shared device Map and
					// message 90 is sent through IMessageAction, and no gateway message goes out.
					if (app.isDemo()) {
						devMap.put("T_DEVICE_NAME", newName);
						IMessageAction.getInstance(app).sendMessage(90);
					} else {
						// With the network flag set, one set-device message is sent per endpoint;
						// without it, a one-button network error dialog is shown instead.
						if (app.isNetWorkCanUse) {

							GridView chooseIcon = (GridView) contentView
									.findViewById(R.id.gridView_choose_icon);
							GridViewAdapterForDeviceCategory adapter = (GridViewAdapterForDeviceCategory) chooseIcon
									.getAdapter();

							// The default category is the activity's saved gallery position as two
							// digits followed by "00"; for example, position 3 gives "0300".
							String category = new StringBuilder(String.format(
									"%02d", activity.mSaveGalleryPosition))
									.append("00").toString();

							// A selection of 0 keeps that default, except for device types 57 and
							// 61, which use "0000". Any other selection n gives "010" followed by
							// n, so 2 gives "0102" and 12 gives "01012". A null adapter keeps the
							// default.
							if (adapter != null) {
								if (adapter.getSelection() == 0) {
									if ("57".equals(devType) || "61".equals(devType)) {
										category = "0000";
									}
								} else {
									category = "010"
											+ String.valueOf(adapter
													.getSelection());
								}
							}

							// T_DEVICE_DATA holds one Map per endpoint, and the endpoints are
							// visited in the map's own iteration order.
							Map epInfosMap = (Map) devMap
									.get("T_DEVICE_DATA");

							Iterator iterator = epInfosMap.values()
									.iterator();

							while (iterator.hasNext()) {

								Map epInfoMap = (Map) iterator
										.next();

								String ep = String.valueOf(epInfoMap
										.get("T_DEVICE_EP"));
								String epType = String.valueOf(epInfoMap
										.get("T_DEVICE_EP_TYPE"));
								// Endpoints 14 to 17 take their names from the four endpoint
								// fields in that order; any other endpoint gets an empty name.
								String epName = "";
								if ("14".equals(ep)) {
									epName = ep_1_Name.getText().toString()
											.trim();
								} else if ("15".equals(ep)) {
									epName = ep_2_Name.getText().toString()
											.trim();
								} else if ("16".equals(ep)) {
									epName = ep_3_Name.getText().toString()
											.trim();
								} else if ("17".equals(ep)) {
									epName = ep_4_Name.getText().toString()
											.trim();
								}

								// Every endpoint message carries the same device name and
								// category; only ep, epType and epName change from one call to the
								// next.
								SendMessage.sendSetDevMsg(app, app.gwID, "2",
										devId, ep, epType, newName, category,
										null, epType, epName, "", true, true);
							}
						} else {
							CustomDialogShow.showCustomOneButtonDialog(
									activity, 0, R.string.operation_title,
									R.string.hint_neterror, true, true, false);
						}
					}
				}
			}

			@Override
			public void onClickNegative(int resultCode, DialogInterface mDialog) {
				// The cancel button only asks HandleDialogCmd to dismiss the dialog; it sends
				// nothing.
				new HandleDialogCmd().letDialogDismiss(mDialog, "boolean", null);
			}

			@Override
			public void onClickNeutral(int resultCode, DialogInterface mDialog) {
			}

		};

		// Shown on the resolved activity with no Handler and no validation message, so results
		// arrive only through the listener above.
		mBuildDialog.twoBtnViewDialog(activity, 0,
				R.string.operation_modify_device, R.string.operation_modify,
				R.string.operation_cancle, null, contentView, null,
				mMessageListener, cancelOutSide, hasFramework, cancelAll);

	}

	/**
	 * 
	 * <p>
	 * 红外转发器
	 * </p>
	 * 
	 * @param cancelOutSide
	 * @param hasFramework
	 * @param cancelAll
	 */
	public static void showCustomThreeButtonDialogForDeviceIr(
			Context context, final View contentView, boolean wantDelete,
			boolean cancelOutSide, boolean hasFramework, boolean cancelAll) {

		// Uses the same Context resolution as the device-setting dialog; the app is needed for the
		// network flag and the gateway id.
		BaseActivity tempActivity = null;
		MainApplication tempMainApp = null;
		if (context instanceof Application) {
			tempMainApp = (MainApplication) context;
			tempActivity = tempMainApp.currActivity;
		} else if (context instanceof Activity) {
			tempActivity = (BaseActivity) context;
			tempMainApp = tempActivity.app;
		}
		final MainApplication app = tempMainApp;
		final BaseActivity activity = tempActivity;

		CustomDialog.MessageListener mMessageListener = new CustomDialog.MessageListener() {
			// The listener casts the resolved activity to SetIrCtrlGeneralActivity and captures
			// its IR list and adapter at creation, so the cast throws right away for any other
			// activity.
			SetIrCtrlGeneralActivity setIrctivity = (SetIrCtrlGeneralActivity) activity;

			List<Map> irList = setIrctivity.irList;

			SetIrCtrlGeneralActivity.GridViewAdapterForDeviceIr adapter = setIrctivity.adapterForIr;

			EditText info = (EditText) contentView
					.findViewById(R.id.editText_phonenum);

			// Renaming writes into this tag Map and then refreshes the adapter from irList; the
			// grid shows the change only if the tag is the same Map object that irList holds.
			@SuppressWarnings("unchecked")
			Map<String, String> tempDevicesMap = (Map<String, String>) info
					.getTag();

			String irId = String.valueOf(tempDevicesMap.get("T_DEVICE_IR_ID"));

			String irEp = String.valueOf(tempDevicesMap.get("T_DEVICE_IR_EP"));

			String irCode = String.valueOf(tempDevicesMap
					.get("T_DEVICE_IR_CODE"));

			// irName is the name as it was when the dialog opened; the buttons compare against
			// this captured value, not against the tag's current value.
			String irName = String.valueOf(tempDevicesMap
					.get("T_DEVICE_IR_NAME"));

			@Override
			public void onClickPositive(int resultCode, DialogInterface mDialog) {
				// The modify button ignores an empty or null name and skips the refresh when the
				// name is unchanged.
				String newName = info.getText().toString();

				if (!StringUtil.isNullOrEmpty(newName)) {

					if (!newName.equals(irName)) {
						tempDevicesMap.put("T_DEVICE_IR_NAME", newName);
						adapter.changeData(irList);
					}
				}
			}

			@Override
			public void onClickNegative(int resultCode, DialogInterface mDialog) {
				// With the network flag set, the study button applies the same rename and then
				// sends a control message with command "22". An empty name skips both steps, and
				// without the network flag an error dialog is shown.
				if (app.isNetWorkCanUse) {

					String newName = info.getText().toString();

					if (!StringUtil.isNullOrEmpty(newName)) {

						if (!newName.equals(irName)) {
							tempDevicesMap.put("T_DEVICE_IR_NAME", newName);
							adapter.changeData(irList);
						}

						// The data is "1" prefixed to the stored IR code; for example, code "05"
						// gives "105".
						String data = "1" + irCode;

						SendMessage.sendControlDevMsg(app, app.gwID, irId,
								irEp, "22", data, true,
								activity.getString(R.string.hint_please_ctrl_irRemote));
					}
				} else {
					CustomDialogShow.showCustomOneButtonDialog(activity, 0,
							R.string.hint_neterror, R.string.hint_neterror,
							true, true, false);
				}
			}

			@Override
			public void onClickNeutral(int resultCode, DialogInterface mDialog) {
				// The third button removes the entry only when the activity's clickPosition is the
				// last index of irList; List.remove uses equals, so it removes the first element
				// equal to the tag Map.
				if (setIrctivity.clickPosition == (irList.size() - 1)) {
					boolean removeData = irList.remove(tempDevicesMap);
					if (removeData) {
						adapter.changeData(irList);
					}
				}
			}
		};

		// 0 is passed for the third button when wantDelete is false; otherwise the third button
		// carries the delete label.
		int thridPosititon = 0;

		if (wantDelete) {
			thridPosititon = R.string.operation_delete;
		}

		mBuildDialog.thereBtnViewDialog(activity, 0,
				R.string.operation_modify_device_ir, R.string.operation_modify,
				R.string.operation_study, thridPosititon, null, contentView,
				null, mMessageListener, cancelOutSide, hasFramework, cancelAll);

	}

}
