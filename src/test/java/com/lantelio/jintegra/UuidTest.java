package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UuidTest {
	@Test
	void textToNdrAndBackGivesTheSameUuid() throws Exception {
		Uuid uuid = new Uuid("12345678-9ABC-DEF0-1234-56789abcdef0");
		byte[] bytes = uuid.toBytes();
		// time fields little-endian, clock sequence and node in order
		assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12, (byte) 0xbc, (byte) 0x9a, (byte) 0xf0, (byte) 0xde,
				0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc, (byte) 0xde, (byte) 0xf0}, bytes);
		// Reading the NDR bytes back has to undo the little-endian swap of the time fields, or the
		// two UUIDs would differ.
		Uuid read = new Uuid(NdrCodecTest.reader(bytes));
		// The hex digits come back in lower case though some were given in upper case, and
		// equality still holds.
		assertEquals("12345678-9abc-def0-1234-56789abcdef0", read.toString());
		assertEquals(uuid, read);
	}

	@Test
	void aGeneratedUuidHasTheTextualForm() {
		// The 1 opening the third group is the version digit of a time-based UUID.
		assertTrue(new Uuid().toString().matches("[0-9a-f]{8}-[0-9a-f]{4}-1[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
	}
}
