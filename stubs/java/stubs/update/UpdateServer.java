/*
 * Stand-in for the app's update server (host downloads.example in UpdateManger): an HTTP server on
 * 127.0.0.1 serving, under /down/dw/, the version XML that XmlUtil parses (ehome_ver_en.xml and
 * ehome_ver_zh.xml), the apk (ehome_mobi_nfc.apk, a few bytes) and the splash image it names
 * (splash.png, a small PNG made here). The app finds it through the system property
 * ihome.update.host, set to 127.0.0.1:<port>. The advertised versions are the static fields; set
 * them before the app asks. By default it offers nothing new: the app's own version (1) and no
 * splash image. Start it in-process with start(port) and stop(), or standalone with
 * main([port]) (default 8080).
 */
package stubs.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class UpdateServer {

	public static volatile int versionCode = 1;
	public static volatile String versionName = "1.0";
	/** The lines of the update text, separated by ';' as UpdateManger splits them. */
	public static volatile String versionTxts = "Faster start;New camera screens";
	/** Version of the splash image; below 0 tells the app to drop its downloaded one. */
	public static volatile int imgVersion = -1;

	public static final byte[] APK = "stand-in apk".getBytes(StandardCharsets.US_ASCII);
	public static final int SPLASH_COLOR = 0x3366CC;

	private static HttpServer server;

	/** Starts the server on 127.0.0.1:port (0 picks a free port) and returns the port. */
	public static synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/down/dw/", UpdateServer::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("update server on 127.0.0.1:" + port + " (set -Dihome.update.host=127.0.0.1:" + port + ")");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/down/dw/".length());
		byte[] body = null;
		String type = null;
		if (name.equals("ehome_ver_en.xml") || name.equals("ehome_ver_zh.xml")) {
			// The image URL uses the host and port the app asked for, so it reaches this server too.
			String host = exchange.getRequestHeaders().getFirst("Host");
			body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<versionInfo>\n"
					+ "  <versionCode>" + versionCode + "</versionCode>\n"
					+ "  <versionName>" + versionName + "</versionName>\n"
					+ "  <versionTxts>" + versionTxts + "</versionTxts>\n"
					+ "  <versionImgs version=\"" + imgVersion + "\">http://" + host + "/down/dw/splash.png</versionImgs>\n"
					+ "</versionInfo>\n").getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=utf-8";
		} else if (name.equals("ehome_mobi_nfc.apk")) {
			// These bytes are not a ZIP archive, which an Android package must be, so the app can
			// download them, but a package installer would reject them.
			body = APK;
			type = "application/vnd.android.package-archive";
		} else if (name.equals("splash.png")) {
			body = png(48, 80, SPLASH_COLOR);
			type = "image/png";
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** A PNG of one colour: 8-bit RGB, no filter. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				z.write(0);
				for (int x = 0; x < width; x++) {
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		DataOutputStream out = new DataOutputStream(png);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
