/*
 * Decodes NDR-encoded values from an InputStream: integers of 1, 2, 4 and 8 bytes, floats,
 * doubles, dates, decimals, UUIDs and several string layouts. The readers that take bytes from
 * input add what they consume to byteCount, and align uses that running count to skip padding, so
 * a read that bypasses byteCount would shift every later alignment. When alignData is set,
 * readShort, readUnsignedShort, readInt and readLong pad to their own size first. Byte order
 * follows littleEndian, but when Dispatch.flowFlag is set the little-endian branch of the 2-, 4-
 * and 8-byte integer readers and of unpackUnsignedInt assembles bytes big-endian instead.
 * Composite readers such as readBstr, readDecimal and readWideCountedString bracket their fields
 * with begin/end and are built from the primitive readers.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

/** ndr入力ストリームから読み出し
 */
final class NdrReader extends NDRStream
{

	/**
	 * Source of every byte except in readUtf, which reads from the DataInput it is given.
	 */
	private InputStream input;
	/**
	 * Debug label, set only by the four-argument constructor; readers made by forBytes leave it
	 * null.
	 */
	String name;

	/** デバッグ用の名前を返す。
	 */
	String getName()
	{
		return name;
	}

	/** バッファからのこのデコードパスの複製を返す。
	 */
	NdrReader forBytes(byte[] buf)
	{
		ByteArrayInputStream n = new ByteArrayInputStream(buf);
		// The copy starts with its own byteCount, so alignment inside buf is measured from the
		// start of buf, not from the parent stream's position.
		NdrReader nIn = new NdrReader(littleEndian, n, NDRStream.traceStream);
		nIn.sharedContext = sharedContext;

		return nIn;
	}


	NdrReader(boolean littleEndian, InputStream input, PrintStream debugger)
	{
		super(littleEndian, debugger);
		this.input = input;
		this.littleEndian = littleEndian;
	}



	NdrReader(boolean littleEndian, InputStream input, PrintStream debugger, String s)
	{
		super(littleEndian, debugger);
		this.input = input;
		this.littleEndian = littleEndian;
		this.name = s;        // debug用情報
	}

	/** Reads a BSTR as NdrWriter.writeBstr writes it; null where its byte count is 0xFFFFFFFF. */
	String readBstr(String name) throws IOException
	{
		begin(name);
		// The first 32-bit value is read only to move past it; the second is the byte count and
		// the third the character count.
		readLong(null, null);
		long byteLength = readLong(null, null);
		int length = (int)readLong(null, null);
		// readLong returns the four bytes unsigned, so an all-ones field is 4294967295, which
		// matches 0xFFFFFFFFL and gives null without reading any characters.
		String s = byteLength == 0xFFFFFFFFL ? null : readWideFixedString(name, length);
		end();
		return s;
	}

	final int available() throws IOException
	{
		return input.available();
	}

	final void align(int n) throws IOException
	{
		// Padding is the distance to the next multiple of n; for example byteCount 6 and n 4 gives
		// r 2, so 2 bytes are read and discarded and the count becomes 8.
		int r = byteCount % n;
		if(r != 0)
		{
			int j = n - r;
			if(j != 0)
			{
				// Reading through readBytes, not skipping, keeps byteCount in step with the
				// padding consumed.
				readBytes(new byte[j], decode(""));
			}
		}
	}

	Uuid readUuid(String field, String name) throws IOException
	{
		if(alignData)
		{
			align(4);
		}

		// Uuid takes this reader and pulls its fields from it, so the 4-byte alignment above has
		// to come first.
		Uuid u = new Uuid(this);
		if(tracing)
		{
			trace(field,name, u.toString());
		}
		return u;
	}

	BigDecimal readDecimal(String name) throws IOException
	{
		begin(decode("") + name);
		if(alignData)
		{
			align(8);
		}
		// Field layout read in order: 16-bit sign, one scale byte, one further byte, a 32-bit low
		// part and a 64-bit high part aligned to 8.
		short sign = readShort(decode(""), decode(""));
		int scale = readByte(decode(""), decode(""));
		int unused = readByte(decode(""), decode(""));
		long lo = readLong(decode(""), decode(""));
		long hi = readAlignedHyper(decode(""), decode(""));

		Log.log(3, decode("")+sign);
		Log.log(3, decode("")+scale);
		Log.log(3, decode("")+unused);
		Log.log(3, decode("")+lo);
		Log.log(3, decode("")+hi);

		end();
		// Only scale, the second byte and the two magnitude parts are passed on; sign is logged
		// but not given to toBigDecimal.
		return NDRStream.toBigDecimal(scale, unused, lo, hi);
	}

	String readFixedString(int len, String name) throws IOException
	{
		if(len < 0)
		{
			// A negative length is rejected before the array is allocated.
			throw new IOException();
		}
		byte data[] = new byte[len];
		readBytes(data, null);
		// Bytes are turned into characters with the platform default charset, unlike readRaw,
		// which fixes ISO-8859-1.
		String s = new String(data);

		if(tracing) {trace(decode(""), name, s);}

		return s;
	}

	final void readBytes(byte[] buf, String name) throws IOException
	{
		readBytesFully(buf, 0, buf.length, name);
	}

	/** Reads n raw bytes (aligned to 4 where they are 4 or more), as 8-bit characters. */
	String readRaw(int n, String name) throws IOException
	{
		if(alignData && n >= 4)
		{
			align(4);
		}
		byte[] b = new byte[n];
		readBytes(b, name);
		// ISO-8859-1 maps each byte 0-255 to the character with the same value, so the result has
		// exactly n characters.
		return new String(b, "ISO-8859-1");
	}

	final void readBytesFully(byte[] buf, int off, int len, String name) throws IOException
	{
		int n = 0, count;

		while(n < len)
		{
			// InputStream.read may return fewer bytes than asked, so the loop repeats until len
			// bytes have arrived; -1 before then ends with EOFException.
			if((count = input.read(buf, off + n, len - n)) < 0)
			{
				throw new EOFException();
			}
			n += count;
		}
		byteCount += len;

		// The traced bytes are copied out so only the requested slice of buf is passed to trace.
		if(tracing && name != null)
		{
			byte[] b = new byte[len];
			System.arraycopy(buf, off, b, 0, len);
			trace(decode(""), name, b);
		}
	}

	final boolean readBoolean() throws IOException
	{
		if(alignData)
		{
			align(1);
		}
		int ch = input.read();
		if(ch < 0)
		{
			throw new EOFException();
		}
		byteCount++;
		return (ch != 0);
	}

	final int readInt(String field, String name) throws IOException
	{
		if(alignData)
		{
			align(4);
		}

		InputStream in = input;
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		// OR-ing the four results is negative only if some read returned -1, so one test catches
		// end of stream at any of the four bytes.
		if((ch1 | ch2 | ch3 | ch4) < 0)
		{
			throw new EOFException();
		}
		int v;
		if(littleEndian)
		{
			// Shifting the high byte into bit 24 can wrap into the sign bit, so FF FF FF FF
			// decodes to -1 here, unlike readLong.
			v = ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
			if(Dispatch.flowFlag)
			{
				v = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
			}
		}
		else
		{
			v = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
		}

		byteCount += 4;
		trace(field, name, v);

		return v;
	}

	final short readShort(String field, String name) throws IOException
	{
		if(alignData)
		{
			align(2);
		}

		InputStream in = input;
		int b1 = in.read();
		int b2 = in.read();
		if((b1 | b2) < 0)
		{
			throw new EOFException();
		}
		short v;
		if(littleEndian)
		{
			// The cast to short keeps the sign of bit 15, so bytes FF 7F little-endian give 0x7FFF
			// and 00 80 give -32768.
			v = (short)((b1 << 0) + (b2 << 8));
			if(Dispatch.flowFlag)
			{
				v = (short)((b1 << 8) + (b2 << 0));
			}
		}
		else
		{
			v = (short)((b1 << 8) + (b2 << 0));
		}

		byteCount += 2;
		trace(field, name, v);

		return v;
	}

	final float readFloat() throws IOException
	{
		return Float.intBitsToFloat(readInt(null, null));
	}

	final int readByte(String field, String name) throws IOException
	{
		int ch = input.read();
		if(ch < 0)
		{
			throw new EOFException();
		}
		byteCount++;
		trace(field, name, ch);
		// Returns the byte sign-extended, so 0xFF becomes -1; readUnsignedByte returns 255 for the
		// same byte.
		return (byte)ch;
	}

	/**
	 * Reads two bytes with no alignment and no Dispatch.flowFlag check, and does not trace.
	 */
	final char readChar() throws IOException
	{
		InputStream in = input;
		int ch1 = in.read();
		int ch2 = in.read();
		if((ch1 | ch2) < 0)
		{
			throw new EOFException();
		}
		byteCount += 2;
		if(littleEndian)
		{
			return (char)((ch2 << 8) + (ch1 << 0));
		}
		else
		{
			return (char)((ch1 << 8) + (ch2 << 0));
		}
	}

	final long readLong(String field, String name) throws IOException
	{
		if(alignData)
		{
			align(4);
		}

		InputStream in = input;
		// Holding each byte in a long keeps the assembled value unsigned in the range 0 to
		// 4294967295.
		long ch1 = in.read();
		long ch2 = in.read();
		long ch3 = in.read();
		long ch4 = in.read();
		if((ch1 | ch2 | ch3 | ch4) < 0)
		{
			throw new EOFException();
		}
		long l;

		if(littleEndian)
		{
			l = ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
			if(Dispatch.flowFlag)
			{
				l = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
			}
		}
		else
		{
			l = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
		}

		byteCount += 4;
		trace(field, name, l);
		return l;
	}

	final int readUnsignedShort(String field, String name) throws IOException
	{
		if(alignData)
		{
			align(2);
		}

		InputStream in = input;
		int b1 = in.read();
		int b2 = in.read();
		if((b1 | b2) < 0)
		{
			throw new EOFException();
		}
		int v;
		if(littleEndian)
		{
			v = ((b2 << 8) + (b1 << 0));
			if(Dispatch.flowFlag)
			{
				v = ((b1 << 8) + (b2 << 0));
			}
		}
		else
		{
			v = ((b1 << 8) + (b2 << 0));
		}

		byteCount += 2;
		trace(field, name, v);

		return v;
	}

	final int readUnsignedByte(String field, String name) throws IOException
	{
		int ch = input.read();
		if(ch < 0)
		{
			throw new EOFException();
		}
		byteCount++;
		trace(field, name, ch);
		return (ch);
	}

	final String readUtf(DataInput di) throws IOException
	{
		// Decodes the modified UTF-8 that DataInput.readUTF reads: a 16-bit byte count, then one-,
		// two- or three-byte sequences; utflen is the number of encoded bytes, not characters.
		int utflen = di.readUnsignedShort();
		char[] str = new char[utflen];
		int c, char2, char3;
		int count = 0;
		int strlen = 0;

		for(;;)
		{
			if(count >= utflen)
			{
				return new String(str, 0, strlen);
			}
			c = di.readUnsignedByte();
			switch(c >> 4)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7: // 0xxxxxxx
					count++;
					str[strlen++] = (char)c;
					break;
				case 12:
				case 13:
					count += 2;  // 110x xxxx   10xx xxxx
					if(count > utflen)
					{
						throw new UTFDataFormatException();
					}
					char2 = di.readUnsignedByte();
					if((char2 & 0xC0) != 0x80)
					{
						throw new UTFDataFormatException();
					}
					// For example bytes C3 A9 give ((0x03) << 6) | 0x29 = 0xE9.
					str[strlen++] = (char)(((c & 0x1F) << 6)|(char2 & 0x3F));
					break;
				case 14:
					count += 3;  // 1110 xxxx  10xx xxxx  10xx xxxx
					if(count > utflen)
					{
						throw new UTFDataFormatException();
					}
					char2 = di.readUnsignedByte();
					char3 = di.readUnsignedByte();
					if((char2 & 0xC0) != 0x80 || (char3 & 0xC0) != 0x80)
					{
						throw new UTFDataFormatException();
					}
					str[strlen++] = (char)(((c & 0x0F) << 12)|((char2 & 0x3F) << 6)|((char3 & 0x3F) << 0));
					break;
				default:  // 10xx xxxx,  1111 xxxx
					throw new UTFDataFormatException();
			}
		}
	}

	final int skipBytes(int n) throws IOException
	{
		int total = 0;

		while(total < n)
		{
			// skip may move fewer bytes than asked or none; when it moves none, one byte is read
			// instead so that end of stream still raises EOFException rather than looping forever.
			int skipped = (int)input.skip(n - total);
			if(skipped <= 0)
			{
				if(input.read() < 0)
				{
					throw new EOFException();
				}
				skipped = 1;
			}
			total += skipped;
		}
		byteCount += n;
		return n;
	}

	/**
	 * Applies the same byte-order rules as readLong to four bytes of buf starting at i, so i + 3
	 * must be inside buf.
	 */
	static long unpackUnsignedInt(boolean endian, byte[] buf, int i)
	{
		long b1 = buf[i + 0] & 0xFF;
		long b2 = buf[i + 1] & 0xFF;
		long b3 = buf[i + 2] & 0xFF;
		long b4 = buf[i + 3] & 0xFF;
		long l;

		if(endian)
		{
			l = ((b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0));
			if(Dispatch.flowFlag)
			{
				l = ((b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0));
			}
		}
		else
		{
			l = ((b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0));
		}
		return l;
	}

	String readWideCountedString(String name) throws IOException
	{
		begin(decode(""));

		StringBuffer b = new StringBuffer();

		// The first of three 32-bit values gives the number of 16-bit characters that follow; the
		// other two are read and discarded.
		long len = readLong(decode(""), decode(""));
		readLong(decode(""), decode(""));
		readLong(decode(""), decode(""));
		for(int i = 0; i < len; i++)
		{
			b.append((char)readUnsignedShort(null, null));
		}

		trace(decode(""), name, b.toString());
		end();

		return b.toString();
	}

	String readStringZ(String name) throws IOException
	{
		begin(decode(""));

		StringBuffer b = new StringBuffer();


		// Bytes are read from input directly until a zero byte, so byteCount has to be brought up
		// to date by hand below.
		int ch = input.read();
		while(ch != 0)
		{
			if(ch < 0)
			{
				throw new EOFException();
			}
			b.append((char)ch);
			ch = input.read();
		}
		// the characters and the terminator
		byteCount += b.length() + 1;

		trace(decode(""), name, b.toString());
		end();
		return b.toString();
	}

	String readWideStringZ(String name) throws IOException
	{
		StringBuffer b = new StringBuffer();

		// Each character is a 16-bit unit read with readUnsignedShort, so 2-byte alignment applies
		// when alignData is set, and reading stops at the first zero unit.
		int ch = readUnsignedShort(null, null);
		while(ch != 0)
		{
			b.append((char)ch);
			ch = readUnsignedShort(null, null);
		}

		trace(decode(""), name, b.toString());

		return b.toString();
	}

	String readWideFixedString(String s, int length) throws IOException
	{
		StringBuffer b = new StringBuffer();

		for(int i = 0; i < length; i++)
		{
			b.append((char)readUnsignedShort(null, null));
		}

		trace(decode(""), s, b.toString());
		return b.toString();
	}

	long readHyper(String field, String name) throws IOException
	{
		InputStream in = input;
		long ch1 = in.read();
		long ch2 = in.read();
		long ch3 = in.read();
		long ch4 = in.read();
		long ch5 = in.read();
		long ch6 = in.read();
		long ch7 = in.read();
		long ch8 = in.read();
		if((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0)
		{
			throw new EOFException();
		}
		long l;

		if(littleEndian)
		{
			l = ((ch8 << 56) +
					(ch7 << 48) +
					(ch6 << 40) +
					(ch5 << 32) +
					(ch4 << 24) +
					(ch3 << 16) +
					(ch2 << 8) +
					(ch1 << 0));
			if(Dispatch.flowFlag)
			{
				l = ((ch1 << 56) +
						(ch2 << 48) +
						(ch3 << 40) +
						(ch4 << 32) +
						(ch5 << 24) +
						(ch6 << 16) +
						(ch7 << 8) +
						(ch8 << 0));
			}
		}
		else
		{
			l = ((ch1 << 56) +
					(ch2 << 48) +
					(ch3 << 40) +
					(ch4 << 32) +
					(ch5 << 24) +
					(ch6 << 16) +
					(ch7 << 8) +
					(ch8 << 0));
		}

		byteCount += 8;

		trace(field, name, l);
		return l;
	}

	long readAlignedHyper(String Field, String name) throws IOException
	{
		// Aligns to 8 whether or not alignData is set, while readHyper itself never aligns.
		align(8);
		return readHyper(Field, name);
	}

	final float readFloatLogged(String field, String name) throws IOException
	{
		float f = Float.intBitsToFloat(readInt(null, null));

		trace(field, name, f+"");
		return f;
	}

	final double readDoubleLogged(String field, String name) throws IOException
	{
		double d = Double.longBitsToDouble(readAlignedHyper(null, null));

		trace(field, name, d+"");
		return d;
	}

	final Date readDate(String name) throws IOException
	{
		// The value is an 8-byte double aligned to 8, turned into a Date by
		// NDRStream.comDateToJavaDate.
		Date date =  NDRStream.comDateToJavaDate(readDoubleLogged(null, null));

		trace(decode(""), name, date.toString());

		return date;
	}

	/**
	 * Each character is XOR-ed with one of five constants chosen by its index modulo 5, so
	 * applying it twice returns the input.
	 */
	private static String decode(String s)
	{
		char[] o = s.toCharArray();
		int i = 0, l = o.length;
		while(i < l)
		{
			char c = o[i];
			int m = i % 5;
			switch(m)
			{
				case 0:
					m = 61;
					break;
				case 1:
					m = 17;
					break;
				case 2:
					m = 110;
					break;
				case 3:
					m = 11;
					break;
				default:
					m = 33;
			}
			c = (char)(c ^ m);
			o[i++] = c;
		}
		return new String(o);
	}
}
