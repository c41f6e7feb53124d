/*
 * Lists the two schemes the API host may use, each carrying the port value handed on with it.
 */
package com.brareno.core.internal.request;

/**
 * URL scheme of the API host; name() is the HttpHost scheme. Port -1 is the scheme's default port,
 * so a "host:port" host stays intact in HttpHost.toString().
 */
public enum RequestScheme {
	HTTP(-1), HTTPS(-1);

	public int port;

	RequestScheme(int port) {
		this.port = port;
	}
}
