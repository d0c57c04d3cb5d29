/*
 * Lists saved gateway logins in a popup under the gateway ID field, colouring each ID by whether
 * an IP is stored. Each entry can be deleted or picked to fill the login form. The adapter holds
 * the form's ID and password fields and two check buttons, reads remember and auto-login flags
 * from app.mPreference, and reloads the history from app.dbHelper after a delete. setPopupWindow
 * has to be called before any row is clicked, because both click handlers dismiss or resize that
 * popup.
 */
package com.ixlerio.ihome.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.ScreenSize;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;

import java.util.List;

/**
 * 登录网关历史显示适配器
 */
public class ListViewAdapterForLoginHistory extends BaseAdapter {

	private List<GatewayInfo> gwHistorys;

	private final EditText mGwIDEditText;               //网关id输入框
	private final EditText mGwPwdEditText;				//网关密码输入框

	private final CompoundButton mKeepPass;				//记住密码
	private final CompoundButton mAutoSignin;			//自动登录

	private final MainApplication app;
	private final Resources mResources;
	private PopupWindow mPopupWindow;

	public ListViewAdapterForLoginHistory(List<GatewayInfo> gwHistorys, 
			MainApplication app, EditText mGwIDEditText, EditText mGwPwdEditText,
			CompoundButton keepPass, CompoundButton autoSignin) {
		
		this.gwHistorys = gwHistorys;
		this.app = app;
		this.mGwIDEditText = mGwIDEditText;
		this.mGwPwdEditText = mGwPwdEditText;
		mKeepPass = keepPass;
		mAutoSignin = autoSignin;
		mResources = app.getResources();
	}

	/** 刷新适配器数据 */
	public void changeData(List<GatewayInfo> list) {
		this.gwHistorys = list;
		notifyDataSetChanged();
	}
	
	/** 设置要关闭的PopupWindow */
	public void setPopupWindow(PopupWindow popupWindow) {
		this.mPopupWindow = popupWindow;
	}

	@Override
	public int getCount() {
		return (gwHistorys != null && !gwHistorys.isEmpty()) ? gwHistorys
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return gwHistorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The gateway ID is captured per bind, so the delete listener attached below removes the
		// entry drawn at this position.
		final GatewayInfo temp = gwHistorys.get(position);
		final String gwId = temp.getGwID();

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(app, R.layout.login_listitem,
					null);

			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.textView_gwName);
			holder.dataTextView = (TextView) convertView
					.findViewById(R.id.textView_del_gw);
			holder.nameLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_gwHistory);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An empty or missing IP marks the entry as a WAN gateway, drawn orange; an entry with an
		// IP is drawn green.
		boolean isWanGw = StringUtil.isNullOrEmpty(temp.getGwIP());
		
		holder.nameTextView.setTextColor(isWanGw ?
			mResources.getColor(R.color.holo_orange_dark) : 
			mResources.getColor(R.color.holo_green_dark));
		
		// 显示名称
		holder.nameTextView.setText(gwId);

		//清除按钮
		holder.dataTextView.setBackgroundResource(R.drawable.btn_clear_selector);
		// Listeners are attached again on every bind so a recycled row never acts on the entry it
		// showed before.
		holder.dataTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				app.dbHelper.deleteFromLoginHis(gwId);
				
				// After the delete the whole history is read back from the database and replaces
				// the list, so rows and count match what is stored.
				changeData(app.dbHelper.selectLoginHisGwInfo(-1));

				// With no entries left the popup closes. Otherwise, five or more entries cap its
				// height at a third of the screen and one to four let it wrap its content, both at
				// the width of the ID field.
				if (gwHistorys.isEmpty()) {
					mPopupWindow.dismiss();
				}

				if (getCount() >= 5) {
					mPopupWindow.update(mGwIDEditText.getWidth(),
							ScreenSize.screenHeight / 3);

				} else if (getCount() >= 1) {
					mPopupWindow.update(mGwIDEditText.getWidth(),
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}

			}
		});
		holder.nameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry is read again at click time from the current list, which changeData
				// may have replaced since the row was bound.
				final GatewayInfo temp = gwHistorys.get(position);
				final String tempGwID = temp.getGwID();

				mGwIDEditText.setText(tempGwID);

				boolean keepPass = app.mPreference.isRememberChecked(tempGwID);
				boolean autoSignin = app.mPreference.isAutoLoginChecked(tempGwID);

				// The saved password fills the field and its tag only when remembering is on for
				// that gateway; otherwise the field keeps what it held.
				if(keepPass) {
					mGwPwdEditText.setText(temp.getGwPwd());
					mGwPwdEditText.setTag(temp.getGwPwd());
				}

				mKeepPass.setChecked(keepPass);
				mAutoSignin.setChecked(autoSignin);
				
				// Focus moves to the password field just before the popup closes.
				mGwPwdEditText.requestFocus();
				mPopupWindow.dismiss();
			}
		});

		return convertView;
	}
}
