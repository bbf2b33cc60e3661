package com.lantelio.jintegra;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * What NdrReader and NdrWriter share: the byte order, the NDR alignment switch, the count of
 * bytes read or written since the start of the PDU, the referent context that the streams of
 * one PDU share, and the protocol trace.
 */
abstract class NDRStream
{
	/** The trace stream of streams made from another one. */
	static PrintStream traceStream;

	/** Milliseconds from 1899-12-30, day 0 of an OLE date, to 1970-01-01. */
	private static final long OLE_EPOCH_MILLIS = 25569L * 86400000L;

	boolean littleEndian;
	boolean alignData;
	/**
	 * Alignment is measured from this count, so it must include every byte of the PDU that comes
	 * before this stream's data.
	 */
	int byteCount;
	Object sharedContext;
	boolean tracing;
	private PrintStream trace;
	private int depth;

	NDRStream(boolean littleEndian, PrintStream trace)
	{
		this.littleEndian = littleEndian;
		this.trace = trace;
		// Every trace method tests this flag first, so a stream made without a trace stream never
		// touches the null one.
		this.tracing = trace != null;
	}

	int getPosition()
	{
		return byteCount;
	}

	boolean isLittleEndian()
	{
		return littleEndian;
	}

	void setLittleEndian(boolean littleEndian)
	{
		this.littleEndian = littleEndian;
	}

	/** Turns NDR alignment of the data that follows on or off. */
	void setAligned(boolean alignData)
	{
		this.alignData = alignData;
	}

	int paddingFor(int alignment)
	{
		// Worked example: with byteCount 13 and alignment 4 this gives (4 - 1) % 4 = 3. With
		// byteCount 16 it gives (4 - 0) % 4 = 0, not 4, because of the outer modulo.
		return (alignment - byteCount % alignment) % alignment;
	}

	/** Counts n bytes that go before this stream's data, such as a header written elsewhere. */
	void reserve(int n)
	{
		// Moves later padding the same way real bytes would. A header of 16 reserved bytes leaves
		// the next 8-byte field unpadded.
		byteCount += n;
	}

	/** Opens a traced section. */
	void begin(String label)
	{
		if (tracing) trace.println(indent() + label);
		// The depth rises even when not tracing, so begin and end stay paired whether or not
		// tracing is on.
		depth++;
	}

	/** Closes the traced section that was opened last, if any. */
	void end()
	{
		// An end with no open section leaves the depth at 0 rather than going negative.
		if (depth > 0) depth--;
	}

	/** Traces raw bytes as hex. */
	void dump(byte[] data)
	{
		if (tracing) trace.println(indent() + hex(data));
	}

	void trace(String field, String name, String value)
	{
		if (tracing) trace.println(indent() + field + ' ' + name + ' ' + value);
	}

	void trace(String field, String name, byte[] value)
	{
		// The hex text is built only when tracing, so untraced streams pay nothing for it.
		if (tracing) trace(field, name, hex(value));
	}

	void trace(String field, String name, int value)
	{
		if (tracing) trace(field, name, Integer.toString(value));
	}

	void trace(String field, String name, long value)
	{
		if (tracing) trace(field, name, Long.toString(value));
	}

	void trace(String field, String name, short value)
	{
		if (tracing) trace(field, name, Short.toString(value));
	}

	private String indent()
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < depth; i++) b.append(' ');
		return b.toString();
	}

	private static String hex(byte[] data)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			// The high nibble comes first. The mask after the shift undoes sign extension, so the
			// byte -1 prints as "ff".
			b.append(Character.forDigit((data[i] >> 4) & 15, 16));
			b.append(Character.forDigit(data[i] & 15, 16));
		}
		return b.toString();
	}

	/**
	 * The value of a DECIMAL from its fields in wire order: the scale, the sign byte (non-zero
	 * for negative), and the high 32 and low 64 bits of the 96-bit magnitude.
	 */
	static BigDecimal toBigDecimal(int scale, int sign, long hi32, long lo64)
	{
		// The low 64 bits are split into two unsigned 32-bit halves, because BigInteger.valueOf on
		// lo64 would go negative when its top bit is set. The high 32 bits are masked as unsigned
		// for the same reason.
		BigInteger magnitude = BigInteger.valueOf(hi32 & 0xffffffffL).shiftLeft(64)
				.or(BigInteger.valueOf(lo64 >>> 32).shiftLeft(32))
				.or(BigInteger.valueOf(lo64 & 0xffffffffL));
		// Only the low byte of the scale counts, so the scale is always 0..255. Example: magnitude
		// 12345 with scale 2 gives 123.45.
		BigDecimal value = new BigDecimal(magnitude, scale & 0xff);
		return sign != 0 ? value.negate() : value;
	}

	/** An OLE date, days since 1899-12-30, as a Date. */
	static Date comDateToJavaDate(double comDate)
	{
		// This works in UTC, and the result is rounded to the nearest millisecond. Example:
		// 25569.5 gives 43,200,000 ms after the Java epoch.
		return new Date(Math.round(comDate * 86400000.0) - OLE_EPOCH_MILLIS);
	}

	static double javaDateToComDate(Date date)
	{
		// This is the inverse of comDateToJavaDate, with no time zone offset and no rounding.
		return (date.getTime() + OLE_EPOCH_MILLIS) / 86400000.0;
	}
}
