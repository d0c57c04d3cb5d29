/*
 * Client thread that keeps a server connection open, registers, and flushes queued messages. It
 * then reads newline-delimited JSON lines, decrypted when a key is set, and dispatches each by its
 * cmd field to MessageCallback. run loops while runFlag is set: it connects to host or a redirect
 * address, starts AutoLoginThread to log in to the gateway, and reads until the stream ends; on
 * failure it rotates through hostArr and closes the socket. The public flags rcvFlag,
 * isConnectedGW and isCertifiedGW are shared with AutoLoginThread. The callback object also serves
 * as the monitor that wakes the login thread once the gateway accepts.
 */
package cc.talletro.ihome.wan.socket;

import cc.talletro.ihome.wan.MessageCallback;
import cc.talletro.ihome.wan.NetSDK;
import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MonitorInfo;
import cc.talletro.ihome.wan.entity.RegisterInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;
import org.json.JSONArray;
import org.json.JSONObject;
import cc.talletro.ihome.wan.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Client网关客户端<br/>
 *
 */
public class ClientSocketThread extends BaseSocketThread {
    /**
     * appID, appType, gwID and gwPwd are sent by AutoLoginThread in every connect request. gwID
     * also tags exceptions passed to HandleException.
     */
    public String appID;

    public String appType;

    public String gwID;

    public String gwPwd;

    /**
     * Main loop condition, checked once per pass, so clearing it stops the thread only after the
     * current connection or wait ends.
     */
    public boolean runFlag = false;

    /**
     * True while the read loop runs on a live connection. Clearing it ends both the read loop and
     * AutoLoginThread's retries.
     */
    public boolean rcvFlag = false;

    /**
     * Set true only by a cmd 03 reply with result 0. Until then handleMessage drops every command
     * except 03 and 04.
     */
    public boolean isConnectedGW = false;

    /**
     * Also acts as the autoLogin guard. It starts false, and AutoLoginThread holds it false while
     * retrying, so autoLogin starts a thread only after it has been set true.
     */
    public boolean isCertifiedGW = false;

    /**
     * Pending gateway password. A cmd 05 reply with result 0 promotes it to gwPwd; any other
     * result empties it.
     */
    public String tempGwPwd = "";

    /**
     * Sent by run on each new connection, but only when a DES key is set.
     */
    public RegisterInfo registerInfo;

    public String userID;

    public String userPwd;

    public String userType;

    /**
     * Receives every decoded event and is also the monitor that AutoLoginThread waits on.
     */
    final MessageCallback callback;

    /**
     * Address from a cmd 03 reply with result 14. The next connect in run uses it instead of host,
     * and a successful login clears it.
     */
    private String redirectIP;

    public ClientSocketThread(MessageCallback callback) {
        super("ClientSocketThread");
        this.callback = callback;
        // Always client mode, so initSocket makes outbound connections.
        svrMode = false;
    }

    private void autoLogin(long cycleTime, long cycleLimit) {
        sysPrintln("autoLogin--isCertifiedGW=" + isCertifiedGW);
        // While an AutoLoginThread is retrying it holds isCertifiedGW false, so no second thread
        // starts here.
        if (isCertifiedGW) {
            AutoLoginThread thread = new AutoLoginThread(this, "auto-login", cycleTime, cycleLimit);
            thread.start();
        }
    }

    private void handleMessage(String msg) {
        if (msg == null) {
            return;
        }
        try {
            // Lines are decoded first when a key is set, so the JSON parse sees plaintext. A
            // decode or parse failure lands in the catch and goes to HandleException.
            if (desUtil != null) {
                msg = desUtil.Decode(msg);
            }
            sysPrintln("read<--" + msg);
            JSONObject jsonObject = new JSONObject(msg);
            String cmd = jsonObject.getString("cmd");
            // Before gateway login succeeds, only cmd 03 and 04 replies reach their handlers. All
            // other commands are dropped without any callback.
            if (!"03".equals(cmd) && !"04".equals(cmd)) {
                if (!isConnectedGW) {
                    return;
                }
            }
            if ("00".equals(cmd)) {
                // nothing to handle
            } else if ("03".equals(cmd)) {
                GatewayInfo gatewayInfo = new GatewayInfo(jsonObject);
                // The gateway's result code is the data field converted by StringUtil.toInteger.
                int rst = StringUtil.toInteger(gatewayInfo.getData());
                if (rst == 0) {
                    // Result 0 reports success and marks the gateway logged in. It then notifies
                    // the callback monitor, so AutoLoginThread wakes from its wait, sees
                    // isConnectedGW and exits.
                    callback.ConnectGateway(rst, gatewayInfo.getGwID(), gatewayInfo);
                    isConnectedGW = true;
                    isCertifiedGW = true;
                    redirectIP = null;
                    synchronized (callback) {
                        callback.notify();
                    }
                } else if (14 == rst) {
                    isConnectedGW = false;
                    isCertifiedGW = true;
                    redirectIP = gatewayInfo.getGwSerIP();
                    if (redirectIP != null && redirectIP.equals(host)) {
                        reconnectTimes = 0;
                    } else {
                        reconnectTimes = 1;
                    }
                    rcvFlag = false;
                } else {
                    callback.ConnectGateway(rst, gatewayInfo.getGwID(), gatewayInfo);
                    isConnectedGW = false;
                    redirectIP = null;
                }
            } else if ("04".equals(cmd)) {
                GatewayInfo gatewayInfo = new GatewayInfo(jsonObject);
                int rst = StringUtil.toInteger(gatewayInfo.getData());
                callback.DisConnectGateway(rst, gatewayInfo.getGwID());
                // Only result 0 clears the login flags. With isCertifiedGW false, autoLogin starts
                // nothing until a later 03 reply sets it again.
                if (rst == 0) {
                    isConnectedGW = false;
                    isCertifiedGW = false;
                }

            } else if ("05".equals(cmd)) {
                GatewayInfo gatewayInfo = new GatewayInfo(jsonObject);
                int rst = StringUtil.toInteger(gatewayInfo.getData());
                if (rst == 0) {
                    // On 0, the pending password becomes the one AutoLoginThread sends, and the
                    // attempt budget is restored.
                    this.gwPwd = tempGwPwd;
                    this.reconnectTimes = this.getReconnectTimes();
                } else {
                    tempGwPwd = "";
                }
                callback.GatewayData(rst, gatewayInfo.getGwID());
            } else if ("13".equals(cmd)) {
                String gwID = jsonObject.optString("gwID", null);
                String devID = jsonObject.optString("devID", null);
                String type = jsonObject.optString("type", null);
                DeviceEPInfo deviceInfo = new DeviceEPInfo(jsonObject);
                callback.DeviceData(gwID, devID, type, deviceInfo);
            } else if ("15".equals(cmd)) {
                GatewayInfo gatewayInfo = new GatewayInfo(jsonObject);
                callback.GatewayDown(gatewayInfo.getGwID());
                // Marks the gateway down and restarts login retries with 30000 ms steps that wrap
                // past 180500 ms.
                isConnectedGW = false;
                autoLogin(RECONNECT_TIME_SHORT, RECONNECT_TIME_LONG);
            } else if ("16".equals(cmd)) {
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                JSONArray array = deviceInfo.getData();
                int j = array.length();
                Set<DeviceEPInfo> set = new HashSet<DeviceEPInfo>();
                // Each data element becomes a DeviceEPInfo. The HashSet drops elements that are
                // equal under that class's equals.
                for (int i = 0; i < j; i++) {
                    JSONObject json = array.optJSONObject(i);
                    DeviceEPInfo info = new DeviceEPInfo(json);
                    set.add(info);
                }
                callback.DeviceUp(deviceInfo, set);
            } else if ("17".equals(cmd)) {
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                callback.DeviceDown(deviceInfo.getGwID(), deviceInfo.getDevID());
            } else if ("20".equals(cmd)) {
                String gwID = jsonObject.optString("gwID", null);
                // The local names do not match the keys: irType holds the mode field and type
                // holds the irType field, passed in that order to SetDeviceIRInfo.
                String irType = jsonObject.optString("mode", null);
                String devID = jsonObject.optString("devID", null);
                String ep = jsonObject.optString("ep", null);
                String type = jsonObject.optString("irType", null);
                JSONArray irDataArr = jsonObject.optJSONArray("data");
                int len = 0;
                // A missing data array yields an empty set rather than an exception.
                if (irDataArr != null) {
                    len = irDataArr.length();
                }
                Set<DeviceIRInfo> irInfos = new HashSet<DeviceIRInfo>();
                for (int i = 0; i < len; i++) {
                    JSONObject json = irDataArr.getJSONObject(i);
                    DeviceIRInfo irInfo = new DeviceIRInfo(json);
                    irInfos.add(irInfo);
                }
                callback.SetDeviceIRInfo(gwID, irType, devID, ep, type, irInfos);
            } else if ("21".equals(cmd)) {
                String mode = jsonObject.optString("mode", null);
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                // Both entities are built from the same whole message.
                DeviceEPInfo deviceEPInfo = new DeviceEPInfo(jsonObject);
                callback.SetDeviceInfo(mode, deviceInfo, deviceEPInfo);
            } else if ("22".equals(cmd)) {
                String mode = jsonObject.optString("mode", null);
                RoomInfo roomInfo = new RoomInfo(jsonObject);
                callback.SetRoomInfo(mode, roomInfo);

            } else if ("23".equals(cmd)) {
                String mode = jsonObject.optString("mode", null);
                SceneInfo sceneInfo = new SceneInfo(jsonObject);

                callback.SetSceneInfo(mode, sceneInfo);
            } else if ("24".equals(cmd)) {
                TaskInfo taskInfo = new TaskInfo(jsonObject);
                String gwID = taskInfo.getGwID();
                // Header values come from getters whose names differ from the locals; for example,
                // sceneID comes from getVersion and enable from getSceneID. Each value is copied
                // onto every child task, so the set carries the header context.
                String sceneID = taskInfo.getVersion();
                String enable = taskInfo.getSceneID();
                String value = taskInfo.getDevID();
                String group = taskInfo.getType();
                String type = taskInfo.getEp();
                String productID = taskInfo.getEpType();
                JSONArray taskArr = taskInfo.getData();
                int len = taskArr.length();
                Set<TaskInfo> set = new HashSet<TaskInfo>();
                for (int i = 0; i < len; i++) {
                    JSONObject json = taskArr.getJSONObject(i);
                    TaskInfo info = new TaskInfo(json);
                    info.setGwID(gwID);
                    info.setVersion(sceneID);
                    info.setSceneID(enable);
                    info.setDevID(value);
                    info.setType(group);
                    info.setEp(type);
                    info.setEpType(productID);
                    set.add(info);
                }
                callback.SetTaskInfo(gwID, sceneID, enable, value, group, type, productID, set);
            } else if ("25".equals(cmd)) {
                MonitorInfo monitorInfo = new MonitorInfo(jsonObject);
                callback.SetMonitorInfo(monitorInfo);
            } else if ("26".equals(cmd)) {
                // Rooms here, scenes in 27 and monitors in 29 follow one pattern: read the header
                // gwID, build one entity per data element, and stamp that gwID on it.
                RoomInfo roomInfo = new RoomInfo(jsonObject);
                String gwID = roomInfo.getGwID();
                JSONArray roomArr = roomInfo.getData();
                int len = roomArr.length();
                Set<RoomInfo> roomSet = new HashSet<RoomInfo>();
                for (int i = 0; i < len; i++) {
                    JSONObject json = roomArr.getJSONObject(i);
                    RoomInfo info = new RoomInfo(json);
                    info.setGwID(gwID);
                    roomSet.add(info);
                }
                callback.GetRoomInfo(gwID, roomSet);
            } else if ("27".equals(cmd)) {
                SceneInfo sceneInfo = new SceneInfo(jsonObject);
                String gwID = sceneInfo.getGwID();
                JSONArray sceneArr = sceneInfo.getData();
                int len = sceneArr.length();
                Set<SceneInfo> set = new HashSet<SceneInfo>();
                for (int i = 0; i < len; i++) {
                    JSONObject json = sceneArr.getJSONObject(i);
                    SceneInfo info = new SceneInfo(json);
                    info.setGwID(gwID);
                    set.add(info);
                }
                callback.GetSceneInfo(gwID, set);
            } else if ("28".equals(cmd)) {
                TaskInfo taskInfo = new TaskInfo(jsonObject);
                String gwID = taskInfo.getGwID();
                String sceneID = taskInfo.getVersion();
                // devID is read from getSceneID. Only gwID and version are copied onto the
                // children.
                String devID = taskInfo.getSceneID();
                JSONArray taskArr = taskInfo.getData();
                int len = taskArr.length();
                Set<TaskInfo> set = new HashSet<TaskInfo>();
                for (int i = 0; i < len; i++) {
                    JSONObject json = taskArr.getJSONObject(i);
                    TaskInfo info = new TaskInfo(json);
                    info.setGwID(gwID);
                    info.setVersion(sceneID);
                    set.add(info);
                }
                callback.GetTaskInfo(gwID, sceneID, devID, set);
            } else if ("29".equals(cmd)) {
                MonitorInfo monitorInfo = new MonitorInfo(jsonObject);
                String gwID = monitorInfo.getGwID();
                JSONArray monitorArr = monitorInfo.getData();
                int len = monitorArr.length();
                Set<MonitorInfo> set = new HashSet<MonitorInfo>();
                for (int i = 0; i < len; i++) {
                    JSONObject json = monitorArr.getJSONObject(i);
                    MonitorInfo info = new MonitorInfo(json);
                    info.setGwID(gwID);
                    set.add(info);
                }
                callback.GetMonitorInfo(gwID, set);
            } else if ("30".equals(cmd)) {
                String gwID = jsonObject.optString("gwID", null);
                String devID = jsonObject.optString("devID", null);
                // Here type reads the ep field and irType reads the mode field; they are passed as
                // GetDeviceIRInfo's third and fourth arguments.
                String type = jsonObject.optString("ep", null);
                String irType = jsonObject.optString("mode", null);
                JSONArray irDataArr = jsonObject.optJSONArray("data");
                int len = 0;
                if (irDataArr != null) {
                    len = irDataArr.length();
                }
                // As in cmd 20, a missing data array leaves the set empty.
                Set<DeviceIRInfo> irInfos = new HashSet<DeviceIRInfo>();
                for (int i = 0; i < len; i++) {
                    JSONObject json = irDataArr.getJSONObject(i);
                    DeviceIRInfo irInfo = new DeviceIRInfo(json);
                    irInfos.add(irInfo);
                }
                callback.GetDeviceIRInfo(gwID, devID, type, irType, irInfos);
            } else if ("31".equals(cmd)) {
                String mode = jsonObject.optString("mode", null);
                SceneInfo sceneInfo = new SceneInfo(jsonObject);
                // Timer scene fields are forwarded as they are, including the raw data array.
                callback.SetTimerSceneInfo(sceneInfo.getGwID(), mode, sceneInfo.getGroupID(), sceneInfo.getGroupName(),
                        sceneInfo.getStatus(), sceneInfo.getData());
            } else if ("32".equals(cmd)) {
                SceneInfo sceneInfo = new SceneInfo(jsonObject);
                callback.GetTimerSceneInfo(sceneInfo.getGwID(), sceneInfo.getData());
            } else if ("33".equals(cmd)) {
                SceneInfo sceneInfo = new SceneInfo(jsonObject);
                callback.ReportTimerSceneInfo(sceneInfo.getGwID(), sceneInfo.getData());
            } else if ("51".equals(cmd)) {
                String mode = jsonObject.optString("mode", null);
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                // Binding commands 51 to 54 forward the raw data array without unpacking it.
                callback.SetBindSceneInfo(deviceInfo.getGwID(), mode, deviceInfo.getDevID(), deviceInfo.getData());
            } else if ("52".equals(cmd)) {
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                callback.GetBindSceneInfo(deviceInfo.getGwID(), deviceInfo.getDevID(), deviceInfo.getData());
            } else if ("53".equals(cmd)) {
                String mode = jsonObject.optString("mode", null);
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                callback.SetBindDevInfo(deviceInfo.getGwID(), mode, deviceInfo.getDevID(), deviceInfo.getData());
            } else if ("54".equals(cmd)) {
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                callback.GetBindDevInfo(deviceInfo.getGwID(), deviceInfo.getDevID(), deviceInfo.getData());
            } else if ("55".equals(cmd)) {
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                // The payload is the first string of the data array. An empty array throws, which
                // is reported through HandleException.
                callback.QueryDevRelaInfo(deviceInfo.getGwID(), deviceInfo.getDevID(), deviceInfo.getData()
                        .getString(0));
            } else if ("56".equals(cmd)) {
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                callback.QueryDevRssiInfo(deviceInfo.getGwID(), deviceInfo.getDevID(), deviceInfo.getData()
                        .getString(0));
            } else if ("57".equals(cmd)) {
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                callback.DeviceHardData(deviceInfo.getGwID(), deviceInfo.getDevID(), deviceInfo.getType(), deviceInfo
                        .getData().getString(0));
            } else if ("59".equals(cmd)) {
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                callback.PermitDevJoin(deviceInfo.getGwID(), deviceInfo.getDevID(), deviceInfo.getData().getString(0));
            } else if ("61".equals(cmd)) {
                // The userID field is carried in a local named gwID and passed as the second
                // argument.
                String gwID = jsonObject.optString("userID", null);
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                callback.GetDevAlarmNum(deviceInfo.getGwID(), gwID, deviceInfo.getDevID(), deviceInfo.getData()
                        .getString(0));
            } else if ("62".equals(cmd)) {
                String mode = jsonObject.optString("mode", null);
                // The count field is carried in a local named gwID and passed as the third
                // argument.
                String gwID = jsonObject.optString("count", null);
                DeviceInfo deviceInfo = new DeviceInfo(jsonObject);
                callback.GetDevRecordInfo(deviceInfo.getGwID(), mode, gwID, deviceInfo.getData());
            } else if ("90".equals(cmd) || "91".equals(cmd) || "92".equals(cmd)) {
                String gwID = jsonObject.optString("gwID", null);
                String userType = jsonObject.optString("userType", null);
                String userID = jsonObject.optString("userID", null);
                String from = jsonObject.optString("from", null);
                String fromName = jsonObject.optString("alias", null);
                String to = jsonObject.optString("to", null);
                String sendTime = jsonObject.optString("time", null);
                String content = jsonObject.optString("data", null);
                // All three chat commands share the parsing above; only 91 also passes the to
                // field.
                if ("90".equals(cmd)) {
                    callback.PushUserChatAll(gwID, userType, userID, from, fromName, sendTime, content);
                } else if ("91".equals(cmd)) {
                    callback.PushUserChatSome(gwID, userType, userID, from, fromName, to, sendTime, content);
                } else if ("92".equals(cmd)) {
                    callback.PushUserChatMsg(gwID, userType, userID, from, fromName, sendTime, content);
                }
            }
        } catch (Exception e) {
            // The locals are out of scope here, so the exception is tagged with this thread's gwID
            // field, not the message's.
            callback.HandleException(gwID, e);
        }
    }

    @Override
    public void run() {
        while (runFlag) {
            try {
                // A short pause on every pass, including after failures, keeps a failing connect
                // from looping tightly.
                sleep(200);
                sysPrintln("run--host=" + host + ";port=" + port + ";reconnectTimes=" + reconnectTimes);
                // Postfix decrement: the budget is compared before it drops. With reconnectTimes
                // 5, this pass connects and leaves 4. At 0 or below, or with no host or a negative
                // port, the thread waits up to RECONNECT_TIME_LONG or until notifyLock.
                if (host == null || port < 0 || reconnectTimes-- <= 0) {
                    waitLock(RECONNECT_TIME_LONG);
                } else {
                    if (redirectIP == null) {
                        // A redirect from a 14 reply overrides host but keeps the same port.
                        initSocket(host, port);
                    } else {
                        initSocket(redirectIP, port);
                    }
                    // The register message goes out before queued messages, and only after
                    // setDesKey has been called.
                    if (desUtil != null) {
                        // 发送注册信息
                        NetSDK.sendRegisterMsg(registerInfo);
                    }
                    // 把保存在list中的信息发送出去
                    handleUnSendMsg();
                    // A connection succeeded, so the budget drops to 0. After this connection
                    // ends, the next pass waits unless a 14 reply or a 05 reply with result 0 has
                    // raised the budget.
                    reconnectTimes = 0;
                    if (callback != null) {
                        callback.ConnectServer(0);
                    }
                    // rcvFlag must be set before autoLogin, because AutoLoginThread keeps looping
                    // only while it is true.
                    rcvFlag = true;
                    autoLogin(RECONNECT_TIME_SHORT, RECONNECT_TIME_LONG);
                    String msg = "";
                    while (rcvFlag && isr != null) {
                        // readLine blocks up to the socket timeout. A timeout or IO error goes to
                        // the catch, and null means the server closed the stream.
                        msg = isr.readLine();
                        if (msg == null) {
                            break;
                        }
                        handleMessage(msg);
                    }
                    sysPrintln("server closed");
                    // msg is null only when the stream ended. An exit driven by rcvFlag, such as a
                    // redirect, leaves the last line in msg and reports nothing.
                    if (msg == null && callback != null) {
                        callback.ConnectServer(-1);
                    }
                }
            } catch (Exception e) {
                // Only connect failures carry E_MSG_SOCKET, so only they advance to the next host.
                // With two hosts and hostIndex 1, the index wraps to 0. Without a host list, host
                // becomes null and later passes just wait.
                if (E_MSG_SOCKET.equals(e.getMessage())) {
                    if (hostArr != null) {
                        hostIndex = ++hostIndex % hostArr.length;
                        host = hostArr[hostIndex];
                    } else {
                        host = null;
                    }
                    // rcvFlag is true only if the read loop had started, so a failed connect
                    // reports no ConnectServer(-1).
                    if (rcvFlag && callback != null) {
                        callback.ConnectServer(-1);
                    }
                } else {
                    if (rcvFlag && callback != null) {
                        callback.ConnectServer(-1);
                    }
                }
            } finally {
                // Runs after every pass, including waits. Clearing rcvFlag here also ends any
                // AutoLoginThread still retrying.
                rcvFlag = false;
                isConnectedGW = false;
                closeSocket("runfinally");
            }
        }
        this.interrupt();
    }
}
