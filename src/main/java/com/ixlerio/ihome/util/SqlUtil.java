/*
 * Holds fixed SQL text for seeding demo data. getDeviceDemoSqls returns a new list of INSERT
 * statements for T_DEVICE_DEMO followed by T_AREA_DEMO, and convertArr2SqlArr turns a string array
 * into a comma-separated run of quoted SQL literals. Neither method touches a database; the
 * strings are only built here.
 */
package com.ixlerio.ihome.util;

import java.util.ArrayList;
import java.util.List;

public class SqlUtil {

	/**
	 * Builds 35 statements on each call: 30 device rows in the order of the codes in the block
	 * comments, then 5 area rows. Each device INSERT supplies 13 positional values with no column
	 * list, so the statements rely on T_DEVICE_DEMO having exactly that column count and order.
	 */
	public static List<String> getDeviceDemoSqls() {
		List<String> list = new ArrayList<String>();
		String sql = "";

		// 02-人体感应
		if (true) {
			// In every device row, the third and tenth values repeat the two-digit code from the
			// block comment, and the same code appears as digits 3–4 of the first value; e.g. code
			// 02 gives '0002001400000000', '02' and '02'.
			sql = "insert into T_DEVICE_DEMO values('0002001400000000', '14', '02', '', '','0', 'Motion_Sensor', '000000000000', 1, '02', '0200', '1', '1');";
			list.add(sql);
		}
		// 03-门磁
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0003001400000000', '14', '03', '', '','0', 'Contact', '000000000000', 1, '03', '0200', '0', '1');";
			list.add(sql);
		}
		// 04-紧急按钮
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0004001400000000', '14', '04', '', '','0', 'Emerge', '000000000000', 1, '04', '0200', '0', '1');";
			list.add(sql);
		}
		// 07-火警传感器
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0007001400000000', '14', '07', '', '','0', 'Fire_Sensor', '000000000000', 1, '07', '0200', '0', '1');";
			list.add(sql);
		}
		// 10-燃气阀门
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0010001400000000', '14', '10', '', '','00', 'Gas_Valve', '000000000000', 2, '10', '0200', '00', '1');";
			list.add(sql);
		}
		// 11-灯
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0011001400000000', '14', '11', '', '','0', 'Light', '000000000000', 2, '11', '0000', '0', '1');";
			list.add(sql);
		}
		// 12-调光灯
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0012001400000000', '14', '12', '', '','0', 'Dimmer_Light', '000000000000', 2, '12', '0000', '0', '1');";
			list.add(sql);
		}
		// 16-插座
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0016001400000000', '14', '16', '', '','0', 'Outlet', '000000000000', 2, '16', '0100', '0', '1');";
			list.add(sql);
		}
		// 17-温湿度传感器
		if (true) {
			// The sixth and twelfth values here hold two comma-separated numbers inside one quoted
			// literal, so that comma does not split the value list.
			sql = "insert into T_DEVICE_DEMO values('0017001400000000', '14', '17', '', '','27.8,53.6', 'Temperature', '000000000000', 2, '17', '0300', '27.8,53.6', '1');";
			list.add(sql);
		}
		// 18-二氧化碳传感器
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0018001400000000', '14', '18', '', '','1000', 'CO2', '000000000000', 2, '18', '0300', '1000', '1');";
			list.add(sql);
		}
		// 19-光照传感器
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0019001400000000', '14', '19', '', '','10056', 'Light_Sensor', '000000000000', 2, '19', '0300', '10056', '1');";
			list.add(sql);
		}
		// 22-红外
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0022001400000000', '14', '22', '', '','00', 'IR_Controller', '000000000000', 3, '22', '0100', '00', '1');";
			list.add(sql);
		}
		// 26-门禁
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0026001400000000', '14', '26', '', '','3', 'Door_Controller', '000000000000', 3, '26', '0500', '3', '1');";
			list.add(sql);
		}
		// 27-道闸
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0027001400000000', '14', '27', '', '','4', 'Barrier', '000000000000', 3, '27', '0500', '4', '1');";
			list.add(sql);
		}
		// 28-水阀
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0028001400000000', '14', '28', '', '','10', 'Water_Valve', '000000000000', 3, '28', '0300', '10', '1');";
			list.add(sql);
		}
		// 45-电子秤
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0045001400000000', '14', '45', '', '','00', 'E_Scales', '000000000000', 3, '45', '0400', '00', '1');";
			list.add(sql);
		}
		// 61-单色灯，一路开关
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0061001400000000', '14', '61', '', '','0', 'OnOff_Light_1', '000000000000', 3, '61', '0000', '0', '1');";
			list.add(sql);
		}
		// 62-单色灯，二路开关
		if (true) {
			// Multi-way switches get one row per way: the rows share the first value and differ
			// only in the second, which counts up from '14'. That gives two rows here, three for
			// 63 and four for 64.
			sql = "insert into T_DEVICE_DEMO values('0062001400000000', '14', '62', '', '','0', 'OnOff_Light_2', '000000000000', 4, '62', '0000', '0', '1');";
			list.add(sql);
			sql = "insert into T_DEVICE_DEMO values('0062001400000000', '15', '62', '', '','0', 'OnOff_Light_2', '000000000000', 4, '62', '0000', '0', '1');";
			list.add(sql);
		}
		// 63-单色灯，三路开关
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0063001400000000', '14', '63', '', '','0', 'OnOff_Light_3', '000000000000', 4, '63', '0000', '0', '1');";
			list.add(sql);
			sql = "insert into T_DEVICE_DEMO values('0063001400000000', '15', '63', '', '','0', 'OnOff_Light_3', '000000000000', 4, '63', '0000', '0', '1');";
			list.add(sql);
			sql = "insert into T_DEVICE_DEMO values('0063001400000000', '16', '63', '', '','0', 'OnOff_Light_3', '000000000000', 4, '63', '0000', '0', '1');";
			list.add(sql);
		}
		// 64-单色灯，四路开关
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0064001400000000', '14', '64', '', '','0', 'OnOff_Light_4', '000000000000', 5, '64', '0000', '0', '1');";
			list.add(sql);
			sql = "insert into T_DEVICE_DEMO values('0064001400000000', '15', '64', '', '','0', 'OnOff_Light_4', '000000000000', 5, '64', '0000', '0', '1');";
			list.add(sql);
			sql = "insert into T_DEVICE_DEMO values('0064001400000000', '16', '64', '', '','0', 'OnOff_Light_4', '000000000000', 5, '64', '0000', '0', '1');";
			list.add(sql);
			sql = "insert into T_DEVICE_DEMO values('0064001400000000', '17', '64', '', '','0', 'OnOff_Light_4', '000000000000', 5, '64', '0000', '0', '1');";
			list.add(sql);
		}
		// 65-窗帘
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0065001400000000', '14', '65', '', '','1', 'Curtain_Controller', '000000000000', 5, '65', '0100', '1', '1');";
			list.add(sql);
		}
		// 66-百叶窗
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0066001400000000', '14', '66', '', '','1', 'Blind', '000000000000', 5, '66', '0100', '1', '1');";
			list.add(sql);
		}
		// 67-门锁
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0067001400000000', '14', '67', '', '','21022', 'DoorLock', '000000000000', 5, '67', '0200', '21022', '1');";
			list.add(sql);
		}
		// 68-门锁
		if (true) {
			sql = "insert into T_DEVICE_DEMO values('0068001400000000', '14', '68', '', '','21024', 'DoorLock2', '000000000000', 5, '68', '0200', '21024', '1');";
			list.add(sql);
		}

		// Area rows carry four values: id, '000000000000', name, and a last value that does not
		// follow the id order ('0', '1', '2', '7', '6'). They are appended after all device rows.
		String area = "insert into T_AREA_DEMO values('1', '000000000000', 'Parlor', '0');";
		list.add(area);
		area = "insert into T_AREA_DEMO values('2', '000000000000', 'Kitchen', '1');";
		list.add(area);
		area = "insert into T_AREA_DEMO values('3', '000000000000', 'Bedroom', '2');";
		list.add(area);
		area = "insert into T_AREA_DEMO values('4', '000000000000', 'Booth', '7');";
		list.add(area);
		area = "insert into T_AREA_DEMO values('5', '000000000000', 'Bathroom', '6');";
		list.add(area);

		return list;
	}

	/**
	 * Wraps each element in single quotes and joins them with commas, with no surrounding
	 * parentheses; e.g. {"a", "b'c"} gives 'a','b''c'. An empty array gives an empty string. A
	 * null element becomes the literal 'null' because String.valueOf(Object) is chosen, and a null
	 * array throws NullPointerException at arr.length.
	 */
	public static String convertArr2SqlArr(String[] arr) {
		String devType = "";
		for (int i = 0; i < arr.length; i++) {
			// 单引号转义，避免破坏 SQL 字面量
			String value = String.valueOf(arr[i]).replace("'", "''");
			// Only the last element omits the trailing comma, so a one-element array {"x"} yields
			// 'x'.
			if (i == arr.length - 1) {
				devType = devType + "'" + value + "'";
			} else {
				devType = devType + "'" + value + "',";
			}
		}
		return devType;
	}

}
