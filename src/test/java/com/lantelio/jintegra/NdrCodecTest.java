package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class NdrCodecTest {
	static NdrReader reader(byte[] bytes) {
		return new NdrReader(true, new ByteArrayInputStream(bytes), null);
	}

	@Test
	void eachPrimitiveKeepsItsWidthAndByteOrder() throws Exception {
		NdrWriter w = new NdrWriter(true, null);
		w.writeByte(0xfe, null, null);
		w.writeShort(0xabcd, null, null);
		w.writeUnsignedInt(0xfedcba98L, null, null);
		w.writeInt(-2, null, null);
		w.writeLong(0x0102030405060708L, null, null);
		w.writeFloat(1.5f, null, null);
		assertEquals(1 + 2 + 4 + 4 + 8 + 4, w.getPosition());
		byte[] bytes = w.getBytes();
		assertArrayEquals(new byte[] {(byte) 0xfe, (byte) 0xcd, (byte) 0xab, (byte) 0x98, (byte) 0xba, (byte) 0xdc, (byte) 0xfe}, java.util.Arrays.copyOf(bytes, 7));

		NdrReader r = reader(bytes);
		assertEquals(0xfe, r.readUnsignedByte(null, null));
		assertEquals(0xabcd, r.readUnsignedShort(null, null));
		assertEquals(0xfedcba98L, r.readLong(null, null));
		assertEquals(-2, r.readInt(null, null));
		assertEquals(0x0102030405060708L, r.readHyper(null, null));
		assertEquals(1.5f, r.readFloatLogged(null, null));
		assertEquals(bytes.length, r.getPosition());
	}

	@Test
	void alignedDataIsPaddedToTheWidthOfTheNextField() throws Exception {
		NdrWriter w = new NdrWriter(true, null);
		w.setAligned(true);
		w.writeByte(1, null, null);
		w.writeShort(2, null, null);
		w.writeByte(3, null, null);
		w.writeUnsignedInt(4L, null, null);
		w.writeByte(5, null, null);
		w.writeAlignedLong(6L, null, null);
		w.writeDouble(7.25, null, null);
		assertEquals(32, w.getPosition());

		NdrReader r = reader(w.getBytes());
		r.setAligned(true);
		assertEquals(1, r.readUnsignedByte(null, null));
		assertEquals(2, r.readUnsignedShort(null, null));
		assertEquals(2 + 2, r.getPosition());
		assertEquals(3, r.readUnsignedByte(null, null));
		assertEquals(4L, r.readLong(null, null));
		assertEquals(12, r.getPosition());
		assertEquals(5, r.readUnsignedByte(null, null));
		assertEquals(6L, r.readAlignedHyper(null, null));
		assertEquals(7.25, r.readDoubleLogged(null, null));
		assertEquals(32, r.getPosition());
	}

	@Test
	void stringsRoundTrip() throws Exception {
		NdrWriter w = new NdrWriter(true, null);
		w.writeWideString("wide\0", null);
		w.writeBstr("counted", null);
		w.writeBstr(null, null);
		w.writeRawString("ascii", null);
		w.writeWideString("fixed", null);

		NdrReader r = reader(w.getBytes());
		assertEquals("wide", r.readWideStringZ(null));
		assertEquals("counted", r.readBstr(null));
		assertNull(r.readBstr(null));
		assertEquals("ascii", r.readFixedString(5, null));
		assertEquals("fixed", r.readWideFixedString(null, 5));
		assertEquals(w.getPosition(), r.getPosition());
	}

	@Test
	void decimalsAndDatesRoundTrip() throws Exception {
		BigDecimal[] decimals = {new BigDecimal("-12345678901234567890.1234"), new BigDecimal("0.5"), new BigDecimal("79228162514264337593543950335")};
		Date date = new Date(946684800000L);
		NdrWriter w = new NdrWriter(true, null);
		for (int i = 0; i < decimals.length; i++) w.writeDecimal(decimals[i], null);
		w.writeDate(date, null);

		NdrReader r = reader(w.getBytes());
		for (int i = 0; i < decimals.length; i++) assertEquals(decimals[i], r.readDecimal(null));
		assertEquals(date, r.readDate(null));
		assertEquals(36526.0, NDRStream.javaDateToComDate(date)); // 2000-01-01
	}

	@Test
	void aDecimalWithANegativeScaleABooleanACharAndAZeroTerminatedStringReadAsWritten() throws Exception {
		NdrWriter w = new NdrWriter(true, null);
		w.writeDecimal(new BigDecimal("1E+2"), null);
		assertEquals(0, new BigDecimal("100").compareTo(reader(w.getBytes()).readDecimal(null)));

		NdrReader r = reader(new byte[] {9, 0, 0x41, 0x00, 'a', 'b', 0, 0, 7, 0, 0, 0});
		r.setAligned(true);
		assertEquals(9, r.readUnsignedByte(null, null));
		assertFalse(r.readBoolean());
		assertEquals('A', r.readChar());
		assertEquals("ab", r.readStringZ(null));
		assertEquals(7, r.readInt(null, null));
	}

	@Test
	void faultBodyCarriesTheStatus() throws Exception {
		NdrWriter w = new NdrWriter(true, null);
		new HResultException(0x80070005L).writeTo(w);
		assertEquals(16, w.getPosition());
		assertEquals(0x80070005L, new HResultException(reader(w.getBytes())).getCode());
	}

	public static class Pt {
		public int x, y;
	}

	/** Out parameters through Marshaller and back: a structure by value (type 29), a null wide string, an int. */
	@Test
	void outParamsRoundTrip() throws Exception {
		Param[] fields = { new Param("x", 3, 0, 4, null, null), new Param("y", 3, 0, 4, null, null) };
		fields[0].field = Pt.class.getField("x");
		fields[1].field = Pt.class.getField("y");
		new StructDesc(Pt.class, fields);
		Param pt = new Param("pt", 29, 4, 8, Pt.class, null);
		pt.assocKind = 1;
		MemberDesc desc = new MemberDesc("m", null, new Param[] { pt, new Param("s", 31, 4, 4, null, null), new Param("n", 3, 4, 4, null, null) });
		Pt value = new Pt();
		value.x = 3;
		value.y = 4;
		Marshaller m = new Marshaller(desc);
		m.args = new Object[] { new Object[] { value }, new Object[] { null }, new Object[] { 7 } };
		NdrWriter w = new NdrWriter(true, null);
		w.setAligned(true);
		m.writeReturn(w, null);
		NdrReader r = reader(w.getBytes());
		r.setAligned(true);
		r.reserve(8);
		m.args = new Object[3];
		m.readResults(r);
		assertEquals(4, ((Pt) ((Object[]) m.args[0])[0]).y);
		assertEquals("", ((Object[]) m.args[1])[0]);
		assertEquals(7, ((Object[]) m.args[2])[0]);
	}
}
