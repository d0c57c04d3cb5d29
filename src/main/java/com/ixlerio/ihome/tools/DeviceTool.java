/*
 * Classifies smart-home devices by their type code and turns a device's endpoint data and status
 * strings into what the app shows and sends: localized default names, drawable ids, open or armed
 * flags, alarm flags, status text and control payload strings. Every member is static and no
 * method keeps state between calls. Callers pass the type code, the raw endpoint data, and where
 * needed the status string and a category code that picks among image variants. Several predicates
 * (alarm, sensor, multi-control, bind-scene) are reused inside the icon, status, text and payload
 * lookups, so editing one predicate changes all of them at once.
 */
package com.ixlerio.ihome.tools;

import android.content.Context;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.activity.BaseActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Only static members and no instance fields. Every type test is an exact string comparison with
 * the literal first, so a null code matches nothing instead of throwing, and "2" does not match
 * "02".
 */
public class DeviceTool {
    
    /**
     * Endpoint identifiers. ep2String turns only DEV_EP_1 to DEV_EP_4 into the ordinals 1 to 4, so
     * DEV_EP_0, DEV_EP_5 and DEV_EP_6 give null there.
     */
    public static final String DEV_EP_0 = "0";
    public static final String DEV_EP_1 = "14";
    public static final String DEV_EP_2 = "15";
    public static final String DEV_EP_3 = "16";
    public static final String DEV_EP_4 = "17";
    public static final String DEV_EP_5 = "18";
    public static final String DEV_EP_6 = "19";
    /**
     * Four characters long, so createDeviceTypeCompat would shorten it to 03. In this class only
     * isSensorDevByType matches it; the name, icon and text lookups treat it as an unknown type.
     */
    public static final String SENSOR_HUMTITY_1703 = "1703";//温湿度传感器
    
    /**
     * A code can sit in more than one group array: 57 and 61 are in both the light and the control
     * arrays, and 15 and 16 are control types as well as task types. Lookups against these groups
     * do not split devices into exclusive sets.
     */
    private static final String[] LIGHT_TYPES = new String[]{"12", "13", "11", "57", "58", "59", "61", "62", "63", "64"};
    private static final String[] CONTROL_TYPES = new String[]{"50", "51", "53", "15", "16", "22", "29", "65", "57", "61", "66", "78", "80", "81"};
    /**
     * Holds the alarm codes together with the door lock codes 67 to 70 that isDoorLockByType
     * tests. Membership checks on the derived list ignore element order.
     */
    private static final String[] SAFE_TYPES = new String[]{"01", "04", "67", "68", "69", "70", "03", "02", "09", "10", "07", "05", "40", "06"};
    /**
     * Covers 41 and 42 as well as the 17 to 20 sensors, but not SENSOR_HUMTITY_1703, which
     * isSensorDevByType does accept.
     */
    private static final String[] ENVIR_TYPES = new String[]{"42", "19", "17", "18", "20", "41"};
    private static final String[] HEALTH_TYPES = new String[]{"45"};
    private static final String[] RESPOND_TYPES = new String[]{"26", "27", "28", "31", "32", "33", "34", "35", "36", "46", "52", "54", "55", "56", "75"};
    
    /**
     * Arrays.asList gives a fixed-size view backed by the private array. add and remove throw
     * UnsupportedOperationException, and set would change the array that every caller of these
     * static lists shares.
     */
    public static final List<String> LIGHT_TYPE_LIST = Arrays.asList(LIGHT_TYPES);
    public static final List<String> CONTROL_TYPE_LIST = Arrays.asList(CONTROL_TYPES);
    public static final List<String> SAFE_TYPE_LIST = Arrays.asList(SAFE_TYPES);
    public static final List<String> ENVIR_TYPE_LIST = Arrays.asList(ENVIR_TYPES);
    public static final List<String> HEALTH_TYPE_LIST = Arrays.asList(HEALTH_TYPES);
    public static final List<String> RESPOND_TYPE_LIST = Arrays.asList(RESPOND_TYPES);
    
    //支持任务的设备类型
    public static final String[] DEVICE_HAS_TASK_TYPES = new String[]{
        "01",
        "02",
        "03",
        "04",
        "05",
        "06",
        "07",
        "08",
        "09",
        "10",
        "11",
        "12",
        "13",
        "15",
        "16",
        "22",
        "26",
        "27",
        "28",
        "29",
        "40",
        "50",
        "51",
        "53",
        "57",
        "58",
        "59",
        "61",
        "62",
        "63",
        "64",
        "65",
        "66",
        "78",
        "80",
        "81"
    };
    
    /**
     * Unlike the lists above, this is a public array, so any caller can reassign its elements. It
     * covers 02 to 09 from isAlarmDevByType and most codes from isSensorDevByType, but it adds 10
     * and 40 and does not include 41 or 1703.
     */
    public static final String[] DEVICE_SENSOR_TYPES = new String[]{"02", "03", "04", "05", "06", "07", "08", "09", "17", "18", "20", "40", "42", "19", "10"};
    
    
    /**
     * 是否是报警类设备
     * 
     * @param devType
     * @return
     */
    public static boolean isAlarmDevByType(String devType) {
        // Type 01 is not in this set, so the status, text and payload lookups test 01 in their own
        // branch before they call this predicate. A null type gives false.
        return ("02".equals(devType) || "03".equals(devType) || "04".equals(devType)
                || "05".equals(devType) || "06".equals(devType) || "07".equals(devType)
                || "08".equals(devType) || "09".equals(devType));
    }
    
    /**
     * 是否是环境类传感器设备
     * 
     * @param devType
     * @return
     */
    public static boolean isSensorDevByType(String devType) {
        // Both 17 and the four-character SENSOR_HUMTITY_1703 count, so a temperature/humidity code
        // passed without shortening still matches here. isNoQuickCtrlDevByType builds on this
        // predicate, so adding a code here also removes quick control for it.
        return ("17".equals(devType) || SENSOR_HUMTITY_1703.equals(devType) || "18".equals(devType)
                || "19".equals(devType) || "20".equals(devType) || "41".equals(devType) || "42".equals(devType) );
    }
    
    /**
     * 无快速控制的设备
     * 
     * @param devType
     * @return
     */
    public static boolean isNoQuickCtrlDevByType(String devType) {
        // Starts from isSensorDevByType, then adds 22, 29, 31, the bind-scene codes 32 to 36 (the
        // same set as isBindSceneByType), 45, the responder codes, and 70. 70 is the only door
        // lock code in this set; 67 to 69 do not match.
        return (isSensorDevByType(devType)
                || "22".equals(devType) || "29".equals(devType) || "31".equals(devType) 
                //绑定场景类
                || "32".equals(devType) || "33".equals(devType) || "34".equals(devType)
                || "35".equals(devType) || "36".equals(devType)
                //健康类
                || "45".equals(devType)
                //响应类
                || "46".equals(devType) || "52".equals(devType) || "54".equals(devType)
                || "55".equals(devType) || "56".equals(devType) || "75".equals(devType)
                ||"70".equals(devType));
    }
    
    /**
     * 无二次控制页面的设备
     * 
     * @param devType
     * @return
     */
    public static boolean isNoSecondViewByType(String devType) {
        // A smaller set than isNoQuickCtrlDevByType: among the sensors it has only 17, 19 and 41,
        // so 18, 20 and 42 give false here.
        return ("17".equals(devType) || "19".equals(devType) || "41".equals(devType) 
                || "52".equals(devType)
                || "54".equals(devType) || "55".equals(devType) || "56".equals(devType)
                ||"31".equals(devType));
           
    }
    
    /**
     * 是否是多路控制类设备
     * 
     * @param devType
     * @return
     */
    public static boolean isMutiCtrlDevByType(String devType) {
        // Includes 13. The payload lookups handle 13 with special values (100 to open, 000 to
        // close), and getDevDataText sends every code in this set to its on/off branch, which
        // reads only the last character.
        return ("13".equals(devType)
                || "51".equals(devType) || "53".equals(devType) || "54".equals(devType)
                || "55".equals(devType) || "56".equals(devType)
                || "58".equals(devType) || "59".equals(devType) || "62".equals(devType)
                || "63".equals(devType) || "64".equals(devType) || "81".equals(devType));
    }
    
    /**
     * 是否是绑定场景类设备
     * 
     * @param devType
     * @return
     */
    public static boolean isBindSceneByType(String devType) {
        // getDevDataText uses this set to decide when to look up a bound scene name instead of
        // decoding epData.
        return "32".equals(devType) || "33".equals(devType) || "34".equals(devType)
                || "35".equals(devType) || "36".equals(devType);
    }
    
    /**
     * 是否是门锁设备
     * 
     * @param devType
     * @return
     */
    public static boolean isDoorLockByType(String devType) {
        // The four lock codes fall into two data formats elsewhere in this class: 67 and 68 carry
        // a five-character field string, and 69 and 70 carry one whole number.
        return "67".equals(devType) || "68".equals(devType) || "69".equals(devType)
                || "70".equals(devType);
    }
    
    /**
     * 将EP转换为对应的序号，未知EP返回null
     * 
     * @param ep
     * @return
     */
    public static String ep2String(String ep){
        // Exact match only: 14 gives 1, 15 gives 2, 16 gives 3 and 17 gives 4. Any other value,
        // including null, 0, 18 and 19, leaves key at null and that null is returned.
        String key = null;
        if(DEV_EP_1.equals(ep)){
            key = "1";
        }else if(DEV_EP_2.equals(ep)){
            key = "2";
        }else if(DEV_EP_3.equals(ep)){
            key = "3";
        }else if(DEV_EP_4.equals(ep)){
            key = "4";
        }
        return key;
    }
    
    /**
     * 通过服务和智能设备type获取设备默认名称
     * 
     * @param devType
     * @return
     */
    public static String getDevDefaultNameByType(Context mContext, String devType) {
        // The chained conditional is tried from the top, and each listed code returns the string
        // resource named after it. Any code not listed, such as null, 14, 21 or the four-character
        // 1703, falls through to device_unknow. mContext must be non-null because getString is
        // called on it on every path. 53 is tested before 52, but since no code matches two
        // branches, the order does not change the result.
        return "01".equals(devType) ? mContext.getString(R.string.device_type_01)
                : "02".equals(devType) ? mContext.getString(R.string.device_type_02)
                        : "03".equals(devType) ? mContext.getString(R.string.device_type_03)
                                : "04".equals(devType) ? mContext.getString(R.string.device_type_04)
                                        : "05".equals(devType) ? mContext.getString(R.string.device_type_05)
                                                : "06".equals(devType) ? mContext.getString(R.string.device_type_06)
                                                        : "07".equals(devType) ? mContext.getString(R.string.device_type_07)
                                                                : "08".equals(devType) ? mContext.getString(R.string.device_type_08)
                                                                        : "09".equals(devType) ? mContext.getString(R.string.device_type_09)
                                                                                : "10".equals(devType) ? mContext.getString(R.string.device_type_10)
                                                                                        : "11".equals(devType) ? mContext.getString(R.string.device_type_11)
                                                                                                : "12".equals(devType) ? mContext.getString(R.string.device_type_12)
                                                                                                        : "13".equals(devType) ? mContext.getString(R.string.device_type_13)
                                                                                                                : "15".equals(devType) ? mContext.getString(R.string.device_type_15)
                                                                                                                        : "16".equals(devType) ? mContext.getString(R.string.device_type_16)
                                                                                                                                : "17".equals(devType) ? mContext.getString(R.string.device_type_17)
                                                                                                                                        : "18".equals(devType) ? mContext.getString(R.string.device_type_18)
                                                                                                                                                : "19".equals(devType) ? mContext.getString(R.string.device_type_19)
                                                                                                                                                        : "20".equals(devType) ? mContext.getString(R.string.device_type_20)
                                                                                                                                                                : "22".equals(devType) ? mContext.getString(R.string.device_type_22)
                                                                                                                                                                        : "26".equals(devType) ? mContext.getString(R.string.device_type_26)
                                                                                                                                                                                : "27".equals(devType) ? mContext.getString(R.string.device_type_27)
                                                                                                                                                                                        : "28".equals(devType) ? mContext.getString(R.string.device_type_28)
                                                                                                                                                                                                : "29".equals(devType) ? mContext.getString(R.string.device_type_29)
                                                                                                                                                                                                        : "31".equals(devType) ? mContext.getString(R.string.device_type_31)
                                                                                                                                                                                                                : "32".equals(devType) ? mContext.getString(R.string.device_type_32)
                                                                                                                                                                                                                        : "33".equals(devType) ? mContext.getString(R.string.device_type_33)
                                                                                                                                                                                                                                : "34".equals(devType) ? mContext.getString(R.string.device_type_34)
                                                                                                                                                                                                                                        : "35".equals(devType) ? mContext.getString(R.string.device_type_35)
                                                                                                                                                                                                                                                : "36".equals(devType) ? mContext.getString(R.string.device_type_36)
                                                                                                                                                                                                                                                        : "40".equals(devType) ? mContext.getString(R.string.device_type_40)
                                                                                                                                                                                                                                                                : "41".equals(devType) ? mContext.getString(R.string.device_type_41)
                                                                                                                                                                                                                                                                        : "42".equals(devType) ? mContext.getString(R.string.device_type_42)
                                                                                                                                                                                                                                                                                : "45".equals(devType) ? mContext.getString(R.string.device_type_45)
                                                                                                                                                                                                                                                                                        : "46".equals(devType) ? mContext.getString(R.string.device_type_46)
                                                                                                                                                                                                                                                                                                : "50".equals(devType) ? mContext.getString(R.string.device_type_50)
                                                                                                                                                                                                                                                                                                        : "51".equals(devType) ? mContext.getString(R.string.device_type_51)
                                                                                                                                                                                                                                                                                                                : "53".equals(devType) ? mContext.getString(R.string.device_type_53)
                                                                                                                                                                                                                                                                                                                        : "52".equals(devType) ? mContext.getString(R.string.device_type_52)
                                                                                                                                                                                                                                                                                                                                : "54".equals(devType) ? mContext.getString(R.string.device_type_54)
                                                                                                                                                                                                                                                                                                                                        : "55".equals(devType) ? mContext.getString(R.string.device_type_55)
                                                                                                                                                                                                                                                                                                                                                : "56".equals(devType) ? mContext.getString(R.string.device_type_56)
                                                                                                                                                                                                                                                                                                                                                        : "57".equals(devType) ? mContext.getString(R.string.device_type_57)
                                                                                                                                                                                                                                                                                                                                                                : "58".equals(devType) ? mContext.getString(R.string.device_type_58)
                                                                                                                                                                                                                                                                                                                                                                        : "59".equals(devType) ? mContext.getString(R.string.device_type_59)
                                                                                                                                                                                                                                                                                                                                                                                : "61".equals(devType) ? mContext.getString(R.string.device_type_61)
                                                                                                                                                                                                                                                                                                                                                                                        : "62".equals(devType) ? mContext.getString(R.string.device_type_62)
                                                                                                                                                                                                                                                                                                                                                                                                : "63".equals(devType) ? mContext.getString(R.string.device_type_63)
                                                                                                                                                                                                                                                                                                                                                                                                        : "64".equals(devType) ? mContext.getString(R.string.device_type_64)
                                                                                                                                                                                                                                                                                                                                                                                                                : "65".equals(devType) ? mContext.getString(R.string.device_type_65)
                                                                                                                                                                                                                                                                                                                                                                                                                        : "66".equals(devType) ? mContext.getString(R.string.device_type_66)
                                                                                                                                                                                                                                                                                                                                                                                                                                : "67".equals(devType) ? mContext.getString(R.string.device_type_67)
                                                                                                                                                                                                                                                                                                                                                                                                                                        : "68".equals(devType) ? mContext.getString(R.string.device_type_68)
                                                                                                                                                                                                                                                                                                                                                                                                                                                : "69".equals(devType) ? mContext.getString(R.string.device_type_69)
                                                                                                                                                                                                                                                                                                                                                                                                                                                        : "70".equals(devType) ? mContext.getString(R.string.device_type_70)
                                                                                                                                                                                                                                                                                                                                                                                                                                                                : "75".equals(devType) ? mContext.getString(R.string.device_type_75)
                                                                                                                                                                                                                                                                                                                                                                                                                                                                        : "78".equals(devType) ? mContext.getString(R.string.device_type_78)
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                : "80".equals(devType) ? mContext.getString(R.string.device_type_80)
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                        : "81".equals(devType) ? mContext.getString(R.string.device_type_81)
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                : mContext.getString(R.string.device_unknow);
    }
    
    /**
     * 获取对应分类设备在当前状态下的默认icon
     * 
     * @param devType
     * @param category
     * @param epData
     * @param epType
     * @return
     */
    public static int getDevIconByTypeAndData(String devType, String category, String epData, String epType, String epStatus) {
    	// Passes a null iconMap, so none of the map writes in the full overload happen and the
    	// caller gets only the returned drawable id.
    	return getDevIconByTypeAndData(devType, category, epData, epType, epStatus, null);
    }
    
    /**
     * 获取对应分类设备在当前状态下的默认icon
     * 
     * @param devType
     * @param category
     * @param epData
     * @param epType
     * @return
     */
    public static int getDevIconByTypeAndData(String devType,
            String category, String epData, String epType, String epStatus, Map iconMap) {
        // Every branch below, including the final else, assigns iconRes. This starting value only
        // matters if a new branch forgets to assign it.
        int iconRes = R.drawable.device_default_jack;
        if ("01".equals(devType)) {
            //自定义报警
            int data = StringUtil.toInteger(epData);
            // Whatever integer StringUtil.toInteger gives is switched on. 1 selects the alarm
            // image, 2 the fire image and 4 the disarmed image; 0, 3 and any other value share the
            // default warning image.
            switch (data) {
            case 0:
                iconRes = R.drawable.device_default_warning;
                break;
            case 1:
                iconRes = R.drawable.device_alarm_warning;
                break;
            case 2:
                iconRes = R.drawable.device_alarm_warning_fire;
                break;
            case 3:
                iconRes = R.drawable.device_default_warning;
                break;
            case 4:
                iconRes = R.drawable.device_disarm_warning;
                break;
            default:
                iconRes = R.drawable.device_default_warning;
                break;
            }
        } else if ("02".equals(devType)) {
            // An empty or null status selects the default image without reading epData. With
            // status 1, data starting with 1 gives the alarm image and any other data the default
            // image. Any other non-empty status, such as 0, gives the disarmed image. Example:
            // status 1 with data 10 gives device_alarm_pir. On the status-1 path epData must be
            // non-null, since startsWith is called on it.
            if(StringUtil.isNullOrEmpty(epStatus)){
                //如果数据是空说明是默认数据
                iconRes = R.drawable.device_default_pirsensor;
            }else{
                if("1".equals(epStatus)){
                    //布防
                    if(epData.startsWith("1")){
                        //若当前报警
                        iconRes = R.drawable.device_alarm_pir;
                    }else{
                        //未报警
                        iconRes = R.drawable.device_default_pirsensor;
                    }
                }else{
                    //撤防
                    iconRes = R.drawable.device_disarm_pirsensor;
                }
            }
        } else if ("03".equals(devType)) {
            //门磁
            if(StringUtil.isNullOrEmpty(epStatus)){
                //如果epStatus是空说明是默认数据
                iconRes = R.drawable.device_default_doorwin;
            }else{
                // Follows the same three-way rule as type 02: empty status shows the default
                // door/window image, status 1 reads the first data character for alarm, and any
                // other status shows the disarmed image.
                if("1".equals(epStatus)){
                    //布防
                    if(epData.startsWith("1")){
                      //若当前报警
                        iconRes = R.drawable.device_alarm_doorwin;
                    }else{
                        //未报警
                        iconRes = R.drawable.device_default_doorwin;
                    }
                }else{
                    //撤防
                    iconRes = R.drawable.device_disarm_doorwin;
                }
            }
        } else if ("04".equals(devType)) {
            //紧急按钮
            if(StringUtil.isNullOrEmpty(epStatus)){
                iconRes = R.drawable.device_default_dangerbutton;
            }else{
                // Same status-then-data rule as the other alarm types, with the dangerbutton
                // images. For example, status 1 with data 0 keeps the default image, and status 0
                // shows the disarmed one whatever the data is.
                if("1".equals(epStatus)){
                    //布防
                    if(epData.startsWith("1")){
                        iconRes = R.drawable.device_alarm_dangerbutton;
                    }else{
                        iconRes = R.drawable.device_default_dangerbutton;
                    }
                }else{
                    //撤防
                    iconRes = R.drawable.device_disarm_dangerbutton;
                }
            }
        } else if ("05".equals(devType)) {
            //电子栅栏
            if(StringUtil.isNullOrEmpty(epStatus)){
                iconRes = R.drawable.device_default_dianzizhalan;
            }else{
                // Same rule again. Note that the alarm image here is device_alarm_zhalan, while
                // the default and disarmed images use the dianzizhalan name.
                if("1".equals(epStatus)){
                    //布防
                    if(epData.startsWith("1")){
                        iconRes = R.drawable.device_alarm_zhalan;
                    }else{
                        iconRes = R.drawable.device_default_dianzizhalan;
                    }
                }else{
                    //撤防
                    iconRes = R.drawable.device_disarm_dianzizhalan;
                }
            }
        } else if ("06".equals(devType)) {
            //水浸
            if(StringUtil.isNullOrEmpty(epStatus)){
                iconRes = R.drawable.device_default_water;
            }else{
                // Same rule with the water images. An empty status never reads epData, so a null
                // epData only matters once the status is 1.
                if("1".equals(epStatus)){
                    //布防
                    if(epData.startsWith("1")){
                        iconRes = R.drawable.device_alarm_water;
                    }else{
                        iconRes = R.drawable.device_default_water;
                    }
                }else{
                    //撤防
                    iconRes = R.drawable.device_disarm_water;
                }
            }
        } else if ("07".equals(devType)) {
            //烟感
            if(StringUtil.isNullOrEmpty(epStatus)){
                iconRes = R.drawable.device_default_smoke;
            }else{
                // Same rule with the smoke images. Example: status 1 with data 1 gives
                // device_alarm_smoke; status 0 with data 1 still gives device_disarm_smoke,
                // because a disarmed status wins over the data.
                if("1".equals(epStatus)){
                    //布防
                    if(epData.startsWith("1")){
                        iconRes = R.drawable.device_alarm_smoke;
                    }else{
                        iconRes = R.drawable.device_default_smoke;
                    }
                }else{
                    //撤防
                    iconRes = R.drawable.device_disarm_smoke;
                }
            }
        } else if ("08".equals(devType)) {
            // Types 08 and 09 resolve to the same gas images in every state, both here and in
            // getDevDefaultIcon and getAlaramDeviceResource.
            if(StringUtil.isNullOrEmpty(epStatus)){
                iconRes = R.drawable.device_default_gas;
            }else{
                if("1".equals(epStatus)){
                    //布防
                    if(epData.startsWith("1")){
                        iconRes = R.drawable.device_alarm_gas;
                    }else{
                        iconRes = R.drawable.device_default_gas;
                    }
                }else{
                    //撤防
                    iconRes = R.drawable.device_disarm_gas;
                }
            }
        } else if ("09".equals(devType)) {
            //气感
            if(StringUtil.isNullOrEmpty(epStatus)){
                iconRes = R.drawable.device_default_gas;
            }else{
                // Identical to type 08, including the empty-status fallback to device_default_gas.
                if("1".equals(epStatus)){
                    //布防
                    if(epData.startsWith("1")){
                        iconRes = R.drawable.device_alarm_gas;
                    }else{
                        iconRes = R.drawable.device_default_gas;
                    }
                }else{
                    //撤防
                    iconRes = R.drawable.device_disarm_gas;
                }
            }
        } else if ("10".equals(devType)) {
            //首位为报警状态，末位为阀门状态
            if(epData.length()<2){
                // Data shorter than two characters cannot carry both the first and last flag, so
                // it shows the closed-valve default. A null epData would throw at length().
                iconRes = R.drawable.device_default_gas_vlave_close;
            }else{
                // Worked cases: 11 gives the alarm image with the valve open, 10 alarm with the
                // valve closed, 01 the open-valve default and 00 the closed default. Longer data
                // reads only its first and last characters, so 1001 is treated like 11.
                if(epData.startsWith("1")){
                    if(epData.endsWith("1")){
                        iconRes = R.drawable.device_alarm_gas_valve;
                    }else{
                        iconRes = R.drawable.device_alarm_gas_valve_close;
                    }
                }else{
                    if(epData.endsWith("1")){
                        iconRes = R.drawable.device_default_gas_vlave_open;
                    }else{
                        iconRes = R.drawable.device_default_gas_vlave_close;
                    }
                }
            }
        } else if ("11".equals(devType)) {
            // A leading 1 is on. Everything else, including an empty string, is off.
            if(epData.startsWith("1")){
                iconRes = R.drawable.device_wallbtn_open;
            }else{
                iconRes = R.drawable.device_wallbtn_close;
            }
        } else if ("12".equals(devType)) {
            // Only the exact string 0 shows off. Any other value, such as 00, 50 or 100, shows the
            // on image.
            if ("0".equals(epData)) {
                iconRes = R.drawable.device_light_normal_off;
            } else {
                iconRes = R.drawable.device_light_normal_on;
            }
        } else if ("13".equals(devType)) {
            // Only 000 is off. With a map supplied, off stores the off image under key 3 and the
            // marker 0 under key 0, and on stores the on image under key 2 and the marker 1 under
            // key 1. This method only adds entries, so a map reused across calls can hold entries
            // from earlier calls.
            if("000".equals(epData)){
                //关
                if(iconMap != null){
                    iconMap.put("3", R.drawable.device_light_normal_off);
                    iconMap.put("0", "0");
                }
                iconRes = R.drawable.device_light_normal_off;
            }else{
                //开
                if(iconMap != null){
                    iconMap.put("2", R.drawable.device_light_normal_on);
                    iconMap.put("1", "1");
                }
                iconRes = R.drawable.device_light_normal_on;
            }
        } else if ("15".equals(devType)) {
            // Only data beginning with 0101 counts as on. 0100 and anything else show the plain
            // socket image.
            if (epData.startsWith("0101")) {
                iconRes = R.drawable.device_control_jack_open;
            } else {
                iconRes = R.drawable.device_default_jack;
            }
        } else if ("16".equals(devType)) {
            // A leading 1 means on. Category 0101 to 0104 picks one of four appliance images in
            // both the on and off states, and any other category, null included, falls back to the
            // socket image for that state.
            if(epData.startsWith("1")){
                //开
                if("0101".equals(category)){
                    iconRes = R.drawable.device_control_extractor_fan;
                }else if("0102".equals(category)){
                    iconRes = R.drawable.device_control_water_heater;
                }else if("0103".equals(category)){
                    iconRes = R.drawable.device_control_radiator;
                }else if("0104".equals(category)){
                    iconRes = R.drawable.device_control_vavle;
                }else{
                    iconRes = R.drawable.device_control_jack_open;
                }
            }else{
                //关
                if("0101".equals(category)){
                    iconRes = R.drawable.device_default_extractor_fan;
                }else if("0102".equals(category)){
                    iconRes = R.drawable.device_default_water_heater;
                }else if("0103".equals(category)){
                    iconRes = R.drawable.device_default_radiator;
                }else if("0104".equals(category)){
                    iconRes = R.drawable.device_default_vavle;
                }else{
                    iconRes = R.drawable.device_default_jack;
                }
            }
            
        } else if ("17".equals(devType)) {
            // One image whatever the data, so the comma-separated reading shown by getDevDataText
            // has no effect on the icon.
            iconRes = R.drawable.device_temp;

        } else if ("18".equals(devType)) {
            //二氧化碳传感器，1500及以上为报警
            int data = StringUtil.toInteger(epData);
            // The threshold is inclusive: 1500 shows the alarm image and 1499 the normal one.
            if(1500<= data){
                iconRes = R.drawable.device_alarm_co2;
            }else{
                iconRes = R.drawable.device_default_co2;
            }
        } else if ("19".equals(devType)) {
            iconRes = R.drawable.device_default_lightsensor;
        } else if ("20".equals(devType)) {
            iconRes = R.drawable.device_voc;
        } else if ("22".equals(devType)) {
            // Only the category decides the image; epData is not read for this type.
            if("0101".equals(category)){
                iconRes = R.drawable.device_default_tv_1;
            }else if("0102".equals(category)){
                iconRes = R.drawable.device_default_tv_2;
            }else if("0103".equals(category)){
                iconRes = R.drawable.device_default_music;
            }else if("0104".equals(category)){
                iconRes = R.drawable.device_default_themp;
            }else{
                iconRes = R.drawable.device_default_thermostat;
            }
        } else if ("26".equals(devType)) {
            // Only 2 gives the always-open image. 3 and every other value, including 4, which
            // getDevDataText shows as the stop text, give the always-closed image.
            if("2".equals(epData)){
                //上升.常开
                iconRes = R.drawable.device_default_dc_open_always;
            }else if("3".equals(epData)){
                //下降.常关          
                iconRes = R.drawable.device_default_dc_close_always;
            }else{
                //未知就常关
                iconRes = R.drawable.device_default_dc_close_always;
            }
        } else if ("27".equals(devType)) {
            // Only 2 shows the raised image. 3, 4 and unknown values all show the stopped image,
            // so this icon cannot tell closed from stopped.
            if("2".equals(epData)){
                //打开
                iconRes = R.drawable.device_default_barrier_up;
            }else if("3".equals(epData)){
                //关闭  
                iconRes = R.drawable.device_default_barrier_stop;
            }else if("4".equals(epData)){
                //停止
                iconRes = R.drawable.device_default_barrier_stop;
            }else{
                //未知的默认 停止
                iconRes = R.drawable.device_default_barrier_stop;
            }
        } else if ("28".equals(devType)) {
            // On when the data is exactly 11 or starts with 2; for example 11 and 2A are on, 10
            // and 12 are off. getDeviceIsOpenStatusByTypeAndData and getDevDataText apply the same
            // test, and the payload lookups send 11 and 10, so the four places agree only while
            // they change together.
            boolean single = epData.equals("11");
            boolean timer = epData.startsWith("2");
            if(single || timer){
                iconRes = R.drawable.device_water_on;
            }else{
                iconRes = R.drawable.device_water_off;
            }
            
        } else if ("29".equals(devType)) {
            // A fixed image; epData is not read here.
            iconRes = R.drawable.sound_start_normal;
        } else if ("31".equals(devType)) {
            iconRes = R.drawable.device_repeater; 
        } else if ("32".equals(devType)) {
            // The bind-scene types ignore their data and pick an image by code.
            iconRes = R.drawable.device_default_bind_scene_2;
        } else if ("33".equals(devType)) {
            iconRes = R.drawable.device_default_bind_scene_3;
        } else if ("34".equals(devType)) {
            iconRes = R.drawable.device_default_bind_scene_4;
        } else if ("35".equals(devType)) {
            // 35 reuses the same three-scene image as 33.
            iconRes = R.drawable.device_default_bind_scene_3;
        } else if ("36".equals(devType)) {
            iconRes = R.drawable.device_default_bind_scene_6;
        } else if ("40".equals(devType)) {
            // There is no empty-status fallback for this type: a null or empty status takes the
            // disarmed path. When armed, the map gets the chosen image under key 2 and the marker
            // 0 under key 0. When disarmed, it gets the disarm image under key 3 and the marker 1
            // under key 1.
            if ("1".equals(epStatus)) {
                //布防
                if (epData.startsWith("1")) {
                    iconRes = R.drawable.device_alarm_motion_light_s;
                } else {
                    iconRes = R.drawable.device_default_motion_light_s;
                }
                if (iconMap != null) {
                    iconMap.put("2", iconRes);
                    iconMap.put("0", "0");
                }
            } else {
                //撤防
                if (iconMap != null) {
                    iconMap.put("3", R.drawable.device_disarm_motion_light_s);
                    iconMap.put("1", "1");
                }
                iconRes = R.drawable.device_disarm_motion_light_s;
            }
        } else if ("41".equals(devType)) {
            //暂时没有区分图片
            iconRes = R.drawable.device_water_off;
        } else if ("42".equals(devType)) {
            iconRes = R.drawable.device_voc; //没有图片
        } else if ("45".equals(devType)) {
            // A fixed image; the weight reading shown by getDevDataText does not change it.
            iconRes = R.drawable.device_banlance;
        } else if ("46".equals(devType)) {
            //暂时没有区分图片
            iconRes = R.drawable.device_default_carpark_has_obstacle;
        } else if ("50".equals(devType)) {
            // Only the exact string 1 is on, so 01 or 11 show the off image. Categories pick the
            // appliance images the same way as type 16.
            if("1".equals(epData)){
                //开
                if("0101".equals(category)){
                    iconRes = R.drawable.device_control_extractor_fan;
                }else if("0102".equals(category)){
                    iconRes = R.drawable.device_control_water_heater;
                }else if("0103".equals(category)){
                    iconRes = R.drawable.device_control_radiator;
                }else if("0104".equals(category)){
                    iconRes = R.drawable.device_control_vavle;
                }else{
                    iconRes = R.drawable.device_control_jack_open;
                }
            }else{
                //默认
                if("0101".equals(category)){
                    iconRes = R.drawable.device_default_extractor_fan;
                }else if("0102".equals(category)){
                    iconRes = R.drawable.device_default_water_heater;
                }else if("0103".equals(category)){
                    iconRes = R.drawable.device_default_radiator;
                }else if("0104".equals(category)){
                    iconRes = R.drawable.device_default_vavle;
                }else{
                    iconRes = R.drawable.device_default_jack;
                }
            }
        } else if ("51".equals(devType)) {
            //如果是1开，其余都是关
            if("1".equals(epData)){
                // With a map supplied, this stores only the open image under key 2 or the closed
                // image under key 3. Unlike 13 and the multi-gang lights, no marker entry under
                // key 0 or 1 is written.
                if(iconMap != null){
                    iconMap.put("2", R.drawable.device_control_jack_open);
                }
                iconRes = R.drawable.device_control_jack_open;
            }else {
                if(iconMap != null){
                    iconMap.put("3", R.drawable.device_default_jack);
                }
                iconRes = R.drawable.device_default_jack;
            }
        } else if ("53".equals(devType)) {
            //如果是1开，其余都是关
            if("1".equals(epData)){
                // Same handling as 51: exact 1 is on, and the map, if given, gets only the image
                // entry.
                if(iconMap != null){
                    iconMap.put("2", R.drawable.device_control_jack_open);
                }
                iconRes = R.drawable.device_control_jack_open;
            }else {
                if(iconMap != null){
                    iconMap.put("3", R.drawable.device_default_jack);
                }
                iconRes = R.drawable.device_default_jack;
            }
        } else if ("52".equals(devType) || "57".equals(devType) || "61".equals(devType)) {
            //如果是1开，其余都是关
            if("1".equals(epData)){
                // Categories 0101 to 0104 pick appliance images. The fallback is a light image,
                // not the socket image that 16 and 50 fall back to.
                if("0101".equals(category)){
                    iconRes = R.drawable.device_control_extractor_fan;
                }else if("0102".equals(category)){
                    iconRes = R.drawable.device_control_water_heater;
                }else if("0103".equals(category)){
                    iconRes = R.drawable.device_control_radiator;
                }else if("0104".equals(category)){
                    iconRes = R.drawable.device_control_vavle;
                }else{
                    iconRes = R.drawable.default_device_light_on;
                }
            }else{
                if("0101".equals(category)){
                    iconRes = R.drawable.device_default_extractor_fan;
                }else if("0102".equals(category)){
                    iconRes = R.drawable.device_default_water_heater;
                }else if("0103".equals(category)){
                    iconRes = R.drawable.device_default_radiator;
                }else if("0104".equals(category)){
                    iconRes = R.drawable.device_default_vavle;
                }else{
                    iconRes = R.drawable.default_device_light_off;
                }
            }
        } else if ("54".equals(devType) || "58".equals(devType) || "62".equals(devType)) {
            //如果是1开，其余都是关
            if("1".equals(epData)){
                // Exact 1 is on. With a map, on stores the two-gang on image under key 2 with the
                // marker 1 under key 1, and off stores the off image under key 3 with the marker 0
                // under key 0.
                if(iconMap != null){
                    iconMap.put("2", R.drawable.default_device_light_2_on);
                    iconMap.put("1", "1");
                }
                iconRes = R.drawable.default_device_light_2_on;
            }else{
                if(iconMap != null){
                    iconMap.put("3", R.drawable.default_device_light_2_off);
                    iconMap.put("0", "0");
                }
                iconRes = R.drawable.default_device_light_2_off;
            }
        } else if ("55".equals(devType) || "59".equals(devType) || "63".equals(devType)) {
            //如果是1开，其余都是关。
            if("1".equals(epData)){
                // Same map pairing as the two-gang group (key 2 with marker 1 for on, key 3 with
                // marker 0 for off), using the three-gang images.
                if(iconMap != null){
                    iconMap.put("2", R.drawable.default_device_light_3_on);
                    iconMap.put("1", "1");
                }
                iconRes = R.drawable.default_device_light_3_on;
            }else{
                if(iconMap != null){
                    iconMap.put("3", R.drawable.default_device_light_3_off);
                    iconMap.put("0", "0");
                }
                iconRes = R.drawable.default_device_light_3_off;
            }
        } else if ("56".equals(devType) || "64".equals(devType)) {
            //如果是1开
            if("1".equals(epData)){
                // Same pairing with the four-gang images. Any value other than exact 1, including
                // null, takes the off path.
                if(iconMap != null){
                    iconMap.put("2", R.drawable.default_device_light_4_on);
                    iconMap.put("1", "1");
                }
                iconRes = R.drawable.default_device_light_4_on;
            }else{
                if(iconMap != null){
                    iconMap.put("3", R.drawable.default_device_light_4_off);
                    iconMap.put("0", "0");
                }
                iconRes = R.drawable.default_device_light_4_off;
            }
        } else if ("65".equals(devType)) {
            // There are three states: 1 selects the middle image, 2 the open image, and any other
            // value the closed image. Category 0104 shows the closed parking lock image for both
            // the middle and the closed states.
            if ("1".equals(epData)) {
                if("0101".equals(category)){
                    iconRes = R.drawable.device_pscreen_mid;
                }else if("0102".equals(category)){
                    iconRes = R.drawable.device_tv_mid;
                }else if("0103".equals(category)){
                    iconRes = R.drawable.device_shutter_mid;
                }else if("0104".equals(category)){
                    iconRes = R.drawable.device_default_parklock_close;
                }else{
                    iconRes = R.drawable.device_shade_mid;
                }
            } else if ("2".equals(epData)) {
                if("0101".equals(category)){
                    iconRes = R.drawable.device_control_pscreen;
                }else if("0102".equals(category)){
                    iconRes = R.drawable.device_tv_open;
                }else if("0103".equals(category)){
                    iconRes = R.drawable.device_shutter_open;
                }else if("0104".equals(category)){
                    iconRes = R.drawable.device_default_parklock_open;
                }else{
                    iconRes = R.drawable.device_shade_open;
                }
            } else {
                if("0101".equals(category)){
                    iconRes = R.drawable.device_default_pscreen;
                }else if("0102".equals(category)){
                    iconRes = R.drawable.device_tv_close;
                }else if("0103".equals(category)){
                    iconRes = R.drawable.device_shutter_close;
                }else if("0104".equals(category)){
                    iconRes = R.drawable.device_default_parklock_close;
                }else{
                    iconRes = R.drawable.device_shade_close;
                }
            }
            
        }else if ("66".equals(devType)) {
            // Same three states as 65 but without categories: 1 middle, 2 open, anything else
            // closed.
            if ("1".equals(epData)) {
                iconRes = R.drawable.device_blind_mid;
            } else if ("2".equals(epData)) {
                iconRes = R.drawable.device_blind_open;
            } else {
                iconRes = R.drawable.device_blind_close;
            }
        } else if ("67".equals(devType)) {
            //智能门锁，首位为锁状态，1为开锁
            if(epData.length()<1){
                // Empty data shows the closed door. A null epData would throw at length().
                iconRes = R.drawable.device_default_door_close;
            }else{
                // Only the first character is read. 1 shows the open door; 2, 3 and any other
                // character all show the closed door. Example: 21022 shows closed and 11021 shows
                // open.
                String staus = epData.substring(0, 1);
                if("1".equals(staus)){
                    iconRes = R.drawable.device_default_door_open;
                }else if("2".equals(staus)){
                    iconRes = R.drawable.device_default_door_close;
                }else if("3".equals(staus)){
                    iconRes = R.drawable.device_default_door_close;
                }else{
                    iconRes = R.drawable.device_default_door_close;
                }
            }
            
        } else if ("68".equals(devType)) {
            //第2、3位为布防或开锁方式
            if(epData.length()<5){
                // At least five characters are required, matching the five-character layout
                // getDevDataText parses for this type. Shorter data shows the closed door.
                iconRes = R.drawable.device_default_door_close;
            }else{
                // The two characters after the first form the code that decides the image: 11 or
                // 30 to 34 show the open door. Example: 13022 gives 30, so open; 21022 gives 10,
                // so closed.
                String num = epData.substring(1, 3);
                if("11".equals(num) || "30".equals(num) ||  "31".equals(num) ||  "32".equals(num)
                        ||  "33".equals(num) ||  "34".equals(num) ){
                    //未布防或已开锁
                    iconRes = R.drawable.device_default_door_open;
                }else{
                    iconRes = R.drawable.device_default_door_close;
                }
            }
        }else if ("69".equals(devType) || "70".equals(devType)) {
            // The whole string is read as one integer. It shows open for 11, 30, 33 to 52, 65 to
            // 84 and 97 to 136, where the last three ranges and 30 are the values getDevDataText
            // turns into unlock texts. Example: 40 shows open and 23 shows closed.
            if(epData.length()<=0){
                iconRes = R.drawable.device_default_door_close;
            }else{
                int staus = StringUtil.toInteger(epData);
                if(( 11 == staus || 30 == staus ) 
                        || ( 33 <= staus && staus <= 52 )
                        || ( 65 <= staus && staus <= 84 )
                        || ( 97 <= staus && staus <= 136 )){
                    iconRes = R.drawable.device_default_door_open;
                }else{
                    iconRes = R.drawable.device_default_door_close;
                }
            }
        }
        else if ("75".equals(devType)) {
            // A fixed image; this type has no open state anywhere in this class.
            iconRes = R.drawable.monitor;
        }
        else if ("78".equals(devType)) {
            //前两位为类型，第三、四位为模式
            String brandId = null;
            String mode = null;
            // Only brands 03 and 06 read the mode in characters 2 and 3: 00 selects the heat
            // image, 01 the cold image, and anything else the default. Any other brand, null data,
            // or data shorter than two characters shows the default thermostat image.
            if(epData != null && epData.length() >= 2){
                brandId = epData.substring(0,2);
                if("03".equals(brandId) || "06".equals(brandId)){
                    mode = epData.substring(2,4);
                    if("00".equals(mode)){
                        //加热制热
                        iconRes = R.drawable.device_thermostat_heat;
                    }else if("01".equals(mode)){
                        //制冷
                        iconRes = R.drawable.device_thermostat_cold;
                    }else{
                        //风扇和关闭
                        iconRes = R.drawable.device_default_themp;
                    }
                }else {
                    iconRes = R.drawable.device_default_themp;
                }
            }else {
                iconRes = R.drawable.device_default_themp;
            }
        }else if("80".equals(devType)){
            // The first two characters are skipped and the rest is parsed in base 16. 0 shows
            // closed, 50 or 255 the middle image, and any other value open. Example: suffix 64 is
            // 100 and shows open, 32 is 50 and shows middle, FF is 255 and shows middle.
            int data = StringUtil.toInteger(epData.substring(2),16);
            if(0 == data){
                iconRes = R.drawable.device_blind_close;
            }else if(50 == data || 255 == data){
                iconRes = R.drawable.device_blind_mid;
            }else{
                iconRes = R.drawable.device_blind_open;
            }
        }else if("81".equals(devType)){
            // Same hexadecimal parse as type 80, but only 0 and 50 are special; 255 falls into the
            // open case here. With a map, closed stores key 3 with the marker 0, and both middle
            // and open store key 2 with the marker 1.
            int data = StringUtil.toInteger(epData.substring(2),16);
            //关闭提前设置
            if(0 == data){
                if(iconMap != null){
                    iconMap.put("3", R.drawable.device_shade_close);
                    iconMap.put("0", "0");
                }
                iconRes = R.drawable.device_shade_close;
            }else if(50 == data){
                //中间状态
                if(iconMap != null){
                    iconMap.put("2", R.drawable.device_shade_mid);
                    iconMap.put("1", "1");
                }
                
                iconRes = R.drawable.device_shade_mid;
            }else{
                //打开提前设置
                if(iconMap != null){
                    iconMap.put("2", R.drawable.device_shade_open);
                    iconMap.put("1", "1");
                }
               
                iconRes = R.drawable.device_shade_open;
            }
        }else{
            // Any type not listed, including null and the four-character sensor code, gets the
            // unknown image.
            iconRes = R.drawable.device_default_unknow;
        }
        return iconRes;
    }
    
    /**
     * 获取不同服务、设备的默认图标
     * 该图标最好是既非开也非关的状态
     * 
     * @param devType
     * @param category
     * @return
     */
    public static int getDevDefaultIcon(String devType, String category) {
        // Gives a status-free image per type, mostly the off, closed or default variant that the
        // status-driven lookup uses. 15, 51 and 53, and also 16 or 50 outside categories 0101 to
        // 0104, keep this initial socket image because their branches do not assign.
        int iconRes = R.drawable.device_default_jack;
     
        if ("01".equals(devType)) {
            //自定义报警
            iconRes = R.drawable.device_default_warning;
        } else if ("02".equals(devType)) {
            iconRes = R.drawable.device_default_pirsensor;
        } else if ("03".equals(devType)) {
            //门磁
            iconRes = R.drawable.device_default_doorwin;
        } else if ("04".equals(devType)) {
            //紧急按钮
            iconRes = R.drawable.device_default_dangerbutton;
        } else if ("05".equals(devType)) {
            //电子栅栏
            iconRes = R.drawable.device_default_dianzizhalan;
        } else if ("06".equals(devType)) {
            //水浸
            iconRes = R.drawable.device_default_water;
        } else if ("07".equals(devType)) {
            //烟感
            iconRes = R.drawable.device_default_smoke;
        } else if ("08".equals(devType)) {
            iconRes = R.drawable.device_default_gas;
        } else if ("09".equals(devType)) {
            iconRes = R.drawable.device_default_gas;
        } else if ("10".equals(devType)) {
            // The valve-closed variant, the same image the status lookup shows for data too short
            // to decode.
            iconRes = R.drawable.device_default_gas_vlave_close;
        } else if ("11".equals(devType)) {
            iconRes = R.drawable.device_wallbtn_close;
        } else if ("12".equals(devType)) {
            
            iconRes = R.drawable.device_light_normal_off;
        } else if ("13".equals(devType)) {
            
            iconRes = R.drawable.device_light_normal_off;
        } else if ("15".equals(devType)) {
            //使用默认图标
        } else if ("16".equals(devType)) {
            //根据分类走
            if("0101".equals(category)){
                iconRes = R.drawable.device_default_extractor_fan;
            }else if("0102".equals(category)){
                iconRes = R.drawable.device_default_water_heater;
            }else if("0103".equals(category)){
                iconRes = R.drawable.device_default_radiator;
            }else if("0104".equals(category)){
                iconRes = R.drawable.device_default_vavle;
            }
        } else if ("17".equals(devType)) {
            iconRes = R.drawable.device_temp;
        } else if ("18".equals(devType)) {
            iconRes = R.drawable.device_default_co2;
        } else if ("19".equals(devType)) {
            iconRes = R.drawable.device_default_lightsensor;
        } else if ("20".equals(devType)) {
        	iconRes = R.drawable.device_voc;
        } else if ("22".equals(devType)) {
            if("0101".equals(category)){
                iconRes = R.drawable.device_default_tv_1;
            }else if("0102".equals(category)){
                iconRes = R.drawable.device_default_tv_2;
            }else if("0103".equals(category)){
                iconRes = R.drawable.device_default_music;
            }else if("0104".equals(category)){
                iconRes = R.drawable.device_default_themp;
            }else{
                iconRes = R.drawable.device_default_thermostat;
            }
        } else if ("26".equals(devType)) {
            // These match the fallback images the status lookup uses for unknown data of the same
            // types: always-closed, barrier stopped, water off.
            iconRes = R.drawable.device_default_dc_close_always;
        } else if ("27".equals(devType)) {
            iconRes = R.drawable.device_default_barrier_stop;
        } else if ("28".equals(devType)) {
            iconRes = R.drawable.device_water_off;
        } else if ("29".equals(devType)) {
            iconRes = R.drawable.sound_start_normal;
        } else if ("31".equals(devType)) {
            iconRes = R.drawable.device_repeater;
        } else if ("36".equals(devType)) {
            // The bind-scene codes are tested here in reverse order. Each code still maps to the
            // same image as in the status lookup, including the shared three-scene image for 33
            // and 35.
            iconRes = R.drawable.device_default_bind_scene_6;
        } else if ("35".equals(devType)) {

            iconRes = R.drawable.device_default_bind_scene_3;
        } else if ("34".equals(devType)) {

            iconRes = R.drawable.device_default_bind_scene_4;
        } else if ("33".equals(devType)) {
            iconRes = R.drawable.device_default_bind_scene_3;
        } else if ("32".equals(devType)) {
            iconRes = R.drawable.device_default_bind_scene_2;
        } else if ("40".equals(devType)) {
            // The non-alarm motion-light image, the one the status lookup shows when the sensor is
            // armed but not alarming.
            iconRes = R.drawable.device_default_motion_light_s;
        } else if ("41".equals(devType)) {
            iconRes = R.drawable.device_water_off; //没有图片
        } else if ("42".equals(devType)) {
        	iconRes = R.drawable.device_voc; //没有图片
        } else if ("45".equals(devType)) {
            iconRes = R.drawable.device_banlance;
        } else if ("46".equals(devType)) {
            iconRes = R.drawable.device_default_carpark_has_obstacle;
        } else if ("50".equals(devType)) {
            //插座
            if("0101".equals(category)){
                iconRes = R.drawable.device_default_extractor_fan;
            }else if("0102".equals(category)){
                iconRes = R.drawable.device_default_water_heater;
            }else if("0103".equals(category)){
                iconRes = R.drawable.device_default_radiator;
            }else if("0104".equals(category)){
                iconRes = R.drawable.device_default_vavle;
            }
        } else if ("51".equals(devType) || "53".equals(devType)) {
            //使用默认图标
        } else if ("52".equals(devType) || "57".equals(devType) || "61".equals(devType)) {
            if("0101".equals(category)){
                iconRes = R.drawable.device_default_extractor_fan;
            }else if("0102".equals(category)){
                iconRes = R.drawable.device_default_water_heater;
            }else if("0103".equals(category)){
                iconRes = R.drawable.device_default_radiator;
            }else if("0104".equals(category)){
                iconRes = R.drawable.device_default_vavle;
            }else{
                iconRes = R.drawable.default_device_light_off;
            }
        } else if ("54".equals(devType) || "58".equals(devType) || "62".equals(devType)) {
            // The multi-gang groups default to their off images, the same ones their off branches
            // store under map key 3.
            iconRes = R.drawable.default_device_light_2_off;
        } else if ("55".equals(devType) || "59".equals(devType) || "63".equals(devType)) {
            iconRes = R.drawable.default_device_light_3_off;
        } else if ("56".equals(devType) || "64".equals(devType)) {
            iconRes = R.drawable.default_device_light_4_off;
        } else if ("65".equals(devType)) {
            if("0101".equals(category)){
                iconRes = R.drawable.device_default_pscreen;
            }else if("0102".equals(category)){
                iconRes = R.drawable.device_tv_close;
            }else if("0103".equals(category)){
                iconRes = R.drawable.device_shutter_close;
            }else if("0104".equals(category)){
                iconRes = R.drawable.device_default_parklock_close;
            }else{
                iconRes = R.drawable.device_shade_close;
            }
        }else if ("66".equals(devType)) {
            // Closed images for the blind and the lock types, with no dependence on category.
            iconRes = R.drawable.device_blind_close;
        }else if ("67".equals(devType)) {
            iconRes = R.drawable.device_default_door_close;
        }else if ("68".equals(devType)) {
            iconRes = R.drawable.device_default_door_close;
        }else if ("69".equals(devType)) {
            iconRes = R.drawable.device_default_door_close;
        }else if ("70".equals(devType)) {
            iconRes = R.drawable.device_default_door_close;
        }else if ("75".equals(devType)) {
            iconRes = R.drawable.monitor;
        } else if ("78".equals(devType)) {
            iconRes = R.drawable.device_default_themp;
        }else if("80".equals(devType)){
            iconRes = R.drawable.device_blind_close;
        }else if("81".equals(devType)){
            // 81 gets the blind image here, while the status-driven lookup uses the shade images
            // for 81.
            iconRes = R.drawable.device_blind_close;
        }else if("-1".equals(devType)){
            // -1 is matched only here in this class and returns a scene gallery image instead of a
            // device image.
            iconRes = R.drawable.scene_gallery_00;
        }else{
            iconRes = R.drawable.device_default_unknow;
        }
        return iconRes;
    }
    
    /**
     * 判断设备是否处于打开/布防状态
     * 
     * @param epData
     * @param devType
     * @return  true，打开、布防
     *          false，关闭、撤防
     */
    public static boolean getDeviceIsOpenStatusByTypeAndData(String epData, 
            String devType, String epStatus, boolean isCtrl) {
        // No initial value is given. Java's definite-assignment rule therefore refuses to compile
        // if a branch below is changed and stops assigning it.
        boolean isOpen;
        // Only the exact values 1 and 2 are open; 0, 3, 4 and anything else are closed.
        if ("01".equals(devType)) {
            //自定义报警器，报警或火警即为开
            isOpen = "1".equals(epData) || "2".equals(epData);
        } else if (isAlarmDevByType(devType)) {
            // isCtrl chooses which field decides. In control mode only a status starting with 1
            // counts as open. In display mode, data ending in 1 counts as open even when disarmed.
            // Example: data 01 with status 0 gives false with isCtrl and true without it.
            if(isCtrl){
                //报警状态，以状态为依据
                isOpen = epStatus.startsWith("1");
            }else{
                //传感展示状态：如果当前报警/开则展示开，否则按照状态展示
                if(epData.endsWith("1") ){
                    isOpen = true;
                }else{
                    // Reached only when epData does not end in "1"; the result is then true only
                    // when epStatus starts with "1". epStatus must be non-null.
                    isOpen = epStatus.startsWith("1");
                }
            }
        } else if ("10".equals(devType)) {
          //展示：报警显示开，否则看阀门状态
            if(isCtrl){
                //控制，以阀门为准
                isOpen = epData.endsWith("1");
            }else{
                // Example for display mode: 01 and 11 give true through the last character, 10
                // gives true through the first, and only 00 gives false. In control mode only the
                // last character counts, so 10 gives false.
                if(epData.endsWith("1")){
                  //报警按开
                    isOpen = true;
                }else{
                    isOpen = epData.startsWith("1");
                }
            }
        } else if ("11".equals(devType)){
            //若为1即为开
            isOpen = epData.startsWith("1");
        } else if ("12".equals(devType) || "13".equals(devType)) {
            // Parses in radix 10 and treats any non-zero result as open. 0 and 000 are closed, 100
            // and 45 are open, which matches the 000 off test in the icon lookup for 13.
            int data = StringUtil.toInteger(epData, 10);  //亮度值
            isOpen =  (0 != data);  //亮度大于0即为开
        } else if ("15".equals(devType)) {
            //0101开
            isOpen = epData.startsWith("0101");
        } else if ("16".equals(devType)) {
            isOpen = epData.startsWith("1");
        } else if ("26".equals(devType)) {
            // 2 and 4 count as open; 3 and any other value count as closed.
            isOpen = ("2".equals(epData) || "4".equals(epData));
        } else if ("27".equals(devType)) {
            isOpen = ("2".equals(epData));
        } else if ("28".equals(devType)) {
            boolean single = epData.equals("11");
            boolean timer = epData.startsWith("2");
            // The same exact-11 or leading-2 test as the icon and text lookups for this type.
            isOpen = single || timer;
        } else if ("29".equals(devType)) {  //音响
            // Only exactly 20, the value getOpenCtrlData sends for this type, is open. The close
            // value 21 and status replies starting with 0B read as closed.
            isOpen = "20".equals(epData);
        } else if ("50".equals(devType)) {//插座
            isOpen = "1".equals(epData);
        } else if ("51".equals(devType)) {
            isOpen = "1".equals(epData);
        } else if ("40".equals(devType)) {
            // Only the status decides for this type; epData is ignored, so an alarming but
            // disarmed sensor reports false.
            isOpen = "1".equals(epStatus);
        } else if ("53".equals(devType)) {
            isOpen = "1".equals(epData);
        } else if ("52".equals(devType) || "57".equals(devType) || "61".equals(devType)) {
            // Exact match on 1. Values such as 01 or a longer string read as closed.
            isOpen = "1".equals(epData);

        } else if ("54".equals(devType) || "58".equals(devType) || "62".equals(devType)) {
            // The multi-gang groups test only the exact string 1, like their icon branches.
            isOpen = "1".equals(epData);
        } else if ("55".equals(devType) || "59".equals(devType) || "63".equals(devType)) {
            isOpen = "1".equals(epData);
        } else if ("56".equals(devType) || "64".equals(devType)) {
            isOpen = "1".equals(epData);
        } else if ("65".equals(devType)) {
            //幕布、窗帘等，1中间，2开，3关
            isOpen = epData.startsWith("2");
        }else if ("66".equals(devType)) {
            //幕布、窗帘等，1中间，2开，3关
            isOpen = epData.startsWith("2");
        }else if ("67".equals(devType)) {
            // Empty data is closed. Otherwise a leading 1 or 3 is open, and a leading 2 or any
            // other character is closed.
            isOpen = epData.length()<1?false:(epData.startsWith("3")||epData.startsWith("1"));
        }else if ("68".equals(devType)) {
            if(epData.length()<1){
                isOpen = false;
            }else{
                String staus = epData.substring(0, 1);
                // Only the first character decides here: 1 is open. Example: 13022 is open and
                // 21022 is closed.
                isOpen = "1".equals(staus);
            }
        }else if ("69".equals(devType) || "70".equals(devType)) {
            if(epData.length()<1){
                isOpen = false;
            }else{
                int staus = StringUtil.toInteger(epData);
                // Open for the same values the icon lookup shows as open, plus 1 and 138. Example:
                // 138 gives true here, while its icon is the closed door.
                isOpen = ( 1 == staus || 11 == staus || 30 == staus ) 
                        || ( 33 <= staus && staus <= 52 )
                        || ( 65 <= staus && staus <= 84 )
                        || ( 97 <= staus && staus <= 136 )
                        || 138 == staus;
            }
        } else if("75".equals(devType)){
            isOpen = false;
        } else if ("78".equals(devType)) {
            // At least four characters are needed to read brand and mode. For brand 06, every mode
            // except 09 is open, and 09 is the mode getDevDataText shows with device_close. Every
            // other brand is treated as open whatever its mode.
            if(epData != null && epData.length() >= 4){
                String brandId = epData.substring(0, 2);
                String mode = epData.substring(2, 4);
                if("06".equals(brandId)){
                    //当mode不等于09时为开，等于09为关
                    isOpen = !"09".equals(mode);
                }else{
                    isOpen = true;
                }
            }else{
                isOpen = false;
            }
        }else if("80".equals(devType)){
            int data = StringUtil.toInteger(epData.substring(2),16);
            // Parsed in base 16 after two skipped characters, and any non-zero value is open. So
            // the stop value 255 and a half-open 50 both report true.
            isOpen = data != 0;
        }else if("81".equals(devType)){
            int data = StringUtil.toInteger(epData.substring(2),16);
            isOpen = data != 0;
        }else {
            // Types without a branch, null included, report closed.
            isOpen = false;
        }
        
        return isOpen;
    }
    
    /**
     * 检测报警状态
     * @param epData
     * @param epStatus
     * @param epType
     * @return
     */
    public static boolean checkAlarmStatus(String epData,String epStatus,String epType){
      
        // The third argument is compared against the same device type codes used as devType
        // elsewhere in this class. The result starts false and is only ever set to true.
        boolean config = false ;
        if(isAlarmDevByType(epType) || "10".equals(epType)){
            //如果数据是空说明是默认数据
              if(StringUtil.isNullOrEmpty(epStatus)){
                 //如果是默认的情况，则只看epData，以1开头的为报警
                  if(epData.startsWith("1") || epData.equals("0101") || epData.equals("0201") ){
                      // With no status, only the data decides: a leading 1, or exactly 0101 or
                      // 0201, is an alarm. Example: 0201 is an alarm and 0200 is not.
                      config =  true;
                  }
                  
              }else{
                 //布防且以1开头，或数据为0101/0201时为报警
                 if("1".equals(epStatus) && epData.startsWith("1") || epData.equals("0101") || epData.equals("0201") ){
                     // In Java && binds tighter than ||, so the armed check applies only to the
                     // leading-1 test. With status 0, data 10 gives false, but data 0201 gives
                     // true.
                     config =  true;
                 }
              }
        }else if("67".equals(epType) || "68".equals(epType)){
            //如果是门锁
            if(epData.length()>=5){
                // Characters 3 and 4 are the lock field that getDevDataText labels for these
                // types. Only 23 is an alarm. Example: 21023 gives true, and data shorter than
                // five characters gives false.
                String account = epData.substring(3, 5);
                config = "23".equals(account);
            }
        }else if("69".equals(epType) || "70".equals(epType)){
            //如果是门锁
            if("23".equals(epData) || "28".equals(epData) ||  "29".equals(epData) ||  "31".equals(epData) ){
                // The whole string is compared, so padded or longer values such as 023 do not
                // match any of the four codes.
                config = true;
            }
        }
        return config;
      }
    
    /**
     * 设置报警设备用到的图片
     * @param icons
     * @param devType
     */
    public static void getAlaramDeviceResource(int[] icons,String devType){
    	// Fills a caller-owned array in place and returns nothing. 01 writes slots 0 to 4, 02 to
    	// 09 write slots 0 to 2, and any other type leaves the array as it was. The array must
    	// have at least five elements for 01 and three for the others, or an
    	// ArrayIndexOutOfBoundsException is thrown.
    	if ("01".equals(devType)) {
            //自定义报警
            icons[0] =  R.drawable.device_normal_warning;
            icons[1] = R.drawable.device_alarm_warning_1;
            icons[2] = R.drawable.device_alarm_warning_2;
            icons[3] = R.drawable.device_normal_warning; //中间
            icons[4] = R.drawable.device_normal_warning; //中间
        }else if ("02".equals(devType)) {
        	// Slot 0 takes the normal image and slots 1 and 2 two alarm images; slots 3 and 4 keep
        	// whatever the caller put there.
        	icons[0] = R.drawable.device_normal_pir;
        	icons[1] = R.drawable.device_alarm_pir_1;
        	icons[2] = R.drawable.device_alarm_pir_2;
        } else if ("03".equals(devType)) {
            //门磁
        	icons[0] = R.drawable.device_normal_doorwin;
        	icons[1] = R.drawable.device_alarm_doorwin_1;
        	icons[2] = R.drawable.device_alarm_doorwin_2;
        } else if ("04".equals(devType)) {
            //紧急按钮
        	icons[0] = R.drawable.device_normal_dangerbutton;
        	icons[1] = R.drawable.device_alarm_dangerbutton_1;
        	icons[2] = R.drawable.device_alarm_dangerbutton_2;
        } else if ("05".equals(devType)) {
            //电子栅栏
        	icons[0] = R.drawable.device_normal_dianzizhalan;
        	icons[1] = R.drawable.device_alarm_zhalan_1;
        	icons[2] = R.drawable.device_alarm_zhanlan_2;
        } else if ("06".equals(devType)) {
            //水浸
        	icons[0] = R.drawable.device_normal_water;
        	icons[1] = R.drawable.device_alarm_water_1;
        	icons[2] = R.drawable.device_alarm_water_2;
        } else if ("07".equals(devType)) {
            //烟感
        	icons[0] = R.drawable.device_normal_smoke;
        	icons[1] = R.drawable.device_alarm_smoke_1;
        	icons[2] = R.drawable.device_alarm_smoke_2;
        } else if ("08".equals(devType)) {
        	icons[0] = R.drawable.device_normal_gas;
        	icons[1] = R.drawable.device_alarm_gas_1;
        	icons[2] = R.drawable.device_alarm_gas_2;
        } else if ("09".equals(devType)) {
            //气感
        	icons[0] = R.drawable.device_normal_gas;
        	icons[1] = R.drawable.device_alarm_gas_1;
        	icons[2] = R.drawable.device_alarm_gas_2;
        }
    }
    /**
     * Fills icons in place with the _open resource in slot 0 and the _close resource in slot 1.
     * For 65 it also writes slots 2 to 4 with a middle image and two background or cover images.
     * Types outside these two groups leave the array as it was, and 65 needs an array of at least
     * five elements.
     */
    public static void getDevCtrlBigResWithCategory(int[] icons,
    		String devType, String category){
    	  if ("16".equals(devType) || "50".equals(devType) || "57".equals(devType) || "61".equals(devType)) {
              if("0101".equals(category)){
            	  icons[0] = R.drawable.device_control_extractor_fan_open;
            	  icons[1] = R.drawable.device_control_extractor_fan_close;
              }else if("0102".equals(category)){
            	  icons[0] = R.drawable.device_control_water_heater_open;
            	  icons[1] = R.drawable.device_control_water_heater_close;
              }else if("0103".equals(category)){
            	  icons[0] = R.drawable.device_control_radiator_open;
            	  icons[1] = R.drawable.device_control_radiator_close;
              }else if("0104".equals(category)){
            	  icons[0] = R.drawable.device_control_vavle_open;
            	  icons[1] = R.drawable.device_control_vavle_close;
              }else if("16".equals(devType) || "50".equals(devType)){
            	  icons[0] = R.drawable.device_jake_on;
            	  icons[1] = R.drawable.device_jake_off;
              }else{
            	  icons[0] = R.drawable.device_default_light_open;
            	  icons[1] = R.drawable.device_default_light_close;
              } 
          } else if ("65".equals(devType)) {
              if("0101".equals(category)){
                  icons[0] = R.drawable.device_control_pscreen_open;
                  icons[1] = R.drawable.device_control_pscreen_close;
                  icons[2] = R.drawable.device_control_pscreen_mid;
                  icons[3] = R.drawable.device_control_tv_cover;
                  icons[4] = R.drawable.device_control_tv_cover;
              }else if("0102".equals(category)){
                  icons[0] = R.drawable.device_control_tv_open;
                  icons[1] = R.drawable.device_control_tv_close;
                  icons[2] = R.drawable.device_control_tv_mid;
                  icons[3] = R.drawable.device_control_tv_bg;
                  icons[4] = R.drawable.device_control_tv_cover;
              }else if("0103".equals(category)){
                  icons[0] = R.drawable.device_control_shutter_open;
                  icons[1] = R.drawable.device_control_shutter_close;
                  icons[2] = R.drawable.device_control_shutter_mid;
                  icons[3] = R.drawable.device_control_tv_cover;
                  icons[4] = R.drawable.device_control_tv_cover;
              }else if("0104".equals(category)){
                  icons[0] = R.drawable.device_control_parklock_open;
                  icons[1] = R.drawable.device_control_parklock_close;
                  // The parking lock has no middle image, so slot 2 repeats the closed image.
                  icons[2] = R.drawable.device_control_parklock_close;
                  icons[3] = R.drawable.device_control_tv_cover;
                  icons[4] = R.drawable.device_control_tv_cover;
              }else{
                  icons[0] = R.drawable.device_control_shade_on;
                  icons[1] = R.drawable.device_control_shade_off;
                  icons[2] = R.drawable.device_control_shade_mid;
                  icons[3] = R.drawable.device_shade_bg;
                  icons[4] = R.drawable.device_shade_cover;
              }
          }
    } 
    
    /**
     * Builds a readable status line from epData, where epType is the device type code. Null or
     * empty data returns an empty string before any branch runs. Types with no branch, and
     * branches whose format check fails, also return an empty string. ep and bindType are used
     * only for bind-scene types, and bindType is only read.
     */
    public static String getDevDataText(Context mContext, String ep, 
            String epType, String epData, String epStatus,Map bindType) {
        
        // One buffer collects each part and is returned at the end. The 78 branch is the only one
        // that returns early.
        StringBuffer sb = new StringBuffer();
        if (StringUtil.isNullOrEmpty(epData)) {
            return "";
        }
        
        if ("01".equals(epType)) {
            // Values 0 to 4 each have their own text, and any other value, such as 5 or 01, shows
            // the exception text.
            sb.append("0".equals(epData)?getResString(mContext, R.string.device_daijing)
                    :"1".equals(epData)?getResString(mContext, R.string.device_baojing)
                    :"2".equals(epData)?getResString(mContext, R.string.device_alarm_fire)
                    :"3".equals(epData)?getResString(mContext, R.string.device_bufang)
                    :"4".equals(epData)?getResString(mContext, R.string.device_cafang)
                    :getResString(mContext, R.string.device_exception));
        } else if (isAlarmDevByType(epType)) {
              //状态
              sb.append(epData.startsWith("0")?getResString(mContext, R.string.device_daijing)
                          :getResString(mContext, R.string.device_baojing));
              //布撤防
              sb.append("\t");
              // The state text treats data starting with 0 as standby and anything else as alarm.
              // After a tab, any status other than exactly 0, including null, shows the armed
              // text. Example: data 10 with status 0 gives the alarm text, a tab, then the
              // disarmed text.
              sb.append("0".equals(epStatus)?getResString(mContext, R.string.device_cafang)
                      :getResString(mContext, R.string.device_bufang));
        } else if ("10".equals(epType)) {
              // The first character 1 gives the alarm text. Then, after a tab, a last character of
              // 0 gives the closed text and anything else the open text. Example: 10 gives the
              // alarm text then the closed text.
              sb.append(epData.startsWith("1")?getResString(mContext, R.string.device_baojing)
                      :getResString(mContext, R.string.device_daijing));
              //阀门状态
              sb.append("\t");
              sb.append(epData.endsWith("0")?getResString(mContext, R.string.device_guan)
                      :getResString(mContext, R.string.device_kai));
  
        } else if ("11".equals(epType)) {
            // Only exact 0 is off; any other value, such as 1 or 00, shows the on text.
            sb.append("0".equals(epData)?getResString(mContext, R.string.device_guan)
                    :getResString(mContext, R.string.device_kai));
        } else if ("12".equals(epType)) {
            int data = StringUtil.toInteger(epData);
            // 0 shows off and 100 shows on; other values are shown as a percentage. Example: 45
            // gives 45%.
            sb.append(0 == data ? getResString(mContext, R.string.device_guan) : 
                (100 == data ? getResString(mContext, R.string.device_kai) : data+"%"));
        } else if ("15".equals(epType)) {
            // 0101 at the start reads on and 0100 off; anything else shows the exception text,
            // unlike the icon lookup, which treats everything but 0101 as off.
            sb.append(epData.startsWith("0101")?getResString(mContext, R.string.device_kai):
                (epData.startsWith("0100")?getResString(mContext, R.string.device_guan):getResString(mContext, R.string.device_exception)));
        } else if ("16".equals(epType)) {
            sb.append(epData.startsWith("0")?getResString(mContext, R.string.device_guan):getResString(mContext, R.string.device_kai));
        } else if ("17".equals(epType)) {
            //温度和湿度，用逗号隔开
            if(epData.contains(",")){
                // Example: 25,60 gives 25'C 60%RH. Fields after a second comma are ignored, and
                // data without a comma adds nothing.
                String[] text = epData.split(",");
                sb.append(text[0]).append("'C");
                sb.append(" ");
                sb.append(text[1]).append("%RH");
            }
        } else if ("18".equals(epType) 
                   || "20".equals(epType) ){
        	//单位为PPM
        	sb.append(epData).append("PPM");
        }else if ("19".equals(epType)) {
            // The reading is copied unchanged before the unit, so no range check or formatting is
            // applied.
            sb.append(epData).append("LUX");
        } else if ("26".equals(epType)) {
            // 2 gives the on text, 3 off, and 4 stop; any other value shows the exception text.
            // Stop has its own text here, although the icon lookup draws 4 as closed.
            if("2".equals(epData)){
                sb.append(getResString(mContext, R.string.device_kai));
            }else if("3".equals(epData)){
                sb.append(getResString(mContext, R.string.device_guan));
            }else if("4".equals(epData)){
                sb.append(getResString(mContext, R.string.device_stop));
            }else{
                sb.append(getResString(mContext, R.string.device_exception));
            }
        }  else if ("27".equals(epType)) {
            // Same mapping as type 26: 2 on, 3 off, 4 stop, other values the exception text.
            if("2".equals(epData)){
                //上升
                sb.append(getResString(mContext, R.string.device_kai));
            }else if("3".equals(epData)){
                //下降
                sb.append(getResString(mContext, R.string.device_guan));
            }else if("4".equals(epData)){
                //停止
                sb.append(getResString(mContext, R.string.device_stop));
            }else{
                sb.append(getResString(mContext, R.string.device_exception));
            }
        } else if ("28".equals(epType)) {
            boolean single = epData.equals("11");
            boolean timer = epData.startsWith("2");
            // The same exact-11 or leading-2 rule as the icon and open-status lookups.
            if(single || timer){
                sb.append(getResString(mContext, R.string.device_kai));
            }else{
                sb.append(getResString(mContext, R.string.device_guan));
            }
        } else if ("29".equals(epType)) {
            // Only replies starting with 0B are decoded. The rest after those two characters is
            // parsed as a decimal mode, where 0 to 4 select a text and other values add nothing.
            // Example: 0B03 gives mode 3. Data that does not start with 0B returns an empty
            // string.
            if(epData.startsWith("0B")){
                //蓝牙音响数据reply中的最后两位代表了当前的播放模式，
                //00--mp3 01--fm radio 02--aux_in 03--bt播放歌曲，04--关闭）
               int mode = StringUtil.toInteger(epData.substring(2));
               switch (mode) {
                case 0:
                    sb.append(getResString(mContext, R.string.audio_sound_mode_mp3));
                    break;
                case 1:
                    sb.append(getResString(mContext, R.string.audio_sound_mode_fm));
                    break;
                case 2:
                    sb.append(getResString(mContext, R.string.audio_sound_mode_aux));
                    break;
                case 3:
                    sb.append(getResString(mContext, R.string.audio_sound_mode_bt));
                    break;
                case 4:
                    sb.append(getResString(mContext, R.string.device_close));
                    break;
                default:
                    break;
                }
            }
            
        } else if (isBindSceneByType(epType)) {
            // With no bindType map the text stays empty. Otherwise the endpoint id is the key that
            // finds the bound scene id.
            if(bindType != null){
                //绑定场景
                String sceneID = String.valueOf(bindType.get(ep));
                // Inside this block mContext is cast to BaseActivity, so a plain Context here
                // throws ClassCastException.
                if(!StringUtil.isNullOrEmpty(sceneID)){
                    //根据场景ID找到场景名称
                    BaseActivity baseActivity = (BaseActivity)mContext;
                    // Scenes are keyed by gateway id concatenated with scene id, so the same scene
                    // id under another gateway is a separate entry. If no scene is found, no text
                    // is added.
                    Map sceneMap = baseActivity.app.sceneInfoMap.get(baseActivity.app.gwID + sceneID);
                    if (sceneMap != null) {
                        // If the scene map has no T_SCENE_NAME entry, String.valueOf turns the
                        // null into the text null, and that text is appended.
                        String name = String.valueOf(sceneMap.get("T_SCENE_NAME"));
                        sb.append(name);
                    }
                }
            }
        } else if ("41".equals(epType)) {
            // The reading is appended as given, followed by the unit; the 45 branch does the same
            // with its own unit.
            sb.append(epData).append("M3");
        } else if ("45".equals(epType)) {
            sb.append(epData).append("KG");
        } else if ("46".equals(epType)) {
          //复合数据，第一个距离，第二个是距离状态，逗号分割
            if(epData.contains(",")){
                // Example: 120,0 gives 120MM, a tab, then the no-obstacle text. A second field
                // other than 0 or 1 gives the exception text, and data without a comma adds
                // nothing.
                String[] text = epData.split(",");
                String distance = text[0];
                String empty = text[1];
                sb.append(distance).append("MM").append("\t");
                sb.append("0".equals(empty)?getResString(mContext, R.string.device_park_no_obstacle)
                        :"1".equals(empty)?getResString(mContext, R.string.device_park_has_obstacle)
                        :getResString(mContext, R.string.device_exception));
            }
        } else if ("50".equals(epType) || "52".equals(epType) || "57".equals(epType) || "61".equals(epType)
                || isMutiCtrlDevByType(epType)) {
            // Covers the single switches and every code in isMutiCtrlDevByType, and only the last
            // character matters: 0 reads off, 1 on, and anything else such as 2 the exception
            // text.
            sb.append(epData.endsWith("0")?getResString(mContext, R.string.device_guan):
            		(epData.endsWith("1")?getResString(mContext, R.string.device_kai):getResString(mContext, R.string.device_exception)));
        } else if("65".equals(epType) || "66".equals(epType)){
            //幕布、窗帘
            sb.append("3".equals(epData)?getResString(mContext, R.string.device_guan)
                    :("2".equals(epData)?getResString(mContext, R.string.device_kai)
                        :(getResString(mContext, R.string.device_stop))));
                    
        }else if("67".equals(epType)){
            //门锁
            if(epData.length()>=5){
                // Splits five characters into a one-character lock state, a two-character alarm
                // field and a two-character lock field, joined by spaces. Each part falls back to
                // the exception text on its own. Example: 11021 gives the texts for 1, 10 and 21.
                // Data shorter than five characters adds nothing.
                String status = epData.substring(0, 1);
                String police = epData.substring(1, 3);        //报警字段
                String lock = epData.substring(3, 5);
                sb.append("1".equals(status)?getResString(mContext, R.string.device_jiesuo):
                    ("2".equals(status)?getResString(mContext, R.string.device_shangsuo)
                        :("3".equals(status)?getResString(mContext, R.string.device_jiesuoyanshi)
                            :(getResString(mContext, R.string.device_exception)))));
                sb.append(" ");
                sb.append("10".equals(police)?getResString(mContext, R.string.device_yibaoxian):
                    ("11".equals(police)?getResString(mContext, R.string.device_weibaoxian):getResString(mContext, R.string.device_exception)));
                sb.append(" ");
                sb.append("21".equals(lock)?getResString(mContext, R.string.device_suoyikai):
                        ("22".equals(lock)?getResString(mContext, R.string.device_suoyiguan):
                        	("23".equals(lock)?getResString(mContext, R.string.device_baojing):getResString(mContext, R.string.device_exception))));
            }
        }else if("68".equals(epType)){
            //门锁
            if(epData.length()>=5){
                // Uses the same five-character layout as 67. Here the status knows only 1 and 2,
                // so 3 shows the exception text. The middle field also maps 25, 26, 30 and 31 to
                // 34, where 31 to 34 put the digit 1 to 4 between the two labels.
                String status = epData.substring(0, 1);
                String police = epData.substring(1, 3);        //报警字段
                String lock = epData.substring(3, 5);
                sb.append("1".equals(status) ? getResString(mContext, R.string.device_jiesuo)
                        : ("2".equals(status) ? getResString(mContext, R.string.device_shangsuo): getResString(mContext, R.string.device_exception)));
                sb.append(" ");
                sb.append("10".equals(police) ? getResString(mContext, R.string.device_yibaoxian)
                        : ("11".equals(police) ? getResString(mContext, R.string.device_weibaoxian)
                            : ("25".equals(police) ? getResString(mContext, R.string.device_qiangzhishangsuo)
                                : ("26".equals(police) ? getResString(mContext, R.string.device_zidongshangsuo)
                                    : ("30".equals(police) ? getResString(mContext, R.string.device_mimajiesuo)+getResString(mContext, R.string.device_jiesuo)
                                        : ("31".equals(police) ? getResString(mContext, R.string.device_niukou)+"1"+getResString(mContext, R.string.device_jiesuo)
                                            : ("32".equals(police) ? getResString(mContext, R.string.device_niukou)+"2"+getResString(mContext, R.string.device_jiesuo)
                                                : ("33".equals(police) ? getResString(mContext, R.string.device_niukou)+"3"+getResString(mContext, R.string.device_jiesuo)
                                                    : ("34".equals(police) ? getResString(mContext, R.string.device_niukou)+"4"+getResString(mContext, R.string.device_jiesuo): getResString(mContext, R.string.device_exception))))))))));
                sb.append(" ");
                sb.append("23".equals(lock)?getResString(mContext, R.string.device_ruqinbaojing):
                        ("24".equals(lock)?getResString(mContext, R.string.device_jiechubaojing)
                                : ("29".equals(lock) ? getResString(mContext, R.string.device_pohuaibaojing) :getResString(mContext, R.string.device_exception)))
                        );
          }
        }else if("69".equals(epType) || "70".equals(epType)){
            // The whole value is read as one integer and compared against single codes first, then
            // the three index ranges.
            int staus = StringUtil.toInteger(epData);
            if(( 10 == staus) ){
                sb.append(getResString(mContext, R.string.device_yibaoxian));
            }else if(11 == staus){
                sb.append(getResString(mContext, R.string.device_weibaoxian));
            }else if(23 == staus){
                sb.append(getResString(mContext, R.string.device_ruqinbaojing));
            }else if(24== staus){
                sb.append(getResString(mContext, R.string.device_jiechubaojing));
            }else if(25== staus){
            	sb.append(getResString(mContext, R.string.device_qiangzhishangsuo));
            }else if(28==staus){
                sb.append(getResString(mContext, R.string.device_qianya));
            }else if(29==staus){
                sb.append(getResString(mContext, R.string.device_pohuaibaojing));
            }else if(30==staus){
                sb.append(getResString(mContext, R.string.device_mimajiesuo))
                        .append(getResString(mContext, R.string.device_jiesuo));
            }else if(33<=staus && staus<=52){
                // Subtracting the range base makes the index start at 1. Example: 33 becomes 1 and
                // 40 becomes 8, giving the device_niukou label, 8, then the device_jiesuo label.
                staus -=32;
                sb.append(getResString(mContext, R.string.device_niukou)).append(staus)
                        .append(getResString(mContext, R.string.device_jiesuo));
            }else if( 65<=staus && staus<=84 ){
                // Example: 65 becomes 1 and 84 becomes 20, the highest index in this range.
                staus -=64;
                sb.append(getResString(mContext, R.string.device_zhiwen)).append(staus)
                        .append(getResString(mContext, R.string.device_jiesuo));
            }else if( 97<=staus && staus<=136 ){
                // Example: 97 becomes 1 and 136 becomes 40. 144 and 145 add no text, and other
                // unlisted values show the exception text.
                staus -=96;
                sb.append(getResString(mContext, R.string.device_kapian)).append(staus)
                        .append(getResString(mContext, R.string.device_jiesuo));
            }else if(144==staus || 145==staus){
                //不显示
            }else{
                sb.append(getResString(mContext, R.string.device_exception));
            }
        } else if ("78".equals(epType)) {
            //前两位为类型，第三、四位为模式
            String brandId = null;
            String mode = null;
            // The 06 brand reads up to character 15, so at least 16 characters are required.
            // Shorter data returns the still-empty buffer.
            if(epData.length() < 16){
                return sb.toString();
            }
            brandId = epData.substring(0, 2);
            mode = epData.substring(2, 4);
            // Brand 00 reads only the mode: 00 is off, 01 is on, and anything else shows the
            // exception text. Brands other than 00 and 06 also show the exception text, including
            // 03, which the icon lookup decodes like 06.
            if("00".equals(brandId)){
                if("00".equals(mode)){
                    //关
                    sb.append(getResString(mContext, R.string.device_guan));
                }else if("01".equals(mode)){
                    //开
                    sb.append(getResString(mContext, R.string.device_kai));
                }else{
                    sb.append(getResString(mContext, R.string.device_exception));
                }
            }else if("06".equals(brandId)){
                // The mode sets flags that decide which later fields print. Heat prints the
                // heating setpoint and fan speed, cool prints the cooling setpoint and fan speed,
                // and fan prints only the fan speed. Mode 09 stops after its text. An unknown mode
                // still prints the colon and the current temperature.
                boolean hotTemp = false;
                boolean coldTemp = false;
                boolean fan = false;
                boolean data = true;
                if("00".equals(mode)){
                    //加热制热
                    sb.append(getResString(mContext,R.string.device_ir_hot));
                    hotTemp = true;
                    fan = true;
                }else if("01".equals(mode)){
                    //制冷
                    sb.append(getResString(mContext,R.string.device_ir_cool));
                    coldTemp = true;
                    fan = true;
                }else if("02".equals(mode)){
                    //风扇
                    sb.append(getResString(mContext,R.string.device_ir_fan));
                    fan = true;
                }else if("09".equals(mode)){
                    //关闭
                    sb.append(getResString(mContext,R.string.device_close));
                    data = false;
                }else {
                    sb.append(getResString(mContext, R.string.device_exception));
                }
                if(!data){
                    return sb.toString();
                }
               
                sb.append(":");
                //制热设定温度
                int heat = StringUtil.toInteger(epData.substring(12, 14), 16);
                if(hotTemp){
                    sb.append(heat).append("'C");
                }
                //制冷设定温度
                int cooling = StringUtil.toInteger(epData.substring(14, 16), 16);
                if(coldTemp){
                    sb.append(cooling).append("'C");
                }
                
                sb.append(" ");
                //风速
                String fanSpeed = null;
                if(fan){
                    // Characters 4 and 5 hold the fan speed. 00 to 03 are fixed speeds, 04 is
                    // auto, and any other pair shows the exception text.
                    fanSpeed = epData.substring(4, 6);
                    if("00".equals(fanSpeed)){
                        //风速0
                        sb.append(getResString(mContext,R.string.device_ir_fan_0));
                    }else if("01".equals(fanSpeed)){
                        //风速1
                        sb.append(getResString(mContext,R.string.device_ir_fan_1));
                    }else if("02".equals(fanSpeed)){
                        //风速2
                        sb.append(getResString(mContext,R.string.device_ir_fan_2));
                    }else if("03".equals(fanSpeed)){
                        //风速3
                        sb.append(getResString(mContext,R.string.device_ir_fan_3));
                    }else if("04".equals(fanSpeed)){
                        //风速自动
                        sb.append(getResString(mContext,R.string.device_ir_auto));
                    }else{
                        sb.append(getResString(mContext, R.string.device_exception));
                    }
                    sb.append(" ");
                }
             
                //当前温度
                String subStr = epData.substring(8, 12);
    			int temp = StringUtil.toInteger(subStr, 16);
    			sb.append(getResString(mContext, R.string.scene_currenttemp));
    			sb.append((float) (temp / 10.0f)).append("'C");
            }else{
                sb.append(getResString(mContext, R.string.device_exception));
            }
        }
        else if ("80".equals(epType)) {
        //窗帘            如果上报0x64, 表示”全开”, 上报0x0, 表示”全关” 
            int data = StringUtil.toInteger(epData.substring(2),16);
            // After two skipped characters, the hexadecimal value maps 0 to off, 100 to on and 255
            // to stop; anything else is shown as a percentage. Example: suffix 32 shows 50%.
            sb.append(0 == data ? getResString(mContext, R.string.device_guan) 
                    : (100 == data ? getResString(mContext, R.string.device_kai) 
                       :(255 == data ? getResString(mContext, R.string.device_stop) : data+"%")));
        }
        return sb.toString();
    }
    
    private static String getResString(Context mContext, int stringId) {
    	// Thin wrapper around getString; mContext must be non-null.
    	return mContext.getString(stringId);
    }
    
    /**
     * 通过单个设备类型获取设备的控制数据
     * 
     * @param devType
     * @param controlType 0开，1关，2停止或者延时一段时间
     * @return
     */
    public static String getDevCtrlDataByType(String devType, int controlType) {
        // 0 means open, 1 close and 2 stop or delay. Any other controlType returns null, while a
        // known controlType with an unsupported device type returns an empty string, so callers
        // can tell the two cases apart.
        if (controlType == 0) {
            return getOpenCtrlData(devType);
        } else if (controlType == 1) {
            return getCloseCtrlData(devType);
        } else if (controlType == 2) {
            return getStopOrDelayCtrlData(devType);
        } else {
            return null;
        }
    }
    
    /**
     * 获取开控制数据
     * 
     * @param devType
     * @return
     */
    private static String getOpenCtrlData(String devType) {
        if ("16".equals(devType) || "50".equals(devType)
                || "52".equals(devType) || "57".equals(devType) || "61".equals(devType) ||isMutiCtrlDevByType(devType)) {
            // This group is tested first, so 13, which is also a multi-control type, gets 100 here
            // before the brightness branch below. Every other type in the group sends 1.
            return "13".equals(devType) ? "100" : "1";
        }else if("01".equals(devType)){
          //报警器系列
            return "1";
        }else if(isAlarmDevByType(devType)){
            // The alarm types, like 01 before them, use 1 to open and 0 to close.
            return "1";
        }else if("10".equals(devType)){
            return "1";
        }else if("11".equals(devType) || "12".equals(devType) ){
            // 100 and 0 are the values the 12 text shows as on and off. For 11, the open-status
            // check reads only the leading 1.
            return "100";
        }else if ( "15".equals(devType)) {
            // 11 to open and 10 to close; the 15 open test and text lookup look for a leading 0101
            // instead.
            return "11";
        } else if ("26".equals(devType)) {  //直流电机
            return "2";
        } else if ("27".equals(devType)) {  //摆闸
            return "2"; 
        } else if ("28".equals(devType)) {  //电磁阀
            // 11 and 10 are the same values the 28 open-status test treats as open and closed.
            return "11";
        } else if ("29".equals(devType)) {  //个性化音响
            // 20 and 21; the open-status lookup treats only exact 20 as open.
            return "20";
        } else if ("40".equals(devType)) {  //感应灯模块
            return "1"; 
        } else if("65".equals(devType) || "66".equals(devType)){
            //遮阳帘
            return "2";
        }else if ("67".equals(devType)) {  //智能门锁
            return "1";
        }else if("68".equals(devType) || "69".equals(devType)){
            return "1";
        }else if("70".equals(devType)){
            // 70 uses 11 and 12, while 68 and 69 use 1 and 2.
            return "11";
        }else if("78".equals(devType)){
            // 01 and 00 are the mode codes that getDevDataText shows as on and off for brand 00.
            return "01";
        }else if("80".equals(devType) || "81".equals(devType)){
            return "100";
        }
        // Types without an open value, such as the sensors, return an empty string instead of
        // null.
        return "";
    }
    
    /**
     * 获取关控制数据
     * 
     * @param devType
     * @return
     */
    private static String getCloseCtrlData(String devType) {
        if ("16".equals(devType)|| "50".equals(devType)
                || "52".equals(devType) || "57".equals(devType) || "61".equals(devType) ||isMutiCtrlDevByType(devType)) {
            // 13 closes with 000, the only value its icon lookup shows as off.
            return "13".equals(devType) ? "000" : "0";
        }else if("01".equals(devType)){
          //报警器系列
            return "0";
        }else if(isAlarmDevByType(devType)){
            return "0";
        }else if("10".equals(devType)){
            return "0";
        }else if("11".equals(devType) || "12".equals(devType) ){
            return "0";
        }else if ( "15".equals(devType)) {  //插座
            return "10";
        } else if ("26".equals(devType)) {  //直流电机
            return "3";
        } else if ("27".equals(devType)) {  //摆闸
            return "3";
        } else if ("28".equals(devType)) {  //电磁阀
            return "10";
        } else if ("29".equals(devType)) {  //个性化音响
            return "21";
        } else if ("40".equals(devType)) {  //感应灯模块
            // The close values mirror the open values for the same types: 26 and 27 use 3 against
            // 2, 65 and 66 use 3 against 2.
            return "0"; //0代表关
        }else if ("67".equals(devType)) {  //智能门锁
            return "2";
        }else if("65".equals(devType)){
          //遮阳帘
            return "3";
        }else if("66".equals(devType)){
          //百叶窗
            return "3";
        }else if("68".equals(devType) || "69".equals(devType)){
            return "2";
        }else if("70".equals(devType)){
            return "12";
        }else if("78".equals(devType)){
            return "00";
        }else if("80".equals(devType) || "81".equals(devType)){
            return "000";
        }
        // Types without a close value return an empty string.
        return "";
    }
    
    /**
     * 获取停止／或延时一段时间后的控制数据
     * 
     * @param devType
     * @return
     */
    private static String getStopOrDelayCtrlData(String devType) {
        if ("27".equals(devType)) {  //摆闸
            // Only 27, 65, 66, 80 and 81 have a stop value. 4, 1 and 255 are the values
            // getDevDataText shows with the stop text for 27, 65/66 and 80.
            return "4";
        }else if("65".equals(devType) || "66".equals(devType)){
            //遮阳帘
            return "1";
        }else if("80".equals(devType) || "81".equals(devType)){
            //窗帘
            return "255";
        }
        // Every other type returns an empty string, so getDevCtrlDataByType with controlType 2
        // gives an empty string for it.
        return "";
    }
    
    /**
     * 处理后台设备分类型变为三位数
     * @param oldDevType
     * @return
     */
    public static String createDeviceTypeCompat(String oldDevType) {
        // Null and empty input come back unchanged, as do one- or two-character codes. Three
        // characters or more keep only the last two. Example: 0150 becomes 50, 050 becomes 50, and
        // 1703 becomes 03.
        if(!StringUtil.isNullOrEmpty(oldDevType)){
            //三位及以上时取最后两位
            int length = oldDevType.length(); 
            if(length >= 3){
                return oldDevType.substring(length - 2);
            }
        }
        return oldDevType;
    }
}
