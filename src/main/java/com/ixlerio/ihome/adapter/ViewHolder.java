/*
 * Holds references to the child views of one list row. It is stored in the row's tag so that
 * adapters can reuse a recycled row without looking up its views again. Each adapter fills only
 * the fields its layout has, and the rest stay null.
 */
package com.ixlerio.ihome.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlerio.customview.ui.Switch;

public class ViewHolder {

	/**
	 * The task sensor rows use nameTextView and areaTextView for the device and area lines. The
	 * speaker record rows use dataTextView as the delete button.
	 */
	public TextView nameTextView;
	public TextView dataTextView;
	public TextView areaTextView;
	public ImageView devIconImageView;
	public LinearLayout customLayout;
	
	public TextView includeUpTextView;
	public TextView includeDownTextView;
	public LinearLayout includeDownLayout;

	public TextView includeMidTextView;
	public LinearLayout includeUpLayout;
	
	//按钮
	public Switch mSwitch;
	public Button button;
	public ImageButton imageButton;
	public LinearLayout valueLayout;
	public LinearLayout nameLayout;
	
	//单选开关
	public RadioGroup radioGroup;
	public RadioButton radioButton;
	
	//自动任务条件
	public CheckBox checkBox_shezhi;//是否设置
	public CheckBox checkBox_kongzhi;//是否控制
	public CheckBox checkBox_chakan;//是否查看
	
	//自动任务执行：时机(自动开启，自动关闭，定时开启，定时关闭)
	public ImageView taskAutoOpen;//自动开启
	public ImageView taskAutoClose;//自动关闭
	public ImageView taskTimerOpen;//定时开启
	public ImageView taskTimerClose;//定时关闭
}
