/*
 * Manages share recipients for the current gateway. A gallery picks between email addresses
 * (position 0), phone numbers (position 1) and a fixed list of share services (position 2), and
 * one ListView swaps between three adapters to match. Email and phone rows come from
 * app.dbHelper.selectShareInfo keyed by app.gwID; each row is a map whose T_SHARE_CONTENT is shown
 * and whose T_SHARE_ID is used for deletion. Tick state lives in two position-keyed maps that the
 * adapters read and write, and that the check-all and delete actions rewrite. Gallery changes and
 * deletions send message 90, which handleChildMessage answers by rebuilding the view through
 * resetView and redrawing both adapters.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.ui.CustomGallery;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.adapter.ViewHolder;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.GalleryAdapterTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rows shown by PhoneAdapter and EmailAdapter; resetView replaces them with fresh database
	 * queries each time it shows their list.
	 */
	private List<Map> phoneShareList;
	private List<Map> emailShareList;
	/**
	 * Tick state per list position: key i means row i of the matching list, and a missing key
	 * counts as unticked. Each adapter's constructor replaces its map with one false entry per
	 * current row.
	 */
	private Map<Integer, Boolean> isSelectedPhoneMap;
	private Map<Integer, Boolean> isSelectedEmailMap;
	/**
	 * Whether the email list is in the all-ticked state; chooseCheckBox flips it and resetView
	 * uses it to label the right button.
	 */
	private boolean isCheckedEmail;
	private boolean isCheckedPhone;
	private EmailAdapter emailAdapter;
	private PhoneAdapter phoneAdapter;
	/**
	 * Fixed share-service entries built by setupItems and shown at gallery position 2.
	 */
	private List<Map<String, Object>> list;
	private ListViewAdapterForShowShare adapterForShowShare;

	private CustomGallery gallery;
	private ListView mListView;
	private Button button_left;
	private Button button_midle;
	private Button button_right;
	private LinearLayout include_galleryLayout;
	private LinearLayout buttonLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.share);
	}

	@Override
	public void initUi() {
		// Both lists must be loaded before the adapters are built below, because each adapter
		// sizes its selection map from its list in its constructor.
		phoneShareList = app.dbHelper.selectShareInfo("phone", app.gwID);
		emailShareList = app.dbHelper.selectShareInfo("email", app.gwID);
		setupItems();
		buttonLayout = (LinearLayout) findViewById(R.id.include_share_button);
		include_galleryLayout = (LinearLayout) findViewById(R.id.include_share_gallery);
		button_left = (Button) buttonLayout.findViewById(R.id.button_left);
		button_midle = (Button) buttonLayout.findViewById(R.id.button_midle);
		button_right = (Button) buttonLayout.findViewById(R.id.button_right);

		button_left.setText(R.string.operation_add);
		button_midle.setText(R.string.operation_delete);
		button_right.setText(R.string.operation_checkall);

		button_left.setOnClickListener(this);
		button_midle.setOnClickListener(this);
		button_right.setOnClickListener(this);

		gallery = (CustomGallery) include_galleryLayout.findViewById(R.id.gallery1);
		gallery.setAdapter(GalleryAdapterTool.setGalleryAdapterForShare(this));
		mListView = (ListView) findViewById(R.id.listView_share);
		TextView emptyTextView = (TextView) findViewById(R.id.emptyView);
		emptyTextView.setText(R.string.hint_no_data);
		mListView.setEmptyView(emptyTextView);
		adapterForShowShare = new ListViewAdapterForShowShare();
		emailAdapter = new EmailAdapter();
		phoneAdapter = new PhoneAdapter();
		// Email is the starting list, matching gallery position 0.
		mListView.setAdapter(emailAdapter);
		// The selection listener goes on last, once the list view and all three adapters exist,
		// because a selection leads to resetView through message 90.
		doGalleryClick();
	}

	/**
	 * Each entry maps "img" to a drawable id and "name" to a string resource id, which
	 * ListViewAdapterForShowShare resolves with getText; the add order is the row order.
	 */
	private void setupItems() {
		list = new ArrayList<Map<String, Object>>();

		Map<String, Object> sina = new HashMap<String, Object>();
		sina.put("img", R.drawable.op_001);
		sina.put("name", R.string.more_share_sina);

		Map<String, Object> renren = new HashMap<String, Object>();
		renren.put("img", R.drawable.op_002);
		renren.put("name", R.string.more_share_renren);

		Map<String, Object> qqzone = new HashMap<String, Object>();
		qqzone.put("img", R.drawable.op_003);
		qqzone.put("name", R.string.more_share_qzone);

		Map<String, Object> souhu = new HashMap<String, Object>();
		souhu.put("img", R.drawable.op_004);
		souhu.put("name", R.string.more_share_souhu);

		Map<String, Object> wangyi = new HashMap<String, Object>();
		wangyi.put("img", R.drawable.op_005);
		wangyi.put("name", R.string.more_share_163);

		list.add(sina);
		list.add(renren);
		list.add(qqzone);
		list.add(souhu);
		list.add(wangyi);
	}

	@Override
	public boolean isHomeIconBack() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == button_left) {
			// Add: shows a dialog built around the input view from setUpEditext, handing it
			// app.childHandler.
			CustomDialogShow.showCustomViewDialog(this, 0, R.string.operation_modify_share, R.string.operation_sure, R.string.operation_cancle, app.childHandler,
					setUpEditext(), "Edit", true, false, false);
		} else if (v == button_midle) {
			// Deletes the rows ticked in the visible list. Message 90 then makes
			// handleChildMessage re-query the lists via resetView, so the deleted rows disappear.
			deleteFromAdapter();
			app.childHandler.sendEmptyMessage(90);
		} else if (v == button_right) {
			// Toggles all ticks in the visible list.
			chooseCheckBox();
		}
	}

	/**
	 * Builds the add dialog's single input field and adapts its hint and keyboard to the list in
	 * view. Position 0 asks for an email with a text keyboard and position 1 asks for a phone
	 * number with a phone keyboard; any other position keeps the layout's defaults.
	 */
	private View setUpEditext() {
		EditText info;
		View view = View.inflate(this, R.layout.share_content_phone, null);
		info = (EditText) view.findViewById(R.id.editText_phonenum);
		if (mSaveGalleryPosition == 0) {
			info.setHint(getString(R.string.hint_input_email));
			info.setRawInputType(InputType.TYPE_CLASS_TEXT);
		} else if (mSaveGalleryPosition == 1) {
			info.setHint(getString(R.string.hint_input_phone));
			info.setRawInputType(InputType.TYPE_CLASS_PHONE);
		}
		return view;
	}

	@Override
	public void doGalleryClick() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The stored position decides which list setUpEditext, resetView,
				// deleteFromAdapter and chooseCheckBox act on.
				mSaveGalleryPosition = position;
				getMessageAction().sendMessage(90);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Swaps the list view to the adapter for the current gallery position and sets up the buttons
	 * to suit. Positions 0 and 1 re-query their list from the database before attaching it, so the
	 * count read afterwards reflects deletions. Any position other than 1 or 2 falls to the email
	 * branch.
	 */
	private void resetView() {

		if (mSaveGalleryPosition == 2) {
			// Service list: only the right button stays, relabelled; add and delete are hidden.
			button_right.setEnabled(true);
			button_right.setText(R.string.more_share_using);
			mListView.setAdapter(adapterForShowShare);

			button_left.setVisibility(View.GONE);
			button_midle.setVisibility(View.GONE);
		} else {
			if (mSaveGalleryPosition == 1) {
				// The check-all label follows the stored flag, so it is kept when the user
				// switches between lists.
				if (isCheckedPhone) {
					button_right.setText(R.string.operation_discheckall);
				} else {
					button_right.setText(R.string.operation_checkall);

				}
				phoneShareList = app.dbHelper.selectShareInfo("phone", app.gwID);
				mListView.setAdapter(phoneAdapter);

				// With no rows, check-all would change nothing, so the button is disabled.
				if (phoneAdapter.getCount() == 0) {
					button_right.setEnabled(false);
				} else {
					button_right.setEnabled(true);
				}

				button_left.setVisibility(View.VISIBLE);
				button_midle.setVisibility(View.VISIBLE);
			} else {
				if (isCheckedEmail) {
					button_right.setText(R.string.operation_discheckall);
				} else {
					button_right.setText(R.string.operation_checkall);
				}
				emailShareList = app.dbHelper.selectShareInfo("email", app.gwID);
				mListView.setAdapter(emailAdapter);

				if (emailAdapter.getCount() == 0) {
					button_right.setEnabled(false);
				} else {
					button_right.setEnabled(true);
				}

				button_left.setVisibility(View.VISIBLE);
				button_midle.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Positions other than 0 and 1 delete nothing.
	 */
	private void deleteFromAdapter() {
		if (mSaveGalleryPosition == 0) {
			delFromEmail();
		} else if (mSaveGalleryPosition == 1) {
			delFromPhone();
		}
	}

	/**
	 * Selection keys are list positions, so key i deletes row i of emailShareList by its
	 * T_SHARE_ID. The ticks are cleared after, as the rows move up.
	 */
	private void delFromEmail() {
		for (int i = 0; emailShareList != null && i < emailShareList.size(); i++) {
			if (Boolean.TRUE.equals(isSelectedEmailMap.get(i))) {
				app.dbHelper.deleteFromShare(StringUtil.toInteger(emailShareList.get(i).get("T_SHARE_ID")));
			}
		}
		isSelectedEmailMap.clear();
	}

	private void delFromPhone() {
		for (int i = 0; phoneShareList != null && i < phoneShareList.size(); i++) {
			if (Boolean.TRUE.equals(isSelectedPhoneMap.get(i))) {
				app.dbHelper.deleteFromShare(StringUtil.toInteger(phoneShareList.get(i).get("T_SHARE_ID")));
			}
		}
		isSelectedPhoneMap.clear();
	}

	/**
	 * Sets every row's key to true and relabels the right button to uncheck-all. With zero rows
	 * neither the map nor the label changes. For example, 3 rows give keys 0, 1 and 2, all true.
	 */
	private void makeAllCheckBoxChecked(BaseAdapter baseAdapter, Map<Integer, Boolean> isSelectedMap, boolean isCheckAll) {
		int length = baseAdapter.getCount();
		if (length != 0) {
			for (int i = 0; i < length; i++) {
				isSelectedMap.put(i, true);
			}
			button_right.setText(getText(R.string.operation_discheckall));
		}
	}

	/**
	 * Mirror of makeAllCheckBoxChecked: sets every key to false and restores the check-all label,
	 * and does nothing when there are zero rows.
	 */
	private void makeAllCheckBoxNotChecked(BaseAdapter baseAdapter, Map<Integer, Boolean> isSelectedMap, boolean isCheckAll) {
		int length = baseAdapter.getCount();
		if (length != 0) {
			for (int i = 0; i < length; i++) {
				isSelectedMap.put(i, false);
			}
			button_right.setText(getText(R.string.operation_checkall));
		}
	}

	/**
	 * The flag is flipped only when the list has rows, the same condition under which the make-all
	 * helpers change the label, so the flag and the label stay in step. notifyDataSetChanged
	 * redraws the rows so their check boxes read the new map values.
	 */
	private void chooseCheckBox() {
		if (mSaveGalleryPosition == 0) {
			if (isCheckedEmail) {
				makeAllCheckBoxNotChecked(emailAdapter, isSelectedEmailMap, isCheckedEmail);
			} else {
				makeAllCheckBoxChecked(emailAdapter, isSelectedEmailMap, isCheckedEmail);
			}
			if (emailAdapter.getCount() != 0) {
				isCheckedEmail = !isCheckedEmail;
			}
			emailAdapter.notifyDataSetChanged();
		} else if (mSaveGalleryPosition == 1) {
			if (isCheckedPhone) {
				makeAllCheckBoxNotChecked(phoneAdapter, isSelectedPhoneMap, isCheckedPhone);
			} else {
				makeAllCheckBoxChecked(phoneAdapter, isSelectedPhoneMap, isCheckedPhone);
			}
			if (phoneAdapter.getCount() != 0) {
				isCheckedPhone = !isCheckedPhone;
			}
			phoneAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleChildMessage(Message msg) {

		switch (msg.what) {

		// Message 90: rebuild the visible list and buttons, then redraw both adapters.
		case 90:
			resetView();
			emailAdapter.notifyDataSetChanged();
			phoneAdapter.notifyDataSetChanged();
			break;

		// Message 94: redraw only, without re-querying the database.
		case 94:
			emailAdapter.notifyDataSetChanged();
			phoneAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the fixed service entries; rows use share_listitem and only the name text is filled
	 * in.
	 */
	public class ListViewAdapterForShowShare extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the ViewHolder stored in a recycled row's tag, and inflates and tags a new
			// row only when no view is passed in.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ShareActivity.this, R.layout.share_listitem, null);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.textView_msg);
				viewHolder.checkBox_chakan = (CheckBox) convertView.findViewById(R.id.checkBox_msg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The "name" value is a string resource id, so it is cast to Integer and resolved
			// through getText.
			viewHolder.nameTextView.setText(getText((Integer) list.get(position).get("name")));
			return convertView;
		}

	}

	/**
	 * Email rows: shows each row's T_SHARE_CONTENT with a check box bound to isSelectedEmailMap by
	 * position.
	 */
	public class EmailAdapter extends BaseAdapter {

		public EmailAdapter() {
			initMap();
		}

		/**
		 * Replaces the outer isSelectedEmailMap, so building a new adapter discards any ticks. A
		 * null list leaves the map empty, which reads as all unticked.
		 */
		private void initMap() {
			isSelectedEmailMap = new HashMap<Integer, Boolean>();
			if (emailShareList != null) {
				for (int i = 0; i < emailShareList.size(); i++) {
					isSelectedEmailMap.put(i, false);
				}
			}
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView shows its empty view.
			return emailShareList == null ? 0 : emailShareList.size();
		}

		@Override
		public Object getItem(int position) {
			return emailShareList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ShareActivity.this, R.layout.message_listitem, null);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.textView_msg);
				viewHolder.checkBox_chakan = (CheckBox) convertView.findViewById(R.id.checkBox_msg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// String.valueOf turns a missing T_SHARE_CONTENT into the text "null" rather than
			// throwing.
			viewHolder.nameTextView.setText(String.valueOf(emailShareList.get(position).get("T_SHARE_CONTENT")));
			// The listener is replaced before setChecked runs. On a recycled row the old listener
			// still captures the previous position, so setting the state first would write this
			// row's tick into that other key. Replacing the listener first means setChecked only
			// rewrites this row's own value.
			viewHolder.checkBox_chakan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isSelectedEmailMap.put(position, isChecked);
				}
			});

			// With no entry for this position, the row is shown unticked.
			viewHolder.checkBox_chakan.setChecked(isSelectedEmailMap != null && Boolean.TRUE.equals(isSelectedEmailMap.get(position)));
			return convertView;
		}

	}

	/**
	 * Phone counterpart of EmailAdapter, backed by phoneShareList and isSelectedPhoneMap, with the
	 * same row layout and tick handling.
	 */
	public class PhoneAdapter extends BaseAdapter {

		public PhoneAdapter() {
			initMap();
		}

		private void initMap() {
			// Same rule as the email map: it is replaced on construction with one false entry per
			// current row, and stays empty when the list is null.
			isSelectedPhoneMap = new HashMap<Integer, Boolean>();
			if (phoneShareList != null) {
				for (int i = 0; i < phoneShareList.size(); i++) {
					isSelectedPhoneMap.put(i, false);
				}
			}
		}

		@Override
		public int getCount() {
			return phoneShareList == null ? 0 : phoneShareList.size();
		}

		@Override
		public Object getItem(int position) {
			return phoneShareList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ShareActivity.this, R.layout.message_listitem, null);
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.textView_msg);
				viewHolder.checkBox_chakan = (CheckBox) convertView.findViewById(R.id.checkBox_msg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.nameTextView.setText(String.valueOf(phoneShareList.get(position).get("T_SHARE_CONTENT")));
			// Set before setChecked for the same reason as in EmailAdapter, so a recycled row
			// never writes into its former position.
			viewHolder.checkBox_chakan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isSelectedPhoneMap.put(position, isChecked);
				}
			});

			viewHolder.checkBox_chakan.setChecked(isSelectedPhoneMap != null && Boolean.TRUE.equals(isSelectedPhoneMap.get(position)));
			return convertView;

		}

	}

}
