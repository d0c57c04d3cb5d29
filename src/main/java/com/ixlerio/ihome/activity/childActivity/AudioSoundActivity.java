/*
 * Shows and controls a networked audio player through eight inner controller objects. Each
 * controller owns part of the screen, turns taps into short text commands sent through
 * SendMessage, and updates itself from the device's text replies. Outgoing commands use a
 * one-character prefix such as "B", while replies come back with the two-character form such as
 * "0B", so each controller sends one and listens for the other. Every reply, whether the endpoint
 * data from the intent or a later message, passes through handleAudioData, which parses status
 * replies and hands each field to the controllers. The controllers share the activity's device
 * identifiers and mCurrentMode, so they must be built after the intent data is read and before any
 * reply is handled.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.customview.action.AbstractPopWindow;
import com.ixlerio.customview.action.menu.ActionPopMenuInteger;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.adapter.ListViewAdapterForSpeakerRecords;
import com.ixlerio.ihome.tools.SendMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AudioSoundActivity extends BaseActivity {

    /**
     * Reply prefix of the audio mode; it is checked both here in handleAudioData and inside
     * ChangeAudioMode.
     */
    public static final String CMD_GET_AUDIO_MODE_LONG = "0B";

    /**
     * Single-character requests: sending "B" asks for the mode, "6" for play info and "F" for the
     * current song name, and each reply starts with the matching two-character constant.
     */
    private static final String CMD_GET_AUDIO_MODE = "B";
    private static final String CMD_GET_PLAY_INFO_LONG = "06";
    private static final String CMD_GET_PLAY_INFO = "6";

    private static final String CMD_GET_SONG_NAME_LONG = "0F";
    private static final String CMD_GET_SONG_NAME = "F";

    /**
     * Mode codes as parsed from a "0B" reply; MP3 through BT (0 to 3) are also the indices of
     * ChangeAudioMode's menu entries, while OFF has no entry.
     */
    public static final int AUDIO_MODE_MP3 = 0x00;
    public static final int AUDIO_MODE_FM = 0x01;
    public static final int AUDIO_MODE_AUX = 0x02;
    public static final int AUDIO_MODE_BT = 0x03;
    public static final int AUDIO_MODE_OFF = 0x04;

    /**
     * Sub-kinds of the "06" play info reply, each with its own field layout in handlePlayInfo:
     * 0601 carries song-based status, 0602 a frequency, and 0603 only volume, mute and EQ.
     */
    private static final String PLAY_INFO_0601 = "0601";
    private static final String PLAY_INFO_0602 = "0602";
    private static final String PLAY_INFO_0603 = "0603";

    /**
     * Start value until the first mode reply; it matches no case in
     * ChangeCurrentPlayInfo.setEnable and is not AUDIO_MODE_FM in ChangePlayState.onClick.
     */
    private static final int AUDIO_MODE_INVALID = -1;
    /**
     * Read from the intent extras; devID, ep and epType address every outgoing command, and devID
     * with ep selects the stored song records.
     */
    private String devID;
    private String ep;
    private String epType;
    private String epData;
    private String devName;

    /**
     * Last mode parsed from a "0B" reply; ChangeCurrentPlayInfo.setEnable and
     * ChangePlayState.onClick read it to choose visibility and the play command.
     */
    private int mCurrentMode = AUDIO_MODE_INVALID;

    private AudioSoundSet mChangeAudioMode;
    private AudioSoundSet mChangeRepeatMode;
    private AudioSoundSet mChangeEQMode;
    private AudioSoundSet mChangeMemoryMode;
    private AudioSoundSet mChangeVolume;
    private AudioSoundSet mChangeSong;
    private AudioSoundSet mChangePlayStae;
    private AudioSoundSet mChangeCurrentInfo;

    @Override
    public boolean isHomeIconBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window background is set before super.onCreate runs.
        getWindow().setBackgroundDrawableResource(R.drawable.device_ir_normal_bg);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.audio_sound);
    }

    /**
     * Order matters: getIntentData fills devID and ep, which the ChangeCurrentPlayInfo constructor
     * uses to load stored songs; the controllers must exist before the intent's endpoint data is
     * parsed; and the mode request goes last so its reply finds the screen ready.
     */
    @Override
    public void initUi() {
        getIntentData();
        initView();
        getActionBarView().setTitleSequence(devName);
        handleAudioData(epData);
        sendControlMessage(CMD_GET_AUDIO_MODE);
    }

    /**
     * Needs the launching intent to carry extras; a missing key leaves the matching field null.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        devID = bundle.getString("T_DEVICE_ID");
        devName = bundle.getString("T_DEVICE_NAME");
        ep = bundle.getString("T_DEVICE_EP");
        epType = bundle.getString("T_DEVICE_EP_TYPE");
        epData = bundle.getString("T_DEVICE_EP_DATA");
    }

    /**
     * Each constructor looks up its views with findViewById and registers its listeners, so the
     * layout must already be set.
     */
    private void initView() {
        mChangeCurrentInfo = new ChangeCurrentPlayInfo(this);
        mChangePlayStae = new ChangePlayState(this);
        mChangeSong = new ChangeSong(this);
        mChangeVolume = new ChangeVolume(this);
        mChangeEQMode = new ChangeEQMode(this);
        mChangeRepeatMode = new ChangeRepeatMode(this);
        mChangeAudioMode = new ChangeAudioMode(this);
        mChangeMemoryMode = new ChangeMemoryMode(this);
    }

    /**
     * Sizes the menu to the anchor's width and places it at the anchor's left edge in window
     * coordinates, with the anchor's measured height as the vertical offset from the bottom
     * gravity edge; an anchor that has not been measured gives zero for both.
     */
    private void showPopMenuAboveView(AbstractPopWindow<?> popMenu, View anchor) {
        popMenu.setLayoutParams(anchor.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int viewHeight = anchor.getMeasuredHeight();
        popMenu.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, location[0], viewHeight);
    }

    /**
     * Every command goes to the gateway held by app, addressed by this activity's device, endpoint
     * and endpoint type; for example, ChangeSong sends "31" for the next song.
     */
    public void sendControlMessage(String data) {
        SendMessage.sendControlDevMsg(app, app.gwID, devID, ep, epType, data, false, null);
    }

    /**
     * Contract shared by the controllers: onClick sends commands, setEnable reacts to mode
     * changes, and changeStateFromData receives a whole reply string and ignores prefixes it does
     * not own.
     */
    private interface AudioSoundSet extends View.OnClickListener {
        String PREFIX_DATA_0 = "0";

        void setEnable(boolean enable);

        void changeStateFromData(String data);
    }

    private void changeStateFromData(AudioSoundSet set, String data) {
        changeStateFromData(set, data, null);
    }

    /**
     * Rebuilds the reply form a controller expects from a bare field; for example, the play state
     * field "01" with prefix "02" becomes "0201", which ChangePlayState reads as pause.
     */
    private void changeStateFromData(AudioSoundSet set, String data, String prefix) {
        set.changeStateFromData(prefix != null ? prefix + data : data);
    }

    @Override
    public void handleChildMessage(Message msg) throws MainApplication.HandleMessageException {
        // Only messages whose what is 122 are handled; their object is cast to DeviceInfo, and its
        // endpoint data is the reply text.
        if (122 == msg.what) {
            DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
            String data = deviceInfo.getDevEPInfo().getEpData();
            // response to this ui
            handleAudioData(data);
        }
    }

    /**
     * Routes a reply by its two-character prefix. Play info, mode and song name replies need
     * parsing, while anything else, such as a "07" EQ reply, goes unchanged to every controller.
     * The data must not be null.
     */
    private void handleAudioData(String data) {
        if (data.startsWith(CMD_GET_PLAY_INFO_LONG)) {
            handlePlayInfo(data);
        } else if (data.startsWith(CMD_GET_AUDIO_MODE_LONG)) {
            handleAudioMode(data);
        } else if (data.startsWith(CMD_GET_SONG_NAME_LONG)) {
            handleGetSongInfo(data);
        } else {
            handleOtherInfo(data);
        }
    }

    /**
     * Fields are cut by fixed character positions, so a reply shorter than its layout throws
     * StringIndexOutOfBoundsException; volume and mute appear in all three layouts and are applied
     * after the branch.
     */
    private void handlePlayInfo(String data) {
        String volume = null, isMute = null;
        // In this layout, positions 4 to 16 hold six two-character fields, followed by song ID,
        // length and played time as four characters each.
        if (data.startsWith(PLAY_INFO_0601)) {
            String playState = data.substring(4, 6);
            String memoryType = data.substring(6, 8);
            volume = data.substring(8, 10);
            isMute = data.substring(10, 12);
            String eq = data.substring(12, 14);
            String repeatMode = data.substring(14, 16);
            String songID = data.substring(16, 20);
            String songLength = data.substring(20, 24);
            String playedTime = data.substring(24, 28);
            // Each field gets its reply prefix back so its controller parses it as if it had
            // arrived alone; for example, EQ "03" becomes "0703".
            changeStateFromData(mChangePlayStae, playState, "02");
            changeStateFromData(mChangeMemoryMode, memoryType, "0C");
            changeStateFromData(mChangeEQMode, eq, "07");
            changeStateFromData(mChangeRepeatMode, repeatMode, "08");
            changeStateFromData(mChangeCurrentInfo, songID, "0601");
            // Asks for the song name so that the "0F" reply can store it and refresh the list.
            sendControlMessage(CMD_GET_SONG_NAME);
        } else if (data.startsWith(PLAY_INFO_0602)) {
            volume = data.substring(4, 6);
            isMute = data.substring(6, 8);
            String frequencyHigh = data.substring(8, 10);
            String frequencyLow = data.substring(10, 12);
            String playedTime = data.substring(12, 14);

            // The high and low parts are joined and read as base 16, and a tenth of the result is
            // the frequency; a joined value of 875 shows as 87.5MHZ.
            int frequency = StringUtil.toInteger(frequencyHigh + frequencyLow, 16);
            String fmInfo = (frequency / 10.0f) + "MHZ";
            changeStateFromData(mChangeCurrentInfo, fmInfo, "0602");
        } else if (data.startsWith(PLAY_INFO_0603)) {
            volume = data.substring(4, 6);
            isMute = data.substring(6, 8);
            String eq = data.substring(8, 10);
            changeStateFromData(mChangeEQMode, eq, "07");
        }
        // Mute goes to the same volume controller under the "05" prefix; "0501" marks the mute
        // view selected.
        changeStateFromData(mChangeVolume, volume, "04");
        changeStateFromData(mChangeVolume, isMute, "05");
    }

    private void handleAudioMode(String data) {
        // The mode number follows the "0B" prefix. It is stored before the setEnable calls below
        // because ChangeCurrentPlayInfo.setEnable reads mCurrentMode rather than its argument.
        int audioMode = StringUtil.toInteger(data.substring(2));
        mCurrentMode = audioMode;
        // audio off mode
        boolean isOff = audioMode == AUDIO_MODE_OFF;
        // audio fm or aux mode
        boolean isFmInActivity = audioMode == AUDIO_MODE_FM || audioMode == AUDIO_MODE_AUX;
        boolean isBtMode = audioMode == AUDIO_MODE_BT;

        if (!isOff) {
            // get audio play info
            sendControlMessage(CMD_GET_PLAY_INFO);
        }

        // The whole reply, still starting with "0B", is passed so that ChangeAudioMode accepts it.
        changeStateFromData(mChangeAudioMode, data);

        // FM and AUX hide the EQ, memory and repeat controls, while BT hides only memory; mode 3,
        // for example, leaves EQ and repeat visible. The current-info controller instead switches
        // between the MP3 list and the FM text according to mCurrentMode.
        mChangeCurrentInfo.setEnable(!isFmInActivity);
        mChangeEQMode.setEnable(!isFmInActivity);
        mChangeMemoryMode.setEnable(!isBtMode & !isFmInActivity);
        mChangeRepeatMode.setEnable(!isFmInActivity);
    }

    private void handleGetSongInfo(String data) {
        // After "0F" come four characters of song ID, two of coding, and then the name as hex
        // text.
        String songID = data.substring(2, 6);
        String songCoding = data.substring(6, 8);
        String songName = data.substring(8);
        // A name longer than 24 hex characters (more than 12 bytes) is decoded as UTF-16 after
        // StringUtil.transposeHighLow; a shorter one is decoded as GB2312.
        boolean isUtf16 = songName.length() > 24;
        try {
            if (isUtf16) {
                songName = StringUtil.transposeHighLow(songName);
            }
            byte[] songNameBytes = StringUtil.hexStringToBytes(songName);
            songName = new String(songNameBytes, isUtf16 ? "UTF-16" : "GB2312");
            String audioType = SpeakerRecords.AUDIO_MP3;
            // The record is written before the controller is notified, because the "0F" branch of
            // ChangeCurrentPlayInfo reloads the list from the database.
            app.dbHelper.insertOrUpdateSpeakerRecords(app.gwID, devID, ep, epType, songID, songName, audioType);

            changeStateFromData(mChangeCurrentInfo, songID, "0F");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each controller checks the prefix itself, so only the matching one reacts; for example,
     * "0901" updates the audio mode label and "0300" makes ChangeSong request fresh play info.
     */
    private void handleOtherInfo(String data) {
        changeStateFromData(mChangeCurrentInfo, data);
        changeStateFromData(mChangePlayStae, data);
        changeStateFromData(mChangeSong, data);
        changeStateFromData(mChangeVolume, data);
        changeStateFromData(mChangeEQMode, data);
        changeStateFromData(mChangeRepeatMode, data);
        changeStateFromData(mChangeAudioMode, data);
        changeStateFromData(mChangeMemoryMode, data);
    }

    /**
     * Shows the current mode as text and offers a four-entry menu for choosing one; the menu index
     * is the mode code that is sent and received.
     */
    private class ChangeAudioMode implements AudioSoundSet, AbstractPopWindow.OnActionPopMenuItemSelectListener {
        private final Activity mActivity;
        private final TextView mAudioModeView;
        private final ActionPopMenuInteger mPopMenu;

        private final static String PREFIX_DATA_LONG = "09";
        private final static String PREFIX_DATA = "9";

        /**
         * The order must match AUDIO_MODE_MP3 through AUDIO_MODE_BT, since the index is sent as
         * the mode and a received mode is used as the index.
         */
        private final Integer[] AUDIO_ARRAY = {
                R.string.audio_sound_mode_mp3,
                R.string.audio_sound_mode_fm,
                R.string.audio_sound_mode_aux,
                R.string.audio_sound_mode_bt
        };

        public ChangeAudioMode(Activity mActivity) {
            super();
            this.mActivity = mActivity;
            mAudioModeView = (TextView) mActivity.findViewById(R.id.sound_effect_mode);
            mAudioModeView.setOnClickListener(this);
            mPopMenu = new ActionPopMenuInteger(mActivity);
            mPopMenu.addItem(AUDIO_ARRAY);
            mPopMenu.setOnActionPopMenuItemSelectListener(this);
            // Shows the first entry until the device reports its mode.
            mPopMenu.setPopMenuSelection(0);
            refreshView();
        }

        private void refreshView() {
            int audioResourceID = AUDIO_ARRAY[mPopMenu.getPopMenuSelection()];
            mAudioModeView.setText(audioResourceID);
        }

        @Override
        public void onClick(View v) {
            showPopMenuAboveView(mPopMenu, v);
        }

        @Override
        public void onActionPopMenuItemSelect(final int pos) {
            sendControlMessage(PREFIX_DATA + pos);
            mPopMenu.dismiss();
        }

        @Override
        public void setEnable(boolean enable) {
            mAudioModeView.setEnabled(enable);
            mPopMenu.setPopMenuEnable(enable);
        }

        @Override
        public void changeStateFromData(String data) {
            // Accepts both the reply to a set command ("09") and the reply to a mode query ("0B");
            // off mode (4) has no menu entry, so the last shown mode stays.
            if (data.startsWith(PREFIX_DATA_LONG) || data.startsWith(CMD_GET_AUDIO_MODE_LONG)) {
                int effect = StringUtil.toInteger(data.substring(2));
                if (effect != AUDIO_MODE_OFF) {
                    mPopMenu.setPopMenuSelection(effect);
                    refreshView();
                }
            }
        }
    }

    /**
     * Image button and menu for the repeat mode; the menu index equals the device value, except
     * that index 3 stands for device value 4.
     */
    private class ChangeRepeatMode implements AudioSoundSet, AbstractPopWindow.OnActionPopMenuItemSelectListener {
        private final Activity mActivity;
        private final ImageView mRepeatView;
        private final ActionPopMenuInteger mPopMenu;

        private final static String PREFIX_DATA_LONG = "08";
        private final static String PREFIX_DATA = "8";

        private final Integer[] REPEAT_ARRAY = {
                R.string.audio_sound_repeat_all,
                R.string.audio_sound_repeat_random,
                R.string.audio_sound_repeat_one,
                R.string.audio_sound_repeat_folder
        };

        /**
         * Drawables in the same order as REPEAT_ARRAY, so one selection index picks both the label
         * and the icon.
         */
        private final int[] REPEAT_RES_ARRAY = {
                R.drawable.sound_repeat_list_selector,
                R.drawable.sound_repeat_random_selector,
                R.drawable.sound_repeat_one_selector,
                R.drawable.sound_repeat_order_selector
        };

        public ChangeRepeatMode(Activity mActivity) {
            super();
            this.mActivity = mActivity;
            mRepeatView = (ImageView) mActivity.findViewById(R.id.sound_repeat_mode);
            mRepeatView.setOnClickListener(this);

            mPopMenu = new ActionPopMenuInteger(mActivity);
            mPopMenu.addItem(REPEAT_ARRAY);
            mPopMenu.setOnActionPopMenuItemSelectListener(this);
            mPopMenu.setPopMenuSelection(0);
            refreshView();
        }

        private void refreshView() {
            int resID = REPEAT_RES_ARRAY[mPopMenu.getPopMenuSelection()];
            mRepeatView.setImageResource(resID);
        }

        @Override
        public void onClick(View v) {
            showPopMenuAboveView(mPopMenu, v);
        }

        @Override
        public void onActionPopMenuItemSelect(final int pos) {
            // Sends "8" plus the device value, such as "81" for the second entry. The last entry,
            // index 3, is sent as the device value 4.
            sendControlMessage(PREFIX_DATA + (pos == 3 ? 4 : pos));
            mPopMenu.dismiss();
        }

        @Override
        public void setEnable(boolean enable) {
            mRepeatView.setEnabled(enable);
            // Hides the view as well as disabling it; INVISIBLE keeps its space in the layout.
            mRepeatView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void changeStateFromData(String data) {
            if (data.startsWith(PREFIX_DATA_LONG)) {
                // repeat mode
                int repeatMode = StringUtil.toInteger(data.substring(2));
                // Maps device value 4 back to index 3, the inverse of the send side; any other
                // value is used directly as the index.
                mPopMenu.setPopMenuSelection(repeatMode == 4 ? 3 : repeatMode);
                refreshView();
            }
        }
    }

    /**
     * Six-entry EQ menu whose index is sent after "7" and read back after "07".
     */
    private class ChangeEQMode implements AudioSoundSet, AbstractPopWindow.OnActionPopMenuItemSelectListener {
        private final Activity mActivity;
        private final TextView mEQAjustView;
        private final ActionPopMenuInteger mPopMenu;

        private final static String PREFIX_DATA_LONG = "07";
        private final static String PREFIX_DATA = "7";

        private final Integer[] EQ_ARRAY = {
                R.string.audio_sound_eq_normal,
                R.string.audio_sound_eq_pop,
                R.string.audio_sound_eq_rock,
                R.string.audio_sound_eq_jazz,
                R.string.audio_sound_eq_classic,
                R.string.audio_sound_eq_country
        };

        public ChangeEQMode(Activity mActivity) {
            super();
            this.mActivity = mActivity;
            mEQAjustView = (TextView) mActivity.findViewById(R.id.sound_eq_mode);
            mEQAjustView.setOnClickListener(this);
            mPopMenu = new ActionPopMenuInteger(mActivity);
            mPopMenu.addItem(EQ_ARRAY);
            mPopMenu.setOnActionPopMenuItemSelectListener(this);
            mPopMenu.setPopMenuSelection(0);
            refreshView();
        }

        private void refreshView() {
            int audioResourceID = EQ_ARRAY[mPopMenu.getPopMenuSelection()];
            mEQAjustView.setText(audioResourceID);
        }

        @Override
        public void onClick(View v) {
            showPopMenuAboveView(mPopMenu, v);
        }

        @Override
        public void onActionPopMenuItemSelect(final int pos) {
            // The label changes only when the "07" reply arrives; for example, choosing the fourth
            // entry sends "73", and the reply "0703" selects it.
            sendControlMessage(PREFIX_DATA + pos);
            mPopMenu.dismiss();
        }

        @Override
        public void setEnable(boolean enable) {
            mEQAjustView.setEnabled(enable);
            mPopMenu.setPopMenuEnable(enable);
            // Disables the view and the menu and hides the view, leaving its space.
            mEQAjustView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void changeStateFromData(String data) {
            if (data.startsWith(PREFIX_DATA_LONG)) {
                // eq mode
                int eq = StringUtil.toInteger(data.substring(2));
                mPopMenu.setPopMenuSelection(eq);
                refreshView();
            }
        }
    }

    /**
     * Two-entry memory source menu; the index is sent after "C" and read back after "0C".
     */
    private class ChangeMemoryMode implements AudioSoundSet, AbstractPopWindow.OnActionPopMenuItemSelectListener {
        private final Activity mActivity;
        private final TextView mMemoryTypeView;
        private final ActionPopMenuInteger mPopMenu;

        private final static String PREFIX_DATA_LONG = "0C";
        private final static String PREFIX_DATA = "C";

        private final Integer[] MEMORY_ARRAY = {
                R.string.audio_sound_memory_sd,
                R.string.audio_sound_memory_usb
        };

        public ChangeMemoryMode(Activity mActivity) {
            super();
            this.mActivity = mActivity;
            mMemoryTypeView = (TextView) mActivity.findViewById(R.id.sound_memory_mode);
            mMemoryTypeView.setOnClickListener(this);
            mPopMenu = new ActionPopMenuInteger(mActivity);
            mPopMenu.addItem(MEMORY_ARRAY);
            mPopMenu.setOnActionPopMenuItemSelectListener(this);
            // Starts on the second entry until a reply arrives.
            mPopMenu.setPopMenuSelection(1);
            refreshView();
        }

        private void refreshView() {
            int audioResourceID = MEMORY_ARRAY[mPopMenu.getPopMenuSelection()];
            mMemoryTypeView.setText(audioResourceID);
        }

        @Override
        public void onClick(View v) {
            showPopMenuAboveView(mPopMenu, v);
        }

        @Override
        public void onActionPopMenuItemSelect(final int pos) {
            sendControlMessage(PREFIX_DATA + pos);
            mPopMenu.dismiss();
        }

        @Override
        public void setEnable(boolean enable) {
            mMemoryTypeView.setEnabled(enable);
            mPopMenu.setPopMenuEnable(enable);
            mMemoryTypeView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void changeStateFromData(String data) {
            if (data.startsWith(PREFIX_DATA_LONG)) {
                // memory type
                int eq = StringUtil.toInteger(data.substring(2));
                mPopMenu.setPopMenuSelection(eq);
                refreshView();
            }
        }
    }

    /**
     * Drives the volume seek bar and the mute view; volume replies use "04" and mute replies "05",
     * while commands use "4" and "5".
     */
    private class ChangeVolume implements AudioSoundSet, SeekBar.OnSeekBarChangeListener {
        private final Activity mActivity;
        private final SeekBar mVolumeAjustBar;
        private final View mMuteView;

        private static final String PREFIX_DATA_LONG = "04";
        private static final String PREFIX_DATA = "4";

        private static final String PREFIX_DATA_LONG_05 = "05";
        private static final String PREFIX_DATA_05 = "5";

        private static final String VOLUME_MUTE_UNSET_LONG = "00";
        private static final String VOLUME_MUTE_SET_LONG = "01";

        private static final String VOLUME_MUTE_UNSET = "0";
        private static final String VOLUME_MUTE_SET = "1";

        public ChangeVolume(Activity mActivity) {
            super();
            this.mActivity = mActivity;
            mVolumeAjustBar = (SeekBar) mActivity.findViewById(R.id.sound_ajust_volume_seekbar);
            // The bar covers 0 to 31.
            mVolumeAjustBar.setMax(0x1f);
            mVolumeAjustBar.setOnSeekBarChangeListener(this);
            mMuteView = mActivity.findViewById(R.id.sound_mute_view);
            mMuteView.setOnClickListener(this);
            // Starting tag, replaced on each click by the opposite of the view's selected state.
            mMuteView.setTag(VOLUME_MUTE_UNSET);
        }

        @Override
        public void onClick(View v) {
            // Sends "51" to mute when the view is not selected and "50" to unmute when it is; the
            // selected state itself changes only on a "05" reply.
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX_DATA_05);
            if (v == mMuteView) {
                v.setTag(v.isSelected() ? VOLUME_MUTE_UNSET : VOLUME_MUTE_SET);
            }
            sb.append(v.getTag());
            sendControlMessage(sb.toString());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Sends only when the user releases the bar, as "4" plus the progress in two decimal
            // digits; 7 becomes "407" and 31 becomes "431".
            String volumeValue = String.format("%02d", seekBar.getProgress());
            sendControlMessage(PREFIX_DATA + volumeValue);
        }

        @Override
        public void setEnable(boolean enable) {

            mVolumeAjustBar.setEnabled(enable);
            mMuteView.setEnabled(enable);
        }

        @Override
        public void changeStateFromData(String data) {
            // A volume reply is read as base 16 and set on the bar, and any non-zero volume clears
            // the mute mark; a mute reply marks the view only when its value is exactly "01".
            if (data.startsWith(PREFIX_DATA_LONG)) {
                // volume
                int volume = StringUtil.toInteger(data.substring(2), 16);
                mVolumeAjustBar.setProgress(volume);
                if (volume != 0) {
                    mMuteView.setSelected(false);
                }
            } else if (data.startsWith(PREFIX_DATA_LONG_05)) {
                boolean isSetMute = VOLUME_MUTE_SET_LONG.equals(data.substring(2));
                mMuteView.setSelected(isSetMute);
            }
        }
    }

    /**
     * Previous and next buttons; their tags supply the digit after "3", so previous sends "30" and
     * next sends "31".
     */
    private class ChangeSong implements AudioSoundSet {
        private final Activity mActivity;
        private final View mPreviousSongView;
        private final View mNextSongView;

        private static final String PREFIX_DATA_LONG = "03";
        private static final String PREFIX_DATA = "3";

        private static final String SONG_PREVIOUS = "0";
        private static final String SONG_NEXT = "1";

        public ChangeSong(Activity mActivity) {
            this.mActivity = mActivity;
            mPreviousSongView = mActivity.findViewById(R.id.sound_play_previous);
            mNextSongView = mActivity.findViewById(R.id.sound_play_next);
            mPreviousSongView.setOnClickListener(this);
            mNextSongView.setOnClickListener(this);
            mPreviousSongView.setTag(SONG_PREVIOUS);
            mNextSongView.setTag(SONG_NEXT);
        }

        @Override
        public void onClick(View v) {
            String nextOrPre = String.valueOf(v.getTag());
            sendControlMessage(PREFIX_DATA + nextOrPre);
        }

        @Override
        public void setEnable(boolean enable) {
            mPreviousSongView.setEnabled(enable);
            mNextSongView.setEnabled(enable);
        }

        @Override
        public void changeStateFromData(String data) {
            // A "03" reply only triggers a new play info request, and that reply updates the
            // current song.
            if (data.startsWith(PREFIX_DATA_LONG)) {
                sendControlMessage(CMD_GET_PLAY_INFO);
            }
        }
    }

    /**
     * Play/pause toggle and stop button; the toggle's selected state follows whether the device
     * reports playing.
     */
    private class ChangePlayState implements AudioSoundSet {
        private final Activity mActivity;
        private final View mPlayCtrlView;
        private final View mStopPlayView;

        private static final String PREFIX_DATA_LONG = "02";
        private static final String PREFIX_DATA = "2";

        private static final String PLAY_STATE_START = "0";
        private static final String PLAY_STATE_PAUSE = "1";
        private static final String PLAY_STATE_STOP = "2";

        public ChangePlayState(Activity mActivity) {
            super();
            this.mActivity = mActivity;
            mPlayCtrlView = mActivity.findViewById(R.id.sound_play_ctrl);
            mStopPlayView = mActivity.findViewById(R.id.sound_play_stop);
            mPlayCtrlView.setOnClickListener(this);
            mStopPlayView.setOnClickListener(this);
            mPlayCtrlView.setTag(PLAY_STATE_START);
            mStopPlayView.setTag(PLAY_STATE_STOP);
        }

        @Override
        public void onClick(View v) {
            // The stop button always sends "22". The toggle sends "20" in FM mode; otherwise it
            // sends "21" when selected (playing) and "20" when not. Its tag is overwritten on each
            // click so it carries the chosen digit.
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX_DATA);
            if (v == mPlayCtrlView) {
                if (mCurrentMode == AUDIO_MODE_FM) {
                    v.setTag(PLAY_STATE_START);
                } else {
                    v.setTag(v.isSelected() ? PLAY_STATE_PAUSE : PLAY_STATE_START);
                }
            }
            sb.append(v.getTag());
            sendControlMessage(sb.toString());
        }

        @Override
        public void setEnable(boolean enable) {
            mPlayCtrlView.setEnabled(enable);
            mStopPlayView.setEnabled(enable);
        }

        @Override
        public void changeStateFromData(String data) {
            // Reads the last character of a "02" reply: "0" marks the toggle selected, while "1"
            // and "2" clear it.
            if (data.startsWith(PREFIX_DATA_LONG)) {
                // play state
                if (data.endsWith(PLAY_STATE_START)) {
                    mPlayCtrlView.setSelected(true);
                } else if (data.endsWith(PLAY_STATE_PAUSE)) {
                    mPlayCtrlView.setSelected(false);
                } else if (data.endsWith(PLAY_STATE_STOP)) {
                    mPlayCtrlView.setSelected(false);
                }
            }
        }
    }

    /**
     * Owns the stored song list for MP3 mode and the frequency text for FM mode and shows one or
     * the other; the list rows are the database records for this device and endpoint.
     */
    private class ChangeCurrentPlayInfo implements AudioSoundSet, AdapterView.OnItemClickListener {
        private final Activity mActivity;
        private final View mMp3Layout;
        private final TextView mFMInfoTextView;

        private final ListView mSongListBoxView;

        private List<SpeakerRecords> mSpeakerRecords = new ArrayList<SpeakerRecords>();

        private final ListViewAdapterForSpeakerRecords mSpeakerRecordsAdapter;

        public static final String PREFIX_DATA_LONG = "01";
        public static final String PREFIX_DATA = "1";

        public ChangeCurrentPlayInfo(Activity mActivity) {
            this.mActivity = mActivity;
            // Reads devID and ep, so getIntentData must run before this constructor.
            mSpeakerRecords = app.dbHelper.selectSpeakerRecords(devID, ep);
            mSpeakerRecordsAdapter = new ListViewAdapterForSpeakerRecords(mSpeakerRecords, app);
            mMp3Layout = mActivity.findViewById(R.id.sound_mp3_mode_layout);
            mSongListBoxView = (ListView) mActivity.findViewById(R.id.sound_song_list);
            TextView emptyView = (TextView) mActivity.findViewById(R.id.emptyView);
            emptyView.setText(R.string.hint_no_data);
            // The empty view is shown while no stored songs exist.
            mSongListBoxView.setEmptyView(emptyView);
            mSongListBoxView.setAdapter(mSpeakerRecordsAdapter);
            mSongListBoxView.setOnItemClickListener(this);

            mFMInfoTextView = (TextView) mActivity.findViewById(R.id.sound_fm_mode_textView);
        }

        /**
         * Required by the interface; this controller reacts to list item clicks instead.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SpeakerRecords record = mSpeakerRecords.get(position);
            // Stored song IDs are read as base 16 and sent as four decimal digits after "1"; a
            // stored "000A" becomes 10 and is sent as "10010".
            String songID = String.format("%04d", StringUtil.toInteger(record.songID, 16));
            sendControlMessage(PREFIX_DATA + songID);
        }

        @Override
        public void setEnable(boolean enable) {
            // Ignores its argument and decides from mCurrentMode: MP3 shows the list, FM shows the
            // frequency text, AUX, BT and off hide both, and the invalid start value changes
            // nothing.
            switch (mCurrentMode) {
                case AUDIO_MODE_MP3:
                    changePlayMode(false);
                    break;
                case AUDIO_MODE_FM:
                    changePlayMode(true);
                    break;
                case AUDIO_MODE_AUX:
                case AUDIO_MODE_BT:
                case AUDIO_MODE_OFF:
                    changeMp3Mode(false);
                    changeFmMode(false);
                    break;
            }
        }

        private void changePlayMode(boolean isFMMode) {
            changeMp3Mode(!isFMMode);
            changeFmMode(isFMMode);
        }

        private void changeMp3Mode(boolean enable) {
            mMp3Layout.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }

        private void changeFmMode(boolean enable) {
            mFMInfoTextView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void changeStateFromData(String data) {
            // A "01" reply requests play info; "0601" plus a song ID shows the list and scrolls to
            // that song; "0602" plus text shows the frequency; "0F" plus a song ID first reloads
            // the records, so a name just stored by handleGetSongInfo appears, and then selects
            // the song.
            if (data.startsWith(PREFIX_DATA_LONG)) {
                sendControlMessage(CMD_GET_PLAY_INFO);
            } else if (data.startsWith(PLAY_INFO_0601)) {
                changePlayMode(false);
                String songID = data.substring(4);
                int pos = mSpeakerRecordsAdapter.setSelectionPosBySongID(songID);
                mSongListBoxView.smoothScrollToPosition(pos);
            } else if (data.startsWith(PLAY_INFO_0602)) {
                changePlayMode(true);
                String fmInfo = data.substring(4);
                mFMInfoTextView.setText(fmInfo);
            } else if (data.startsWith(CMD_GET_SONG_NAME_LONG)) {
                mSpeakerRecords = app.dbHelper.selectSpeakerRecords(devID, ep);
                mSpeakerRecordsAdapter.changeData(mSpeakerRecords);

                String songID = data.substring(2);
                int pos = mSpeakerRecordsAdapter.setSelectionPosBySongID(songID);
                mSongListBoxView.smoothScrollToPosition(pos);
            }
        }
    }

    /**
     * Plain holder for one stored song row with its gateway, device, endpoint, type, ID and name;
     * audioType takes AUDIO_MP3 or AUDIO_FM, and this screen stores only AUDIO_MP3.
     */
    public static class SpeakerRecords {
        public String gwID;
        public String devID;
        public String ep;
        public String audioType;
        public String songID;
        public String songName;

        public static final String AUDIO_FM = "1";
        public static final String AUDIO_MP3 = "0";
    }
}
