// Stand-in for the label server (https://labels.example/client/), which can't be had here.
// A small HTTP server on the JDK alone: GET /client/<code> answers the label from a data file
// (labels.csv beside this file) as JSON, with how many times that code has now been checked;
// an unknown code gets 404. Start it: java stubs/run/labelserver/LabelServer.java PORT DATAFILE
package labelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelServer implements HttpHandler {
	public static final String PATH = "/client/";

	private final Map<String, String[]> labels = new HashMap<>();
	private final Map<String, Integer> counts = new HashMap<>();
	public final HttpServer server;

	/** Serves the labels of the data file on this machine's loopback; port 0 takes a free port. */
	public LabelServer(int port, Path dataFile) throws IOException {
		List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			String[] fields = line.split(",", -1);
			if (fields.length == 5)
				labels.put(fields[0], fields);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this);
		server.start();
	}

	/** The URL the app's setting points at: this server's client path. */
	public String clientUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String code = exchange.getRequestURI().getPath().substring(PATH.length());
		String[] label = labels.get(code);
		byte[] body = new byte[0];
		if (label != null) {
			int count = counts.merge(code, 1, Integer::sum);
			body = ("{\"count\":" + count + ",\"product_name\":" + quote(label[1]) + ",\"quantity\":" + quote(label[2])
					+ ",\"batch_no\":" + quote(label[3]) + ",\"expiry_date\":" + quote(label[4]) + "}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(label != null ? 200 : 404, label != null ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		LabelServer labelServer = new LabelServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Label server at " + labelServer.clientUrl());
	}
}
