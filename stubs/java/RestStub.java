/*
 * Stand-in for the REST hosts the agent's tests reach (cloud, virtualisation managers, storage
 * arrays, cluster API servers): none of them is rebuilt. It is a small local HTTP server that
 * answers each request, whatever its method, with the document written under the request's path
 * below its root directory. A file named "<path>?<query>" answers that query alone; a path that
 * is a folder too (".../vms" beside ".../vms/<id>/nics") answers with the file "index" in that
 * folder; a missing document answers 404. Start: java RestStub <port> <root dir>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class RestStub {
	public static HttpServer start(int port, File root) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			File doc = new File(root, path + "?" + query);
			if (query == null || !doc.isFile()) doc = new File(root, path);
			if (doc.isDirectory()) doc = new File(doc, "index");
			byte[] body = doc.isFile() ? Files.readAllBytes(doc.toPath()) : ("no document for " + path).getBytes();
			String type = doc.getName().endsWith(".xml") ? "application/xml" : "application/json";
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(doc.isFile() ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
