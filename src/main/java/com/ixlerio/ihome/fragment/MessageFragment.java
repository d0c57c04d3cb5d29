/*
 * Shows the stored messages of one type in a list and lets the user re-sort them by time, type or
 * area, ascending or descending. The type comes from the fragment argument MESSAGE_TYPE, and rows
 * come from a MessageLoader run through the support LoaderManager. Each pairing of sort column and
 * direction has its own loader ID, and this fragment is the callback for all of them. The host
 * MessageActivity sends numbered actions through onGetMsgFromActivity to confirm a delete, delete
 * the rows or reload them. The inner adapter turns each row map into an icon, a name, an area name
 * and a formatted time.
 */
package com.ixlerio.ihome.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.action.AbstractPopWindow;
import com.ixlerio.customview.action.menu.ActionPopMenu;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.activity.childActivity.MessageActivity;
import com.ixlerio.ihome.adapter.ViewHolder;
import com.ixlerio.ihome.loader.MessageLoader;
import com.ixlerio.ihome.tools.CustomDialogShow;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.util.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * 消息中心中的各种消息
 *
 */
public class MessageFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Map>>,
        MessageActivity.OnGetMsgFromActivity {
    /**
     * Argument key for the message type; onCreateLoader, clearAllData and the adapter all read it,
     * so the arguments must hold it before the view is created.
     */
    public static final String MESSAGE_TYPE = "MESSAGE_TYPE";

    private MainApplication app;
    private ListView mListView;
    private ListViewAdapterForShowMsg mAdapterForShowMsg;
    /**
     * ID of the loader last started by restarLoader; it stays -1 until the first query, and action
     * 2 does nothing while it is -1.
     */
    private int mCurrentCheckedID = -1;
    private ActionPopMenu mActionPopMenu;
    private String[] mPopMenus;
    private TextView mDropDownView;
    private CheckBox mSortBox;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = (MainApplication) activity.getApplication();

        // The cast throws ClassCastException unless the host is a MessageActivity; registering
        // here lets the activity push actions to this fragment.
        MessageActivity ma = (MessageActivity) activity;
        ma.setOnGetMsgFromActivity(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUi(view);
        initUiTitle(view);
    }

    private void initUi(View view) {
        mListView = (ListView) view.findViewById(R.id.listView_for_show_device);
        TextView emptyTextView = (TextView) view.findViewById(R.id.emptyView);
        emptyTextView.setText(R.string.hint_no_data);
        mListView.setEmptyView(emptyTextView);
        mAdapterForShowMsg = new ListViewAdapterForShowMsg(getActivity(), null, app);
        mListView.setAdapter(mAdapterForShowMsg);
        LoaderManager.enableDebugLogging(false);
        // ID 4 is time order with the box unchecked, which matches the initial menu selection 0
        // and the unchecked sort box.
        restarLoader(4);
    }

    private void initUiTitle(View view) {
        // The array order must match the case numbers in requeryData, because a menu position is
        // used both as an index here and as the switch value there.
        mPopMenus = new String[]{
                getString(R.string.more_message_order_by_time),
                getString(R.string.more_message_order_by_type),
                getString(R.string.more_message_order_by_area)
        };

        mDropDownView = (TextView) view.findViewById(R.id.textView_column);
        mDropDownView.setOnClickListener(onClickListener);
        mDropDownView.setText(mPopMenus[0]);

        mSortBox = (CheckBox) view.findViewById(R.id.checkBox_sort);
        mSortBox.setOnCheckedChangeListener(onCheckChangeListener);

        mActionPopMenu = new ActionPopMenu(getActivity());
        mActionPopMenu.addItem(mPopMenus);
        mActionPopMenu.setOnActionPopMenuItemSelectListener(onActionPopMenuItemSelectListener);
        // Preselecting item 0 means the checkbox listener reads a valid column even before the
        // user opens the menu.
        mActionPopMenu.setPopMenuSelection(0);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mActionPopMenu.showAsDropDown(view);
        }
    };

    private AbstractPopWindow.OnActionPopMenuItemSelectListener onActionPopMenuItemSelectListener = new AbstractPopWindow.OnActionPopMenuItemSelectListener() {
        @Override
        public void onActionPopMenuItemSelect(int position) {
            mDropDownView.setText(mPopMenus[position]);
            boolean isChecked = mSortBox.isChecked();
            // Example: choosing the third item with the box checked gives position 2, which
            // requeryData turns into loader ID 3.
            requeryData(position, isChecked);
            mActionPopMenu.setPopMenuSelection(position);
            mActionPopMenu.dismiss();
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checkbox toggle keeps the current column and only flips the direction.
            int popMenuItemPos = mActionPopMenu.getPopMenuSelection();
            requeryData(popMenuItemPos, isChecked);
        }
    };

    /**
     * @param position  按什么类型来排序
     * @param isChecked 是不是倒叙
     */
    private void requeryData(int position, boolean isChecked) {
        // IDs encode column and direction: type 0/1, area 2/3 and time 4/5, with the odd ID used
        // when the box is checked. Any other position starts no loader.
        switch (position) {
            case 0: // PopMenus[0] = "Order By Time";
                int loaderID = isChecked ? 5 : 4;
                restarLoader(loaderID);
                break;
            case 1: // PopMenus[1] = "Order By Type";
                loaderID = isChecked ? 1 : 0;
                restarLoader(loaderID);
                break;
            case 2: // PopMenus[2] = "Order By Area";
                loaderID = isChecked ? 3 : 2;
                restarLoader(loaderID);
                break;
        }
    }

    private void restarLoader(int loaderID) {
        // restartLoader drops any existing loader with this ID and builds a new one through
        // onCreateLoader, so each call runs a fresh query.
        getLoaderManager().restartLoader(loaderID, null, this);
        mCurrentCheckedID = loaderID;
    }

    public boolean isEmpty() {
        return mAdapterForShowMsg.getCount() == 0;
    }

    public void clearAllData() {
        // Removes this type's rows for the current gateway, then destroys the active loader so
        // onLoaderReset can clear the adapter without running another query.
        app.dbHelper.deleteFromMsgByGwID(app.gwID, getArguments().getString(MESSAGE_TYPE));
        getLoaderManager().destroyLoader(mCurrentCheckedID);
        // save current time
        app.mPreference.putString("P_KEY_QUERY_ALARM_LAST_DATE",
                String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public Loader<List<Map>> onCreateLoader(int id, Bundle args) {
        // The loader ID is passed on so MessageLoader can pick the sort order from it.
        return new MessageLoader(app, id, getArguments().getString(MESSAGE_TYPE));
    }

    @Override
    public void onLoadFinished(Loader<List<Map>> loader, List<Map> data) {
        // The list may be null; the adapter then reports zero rows and the empty view shows.
        mAdapterForShowMsg.changeData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Map>> loader) {
        mAdapterForShowMsg.changeData(null);
    }

    @Override
    public void onGetMsgFromActivity(int actionId, Message msg) {
        // Action 0 only opens a confirmation dialog, and only when rows exist; the dialog reports
        // through app.childHandler under the tag "DelAllMessage". Action 1 deletes the rows and
        // action 2 reruns the current query.
        if (actionId == 0) {
            if (!isEmpty()) {
                CustomDialogShow.showCustomTextDialog(
                        getActivity(),
                        0,
                        R.string.operation_title,
                        R.string.operation_suredel,
                        app.childHandler,
                        "DelAllMessage",
                        true, true, false);
            }
        } else if (actionId == 1) {
            clearAllData();
        } else if (actionId == 2) {
            if (mCurrentCheckedID != -1) {
                getLoaderManager().restartLoader(mCurrentCheckedID, null, this);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroys every ID in LOADER_IDS, not only the current one, so no sort variant keeps
        // delivering data to a detached fragment.
        int[] idArray = MessageLoader.LOADER_IDS;
        for (int i = 0; i < idArray.length; i++) {
            getLoaderManager().destroyLoader(idArray[i]);
        }
    }

    /*
     * 定义内部类：为消息提供适配器类
     */
    public class ListViewAdapterForShowMsg extends BaseAdapter {
        /**
         * Turns the loader's row maps into list items; listData may be null, which counts as
         * empty.
         */
        private Context context = null;
        private List<Map> listData = null;
        private MainApplication app = null;

        public ListViewAdapterForShowMsg(Context mContext, List<Map> list, MainApplication app) {
            context = mContext;
            listData = list;
            this.app = app;
        }

        public void changeData(List<Map> list) {
            listData = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map map = listData.get(position);

            final String gwId = String.valueOf(map.get("T_MSG_DEV_GW_ID"));
            final String devType = String.valueOf(map.get("T_DEVICE_TYPE"));
            String devName = String.valueOf(map.get("T_DEVICE_NAME"));
            // If the stored name is empty, the default name for the device type is used.
            devName = StringUtil.isNullOrEmpty(devName) ? DeviceTool.getDevDefaultNameByType(context, devType) : devName;
            final int devIcon = DeviceTool.getDevDefaultIcon(String.valueOf(map.get("T_DEVICE_TYPE")), null);
            final String areaId = String.valueOf(map.get("T_DEVICE_AREA_ID"));
            String areaName = null;
            // An empty area ID or "-1" means no area. Otherwise the room is looked up by gateway
            // ID joined to area ID, for example "G1" and "3" give "G13". If no room is found,
            // areaName stays null.
            if (StringUtil.isNullOrEmpty(areaId) || "-1".equals(areaId)) {
                areaName = "";
            } else {
                Map roomMap = app.roomInfoMap.get(gwId + areaId);
                if (roomMap != null) {
                    areaName = String.valueOf(roomMap.get("T_AREA_NAME"));
                }
            }
            // T_MSG_TIME must hold digits; parseLong throws NumberFormatException on anything
            // else.
            final long time = Long.parseLong(String.valueOf(map.get("T_MSG_TIME")));

            //时间格式化
            String formatTime = DateUtil.getTime(context, time);

            ViewHolder holder;

            // Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.message_listitem, null);
                holder.devIconImageView = (ImageView) convertView.findViewById(R.id.imageView_msg_icon);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.textView_msg_name);
                holder.areaTextView = (TextView) convertView.findViewById(R.id.textView_msg_area);
                holder.dataTextView = (TextView) convertView.findViewById(R.id.textView_msg_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.devIconImageView.setImageResource(devIcon);
            //判断报警类型，拼接单位
            if (getArguments().getString(MESSAGE_TYPE).equals("-1")) {
                holder.nameTextView.setText(devName + "(" + map.get("T_MSG_DEV_EP_DATA") + "KG" + ")");
            } else
                holder.nameTextView.setText(devName);

            holder.areaTextView.setText(areaName);
            holder.dataTextView.setText(formatTime);

            return convertView;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both give a count of 0.
            return (listData != null && !listData.isEmpty()) ? listData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All rows report ID 0.
            return 0;
        }
    }
}
