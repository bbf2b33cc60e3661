package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * Credentials to make calls with: a domain, a user and the user's password, and the RPC
 * authentication level. Also holds, per thread, the caller whose call the thread serves.
 */
public class AuthInfo {
	private static final byte[] LM_MAGIC = { 'K', 'G', 'S', '!', '@', '#', '$', '%' };

	/**
	 * Per thread, so each thread only sees the caller it was given.
	 */
	private static ThreadLocal current = new ThreadLocal();

	private static String workstation;

	private String domain;

	private String user;

	private String password;

	private int authLevel;

	public AuthInfo(String domain, String user, String password) {
		// Level 2 by default, the level AuthVerifier sends.
		this(domain, user, password, 2);
	}

	public AuthInfo(String domain, String user, String password, int authLevel) {
		this.domain = domain;
		this.user = user;
		this.password = password;
		this.authLevel = authLevel;
	}

	public String getDomain() {
		return domain;
	}

	public String getUser() {
		return user;
	}

	public int getAuthLevel() {
		return authLevel;
	}

	/** The name of this host, as NTLM messages name the client's workstation. */
	static synchronized String getWorkstation() {
		// Synchronized so the lookup happens once; a failed lookup caches "" and is not retried.
		if (workstation == null) {
			try {
				workstation = InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
				workstation = "";
			}
		}
		return workstation;
	}

	/** The NT hash: MD4 of the password in UTF-16LE; null without a password. */
	byte[] getNtHash() {
		if (password == null) return null;
		byte[] b;
		try {
			b = password.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			// UTF-16LE is a charset every JVM must support, so this is not reached in practice.
			throw new RuntimeException(e.toString());
		}
		MD4Digest md4 = new MD4Digest();
		md4.update(b, 0, b.length);
		byte[] hash = new byte[16];
		md4.doFinal(hash, 0);
		return hash;
	}

	/**
	 * The LM hash: the upper-case password, cut or zero-padded to 14 bytes, as two 7-byte DES keys
	 * each encrypting "KGS!@#$%"; null without a password.
	 */
	byte[] getLmHash() {
		if (password == null) return null;
		byte[] key = new byte[14];
		byte[] b;
		try {
			// Characters that ISO-8859-1 cannot hold become '?' bytes.
			b = password.toUpperCase().getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
		// "abc" becomes the bytes of "ABC" followed by 11 zero bytes; anything past 14 bytes is
		// cut off.
		System.arraycopy(b, 0, key, 0, Math.min(b.length, 14));
		byte[] hash = new byte[16];
		// Offsets 0 and 7 pick the two 7-byte halves of the 14-byte key.
		System.arraycopy(PureAuth.desEncryptChunk(LM_MAGIC, key, 0), 0, hash, 0, 8);
		System.arraycopy(PureAuth.desEncryptChunk(LM_MAGIC, key, 7), 0, hash, 8, 8);
		return hash;
	}

	/** Sets the caller whose call the current thread serves (null when it serves none). */
	static void setCurrent(CallerCredentials caller) {
		current.set(caller);
	}

	public boolean equals(Object o) {
		if (!(o instanceof AuthInfo)) return false;
		AuthInfo a = (AuthInfo) o;
		return same(domain, a.domain) && same(user, a.user) && same(password, a.password) && authLevel == a.authLevel;
	}

	public int hashCode() {
		// The password is left out of the hash; objects that are equal still hash alike.
		return (domain == null ? 0 : domain.hashCode()) ^ (user == null ? 0 : user.hashCode()) ^ authLevel;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
