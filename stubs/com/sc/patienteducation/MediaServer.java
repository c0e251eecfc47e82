/*
 * Stand-in for the video server media.example, which can't be had here; not part of the app. It serves the files of
 * a folder under /patiented/ (droid/<name>.mp4) over HTTP on this machine, and points the JVM's proxy setting at
 * itself, so that the app's URLs stay as written and arrive here whole.
 */
package com.sc.patienteducation;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MediaServer {

	static HttpServer start(File folder) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/patiented/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath().substring("/patiented/".length()));
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			}
			else {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		return server;
	}
}
