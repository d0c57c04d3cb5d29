/*
 * Wraps the app's SQLite tables for login history, areas, monitors, messages, shares, devices, IR
 * keys, scenes, scene tasks, timed scene groups and speaker records behind one shared helper. Each
 * method gets a table name from the inherited helper and builds SQL. It then reads rows as maps
 * through rawQuery or rawQueryFirstRecord, or writes through getWritableDatabase. Many table
 * getters take the application's demo flag, so the same call can reach a different table in demo
 * mode. Timer and auto scene-task rows are merged into one nested map keyed by device, endpoint
 * and content ID, with timer values winning. Methods without a gateway argument use the
 * application's current gwID.
 */
package com.ixlerio.ihome.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.activity.childActivity.AudioSoundActivity;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.MapListTool;
import com.ixlerio.ihome.util.DateUtil;
import com.ixlerio.ihome.util.SqlUtil;
import com.ixlerio.ihome.view.TimingSceneView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Built only through getInstance, so every caller shares one helper and one set of table-name
 * rules; the constructor is private for that reason.
 */
public class CustomDataBaseHelper extends DataBaseHelper {

	/**
	 * Stays null until the first getInstance call; after that the same object is returned for the
	 * life of the process.
	 */
	private static CustomDataBaseHelper instance;

	/**
	 * Read on almost every call for isDemo(), which picks the table name, and by several methods
	 * for gwID, which stands in for a gateway parameter.
	 */
	private final MainApplication app;

	private CustomDataBaseHelper(Context context) {
		super(context);
		// The cast means the context handed to the first getInstance call must be the
		// MainApplication object itself; an activity context would throw ClassCastException here.
		app = (MainApplication) context;
	}

	public static CustomDataBaseHelper getInstance(Context context) {
		// Only the first call's context is used; later calls ignore their argument and return the
		// stored helper.
		if (instance == null) {
			instance = new CustomDataBaseHelper(context);
		}
		return instance;
	}

	/** 查询数据库相关 **/

	/*
	 * 查询登录历史表中的信息，按登录时间倒序；limitNum == -1 表示执行全表查询
	 */
	public List<GatewayInfo> selectLoginHisGwInfo(int limitNum) {
		String tableNameLoginHis = getTableNameLoginHis();
		String sql = "select * from " + tableNameLoginHis + " order by T_LOGIN_HIS_TIME DESC";
		// -1 leaves the query unlimited; any other value is appended as is, so 5 gives LIMIT 5 and
		// returns the five most recent logins.
		if (limitNum != -1) {
			sql += " LIMIT " + limitNum;
		}
		// MapListTool turns each row map into a GatewayInfo, keeping the newest-first order set by
		// the SQL.
		return MapListTool.listMap2ListGwInfo(rawQuery(sql, null));
	}

	/*
	 * 根据GWID(网关编号)查询区域信息
	 */
	public ArrayList<Map> selectAreaInfo(String gwID) {
		String tableName = getTableNameArea(app.isDemo());
		// Rows come back in area ID order for the given gateway; only the gateway is bound as a
		// parameter.
		String sql = "select * from " + tableName + " where T_AREA_GW_ID = ? order by T_AREA_ID;";
		return rawQuery(sql, toArgs(gwID));
	}

	/*
	 * 根据GWID(网关编号)和type(摄像头类型编号，可为逗号分隔的列表，直接放入IN()中)查询摄像头列表
	 */
	public ArrayList<Map> selectMonitorInfo(String gwID, String type) {
		String tableName = getTableNameMonitor(app.isDemo());
		// type is spliced into the IN list as given, so callers pass a ready list such as 1,2;
		// only the gateway ID is bound.
		String sql = "select * from " + tableName + " where T_MONITOR_GW_ID = ? and T_MONITOR_TYPE in (" + type + ") order by T_MONITOR_TYPE;";
		return rawQuery(sql, toArgs(gwID));
	}

	/*
	 * 根据GWID(网关编号)和areaID(区域编号)查询摄像头列表
	 */
	public ArrayList<Map> selectMonitorInfoByAreaId(String gwID, String areaID) {
		String tableName = getTableNameMonitor(app.isDemo());
		// Casting the type to INT sorts numerically, so type 10 comes after 9 instead of between 1
		// and 2 as text sorting would put it.
		String sql = "select * from " + tableName + " where T_MONITOR_GW_ID = ? and T_MONITOR_AREA_ID = ? order by CAST(T_MONITOR_TYPE AS INT);";
		return rawQuery(sql, toArgs(gwID, areaID));
	}

	/*
	 * 根据摄像头ID获得该摄像头的全部信息
	 */
	public Map selectMonitorInfoByID(int camId) {
		String tableName = getTableNameMonitor(app.isDemo());
		// The numeric ID is quoted into the WHERE clause as text and nothing is bound; only the
		// first matching row is returned.
		String sql = "select * from " + tableName + " where T_MONITOR_ID = '" + camId + "'";
		return rawQueryFirstRecord(sql, null);
	}

	/*
	 * 根据GWID(网关编号)查询最近24小时内的消息(不含T_MSG_TYPE为-1的记录)
	 */
	public ArrayList<Map> selectMsgInfoWhenThisTimeLogin(String gwID) {
		// The cutoff is now minus 86,400,000 ms (24 hours); with now at 1,000,086,400,000 only
		// messages whose T_MSG_TIME is at least 1,000,000,000,000 pass.
		long nowTime = System.currentTimeMillis();
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameMsg = getTableNameMsg(app.isDemo());
		// The join matches a message to every endpoint row of its device, and the WHERE test on
		// gateway drops messages whose device row is absent; group by T_MSG_ID then keeps one row
		// per message.
		String sql = "select * from " + tableNameMsg + " left join " + tableNameDevice + " on T_MSG_DEV_ID = T_DEVICE_ID where T_MSG_DEV_GW_ID = T_DEVICE_GW_ID and T_MSG_DEV_GW_ID = ?"
				+ " and T_MSG_TYPE!='-1' and T_MSG_TIME >= " + (nowTime - 24 * 60 * 60 * 1000) + " group by T_MSG_ID order by T_MSG_TIME DESC";
		return rawQuery(sql, toArgs(gwID));
	}

	/*
	 * 根据GWID(网关编号)查询msg信息列表
	 */
	public ArrayList<Map> selectMsgInfo(String gwID, String orderBy, String sortOrder, String needDistinguishType) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameMsg = getTableNameMsg(app.isDemo());
		String sql = "select * from " + tableNameMsg + " left join " + tableNameDevice + " on T_MSG_DEV_ID = T_DEVICE_ID where T_MSG_DEV_GW_ID = T_DEVICE_GW_ID and T_MSG_DEV_GW_ID = ?";
		// The SQL and its argument list grow together, so each appended placeholder gets its value
		// in the same position.
		StringBuffer sb = new StringBuffer(sql);
		List<Object> args = new ArrayList<Object>();
		args.add(gwID);
		if (!StringUtil.isNullOrEmpty(needDistinguishType)) {
			// An empty or null type adds no filter, so every message type of the gateway is
			// returned.
			sb.append(" and T_MSG_TYPE = ?"); // 指定了type时，只查询该type
			args.add(needDistinguishType);
		}
		sb.append(" group by T_MSG_ID");
		// orderBy and sortOrder go into the SQL text unbound, so callers must pass a column name
		// and a direction such as DESC.
		sb.append(" order by " + orderBy + " " + sortOrder);
		// toArgs turns the collected objects into strings for the bound placeholders, gateway
		// first, then the type when present.
		return rawQuery(sb.toString(), toArgs(args.toArray()));
	}

	/*
	 * 根据当前网关和设备ID查询T_MSG_TYPE = -1的记录，时间范围为3个月内
	 */
	public ArrayList<Map> selectMsgInfoWhenDeviceIsScale(String devID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameMsg = getTableNameMsg(app.isDemo());
		// The window runs from DateUtil's three-months-ago timestamp to now, both inclusive under
		// BETWEEN; rows come back oldest first.
		String sql = "select * from " + tableNameMsg + " left join " + tableNameDevice + " on T_MSG_DEV_ID = T_DEVICE_ID where T_MSG_DEV_GW_ID = T_DEVICE_GW_ID and T_MSG_DEV_GW_ID = ?"
				+ " and T_MSG_DEV_ID = ? and T_MSG_TYPE='-1' and T_MSG_TIME between " + DateUtil.get3MonthAgoDateLong() + " and " + System.currentTimeMillis() + " group by T_MSG_ID"
				+ " order by T_MSG_TIME";
		// The gateway comes from the application, not a parameter, so this reads the current
		// gateway only.
		return rawQuery(sql, toArgs(app.gwID, devID));
	}

	/*
	 * 根据GWID(网关编号)和type(分享类型)查询共享列表
	 */
	public ArrayList<Map> selectShareInfo(String shareType, String gwID) {
		String tableNameShare = getTableNameShare(app.isDemo());
		String sql = "select * from " + tableNameShare + " where T_SHARE_GW_ID= ? and T_SHARE_TYPE=?;";
		// Values are bound in placeholder order, gateway then share type, which is the reverse of
		// the parameter order.
		return rawQuery(sql, toArgs(gwID, shareType));
	}

	/*
	 * 通过网关编号(GWID)查询网关下对应的设备列表
	 */
	public ArrayList<Map> selectDevInfo(String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String sql = "select * from " + tableNameDevice + " where T_DEVICE_GW_ID = ?;";
		return rawQuery(sql, toArgs(gwID));
	}

	/*
	 * 根据设备ID、EP、网关编号查询设备的全部IR记录
	 */
	public ArrayList<Map> selectAllDevIRInfo(String devID, String devEp, String gwID) {
		String tableName = getTableNameDeviceIr(app.isDemo());
		String sql = "select * from " + tableName + " where T_DEVICE_IR_GW_ID = ? and T_DEVICE_IR_ID = ? and T_DEVICE_IR_EP = ? order by T_DEVICE_IR_CODE;";
		// Bound order is gateway, device, endpoint, following the placeholders rather than the
		// parameter list.
		return rawQuery(sql, toArgs(gwID, devID, devEp));
	}

	/*
	 * 根据设备ID、EP、网关编号查询设备IR记录，以KEYSET为键返回
	 */
	public Map<String, Map> selectDevIRInfo(String devID, String devEp, String gwID) {
		String tableName = getTableNameDeviceIr(app.isDemo());
		String sql = "select * from " + tableName + " where T_DEVICE_IR_GW_ID = ? and T_DEVICE_IR_ID = ? and T_DEVICE_IR_EP = ? order by T_DEVICE_IR_CODE;";
		// Same rows as selectAllDevIRInfo, regrouped by keyset through getIrMap for direct lookup.
		return getIrMap(rawQuery(sql, toArgs(gwID, devID, devEp)));
	}

	// 根据IR列表生成IR键值对
	private Map<String, Map> getIrMap(ArrayList<Map> irArrayList) {
		// Rows arrive sorted by code, so when two rows share a keyset the later one overwrites the
		// earlier; the result holds one row per distinct keyset in no defined order.
		Map<String, Map> irMap = new HashMap<String, Map>();
		for (Map map : irArrayList) {
			// String.valueOf turns a missing keyset into the key "null" instead of skipping the
			// row.
			String keySet = String.valueOf(map.get("T_DEVICE_IR_KEYSET"));
			irMap.put(keySet, map);
		}
		return irMap;
	}

	/*
	 * 根据设备ID、EP、网关编号和学习状态stus查询IR遥控列表，按CODE顺序
	 */
	public ArrayList<Map> selectDevIRInfoWhichStudyed(String devID, String devEp, String gwID, String stus) {
		String tableName = getTableNameDeviceIr(app.isDemo());
		String sql = "select * from " + tableName + " where T_DEVICE_IR_GW_ID = ? and T_DEVICE_IR_ID = ? and T_DEVICE_IR_EP = ? and T_DEVICE_IR_STATUS = ?"
				+ " order by CAST(T_DEVICE_IR_CODE AS INT);";
		return rawQuery(sql, toArgs(gwID, devID, devEp, stus));
	}

	/*
	 * 根据网关编号(GWID)、设备ID、EP、code查询设备IR
	 */
	public Map selectDevIRInfoWithCode(String devID, String devEp, String gwID, String code) {
		String tableName = getTableNameDeviceIr(app.isDemo());
		String sql = "select * from " + tableName + " where T_DEVICE_IR_GW_ID = ? and T_DEVICE_IR_ID = ? and T_DEVICE_IR_EP = ? and T_DEVICE_IR_CODE = ?";
		// Only the first matching row is returned; the code column is matched as bound text.
		return rawQueryFirstRecord(sql, toArgs(gwID, devID, devEp, code));
	}

	/*
	 * 根据网关编号(GWID)查询传感器类设备列表
	 */
	public ArrayList<Map> selectSensorDevInfo(String gwID) {
		// DeviceTool's sensor type list is turned into SQL list text by SqlUtil and spliced into
		// the IN clause.
		String replace = SqlUtil.convertArr2SqlArr(DeviceTool.DEVICE_SENSOR_TYPES);
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameArea = getTableNameArea(app.isDemo());
		// The left join keeps sensors with no matching area, and group by T_DEVICE_ID keeps one
		// row per device however many endpoint or area rows join to it.
		String sql = "select * from " + tableNameDevice + " left join " + tableNameArea + " on T_AREA_ID = T_DEVICE_AREA_ID where T_DEVICE_GW_ID = ? and T_DEVICE_TYPE in (" + replace
				+ ") group by T_DEVICE_ID order by T_DEVICE_TYPE;";
		return rawQuery(sql, toArgs(gwID));
	}

	/**
	 * 查出当前该分类中的所有设备ID<li>选择条件：根据一级分类</li>
	 * 
	 * @param gwID
	 *            网关ID
	 * @param firstCatregory
	 *            一级分类逻辑值，以两位数字匹配分类前缀
	 * @return 设备ID列表
	 */
	public ArrayList<String> selectDevInfoByModule(String gwID, int firstCatregory) {
		// Pads to two digits: 3 becomes "03", so LIKE '03%' matches categories starting with 03;
		// 12 stays "12", and 123 keeps all three digits.
		String replaceCategory = String.format("%02d", firstCatregory);
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String sql = "select DISTINCT T_DEVICE_ID, T_DEVICE_TYPE from " + tableNameDevice + " where T_DEVICE_GW_ID = ? and T_DEVICE_CATEGORY like '" + replaceCategory
				+ "%'  order by T_DEVICE_TYPE, T_DEVICE_ID;";
		// T_DEVICE_TYPE is selected only for the ordering; DISTINCT on ID and type keeps one entry
		// per device and type, and only the IDs are returned.
		return getDevIDArrayListFromDevInfoArrayList(rawQuery(sql, toArgs(gwID)));
	}

	/*
	 * 根据网关编号(GWID)和区域ID查询设备ID列表
	 */
	public ArrayList<String> selectDevInfoByAreaID(int devAreaID, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		// The area ID is quoted into the SQL text; only the gateway is bound.
		String sql = "select DISTINCT T_DEVICE_ID, T_DEVICE_TYPE from " + tableNameDevice + " where T_DEVICE_GW_ID= ? and T_DEVICE_AREA_ID= '" + devAreaID
				+ "' order by T_DEVICE_TYPE;";
		return getDevIDArrayListFromDevInfoArrayList(rawQuery(sql, toArgs(gwID)));
	}

	/*
	 * 根据GWID(网关编号)和设备类型列表查询设备列表(含区域名)
	 * 
	 * @param gwID
	 *            网关ID
	 * 
	 * @param devType
	 *            设备类型列表
	 * */
	public ArrayList<Map> selectDevInfoWhenTypeIsDCtrlOrDLock(String gwID, String[] devType) {
		String replaceDevType = SqlUtil.convertArr2SqlArr(devType);
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameArea = getTableNameArea(app.isDemo());
		// DISTINCT over these four columns folds a device's endpoint rows into one when their name
		// and area match; devices without an area keep a null area name through the left join.
		String sql = "select DISTINCT T_DEVICE_ID , T_DEVICE_NAME, T_DEVICE_TYPE, T_AREA_NAME from " +
				tableNameDevice + " left join " + tableNameArea + " on T_AREA_ID = T_DEVICE_AREA_ID where " +
				"T_DEVICE_GW_ID = ? and T_DEVICE_TYPE in ( " + replaceDevType + ");";
		return rawQuery(sql, toArgs(gwID));
	}

	/**
	 * 根据GWID(网关编号)和设备类型列表查询在线的可控制设备列表
	 * 
	 * @param type
	 *            设备类型列表
	 * 
	 **/
	public ArrayList<Map> selectDevInfoWhoCanControl(String gwID, String[] type) {
		String replaceDevType = SqlUtil.convertArr2SqlArr(type);
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameArea = getTableNameArea(app.isDemo());
		// Only rows marked online '1' are kept, one per endpoint, ordered by type and then
		// endpoint.
		String sql = "select * from " + tableNameDevice + " left join " + tableNameArea + " on T_AREA_ID = T_DEVICE_AREA_ID where " + "T_DEVICE_GW_ID = ? and T_DEVICE_ONLINE ='1' and "
				+ "T_DEVICE_TYPE in ( " + replaceDevType + ") order by T_DEVICE_TYPE,T_DEVICE_EP;";
		return rawQuery(sql, toArgs(gwID));
	}

	public ArrayList<String> selectDevInfoWhenTypeIsAirQuality(String gwID, String areaID, String devType) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameArea = getTableNameArea(app.isDemo());
		// The area filter sits in the join condition, but the WHERE tests on device columns drop
		// areas without a matching device, so only devices of the given type in that area and
		// gateway remain.
		String sql = "select DISTINCT T_DEVICE_ID from " + tableNameArea + " left join " + tableNameDevice + " on T_DEVICE_AREA_ID = T_AREA_ID and T_AREA_ID = ? where T_DEVICE_GW_ID = ?"
				+ " and T_DEVICE_TYPE = ?;";
		// Arguments follow the placeholders: area ID in the join, then gateway and device type in
		// the WHERE clause.
		return getDevIDArrayListFromDevInfoArrayList(rawQuery(sql, toArgs(areaID, gwID, devType)));
	}

	/*
	 * 根据网关编号(GWID)查询在线设备的设备ID列表,T_DEVICE_ONLINE == 1
	 */
	public ArrayList<String> selectOnLineDevIDInfo(String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		// DISTINCT on ID and type keeps one entry per device even when several endpoint rows are
		// online.
		String sql = "select DISTINCT T_DEVICE_ID, T_DEVICE_TYPE from " + tableNameDevice + " where T_DEVICE_GW_ID= ? and T_DEVICE_ONLINE= '1' order by T_DEVICE_TYPE;";
		return getDevIDArrayListFromDevInfoArrayList(rawQuery(sql, toArgs(gwID)));
	}

	/**
	 * Lets mixed values be bound as strings: 5 becomes "5" and a null value becomes the text
	 * "null"; a call with no values yields an empty array.
	 */
	private static String[] toArgs(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/**
	 * Reads T_DEVICE_ID from each row in order; any duplicate in the input stays a duplicate in
	 * the output.
	 */
	private ArrayList<String> getDevIDArrayListFromDevInfoArrayList(ArrayList<Map> resultArrayList) {
		ArrayList<String> devArrayList = new ArrayList<String>();
		for (Map map : resultArrayList) {
			devArrayList.add(String.valueOf(map.get("T_DEVICE_ID")));
		}
		return devArrayList;
	}

	/*
	 * 根据网关编号(GWID)和区域ID查询不在当前区域的所有设备列表
	 */
	public ArrayList<Map> selectDevInfoNotInArea(int devAreaID, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameArea = getTableNameArea(app.isDemo());
		// The != test leaves out devices already in the area; devices whose area ID is NULL are
		// left out as well, because a comparison with NULL is never true in SQL.
		String sql = "select DISTINCT T_DEVICE_ID , T_DEVICE_TYPE , T_DEVICE_NAME , T_AREA_NAME from " + tableNameDevice + " LEFT JOIN " + tableNameArea
				+ " ON T_AREA_ID = T_DEVICE_AREA_ID where T_DEVICE_AREA_ID != '" + devAreaID + "' and " + "T_DEVICE_GW_ID= ? order by T_DEVICE_TYPE;";
		return rawQuery(sql, toArgs(gwID));
	}

	/*
	 * 查询不在给定设备ID列表中、且属于可建任务类型的设备
	 */
	public ArrayList<Map> selectDevInfoNoTask(String[] devID, String gwID) {
		// Both lists are spliced into the SQL text; a device is kept only when its type is in
		// DeviceTool's task list and its ID is not in devID.
		String replaceDevId = SqlUtil.convertArr2SqlArr(devID);
		String replaceDevType = SqlUtil.convertArr2SqlArr(DeviceTool.DEVICE_HAS_TASK_TYPES);
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameArea = getTableNameArea(app.isDemo());
		String sql = "select DISTINCT T_DEVICE_ID , T_DEVICE_NAME, T_DEVICE_TYPE, T_AREA_NAME from " + tableNameDevice + " left join " + tableNameArea
				+ " on T_AREA_ID = T_DEVICE_AREA_ID where T_DEVICE_ID not in ( " + replaceDevId + ") and T_DEVICE_TYPE in ( " + replaceDevType + ") and T_DEVICE_GW_ID = ?"
				+ " group by T_DEVICE_ID order by T_DEVICE_TYPE;";
		return rawQuery(sql, toArgs(gwID));
	}

	/*
	 * 根据GWID(网关编号)查询场景
	 */
	public ArrayList<Map> selectSceneInfo(String gwID) {
		String tableName = getTableNameScene();
		String sql = "select * from " + tableName + " where T_SCENE_GW_ID = ? order by T_SCENE_ID;";
		return rawQuery(sql, toArgs(gwID));
	}

	/*
	 * 根据sceneID(场景编号)和gwID(网关编号)获得联动设备列表，合并Timer任务和Auto任务的结果
	 */
	public ArrayList<Map> selectTaskListBySceneId(String sceneID, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		String tableNameArea = getTableNameArea(app.isDemo());
		String tableNameTaskTimer = getTableNameTaskTimer();
		String tableNameTaskAuto = getTableNameTaskAuto();
		// The scene and gateway filters sit in the inner join condition, so only devices with a
		// timer task in that scene appear; the area join only adds the area name.
		String sql_timer = "select DISTINCT T_DEVICE_ID , T_DEVICE_GW_ID , T_DEVICE_TYPE , T_DEVICE_CATEGORY , "
				+ "T_DEVICE_NAME , T_DEVICE_AREA_ID , T_AREA_NAME " + "from " + tableNameTaskTimer + " join " + tableNameDevice
				+ " on T_TASK_GW_ID = T_DEVICE_GW_ID and T_TASK_DEV_ID = T_DEVICE_ID and T_TASK_DEV_EP = T_DEVICE_EP and "
				+ "T_TASK_SCENE_ID= ? and T_TASK_GW_ID= ? left join " + tableNameArea + " on T_AREA_ID = T_DEVICE_AREA_ID";
		String sql_auto = "select DISTINCT T_DEVICE_ID , T_DEVICE_GW_ID , T_DEVICE_TYPE , T_DEVICE_CATEGORY , "
				+ "T_DEVICE_NAME , T_DEVICE_AREA_ID , T_AREA_NAME " + "from " + tableNameTaskAuto + " join " + tableNameDevice
				+ " on T_TASK_GW_ID = T_DEVICE_GW_ID and T_TASK_DEV_ID = T_DEVICE_ID and T_TASK_DEV_EP = T_DEVICE_EP and "
				+ "T_TASK_SCENE_ID= ? and T_TASK_GW_ID= ? left join " +
				tableNameArea + " on T_AREA_ID = T_DEVICE_AREA_ID order by T_DEVICE_TYPE;";
		// UNION also removes rows duplicated between the timer and auto results, so a device in
		// both appears once; the trailing order by sorts the combined result.
		String sql = sql_timer + " union " + sql_auto;
		// Arguments repeat scene, gateway, scene, gateway to fill the timer placeholders first and
		// the auto ones second.
		ArrayList<Map> taskArrayList = rawQuery(sql, toArgs(sceneID, gwID, sceneID, gwID));
		return taskArrayList;
	}

	/**
	 * 根据sceneID(场景编号)和gwID(网关编号)获得已联动设备列表Map
	 * <p>
	 * Map<devID, Map<ep, Map<contentID, Map <<field>key, <value>value>>>>
	 * <p>
	 * 注：此列表的相同设备的EP可能不同（Timer任务和Auto任务同时存在）
	 */
	public Map<String, Map<String, Map<String, Map>>> selectTaskMapBySceneID(int sceneID, String gwID) {
		String tableNameTaskTimer = getTableNameTaskTimer();
		// Timer rows are read before auto rows; getTaskMapBySceneID relies on that order for timer
		// values to win the merge.
		ArrayList<Map> taskTimerArrayList = selectTaskInfoBySceneID(tableNameTaskTimer, sceneID, gwID);
		String tableNameTaskAuto = getTableNameTaskAuto();
		ArrayList<Map> taskAutoArrayList = selectTaskInfoBySceneID(tableNameTaskAuto, sceneID, gwID);

		Map<String, Map<String, Map<String, Map>>> taskMap = getTaskMapBySceneID(taskTimerArrayList, taskAutoArrayList);
		return taskMap;
	}

	private ArrayList<Map> selectTaskInfoBySceneID(String table, int sceneID, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		// EXISTS keeps every endpoint row of a device that has any task in this scene; endpoints
		// without a task of their own still come back, with empty task columns that
		// getTaskMapBySceneID fills with defaults.
		String sql = "select * " + "from " + tableNameDevice + " left join " + table + " on T_TASK_GW_ID=T_DEVICE_GW_ID and T_TASK_DEV_ID=T_DEVICE_ID and T_TASK_DEV_EP=T_DEVICE_EP and "
				+ "T_TASK_SCENE_ID='" + sceneID + "' where T_DEVICE_GW_ID=? and  exists (select T_TASK_DEV_ID from " + table + " where T_TASK_GW_ID=? and "
				+ "T_TASK_SCENE_ID='" + sceneID + "' and T_TASK_DEV_ID=T_DEVICE_ID)";
		// The gateway is bound twice, once for the outer WHERE and once for the EXISTS subquery;
		// the scene ID is spliced into both as quoted text.
		return rawQuery(sql, toArgs(gwID, gwID));
	}

	/*
	 * 根据网关编号gwID、场景编号sceneID、设备编号devID、设备EP查询Auto任务是否存在
	 */
	public boolean isTaskAutoExistByDevID(String devID, String ep, int sceneID, String gwID) {
		String tableNameTaskAuto = getTableNameTaskAuto();
		String sql_auto = "select * from " + tableNameTaskAuto + " where T_TASK_GW_ID= ? and T_TASK_SCENE_ID= '" + sceneID + "' and T_TASK_DEV_ID= ? and T_TASK_DEV_EP= ?"
				+ ";";
		Map temp = rawQueryFirstRecord(sql_auto, toArgs(gwID, devID, ep));
		// Any matching row gives true; an empty record map means no auto task exists for that
		// device endpoint in the scene.
		return temp.isEmpty() ? false : true;
	}

	/*
	 * 查询定时场景组列表
	 */
	public List<Map> selectTimingScene() {
		String tableNameTS = getTableNameTimingScene();
		// group by returns one row per group ID; its name and availability come from one of the
		// group's rows, so those values should agree across a group.
		String sql = "select T_TIMING_SCENE_GROUP_ID,T_TIMING_SCENE_GROUP_NAME,T_TIMING_SCENE_AVAILABLE from " + tableNameTS + " where T_TIMING_SCENE_GW_ID=?"
				+ " group by T_TIMING_SCENE_GROUP_ID";
		return rawQuery(sql, toArgs(app.gwID));
	}

	/*
	 * 查询某组的定时场景列表
	 */
	public List<TimingSceneView.TimingScene> selectTimingSceneByGroupID(int groupID) {
		String tableNameTS = getTableNameTimingScene();
		String tableNameScene = getTableNameScene();
		// The left join adds each timed scene's scene row from the same gateway, and rows are
		// sorted by time text ascending before MapListTool converts them.
		String sql = "select * " + "from " + tableNameTS + " left join " + tableNameScene + " on T_TIMING_SCENE_GW_ID=T_SCENE_GW_ID and T_TIMING_SCENE_ID=T_SCENE_ID where T_TIMING_SCENE_GW_ID=?"
				+ " and T_TIMING_SCENE_GROUP_ID='" + groupID + "' order by T_TIMING_SCENE_TIME ASC";
		return MapListTool.listMap2ListTimingScene(rawQuery(sql, toArgs(app.gwID)));
	}

	/*
	 * 查询定时场景组信息
	 */
	public TimingSceneView.TimingSceneGroup selectTimingSceneGroupByGroupID(int groupID) {
		String tableNameTS = getTableNameTimingScene();
		// Only the first row of the group is read, since name and availability are expected to
		// repeat on every row of the group.
		String sql = "select T_TIMING_SCENE_GROUP_NAME,T_TIMING_SCENE_AVAILABLE from " + tableNameTS + " where T_TIMING_SCENE_GW_ID=? and T_TIMING_SCENE_GROUP_ID='" + groupID
				+ "'";
		Map map = rawQueryFirstRecord(sql, toArgs(app.gwID));
		// When the group has no rows, the name is null and the caller names the group itself; the
		// status becomes the text "null".
		String groupName = (String) map.get("T_TIMING_SCENE_GROUP_NAME");
		String status = String.valueOf(map.get("T_TIMING_SCENE_AVAILABLE"));
		TimingSceneView.TimingSceneGroup group = new TimingSceneView.TimingSceneGroup();
		group.groupID = groupID;
		group.groupName = groupName;
		group.status = status;
		return group;
	}

	/*
	 * 查询喇叭录音表
	 */
	public List<AudioSoundActivity.SpeakerRecords> selectSpeakerRecords(String devID, String ep) {
		String tableNameSR = getTableNameSpeakerRecords();
		String sql = "select * from " + tableNameSR + " where T_SR_GW_ID=? and T_SR_DEV_ID=? and T_SR_DEV_EP=?";
		// Filters by the current gateway, device and endpoint; MapListTool converts each row into
		// a SpeakerRecords object.
		return MapListTool.listMap2ListSpeakerRecordsInfo(rawQuery(sql, toArgs(app.gwID, devID, ep)));
	}

	/*
	 * 查询area表里的最大id
	 */
	public int selectMaxIDFromArea() {
		return selectMaxID(getTableNameArea(app.isDemo()), "T_AREA_ID");
	}

	/*
	 * 查询monitor表里的最大id
	 */
	public int selectMaxIDFromMonitor() {
		return selectMaxID(getTableNameMonitor(app.isDemo()), "T_MONITOR_ID");
	}

	/*
	 * 查询msg表里的最大id
	 */
	public int selectMaxIDFromMsg() {
		return selectMaxID(getTableNameMsg(app.isDemo()), "T_MSG_ID");
	}

	/*
	 * 查询share表里的最大id
	 */
	public int selectMaxIDFromShare() {
		return selectMaxID(getTableNameShare(app.isDemo()), "T_SHARE_ID");
	}

	private int selectMaxID(String tableName, String key) {
		// The same text serves as the select expression and as the key to read back, so the two
		// must stay identical; for T_AREA_ID both are "Max(T_AREA_ID)".
		String fieldID = "Max(" + key + ")";
		String sql = "select " + fieldID + " from " + tableName;
		Map maxInfo = rawQueryFirstRecord(sql, null);
		// An empty record map gives 0; otherwise StringUtil.toInteger converts the stored maximum,
		// so a table whose largest ID is 7 yields 7.
		return maxInfo.isEmpty() ? 0 : StringUtil.toInteger(maxInfo.get(fieldID));
	}

	/*
	 * 插入msg信息
	 */
	public void insertMsg(String msgId, String gwID, String devID, String epData, long time, String priority, String msgType) {
		String tableNameMsg = getTableNameMsg(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "insert into " + tableNameMsg + " (T_MSG_ID, T_MSG_DEV_GW_ID, T_MSG_DEV_ID, T_MSG_DEV_EP_DATA ,T_MSG_TIME ,T_MSG_PRIORITY ,T_MSG_TYPE) values(?,?,?,?,?,?,?)";
		// Arguments follow the column list; the time in milliseconds is stored as its decimal
		// string.
		db.execSQL(sql, new String[] { msgId, gwID, devID, epData, String.valueOf(time), priority, msgType });
	}

	/*
	 * 插入share信息
	 */
	public void insertShare(int shareID, String shareContent, String shareType, String shareGwID) {
		String tableNameShare = getTableNameShare(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "insert into " + tableNameShare + "(T_SHARE_ID, T_SHARE_GW_ID, T_SHARE_CONTENT, T_SHARE_TYPE) values(?,?,?,?);";
		db.execSQL(sql, new String[] { String.valueOf(shareID), shareGwID, shareContent, shareType });
	}

	/*
	 * 插入monitor信息
	 */
	public void insertMonitor(int ID, String areaID, String areaName, String name, String type, String uid, String host, String port, String user, String pwd, String gwID) {
		String tableNameMonitor = getTableNameMonitor(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		// Keys are column names; the ID is stored as a string, matching the quoted-text
		// comparisons used elsewhere for monitor IDs.
		ContentValues cv = new ContentValues();
		cv.put("T_MONITOR_AREA_ID", areaID);
		cv.put("T_MONITOR_AREA_NAME", areaName);
		cv.put("T_MONITOR_NAME", name);
		cv.put("T_MONITOR_TYPE", type);
		cv.put("T_MONITOR_UID", uid);
		cv.put("T_MONITOR_HOST", host);
		cv.put("T_MONITOR_PORT", port);
		cv.put("T_MONITOR_USER", user);
		cv.put("T_MONITOR_PWD", pwd);
		cv.put("T_MONITOR_ID", String.valueOf(ID));
		cv.put("T_MONITOR_GW_ID", gwID);
		db.insert(tableNameMonitor, null, cv);
	}

	/*
	 * 若存在,则替换设备信息
	 */
	public void replaceDevice(String devID, String devEp, String devName, String epName, String epType, String epData, String epStatus, String gwID, String roomId, String devType, String devData,
			String category) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		// REPLACE in SQLite first deletes any row that conflicts on a unique key and then inserts,
		// so the full row is rewritten and unlisted columns fall back to their defaults.
		String sql = "replace into "
				+ tableNameDevice
				+ "(T_DEVICE_ID, T_DEVICE_EP, T_DEVICE_EP_NAME, T_DEVICE_NAME, T_DEVICE_EP_DATA,T_DEVICE_EP_STATUS,T_DEVICE_GW_ID, T_DEVICE_AREA_ID,T_DEVICE_TYPE, T_DEVICE_DATA, T_DEVICE_ONLINE,T_DEVICE_CATEGORY,T_DEVICE_EP_TYPE) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Values follow the column list: epName fills T_DEVICE_EP_NAME and devName fills
		// T_DEVICE_NAME, the reverse of the parameter order, and every written device is marked
		// online "1".
		db.execSQL(sql, new String[] { devID, devEp, epName, devName, epData, epStatus, gwID, roomId, devType, devData, "1", category, epType });
	}

	/*
	 * 若存在,则替换设备IR信息
	 */
	public void replaceDeviceIr(String irId, String ep, String gwID, String keySet, String code, String name, String status) {
		String tableNameDeviceIr = getTableNameDeviceIr(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "replace into "
				+ tableNameDeviceIr
				+ " ( T_DEVICE_IR_ID, T_DEVICE_IR_EP, T_DEVICE_IR_GW_ID, T_DEVICE_IR_KEYSET, T_DEVICE_IR_CODE, T_DEVICE_IR_NAME, T_DEVICE_IR_STATUS ) values(?,?,?,?,?,?,?)";
		// All seven columns are written, so a replaced IR row keeps nothing from the row it
		// replaces.
		db.execSQL(sql, new String[] { irId, ep, gwID, keySet, code, name, status });
	}

	/*
	 * 若存在,则替换特定Scene
	 */
	public void replaceScene(int sceneID, String sceneName, String sceneIcon, String gwID, String sceneStatus) {
		String tableNameScene = getTableNameScene();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "replace into " + tableNameScene + " ( T_SCENE_GW_ID,T_SCENE_ID,T_SCENE_ICON,  T_SCENE_NAME, T_SCENE_STATUS) values(?,?,?,?,?)";
		// Values follow the column list, gateway first, so the parameter order does not match the
		// bound order.
		db.execSQL(sql, new String[] { gwID, String.valueOf(sceneID), sceneIcon, sceneName, sceneStatus });
	}

	/*
	 * 为某设备创建空的Timer任务和Auto任务
	 */
	public void replaceTaskTimerAndAuto(String gwID, String devID, String ep, String sceneID, String devType, String epType, String addTime) {
		// Adds four rows: timer content IDs "2" and "3", then auto content IDs "2" and "3", all
		// unavailable "0" and without data.
		createEmptyTimerTask(gwID, devID, ep, sceneID, devType, epType, addTime);
		createEmptyAutoTask(gwID, devID, ep, sceneID, devType, epType, addTime);
	}

	private void createEmptyTimerTask(String gwID, String devID, String ep, String sceneID, String devType, String epType, String addTime) {
		// Goes through insertOrUpdateTaskTimer, so an existing row with the same gateway, scene,
		// device, endpoint and content ID is overwritten with empty values instead of duplicated.
		insertOrUpdateTaskTimer(gwID, devID, ep, null, sceneID, devType, epType, null, null, "2", "0", addTime);
		insertOrUpdateTaskTimer(gwID, devID, ep, null, sceneID, devType, epType, null, null, "3", "0", addTime);
	}

	private void createEmptyAutoTask(String gwID, String devID, String ep, String sceneID, String devType, String epType, String addTime) {
		// Sensor ID "-1" sends both calls down insertOrUpdateTaskAuto's delete-then-insert path,
		// so any earlier auto row for that key is replaced by a blank one.
		insertOrUpdateTaskAuto(gwID, devID, ep, null, sceneID, devType, epType, "-1", null, null, null, null, null, "2", null, null, "0", addTime);
		insertOrUpdateTaskAuto(gwID, devID, ep, null, sceneID, devType, epType, "-1", null, null, null, null, null, "3", null, null, "0", addTime);
	}

	/*
	 * 若存在,则替换特定的定时场景
	 */
	public void replaceTimingScene(String sceneID, String time, String weekDay, String groupID, String groupName, String available) {
		String tableNameTS = getTableNameTimingScene();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "replace into "
				+ tableNameTS
				+ " (T_TIMING_SCENE_GW_ID,T_TIMING_SCENE_ID,T_TIMING_SCENE_TIME,T_TIMING_SCENE_WEEKDAY,T_TIMING_SCENE_GROUP_ID,T_TIMING_SCENE_GROUP_NAME,T_TIMING_SCENE_AVAILABLE)  values(?,?,?,?,?,?,?)";
		// The gateway comes from the application, so the sceneID parameter becomes the second
		// value.
		db.execSQL(sql, new String[] { app.gwID, sceneID, time, weekDay, groupID, groupName, available });
	}

	/** 删除数据库相关 **/

	/*
	 * 删除area表
	 */
	public void deleteFromArea() {
		String tableNameArea = getTableNameArea(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tableNameArea, null, null); // 条件为null，删除此表中的所有信息，谨慎操作
	}

	/*
	 * 删除scene表
	 */
	public void deleteFromScene() {
		String tableNameScene = getTableNameScene();
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tableNameScene, null, null); // 条件为null，删除此表中的所有信息，谨慎操作
	}

	/*
	 * 删除msg表里指定msg信息
	 */
	public void deleteFromMsgByMsgID(String msgID) {
		String tableNameMsg = getTableNameMsg(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableNameMsg + " where T_MSG_ID=?";
		// Removes the message with that ID whatever its gateway.
		db.execSQL(sql, toArgs(msgID));
	}

	/*
	 * 删除指定网关的msg信息，可按type限定
	 */
	public void deleteFromMsgByGwID(String gwID, String needDisting) {
		String tableNameMsg = getTableNameMsg(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableNameMsg + " where T_MSG_DEV_GW_ID=?";
		StringBuilder sb = new StringBuilder(sql);
		List<Object> args = new ArrayList<Object>();
		args.add(gwID);
		// An empty or null type removes every message of the gateway.
		if (!StringUtil.isNullOrEmpty(needDisting)) {
			sb.append(" and T_MSG_TYPE =?");
			args.add(needDisting);
		}
		db.execSQL(sb.toString(), toArgs(args.toArray()));
	}

	/* 删除指定网关最近24小时内的msg信息 */
	public void deleteFromMsgWhenThisTimeLoginByGwID(String gwID) {
		long nowTime = System.currentTimeMillis();
		SQLiteDatabase db = getWritableDatabase();
		String tableNameMsg = getTableNameMsg(app.isDemo());
		// Same 86,400,000 ms window as selectMsgInfoWhenThisTimeLogin, so it removes exactly the
		// messages that query would have listed for the gateway.
		String sql_Msg = "delete from " + tableNameMsg + " where T_MSG_DEV_GW_ID =? and T_MSG_TIME >= " + (nowTime - 24 * 60 * 60 * 1000);
		db.execSQL(sql_Msg, toArgs(gwID));
	}

	/*
	 * 删除特定网关编号GWID的登录历史记录
	 */
	public void deleteFromLoginHis(String gwID) {
		String tableNameLoginHis = getTableNameLoginHis();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableNameLoginHis + " where T_LOGIN_HIS_GW_ID=?";
		db.execSQL(sql, toArgs(gwID));
	}

	/*
	 * 删除Share表中指定记录
	 */
	public void deleteFromShare(int shareID) {
		String tableNameShare = getTableNameShare(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		// The ID is quoted into the SQL text and no arguments are bound; the row is matched
		// regardless of gateway.
		String sql = "delete from " + tableNameShare + " where T_SHARE_ID='" + shareID + "';";
		db.execSQL(sql);
	}

	/*
	 * 根据areaID(区域编号),gwID(网关编号)删除指定区域
	 */
	public void deleteFromArea(int areaID, String gwID) {
		String tableNameArea = getTableNameArea(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		// The gateway is bound while the area ID is quoted into the SQL text.
		String sql = "delete from " + tableNameArea + " where T_AREA_GW_ID = ? and T_AREA_ID='" + areaID + "'";
		db.execSQL(sql, toArgs(gwID));
	}

	/*
	 * 删除monitor表中指定记录
	 */
	public void deleteFromMonitor(int monitorID, String gwID) {
		String tableNameMonitor = getTableNameMonitor(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableNameMonitor + " where T_MONITOR_GW_ID = ? and T_MONITOR_ID='" + monitorID + "'";
		db.execSQL(sql, toArgs(gwID));
	}

	/*
	 * 删除某个设备
	 */
	public void deleteFromDevice(String devID, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableNameDevice + " where T_DEVICE_GW_ID = ? and T_DEVICE_ID=?";
		// No endpoint filter, so every endpoint row of the device is removed.
		db.execSQL(sql, toArgs(gwID, devID));
	}

	/*
	 * 删除某设备的deviceIr记录
	 */
	public void deleteFromDeviceIR(String devID, String gwID) {
		String tableNameDevice = getTableNameDeviceIr(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableNameDevice + " where T_DEVICE_IR_GW_ID=? and T_DEVICE_IR_ID = ?";
		// Removes the IR rows of every endpoint of the device within the gateway.
		db.execSQL(sql, toArgs(gwID, devID));
	}

	/*
	 * 删除特定的scene
	 */
	public void deleteFromScene(int sceneID, String gwID) {
		String tableNameScene = getTableNameScene();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableNameScene + " where T_SCENE_GW_ID = ? and T_SCENE_ID='" + sceneID + "'";
		db.execSQL(sql, toArgs(gwID));
	}

	/*
	 * 删除指定场景内特定设备的任务
	 */
	public void deleteFromTaskTimerAndAuto(int sceneID, String gwID, String devID) {
		String tableNameTaskTimer = getTableNameTaskTimer();
		String tableNameTaskAuto = getTableNameTaskAuto();
		SQLiteDatabase db = getWritableDatabase();
		String sqlDelTimer = "delete from " + tableNameTaskTimer + " where T_TASK_GW_ID = ? and T_TASK_SCENE_ID = '" + sceneID + "' and T_TASK_DEV_ID = ?;";
		String sqlDelAuto = "delete from " + tableNameTaskAuto + " where T_TASK_GW_ID = ? and T_TASK_SCENE_ID = '" + sceneID + "' and T_TASK_DEV_ID = ?;";
		// The two deletes run as separate statements, timer table first.
		db.execSQL(sqlDelTimer, toArgs(gwID, devID));
		db.execSQL(sqlDelAuto, toArgs(gwID, devID));
	}

	/*
	 * 删除某场景的全部任务
	 */
	public void deleteFromTaskTimerAndAuto(int sceneID, String gwID) {
		String tableNameTaskTimer = getTableNameTaskTimer();
		String tableNameTaskAuto = getTableNameTaskAuto();
		SQLiteDatabase db = getWritableDatabase();
		String sqlDelTimer = "delete from " + tableNameTaskTimer + " where T_TASK_GW_ID = ?";
		// Any other value, including values below -1, limits the delete to that one scene ID.
		if (sceneID != -1) { // 参数为-1时，删除该网关下所有场景的任务
			sqlDelTimer += " and T_TASK_SCENE_ID = '" + sceneID + "';";
		}

		String sqlDelAuto = "delete from " + tableNameTaskAuto + " where T_TASK_GW_ID = ?";
		if (sceneID != -1) { // 参数为-1时，删除该网关下所有场景的任务
			sqlDelAuto += " and T_TASK_SCENE_ID = '" + sceneID + "';";
		}
		// Both statements bind only the gateway; the scene ID, when used, is already in the SQL
		// text.
		db.execSQL(sqlDelTimer, toArgs(gwID));
		db.execSQL(sqlDelAuto, toArgs(gwID));
	}

	/*
	 * 删除定时场景表信息,包括单个定时场景组,和当前网关下的全部定时场景
	 */
	public void deleteFromTimingScene(String groupID) {
		String tableNameTS = getTableNameTimingScene();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableNameTS + " where T_TIMING_SCENE_GW_ID=?";
		List<Object> args = new ArrayList<Object>();
		args.add(app.gwID);
		// An empty or null group ID removes every timed scene of the current gateway.
		if (!StringUtil.isNullOrEmpty(groupID)) {
			sql += " and T_TIMING_SCENE_GROUP_ID=?";
			args.add(groupID);
		}
		db.execSQL(sql, toArgs(args.toArray()));
	}

	/*
	 * 删除录音表记录，可按songID限定
	 */
	public void deleteFromSpeakerRecords(String devID, String ep, String songID) {
		String tableNameSR = getTableNameSpeakerRecords();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + tableNameSR + " where T_SR_GW_ID=? and T_SR_DEV_ID=? and T_SR_DEV_EP=?";
		List<Object> args = new ArrayList<Object>();
		args.add(app.gwID);
		args.add(devID);
		args.add(ep);
		// Without a song ID, every record of that device endpoint is removed.
		if (!StringUtil.isNullOrEmpty(songID)) {
			sql += " and T_SR_SONG_ID=?";
			args.add(songID);
		}
		db.execSQL(sql, toArgs(args.toArray()));
	}

	/** 更新数据库相关 **/

	/*
	 * 更新某网关下所有场景的状态
	 */
	public void updateSceneByGwID(String gwID, String flag) {
		// Passing a null scene ID makes updateSceneBySceneID drop its scene filter.
		updateSceneBySceneID(gwID, null, flag);
	}

	/*
	 * 更新特定场景的状态，sceneID为null时更新该网关下全部场景
	 */
	public void updateSceneBySceneID(String gwID, String sceneID, String flag) {
		String tableNameScene = getTableNameScene();
		SQLiteDatabase db = getWritableDatabase();
		// The flag is bound first because its placeholder comes before the WHERE clause.
		String sql = "update " + tableNameScene + " set T_SCENE_STATUS = ? where T_SCENE_GW_ID =?";
		List<Object> args = new ArrayList<Object>();
		args.add(flag);
		args.add(gwID);
		// Only null skips the filter; an empty string is bound as is and matches only a scene
		// whose ID is empty text.
		if (sceneID != null) {
			sql += " and T_SCENE_ID = ?";
			args.add(sceneID);
		}
		db.execSQL(sql, toArgs(args.toArray()));
	}

	/*
	 * 更新area表
	 */
	public void updateArea(int ID, String name, String icon, String gwID) {
		String tableNameArea = getTableNameArea(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		// REPLACE inserts the area when it does not exist yet, so this works both for new and for
		// existing areas.
		String sql = "replace into " + tableNameArea + " ( T_AREA_NAME, T_AREA_ICON, T_AREA_ID, T_AREA_GW_ID ) values(?,?,?,?)";
		db.execSQL(sql, new String[] { name, icon, String.valueOf(ID), gwID });
	}

	/*
	 * 更新monitor表
	 */
	public void updateMonitor(int ID, String areaID, String areaName, String name, String type, String uid, String host, String port, String user, String pwd, String gwID) {
		String tableNameMonitor = getTableNameMonitor(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("T_MONITOR_AREA_ID", areaID);
		cv.put("T_MONITOR_AREA_NAME", areaName);
		cv.put("T_MONITOR_NAME", name);
		cv.put("T_MONITOR_TYPE", type);
		cv.put("T_MONITOR_UID", uid);
		cv.put("T_MONITOR_HOST", host);
		cv.put("T_MONITOR_PORT", port);
		cv.put("T_MONITOR_USER", user);
		cv.put("T_MONITOR_PWD", pwd);
		cv.put("T_MONITOR_ID", String.valueOf(ID));
		cv.put("T_MONITOR_GW_ID", gwID);
		// Rows are matched by gateway and ID; when none match, nothing is written and no row is
		// inserted.
		db.update(tableNameMonitor, cv, "T_MONITOR_GW_ID=? and T_MONITOR_ID=? ", new String[] { gwID, String.valueOf(ID) });
	}

	/*
	 * 更新dev的T_DEVICE_AREA_ID字段
	 */
	public void updateDevAreaIDByDevID(int devAreaID, String devID, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + tableNameDevice + " set T_DEVICE_AREA_ID=? where T_DEVICE_GW_ID =? and T_DEVICE_ID=?";
		// The area ID is concatenated with "" to bind it as text.
		db.execSQL(sql, new String[] { devAreaID + "", String.valueOf(gwID), String.valueOf(devID) });
	}

	/*
	 * 将属于指定区域的设备的T_DEVICE_AREA_ID重置为-1
	 */
	public void resetDevAreaIDByAreaID(int devAreaID, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();

		// Every device of the gateway still in the removed area gets area '-1'; devices in other
		// areas are untouched.
		String sql = "update " + tableNameDevice + " set T_DEVICE_AREA_ID='-1' where T_DEVICE_GW_ID =? and T_DEVICE_AREA_ID='" + devAreaID + "'";
		db.execSQL(sql, toArgs(gwID));
	}

	/*
	 * 根据网关编号(GWID)和区域id areaID，更新T_AREA_NAME
	 */
	public void updateAreaNameByAreaId(int areaID, String newAreaName, String gwID) {
		String tableNameArea = getTableNameArea(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + tableNameArea + " set T_AREA_NAME=? where T_AREA_GW_ID =? and T_AREA_ID='" + areaID + "'";
		db.execSQL(sql, new String[] { newAreaName, String.valueOf(gwID) });
	}

	/*
	 * 根据网关编号(GWID)和设备id devID，更新T_DEVICE_NAME
	 */
	public void updateDevNameByDevId(String newDevName, String category, String devID, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + tableNameDevice + " set T_DEVICE_NAME =?";
		List<String> args = new ArrayList<String>();
		args.add(newDevName);
		// A null category leaves T_DEVICE_CATEGORY unchanged; otherwise both columns change in one
		// statement.
		if (category != null) {
			sql += " , T_DEVICE_CATEGORY =?";
			args.add(category);
		}
		// The WHERE placeholders come after the SET ones, so gateway and device ID are appended
		// last to keep the bound order aligned.
		sql += " where T_DEVICE_GW_ID =?" + " and " + "T_DEVICE_ID" + "=?";
		args.add(String.valueOf(gwID));
		args.add(String.valueOf(devID));

		db.execSQL(sql, args.toArray(new String[args.size()]));
	}

	/*
	 * 根据网关编号(GWID)和设备id devID，更新T_DEVICE_EP_NAME
	 */
	public void updateDevEpNameByDevId(String ep, String newEpName, String devID, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + tableNameDevice + " set T_DEVICE_EP_NAME=? where T_DEVICE_GW_ID =? and T_DEVICE_ID=? and T_DEVICE_EP=?";
		db.execSQL(sql, new String[] { newEpName, String.valueOf(gwID), String.valueOf(devID), String.valueOf(ep) });
	}

	/*
	 * 根据网关编号(GWID)、设备id devID和EP，更新T_DEVICE_DATA和T_DEVICE_EP_DATA
	 */
	public void updateDevDataByDevId(String newDevData, String devID, String ep, String gwID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		// The same string is written to both the device data and the endpoint data of that one
		// endpoint row.
		String sql = "update " + tableNameDevice + " set T_DEVICE_DATA=? , T_DEVICE_EP_DATA=? " + " where T_DEVICE_GW_ID=? and T_DEVICE_ID =? and T_DEVICE_EP =?";
		db.execSQL(sql, new String[] { newDevData, newDevData, String.valueOf(gwID), String.valueOf(devID), String.valueOf(ep) });
	}

	/*
	 * 所有设备置为不在线
	 */
	public void updateDevOffLine() {
		updateDevOffLine(null, null);
	}

	/*
	 * 将设备置为不在线：gwID和devID为空时不作限定，否则按网关ID和/或设备ID限定
	 */
	public void updateDevOffLine(String gwID, String devID) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		StringBuffer sqlSb = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		sqlSb.append("update " + tableNameDevice + " set T_DEVICE_ONLINE = '0' ");
		// 1=1 lets each optional condition begin with "and"; with both IDs empty, every device in
		// the table goes offline.
		sqlSb.append(" where 1=1 ");
		if (!StringUtil.isNullOrEmpty(gwID)) {
			sqlSb.append(" and T_DEVICE_GW_ID = ? ");
			args.add(gwID);
		}
		if (!StringUtil.isNullOrEmpty(devID)) {
			sqlSb.append(" and T_DEVICE_ID = ? ");
			args.add(devID);
		}
		db.execSQL(sqlSb.toString(), toArgs(args.toArray()));
	}

	/*
	 * 更改设备状态
	 */
	public void updateDevStatus(String gwID, String devID, String status) {
		String tableNameDevice = getTableNameDevice(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + tableNameDevice + " set T_DEVICE_EP_STATUS = ? where T_DEVICE_GW_ID = ? and T_DEVICE_ID = ?";
		// No endpoint filter, so every endpoint of the device gets the same status.
		db.execSQL(sql, toArgs(status, gwID, devID));
	}

	/*
	 * 更新设备IR表学习状态
	 */
	public void updateDevIrStatus(String devID, String keySet, String statusFlag, String gwID) {
		String tableNameDeviceIr = getTableNameDeviceIr(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + tableNameDeviceIr + " set T_DEVICE_IR_STATUS=? where T_DEVICE_IR_GW_ID=? and T_DEVICE_IR_ID =? and T_DEVICE_IR_KEYSET =?";
		// Matches all endpoints of the device that carry this keyset.
		db.execSQL(sql, new String[] { statusFlag, String.valueOf(gwID), String.valueOf(devID), String.valueOf(keySet) });

	}

	/*
	 * 将登录历史中的IP地址置为空值
	 */
	public void updateGwHistoryIPStatus2Default() {
		String tableName = getTableNameLoginHis();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + tableName + " set T_LOGIN_HIS_IP=?";
		// Binds an empty string into every login history row; no WHERE clause limits it.
		db.execSQL(sql, new String[] { "" });
	}

	/*
	 * 更改定时场景组的状态
	 */
	public void updateTimingSceneByGroupID(String groupID, String status) {
		String tableName = getTableNameTimingScene();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " + tableName + " set T_TIMING_SCENE_AVAILABLE=? where T_TIMING_SCENE_GW_ID=?";
		List<Object> args = new ArrayList<Object>();
		args.add(status);
		args.add(app.gwID);
		// An empty or null group ID changes the availability of every timed scene of the current
		// gateway.
		if (!StringUtil.isNullOrEmpty(groupID)) {
			sql += " and T_TIMING_SCENE_GROUP_ID=?";
			args.add(groupID);
		}
		db.execSQL(sql, toArgs(args.toArray()));
	}

	/** 插入数据库相关 **/

	/*
	 * 先更新当前网关的登录记录，如果影响不到任何行，表示不存在当前网关，则插入；密码和IP为空时不写入
	 */
	public void insertOrUpdateGwHistory(String gwID, String gwPwd, String time, String gwIP) {
		String tableName = getTableNameLoginHis();
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put("T_LOGIN_HIS_GW_ID", gwID);
		cValues.put("T_LOGIN_HIS_TIME", time);
		if (!StringUtil.isNullOrEmpty(gwPwd)) {
			cValues.put("T_LOGIN_HIS_PASSWD", gwPwd);
		}
		if (!StringUtil.isNullOrEmpty(gwIP)) {
			cValues.put("T_LOGIN_HIS_IP", gwIP);
		}
		// 更新,如果影响不到任何行,则插入
		int affectedRowNum = db.update(tableName, cValues, "T_LOGIN_HIS_GW_ID=?", new String[] { gwID });
		if (affectedRowNum <= 0) {
			db.insert(tableName, null, cValues);
		}
	}

	/*
	 * 插入或更新定时任务：先更新，如果影响不到任何行则插入
	 */
	public void insertOrUpdateTaskTimer(String gwID, String devID, String ep, String epData, String sceneID, String devType, String epType, String time, String weekday, String contentID,
			String available, String addTime) {
		String tableNameTaskTimer = getTableNameTaskTimer();
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put("T_TASK_GW_ID", gwID);
		cValues.put("T_TASK_SCENE_ID", sceneID);
		cValues.put("T_TASK_DEV_ID", devID);
		cValues.put("T_TASK_DEV_TYPE", devType);
		cValues.put("T_TASK_DEV_EP", ep);
		cValues.put("T_TASK_DEV_EP_TYPE", epType);
		cValues.put("T_TASK_EP_DATA", epData);
		cValues.put("T_TASK_CONTENT_ID", contentID);
		cValues.put("T_TASK_TIME", time);
		cValues.put("T_TASK_WEEKDAY", weekday);
		cValues.put("T_TASK_AVAILABLE", available);
		cValues.put("T_TASK_ADD_TIME", addTime);

		// Matches one task by gateway, scene, device, endpoint and content ID; only when no row
		// matches is a new one inserted.
		int affectedRowNum = db.update(tableNameTaskTimer, cValues, "T_TASK_GW_ID=? and T_TASK_SCENE_ID=? and T_TASK_DEV_ID=? and T_TASK_DEV_EP=? and T_TASK_CONTENT_ID=?",
				new String[] { gwID, sceneID, devID, ep, contentID });

		if (affectedRowNum <= 0) {
			db.insert(tableNameTaskTimer, null, cValues);
		}
	}

	/*
	 * 插入或更新自动任务：有传感器时先更新后插入，无传感器时先删除再插入
	 */
	public void insertOrUpdateTaskAuto(String gwID, String devID, String ep, String epData, String sceneID, String devType, String epType, String sensorID, String sensorEp, String sensorName,
			String sensorType, String sensorData, String condition, String contentID, String delay, String forward, String available, String addTime) {
		ContentValues cValues = new ContentValues();
		cValues.put("T_TASK_GW_ID", gwID);
		cValues.put("T_TASK_SCENE_ID", sceneID);
		cValues.put("T_TASK_DEV_ID", devID);
		cValues.put("T_TASK_DEV_TYPE", devType);
		cValues.put("T_TASK_DEV_EP", ep);
		cValues.put("T_TASK_DEV_EP_TYPE", epType);
		cValues.put("T_TASK_EP_DATA", epData);
		cValues.put("T_TASK_CONTENT_ID", contentID);
		cValues.put("T_TASK_SENSOR_ID", sensorID);
		cValues.put("T_TASK_SENSOR_EP", sensorEp);
		cValues.put("T_TASK_SENSOR_TYPE", sensorType);
		cValues.put("T_TASK_SENSOR_NAME", sensorName);
		cValues.put("T_TASK_SENSOR_DATA", sensorData);
		cValues.put("T_TASK_SENSOR_COND", condition);
		cValues.put("T_TASK_DELAY", delay);
		cValues.put("T_TASK_FORWARD", forward);
		cValues.put("T_TASK_AVAILABLE", available);
		cValues.put("T_TASK_ADD_TIME", addTime);

		String tableNameTaskAuto = getTableNameTaskAuto();
		SQLiteDatabase db = getWritableDatabase();
		// Without a sensor the matching row is deleted and a fresh one inserted; with a sensor the
		// row is updated in place and inserted only when no row matched.
		if (StringUtil.isNullOrEmpty(sensorID) || "-1".equals(sensorID)) { // 如果没有传感器，先删除任务再插入
			db.delete(tableNameTaskAuto, "T_TASK_GW_ID=? and T_TASK_SCENE_ID=? and T_TASK_DEV_ID=? and T_TASK_DEV_EP=? and T_TASK_CONTENT_ID=?", new String[] { gwID, sceneID, devID, ep,
					contentID });
			db.insert(tableNameTaskAuto, null, cValues);
		} else {
			int affectedRowNum = db.update(tableNameTaskAuto, cValues,
					"T_TASK_GW_ID=? and T_TASK_SCENE_ID=? and T_TASK_DEV_ID=? and T_TASK_DEV_EP=? and T_TASK_CONTENT_ID=?",
					new String[] { gwID, sceneID, devID, ep, contentID });

			if (affectedRowNum <= 0) {
				db.insert(tableNameTaskAuto, null, cValues);
			}
		}
	}

	/*
	 * 插入定时场景记录
	 */
	public void insertTimingScene(String gwID, String sceneID, String time, String weekday, String groupID, String groupName, String groupStatus) {
		String tableNameTimingScene = getTableNameTimingScene();
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put("T_TIMING_SCENE_GW_ID", gwID);
		cValues.put("T_TIMING_SCENE_ID", sceneID);
		cValues.put("T_TIMING_SCENE_TIME", time);
		cValues.put("T_TIMING_SCENE_WEEKDAY", weekday);
		cValues.put("T_TIMING_SCENE_GROUP_ID", groupID);
		cValues.put("T_TIMING_SCENE_GROUP_NAME", groupName);
		cValues.put("T_TIMING_SCENE_AVAILABLE", groupStatus);
		db.insert(tableNameTimingScene, null, cValues);
	}

	/**
	 * Updates the record with the same gateway, device, endpoint and song ID, and inserts it when
	 * no row matched; epType is not written to any column.
	 */
	public void insertOrUpdateSpeakerRecords(String gwID, String devID, String ep, String epType, String songID, String songName, String audioType) {
		String tableSpeakerRecord = getTableNameSpeakerRecords();
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("T_SR_GW_ID", gwID);
		cv.put("T_SR_DEV_ID", devID);
		cv.put("T_SR_DEV_EP", ep);
		cv.put("T_SR_SONG_ID", songID);
		cv.put("T_SR_SONG_NAME", songName);
		cv.put("T_SR_AUDIO_TYPE", audioType);
		int affectedRowNum = db.update(tableSpeakerRecord, cv, "T_SR_GW_ID=? and T_SR_DEV_ID=? and T_SR_DEV_EP=? and T_SR_SONG_ID=?", new String[] { gwID, devID, ep, songID });
		if (affectedRowNum <= 0) {
			db.insert(tableSpeakerRecord, null, cv);
		}
	}

	/**
	 * With insert true the key columns are written and a new row is added; with insert false only
	 * the value columns change on the row matched by gateway, device, endpoint and keyset.
	 */
	public void insertOrUpdateDeviceIRInfo(String gwID, String devID, String ep, String keyset, String irType, String code, String name, String status, boolean insert) {
		String tableNameDevice = getTableNameDeviceIr(app.isDemo());
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		if (insert) {
			cv.put("T_DEVICE_IR_GW_ID", gwID);
			cv.put("T_DEVICE_IR_ID", devID);
			cv.put("T_DEVICE_IR_EP", ep);
		}
		cv.put("T_DEVICE_IR_KEYSET", keyset);
		cv.put("T_DEVICE_IR_TYPE", irType);
		cv.put("T_DEVICE_IR_CODE", code);
		cv.put("T_DEVICE_IR_NAME", name);
		cv.put("T_DEVICE_IR_STATUS", status);

		if (insert) {
			db.insert(tableNameDevice, null, cv);
		} else {
			String wheleClause = "T_DEVICE_IR_GW_ID=? and T_DEVICE_IR_ID=? and T_DEVICE_IR_EP=? and T_DEVICE_IR_KEYSET=?";
			String[] args = { gwID, devID, ep, keyset };
			db.update(tableNameDevice, cv, wheleClause, args);
		}
	}

	/**
	 * 根据taskTimer和taskAuto的查询结果，生成Map <Map<devID, Map<ep, Map<contentID, Map <<field>key, <value>value>>>>>
	 */
	private Map<String, Map<String, Map<String, Map>>> getTaskMapBySceneID(ArrayList<Map> taskTimerArrayList, ArrayList<Map> taskAutoArrayList) {
		// TreeMap keys sort as text, so device IDs "10" and "9" come out with "10" first; the same
		// holds for the endpoint and content ID levels.
		Map<String, Map<String, Map<String, Map>>> taskMapByDevID = new TreeMap<String, Map<String, Map<String, Map>>>();

		// 先处理Timer，后处理的Auto合并时由Timer的值覆盖
		for (Map taskTimerMap : taskTimerArrayList) {
			String devID = String.valueOf(taskTimerMap.get("T_DEVICE_ID"));
			String ep = String.valueOf(taskTimerMap.get("T_DEVICE_EP"));
			String contentID = String.valueOf(taskTimerMap.get("T_TASK_CONTENT_ID"));
			// When the content ID is empty the default "2" is also written back into the row map,
			// so later readers see the value it was filed under.
			if (StringUtil.isNullOrEmpty(contentID)) {
				contentID = "2";

				taskTimerMap.put("T_TASK_CONTENT_ID", contentID);
			}
			// Timer availability and data are moved to their own keys so that, when an auto row
			// for the same key is merged, both sets of values survive.
			taskTimerMap.put("T_TASK_TIMER_AVAILABLE", taskTimerMap.get("T_TASK_AVAILABLE"));
			taskTimerMap.put("T_TASK_TIMER_EP_DATA", taskTimerMap.get("T_TASK_EP_DATA"));
			taskTimerMap.remove("T_TASK_AVAILABLE");
			taskTimerMap.remove("T_TASK_EP_DATA");

			makeTaskMapByDevID(taskMapByDevID, taskTimerMap, devID, ep, contentID);
		}

		for (Map taskAutoMap : taskAutoArrayList) {
			String devID = String.valueOf(taskAutoMap.get("T_DEVICE_ID"));
			String ep = String.valueOf(taskAutoMap.get("T_DEVICE_EP"));
			String sensorID = String.valueOf(taskAutoMap.get("T_TASK_SENSOR_ID"));
			// An empty sensor ID is replaced by "-1" in the row as well, matching the no-sensor
			// value used by insertOrUpdateTaskAuto.
			if (StringUtil.isNullOrEmpty(sensorID)) {
				sensorID = "-1"; // -1 表示没有传感器

				taskAutoMap.put("T_TASK_SENSOR_ID", sensorID);
			}
			String contentID = String.valueOf(taskAutoMap.get("T_TASK_CONTENT_ID"));
			if (StringUtil.isNullOrEmpty(contentID)) {
				contentID = "2";
				taskAutoMap.put("T_TASK_CONTENT_ID", contentID);
			}
			// Auto rows are filed after all timer rows, so makeTaskMapByDevID merges each one with
			// the timer row already under the same key.
			makeTaskMapByDevID(taskMapByDevID, taskAutoMap, devID, ep, contentID);
		}
		return taskMapByDevID;
	}

	/**
	 * 根据devID生成Map <<devID, Map<<ep, Map<<contentID, Map <<field>key, <value>value>>>>>
	 */
	private void makeTaskMapByDevID(Map<String, Map<String, Map<String, Map>>> taskMapByDevID, Map taskMap, String devID, String ep, String contentID) {
		// Creates each missing level on first use, so one device with two endpoints ends up as one
		// device entry holding two endpoint maps.
		Map<String, Map<String, Map>> taskMapByEp = taskMapByDevID.get(devID);
		if (taskMapByEp == null) {
			taskMapByEp = new TreeMap<String, Map<String, Map>>();
			taskMapByDevID.put(devID, taskMapByEp);
		}

		Map<String, Map> taskMapByContent = taskMapByEp.get(ep);
		if (taskMapByContent == null) {
			taskMapByContent = new TreeMap<String, Map>();
			taskMapByEp.put(ep, taskMapByContent);
		}

		Map tempTaskMap = taskMapByContent.get(contentID);
		if (tempTaskMap != null) {
			// If timer row T is already filed and auto row A arrives for the same device, endpoint
			// and content ID, A.putAll(T) copies T's values over A's for keys both share, keeps
			// A-only keys such as T_TASK_SENSOR_ID, and then A replaces T in the map.
			taskMap.putAll(tempTaskMap);
		}
		taskMapByContent.put(contentID, taskMap);
	}
}
