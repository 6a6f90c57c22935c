/*
 * Stand-in for the marker back end at www.marker-backend.example, which can't be had here. It takes
 * POST /Maps/index.php with the form fields that the app's MyPostMaster tasks send, keeps each marker
 * it receives, prints it and answers 200. The app's URL names no port, so it listens on port 80.
 * Start it on its own with `java stubs/marker-backend/markerbackend/MarkerBackend.java`; the tests
 * start it in-process. A hosts file (src/test/resources/hosts) points the host name at this machine.
 */
package markerbackend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkerBackend {

	/** Every marker received so far, its form fields by name. */
	public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/Maps/index.php", exchange -> {
			int status = 405;
			if ("POST".equals(exchange.getRequestMethod())) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> marker = new LinkedHashMap<>();
				for (String field : body.split("&")) {
					String[] pair = field.split("=", 2);
					if (pair.length == 2) {
						marker.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
								URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
					}
				}
				received.add(marker);
				System.out.println("marker received: " + marker);
				status = 200;
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("marker back end listening on port 80");
	}
}
