/*
 * Stand-in for the smart-home gateway and its cloud server, which are not to be had. It speaks the
 * protocol of the app's SDK (cc.talletro.ihome.wan, ClientSocketThread and NetSDK): one JSON object
 * a line on TCP 127.0.0.1:7002, the register line 01 in clear, everything after it DES-encrypted
 * with the key MD5Util.encrypt(imeiId).substring(0, 8), through the project's own DesUtil. It also
 * answers the LAN search ("wuliancc" on UDP 127.0.0.1:7301) with its gateway id.
 *
 * Gateway id A0B1C2D3E4F5, gateway password 123456. The door lock of type 70 (device
 * 0001001400000014) opens its panel with the PIN 2580. The camera of type 75 (device
 * 0001001400000019) has the password 888888 and sees the Wi-Fi network CAMERA_WIFI_SSID with the
 * password CAMERA_WIFI_PASSWORD.
 *
 * It keeps its state in memory, seeded anew by each start(): rooms 1-4, scenes 1-3 and devices
 * 0001001400000001-0001001400000021 (16 hex digits, as the gateway gives them), one of each kind
 * the app's panels handle, each with its own signal value. A change made by one command is what the
 * next query returns, and state changes go to every session logged in to the gateway. Tests start
 * it in-process with start()/stop(), read it through received(), epData(), device(), rooms(),
 * scenes(), tasks() and bindScenes(), and push events through the hooks at the end;
 * main(String[]) runs it standalone.
 */
package stubs.gateway;

import cc.talletro.ihome.wan.util.DesUtil;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class GatewayServer {

	public static final String GW_ID = "A0B1C2D3E4F5";
	public static final String GW_PASSWORD = "123456";
	public static final String LOCK_PIN = "2580";
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 7002;
	public static final int SEARCH_PORT = 7301;

	private static final long KEEP_ALIVE_MS = 60 * 1000L;
	private static final int MAX_SESSIONS = 16;
	private static final long DAY = 24 * 3600 * 1000L;
	private static final String CAMERA_UID = "SIMCAM-000001-TEST";
	public static final String CAMERA_WIFI_SSID = "HomeWiFi";
	public static final String CAMERA_WIFI_PASSWORD = "wifi-pass";
	/** Types that take one digit per endpoint on endpoint 0 (DeviceTool.isMutiCtrlDevByType). */
	private static final List<String> MULTI_TYPES = Arrays.asList("13", "51", "53", "54", "55", "56", "58", "59", "62", "63", "64", "81");

	private static final Object LOCK = new Object();
	private static final List<Session> sessions = new ArrayList<>();
	private static final List<String> received = new ArrayList<>();
	private static ServerSocket serverSocket;
	private static DatagramSocket searchSocket;
	private static Thread keepAliveThread;

	private static String pwdHash;
	private static String cameraPassword;
	private static boolean gwOnline;
	/** The phones (imeiId of their 01) logged in when the gateway went down; their logins wait for it, unanswered. */
	private static final List<String> waiting = new ArrayList<>();
	private static final Map<String, Device> devices = new LinkedHashMap<>();
	private static final Map<String, JSONObject> rooms = new LinkedHashMap<>();
	private static final Map<String, JSONObject> scenes = new LinkedHashMap<>();
	/** sceneID -> devID/ep -> {devID, type, ep, epType, data: task objects as the app sent them} */
	private static final Map<String, Map<String, JSONObject>> tasks = new LinkedHashMap<>();
	private static final Map<String, Integer> taskVersions = new LinkedHashMap<>();
	/** groupID -> {groupID, groupName, status, data: [{sceneID, time, weekday}]} */
	private static final Map<String, JSONObject> timerGroups = new LinkedHashMap<>();
	private static final Map<String, JSONArray> bindScenes = new LinkedHashMap<>();
	private static final Map<String, JSONArray> bindDevs = new LinkedHashMap<>();
	/** devID/ep -> keyset -> {keyset, code, name, status} */
	private static final Map<String, Map<String, JSONObject>> irKeys = new LinkedHashMap<>();
	private static final Map<String, JSONObject> monitors = new LinkedHashMap<>();
	/** {mode: 1 alarm or 2 device data (the scale's weighings), devID, ep, epType, epData, time} */
	private static final List<JSONObject> records = new ArrayList<>();
	/** The speaker's songs, numbered from 1 */
	private static final String[] SONGS = { "Morning", "Evening walk in the park", "Rain" };
	/** devID/ep/command -> last value, the speaker's settings */
	private static final Map<String, String> speaker = new LinkedHashMap<>();

	private static class Device {
		String devID, type, name, category, roomID, signal;
		boolean online = true;
		final Map<String, JSONObject> eps = new LinkedHashMap<>();
	}

	private static class Session extends Thread {
		final Socket socket;
		final BufferedWriter out;
		DesUtil des;
		String gwID;
		String imei;

		Session(Socket socket) throws IOException {
			super("gateway-session");
			setDaemon(true);
			this.socket = socket;
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}

		@Override
		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					synchronized (LOCK) {
						JSONObject request = receive(this, line.trim());
						if (request != null) {
							try {
								handle(this, request);
							} catch (Exception e) {
								System.err.println("GatewayServer: " + e + " on " + request);
							}
						}
					}
				}
			} catch (IOException e) {
				// closed by the client or by stop()
			} finally {
				synchronized (LOCK) {
					sessions.remove(this);
				}
				close(socket);
			}
		}

		void send(JSONObject json) {
			if (des == null) {
				return;
			}
			try {
				out.write(des.Encode(json.toString()) + "\r\n");
				out.flush();
			} catch (IOException e) {
				close(socket);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("GatewayServer ready on " + HOST + ":" + port + " (gateway " + GW_ID + ", password " + GW_PASSWORD + ")");
		Thread.sleep(Long.MAX_VALUE);
	}

	public static void start() throws IOException {
		start(PORT);
	}

	public static synchronized void start(int port) throws IOException {
		stop();
		synchronized (LOCK) {
			received.clear();
			seed();
		}
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(HOST, port));
		serverSocket = server;
		DatagramSocket udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(HOST, SEARCH_PORT));
		searchSocket = udp;
		daemon("gateway-accept", () -> accept(server));
		daemon("gateway-search", () -> search(udp));
		keepAliveThread = daemon("gateway-keepalive", GatewayServer::keepAlive);
	}

	public static synchronized void stop() {
		close(serverSocket);
		close(searchSocket);
		serverSocket = null;
		searchSocket = null;
		if (keepAliveThread != null) {
			keepAliveThread.interrupt();
			keepAliveThread = null;
		}
		synchronized (LOCK) {
			for (Session s : sessions) {
				close(s.socket);
			}
			sessions.clear();
		}
	}

	private static Thread daemon(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				synchronized (LOCK) {
					if (sessions.size() >= MAX_SESSIONS) {
						close(socket);
					} else {
						Session session = new Session(socket);
						sessions.add(session);
						session.start();
					}
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static void search(DatagramSocket udp) {
		byte[] buf = new byte[100];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				udp.receive(packet);
				if (new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).contains("wuliancc")) {
					byte[] reply = o("cmd", "wuliancc", "gwID", GW_ID).toString().getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static void keepAlive() {
		try {
			while (true) {
				Thread.sleep(KEEP_ALIVE_MS);
				synchronized (LOCK) {
					for (Session s : new ArrayList<>(sessions)) {
						s.send(o("cmd", "00"));
					}
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	/* State */

	private static void seed() {
		for (Map<?, ?> map : Arrays.asList(devices, rooms, scenes, tasks, taskVersions, timerGroups, bindScenes, bindDevs, irKeys, monitors, speaker)) {
			map.clear();
		}
		records.clear();
		pwdHash = MD5Util.encrypt(GW_PASSWORD);
		cameraPassword = "888888";
		gwOnline = true;
		waiting.clear();
		String[] roomNames = { "Living room", "Bedroom", "Kitchen", "Hall" };
		for (int i = 1; i <= roomNames.length; i++) {
			rooms.put("" + i, o("roomID", "" + i, "name", roomNames[i - 1], "icon", "" + i));
		}
		String[] sceneNames = { "Home", "Away", "Night" };
		for (int i = 1; i <= sceneNames.length; i++) {
			scenes.put("" + i, o("sceneID", "" + i, "name", sceneNames[i - 1], "icon", "" + i, "status", "1"));
			taskVersions.put("" + i, 0);
		}
		// category: the type's group (00 light, 01 control, 02 safe, 03 environment, 04 health, 05 respond) and 00
		ep(dev("0001001400000001", "61", "Ceiling light", "0000", "1", "35"), "14", "61", "Light", "0");
		ep(ep(dev("0001001400000002", "62", "Bedroom switch", "0000", "2", "42"), "14", "62", "Light 1", "0"), "15", "62", "Light 2", "0");
		Device d = dev("0001001400000003", "63", "Kitchen switch", "0000", "3", "55");
		ep(ep(ep(d, "14", "63", "Light 1", "1"), "15", "63", "Light 2", "0"), "16", "63", "Light 3", "0");
		d = dev("0001001400000004", "64", "Hall switch", "0000", "4", "61");
		ep(ep(ep(ep(d, "14", "64", "Light 1", "0"), "15", "64", "Light 2", "0"), "16", "64", "Light 3", "0"), "17", "64", "Light 4", "0");
		ep(dev("0001001400000005", "12", "Dimmer", "0000", "1", "38"), "14", "12", "Dimmer", "0");
		ep(dev("0001001400000006", "65", "Shade", "0100", "1", "47"), "14", "65", "Shade", "3");
		ep(dev("0001001400000007", "80", "Curtain", "0100", "1", "52"), "14", "80", "Curtain", "0100");
		// 06, mode 00 heat, fan 01, 00, room 22.5 'C (00E1), heat point 26 (1A), cool point 24 (18)
		ep(dev("0001001400000008", "78", "Thermostat", "0100", "1", "30"), "14", "78", "Thermostat", "0600010000E11A18");
		ep(dev("0001001400000009", "01", "Siren", "0200", "4", "40"), "14", "01", "Siren", "0");
		ep(dev("0001001400000010", "10", "Gas valve", "0000", "3", "66"), "14", "10", "Gas valve", "01");
		ep(dev("0001001400000011", "19", "Light sensor", "0300", "2", "44"), "14", "19", "Light", "320");
		ep(dev("0001001400000012", "17", "Temperature sensor", "0300", "2", "58"), "14", "17", "Temperature", "25,60");
		d = dev("0001001400000013", "42", "Air sensor", "0300", "3", "49");
		ep(ep(ep(d, "14", "18", "CO2", "600"), "15", "17", "Temperature", "24,55"), "16", "20", "VOC", "120");
		ep(dev("0001001400000014", "70", "Front door lock", "0200", "4", "63"), "0", "70", "Lock", "10");
		ep(dev("0001001400000015", "22", "IR blaster", "0100", "1", "33"), "14", "22", "IR", "0");
		d = dev("0001001400000016", "34", "Scene panel", "0500", "1", "51");
		ep(ep(ep(ep(d, "14", "34", "Key 1", "0"), "15", "34", "Key 2", "0"), "16", "34", "Key 3", "0"), "17", "34", "Key 4", "0");
		bindScenes.put("0001001400000016", new JSONArray().put(o("ep", "14", "sceneID", "1")).put(o("ep", "15", "sceneID", "2")));
		ep(dev("0001001400000017", "29", "Speaker", "0100", "1", "45"), "14", "29", "Speaker", "0B00");
		ep(dev("0001001400000018", "45", "Scale", "0400", "2", "57"), "14", "45", "Scale", "64.8");
		ep(dev("0001001400000019", "75", "Camera", "0500", "1", "36"), "14", "75", "Camera", "09" + hex(CAMERA_UID));
		ep(dev("0001001400000020", "68", "Back door lock", "0200", "4", "68"), "14", "68", "Lock", "21124");
		ep(dev("0001001400000021", "03", "Door sensor", "0200", "4", "54"), "14", "03", "Door", "0");
		long now = System.currentTimeMillis();
		records.add(record("2", devices.get("0001001400000018"), "14", "66.0", now - 20 * DAY));
		records.add(record("2", devices.get("0001001400000018"), "14", "65.4", now - 10 * DAY));
		records.add(record("1", devices.get("0001001400000021"), "14", "1", now - DAY));
		records.add(record("2", devices.get("0001001400000018"), "14", "64.8", now - DAY / 2));
	}

	private static Device dev(String devID, String type, String name, String category, String roomID, String signal) {
		Device d = new Device();
		d.devID = devID;
		d.type = type;
		d.name = name;
		d.category = category;
		d.roomID = roomID;
		d.signal = signal;
		devices.put(devID, d);
		return d;
	}

	private static Device ep(Device d, String ep, String epType, String epName, String epData) {
		d.eps.put(ep, o("ep", ep, "epType", epType, "epName", epName, "epData", epData, "epStatus", "1"));
		return d;
	}

	private static JSONObject record(String mode, Device d, String ep, String epData, long time) {
		return o("mode", mode, "devID", d.devID, "ep", ep, "epType", d.eps.get(ep).optString("epType"), "epData", epData, "time", "" + time);
	}

	/* Protocol */

	/** Decodes and logs a line; the register message is handled at once, any other is returned for handling. */
	private static JSONObject receive(Session s, String line) {
		if (line.isEmpty()) {
			return null;
		}
		String text = line;
		if (!line.startsWith("{") && s.des != null) {
			try {
				text = s.des.Decode(line);
			} catch (Exception e) {
				// logged as it came
			}
		}
		received.add(text);
		if (text.startsWith("{")) {
			try {
				JSONObject m = new JSONObject(text);
				if ("01".equals(m.optString("cmd"))) {
					handle(s, m);
					return null;
				}
				return m;
			} catch (Exception e) {
				System.err.println("GatewayServer: " + e + " on " + text);
			}
		}
		return null;
	}

	private static void handle(Session s, JSONObject m) {
		String cmd = m.optString("cmd");
		if ("01".equals(cmd)) {
			s.des = new DesUtil();
			s.des.setKey(MD5Util.encrypt(m.optString("imeiId")).substring(0, 8));
			s.imei = m.optString("imeiId");
			return;
		} else if ("00".equals(cmd)) {
			s.send(o("cmd", "00"));
			return;
		} else if ("03".equals(cmd)) {
			login(s, m);
			return;
		} else if (s.gwID == null) {
			return;
		}
		String mode = m.optString("mode");
		String devID = m.optString("devID");
		String ep = m.optString("ep");
		Device d = devices.get(devID);
		switch (cmd) {
		case "04":
			s.send(o("cmd", "04", "gwID", GW_ID, "data", "0"));
			s.gwID = null;
			break;
		case "05": {
			boolean ok = pwdHash.equals(m.optString("gwPwd"));
			if (ok) {
				pwdHash = m.optString("data");
			}
			s.send(o("cmd", "05", "gwID", GW_ID, "data", ok ? "0" : "13"));
			break;
		}
		case "11":
			for (Device x : devices.values()) {
				if (x.online && (devID.isEmpty() || x == d)) {
					s.send(deviceUp(x));
				}
			}
			break;
		case "12":
			control(d, ep, m.optString("epData"));
			break;
		case "20": {
			Map<String, JSONObject> keys = irKeys.computeIfAbsent(devID + "/" + ep, k -> new LinkedHashMap<>());
			JSONArray data = "3".equals(mode) ? new JSONArray() : array(m);
			if ("1".equals(mode) || "3".equals(mode)) {
				keys.clear();
			}
			for (int i = 0; i < data.length(); i++) {
				keys.put(data.optJSONObject(i).optString("keyset"), data.optJSONObject(i));
			}
			broadcast(o("cmd", "20", "gwID", GW_ID, "mode", mode, "devID", devID, "ep", ep, "irType", m.optString("irType"), "data", data));
			break;
		}
		case "21":
			if (d != null) {
				setDevice(d, m, mode);
			}
			break;
		case "22":
			setRoom(m, mode);
			break;
		case "23":
			setScene(m, mode);
			break;
		case "24": {
			String sceneID = m.optString("sceneID");
			if (!scenes.containsKey(sceneID)) {
				break;
			}
			JSONArray data = array(m);
			Map<String, JSONObject> rows = tasks.computeIfAbsent(sceneID, k -> new LinkedHashMap<>());
			if (data.length() == 0) {
				rows.remove(devID + "/" + ep);
			} else {
				// the app saves auto (taskMode 1) and timer (2) tasks apart: new ones replace those of their mode
				JSONObject old = rows.get(devID + "/" + ep);
				JSONArray items = new JSONArray();
				for (int i = 0; old != null && i < old.optJSONArray("data").length(); i++) {
					JSONObject item = old.optJSONArray("data").optJSONObject(i);
					if (!data.toString().contains("\"taskMode\":\"" + item.optString("taskMode") + "\"")) {
						items.put(item);
					}
				}
				for (int i = 0; i < data.length(); i++) {
					items.put(data.optJSONObject(i));
				}
				rows.put(devID + "/" + ep, o("devID", devID, "type", m.optString("type"), "ep", ep, "epType", m.optString("epType"), "data", items));
			}
			taskVersions.put(sceneID, taskVersions.get(sceneID) + 1);
			broadcast(o("cmd", "24", "gwID", GW_ID, "version", "" + taskVersions.get(sceneID), "sceneID", sceneID, "devID", devID,
					"type", m.optString("type"), "ep", ep, "epType", m.optString("epType"), "data", data));
			break;
		}
		case "25": {
			String monitorID = "1".equals(mode) ? nextId(monitors) : m.optString("monitorID");
			JSONObject monitor = monitors.get(monitorID);
			if ("3".equals(mode)) {
				monitors.remove(monitorID);
			} else if ("1".equals(mode) || monitor != null) {
				if (monitor == null) {
					monitor = o("monitorID", monitorID);
					monitors.put(monitorID, monitor);
				}
				for (String key : Arrays.asList("type", "name", "host", "port", "user", "pwd", "stream")) {
					if (m.has(key)) {
						put(monitor, key, m.optString(key));
					}
				}
			}
			broadcast(put(copy(m), "gwID", GW_ID, "monitorID", monitorID));
			break;
		}
		case "26": {
			JSONArray data = new JSONArray();
			for (JSONObject room : rooms.values()) {
				data.put(room(room));
			}
			s.send(o("cmd", "26", "gwID", GW_ID, "data", data));
			break;
		}
		case "27":
			s.send(o("cmd", "27", "gwID", GW_ID, "data", new JSONArray(scenes.values())));
			break;
		case "28": {
			String sceneID = m.optString("sceneID");
			s.send(o("cmd", "28", "gwID", GW_ID, "version", "" + taskVersions.getOrDefault(sceneID, 0), "sceneID", sceneID, "data", taskList(sceneID)));
			break;
		}
		case "29":
			s.send(o("cmd", "29", "gwID", GW_ID, "data", new JSONArray(monitors.values())));
			break;
		case "30":
			s.send(o("cmd", "30", "gwID", GW_ID, "devID", devID, "ep", ep, "mode", mode,
					"data", new JSONArray(irKeys.getOrDefault(devID + "/" + ep, new LinkedHashMap<>()).values())));
			break;
		case "31":
			setTimerGroup(m, mode);
			break;
		case "32": {
			JSONArray data = new JSONArray();
			for (JSONObject group : timerGroups.values()) {
				JSONArray entries = group.optJSONArray("data");
				for (int i = 0; i < entries.length(); i++) {
					JSONObject entry = entries.optJSONObject(i);
					data.put(o("groupID", group.optString("groupID"), "groupName", group.optString("groupName"), "status", group.optString("status"),
							"sceneID", entry.optString("sceneID"), "time", entry.optString("time"), "weekday", entry.optString("weekday")));
				}
			}
			s.send(o("cmd", "32", "gwID", GW_ID, "data", data));
			break;
		}
		case "51":
		case "53": {
			Map<String, JSONArray> binds = "51".equals(cmd) ? bindScenes : bindDevs;
			if ("3".equals(mode)) {
				binds.remove(devID);
			} else {
				binds.put(devID, array(m));
			}
			String type = m.has("type") ? m.optString("type") : d != null ? d.type : "";
			broadcast(o("cmd", cmd, "gwID", GW_ID, "mode", mode, "devID", devID, "type", type, "data", binds.getOrDefault(devID, new JSONArray())));
			break;
		}
		case "52":
		case "54": {
			Map<String, JSONArray> binds = "52".equals(cmd) ? bindScenes : bindDevs;
			s.send(o("cmd", cmd, "gwID", GW_ID, "devID", devID, "data", binds.getOrDefault(devID, new JSONArray())));
			break;
		}
		case "55":
			s.send(o("cmd", "55", "gwID", GW_ID, "devID", devID, "data", new JSONArray().put("0")));
			break;
		case "56":
			if (d != null) {
				s.send(o("cmd", "56", "gwID", GW_ID, "devID", devID, "data", new JSONArray().put(d.signal)));
			}
			break;
		case "59":
			s.send(o("cmd", "59", "gwID", GW_ID, "devID", devID, "data", new JSONArray().put(m.optString("data"))));
			break;
		case "61": {
			JSONObject reply = o("cmd", "61", "gwID", GW_ID, "data", new JSONArray().put("" + records(m, "1").size()));
			for (String key : Arrays.asList("devID", "userID")) {
				if (m.has(key)) {
					put(reply, key, m.optString(key));
				}
			}
			s.send(reply);
			break;
		}
		case "62": {
			List<JSONObject> found = records(m, mode);
			JSONArray data = new JSONArray();
			for (JSONObject r : found.subList(0, Math.min(200, found.size()))) {
				JSONObject item = copy(r);
				item.remove("mode");
				data.put(item);
			}
			s.send(o("cmd", "62", "gwID", GW_ID, "mode", mode, "count", "" + data.length(), "data", data));
			break;
		}
		case "90":
		case "91":
			for (Session x : new ArrayList<>(sessions)) {
				if (x != s && GW_ID.equals(x.gwID)) {
					x.send(m);
				}
			}
			break;
		default:
			// 18 (report period) and 58 (blink) have no answer
			break;
		}
	}

	private static void login(Session s, JSONObject m) {
		JSONArray data = m.optJSONArray("data");
		JSONObject user = data != null && data.optJSONObject(0) != null ? data.optJSONObject(0) : new JSONObject();
		String gwID = user.optString("gwID");
		String gwPwd = user.optString("gwPwd");
		String code;
		if (!"0".equals(m.optString("userType")) || !GW_ID.equals(gwID)) {
			code = "12";
		} else if (!gwOnline && waiting.contains(s.imei)) {
			return;
		} else if (!gwOnline) {
			code = "11";
		} else if (!pwdHash.equals(gwPwd)) {
			code = "13";
		} else {
			code = "0";
		}
		s.gwID = "0".equals(code) ? gwID : null;
		s.send(o("cmd", "03", "appID", m.optString("appID"), "appType", m.optString("appType"), "userType", m.optString("userType"),
				"gwID", gwID, "gwPwd", gwPwd, "gwIP", HOST, "zoneID", TimeZone.getDefault().getID(), "time", "" + System.currentTimeMillis(),
				"data", code));
	}

	private static void control(Device d, String ep, String data) {
		if (d == null || !d.online || data.isEmpty()) {
			return;
		}
		JSONObject e = d.eps.get(ep);
		if (e != null) {
			broadcast(report(d, e, act(d, e, data)));
		} else if ("0".equals(ep) && MULTI_TYPES.contains(d.type)) {
			// one digit per endpoint, in endpoint order
			int i = 0;
			for (JSONObject x : d.eps.values()) {
				String digit = data.length() == d.eps.size() ? data.substring(i, i + 1) : data;
				broadcast(report(d, x, act(d, x, digit)));
				i++;
			}
		}
	}

	/** Applies control data the way the device does; returns the data of its report. */
	private static String act(Device d, JSONObject e, String data) {
		String old = e.optString("epData");
		String state = data;
		switch (d.type) {
		case "10":
			// gas valve: the alarm digit, then the valve (1 open, 0 shut)
			state = old.substring(0, 1) + data;
			break;
		case "68":
			// lock: first digit 1 unlocked, 2 locked
			state = data + old.substring(1);
			break;
		case "70":
			// lock: 11 unlocks (reports 11), 12 locks (reports 10); "9", PIN length, PIN checks a password
			if (data.startsWith("9")) {
				return LOCK_PIN.equals(data.substring(2)) ? "144" : "145";
			}
			state = "11".equals(data) ? "11" : "10";
			break;
		case "78":
			state = thermostat(old, data);
			break;
		case "80": {
			// curtain: control state and decimal percent (255 stops); reports the state and a hex percent
			int percent = Integer.parseInt(data.substring(1));
			state = old.substring(0, 1) + data.substring(0, 1) + (percent == 255 ? old.substring(2) : String.format("%02X", percent));
			break;
		}
		case "29":
			return speaker(d, e, data);
		case "75":
			return camera(old, data);
		default:
			break;
		}
		put(e, "epData", state);
		return state;
	}

	/**
	 * Camera: "9..." asks for its UID (the 09 + hex UID it holds). A setting (a digit, then "a,b,...;")
	 * answers "0", the setting and its result, 0 done: 6 "new,old;" changes the password when the old
	 * one is right (else 1); 8 "ssid,pass;" checks a Wi-Fi network, 3 when the camera sees no such
	 * network, 5 for a wrong password.
	 */
	private static String camera(String old, String data) {
		String setting = data.substring(0, 1);
		String[] args = data.substring(1).replace(";", "").split(",", -1);
		String result = "0";
		if ("9".equals(setting)) {
			return old;
		} else if ("6".equals(setting)) {
			if (args.length == 2 && cameraPassword.equals(args[1])) {
				cameraPassword = args[0];
			} else {
				result = "1";
			}
		} else if ("8".equals(setting)) {
			result = !CAMERA_WIFI_SSID.equals(args[0]) ? "3" : args.length == 2 && CAMERA_WIFI_PASSWORD.equals(args[1]) ? "0" : "5";
		}
		return "0" + setting + result;
	}

	/** Data: 06, mode (00 heat, 01 cool, 02 sleep, 03 out, 09 off), fan, 00, room temperature, heat point, cool point. */
	private static String thermostat(String old, String data) {
		StringBuilder sb = new StringBuilder(old);
		if (data.length() == 3) {
			// 4 or 5 and a temperature set the heat or cool point
			int at = data.startsWith("4") ? 12 : 14;
			sb.replace(at, at + 2, String.format("%02X", Integer.parseInt(data.substring(1))));
		} else if (data.startsWith("3")) {
			sb.replace(2, 4, "0" + data.charAt(1));
		} else if ("00".equals(data) || "01".equals(data)) {
			sb.replace(2, 4, "00".equals(data) ? "09" : "03");
		}
		return sb.toString();
	}

	/**
	 * Speaker: a one-character command and its value, echoed as "0" + command + the value in two
	 * characters at least. B answers the mode (0B0m), 6 the play info (0601...), F the song's name
	 * (0F, song, 00, the name in hex). 9 sets the mode, 1 picks a song, 3 goes to the previous (0)
	 * or next (1) of its songs, 4 sets the volume, the others are kept.
	 */
	private static String speaker(Device d, JSONObject e, String data) {
		String key = d.devID + "/" + e.optString("ep") + "/";
		String cmd = data.substring(0, 1);
		String value = data.substring(1);
		int song = Integer.parseInt(speaker.getOrDefault(key + "1", "0001"), 16);
		if ("B".equals(cmd)) {
			return e.optString("epData");
		} else if ("6".equals(cmd)) {
			return "0601" + setting(key, "2", "00") + setting(key, "C", "00") + setting(key, "4", "0A") + setting(key, "5", "00")
					+ setting(key, "7", "00") + setting(key, "8", "00") + String.format("%04X", song) + "00F0" + "0000";
		} else if ("F".equals(cmd)) {
			return "0F" + String.format("%04X", song) + "00" + songName(SONGS[(song - 1) % SONGS.length]);
		} else if ("9".equals(cmd)) {
			put(e, "epData", "0B0" + value);
		} else if ("1".equals(cmd)) {
			value = String.format("%04X", Integer.parseInt(value));
		} else if ("3".equals(cmd)) {
			speaker.put(key + "1", String.format("%04X", Math.min(SONGS.length, Math.max(1, song + ("1".equals(value) ? 1 : -1)))));
		} else if ("4".equals(cmd)) {
			value = String.format("%02X", Integer.parseInt(value));
		}
		value = value.length() < 2 ? "0" + value : value;
		speaker.put(key + cmd, value);
		return "0" + cmd + value;
	}

	/** A song's name as the speaker sends it: GB2312 when it fits in 12 bytes, else UTF-16 little-endian. */
	private static String songName(String name) {
		byte[] gb = name.getBytes(Charset.forName("GB2312"));
		return StringUtil.bytesToHexString(gb.length <= 12 ? gb : name.getBytes(StandardCharsets.UTF_16LE));
	}

	private static String setting(String key, String cmd, String fallback) {
		String value = speaker.getOrDefault(key + cmd, fallback);
		return value.length() < 2 ? "0" + value : value;
	}

	private static void setDevice(Device d, JSONObject m, String mode) {
		JSONObject e = d.eps.get(m.optString("ep").isEmpty() ? "14" : m.optString("ep"));
		if ("0".equals(mode) && e != null && m.has("epStatus")) {
			put(e, "epStatus", m.optString("epStatus"));
		} else if ("2".equals(mode)) {
			d.name = m.optString("name", d.name);
			d.category = m.optString("category", d.category);
			d.roomID = m.optString("roomID", d.roomID);
			for (String key : Arrays.asList("epName", "epStatus")) {
				if (e != null && m.has(key)) {
					put(e, key, m.optString(key));
				}
			}
		} else if ("3".equals(mode)) {
			devices.remove(d.devID);
			for (Map<String, JSONObject> rows : tasks.values()) {
				rows.values().removeIf(row -> d.devID.equals(row.optString("devID")));
			}
			bindScenes.remove(d.devID);
			bindDevs.remove(d.devID);
		}
		broadcast(put(copy(m), "gwID", GW_ID));
	}

	private static void setRoom(JSONObject m, String mode) {
		String roomID = "1".equals(mode) ? nextId(rooms) : m.optString("roomID");
		if ("1".equals(mode)) {
			rooms.put(roomID, o("roomID", roomID, "name", "", "icon", ""));
		}
		JSONObject room = rooms.get(roomID);
		if (room == null) {
			return;
		}
		if ("3".equals(mode)) {
			rooms.remove(roomID);
			for (Device d : devices.values()) {
				if (roomID.equals(d.roomID)) {
					d.roomID = "-1";
				}
			}
		} else {
			for (String key : Arrays.asList("name", "icon")) {
				if (m.has(key)) {
					put(room, key, m.optString(key));
				}
			}
		}
		broadcast(put(room(room), "cmd", "22", "gwID", GW_ID, "mode", mode));
	}

	private static void setScene(JSONObject m, String mode) {
		String sceneID = "1".equals(mode) ? nextId(scenes) : m.optString("sceneID");
		if ("1".equals(mode)) {
			scenes.put(sceneID, o("sceneID", sceneID, "name", "", "icon", "", "status", "1"));
			taskVersions.put(sceneID, 0);
		}
		JSONObject scene = scenes.get(sceneID);
		if (scene == null) {
			return;
		}
		if ("0".equals(mode)) {
			for (JSONObject x : scenes.values()) {
				put(x, "status", "1");
			}
			put(scene, "status", m.optString("status"));
		} else if ("3".equals(mode)) {
			scenes.remove(sceneID);
			tasks.remove(sceneID);
			taskVersions.remove(sceneID);
			for (JSONArray binds : bindScenes.values()) {
				for (int i = binds.length() - 1; i >= 0; i--) {
					if (sceneID.equals(binds.optJSONObject(i).optString("sceneID"))) {
						binds.remove(i);
					}
				}
			}
		} else {
			for (String key : Arrays.asList("name", "icon", "status")) {
				if (m.has(key)) {
					put(scene, key, m.optString(key));
				}
			}
		}
		broadcast(put(copy(scene), "cmd", "23", "gwID", GW_ID, "mode", mode));
	}

	private static void setTimerGroup(JSONObject m, String mode) {
		String groupID = m.optString("groupID");
		JSONObject group = timerGroups.get(groupID);
		if ("0".equals(mode)) {
			for (JSONObject x : timerGroups.values()) {
				put(x, "status", "1");
			}
			if (group != null) {
				put(group, "status", m.optString("status"));
			}
		} else if ("1".equals(mode)) {
			if (group == null) {
				groupID = groupID.isEmpty() ? nextId(timerGroups) : groupID;
				group = o("groupID", groupID, "groupName", "", "status", "1");
				timerGroups.put(groupID, group);
			}
			if (m.has("groupName")) {
				put(group, "groupName", m.optString("groupName"));
			}
			put(group, "data", array(m));
		} else if ("3".equals(mode)) {
			timerGroups.remove(groupID);
		}
		if (group == null) {
			return;
		}
		broadcast(o("cmd", "31", "gwID", GW_ID, "mode", mode, "groupID", groupID, "groupName", group.optString("groupName"),
				"status", group.optString("status"), "data", "3".equals(mode) ? new JSONArray() : group.optJSONArray("data")));
	}

	/** The records of that mode (and device, where asked) with startTime < time <= endTime, oldest first. */
	private static List<JSONObject> records(JSONObject m, String mode) {
		long start = m.optLong("startTime", 0);
		long end = m.optLong("endTime", Long.MAX_VALUE);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : records) {
			long time = r.optLong("time");
			if (mode.equals(r.optString("mode")) && (!m.has("devID") || m.optString("devID").equals(r.optString("devID")))
					&& start < time && time <= end) {
				found.add(r);
			}
		}
		found.sort(Comparator.comparingLong(r -> r.optLong("time")));
		return found;
	}

	/** The scene's tasks as 28 carries them: each task object with its devID, type, ep and epType. */
	private static JSONArray taskList(String sceneID) {
		JSONArray data = new JSONArray();
		for (JSONObject row : tasks.getOrDefault(sceneID, new LinkedHashMap<>()).values()) {
			JSONArray items = row.optJSONArray("data");
			for (int i = 0; i < items.length(); i++) {
				data.put(put(copy(items.optJSONObject(i)), "devID", row.optString("devID"), "type", row.optString("type"),
						"ep", row.optString("ep"), "epType", row.optString("epType")));
			}
		}
		return data;
	}

	private static JSONObject deviceUp(Device d) {
		return o("cmd", "16", "gwID", GW_ID, "devID", d.devID, "type", d.type, "name", d.name, "category", d.category, "roomID", d.roomID,
				"data", new JSONArray(d.eps.values()));
	}

	private static JSONObject report(Device d, JSONObject e, String epData) {
		return o("cmd", "13", "gwID", GW_ID, "devID", d.devID, "type", d.type, "ep", e.optString("ep"), "epType", e.optString("epType"),
				"epName", e.optString("epName"), "epData", epData, "epStatus", e.optString("epStatus"), "time", "" + System.currentTimeMillis());
	}

	private static JSONObject room(JSONObject room) {
		int count = 0;
		for (Device d : devices.values()) {
			if (room.optString("roomID").equals(d.roomID)) {
				count++;
			}
		}
		return put(copy(room), "count", "" + count);
	}

	private static void broadcast(JSONObject json) {
		for (Session s : new ArrayList<>(sessions)) {
			if (GW_ID.equals(s.gwID)) {
				s.send(json);
			}
		}
	}

	private static String nextId(Map<String, ?> map) {
		int max = 0;
		for (String key : map.keySet()) {
			max = Math.max(max, StringUtil.toInteger(key));
		}
		return String.valueOf(max + 1);
	}

	private static JSONArray array(JSONObject m) {
		JSONArray data = m.optJSONArray("data");
		return data != null ? data : new JSONArray();
	}

	private static String hex(String text) {
		return StringUtil.bytesToHexString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject o(Object... pairs) {
		return put(new JSONObject(), pairs);
	}

	private static JSONObject put(JSONObject json, Object... pairs) {
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private static JSONObject copy(JSONObject json) {
		try {
			return new JSONObject(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/* Inspection, for tests */

	/** Every line received, decoded, in order (01 as it came). */
	public static List<String> received() {
		synchronized (LOCK) {
			return new ArrayList<>(received);
		}
	}

	/** The endpoint's current epData, or null for an unknown device or endpoint. */
	public static String epData(String devID, String ep) {
		synchronized (LOCK) {
			Device d = devices.get(devID);
			JSONObject e = d == null ? null : d.eps.get(ep);
			return e == null ? null : e.optString("epData");
		}
	}

	/** The device as its 16 carries it (name, category, roomID, data: endpoints), or null. */
	public static JSONObject device(String devID) {
		synchronized (LOCK) {
			Device d = devices.get(devID);
			return d == null ? null : copy(deviceUp(d));
		}
	}

	/** The rooms as 26 carries them. */
	public static JSONArray rooms() {
		synchronized (LOCK) {
			JSONArray data = new JSONArray();
			for (JSONObject room : rooms.values()) {
				data.put(room(room));
			}
			return data;
		}
	}

	/** The scenes as 27 carries them. */
	public static JSONArray scenes() {
		synchronized (LOCK) {
			JSONArray data = new JSONArray();
			for (JSONObject scene : scenes.values()) {
				data.put(copy(scene));
			}
			return data;
		}
	}

	/** The scene's tasks as 28 carries them. */
	public static JSONArray tasks(String sceneID) {
		synchronized (LOCK) {
			return taskList(sceneID);
		}
	}

	/** The device's keys bound to scenes as 52 carries them ([{ep, sceneID}]). */
	public static JSONArray bindScenes(String devID) {
		synchronized (LOCK) {
			return copy(o("data", bindScenes.getOrDefault(devID, new JSONArray()))).optJSONArray("data");
		}
	}

	/* Test hooks */

	/** The device reports new data on an endpoint (13); a scale's reading is also kept as a record. */
	public static void pushDeviceData(String devID, String ep, String epData) {
		synchronized (LOCK) {
			Device d = devices.get(devID);
			JSONObject e = d.eps.get(ep);
			put(e, "epData", epData);
			if ("45".equals(d.type)) {
				records.add(record("2", d, ep, epData, System.currentTimeMillis()));
			}
			broadcast(report(d, e, epData));
		}
	}

	/** The device raises an alarm (57) with this data, which is kept as its state and as an alarm record. */
	public static void pushAlarm(String devID, String ep, String epData) {
		synchronized (LOCK) {
			Device d = devices.get(devID);
			JSONObject e = d.eps.get(ep);
			put(e, "epData", epData);
			records.add(record("1", d, ep, epData, System.currentTimeMillis()));
			broadcast(o("cmd", "57", "gwID", GW_ID, "devID", devID, "type", e.optString("epType"), "data", new JSONArray().put(epData)));
		}
	}

	/** The device leaves (17; lists leave it out) or comes back (16). */
	public static void setDeviceOnline(String devID, boolean online) {
		synchronized (LOCK) {
			Device d = devices.get(devID);
			d.online = online;
			broadcast(online ? deviceUp(d) : o("cmd", "17", "gwID", GW_ID, "devID", devID));
		}
	}

	/** A new device joins the gateway (16), with endpoint 14 of its own type. */
	public static void joinDevice(String devID, String type, String name, String category, String roomID, String epData) {
		synchronized (LOCK) {
			broadcast(deviceUp(ep(dev(devID, type, name, category, roomID, "40"), "14", type, name, epData)));
		}
	}

	/**
	 * The gateway goes down (15 to its sessions, which are logged out; their phones' logins get no
	 * answer until it is back, other logins get 11) or comes back.
	 */
	public static void setGatewayOnline(boolean online) {
		synchronized (LOCK) {
			gwOnline = online;
			waiting.clear();
			if (!online) {
				broadcast(o("cmd", "15", "gwID", GW_ID));
				for (Session s : sessions) {
					if (s.gwID != null) {
						waiting.add(s.imei);
					}
					s.gwID = null;
				}
			}
		}
	}

	/** A timing scene ran this scene (33). */
	public static void runTimingScene(String sceneID) {
		synchronized (LOCK) {
			broadcast(o("cmd", "33", "gwID", GW_ID, "data", new JSONArray().put(o("sceneID", sceneID))));
		}
	}
}
