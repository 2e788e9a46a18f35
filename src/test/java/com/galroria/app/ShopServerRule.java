package com.galroria.app;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import shop.ShopServer;

/**
 * Runs stubs/server in-process: started once per class loader on a free 127.0.0.1 port and reused,
 * with api.base and wx.api pointed at it. As a @Rule it also resets the server to its seed before each
 * test; AppLaunch and the like call {@link #server()} alone.
 */
public class ShopServerRule extends ExternalResource {

	private static ShopServer server;

	public static synchronized ShopServer server() {
		if (server == null) {
			try {
				server = new ShopServer();
			} catch (IOException e) {
				throw new IllegalStateException("stubs/server did not start", e);
			}
		}
		System.setProperty("api.base", server.base());
		System.setProperty("wx.api", server.base());
		return server;
	}

	@Override
	protected void before() {
		server().reset();
	}
}
