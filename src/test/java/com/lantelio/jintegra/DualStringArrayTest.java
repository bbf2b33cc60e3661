package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DualStringArrayTest {
	/** Little-endian u16 units, as a DUALSTRINGARRAY is made of. */
	static byte[] units(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			out.write(s.charAt(i) & 0xff);
			out.write(s.charAt(i) >>> 8);
		}
		return out.toByteArray();
	}

	@Test
	void readsTheBindingsOfAProtocolEncodedArray() throws Exception {
		String strings = "\u0007127.0.0.1[4321]\0\0";
		String security = "\n\uffff\0\0\0\0\0";
		byte[] bytes = units((char) (strings.length() + security.length()) + "" + (char) strings.length() + strings + security);
		NdrReader r = NdrCodecTest.reader(bytes);
		DualStringArray dsa = new DualStringArray(r);
		assertEquals("127.0.0.1[4321]", dsa.getAddress());
		assertEquals(bytes.length, r.getPosition());
		assertEquals(bytes.length / 2, dsa.byteLength());
	}

	@Test
	void writesItsCountsAndTowerIdAsShorts() throws Exception {
		DualStringArray dsa = new DualStringArray();
		dsa.addStringBinding(DualStringArray.NETWORK_ADDRESS_TYPE, "h");
		dsa.addSecurityBinding(10, 0xffff, "");
		NdrWriter w = new NdrWriter(true, null);
		dsa.write(w);
		// 3 units of the string binding and its end, 3 of the security binding and its end
		assertArrayEquals(units("\u0008\u0004\u0007h"), Arrays.copyOf(w.getBytes(), 8));
	}
}
