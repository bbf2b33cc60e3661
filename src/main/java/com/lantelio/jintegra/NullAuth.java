package com.lantelio.jintegra;

/**
 * No authentication: the bind carries no auth trailer.
 */
final class NullAuth extends AuthVerifier {
	/**
	 * Nothing is written, so the PDU carries no auth trailer.
	 */
	void write(NdrWriter out) {
	}

	void read(NdrReader in) {
	}

	void writeTo(NdrWriter out) {
	}

	void release() {
	}

	/** 1, none. */
	int getAuthnLevel() {
		return 1;
	}

	public boolean equals(Object o) {
		// All instances are equal, and hashCode agrees with that.
		return o instanceof NullAuth;
	}

	public int hashCode() {
		return 1;
	}
}
