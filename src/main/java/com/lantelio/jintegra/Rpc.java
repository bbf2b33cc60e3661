/*
 * Runs one COM remote call over a ConnectionContext: a subclass supplies the opnum, the operation
 * name and the parameter marshalling, and invoke turns these into request fragments and parses the
 * reply. invoke marshals the parameters into requestData, and a subclass's writeParams calls
 * writeRequest there (as UnAdvise does), which enters the causality context and stores the
 * returned uuid in interfaceUuid. The data is then split into fragments sized by the connection,
 * each with its own header and an optional auth trailer. Unless isMultiPacket is true, invoke
 * waits for the reply frames, rejects faults, joins the stub data into responseData and passes it
 * to readParams, which can use readResponse.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Superclass for all COM rpc handlers.
 */
abstract class Rpc implements RpcMarker {
  /** Connection used to invoke the RPC */
  ConnectionContext connection;
  /** COM version major */
  int majorVersion = 0;
  /** COM version minor */
  int minorVersion = 0;
  /** Interface uuid, replaced by the causality context when the request is written */
  Uuid interfaceUuid = null;
  /** Last error */
  AutomationException error;
  /** Causality cookie */
  long cookie;

  /** Marshalled request stub data */
  private byte [] requestData;

  /** Response data */
  private byte [] responseData;

  /**
   * Request header length in front of the stub data, without an object uuid.
   */
  private static int headerLength;
  /**
   * Fragment lengths are padded to a multiple of this value only when the connection has an auth
   * trailer.
   */
  private static int alignment = 16;

  static {
     // Computed once when the class loads, from a value of the common header object plus 8 bytes.
     IRpcCommonHeader header = (IRpcCommonHeader)InternalInstanciator.getObj(
       new CommonHeaderFactory());
     headerLength = 8 + header.getValue(21);
  }

  /**
   * Get last error, if any.
   */
  AutomationException getError() {
        return error;
  }


  /**
   * Set interface uuid.
   */
  void setInterfaceUuid(Uuid uuid) {
    this.interfaceUuid = uuid;
  } 

  /**
   * Set interface version.
   */
  void setVersion(int major, int minor) {
    this.majorVersion = major;
    this.minorVersion = minor;
  }

  abstract int getOpnum();
  abstract String getOperationName();
  abstract void writeParams(NdrWriter out) throws IOException;
  abstract void readParams(NdrReader in) throws IOException;

  /**
   * Write the common request block.
   */
  final void writeRequest(NdrWriter out)
         throws IOException
  {
    // setVersion must be called before the request is written; a major version of 0 means it never
    // was.
    if (majorVersion == 0) {
      throw new RuntimeException(Messages.COM_VERSION_NOT_INITIALIZED_IN_RPC);
    }

    out.begin(lookupString(""));
    out.begin(lookupString(""));

    out.writeShortField(majorVersion, lookupString(""), lookupString(""));
    out.writeShortField(minorVersion, lookupString(""), lookupString(""));

    out.end();

    // Two zero unsigned ints follow the version pair and precede the causality uuid.
    out.writeUnsignedInt(0L, lookupString(""), lookupString(""));
    out.writeUnsignedInt(0L, lookupString(""), lookupString(""));

    // cache this one, used when leaving the causality context
    interfaceUuid = CausalityContext.enter(cookie, getOperationName());
    out.writeUuid(interfaceUuid, lookupString(""));

    // A final zero unsigned int closes the block opened by the first begin call.
    out.writeUnsignedInt(0L, lookupString(""), lookupString(""));
    out.end();
  }

  /**
   * Write auth verifier, if configured on connection.
   */
  private final void writeAuth(ConnectionContext con, NdrWriter out)
         throws IOException
  {
    // Connections without authentication get no trailer, which matches invoke reserving 0 auth
    // bytes for them.
    if (con.getAuth() instanceof NullAuth) return;

    out.setLittleEndian(true);  // true, little endian

    out.begin(lookupString(""));

    long ctxVal = con.getAuthContextId();

    // pad to the alignment and remember how many bytes that took
    int padStart = out.getPosition();
    out.writePadding(alignment);
    int padLen = out.getPosition() - padStart;

    // Four single-byte fields follow, and the third one carries the measured pad length; for
    // example, a writer at position 36 padded to 48 writes 12.
    out.writeByteField(10, lookupString(""), lookupString(""));
    out.writeByteField(2, lookupString(""), lookupString(""));
    out.writeByteField(padLen, lookupString(""), lookupString(""));
    out.writeByteField(0, lookupString(""), lookupString(""));

    out.writeUnsignedInt(ctxVal, lookupString(""), lookupString(""));

    {
      byte [] dummy = new byte [16];  // always 16 bytes long
      // Only the first byte of the 16-byte field is set; the rest stay zero.
      dummy [0] = 1;
      out.writeBytes(dummy, 0, dummy.length, lookupString(""));
    }
    out.end();
  }

   /**
    * Read the common response block. Error information found in it is
    * turned into the last error.
    */
   void readResponse(NdrReader in) throws IOException {
                 in.begin(lookupString(""));

                 // The first long is read and discarded.
                 in.readLong(lookupString(""), lookupString(""));

                 // A nonzero long means a block of entries follows; with zero the method only
                 // closes the outer block.
                 if (in.readLong(lookupString(""), lookupString("")) != 0L) {
                   in.begin(lookupString(""));

                   // count drives the loop below, so a count of 0 reads no entries.
                   long count = in.readLong(lookupString(""), lookupString(""));
                   in.readLong(lookupString(""), lookupString(""));

                   for (int i = 0; i < count; i++) {
                          in.begin(lookupString(""));
                          in.align(8);

                          // Only the first entry carries its own uuid; every later one is compared
                          // as NULL_UUID.
                          Uuid uuid = (i == 0) ? in.readUuid(lookupString(""), lookupString("")) : ComConstants.NULL_UUID;
                          long size = in.readLong(lookupString(""), lookupString(""));
                          Uuid typeUuid = in.readUuid(lookupString(""), lookupString(""));
                          Log.log(3, new StringBuffer().
                                  append(lookupString("")).
                                  append(uuid).
                                  append(lookupString("")).
                                  append(typeUuid).toString());

                          // An entry whose type uuid is ERR_UUID3 and whose own uuid is one of the
                          // three listed values holds error data: its bytes are read into a buffer
                          // and decoded into the last error. Any other entry has one more long
                          // before its payload, and the payload is read and thrown away.
                          if ((uuid.equals(ComConstants.ERR_UUID1) || uuid.equals(ComConstants.ERR_UUID2)
                               || uuid.equals(ComConstants.NULL_UUID))
                              && typeUuid.equals(ComConstants.ERR_UUID3)) {
                                 // error information: decode it into the last error
                                 checkBlockSize(size);
                                 byte[] dummy = new byte[(int)size];
                                 in.readBytes(dummy, null);
                                 readFault(in, dummy);
                          } else {
                                 in.readLong(lookupString(""), lookupString(""));
                                 checkBlockSize(size);
                                 in.readBytes(new byte[(int)size], lookupString(""));
                          }
                          in.end();
                   }
                   in.align(8);
                   in.end();
                 }
                 in.end();

   }

   /**
    * Reject a block size that cannot fit in the received response.
    */
   private void checkBlockSize(long size) throws IOException {
                 // Before a response has been stored, responseData is null and the only bound is
                 // Integer.MAX_VALUE, which still keeps the later int cast non-negative.
                 long limit = (responseData != null) ? responseData.length : Integer.MAX_VALUE;
                 if (size < 0 || size > limit) {
                   throw new IOException("Invalid block size in response: " + size);
                 }
   }

   void readFault(NdrReader in, byte[] data) throws IOException {
                 // The fault bytes are parsed by a separate reader, so the position of the outer
                 // reader is not moved by StdObjRef.
                 NdrReader der2 = in.forBytes(data);  // create a new sub reader
                 der2.setLittleEndian(true);
                 StdObjRef objref = new StdObjRef(false, false, der2);
                 // skip the residue
                 der2.readBytes( new byte[ data.length - der2.getPosition() ], lookupString(""));
        error = objref.getAutomationException();
   }



  /**
   * Subclasses return true to register the call as pending instead of waiting here for its
   * response.
   */
  boolean isMultiPacket() {  return false;  }
  byte [] getRequestData() {  return requestData; }
  byte [] getResponseData() {  return responseData; }

  /**
   * The cookie parameter, not the field, decides whether the causality context is left in the
   * finally block.
   */
  void invoke(ConnectionContext con, Uuid objectUuid, long cookie, Uuid iid)
                throws IOException
  {
    // The caller must have marked the connection as in use; the finally block then releases it.
    if (!con.inUse) {
        throw new RuntimeException(Messages.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);
    }

    try {
      this.connection = con;
      this.cookie = cookie;
      // The connection is bound to the interface before any writer is made, and the context id
      // written in each fragment is looked up for the same iid.
      con.bind(iid);

      NdrWriter out = con.newWriter();
      out.setLittleEndian(true);
      // The 16-byte difference between the two sizes matches the object uuid, which is also added
      // to stubDataStart below.
      out.reserve((null == objectUuid) ? 24 : 40);
      writeParams(out);

      this.requestData = out.getBytes();

      Vector<byte[]> frames = new Vector<byte[]>();

      // split the data into fragments no larger than the connection allows
      int maxReqSize = con.getMaxFragmentSize();
      int stubDataStart = headerLength;
      if (null != objectUuid) stubDataStart += 16;
      // 24 bytes are set aside for the auth trailer that writeAuth appends when the connection is
      // authenticated.
      int authStart = (con.getAuth() instanceof NullAuth) ? 0 : 24;
      maxReqSize = maxReqSize - stubDataStart - authStart;
      // authenticated fragments are kept aligned
      if (authStart != 0) {
       int pad = alignment - ((maxReqSize + stubDataStart) % alignment);
       maxReqSize -= (pad == alignment) ? 0 : pad;
      }

      boolean firstFrame = true;
      int stubDataOffset = 0;

      // A single call id is taken before the loop, so every fragment of this request shares it.
      long callId = con.nextCallId();
      Log.log(2, new StringBuffer().
              append(lookupString("")).
              append(getOperationName()).
              append(lookupString("")).
              append(callId).append(lookupString("")).
              append(objectUuid).toString());

      while (stubDataOffset < requestData.length) {
        // calc fragment + aligned lengths
        int left = requestData.length - stubDataOffset;
        // Each fragment carries at most maxReqSize stub bytes, and lastFrame becomes true once the
        // remainder fits.
        int frameStubDataLen = (left > maxReqSize) ? maxReqSize : left;
        int frameFragLen = frameStubDataLen;
        frameFragLen += stubDataStart + authStart;
        if (authStart != 0) {
          // The fragment length is rounded up to the next multiple of alignment; for example, 100
          // bytes of stub data and header get a pad of 12, giving 112.
          int pad = alignment - ((frameStubDataLen + stubDataStart) % alignment);
          frameFragLen += (pad == alignment) ? 0 : pad;
        }
        boolean lastFrame = (left <= maxReqSize);

        // a request sent as a single fragment is not logged here
        if (!firstFrame || !lastFrame) {
          if (firstFrame) {
            Log.log(3, new StringBuffer().append(lookupString("")).
                                          append(getOperationName()).
                                          append(lookupString("")).
                                          append(callId).toString());
          } else if (lastFrame) {
            Log.log(3, new StringBuffer().append(lookupString("")).
                                          append(getOperationName()).
                                          append(lookupString("")).
                                          append(callId).toString());
          } else {
            Log.log(3, new StringBuffer().append(lookupString("")).
                                          append(getOperationName()).
                                          append(lookupString("")).
                                          append(callId).toString());
          } /* endif */
        } /* endif */

        int frag = 0;
        IRpcCommonHeader commonHeader = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        // The flags are ORed together, so a request sent as one fragment has both the
        // first-fragment and last-fragment bits.
        if (firstFrame) frag |= commonHeader.getValue(24);
        if (lastFrame) frag |= commonHeader.getValue(25);
        if (null != objectUuid)  frag |= commonHeader.getValue(27);
        firstFrame = false;

        RpcHeader rh = new RpcHeader(commonHeader.getValue(0),
                                         frag,
                                         callId,
                                         frameFragLen,
                                         (con.getAuth() instanceof NullAuth ? 0 : 16)
                                         );
        out = con.newWriter();
        rh.write(out);
        // Each fragment repeats the full request length, not only the length of its own slice.
        out.writeUnsignedInt(requestData.length, lookupString(""), lookupString(""));
        out.writeShortField(con.getContextId(iid), lookupString(""), lookupString(""));
        out.writeShortField(getOpnum(), lookupString(""), lookupString(""));

        if (null != objectUuid) {
          out.writeUuid(objectUuid, lookupString(""));
        } /* endif */
        // stubDataOffset advances by each slice, which ends the loop once all requestData is sent.
        out.writeBytes(requestData, stubDataOffset, frameStubDataLen, null);
        stubDataOffset += frameStubDataLen;

        out.setLittleEndian(true);  // true, little endian
        writeAuth(con, out);
        con.send(out.getBytes());
        out.dump(out.getBytes());

      }

      if (isMultiPacket()) {
        con.addPendingCall(new Long(callId));
      } else {
        // wait for the response fragments of this call
        Vector dunionFrames = con.waitForResponse(new Long(callId));
        // Only the first frame's header is checked for type and endianness; the other frames
        // contribute only their stub bytes.
        byte [] b = (byte[])dunionFrames.firstElement();
        NdrReader in = con.newReader(b);

        boolean littleEndian = in.isLittleEndian();

        RpcHeader rhin = new RpcHeader(in);

        // confirm we can handle this frame or fault
        IRpcCommonHeader commonHeader = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        // Any packet type other than the expected response is an error: a fault becomes an
        // AutomationException with its code, and anything else becomes a RuntimeException.
        if (rhin.getPacketType() != commonHeader.getValue(1)) {
            // check if remote server has returned a fault
            if (rhin.getPacketType() == commonHeader.getValue(2) ) {
                HResultException ex = new HResultException(in);
                out.dump(b);
                Object[] args = {Long.toString(ex.getCode()), getOperationName(), Long.toString(callId)};
                Log.error(Messages.translate(Messages.RPC_FAULT_RECEIVED, args));
                throw new AutomationException(ex.getCode(), Messages.INVOKE);
            } else {
                Object[] args = {getOperationName(), Long.toString(callId), Integer.toString(rhin.getPacketType())};
                Log.error(Messages.translate(Messages.RPC_PROTOCOL_ERROR, args));
                throw new RuntimeException(Messages.translate(Messages.EXPECTED_RESPONSE_BUT_GOT, Integer.toString(rhin.getPacketType())));
            } /* endif */
        } /* endif */
        Log.log(2, new StringBuffer().append(lookupString("")).
                                               append(getOperationName()).
                                               append(lookupString("")).
                                               append(callId).toString());

        // read allocation hint
        int readTotalSize = (int)in.readLong(lookupString(""), lookupString(""));

        in.readShort(lookupString(""), lookupString(""));
        in.readByte(lookupString(""), lookupString(""));
        in.readByte(lookupString(""), lookupString(""));

        // bytes of each fragment that are not stub data: 24 byte header plus any auth trailer
        int respStubDataStart = rhin.getAuthLength();
        if (0 != respStubDataStart) {
          respStubDataStart += 8;
        }
        respStubDataStart += 24;

        // the allocation hint is only used when it matches the received fragments
        int receivedStubSize = 0;
        for (Enumeration e = dunionFrames.elements(); e.hasMoreElements();) {
         byte [] frame = (byte[])e.nextElement();
         receivedStubSize += Math.max(0, frame.length - respStubDataStart);
        } /* end-for */
        // A negative hint or one larger than the bytes actually received is replaced, since it
        // only sizes the buffer.
        if (readTotalSize < 0 || readTotalSize > receivedStubSize) {
          readTotalSize = receivedStubSize;
        }

        // copy the stub data of all fragments into a response byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream(readTotalSize);
        for (Enumeration e = dunionFrames.elements(); e.hasMoreElements();) {
         b = (byte[])e.nextElement();
         // Copying starts at byte 24 and skips the auth trailer at the end, because its length is
         // subtracted from the frame length.
         baos.write(b, 24, b.length - respStubDataStart);
        } /* end-for */

        responseData = baos.toByteArray();
        out.dump(responseData);

        NdrReader dun = con.newStubReader(responseData, littleEndian);
        // The stub reader is forced to little endian after construction, whatever the first frame
        // reported.
        dun.setLittleEndian(true);
        readParams(dun);

      } /* endif */

    } finally {
      // interfaceUuid is non-null only if writeRequest ran, so a failure before that skips leaving
      // the context, while the connection is still released on every path.
      if (cookie != 0 && interfaceUuid != null) {
        CausalityContext.leave(cookie, getOperationName(), interfaceUuid);
      }
      ConnectionContext.release(con);
    } /* end-try */
  }

  /**
   * Each character is XORed with one of five keys chosen by its position modulo 5, so applying the
   * routine twice returns the input.
   */
  private static String lookupString(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int pos = 0; pos < length; pos++) {
      char c = chars[pos];
      int key;
      switch (pos % 5) {
      case 0:
        key = 101;
        break;
      case 1:
        key = 24;
        break;
      case 2:
        key = 120;
        break;
      case 3:
        key = 120;
        break;
      default:
        key = 109;
        break;
      }
      chars[pos] = (char)(c ^ key);
    }
    return new String(chars);
  }
}
