/*
 * Offers a list for binding an NFC tag to either a device, when type is 1, or a scene, for any
 * other type. A fixed cancel entry is always placed first. addListDataHead rebuilds the adapter's
 * own list from the one given, and initViewWithData reads device or scene keys by type when each
 * row is drawn.
 */
package com.ixlerio.ihome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.talletro.ihome.wan.util.StringUtil;

import com.ixlerio.ihome.R;
import com.ixlerio.ihome.tools.DeviceTool;
import com.ixlerio.ihome.tools.IconTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NFC标签绑定列表项适配器
 */
public class ListViewAdapterForNFC extends BaseAdapter {

    private Context context;

    /**
     * The adapter owns this list and rebuilds it in place rather than replacing it, so the
     * caller's entries are copied in, not held.
     */
    private List<Map> listData = new ArrayList<Map>();

    /**
     * A value of 1 selects device rows; any other value selects scene rows, both for the head
     * entry and when rows are drawn.
     */
    private int type;

    public ListViewAdapterForNFC(List<Map> list, Context context, int type) {
        this.context = context;
        this.type = type;
        addListDataHead(list);
    }

    /** 刷新适配器数据 */
    public void changeData(List<Map> list) {
        addListDataHead(list);
        notifyDataSetChanged();
    }

    /** 设置数据源,最前面加入一条`取消绑定` */
    private void addListDataHead(List<Map> list) {
        // A null list leaves the current rows as they are, which in the constructor means zero
        // rows. Otherwise, three devices, for example, give four rows with the cancel entry at
        // position 0.
        if (list != null) {
            Map define_null_map = new HashMap();

            // The head entry uses "-1" for its ID and for its type or icon, with the cancel label
            // as its name, so it is drawn by the same code as real rows.
            if (1 == type) {
                //设备：设备ID , 设备名称 , 设备类型
                define_null_map.put("T_DEVICE_ID", "-1");
                define_null_map.put("T_DEVICE_NAME", context.getString(R.string.operation_cancle));
                define_null_map.put("T_DEVICE_TYPE", "-1");
            } else {
                //场景：场景ID , 场景icon , 场景名称
                define_null_map.put("T_SCENE_ID", "-1");
                define_null_map.put("T_SCENE_ICON", "-1");
                define_null_map.put("T_SCENE_NAME", context.getString(R.string.operation_cancle));
            }
            // Clearing first keeps repeated changeData calls from stacking a second head entry.
            listData.clear();
            listData.add(define_null_map);
            listData.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return listData != null && !listData.isEmpty() ? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.general_listitem, null);

            holder.devIconImageView = (ImageView)convertView.findViewById(R.id.imageView_list);

            holder.nameTextView = (TextView)convertView.findViewById(R.id.textView_list);

            holder.areaTextView = (TextView)convertView.findViewById(R.id.textView_where);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initViewWithData(holder, position);

        return convertView;
    }

    private void initViewWithData(ViewHolder holder, int position) {

        Map map = listData.get(position);

        String name; //名称

        int icon; //icon

        if (1 == type) { //设备
            name = String.valueOf(map.get("T_DEVICE_NAME"));
            String devType = String.valueOf(map.get("T_DEVICE_TYPE"));
            String category = String.valueOf(map.get("T_DEVICE_NAME"));
            // 显示设备icon
            icon = DeviceTool.getDevDefaultIcon(String.valueOf(map.get("T_DEVICE_TYPE")), category);
            // 名称
            String ep = String.valueOf(map.get("T_DEVICE_EP"));

            // Devices that DeviceTool reports as multi-control get "--" and the converted endpoint
            // appended to their name.
            if (DeviceTool.isMutiCtrlDevByType(devType)) {
                name = name + "--" + DeviceTool.ep2String(ep);
            }

            // The area text is set only on device rows; scene rows leave the area view as it is.
            String areaName = String.valueOf(map.get("T_AREA_NAME"));
            if (StringUtil.isNullOrEmpty(areaName)) {
                areaName = "";
            }

            holder.areaTextView.setText(areaName);
        } else { //情景
            name = String.valueOf(map.get("T_SCENE_NAME"));

            // The scene icon value is converted to an integer and mapped to a drawable by
            // IconTool; the head entry passes "-1".
            icon = IconTool.getSceneIconWithData(StringUtil.toInteger(map.get("T_SCENE_ICON")));
        }

        holder.devIconImageView.setImageResource(icon);
        //显示名称
        holder.nameTextView.setText(name);
    }
}
