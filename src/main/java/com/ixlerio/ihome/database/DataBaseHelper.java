/*
 * Owns the app's SQLite database: it creates the gateway-keyed tables plus demo copies of five of
 * them, migrates older schemas, clears one gateway's rows, and runs generic queries and batch
 * writes. onCreate builds every table and then loads demo rows from SqlUtil. onUpgrade either
 * rebuilds everything (below version 16) or walks the version chain setting flags, then applies
 * each flagged table change once. Each table has a create, a drop and a name getter, and every
 * create and drop takes the table name from its getter, so the getter is the one place a name is
 * set. Query and replace methods open their own database through the helper, while onDelete and
 * insertBatch work on a database passed in by the caller.
 */
package com.ixlerio.ihome.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.util.LogUtil;
import com.ixlerio.ihome.util.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataBaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private static final String TAG = DataBaseHelper.class.getSimpleName();
    /**
     * Holds the status of the last onDelete call, 0 after a committed delete and -1 after a
     * failure; onDelete sets it on both paths before returning it.
     */
    private int result = -1;

    public DataBaseHelper(Context context) {
        // Opens the database file with this name and the default cursor factory; raising
        // Version.CURRENT_VERSION above the stored version makes the framework call onUpgrade on
        // the next open.
        super(context, "com.ixlerio.ihome.data", null, Version.CURRENT_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Live tables come first; the same create methods are then called with isDemo true to
        // build the _DEMO copies of area, device, message, share and monitor.
        createTableArea(db, false);
        createTableDevice(db, false);
        createTableMsg(db, false);
        createTableShare(db, false);
        createTableMonitor(db, false);
        createTableDeviceIr(db, false);
        createTableLoginHis(db);
        createTableScene(db);
        createTableTaskAuto(db);
        createTableSceneTaskTimer(db);
        createTableTimingScene(db);
        createTableSpeakerRecords(db);

        createTableArea(db, true);
        createTableDevice(db, true);
        createTableMsg(db, true);
        createTableShare(db, true);
        createTableMonitor(db, true);
        // Demo rows come from SqlUtil; a failure here is only printed, so table creation still
        // completes and the database opens, possibly without demo data.
        try {
        	insertBatch(db, SqlUtil.getDeviceDemoSqls());
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 16 are not migrated: every live and demo table is dropped
        // and onCreate rebuilds the schema from scratch, so all stored rows are lost.
        if (oldVersion < Version.VERSION_16) {
            dropTableArea(db, false);
            dropTableDevice(db, false);
            dropTableMsg(db, false);
            dropTableShare(db, false);
            dropTableMonitor(db, false);
            dropTableDeviceIr(db, false);
            dropTableLoginHis(db);
            dropTableScene(db);
            dropTableSceneTaskAuto(db);
            dropTableSceneTaskTimer(db);
            dropTableTimingScene(db);
            dropTableSpeakerRecords(db);

            dropTableArea(db, true);
            dropTableDevice(db, true);
            dropTableMsg(db, true);
            dropTableShare(db, true);
            dropTableMonitor(db, true);

            onCreate(db);

        } else {
        	// Each flag marks one table change; the version checks below only set flags and
        	// advance oldVersion, so a change needed by several steps runs once.
        	boolean upgradeTimingScene = false;
        	boolean upgradeLoginHis = false;
        	boolean upgradeSpeakerRecords = false;
        	boolean upgradeDeviceIR = false;

        	// The checks run in ascending order and each advances oldVersion, so one call falls
        	// through every later step. Example: from 17 the chain sets upgradeLoginHis (17 to
        	// 18), upgradeTimingScene (18 to 20), upgradeSpeakerRecords (20 to 21) and
        	// upgradeDeviceIR (21 to 22).
        	if (oldVersion == Version.VERSION_16) {
        		upgradeTimingScene = true;
        		// The first argument is read before the pre-increment, so this logs 16 to 17 and
        		// leaves oldVersion at 17 for the next check.
        		upgradeLog(oldVersion, ++oldVersion);
        	}

        	if (oldVersion == Version.VERSION_17) {
        		upgradeLoginHis = true;
        		upgradeLog(oldVersion, ++oldVersion);
        	}

        	if (oldVersion == Version.VERSION_18) {
        		// Skip upgrade from Version 18 to 19
        		upgradeTimingScene = true;
        		// The assignment inside the call happens after the first argument is read, so the
        		// log shows 18 to 20 and oldVersion jumps to 20, matching the next check.
        		upgradeLog(oldVersion, oldVersion = Version.VERSION_20);
			}

        	// upgrade to Version 21
        	if (oldVersion == Version.VERSION_20) {
        		upgradeSpeakerRecords = true;
        		upgradeLog(oldVersion, ++oldVersion);
        	}

        	// upgrade to Version 22
        	if (oldVersion == Version.VERSION_21) {
        		upgradeDeviceIR = true;
        		upgradeLog(oldVersion, ++oldVersion);
        	}

        	// action for each upgrade task
        	if (upgradeTimingScene) {
        		// Drop comes before create because the create uses if not exists and would
        		// otherwise keep the old columns; existing timing scene rows are discarded.
        		dropTableTimingScene(db);
        		createTableTimingScene(db);
        	}
        	if (upgradeLoginHis) {
        		// This step keeps existing data: it adds the IP column to the login history table
        		// instead of rebuilding it.
        		alterTableLoginHis(db);
        	}
        	if (upgradeSpeakerRecords) {
        		// Rebuilt the same way as the timing scene table, so saved speaker records are
        		// discarded.
        		dropTableSpeakerRecords(db);
        		createTableSpeakerRecords(db);
        	}
        	if (upgradeDeviceIR) {
        		// getTableNameDeviceIr returns the same name for both flags, so the second drop
        		// and create act on that same table again.
        		dropTableDeviceIr(db, false);
        		createTableDeviceIr(db, false);
        		dropTableDeviceIr(db, true);
        		createTableDeviceIr(db, true);
        	}
        }
    }

    /**
     * The message is built in two steps: oldVersion is concatenated directly and only the target
     * version goes through the %d placeholder, e.g. (20, 21) logs upgrade database from version (
     * 20) to version ( 21 ).
     */
    private void upgradeLog(int oldVersion, int updateVersion) {
    	String sqlFlag = "upgrade database from version ( " + oldVersion + ") to version ( %d )";
		LogUtil.log(TAG, String.format(sqlFlag, updateVersion));
    }

    /**
     * Removes one gateway's rows from nine live tables in a single transaction and returns 0, or
     * -1 if any delete throws; the share, monitor, speaker record and demo tables are left as they
     * are.
     */
    public int onDelete(SQLiteDatabase db, String gwID) {
        try {
            // Deletes made before a failure are not kept: without setTransactionSuccessful,
            // endTransaction in finally rolls all of them back.
            beginTransaction(db);
            // One argument array serves every where clause, since each clause has a single
            // placeholder for its gateway id column.
            String[] causes = {gwID};
            db.delete(getTableNameArea(false), "T_AREA_GW_ID=?", causes);
            db.delete(getTableNameDevice(false), "T_DEVICE_GW_ID=?", causes);
            db.delete(getTableNameDeviceIr(false), "T_DEVICE_IR_GW_ID=?", causes);
            db.delete(getTableNameLoginHis(), "T_LOGIN_HIS_GW_ID=?", causes);
            db.delete(getTableNameScene(), "T_SCENE_GW_ID=?", causes);
            db.delete(getTableNameTaskAuto(), "T_TASK_GW_ID=?", causes);
            // Auto and timer tasks share the T_TASK_GW_ID column name, so the same clause fits
            // both tables.
            db.delete(getTableNameTaskTimer(), "T_TASK_GW_ID=?", causes);
            db.delete(getTableNameMsg(false), "T_MSG_DEV_GW_ID=?", causes);
            db.delete(getTableNameTimingScene(), "T_TIMING_SCENE_GW_ID=?", causes);
            db.setTransactionSuccessful();
            result = 0;
        } catch (Exception e) {
            result = -1;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    private void createTableArea(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameArea(isDemo);
        // Area ids are unique only within a gateway, hence the composite key on id and gateway id.
        String sql = "create table if not exists " + tableName + "(T_AREA_ID integer," +
                "T_AREA_GW_ID text," +
                "T_AREA_NAME text," +
                "T_AREA_ICON text, primary key(T_AREA_ID , T_AREA_GW_ID))";
        db.execSQL(sql);
    }

    private void dropTableArea(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameArea(isDemo);
        db.execSQL("drop table if exists " + tableName + ";");
    }

    /**
     * Maps the demo flag to the live or _DEMO table; create, drop and onDelete all resolve the
     * area table through here.
     */
    protected String getTableNameArea(boolean isDemo) {
    	String tableName;
    	if (isDemo) {
    		tableName = "T_AREA_DEMO";
    	} else
    		tableName = "T_AREA";
    	return tableName;
    }

    private void createTableDevice(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameDevice(isDemo);
        // Holds one row per device endpoint: the key joins device id, gateway id and endpoint, so
        // a device with several endpoints has several rows.
        String sql = "create table if not exists " + tableName + "(" +
                "T_DEVICE_ID text not null," +
                "T_DEVICE_EP text," +
                "T_DEVICE_EP_TYPE text, " +
                "T_DEVICE_EP_NAME text," +
                "T_DEVICE_EP_STATUS text," +
                "T_DEVICE_EP_DATA text," +
                "T_DEVICE_NAME text," +
                "T_DEVICE_GW_ID text," +
                "T_DEVICE_AREA_ID integer," +
                "T_DEVICE_TYPE text," +
                "T_DEVICE_CATEGORY text," +
                "T_DEVICE_DATA text," +
                "T_DEVICE_ONLINE text" +
                ", primary key(T_DEVICE_ID, T_DEVICE_GW_ID,T_DEVICE_EP));";
        db.execSQL(sql);
    }

    private void dropTableDevice(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameDevice(isDemo);
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameDevice(boolean isDemo) {
    	String tableName;
    	if (isDemo) {
    		tableName = "T_DEVICE_DEMO";
    	} else
    		tableName = "T_DEVICE";
    	return tableName;
    }

    private void createTableMsg(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameMsg(isDemo);
        // T_MSG_TYPE defaults to the text '0' when an insert omits it; messages are keyed by id
        // within a gateway.
        String sql = "create table if not exists " + tableName + "(" +
                "T_MSG_ID integer ," +
                "T_MSG_DEV_GW_ID text," +
                "T_MSG_USER_ID text," +
                "T_MSG_DEV_ID text," +
                "T_MSG_DEV_EP text," +
                "T_MSG_DEV_EP_TYPE text," +
                "T_MSG_DEV_EP_DATA text," +
                "T_MSG_TIME text," +
                "T_MSG_PRIORITY text, " +
                "T_MSG_TYPE text default '0'" +
                ", " + " primary key(T_MSG_ID, T_MSG_DEV_GW_ID));";
        db.execSQL(sql);
    }

    private void dropTableMsg(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameMsg(isDemo);
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameMsg(boolean isDemo) {
    	String tableName;
    	if (isDemo) {
    		tableName = "T_MSG_DEMO";
    	} else
    		tableName = "T_MSG";
    	return tableName;
    }

    private void createTableShare(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameShare(isDemo);
        // Share entries are keyed by id within a gateway.
        String sql = "create table if not exists " + tableName + "(" +
                "T_SHARE_ID integer ," +
                "T_SHARE_GW_ID text, " +
                "T_SHARE_CONTENT text," +
                "T_SHARE_TYPE text" +
                ", primary key(T_SHARE_ID ,T_SHARE_GW_ID));";
        db.execSQL(sql);
    }

    private void dropTableShare(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameShare(isDemo);
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameShare(boolean isDemo) {
    	String tableName;
    	if (isDemo) {
    		tableName = "T_SHARE_DEMO";
    	} else
    		tableName = "T_SHARE";
    	return tableName;
    }

    private void createTableMonitor(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameMonitor(isDemo);
        // Monitor rows carry their area id and name as text columns and are keyed by monitor id
        // within a gateway.
        String sql = "create table if not exists " + tableName + "(" +
                "T_MONITOR_ID integer," +
                "T_MONITOR_GW_ID text," +
                "T_MONITOR_NAME text," +
                "T_MONITOR_ICON text," +
                "T_MONITOR_TYPE text," +
                "T_MONITOR_UID text," +
                "T_MONITOR_HOST text," +
                "T_MONITOR_PORT text," +
                "T_MONITOR_USER text," +
                "T_MONITOR_PWD text," +
                "T_MONITOR_AREA_ID text," +
                "T_MONITOR_AREA_NAME text," +
                "primary key (T_MONITOR_ID ,T_MONITOR_GW_ID));";
        db.execSQL(sql);
    }

    private void dropTableMonitor(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameMonitor(isDemo);
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameMonitor(boolean isDemo) {
    	String tableName;
    	if (isDemo) {
    		tableName = "T_MONITOR_DEMO";
    	} else
    		tableName = "T_MONITOR";
    	return tableName;
    }

    @SuppressWarnings("unused")
	private void alterTableMonitor(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameMonitor(isDemo);
        db.execSQL("alter table " + tableName + " add T_MONITOR_AREA_ID text;");
        db.execSQL("alter table " + tableName + " add T_MONITOR_AREA_NAME text;");
    }

    private void createTableDeviceIr(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameDeviceIr(isDemo);
        // The four-column key gives one row per key set of an endpoint on a device under a
        // gateway.
        String sql = "create table if not exists " + tableName + "(" +
                "T_DEVICE_IR_ID text," +
                "T_DEVICE_IR_EP text," +
                "T_DEVICE_IR_GW_ID text," +
                "T_DEVICE_IR_KEYSET text," +
                "T_DEVICE_IR_TYPE text," +
                "T_DEVICE_IR_CODE text, " +
                "T_DEVICE_IR_NAME text, " +
                "T_DEVICE_IR_STATUS text, primary key (T_DEVICE_IR_ID ,T_DEVICE_IR_EP ,T_DEVICE_IR_GW_ID ,T_DEVICE_IR_KEYSET));";
        db.execSQL(sql);
    }

    private void dropTableDeviceIr(SQLiteDatabase db, boolean isDemo) {
        String tableName = getTableNameDeviceIr(isDemo);
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameDeviceIr(boolean isDemo) {
    	String tableName;
    	// Both branches give the same name, so demo and live calls address one table, and onCreate
    	// builds it only with isDemo false.
    	if (isDemo) {
    		tableName = "T_DEVICE_IR";
    	} else
    		tableName = "T_DEVICE_IR";
    	return tableName;
    }

    private void createTableLoginHis(SQLiteDatabase db) {
        String tableName = getTableNameLoginHis();
        // The gateway id is the sole key, so the table holds one row per gateway and a replace for
        // the same gateway overwrites it; IP is already part of this schema, which is why only
        // upgrades call alterTableLoginHis.
        String sql = "create table if not exists " + tableName + "(" +
                "T_LOGIN_HIS_GW_ID TEXT not null primary key," +
                "T_LOGIN_HIS_PASSWD TEXT," +
                "T_LOGIN_HIS_IP TEXT," +
                "T_LOGIN_HIS_TIME TEXT);";
        db.execSQL(sql);
    }

    private void alterTableLoginHis(SQLiteDatabase db) {
        String tableName = getTableNameLoginHis();
        // Runs only from onUpgrade when coming from version 17; the added column is nullable, so
        // existing rows get NULL for the IP.
        db.execSQL("alter table " + tableName + " add T_LOGIN_HIS_IP text;");
    }

    private void dropTableLoginHis(SQLiteDatabase db) {
        String tableName = getTableNameLoginHis();
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameLoginHis() {
        return "T_LOGIN_HIS";
    }

    private void createTableScene(SQLiteDatabase db) {
        String tableName = getTableNameScene();
        // The scene id alone is the key, so scene ids must be unique across all gateways in this
        // table, not just within one.
        String sql = "create table if not exists " + tableName + "(" +
                "T_SCENE_ID integer not null primary key," +
                "T_SCENE_NAME text," +
                "T_SCENE_GW_ID varchar(12)," +
                "T_SCENE_ICON text," +
                "T_SCENE_STATUS text);";
        db.execSQL(sql);
    }

    private void dropTableScene(SQLiteDatabase db) {
        String tableName = getTableNameScene();
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameScene() {
        return "T_SCENE";
    }

    private void createTableTaskAuto(SQLiteDatabase db) {
        String tableName = getTableNameTaskAuto();
        // A task row is identified by gateway, scene, device, endpoint, sensor and content id
        // together, so one scene can hold many device and sensor actions.
        String sql =
                "create table if not exists " + tableName + "(" +
                        "T_TASK_GW_ID varchar(32) , " +
                        "T_TASK_SCENE_ID integer , " +
                        "T_TASK_DEV_ID varchar(16), " +
                        "T_TASK_DEV_TYPE varchar(4), " +
                        "T_TASK_DEV_EP varchar(16), " +
                        "T_TASK_DEV_EP_TYPE varchar(4), " +
                        "T_TASK_EP_DATA varchar(32), " +
                        "T_TASK_SENSOR_ID varchar(16), " +
                        "T_TASK_SENSOR_EP varchat(2), " +
                        "T_TASK_SENSOR_TYPE varchar(4), " +
                        "T_TASK_SENSOR_NAME varchat(32), " +
                        "T_TASK_SENSOR_COND varchar(32), " +
                        "T_TASK_SENSOR_DATA varchar(8), " +
                        "T_TASK_CONTENT_ID integer, " +
                        "T_TASK_DELAY integer, " +
                        "T_TASK_FORWARD varchar(2), " +
                        "T_TASK_STATUS varchar(2), " +
                        "T_TASK_AVAILABLE varchar(2), " +
                        "T_TASK_ADD_TIME datetime, " +
                        "T_TASK_UP_TIME datetime, " +
                        "T_TASK_DEL_TIME datetime, " +
                        "primary key (T_TASK_GW_ID, T_TASK_SCENE_ID, T_TASK_DEV_ID, T_TASK_DEV_EP ,T_TASK_SENSOR_ID, T_TASK_CONTENT_ID));";

        db.execSQL(sql);
    }

    private void dropTableSceneTaskAuto(SQLiteDatabase db) {
        String tableName = getTableNameTaskAuto();
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameTaskAuto() {
        return "T_TASK_AUTO";
    }

    private void createTableSceneTaskTimer(SQLiteDatabase db) {
        String tableName = getTableNameTaskTimer();
        // Uses the same device columns as the auto task table but with time and weekday instead of
        // sensor fields; the key leaves out the sensor id.
        String sql = "create table if not exists " + tableName + "(" +
                "T_TASK_GW_ID varchar(32) , " +
                "T_TASK_SCENE_ID integer , " +
                "T_TASK_DEV_ID varchar(16), " +
                "T_TASK_DEV_TYPE varchar(4), " +
                "T_TASK_DEV_EP varchar(16), " +
                "T_TASK_DEV_EP_TYPE varchar(4), " +
                "T_TASK_EP_DATA varchar(32), " +
                "T_TASK_CONTENT_ID integer, " +
                "T_TASK_TIME varchar(32), " +
                "T_TASK_WEEKDAY varchar(32), " +
                "T_TASK_STATUS varchar(2), " +
                "T_TASK_AVAILABLE varchar(2), " +
                "T_TASK_ADD_TIME datetime, " +
                "T_TASK_UP_TIME datetime, " +
                "T_TASK_DEL_TIME datetime, " +
                "primary key (T_TASK_GW_ID, T_TASK_SCENE_ID, T_TASK_DEV_ID, T_TASK_DEV_EP ,T_TASK_CONTENT_ID))";

        db.execSQL(sql);
    }

    private void dropTableSceneTaskTimer(SQLiteDatabase db) {
        String tableName = getTableNameTaskTimer();
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameTaskTimer() {
        return "T_TASK_TIMER";
    }

    private void createTableTimingScene(SQLiteDatabase db) {
        // The autoincrement _id is the only key, so nothing stops two rows with the same gateway,
        // scene and time.
        String sql = "create table if not exists " + getTableNameTimingScene()
        		+ "(_id integer primary key autoincrement,"
        		+ "T_TIMING_SCENE_GW_ID varchar(32), "
                + "T_TIMING_SCENE_ID integer, "
                + "T_TIMING_SCENE_TIME varchar(32), "
                + "T_TIMING_SCENE_WEEKDAY varchar(32), "
                + "T_TIMING_SCENE_GROUP_ID varchar(32), "
                + "T_TIMING_SCENE_GROUP_NAME varchar(32), "
                + "T_TIMING_SCENE_AVAILABLE varchar(2))";

        db.execSQL(sql);
    }

    private void dropTableTimingScene(SQLiteDatabase db) {
        String tableName = getTableNameTimingScene();
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameTimingScene() {
        return "T_TIMING_SCENE";
    }

    private void createTableSpeakerRecords(SQLiteDatabase db) {
        // Holds one row per song per speaker endpoint, keyed by gateway, device, endpoint and song
        // id.
        String sql = "create table if not exists " + getTableNameSpeakerRecords()
                + "(T_SR_GW_ID varchar(32), "
                + "T_SR_DEV_ID varchar(32), "
                + "T_SR_DEV_EP varchar(32), "
                + "T_SR_SONG_ID varchar(32), "
                + "T_SR_SONG_NAME varchar(32), "
                + "T_SR_AUDIO_TYPE varchar(4),"
                + " primary key (T_SR_GW_ID, T_SR_DEV_ID, T_SR_DEV_EP, T_SR_SONG_ID))";

        db.execSQL(sql);
    }

    private void dropTableSpeakerRecords(SQLiteDatabase db) {
        String tableName = getTableNameSpeakerRecords();
        db.execSQL("drop table if exists " + tableName + ";");
    }

    protected String getTableNameSpeakerRecords() {
        return "T_PANEL_SPEAKER_RECORDS";
    }

	/**
	 * Starts a transaction in EXCLUSIVE mode on the given database.
	 */
    public void beginTransaction(SQLiteDatabase db) {
        db.beginTransaction();
    }
    /**
     * Returns every row as a map; errors yield an empty list, not an exception.
     */
    public ArrayList<Map> rawQuery(String sql, String[] selectionArgs) {
    	return rawQuery(sql, selectionArgs, false);
    }

	/**
	 * Returns the first record of the query result,
	 * or an empty map if there is none.
	 */
    public Map rawQueryFirstRecord(String sql, String[] selectionArgs) {
    	// Passes firstFlag true to cursor2List; the empty-map fallback means callers never get
    	// null, so an absent record shows up as a map with no keys.
    	ArrayList<Map> returnVal = rawQuery(sql, selectionArgs, true);
    	return returnVal.size() > 0 ? returnVal.get(0) : new HashMap();
    }

    /**
     * Reads through the helper's own readable database rather than one passed in; exceptions are
     * printed and the list is returned as it stands.
     */
    private ArrayList<Map> rawQuery(String sql, String[] selectionArgs, boolean firstFlag) {
    	 ArrayList<Map> returnVal = new ArrayList<Map>();
         Cursor cursor = null;
         try {
             cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
             MapListTool.cursor2List(cursor, returnVal, firstFlag);
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             // The cursor is closed in finally so it is released even when conversion throws; the
             // null check covers a rawQuery that threw before assigning it.
             if (cursor != null) {
                 cursor.close();
             }
         }
         return returnVal;
    }

    /**
     * Batch Insert record
     */
    public void insertBatch(SQLiteDatabase db, List<String> sqls) {

        // Runs the caller's statements one by one on the caller's database inside a transaction;
        // an exception stops the loop and is printed, not rethrown.
        try {
            db.beginTransaction();

            for (String sql : sqls) {
                db.execSQL(sql);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A null db makes beginTransaction throw first; this check then keeps finally from
            // throwing a second time.
            if (db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Returns one row id per input map in input order, -1 for a row SQLiteDatabase.replace could
     * not write, or null when no writable database could be opened.
     */
    public ArrayList<Long> replaceBatch(String table, List<Map> values) {
        ArrayList<Long> idList = new ArrayList<Long>();
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            for (Map mapValues : values) {

                // A fresh ContentValues per row keeps columns from one map out of the next row.
                ContentValues cv = new ContentValues();
                Iterator iter = mapValues.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    // String.valueOf turns every key and value into text, so a null value becomes
                    // the string null; SQLite column affinity then converts numeric text stored in
                    // integer columns.
                    String key = String.valueOf(entry.getKey());
                    String value = String.valueOf(entry.getValue());
                    cv.put(key, value);
                }

                // replace works as insert or replace: an existing row with a matching primary key
                // is deleted first, so the composite keys above decide which rows get overwritten.
                Long id = db.replace(table, null, cv);
                idList.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
            } else {
                idList = null;
            }
        }

        return idList;
    }


}
