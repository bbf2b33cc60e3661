package com.lantelio.jintegra;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The server's side of NTLM for one association: the challenge its CHALLENGE message carries, the
 * domain it names as target, and the check of the AUTHENTICATE message's responses against the one
 * account the configuration names, as <code>domain\\user:password</code>. PduMessage.write makes it
 * and keeps it as ntlmAuth; RpcConnection asks it to verify the AUTH3.
 */
class NTLMAuthenticate {
	private static SecureRandom random = new SecureRandom();

	private byte[] challenge = new byte[8];

	private AuthInfo account;

	NTLMAuthenticate(String cfg) {
		// The domain ends at the first backslash. The user ends at the first colon after it, so
		// the password may hold colons and the user may not.
		int slash = cfg.indexOf('\\');
		int colon = cfg.indexOf(':', slash + 1);
		if (slash < 0 || colon < 0) throw new IllegalArgumentException(cfg);
		account = new AuthInfo(cfg.substring(0, slash), cfg.substring(slash + 1, colon), cfg.substring(colon + 1));
		// One challenge is drawn per instance and kept for verify.
		random.nextBytes(challenge);
	}

	/** The server challenge to send. */
	byte[] getServerChallenge() {
		// A copy is returned, so callers cannot change the bytes that verify checks against.
		return challenge.clone();
	}

	/** The target name to send. */
	String getDomain() {
		return account.getDomain();
	}

	/**
	 * True when the caller is the configured account and its NT response (or, failing that, its LM
	 * response) is the one the account's password gives for the challenge.
	 */
	boolean verify(String domain, String user, byte[] ntResponse, byte[] lmResponse) {
		// Domain and user match regardless of case. A null domain or user never matches.
		if (!account.getDomain().equalsIgnoreCase(domain) || !account.getUser().equalsIgnoreCase(user)) return false;
		PureAuth expected = new PureAuth(account);
		// The LM response is tried only when the NT response does not match and the LM response is
		// not empty.
		return Arrays.equals(ntResponse, expected.ntResponseForChallenge(challenge))
				|| (lmResponse.length > 0 && Arrays.equals(lmResponse, expected.lmResponse(challenge)));
	}

	/** Forgets the challenge once the association has authenticated. */
	void close() {
		// This zeroes the array in place. Copies already returned by getServerChallenge keep the
		// old bytes.
		Arrays.fill(challenge, (byte) 0);
	}
}
