/*
 * Stand-in for the JDK's old com.sun.net.ssl.internal.ssl.Provider, removed since Java 13.
 * An empty java.security.Provider named "SunJSSE": Security.addProvider finds the JDK's own
 * SunJSSE already installed and leaves it in place, and that one does the SSL work, as with
 * the old class.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "17", "Stand-in for the old com.sun.net.ssl.internal.ssl.Provider");
	}
}
