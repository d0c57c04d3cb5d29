/*
 * Holds one shared ClientSocketThread and drives it through static calls: init creates and starts
 * the thread, connect or reconnect points it at hosts and wakes it, and disconnect and uninit tear
 * it down. Every message builder in the subclasses ends in sendMsg. sendMsg encrypts with the
 * thread's desUtil when asked, sends at once if connected, and otherwise queues the text on the
 * thread. init must run first; until then most calls return -1 or do nothing. search stands apart:
 * it needs no thread and finds gateways on the LAN by multicast.
 */
package cc.talletro.ihome.wan.sdk;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import org.json.JSONException;
import org.json.JSONObject;
import cc.talletro.ihome.wan.socket.ClientSocketThread;
import cc.talletro.ihome.wan.util.ConstUtil;
import cc.talletro.ihome.wan.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 提供注册网关号和用户APP进入即时通讯状态功能
 */
public class BasicNetSDK {

	/**
	 * The single thread that every static method here and in the subclasses shares; null means not
	 * initialised, and only init sets it and only uninit clears it.
	 */
	private static ClientSocketThread socketThread = null;

	/**
	 * A null or empty host array returns -1 and changes nothing. Otherwise the thread is pointed
	 * at the first host and keeps the rest in hostArr, and its old cipher and queued unsent
	 * messages are dropped, so nothing prepared for the previous hosts carries over. reconnect
	 * then closes and wakes the socket, and returns -1 if there is no thread.
	 */
	private static int changeHostsAndReconnect(String[] hosts,int port){
		int ret = -1;
		if (hosts != null && hosts.length != 0) {
			if (socketThread != null) {
				socketThread.hostArr = hosts;
				socketThread.host = hosts[0];
				socketThread.port = port;
				// sendRegisterMsg sets a key only while desUtil is null, so clearing it here lets
				// the next registration set a fresh key.
				socketThread.desUtil = null;
				socketThread.clearUnSendMsg();
			}
			ret = reconnect();
		}
		return ret;
	}
	
	/**
	 * Only stores the password in tempGwPwd; returns -1 before init and 0 after.
	 */
	protected static int changeGwPwd(String gwPwd) {
		int ret = -1;
		if (socketThread != null) {
			socketThread.tempGwPwd = gwPwd;
			ret = 0;
		}
		return ret;
	}

	/**
	 * 检查网关号ID格式是否正确
	 * 
	 * @param gwId
	 *            待检验的网关ID
	 * @return true:网关ID格式正确;false:网关ID格式不正确
	 */
	public static boolean checkGwId(String gwId) {
		boolean flag = false;
		if (StringUtil.isNullOrEmpty(gwId)) {
			flag = false;
		} else {
			// Exactly 12 uppercase hex digits with an even second digit: 1A0000000000 matches,
			// 110000000000 fails on its odd second digit, and lowercase letters never match.
			Pattern pattern = Pattern.compile("[0-9A-F][02468ACE][0-9A-F]{10}");
			Matcher matcher = pattern.matcher(gwId);
			flag = matcher.matches();
		}
		return flag;
	}

	/**
	 * 建立连接，请在初始化成功后调用该方法
	 * 
	 * @return -1:连接参数初始化失败，可能尚未调用<code>init()</code>方法;0:连接成功
	 */
	public static int connect() {
		String[] hosts = ConstUtil.SVR_HOST_ARR;
		int port = 7002;
		return changeHostsAndReconnect(hosts,port);
	}

	/**
	 * 建立连接，请在初始化成功后调用该方法
	 * 
	 * @param hosts
	 *            多个主机服务器的地址数组
	 * @return -1:连接参数初始化失败，可能尚未调用<code>init()</code>方法;0:连接成功
	 */
	public static int connect(String[] hosts) {
		int port = 7002;
		return changeHostsAndReconnect(hosts,port);
	}

	/**
	 * Only clears the two gateway flags; unlike disconnect it leaves the hosts, port and socket
	 * untouched.
	 */
	protected static int disConnectGw(){
		int ret = -1;
		if (socketThread != null) {
			socketThread.isConnectedGW = false;
			socketThread.isCertifiedGW = false;
			ret = 0;
		}
		return ret;
	}

	/**
	 * 断开与主机服务器的连接，请在不使用该服务的时候进行调用
	 * 
	 * @return 0:已断开连接;-1:尚未初始化
	 */
	public static int disconnect(){
		int ret = 0;
		if (socketThread != null) {
			socketThread.isConnectedGW = false;
			socketThread.isCertifiedGW = false;
			
			// Unlike reconnect, this wipes the host list and port before closing and does not call
			// notifyLock.
			socketThread.hostArr = null;
			socketThread.host = null;
			socketThread.port = -1;
			socketThread.rcvFlag = false;
			socketThread.closeSocket("disconnect");
		} else {
			ret = -1;
		}
		return ret;
	}

	/**
	 * 初始化云推送SDK环境参数
	 * @param callback SDK收到信令后，通过addMessage回调到客户端实现提取信令内容 
	 * @return 0:初始化成功;-1:已完成初始化
	 */
	public static int init(MessageCallback callback) {
		// A second call while a thread exists returns -1 and keeps the first callback; uninit must
		// run before a new callback can be installed.
		int ret = -1;
		if (socketThread != null) {
			ret = -1;
		} else {
			socketThread = new ClientSocketThread(callback);
			socketThread.runFlag = true;
			socketThread.start();
			ret = 0;
		}
		return ret;
	}

	/**
	 * Writes straight into the thread's fields with no null check, so calling it before init
	 * throws NullPointerException.
	 */
	protected static void initClientSocketParams(String appID, String appType,
			String userType, String gwID, String gwPwd, String userID,
			String userPwd) {
		
		socketThread.appID = appID;
		socketThread.appType = appType;
		socketThread.userType = userType;
		socketThread.gwID = gwID;
		socketThread.gwPwd = gwPwd;
		socketThread.userID = userID;
		socketThread.userPwd = userPwd;
		
	}

	/**
	 * 判断即时通讯连接状态
	 * 
	 * @return true:即时通讯已连接;false:即时通讯处于关闭状态
	 */
	public static boolean isConnected() {
		// Both a thread and that thread's own connected state are required.
		return socketThread != null && socketThread.isConnected();
	}

	/**
	 * 判断即时通讯服务是否在使用状态
	 * 
	 * @return true:即时通讯服务已初始化可以进行调用;false:即时通讯服务尚未初始化无法进行调用
	 */
	public static boolean isValid() {
		return socketThread != null;
	}
	
	/**
	 * 当已连接成功，要重连到其他主机，需要调用该方法
	 * 没有初始化或者重连次数大于0的情况下不能重连
	 * 
	 * @return -1:初始化失败或正在连接 0:重连成功
	 */
	public static int reconnect() {
		int ret = 0;
		// Refused with -1 while reconnectTimes is above zero. A return of 0 only means the close
		// and notifyLock were issued, not that a new connection is already up.
		if (socketThread != null && socketThread.reconnectTimes <= 0) {
			socketThread.rcvFlag = false;
			socketThread.closeSocket("reconnect");
			socketThread.notifyLock();
		} else {
			ret = -1;
		}
		return ret;
	}

	/**
	 * 搜索局域网网关列表
	 * 
	 * @return 局域网中已存在的网关信息列表
	 */
	public static List<JSONObject> search() {
		// Sends the same request bytes to two targets, either of which can be overridden by a
		// system property. It then gathers replies until the 500 ms receive timeout ends the loop.
		// Each reply that contains the request text is parsed as JSON and tagged with its sender's
		// address under gwIP.
		List<JSONObject> ret = new ArrayList<JSONObject>();
		int port = 7302;
		int timeOut = 500;
		byte[] reqStrByte = { 119, 117, 108, 105, 97, 110, 99, 99 };
		String reqStr = new String(reqStrByte);
		String h1 = System.getProperty("ihome.lan.host1", "224.0.0.1");
		int p1 = 7301;
		String h2 = System.getProperty("ihome.lan.host2", "239.255.255.250");
		int p2 = 1900;
		int len1 = 100;
		// Replies longer than 100 bytes are cut at the buffer size, and the cut text will then
		// fail JSON parsing.
		byte[] buf1 = new byte[len1];
		MulticastSocket multicastSocket = null;
		try {
			multicastSocket = new MulticastSocket(port);
			multicastSocket.setSoTimeout(timeOut);
			InetAddress ia1 = InetAddress.getByName(h1);
			// A group is joined only for a multicast address; a unicast override is still sent to,
			// but not joined.
			if (ia1.isMulticastAddress())
				multicastSocket.joinGroup(ia1);
			multicastSocket.send(new DatagramPacket(reqStrByte,
					reqStrByte.length, ia1, p1));
			InetAddress ia2 = InetAddress.getByName(h2);
			if (ia2.isMulticastAddress())
				multicastSocket.joinGroup(ia2);
			multicastSocket.send(new DatagramPacket(reqStrByte,
					reqStrByte.length, ia2, p2));
			// 接收应答直到超时抛出异常
			for (;;) {
				DatagramPacket dp1 = new DatagramPacket(buf1, buf1.length);
				multicastSocket.receive(dp1);
				String respStr = new String(buf1, 0, dp1.getLength()).trim();
				if (respStr.contains(reqStr)) {
					// A reply that is not valid JSON throws JSONException, which leaves the loop;
					// the list then holds only the replies gathered before it.
					JSONObject respObj = new JSONObject(respStr);
					respObj.put("gwIP", dp1.getAddress().getHostAddress());
					ret.add(respObj);
				}
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		} finally {
			// Runs however the loop ended, whether by timeout, send failure or a parse error.
			if (multicastSocket != null)
				multicastSocket.close();
		}
		return ret;
	}

	/**
	 * 发送心跳包信令
	 */
	public static void sendHeartMsg() {
		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "00");// 心跳包信令编号
		} catch (JSONException e) {
		}
		// Heartbeats are encrypted when a key exists and are queued while offline.
		sendMsg(null, msgObj.toString(), true, true);
	}
	
	/**
	 * Empty text or a missing thread drops the message silently. When connected, the text is
	 * encrypted only if isEncryption is set and desUtil exists; otherwise it goes out as is. When
	 * offline, the raw text is queued together with its isEncryption flag if isCaching is set, and
	 * is otherwise lost.
	 */
	protected static void sendMsg(String cmd, String msg, boolean isEncryption,
			boolean isCaching) {
		if (StringUtil.isNullOrEmpty(msg) || socketThread == null) { // 空信令不予发送
			return;
		}
		if (socketThread.isConnected()) {
			String newMsg;
			if (isEncryption && socketThread.desUtil != null) { // 需加密的信令
				newMsg = socketThread.desUtil.Encode(msg);
			} else {
				newMsg = msg; // 无需加密的信令
			}
			socketThread.sendMsg(newMsg); // 发送信令
		} else if (isCaching) {
			socketThread.addUnSendMsg(isEncryption, msg); // 将需缓存的待发送信令缓存
		}
	}

	/**
	 * 根据输入的注册信息向服务器发送注册请求
	 * 
	 * @param registerInfo
	 *            包含设备及SIM卡的相关信息
	 */
	public static void sendRegisterMsg(RegisterInfo registerInfo) {
		if (registerInfo == null) { // 输入参数不能为空值
			return;
		}

		// The key comes from the device ID and is set only once, while desUtil is still null.
		if (socketThread != null && socketThread.desUtil == null) {
			socketThread.registerInfo = registerInfo;
			socketThread.setDesKey(registerInfo.getDeviceId());
		}

		JSONObject msgObj = new JSONObject();
		try {
			msgObj.put("cmd", "01");
			msgObj.put("imeiId", registerInfo.getDeviceId());
			msgObj.put("imsiId", registerInfo.getSimId());
			msgObj.put("netType", registerInfo.getNetType());
			msgObj.put("netCountryIso", registerInfo.getNetCountryIso());
			msgObj.put("netOperator", registerInfo.getNetOperator());
			msgObj.put("netOperatorName", registerInfo.getNetOperatorName());
			msgObj.put("simSerialNo", registerInfo.getSimSerialNo());
			msgObj.put("simCountryIso", registerInfo.getSimCountryIso());
			msgObj.put("simOperator", registerInfo.getSimOperator());
			msgObj.put("simOperatorName", registerInfo.getSimOperatorName());
		} catch (JSONException e) {
		}
		// Registration is sent unencrypted and uncached, so it is dropped if the socket is not
		// connected at that moment.
		sendMsg("01", msgObj.toString(), false, false);
	}

	/**
	 * 关闭云推送SDK环境
	 */
	public static int uninit() {
		// Clears runFlag and interrupts the thread, then drops the reference so that a later init
		// can create a fresh one. This method itself does not close the socket.
		int ret = 0;
		if (socketThread != null) {
			socketThread.runFlag = false;
			socketThread.interrupt();
			socketThread = null;
		} else {
			ret = -1;
		}
		return ret;
	}

}
