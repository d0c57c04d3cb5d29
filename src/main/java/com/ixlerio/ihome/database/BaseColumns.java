/*
 * Holds the names of the database, its tables and their columns as string constants, plus two sort
 * keywords. Constants are grouped by table, and each group pairs a table name with its column
 * names. Several groups add a _DEMO table name beside the main one. CameraUtil reads camera row
 * maps by the COLUMN_MONITOR_* strings, so those rows must be keyed by exactly these texts.
 * Renaming a value changes the identifier that every user of the constant sees, and rows keyed by
 * the old text would no longer match.
 */
package com.ixlerio.ihome.database;

/**
 * Only static String constants live here and nothing is computed, so each value is the exact text
 * used as a name.
 */
public class BaseColumns {
	
	public static final String DATABASE_NAME 	= "com.ixlerio.ihome.data";
	
	/** 监控信息表 */
	public static final String TABLE_MONITOR	            = "T_MONITOR";
	/**
	 * The COLUMN_MONITOR_* names carry no table-specific part, so the same column constants fit
	 * either TABLE_MONITOR or this table name.
	 */
	public static final String TABLE_MONITOR_DEMO	        = "T_MONITOR_DEMO";
	public static final String COLUMN_MONITOR_ID            = "T_MONITOR_ID";
	/**
	 * CameraUtil parses this column to an int and dispatches on the codes 1, on 4 and 8, and on 11
	 * and 12; other codes open no viewer and map to a null label.
	 */
	public static final String COLUMN_MONITOR_TYPE          = "T_MONITOR_TYPE"; 
	public static final String COLUMN_MONITOR_NAME          = "T_MONITOR_NAME";
	public static final String COLUMN_MONITOR_UID           = "T_MONITOR_UID";
	/**
	 * When the value read under this key is empty, CameraUtil uses the current gateway id as the
	 * host instead.
	 */
	public static final String COLUMN_MONITOR_HOST          = "T_MONITOR_HOST";
	/**
	 * Parsed to an int by CameraUtil, unlike the neighbouring text columns.
	 */
	public static final String COLUMN_MONITOR_PORT          = "T_MONITOR_PORT";
	public static final String COLUMN_MONITOR_USER          = "T_MONITOR_USER";
	public static final String COLUMN_MONITOR_PWD           = "T_MONITOR_PWD";
	/**
	 * Not read by CameraUtil, which always sets the camera channel to 1.
	 */
	public static final String COLUMN_MONITOR_CHANNEL       = "T_MONITOR_CHANNEL";
	/**
	 * This column, the icon column and the group column are not copied into CameraInfo by
	 * CameraUtil.
	 */
	public static final String COLUMN_MONITOR_GW_ID         = "T_MONITOR_GW_ID";
	public static final String COLUMN_MONITOR_ICON          = "T_MONITOR_ICON";
	public static final String COLUMN_MONITOR_AREA_ID		= "T_MONITOR_AREA_ID";
	public static final String COLUMN_MONITOR_AREA_NAME		= "T_MONITOR_AREA_NAME";
	public static final String COLUMN_MONITOR_GROUP		    = "T_MONITOR_GROUP";
	
	/** 分享设备表 */
	public static final String TABLE_SHARE_DEMO 	= "T_SHARE_DEMO";
	public static final String TABLE_SHARE	 		= "T_SHARE";
	public static final String COLUMN_SHARE_ID   	= "T_SHARE_ID";
	public static final String COLUMN_SHARE_TYPE    = "T_SHARE_TYPE";
	public static final String COLUMN_SHARE_CONTENT = "T_SHARE_CONTENT";
	public static final String COLUMN_SHARE_GW_ID   = "T_SHARE_GW_ID";
	
	/** 登录过的网关数据表 */
	public static final String TABLE_LOGIN_HIS       	    = "T_LOGIN_HIS";
	public static final String COLUMN_LOGIN_HIS_GW_ID       = "T_LOGIN_HIS_GW_ID";
	/**
	 * The stored text is T_LOGIN_HIS_IP, without the GW part of the constant name, so refer to the
	 * column through this constant rather than rebuilding the string from the name.
	 */
	public static final String COLUMN_LOGIN_HIS_GW_IP       = "T_LOGIN_HIS_IP";
	/**
	 * Likewise, the value ends in PASSWD, not PWD.
	 */
	public static final String COLUMN_LOGIN_HIS_GW_PWD      = "T_LOGIN_HIS_PASSWD";
	public static final String COLUMN_LOGIN_HIS_GW_TIME     = "T_LOGIN_HIS_TIME";
	
	/** 消息表 */
	public static final String TABLE_MSG             = "T_MSG";
	public static final String TABLE_MSG_DEMO        = "T_MSG_DEMO";
	public static final String COLUMN_MSG_ID         = "T_MSG_ID";
	public static final String COLUMN_MSG_TYPE       = "T_MSG_TYPE";
	public static final String COLUMN_MSG_TIME       = "T_MSG_TIME";
	/**
	 * The device columns of the message group use the DEV abbreviation in their text, while the
	 * constant names spell out DEVICE.
	 */
	public static final String COLUMN_MSG_DEVICE_ID  = "T_MSG_DEV_ID";
	public static final String COLUMN_MSG_DEVICE_EP  = "T_MSG_DEV_EP";
	public static final String COLUMN_MSG_DEVICE_EP_DATA  = "T_MSG_DEV_EP_DATA";
	public static final String COLUMN_MSG_DEVICE_EP_TYPE  = "T_MSG_DEV_EP_TYPE";
	/**
	 * The gateway column's text also carries DEV: T_MSG_DEV_GW_ID.
	 */
	public static final String COLUMN_MSG_GW_ID      = "T_MSG_DEV_GW_ID";
	public static final String COLUMN_MSG_USER_ID    = "T_MSG_USER_ID";
	public static final String COLUMN_MSG_PRIORITY   = "T_MSG_PRIORITY";
	
	/** 设备数据信息表 */
	public static final String TABLE_DEVICE_DEMO         = "T_DEVICE_DEMO";
	public static final String TABLE_DEVICE				 = "T_DEVICE";
	public static final String COLUMN_DEVICE_ID          = "T_DEVICE_ID";
	public static final String COLUMN_DEVICE_NAME        = "T_DEVICE_NAME";
	public static final String COLUMN_DEVICE_AREA_ID     = "T_DEVICE_AREA_ID";
	public static final String COLUMN_DEVICE_TYPE        = "T_DEVICE_TYPE";
	public static final String COLUMN_DEVICE_GW_ID       = "T_DEVICE_GW_ID";
	public static final String COLUMN_DEVICE_EP          = "T_DEVICE_EP";
	public static final String COLUMN_DEVICE_EP_NAME     = "T_DEVICE_EP_NAME";
	public static final String COLUMN_DEVICE_EP_TYPE     = "T_DEVICE_EP_TYPE";
	public static final String COLUMN_DEVICE_EP_STATUS   = "T_DEVICE_EP_STATUS";
	public static final String COLUMN_DEVICE_EP_DATA     = "T_DEVICE_EP_DATA";
	public static final String COLUMN_DEVICE_ONLINE      = "T_DEVICE_ONLINE";
	public static final String COLUMN_DEVICE_DATA        = "T_DEVICE_DATA";
	public static final String COLUMN_DEVICE_CATEGORY    = "T_DEVICE_CATEGORY";
    
	/** 设备定时任务信息表 */	
	public static final String TABLE_TASK_TIMER         	= "T_TASK_TIMER";
	public static final String COLUMN_TASK_STATUS       	= "T_TASK_STATUS";
	public static final String COLUMN_TASK_TIME         	= "T_TASK_TIME";
	/**
	 * Its text, T_TASK_DEV_EP, includes DEV although the constant name does not.
	 */
	public static final String COLUMN_TASK_EP           	= "T_TASK_DEV_EP";
	public static final String COLUMN_TASK_EP_TYPE      	= "T_TASK_DEV_EP_TYPE";
	public static final String COLUMN_TASK_EP_DATA      	= "T_TASK_EP_DATA";
	/**
	 * This is a separate column from COLUMN_TASK_EP_DATA; the two differ only by TIMER, in both
	 * name and text.
	 */
	public static final String COLUMN_TASK_TIMER_EP_DATA  = "T_TASK_TIMER_EP_DATA";
	public static final String COLUMN_TASK_GW_ID        	= "T_TASK_GW_ID";
	public static final String COLUMN_TASK_SCENE_ID     	= "T_TASK_SCENE_ID";
	public static final String COLUMN_TASK_WEEKDAY      	= "T_TASK_WEEKDAY";
	public static final String COLUMN_TASK_AVAILABLE    	= "T_TASK_AVAILABLE";
	/**
	 * Pairs with COLUMN_TASK_AVAILABLE in the same way and differs only by TIMER.
	 */
	public static final String COLUMN_TASK_TIMER_AVAILABLE= "T_TASK_TIMER_AVAILABLE";
	public static final String COLUMN_TASK_UP_TIME      	= "T_TASK_UP_TIME";
	public static final String COLUMN_TASK_CONTENT_ID   	= "T_TASK_CONTENT_ID";
	
	/** 场景组表 */	
	public static final String TABLE_TIMING_SCENE      	   = "T_TIMING_SCENE";
	public static final String COLUMN_TIMING_SCENE_ID      = "T_TIMING_SCENE_ID";
	public static final String COLUMN_TIMING_SCENE_GW_ID   = "T_TIMING_SCENE_GW_ID";
	public static final String COLUMN_TIMING_SCENE_WEEKDAY = "T_TIMING_SCENE_WEEKDAY";
	public static final String COLUMN_TIMING_SCENE_GROUP_ID = "T_TIMING_SCENE_GROUP_ID";
	public static final String COLUMN_TIMING_SCENE_GROUP_NAME = "T_TIMING_SCENE_GROUP_NAME";
	/**
	 * The constant says STATUS, but its text is T_TIMING_SCENE_AVAILABLE.
	 */
	public static final String COLUMN_TIMING_SCENE_GROUP_STATUS = "T_TIMING_SCENE_AVAILABLE";
	public static final String COLUMN_TIMING_SCENE_TIME    = "T_TIMING_SCENE_TIME";
	
	/**
	 * This is the table name for the SR-prefixed columns; its text starts with T_PANEL_ rather
	 * than matching the SR prefix.
	 */
	public static final String TABLE_SPEAKER_RECORDS      	  = "T_PANEL_SPEAKER_RECORDS";
	public static final String COLUMN_SR_SONG_ID			  = "T_SR_SONG_ID";
	public static final String COLUMN_SR_SONG_NAME			  = "T_SR_SONG_NAME";
	public static final String COLUMN_SR_AUDIO_TYPE			  = "T_SR_AUDIO_TYPE";
	public static final String COLUMN_SR_DEV_ID				  = "T_SR_DEV_ID";
	public static final String COLUMN_SR_DEV_EP				  = "T_SR_DEV_EP";
	public static final String COLUMN_SR_GW_ID				  = "T_SR_GW_ID";
	
	/** 场景表 */	
	public static final String TABLE_SCENE            = "T_SCENE";
	public static final String COLUMN_SCENE_ID        = "T_SCENE_ID";
	public static final String COLUMN_SCENE_NAME      = "T_SCENE_NAME";
	public static final String COLUMN_SCENE_STATUS    = "T_SCENE_STATUS";
	public static final String COLUMN_SCENE_GW_ID     = "T_SCENE_GW_ID";
	public static final String COLUMN_SCENE_ICON      = "T_SCENE_ICON";
	
	/** 设备触发任务信息表 */	
	public static final String TABLE_TASK_AUTO          = "T_TASK_AUTO";
	/**
	 * These auto-task columns reuse the COLUMN_TASK_ prefix of the timer group above. Each of
	 * their values differs from every value in the timer group, so the two sets do not collide.
	 */
	public static final String COLUMN_TASK_DEV_ID       = "T_TASK_DEV_ID";
	public static final String COLUMN_TASK_SENSOR_ID    = "T_TASK_SENSOR_ID";
	public static final String COLUMN_TASK_SENSOR_EP    = "T_TASK_SENSOR_EP";
	public static final String COLUMN_TASK_SENSOR_TYPE  = "T_TASK_SENSOR_TYPE";
	public static final String COLUMN_TASK_DEV_TYPE     = "T_TASK_DEV_TYPE";
	public static final String COLUMN_TASK_SENSOR_COND  = "T_TASK_SENSOR_COND";
	public static final String COLUMN_TASK_FORWARD      = "T_TASK_FORWARD";
	public static final String COLUMN_TASK_SENSOR_DATA  = "T_TASK_SENSOR_DATA";
	public static final String COLUMN_TASK_DEL_TIME     = "T_TASK_DEL_TIME";
	public static final String COLUMN_TASK_DELAY        = "T_TASK_DELAY";
	public static final String COLUMN_TASK_ADD_TIME     = "T_TASK_ADD_TIME";
	public static final String COLUMN_TASK_SENSOR_NAME  = "T_TASK_SENSOR_NAME";
	
	/** 设备选集 **/
	
	public static final String COLUMN_DEVICE_IR_ID      = "T_DEVICE_IR_ID";
    public static final String COLUMN_DEVICE_IR_GW_ID   = "T_DEVICE_IR_GW_ID";
    public static final String COLUMN_DEVICE_IR_NAME    = "T_DEVICE_IR_NAME";
    public static final String COLUMN_DEVICE_IR_TYPE    = "T_DEVICE_IR_TYPE";
    public static final String COLUMN_DEVICE_IR_CODE    = "T_DEVICE_IR_CODE";
    public static final String COLUMN_DEVICE_IR_EP      = "T_DEVICE_IR_EP";
    public static final String COLUMN_DEVICE_IR_KEYSET  = "T_DEVICE_IR_KEYSET";
    public static final String COLUMN_DEVICE_IR_STATUS  = "T_DEVICE_IR_STATUS";
    /**
     * In this group, the table name is declared after its columns.
     */
    public static final String TABLE_DEVICE_IR          = "T_DEVICE_IR";
	
	/** 网关区域信息表 */
	public static final String TABLE_AREA_DEMO				        = "T_AREA_DEMO";
	public static final String TABLE_AREA				            = "T_AREA";
	/**
	 * Area id and area name also exist as monitor columns, and CameraUtil reads those as text
	 * rather than these.
	 */
	public static final String COLUMN_AREA_ID                       = "T_AREA_ID";
	public static final String COLUMN_AREA_GW_ID                    = "T_AREA_GW_ID";
	public static final String COLUMN_AREA_NAME                     = "T_AREA_NAME";
	public static final String COLUMN_AREA_ICON                     = "T_AREA_ICON";
    
    /** SORT **/
    
    public static final String SORT_COLUMN_ASC                      = "ASC";
    /**
     * SQL ordering keywords: ASC sorts from smallest to largest, and DESC sorts the reverse way.
     */
    public static final String SORT_COLUMN_DESC                     = "DESC";
}
