package cn.garrilix.run;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garrilix.common.RzprCommonBean;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Starts the program once, as StartService does, and talks to it over real sockets. Pictures made
 * by a test are removed after it.
 */
public abstract class ServiceTestBase {

	protected static final String TIMES = "2015010120";
	/** The run folder of TIMES under a product's folder. */
	protected static final String RUN = "2015/" + TIMES + "/";
	protected static final String MODEL = "picModelRootPath";
	protected static final String DOWNLOAD = "picDownloadRootPath";
	protected static final int BYTE64 = -1;
	private static boolean started;
	private final List<File> made = new ArrayList<File>();

	@BeforeClass
	public static synchronized void start() {
		if (!started) {
			StartService.main(new String[0]);
			started = true;
		}
	}

	@After
	public void removePictures() {
		for (int i = made.size() - 1; i >= 0; i--) {
			made.get(i).delete();
		}
	}

	/**
	 * Makes a picture under the root named by rootKey in wpi.properties. Its bytes are its path,
	 * repeated so that its Byte64 frame needs the 64-bit length of a WebSocket frame.
	 */
	protected File picture(String rootKey, String path) throws Exception {
		File file = new File(RzprCommonBean.getParam(rootKey) + path);
		List<File> dirs = new ArrayList<File>();
		for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile()) {
			dirs.add(0, dir);
		}
		file.getParentFile().mkdirs();
		made.addAll(dirs);
		Files.write(file.toPath(), path.repeat(1000).getBytes(StandardCharsets.UTF_8));
		made.add(file);
		return file;
	}

	/**
	 * Sends one request, written with ' for ", as a WebSocket client and returns every text frame
	 * until the server closes.
	 */
	protected static List<String> ask(String request) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(RzprCommonBean.getParam("webSocketPort")))) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			out.write(("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
					+ "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			String head = "";
			while (!head.endsWith("\r\n\r\n")) {
				head += (char) in.readByte();
			}
			// The key and its accept value are the example of RFC 6455.
			assertTrue(head, head.startsWith("HTTP/1.1 101 ") && head.contains("Sec-WebSocket-Accept: s3pPLMBiTxaQ9kYGzzhZRbK+xOo=\r\n"));
			byte[] payload = request.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
			byte[] mask = { 7, 1, 19, 4 };
			out.write(payload.length < 126 ? new byte[] { (byte) 0x81, (byte) (0x80 | payload.length) }
					: new byte[] { (byte) 0x81, (byte) (0x80 | 126), (byte) (payload.length >> 8), (byte) payload.length });
			out.write(mask);
			for (int i = 0; i < payload.length; i++) {
				out.write(payload[i] ^ mask[i % 4]);
			}
			List<String> frames = new ArrayList<String>();
			while (in.read() != -1) {
				int length = in.readUnsignedByte();
				if (length == 126) {
					length = in.readUnsignedShort();
				} else if (length == 127) {
					length = (int) in.readLong();
				}
				byte[] data = new byte[length];
				in.readFully(data);
				frames.add(new String(data, StandardCharsets.UTF_8));
			}
			return frames;
		}
	}

	protected static HttpResponse<byte[]> get(String target) throws Exception {
		URI uri = URI.create("http://127.0.0.1:" + RzprCommonBean.getParam("httpPort") + target);
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	protected static HttpResponse<byte[]> getPicture(int type, String path) throws Exception {
		return get("/picService?type=" + type + "&path=" + URLEncoder.encode(path, StandardCharsets.UTF_8));
	}

	protected static JSONObject frame(List<String> frames, int at) {
		return JSONObject.fromObject(frames.get(at));
	}

	/**
	 * Checks a state "5" summary at frames[at] and the state "0" entries after it, one per file in
	 * order, each carrying the file's bytes: in Byte64 for urlType BYTE64, else by a URL that
	 * /picService serves under that root type. Returns the index after them.
	 */
	protected static int pictures(List<String> frames, int at, int urlType, File... files) throws Exception {
		JSONObject summary = frame(frames, at);
		assertEquals(frames.get(at), "5", summary.getString("state"));
		assertEquals(files.length, summary.getInt("count"));
		for (File file : files) {
			JSONObject entry = frame(frames, ++at);
			assertEquals("0", entry.getString("state"));
			assertEquals(file.getName(), entry.getString("name"));
			byte[] received;
			if (urlType == BYTE64) {
				received = Base64.getMimeDecoder().decode(entry.getString("Byte64"));
			} else {
				HttpResponse<byte[]> response = getPicture(urlType, entry.getString("URL"));
				assertEquals(200, response.statusCode());
				received = response.body();
			}
			assertArrayEquals(Files.readAllBytes(file.toPath()), received);
		}
		return at + 1;
	}
}
