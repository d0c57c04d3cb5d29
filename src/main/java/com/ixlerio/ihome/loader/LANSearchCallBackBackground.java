/*
 * Runs a LAN gateway search in the background, with no progress dialog and no result display.
 * Found gateways are written to the gateway history table inside one database transaction. When a
 * search returns nothing, the same callback restarts the loader up to two times, and then the
 * stored IP statuses are reset.
 */
package com.ixlerio.ihome.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.talletro.ihome.wan.NetSDK;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlerio.customview.loader.SearchLoaderManager;
import com.ixlerio.customview.loader.impls.AbstractSearchCallBack;
import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.database.CustomDataBaseHelper;
import com.ixlerio.ihome.util.LogUtil;

import java.util.List;

public class LANSearchCallBackBackground extends AbstractSearchCallBack<List<JSONObject>> {

	private final MainApplication mApp;
	private final CustomDataBaseHelper dbHelper;
	private int mReSearchCount;
	
	public LANSearchCallBackBackground(Context context) {
		super(context);
		mApp = (MainApplication) context.getApplicationContext();
		dbHelper = mApp.dbHelper;
	}

	@Override
	public List<JSONObject> onSearching() {
		return NetSDK.search();
	}

	@Override
	public boolean setProgressDialogShown() {
		return false;
	}

	@Override
	public boolean isCustomResultView() {
		return false;
	}

	@Override
	public boolean wantHandleSearchNoResult() {
		return true;
	}

	@Override
	public boolean isWantShowResult() {
		return false;
	}

	@Override
	public void onSearchSuccess(List<JSONObject> results) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The status reset and all inserts share one transaction. A JSONException on any entry
		// skips setTransactionSuccessful, so endTransaction rolls back the work done in this
		// transaction.
		db.beginTransaction();
		mApp.dbHelper.updateGwHistoryIPStatus2Default();
		try {
			for (JSONObject object : results) {
				String gwID = object.getString("gwID");
				String gwIP = object.getString("gwIP");
				// The current time in milliseconds is stored as a string, as the history
				// timestamp.
				String time = String.valueOf(System.currentTimeMillis());
				LogUtil.logWarn(object.toString());
				dbHelper.insertOrUpdateGwHistory(gwID, null, time, gwIP);
			}
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	@Override
	public void onSearchNoResult() {
		LogUtil.logWarn("SearchNoResult:: Try to reSearch");
		// Trace: the first empty search (count 0) retries and sets the count to 1, and the second
		// retries and sets it to 2. The third resets the IP statuses and the count to 0. The count
		// never goes above 2, so one of the two branches always runs.
		if (mReSearchCount < 2){ 
			LogUtil.logWarn("SearchNoResult:: Try Time " + mReSearchCount);
			SearchLoaderManager.getInstance().startLoader(mApp.currActivity, 10002, this);
			mReSearchCount++;
		} else if(mReSearchCount == 2){
			LogUtil.logWarn("SearchNoResult:: reset to default state");
			dbHelper.updateGwHistoryIPStatus2Default();
			mReSearchCount = 0;
		}
	}
}
