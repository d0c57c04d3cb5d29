/*
 * Shows a percent seek bar from 0 to 100 in a focusable popup so a dimmer level can be picked.
 * setOnDimmerLightChangeListener must be called before showPopup, because it builds the popup and
 * reads the starting level from the listener. When the bar is released, the listener receives the
 * new progress, and a message to the internal Handler dismisses the popup. The popup's dismiss
 * listener then reports the final progress through onDimmerWindowHide.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomSeekBar;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.callback.IMessageAction;

public class DimmerLightInfo {
	
	public static  final int MESSAGE_POP_DISMISS = 0;
	private PopupWindow mPopupWindow;
	private OnDimmerLightChangeListener mDimmerLightChangeListener;
	private Context mContext;
	private CustomSeekBar seekBar;
	private String lastProgress;

	public final static String TASK_TYPE_AUTO = "auto";
	public final static String TASK_TYPE_TIME = "time";

	
	public DimmerLightInfo (Context device) {
		mContext = device;
		
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds this object; message 0 (MESSAGE_POP_DISMISS) dismisses the popup.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				mPopupWindow.dismiss();
			}

		}

	};

	private void initPop() {
		lastProgress = mDimmerLightChangeListener.getLastDimmerProgress();
		seekBar = new CustomSeekBar(mContext);
		// Full width and wrapped height; the last argument makes the popup focusable.
		mPopupWindow = new PopupWindow(seekBar, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popview_background));
		mPopupWindow.setOutsideTouchable(false);
		seekBar.setMax(100);
		// Progress is set before the empty fallback below, so the bar gets StringUtil.toInteger of
		// the raw value while the label shows "0" for an empty one.
		seekBar.setProgress(StringUtil.toInteger(lastProgress));
		if (StringUtil.isNullOrEmpty(lastProgress)) {
			lastProgress = "0";
		}
		seekBar.setOnChangedListener(new CustomSeekBar.OnChangeListener() {

			@Override
			public void onStop(CustomSeekBar seekBar) {
				mDimmerLightChangeListener.onDimmerLightChanged(seekBar, seekBar.getProgress());
				// Dismissal is posted to mHandler as MESSAGE_POP_DISMISS rather than called
				// directly, and it then triggers onDimmerWindowHide.
				IMessageAction.getInstance(mHandler).sendMessage(MESSAGE_POP_DISMISS);
			}

			@Override
			public void onStart(CustomSeekBar seekBar) {
			}

			@Override
			public void onChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
			}
		}, CustomSeekBar.CompanyStyle.PERCENT);
		seekBar.setText(lastProgress);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mDimmerLightChangeListener.onDimmerWindowHide(seekBar.getProgress());
			}
		});
	}

	public void setOnDimmerLightChangeListener(OnDimmerLightChangeListener l) {
		this.mDimmerLightChangeListener = l;
		initPop();
	}
	
	/**
	 * Appends a percent sign, so "40" gives "40%".
	 */
	public String getDimmerProgressByData(String data){
		return data + "%";
	}

	public static enum TaskDevType {
		DEV_NORMAL, DEV_IR_CTRL, DEV_DIM_LIGHT,
	}

	public void showPopup(View view) {
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	public interface OnDimmerLightChangeListener {
		void onDimmerLightChanged(CustomSeekBar seekBar, int progress);
		void onDimmerWindowHide(int progress);
		String getLastDimmerProgress();
	}

}
