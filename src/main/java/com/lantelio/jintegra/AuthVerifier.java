package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The client's part in the authentication of an RPC association: the token that goes with the bind
 * (write), the server's answer to it (read), and the token that goes with AUTH3 (writeTo).
 */
public abstract class AuthVerifier {
	/**
	 * Used in this order: write with the bind, read on its answer, then writeTo with AUTH3.
	 */
	abstract void write(NdrWriter out) throws IOException;

	abstract void read(NdrReader in) throws IOException;

	abstract void writeTo(NdrWriter out) throws IOException;

	abstract void release();

	/** The RPC authentication level: 2, connect, the level the bind and AUTH3 send. */
	int getAuthnLevel() {
		return 2;
	}

	/**
	 * The verifier for calls made with the given credentials: PureAuth over them, or, where none are
	 * given, the verifier of the current user (getCurrent).
	 */
	static AuthVerifier get(AuthInfo info) {
		// Null credentials mean calls run as the current user.
		return info != null ? new PureAuth(info) : getCurrent();
	}

	/**
	 * The verifier of the current user: the native one (the logged-on user's own credentials) where its
	 * library loads, else NullAuth.
	 */
	static AuthVerifier getCurrent() {
		// A new verifier is made on each call, so every association has its own state.
		return NativeAuth.loadNativeLibrary() ? new NativeAuth() : new NullAuth();
	}
}
