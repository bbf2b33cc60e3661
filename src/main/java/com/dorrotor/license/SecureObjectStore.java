package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * Serializes the given object and digests the result of Acme.Crypto.a.c applied to those bytes. It
 * then restores this store's serialized state and, when a non-empty date is recorded, starts a
 * JintegraLastCheck.IntChk with that date.
 */
public class SecureObjectStore implements LicenseLoader {

	protected SecureObjectStore() {}

	protected void store(Object _replacement) {
		try {
			ByteArrayOutputStream bos=new ByteArrayOutputStream();	
			new ObjectOutputStream(bos).writeObject(_replacement);
			byte[] embed = bos.toByteArray();
			JintegraHelpers.digest(com.dorrotor.license.Acme.Crypto.a.c(embed));
			Object replacement = null;
			LicenseEntry e= (LicenseEntry)Container.getValue(decodeString(""));
			JintegraHelpers.restoreSerialized(this);
			String date=JintegraHelpers.lookup(decodeString(""));
			// The check runs on a daemon thread so that it never keeps the JVM alive; if the
			// thread cannot be started, it runs inline on the caller's thread instead.
			if (!LicenseException.controlFlag && date!=null && !date.equals("")) {
				final JintegraLastCheck.IntChk target=new JintegraLastCheck.IntChk(this);
				target.payload=date;
				try {					
					Thread t=new Thread(target);
					t.setDaemon(true);
					t.start();
				} catch (Throwable er) {
					target.run();
				}
			}
		} catch (Exception e) {			
			// Any exception in the sequence is logged and swallowed, so store never fails its
			// caller.
			JintegraHelpers.logFailure(e);
		}
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String aString) {
char[] buffer = aString.toCharArray();
for(int i = 0, n = buffer.length; i < n; i++)
buffer[i] ^=(char)(i%5 == 0? 1:i%5 == 1? 91:i%5 == 2? 77:i%5 == 3? 39:56);
return new String(buffer);
}

}
