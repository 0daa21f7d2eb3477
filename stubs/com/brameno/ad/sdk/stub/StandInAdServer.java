// Stand-in for the BrameNo ad server (config, VAST, template and tracking hosts): a small HTTP
// server on loopback that serves the files of one folder and records every request.
package com.brameno.ad.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET /name answers the file "name" of the folder; any other path is answered 200 with an empty
 * body (tracking pixels). Each request's path and query is recorded.
 */
public final class StandInAdServer implements HttpHandler {
	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final File folder;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public StandInAdServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
	}

	/** http://127.0.0.1:port/path */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	/** The requests seen so far, each as path?query. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		File file = new File(folder, path.substring(1));
		byte[] body = new byte[0];
		String type = "text/plain";
		if (path.length() > 1 && file.isFile() && file.getParentFile().equals(folder)) {
			body = Files.readAllBytes(file.toPath());
			type = path.endsWith(".json") ? "application/json" : path.endsWith(".xml") ? "text/xml" : "text/html";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
