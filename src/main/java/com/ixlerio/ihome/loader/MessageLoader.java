/*
 * Loads alarm messages for the current gateway from the database on a background thread. The flag
 * passed at construction chooses the sort column and direction.
 */
package com.ixlerio.ihome.loader;

import com.ixlerio.customview.fragment.BaseLoader;
import com.ixlerio.ihome.activity.MainApplication;

import java.util.List;
import java.util.Map;

/**
 * 警告消息加载器
 */
public class MessageLoader extends BaseLoader<List<Map>> {

    public static final int LOADER_ID_TYPE_DESC = 0;     //设备安防类型的降序排列
    public static final int LOADER_ID_TYPE_ASC  = 1;     //设备安防类型的升序排列
    public static final int LOADER_ID_AREA_DESC = 2;     //设备区域的降序排列
    public static final int LOADER_ID_AREA_ASC  = 3;     //设备区域的升序排列
    public static final int LOADER_ID_TIME_DESC = 4;     //时间的降序排列
    public static final int LOADER_ID_TIME_ASC  = 5;     //时间的升序排列
    
    private MainApplication app;
    private String sort, orderBy, needDistingType;
    /**
     * Holds the same six values as the LOADER_ID_* flag constants.
     */
    public final static int[]  LOADER_IDS = {
	    0, 1, 2, 3, 4, 5
    };
    
    public MessageLoader(MainApplication app, int flag, String needDistingType){
        super(app);
        this.app = app;
        this.needDistingType = needDistingType;
        setSelectionAndSort(flag);
    }
    
    /**
     * A flag outside 0 to 5 matches no case, which leaves orderBy null and turns sort into "null,
     * T_MSG_TIME DESC".
     */
    private void setSelectionAndSort(int flag){
        switch (flag){
            case 0://device type desc
                orderBy = "T_DEVICE_TYPE";
                sort = "DESC";
                break;
            case 1://device type asc
                orderBy = "T_DEVICE_TYPE";
                sort = "ASC";
                break;
            case 2://area desc
                orderBy = "T_DEVICE_AREA_ID";
                sort = "DESC";
                break;
            case 3://area asc
                orderBy = "T_DEVICE_AREA_ID";
                sort = "ASC";
                break;
            case 4://time desc
                orderBy = "T_MSG_TIME";
                sort = "DESC";
                break;
            case 5://time asc
                orderBy = "T_MSG_TIME";
                sort = "ASC";
                break;
        }
        // Adds time as a secondary key in sort. For example, flag 3 gives orderBy T_DEVICE_AREA_ID
        // and sort "ASC, T_MSG_TIME DESC".
        sort += ", T_MSG_TIME DESC";
    }

    @Override
    public List<Map> loadInBackground() {
        // app.gwID is read each time a load runs, not when the loader is constructed.
        return app.dbHelper.selectMsgInfo(app.gwID, orderBy, sort, needDistingType);
    }
}
