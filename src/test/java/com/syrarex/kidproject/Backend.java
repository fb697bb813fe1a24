package com.syrarex.kidproject;

import com.syrarex.kidproject.backend.BackendServer;

/**
 * The back-end stand-in for the tests and the start: a fresh one on the host the native host
 * stand-in names (KIDPROJECT_HOST, default 127.0.0.1:18080), which is also the JVM's HTTP proxy,
 * so the outside addresses the app names reach it too and nothing leaves the machine.
 */
public final class Backend {

	private static BackendServer server;

	private Backend() {
	}

	public static synchronized BackendServer restart() throws Exception {
		if (server != null) {
			server.stop();
		}
		String host = System.getenv("KIDPROJECT_HOST");
		String port = host == null || host.isEmpty() ? "18080" : host.substring(host.indexOf(':') + 1);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		server = new BackendServer();
		server.start(Integer.parseInt(port));
		return server;
	}
}
