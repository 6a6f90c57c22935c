/*
 * Stand-in for the marker back end at www.marker-backend.example, which can't be had here. It takes
 * POST /Maps/index.php with the form fields that the app's MyPostMaster tasks send, keeps each marker
 * it receives, prints it and answers 200. The app's HTTPS URL names no port, so it listens on port 443,
 * with the key in the standard javax.net.ssl.keyStore (the build makes target/marker-backend.p12,
 * which the tests also trust). The tests start it in-process; on its own:
 * `java -Djavax.net.ssl.keyStore=target/marker-backend.p12 -Djavax.net.ssl.keyStorePassword=changeit
 * stubs/marker-backend/markerbackend/MarkerBackend.java`. A hosts file (src/test/resources/hosts)
 * points the host name at this machine.
 */
package markerbackend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class MarkerBackend {

	/** Every marker received so far, its form fields by name. */
	public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
	private static HttpsServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = HttpsServer.create(new InetSocketAddress(443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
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

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("marker back end listening on port 443");
	}
}
