/*
 * Checks what starting the service leaves behind and the requests that are not about pictures: the
 * pid file, that both ports accept connections, the tree and childrenNode replies, and how
 * /picService answers for each root and for requests it turns down.
 */
package cn.garrilix.run;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.garrilix.common.RzprCommonBean;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StartServiceTest extends ServiceTestBase {

	@Test
	public void startWritesPidAndBothPortsAnswer() throws Exception {
		// The service runs in this JVM, started by ServiceTestBase, so the pid file must hold this
		// process's own pid.
		assertEquals(String.valueOf(ProcessHandle.current().pid()),
				new String(Files.readAllBytes(new File(RzprCommonBean.getParam("processconfigpath")).toPath())));
		// The listener does nothing; join only waits for the handshake to finish before the
		// connection is dropped.
		WebSocket webSocket = HttpClient.newHttpClient().newWebSocketBuilder()
				.buildAsync(URI.create("ws://127.0.0.1:" + RzprCommonBean.getParam("webSocketPort") + "/"), new WebSocket.Listener() {
				}).join();
		webSocket.abort();
		// A 404 still proves that the HTTP port answers.
		assertEquals(404, get("/").statusCode());
	}

	@Test
	public void treeReturnsTheNestedTree() throws Exception {
		assertEquals(Arrays.asList("{\"id\":\"root\",\"text\":\"Pictures\",\"leaf\":false,\"children\":["
				+ "{\"id\":\"model\",\"text\":\"Model forecast\",\"leaf\":false,\"children\":["
				+ "{\"id\":\"30\",\"text\":\"PM2.5 hourly\",\"leaf\":true},{\"id\":\"36\",\"text\":\"AQI daily\",\"leaf\":true}]},"
				+ "{\"id\":\"live\",\"text\":\"Cloud\",\"leaf\":true}]}"), ask("{\"type\":\"tree\"}"));
	}

	@Test
	public void childrenNodeReturnsTheSubtreeAndNothingForAnUnknownNode() throws Exception {
		assertEquals(Arrays.asList("{\"id\":\"model\",\"text\":\"Model forecast\",\"leaf\":false,\"children\":["
				+ "{\"id\":\"30\",\"text\":\"PM2.5 hourly\",\"leaf\":true},{\"id\":\"36\",\"text\":\"AQI daily\",\"leaf\":true}]}"),
				ask("{\"type\":\"childrenNode\",\"nodeId\":\"model\"}"));
		// An unknown node yields no frame at all before the server closes.
		assertEquals(Collections.emptyList(), ask("{\"type\":\"childrenNode\",\"nodeId\":\"unknown\"}"));
	}

	@Test
	public void picServiceServesEachRoot() throws Exception {
		String[] roots = { MODEL, DOWNLOAD, "picModelCutRootPath" };
		// Each type number is the root's position in roots, so types 0, 1 and 2 are each checked
		// against their own root.
		for (int type = 0; type < roots.length; type++) {
			File file = picture(roots[type], "http/" + type + ".png");
			assertArrayEquals(Files.readAllBytes(file.toPath()), getPicture(type, "http/" + type + ".png").body());
		}
	}

	@Test
	public void picServiceRefusesWhatItDoesNotServe() throws Exception {
		picture(MODEL, "http/a.png");
		picture(DOWNLOAD, "http/b.png");
		// Type 3 names no root, a file that does not exist is refused, and a path that climbs out
		// of the model root with .. is refused even though its target exists.
		assertEquals(400, getPicture(3, "http/a.png").statusCode());
		assertEquals(400, getPicture(0, "http/missing.png").statusCode());
		assertEquals(400, getPicture(0, "../download/http/b.png").statusCode());
		// Any path other than /picService gets 404, whatever its query.
		assertEquals(404, get("/other?type=0&path=http/a.png").statusCode());
	}
}
