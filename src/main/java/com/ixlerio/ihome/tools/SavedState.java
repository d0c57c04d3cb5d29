/*
 * Carries screen and connection state across an Android save/restore cycle as a Parcelable.
 * onSaveInstanceState copies into the fields the activity's list and gallery positions and the
 * application's flags, cached room, scene, binding, RSSI and device maps, and gateway credentials.
 * writeToParcel serializes them, and the Parcel constructor, reached through CREATOR, reads them
 * back in the same order. onRestoreInstanceState then pushes the values into a MainApplication and
 * BaseActivity, keeping the application's own collections where the saved ones are empty.
 */
package com.ixlerio.ihome.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlerio.ihome.activity.BaseActivity;
import com.ixlerio.ihome.activity.MainApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SavedState implements Parcelable {
	
	public static final String SAVED_KEY_STATUS = "saveState";

	/**
	 * These defaults remain only when the no-argument constructor was used and onSaveInstanceState
	 * has not run: -1 for both positions and 0 for the theme.
	 */
	private int saveListViewPosition = -1;
	private int saveGalleryPosition = -1;
	private int saveThemePosition = 0;
	private boolean isNetWorkCanUse = false;
	private boolean isConnectedServer = false;
	private boolean isConnectedGW = false;
	private boolean isTaskRunBack = false;
	/**
	 * Built with MapListTool.ComparaGwID as comparator. The Parcel constructor reads into this
	 * existing instance, so that ordering is kept; onSaveInstanceState replaces it with the
	 * application's own map.
	 */
	public TreeMap<String, Map> roomInfoMap = new TreeMap<String, Map>(new MapListTool.ComparaGwID());
	public TreeMap<String, Map> sceneInfoMap = new TreeMap<String, Map>(new MapListTool.ComparaGwID());
	private HashMap<String, Map> bindSceneInfoMap = new HashMap<String, Map>();
	private HashMap<String, Map> queryRssiInfoMap = new HashMap<String, Map>();
	private ArrayList<Map> galleryList = new ArrayList<Map>();
	private HashMap<String, Map<String, Object>> devInfoMapByDevId = new HashMap<String, Map<String, Object>>();
	private String gwID;
	private String gwPwd;
	private String gwIP;

	public SavedState() {
	}

	/**
	 * Field order here must match writeToParcel exactly, since a Parcel carries no field names;
	 * adding or moving a field means changing both methods.
	 */
	public SavedState(Parcel parcel) {
		this.saveListViewPosition = parcel.readInt();
		this.saveGalleryPosition = parcel.readInt();
		this.saveThemePosition = parcel.readInt();
		// The flags were written with writeValue, so they come back as boxed Boolean objects and
		// are unboxed here. writeValue of an autoboxed primitive is never null.
		this.isNetWorkCanUse = ((Boolean) parcel.readValue(Boolean.class.getClassLoader())).booleanValue();
		this.isConnectedServer = ((Boolean) parcel.readValue(Boolean.class.getClassLoader())).booleanValue();
		this.isConnectedGW = ((Boolean) parcel.readValue(Boolean.class.getClassLoader())).booleanValue();
		this.isTaskRunBack = ((Boolean) parcel.readValue(Boolean.class.getClassLoader())).booleanValue();
		parcel.readMap(this.roomInfoMap, TreeMap.class.getClassLoader());
		parcel.readMap(this.sceneInfoMap, TreeMap.class.getClassLoader());
		// Unlike the two TreeMaps, these maps are replaced by the new HashMap that readHashMap
		// returns.
		this.bindSceneInfoMap = (HashMap<String, Map>) parcel.readHashMap(HashMap.class.getClassLoader());
		this.queryRssiInfoMap = (HashMap<String, Map>) parcel.readHashMap(HashMap.class.getClassLoader());
		parcel.readList(this.galleryList, ArrayList.class.getClassLoader());
		this.devInfoMapByDevId = (HashMap<String, Map<String, Object>>) parcel.readHashMap(HashMap.class.getClassLoader());
		this.gwID = parcel.readString();
		this.gwPwd = parcel.readString();
		this.gwIP = parcel.readString();
	}

	public Parcelable onSaveInstanceState(MainApplication mainApplication, BaseActivity baseActivity) {
		// Fields take references, not copies, so later changes to the application's or activity's
		// collections are still seen until this object is parceled.
		this.saveListViewPosition = baseActivity.mSaveListViewPosition;
		this.saveGalleryPosition = baseActivity.mSaveGalleryPosition;
		this.saveThemePosition = mainApplication.mCurrentThemeChooseID;
		this.isNetWorkCanUse = mainApplication.isNetWorkCanUse;
		this.isConnectedServer = mainApplication.isConnectedServer;
		this.isConnectedGW = mainApplication.isConnectedGW;
		this.isTaskRunBack = mainApplication.isTaskRunBack;
		this.roomInfoMap = mainApplication.roomInfoMap;
		this.sceneInfoMap = mainApplication.sceneInfoMap;
		this.bindSceneInfoMap = mainApplication.bindSceneInfoMap;
		this.queryRssiInfoMap = mainApplication.queryRssiInfoMap;
		this.galleryList = baseActivity.mGalleryList;
		this.devInfoMapByDevId = mainApplication.devInfoMapByDevId;
		this.gwID = mainApplication.gwID;
		this.gwPwd = mainApplication.gwPwd;
		this.gwIP = mainApplication.gwIP;
		// Returns itself so the result can be handed on directly as the saved Parcelable.
		return this;
	}

	public void onRestoreInstanceState(MainApplication mainApplication, BaseActivity baseActivity) {
		baseActivity.mSaveListViewPosition = this.saveListViewPosition;
		baseActivity.mSaveGalleryPosition = this.saveGalleryPosition;
		mainApplication.mCurrentThemeChooseID = this.saveThemePosition;
		mainApplication.isNetWorkCanUse = this.isNetWorkCanUse;
		mainApplication.isConnectedServer = this.isConnectedServer;
		mainApplication.isConnectedGW = this.isConnectedGW;
		mainApplication.isTaskRunBack = this.isTaskRunBack;
		// A collection is applied only when it holds data. For example, if roomInfoMap came back
		// empty, the application keeps the roomInfoMap it already has. Scalars and gateway strings
		// are always overwritten, even with null.
		if (!isNullOrEmpty(this.roomInfoMap)) {
			mainApplication.roomInfoMap = this.roomInfoMap;
		}
		if (!isNullOrEmpty(this.sceneInfoMap)) {
			mainApplication.sceneInfoMap = this.sceneInfoMap;
		}
		if (!isNullOrEmpty(this.bindSceneInfoMap)) {
			mainApplication.bindSceneInfoMap = this.bindSceneInfoMap;
		}
		if (!isNullOrEmpty(this.galleryList)) {
			baseActivity.mGalleryList = this.galleryList;
		}
		if (!isNullOrEmpty(this.queryRssiInfoMap)) {
			mainApplication.queryRssiInfoMap = this.queryRssiInfoMap;
		}
		if (!isNullOrEmpty(this.devInfoMapByDevId)) {
			mainApplication.devInfoMapByDevId = this.devInfoMapByDevId;
		}
		mainApplication.gwID = this.gwID;
		mainApplication.gwPwd = this.gwPwd;
		mainApplication.gwIP = this.gwIP;
	}

	public int describeContents() {
		return 0;
	}

	public synchronized void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.saveListViewPosition);
		parcel.writeInt(this.saveGalleryPosition);
		parcel.writeInt(this.saveThemePosition);
		parcel.writeValue(this.isNetWorkCanUse);
		parcel.writeValue(this.isConnectedServer);
		parcel.writeValue(this.isConnectedGW);
		parcel.writeValue(this.isTaskRunBack);
		// If writing any collection throws, the exception is printed and the gateway strings are
		// still written after it.
		try {
			parcel.writeMap(this.roomInfoMap);
			parcel.writeMap(this.sceneInfoMap);
			parcel.writeMap(this.bindSceneInfoMap);
			parcel.writeMap(this.queryRssiInfoMap);
			parcel.writeList(this.galleryList);
			parcel.writeMap(this.devInfoMapByDevId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		parcel.writeString(this.gwID);
		parcel.writeString(this.gwPwd);
		parcel.writeString(this.gwIP);
	}

	private boolean isNullOrEmpty(Collection<?> obj) {
		return (obj == null) || (obj.isEmpty());
	}

	private boolean isNullOrEmpty(Map mapInfo) {
		return (mapInfo == null) || (mapInfo.isEmpty());
	}

	/**
	 * Parcelable requires this creator to rebuild instances; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
		public SavedState createFromParcel(Parcel source) {
			return new SavedState(source);
		}

		public SavedState[] newArray(int size) {
			return new SavedState[size];
		}
	};
}
