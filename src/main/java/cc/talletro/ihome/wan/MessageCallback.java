/*
 * Receives what the gateway connection hands up, one void method per message kind: outcomes of
 * connecting to the server and to gateways, device state and hardware data, replies to
 * configuration requests, and chat pushes. Payloads come in three shapes: parsed entity objects or
 * sets of them, raw JSONArray data left for the implementation to read, and plain String data.
 * Most methods carry the gateway id, so an implementation serving several gateways can route each
 * call, and failures reach it through HandleException rather than as return values.
 */
package cc.talletro.ihome.wan;

import java.util.Set;

import org.json.JSONArray;

import cc.talletro.ihome.wan.entity.DeviceEPInfo;
import cc.talletro.ihome.wan.entity.DeviceIRInfo;
import cc.talletro.ihome.wan.entity.DeviceInfo;
import cc.talletro.ihome.wan.entity.GatewayInfo;
import cc.talletro.ihome.wan.entity.MonitorInfo;
import cc.talletro.ihome.wan.entity.RoomInfo;
import cc.talletro.ihome.wan.entity.SceneInfo;
import cc.talletro.ihome.wan.entity.TaskInfo;

/**
 * 网关消息回调，ClientSocketThread收到服务器消息后调用
 */
public interface MessageCallback {

	/**
	 * Takes no gateway id: it reports on the server link as a whole.
	 */
	void ConnectServer(int ret);

	void ConnectGateway(int ret, String gwID, GatewayInfo info);

	void DisConnectGateway(int ret, String gwID);

	void GatewayData(int ret, String gwID);

	void DeviceData(String gwID, String devID, String type, DeviceEPInfo devEPInfo);

	void GatewayDown(String gwID);

	/**
	 * A DeviceInfo built from JSON leaves its devEPInfo null, so this device's endpoints arrive
	 * only in devEPInfoSet.
	 */
	void DeviceUp(DeviceInfo devInfo, Set<DeviceEPInfo> devEPInfoSet);

	void DeviceDown(String gwID, String devID);

	void SetDeviceIRInfo(String gwID, String mode, String devID, String ep,
			String irType, Set<DeviceIRInfo> infoSet);

	void SetDeviceInfo(String mode, DeviceInfo devInfo, DeviceEPInfo devEPInfo);

	void SetRoomInfo(String mode, RoomInfo roomInfo);

	void SetSceneInfo(String mode, SceneInfo sceneInfo);

	void SetTaskInfo(String gwID, String version, String sceneID, String devID,
			String type, String ep, String epType, Set<TaskInfo> taskInfoSet);

	void SetMonitorInfo(MonitorInfo monitorInfo);

	void GetRoomInfo(String gwID, Set<RoomInfo> roomInfoSet);

	void GetSceneInfo(String gwID, Set<SceneInfo> sceneInfoSet);

	void GetTaskInfo(String gwID, String version, String sceneID,
			Set<TaskInfo> taskInfoSet);

	void GetMonitorInfo(String gwID, Set<MonitorInfo> monitorInfoSet);

	void GetDeviceIRInfo(String gwID, String devID, String ep, String mode,
			Set<DeviceIRInfo> infoSet);

	/**
	 * The timer and bind methods below pass data as an unparsed JSONArray; reading its elements is
	 * up to the implementation.
	 */
	void SetTimerSceneInfo(String gwID, String mode, String groupID,
			String groupName, String status, JSONArray data);

	void GetTimerSceneInfo(String gwID, JSONArray data);

	void ReportTimerSceneInfo(String gwID, JSONArray data);

	void SetBindSceneInfo(String gwID, String mode, String devID, JSONArray data);

	void GetBindSceneInfo(String gwID, String devID, JSONArray data);

	void SetBindDevInfo(String gwID, String mode, String devID, JSONArray data);

	void GetBindDevInfo(String gwID, String devID, JSONArray data);

	/**
	 * Here and in the next four methods data stays a plain String, not JSON.
	 */
	void QueryDevRelaInfo(String gwID, String devID, String data);

	void QueryDevRssiInfo(String gwID, String devID, String data);

	void DeviceHardData(String gwID, String devID, String type, String data);

	void PermitDevJoin(String gwID, String devID, String data);

	void GetDevAlarmNum(String gwID, String userID, String devID, String data);

	void GetDevRecordInfo(String gwID, String mode, String count, JSONArray data);

	void PushUserChatAll(String gwID, String userType, String userID,
			String from, String alias, String time, String data);

	void PushUserChatSome(String gwID, String userType, String userID,
			String from, String alias, String to, String time, String data);

	void PushUserChatMsg(String gwID, String userType, String userID,
			String from, String alias, String time, String data);

	/**
	 * Takes the gateway id with the exception, so an implementation can tell which connection
	 * failed.
	 */
	void HandleException(String gwID, Exception e);
}
