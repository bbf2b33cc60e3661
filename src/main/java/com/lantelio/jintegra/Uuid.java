/*
 * Creates, prints, parses and encodes UUIDs held either as interned lowercase text or as numeric
 * fields (32-bit time-low, two 16-bit values, two clock-sequence bytes, six node bytes). Text is
 * built lazily and cached by toString, and fields are parsed lazily from text in writeTo, so
 * either form can exist first. The no-argument constructor builds a value from the current
 * millisecond time, a shared wrapping sequence counter and a node taken from the local host
 * address at class load. Equality and hashing both rest on the cached text, so every constructor
 * sets it, directly or through toString.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

/**
 * Represents a UUID, held either in its textual form or as its separate fields.
 */
@SuppressWarnings({ "all" })
public final class Uuid
{
  private long timeLow;
  private int timeMid;
  private int timeHighAndVersion;
  private int clockSeqHigh;
  private int clockSeqLow;
  // Stays null only for a Uuid built from text; writeTo treats null as the signal to parse the
  // fields from text first.
  private int[] node = null;
  // Always the hashCode of the text form, so two Uuids with equal text hash alike whichever
  // constructor built them.
  private int hashValue;

  // Shared by every Uuid from the no-argument constructor; toString tests for this exact array by
  // reference to reuse the precomputed localSuffix.
  private static int[] localNode = new int[6];
  private static String localSuffix;
  private static Object sequenceLock = new Object();
  // Guarded by sequenceLock; supplies the 14-bit clock sequence for generated Uuids.
  private static int sequence = 0;

  // Cached textual form, interned so that equals can compare references.
  private String text = null;

  private static int parseHexPart(String s, int start, int end)
  {
    return Integer.parseInt(s.substring(start, end), 16);
  }

  static
  {
    byte[] mac = null;
    try
    {
      // An IPv4 address yields 4 bytes, so the last two localNode entries then stay zero.
      mac = InetAddress.getLocalHost().getAddress();
    }
    catch (Throwable t)
    {
      Log.logWarning(Messages.translate(
            Messages.CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS, t));
      // With no usable address a warning is logged and six random bytes stand in, so class loading
      // still succeeds.
      mac = new byte[localNode.length];
      new Random().nextBytes(mac);
    }
    // Copies at most six bytes, masking each to an unsigned value from 0 to 255.
    for (int i=0; i<mac.length && i<6; i++)
    {
      localNode[i] = (0xff & mac[i]);
    }
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<localNode.length; i++)
    {
      buf.append(((localNode[i]<0x10)? "" : ""));
      buf.append(Integer.toHexString(0xff & localNode[i]));
    }
    localSuffix = buf.toString();
  }

  /**
   * Construct a Uuid from a string, as obtained by {@link Uuid#toString}.
   * @param s Uuid in the textual form <i>xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx</i>
   * (8 hex digits designating the 4 bytes of {@link #timeLow}, 4 hex digits
   * designating the 2 bytes of {@link #timeMid}, 4 hex digits designating the
   * 2 bytes of {@link #timeHighAndVersion}, 2 hex digits designating the byte
   * of {@link #clockSeqHigh}, 2 hex digits designating the byte of
   * {@link #clockSeqLow}, and 12 hex digits designating the 6 bytes of
   * {@link #node}).
   */
  public Uuid(String s)
  {
    // Lowercasing and interning make textual variants that differ only in case share one reference
    // for equals; the fields are parsed later by writeTo.
    this.text = s.toLowerCase().intern();
    this.hashValue = text.hashCode();
  }

  /**
   * Deserialize a Uuid.
   */
  Uuid(NdrReader rd) throws IOException
  {
    timeLow = rd.readLong(null, null);
    timeMid = rd.readUnsignedShort(null, null);
    timeHighAndVersion = rd.readUnsignedShort(null, null);
    clockSeqHigh = rd.readUnsignedByte(null, null);
    clockSeqLow = rd.readUnsignedByte(null, null);
    byte[] data = new byte[6];
    rd.readBytes(data, null);
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    node = new int[6];
    // Reading from a byte array stream turns each signed byte into an unsigned 0 to 255 value.
    for (int i=0; i<6; i++) node[i] = bais.read();

    // toString builds and caches text here, which equals needs.
    hashValue = toString().hashCode();
  }

  /**
   * Deserialize a Uuid.
   */
  Uuid(DataInputStream dis) throws IOException
  {
    timeLow = dis.readLong();
    timeMid = dis.readShort();
    timeHighAndVersion = dis.readShort();
    clockSeqHigh = dis.readByte();
    clockSeqLow = dis.readByte();
    node = new int[6];
    for (int i=0; i<6; i++) node[i] = dis.read();

    hashValue = toString().hashCode();
  }

  /**
   * Create the encoded array of bytes for the uuid given in textual form;
   * the bytes could be used as input for {@link #Uuid(NdrReader)}.
   */
  static byte[] fromStringBytes(String s) throws IOException
  {
    return new Uuid(s).toBytes();
  }

  /**
   * Cached result of {@link #toBytes}.
   */
  byte[] encodedBytes;

  // Encodes once through writeTo and returns the same cached array on later calls.
  byte[] toBytes() throws IOException
  {
    if (encodedBytes==null)
    {
      NdrWriter w = new NdrWriter(true, null);
      writeTo(w);
      encodedBytes = w.getBytes();
    }
    return encodedBytes;
  }

  /**
   * Create a Uuid using a current time in milliseconds
   * and a node value derived from IP address of the
   * current machine.
   */
  public Uuid()
  {
    long tim = System.currentTimeMillis();
    int seq = 0;
    synchronized (sequenceLock)
    {
      // Values run from 0 to 0x3fff; after 0x3fff the counter restarts at 1, so 0 appears only on
      // the first call.
      if (sequence>=0x4000) sequence = 1;
      seq = sequence++;
    }
    // The millisecond time is split by bit range: bits 0-31 become timeLow, bits 32-47 timeMid and
    // bits 48-59 timeHighAndVersion, whose top nibble is then set to 1.
    timeLow = (tim & 0x00000000ffffffffL);
    timeMid = (int)((tim >>> 32) & 0x000000000000ffffL);
    timeHighAndVersion = (int)((tim >>> 48) & 0x0000000000000fffL);
    timeHighAndVersion = timeHighAndVersion | 0x1000;
    // For seq 0x1234, clockSeqLow is 0x34 and clockSeqHigh is (0x12 & 0x3f) | 0x80 = 0x92, the
    // high bit marking the variant.
    clockSeqLow = (seq & 0xff);
    clockSeqHigh = (seq >>> 8) & 0x3f;
    clockSeqHigh |= 0x80;
    node = localNode;
    hashValue = toString().hashCode();
  }

  /**
   * Return the string representation of the uuid,
   * in the format expected by the default {@link #Uuid(String)} constructor.
   */
  public String oldToString()
  {
    // Returns the cached text if present; otherwise it pads each field by inserting a prefix
    // chosen by its hex digit count, then caches and interns the result.
    if (text!=null) return text;
    StringBuffer buf = new StringBuffer(36);
    StringBuffer v1 = new StringBuffer(Long.toHexString(timeLow));

	switch(v1.length())
	{
		case 7:
			v1.insert(0, ""); 
			break;
		case 6:
			v1.insert(0, decodeString(""));
			break;
		case 5:
			v1.insert(0, decodeString(""));
			break;
		case 4:
			v1.insert(0, decodeString(""));
			break;
		case 3:
			v1.insert(0, decodeString(""));
			break;
		case 2:
			v1.insert(0, decodeString(""));
			break;
		case 1:	
			v1.insert(0, decodeString(""));
			break;
		default:
			break;
	}
	buf.append(v1 + "");
    StringBuffer v2 = new StringBuffer(Integer.toHexString(timeMid));
	
	switch(v2.length())
	{
		case 3:		
			v2.insert(0, "");
			break;
		case 2:
			v2.insert(0, decodeString(""));
			break;
		case 1:
			v2.insert(0, decodeString(""));
			break;
		default:
			break;	
	}	
    buf.append(v2 + "");
    StringBuffer v3 = new StringBuffer(Integer.toHexString(timeHighAndVersion));
	
	switch(v3.length())
	{
		case 3:		
			v3.insert(0, "");
			break;
		case 2:
			v3.insert(0, decodeString(""));
			break;
		case 1:
			v3.insert(0, decodeString(""));
			break;
		default:
			break;	
	}	
    buf.append(v3 + "");
    StringBuffer v4 = new StringBuffer(Integer.toHexString(clockSeqHigh));
    if (v4.length()==1) v4.insert(0, "");
    buf.append(v4);
    StringBuffer v5 = new StringBuffer(Integer.toHexString(clockSeqLow));
    if (v5.length()==1) v5.insert(0, "");
    buf.append(v5 + "");
    if (node==localNode) buf.append(localSuffix); else
    {
      for (int i=0; i<node.length; i++)
      {
        buf.append(((node[i]<0x10)? "" : ""));
        buf.append(Integer.toHexString(0xff & node[i]));
      }
    }
    text = buf.toString().intern();
    return text;
  }

  public String toString()
  {
    if (text!=null) return text;
    // Set from configuration at class load; selects the older formatting path.
    if (useLegacyFormat) return oldToString();
    // Template of 36 characters with dashes at indexes 8, 13, 18 and 23; each field's hex digits
    // are right-aligned into its zero-filled group, e.g. timeMid 0x1a copies "1a" to index
    // 13-2=11, giving "001a".
    char[] buf = {'0','0','0','0','0','0','0','0','-','0','0','0','0','-','0','0','0','0','-',
        '0','0','0','0','-','0','0','0','0','0','0','0','0','0','0','0','0'};
    char[] v1 = Long.toHexString(timeLow).toCharArray();
    System.arraycopy(v1, 0, buf, 8-v1.length, v1.length);
    char[] v2 = Integer.toHexString(timeMid).toCharArray();
    System.arraycopy(v2, 0, buf, 13-v2.length, v2.length);
    char[] v3 = Integer.toHexString(timeHighAndVersion).toCharArray();
    System.arraycopy(v3, 0, buf, 18-v3.length, v3.length);
    char[] v4 = Integer.toHexString(clockSeqHigh).toCharArray();
    System.arraycopy(v4, 0, buf, 21-v4.length, v4.length);
    char[] v5 = Integer.toHexString(clockSeqLow).toCharArray();
    System.arraycopy(v5, 0, buf, 23-v5.length, v5.length);

    // The node digits always start at index 24, after the last dash.
    if (node==localNode)
    {
       char[] v6 = localSuffix.toCharArray();
       System.arraycopy(v6, 0, buf, 24, v6.length);
    }
    else
    {
      StringBuffer nodeText = new StringBuffer();
      for (int i=0; i<node.length; i++)
      {
        nodeText.append(((node[i]<0x10)? "" : ""));
        nodeText.append(Integer.toHexString(0xff & node[i]));
      }
      char[] v6 = nodeText.toString().toCharArray();
      System.arraycopy(v6, 0, buf, 24, v6.length);
    }
    // Interned so that equals, which compares references, matches Uuids with the same text.
    text = new String(buf).intern();
    return text;
  }

  final void writeTo(NdrWriter wr) throws IOException
  {
    // Parses the 36-character text by fixed positions; both clock bytes come from the fourth group
    // (19-21 and 21-23). Text not in that layout throws from substring or parsing.
    if (node==null)
    {
      timeLow = Long.valueOf(text.substring(0, 8), 16);
      timeMid = parseHexPart(text, 9, 13);
      timeHighAndVersion = parseHexPart(text, 14, 18);
      clockSeqHigh = parseHexPart(text, 19, 21);
      clockSeqLow = parseHexPart(text, 21, 23);
      node = new int[6];
      for (int i=0; i<node.length; i++)
      {
        node[i] = parseHexPart(text, 24+2*i, 24+2*i+2);
      }
    }
    // Field order here defines the encoded layout that the NdrReader constructor reads back.
    wr.writeUnsignedInt(timeLow, null, null);
    wr.writeShortField(timeMid, null, null);
    wr.writeShortField(timeHighAndVersion, null, null);
    wr.writeByteField(clockSeqHigh, null, null);
    wr.writeByteField(clockSeqLow, null, null);
    for (int i=0; i<node.length; i++)
    {
      wr.writeByteField(node[i], null, null);
    }
  }

  public int hashCode() { return hashValue; }

  // Relies on text being interned and already set, which every constructor ensures.
  public boolean equals(Object o) { return o instanceof Uuid && ((Uuid)o).text==text; }



	// XORs each character with one of five constants chosen by its index modulo 5; applying it
	// twice restores the input.
	private static String decodeString(String input)
	{
		char[] output = input.toCharArray();
		int len = output.length;
		for (int i =0; i<len; i++) 
		{
			switch (i % 5) 
			{
				case 0:
				output [i] = (char) (output [i] ^ 19);
				break;
				case 1:
				output [i] = (char) (output [i] ^ 52);
				break;
				case 2:
				output [i] = (char) (output [i] ^ 26);
				break;
				case 3:
				output [i] = (char) (output [i] ^ 53);
				break;
				case 4:
				output [i] = (char) (output [i] ^ 69);
		    	break;
			}
		}
		return new String(output);
	}
	static boolean useLegacyFormat = false;		 
	// Static initializers run in textual order, so this assignment replaces the false set just
	// above it.
	static 
	{
		useLegacyFormat = com.lantelio.jintegra.ConfigSettings.isLegacyUuidFormat(); 
	}
}
