/*
 * Keeps static tables of exported COM stubs, keyed by numeric id, by interface UUID and by the
 * Java object they wrap, and answers remote reference-management requests against them.
 * marshalObject turns a Java object into a StdObjRef in one of three ways: it reuses a reference
 * the object already carries, asks for a native thunk in native mode, or finds or creates a
 * ComStub through createEntry, which an optional export checker can veto. remQueryInterface,
 * remAddRef and remRelease read an NDR request, resolve each IPID through the UUID table and write
 * per-entry results. Constructing an instance stores the connection bindings in static state and
 * schedules a repeating task that ages entries and then discards proxies whose zero-count time has
 * passed.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The global registry of objects which have been made available for 
 * DCOM access.
 */
class ObjectProxyRegistry{


  /**
   * Keys are boxed Longs; putEntryById and removeEntryById box the primitive id, so getEntryById
   * finds a stub only when it is given a Long of equal value.
   */
  private static Hashtable entriesById = new Hashtable();

  /**
   * Keyed by IPID; the three Rem* handlers resolve incoming requests only through this table.
   */
  private static Hashtable entriesByUuid = new Hashtable();

  /**
   * Generated once at class load; getIpid and getExporterIpid both return this same UUID rather
   * than a per-stub value.
   */
  private static Uuid localUuid = new Uuid();

  /** 
   * The start time of the application in milliseconds, as obtained from
   * System.currentTimeMillis().
   */
  private static long startTime = System.currentTimeMillis();

  private int pendingCount;

  private static volatile int generation;

  /**
   * Captured at class initialization; createEntry asks it for the current thread context.
   */
  private static Executor executor = Dispatch.getExecutor();

  /**
   * Set once the license check has passed.
   */
  private static boolean licensed = false;

  /**
    * Class to check permission to export objects.
    */
  private static ObjectExportChecker exportChecker = null;
  /** 
    * The connection passed to the constructor.
    */
  private static DualStringArray connection;



  /** The table of locally exported objects, keyed by the exported object.
   */
  static JHashtable exportedObjects = new JHashtable();


  static String describeStats() {
    return decodeString("")
      + entriesById.size() +
      decodeString("")
      + entriesByUuid.size();
  }


  /** Checks the name of the given class and marks the registry as licensed.
   * @param clazz The class whose name is checked.
   */
  protected static synchronized void verifyClass(Class clazz) {
    // Throws LicenseException unless the class name starts with a fixed prefix; licensed is set
    // only when the check passes.
    if(!clazz.getName().startsWith(decodeString(""))) {
      throw new LicenseException(decodeString(""));

    }
    licensed = true;
  }

  /**
   * Print out the sizes of the entry tables.
   * @param out The print stream on which the counts should be printed.
   *
   */
  static void dumpCounts(java.io.PrintStream out) {
    out.println(decodeString("") + entriesById.size());
    out.println(decodeString(""
                             ) + entriesByUuid.size());
  }

  /**
   * Set the export checker to a given instance.
   * @param obj The <CODE>ObjectExportChecker</CODE> object able to check permission
   * to export objects.
   * @exception SecurityException If there is already an instance installed.
   */
  static synchronized void setExportChecker(ObjectExportChecker obj) throws SecurityException {
    // Once a non-null checker is installed it cannot be replaced, but a first call with null
    // leaves the slot empty, so a later call still succeeds.
    if (exportChecker != null) {
      throw new SecurityException(Messages.OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED);
    }
    exportChecker = obj;
  }

  static void logTables() {
    Log.log (3, decodeString(
                                      "") +
             entriesById);
    Log.log(3,
            decodeString(""
                         )
            + entriesByUuid);
  }

 /**
  * A null reference resolves to null instead of being dereferenced.
  */
 static Object resolveObjRef(StdObjRef ref) {
   return ref == null ? null : ref.resolve();
  }

  static long getStartTime() {
    return startTime;
  }

static void putEntryByUuid(Uuid uuid, ComStub entry) {
    entriesByUuid.put(uuid, entry);
  }

static void putEntryById(long id, ComStub entry) {
    entriesById.put(new Long(id), entry);
  }

static void removeEntryByUuid(Uuid uuid) {
    entriesByUuid.remove(uuid);
  }

static void removeEntryById(long id) {
    entriesById.remove(new Long(id));
  }

  static Uuid getLocalUuid() {
    return localUuid;
  }

 static ComStub getEntryByUuid(Uuid uuid) {
    return (ComStub)entriesByUuid.get(uuid);
  }

static ComStub getEntryById(Long id) {
    return (ComStub)entriesById.get(id);
  }

  /**
   * Unlike the Object overload below, this never consults native mode; it only reads the IPID
   * table.
   */
  static ComStub lookup(Uuid ipid) {
    return getEntryByUuid(ipid);
  }

  static ObjectProxy lookup(Object target) {
    return findProxy(target);
  }

  /**
   * The Long is passed straight through, so it must equal the boxed key used by putEntryById.
   */
  static ComStub getStub(Long oid) {
    return getEntryById(oid);
  }

  static long getOxid() {
    return OxidResolver.localOxid;
  }

  static Uuid getIpid() {
    return getLocalUuid();
  }

  static Uuid getExporterIpid() {
    return getLocalUuid();
  }

  /**
   * Returns whatever the most recently constructed instance stored, or null if none has been
   * constructed.
   */
  static DualStringArray getBindings() {
    return getConnection();
  }

 static DualStringArray getConnection() {
   return connection;
 }



 /**
  * Writes the static connection, so a second instance replaces the bindings every caller sees, and
  * each construction schedules another repeating task.
  */
 ObjectProxyRegistry (DualStringArray connection) {
   ObjectProxyRegistry.connection = connection;

    Log.log(2,
	    decodeString(""
			 )
            + connection + decodeString(
	    ""
			 ) +
            startTime);
    // age idle exported objects and release delayed references, every ping period
    Dispatch.getExecutor().executeRepeatedly(new Executable() {
      // Runs on every tick; aging comes first so the release pass sees the times it just updated.
      public void execute() {
        ageEntries();
        releaseIdleProxies();
      }
    }, ComConstants.PONG_SLEEP_INTERVAL_MILLIS);
    }

  /**
   * Builds an aligned NdrWriter over out and hands it, with the request, to
   * RequestHandler.dispatch; the reply is produced by the handler, not here.
   */
  void scheduleCall(RpcConnection conn, NdrReader buf,
		    int methodNumber, long callId,
		    int contextId, Uuid ipid, Uuid causalityId,
		    int authLength, CallerCredentials cc,
		    PrintStream out) {
    NdrWriter ndr = new NdrWriter(true, out);
    ndr.setAligned(true);
    RequestHandler.dispatch(new RequestHandler(this, conn, buf, ndr,
					       methodNumber, callId,
					       contextId, ipid, causalityId,
					       authLength, cc));
  }

  /**
   * Reads the target IPID, two longs that are discarded and a count of interface UUIDs; then, for
   * a known IPID, writes one result slot per requested interface plus an overall status.
   */
  void remQueryInterface(NdrReader buf, NdrWriter ndr)
    throws IOException {
    boolean debug =
       Dispatch.debugMode;
    buf.begin(decodeString(""));
    Uuid ipid = buf.readUuid(decodeString(""
                                   ),
                      decodeString(""
                                   ));
    buf.readLong(decodeString(""
                       ),
          decodeString(""
                       ));
    int requestedInterfaceCount = buf.readInt(
    decodeString(""
                 ),
      decodeString(""
		   ));
    buf.readLong(decodeString(""
                         ),
            decodeString(""
			 ));
    // A negative count is rejected before any allocation happens.
    if (requestedInterfaceCount < 0) {
      throw new IOException("Invalid interface count: " + requestedInterfaceCount);
    }
    // Starts empty and grows only as UUIDs are actually read, so a huge claimed count cannot force
    // a large allocation up front.
    Uuid[] requestedInterfaces = new Uuid[0];

    for (int i = 0; i < requestedInterfaceCount; i++) {
      // Growth doubles the array and caps it at the count: for a count of 5 the length goes 1, 2,
      // 4, 5.
      if (i == requestedInterfaces.length) {
        requestedInterfaces = growUuids(requestedInterfaces, requestedInterfaceCount);
      }
	  requestedInterfaces[i] = buf.readUuid(decodeString(""
					       ),
	  decodeString(""
			 ) + i + "");
    }

    buf.end();

    ndr.begin(decodeString(""
                       ));
     ndr.begin(decodeString(""
                       ));

    ComStub entry = getEntryByUuid(ipid);

      if (
	      !debug
	      ) {
	// Writes a referent id and the interface count, then one slot per requested interface, in
	// request order.
	if (entry != null) {
	  Log.log(2, decodeString(
                                            "")
		  + entry);

	  ndr.writeUnsignedInt(ndr.nextReferentId(), decodeString(""
					   ),
				decodeString(""));
	  // We write the number of interfaces.
	  ndr.writeUnsignedInt(requestedInterfaceCount, decodeString(""
					   ),
				decodeString(""));

	  boolean allFailed = true;
	  boolean allSucceeded = true;

	  for (int i = 0; i < requestedInterfaceCount; i++) {
	    Uuid reqIf = requestedInterfaces[i];
	    StdObjRef objRef = entry.getInterfaceRef(reqIf);

	    // An unknown IID still gets a slot, carrying the no-interface status and zeroed fields, so
	    // the caller receives one entry per requested interface.
	    if (objRef == null) {
	      Log.log(1, 
		      Messages.translate(
	    Messages.IREM_UNKNOWN_IID_NOT_SUPPORTED,
					 new Object[] {ipid,
						       entry,
						       reqIf}));

	      ndr.writeUnsignedInt(0x80004002L, decodeString(
					      ""
					), decodeString(
                                                                      "")
		        );
	      // Pads the stream before the zeroed fields and the null UUID that follow the status.
	      ndr.writePadding(8);
	      ndr.writeUnsignedInt(
	      0L, decodeString(
                           ""
			   ), decodeString(
                                           ""
					   ));

	      ndr.writeUnsignedInt(0L, decodeString(
                                 ""
				 ), decodeString(
                                                 ""
						 ));
	      ndr.writeAlignedLong(0L, decodeString(
                           ""
			   ), decodeString(
                                            ""
					    ));
	      ndr.writeAlignedLong(0L, decodeString(
                                ""
				), decodeString(
                                                ""
						));
	      ndr.writeUuid(ComConstants.NULL_UUID,
			      decodeString(""
					  ));
	      allSucceeded = false;
	    } else {
	      Log.log(3, decodeString(""
						   )
		      + objRef.toLogString());
	      // A found interface gets a zero status and a referent id, and its reference body is then
	      // written by objRef.writeTo.
	      ndr.writeUnsignedInt(0L, decodeString(""
					),
			      decodeString(""
					   ));
	      ndr.writeUnsignedInt(ndr.nextReferentId(), decodeString(""
					   ),
				decodeString(""));
	      objRef.writeTo(ndr);
	      allFailed = false;
	    }
	  }

	  // S_OK if every interface was found, E_NOINTERFACE if none was,
	  // S_FALSE otherwise.
	  long errCode = 1;
	  // For example, with three interfaces requested and two found, both flags are false and the
	  // status stays 1.
	  if (allSucceeded) {
	    errCode = 0;
	  } else if (allFailed) {
	    errCode = 0x80004002L;
	  }

	  ndr.writeUnsignedInt(errCode, decodeString(""
				  ), decodeString(""
						)
	      );

	  // Closes, in reverse order, the two sections opened before the lookup.
	  ndr.end();
	  ndr.end();
	  return;
	}

	// For an unknown IPID, no per-interface slots are written; the reply holds only a zero
	// followed by a fixed failure code.
	Log.log(1,
		Messages.translate(
	Messages.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID,
		   decodeString(""), ipid));

	ndr.writeUnsignedInt(0L, decodeString(""
				      ),
			    decodeString(""
					 ));
	ndr.writeUnsignedInt(0x80010114L, decodeString(""
					),
			    decodeString(""
					 ));
	ndr.end();
	ndr.end();
      }
  }

  /**
   * Reads a count and then, for each entry, an IPID, a reference count and an ignored long; it
   * adds references to known stubs and replies with the count, one status per entry and a trailing
   * zero.
   */
  void remAddRef(NdrReader buf, NdrWriter ndr)
    throws IOException {
        boolean debug =
       Dispatch.debugMode;

    buf.begin(decodeString(""));
    int count = buf.readInt(decodeString(""),
	       decodeString(""
			    ));
    buf.readLong(decodeString(""),
			decodeString(""
				     ));
    // The same lazy, capped growth as in remQueryInterface keeps a hostile count from allocating
    // up front.
    if (count < 0) {
      throw new IOException("Invalid reference count: " + count);
    }
    long[] err = new long[0];

    Log.log(2, decodeString(
	    ""
					     ) +
          count + decodeString("" ));
    for (int j = 0; j < count; j++) {
      if (j == err.length) {
        // After the loop err.length equals count, because growth never exceeds count and every
        // index below count is filled.
        err = growLongs(err, count);
      }
	  buf.begin(
      decodeString(
                   ""
		  ) + j + "");
      Uuid ipid = buf.readUuid(decodeString(""
					      ),
				 decodeString(""
					      ));
      long refVal = buf.readLong(
      decodeString(""
		   ),
	 decodeString(""
		      ));
    buf.readLong(
      decodeString(""
		   ),
	 decodeString(""
		      ));

    ComStub entry = getEntryByUuid(ipid);

    if (entry != null) {
        Log.log(3, decodeString(""
						) +
                refVal + decodeString(""
						) + localUuid +
                decodeString(""
						) + entry +
                "");
      err[j] = 0;
      // The 64-bit value read from the request is truncated to an int before it is applied.
      entry.addRef((int)refVal);
      if (debug) {
        Log.log(1, Messages.translate(
            Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID,
					       decodeString(""),
            ipid));
        err[j] = 1;
      }
    } else {
      Log.log(1, Messages.translate(
          Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID,
					     decodeString("")
						     ,
          ipid));
      // An unknown IPID yields status 1 for that entry only; the remaining entries are still
      // processed.
      err[j] = 1;
    }
    buf.end();
      }

    buf.end();

    ndr.begin(decodeString(""));
    // The count is written before the statuses so the reader can size the array.
    ndr.writeUnsignedInt(err.length,
		         decodeString(""
				      ),
	            decodeString(""));

    for (int j = 0; j < err.length; j++) {
      ndr.writeUnsignedInt(err[j],
	    decodeString(""
			 ),
		decodeString(""
			     ) +
                 j +
                 "");
    }

    ndr.writeUnsignedInt(0L,
	  decodeString(""
		       ), decodeString(
			                          ""
					  ));

    ndr.end();
  }

  /**
   * Mirrors remAddRef, but releases references instead of adding them, and its reply has no
   * leading count.
   */
  void remRelease(NdrReader buf, NdrWriter ndr)
    throws IOException {
        boolean debug =
       Dispatch.debugMode;
    buf.begin(decodeString(""));
    int count = buf.readInt(decodeString(""),
	       decodeString(""
						));
    buf.readLong(decodeString(""),
			decodeString(""
				     ));
    if (count < 0) {
      throw new IOException("Invalid reference count: " + count);
    }
    long[] err = new long[0];

    Log.log(2, decodeString(""
					     )+
          count + decodeString("" ));
    for (int j = 0; j < count; j++) {
      if (j == err.length) {
        err = growLongs(err, count);
      }
	  buf.begin(
	      decodeString(""
		  ) + j + "");
      Uuid ipid = buf.readUuid(decodeString(""
					      ),
				 decodeString(""
					      ));
      long refVal = buf.readLong(
      decodeString(""
		   ),
	 decodeString(""
		      ));
    buf.readLong(
      decodeString(""
		   ),
	 decodeString(""
		      ));

    ComStub entry = getEntryByUuid(ipid);

    if (entry != null) {
            Log.log(3, decodeString(
                                              ""
                                              ) + refVal +
            decodeString(""
		      ) + ipid +
            decodeString(""
		      ) + entry +
            "");
      err[j] = 0;
          // Releases under the same monitor that marshalObject holds while it looks up or creates
          // an entry, so the two cannot interleave.
          synchronized (exportedObjects) {
            entry.release((int)refVal);

          }

    } else {
      Log.log(1, 
	      Messages.translate(
           Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID,
				 decodeString(""),
				 ipid));
      err[j] = 1;
    }
    buf.end();
      }

    buf.end();

    ndr.begin(decodeString(""));

      if (
	  !debug
	  ) {
	// The statuses follow directly after the section opens, with no element count in front of
	// them.
	for (int j = 0; j < err.length; j++) {
	  ndr.writeUnsignedInt(err[j],
		decodeString(""
		     ),
	        decodeString(""
		     ) + j +
                "");
	}

    ndr.writeUnsignedInt(0L,
	  decodeString("")
          , decodeString(
			                          ""
					  )
	  );
         ndr.end();
      }
  }




  static void removeExported(Object target) {
      exportedObjects.remove(target);
  }

  /**
   * Finds the object proxy for a given Java object. In native mode the
   * native proxy is returned; otherwise the exported entry, if any.
   * @param target The Java object whose proxy is to be found.
   * @return The proxy for the given object, or null if it has not been
   * exported.
   */
  static ObjectProxy findProxy(Object target) {
    // In native mode the exported-object table is bypassed entirely.
    if (Dispatch.isNativeMode()) {
      return NativeObjectProxy.proxyFor(target);
    }
    return (ObjectProxy) exportedObjects.get(target);
  }

  /**
   * Install the proxy for a given Java object within the table of
   * exported objects.
   * @param target The Java object whose proxy is to be installed.
   * @param entry The object proxy corresponding to the given Java
   * object.
   */
  static void putExported(Object target, ComStub entry) {
      // Replaces any stub already registered for the same object.
      exportedObjects.put(target, entry);
  }

  /**
   * Returns an object reference for the given object. Objects that already
   * carry a reference are asked for one directly; in native mode a native
   * thunk is used; otherwise the object is exported through an entry in the
   * table of exported objects.
   */

  static StdObjRef marshalObject(Object object,
              Uuid iid, AuthInfo authInfo)
              throws IOException {

      StdObjRef objRef = null;

      // The checks run in this order, so a RemoteObjRef is asked through its dispatch before the
      // plain Dispatch and StdObjRef cases are tried.
      if (object instanceof RemoteObjRef) {
          objRef = ((RemoteObjRef)object).getJintegraDispatch().getObjRef();
      } else if (object instanceof Dispatch) {
          objRef = ((Dispatch)object).getObjRef();
      } else if (object instanceof StdObjRef) {
          objRef = (StdObjRef)object;
      }

      if (objRef != null) {
          // Any existing reference is re-marshalled for the requested IID without touching the
          // export tables.
          return objRef.marshalFor(iid, authInfo);
      }

      if (Dispatch.isNativeMode()) {
          // A null IID defaults to IDispatch, and a zero thunk pointer makes the method return
          // null.
          if (iid == null) {
              // use IID_IDISPATCH as a default
              iid = ComConstants.IID_IDISPATCH;
          }

          long pcom = NativeObjectProxy.thunkFor(object, iid.toString());
          return (pcom == 0) ? null : new NativeObjRef(iid.toString(), 0, pcom);
      }

      ComStub entry = null;
      try {

	  // Holding the lock across lookup and creation means two threads marshalling the same object
	  // end up with one stub.
	  synchronized (exportedObjects) {
	      Log.log(3, decodeString(
                                                 ""
                                                 )+ object);
	      entry = (ComStub) exportedObjects.get(object);
	      if (entry == null) {
		  entry = createEntry(object);

		  if (Dispatch.debugMode) {
	        entry.addRef(1);
	        Log.log(3, decodeString(
                                                   ""
                                                   ));
	      }
	    } else {
	      // An existing stub gets a temporary reference here, which the finally block gives back.
	      entry.addRef(1);
	      Log.log(3, decodeString(
                                                 ""
                                                 ));
	    }
	  }

	  StdObjRef result;
	  // A null IID yields the stub's standard reference; otherwise the reference is for that
	  // interface.
	  if (iid == null) {
	      result = entry.getStdObjRef();
	  } else {
	      result = entry.getInterfaceRef(iid);
	  }

	  return result;
      } finally {
	  // Runs whenever a stub was obtained, including when building the reference throws.
	  if (entry != null) {
	      entry.release(1L);
	  }
      }
  }

  /**
   * @param target The Java object to be exported.
   */
  private static ComStub createEntry(Object target)
    throws HResultException {

    // When the checker refuses, nothing is registered and an HResultException with a fixed code is
    // thrown.
    if (
 exportChecker != null && !exportChecker.exportAllowed(target)) {
      Log.log(3, decodeString(
                                "")
              + target +
              decodeString(""));

      throw new HResultException(0x8001011BL);
    }


    // The executor's thread context is preferred; the causality UUID is used only when it reports
    // none.
    Object context = executor.getCurrentThreadContext();
    if (context == null) {
      context = CausalityContext.currentUuid();
    }

    ComStub result = new ComStub(target, context);
    // Only the object table is filled here; the id and UUID tables change only through their put
    // and remove methods.
    exportedObjects.put(target, result);

    return result;
  }

  /**
   * Passes the current time to every exported entry whose context is not
   * a Jvm.
   *
   */
  static void ageEntries() {
      boolean debug = 
       Dispatch.debugMode;
      // A single timestamp is taken before the loop, so every entry in the pass sees the same
      // time.
      long currentTime = System.currentTimeMillis();
 
	  Log.log(3, decodeString(""));
	  Enumeration values = exportedObjects.elements();
          
          for (;;) {
	      if (debug || values.hasMoreElements()) {
	      } else {
	          Log.log(3, decodeString(
                                             ""));
		  return;
	      }
	      ComStub entry = (ComStub)values.nextElement();
	      Object obj = entry.getThreadContext();
	      
	      if (
	                     !debug
	             ) {
		  // Outside debug mode, entries whose context is a Jvm are skipped and receive no time.
		  if (obj instanceof Jvm) {
		      continue;
		  }
	      }

	      entry.getIdleTimeout(currentTime);
	      
	  }
      }

  /** Release proxies whose zero-count time has passed.  We synchronize on
   * the proxy while checking and releasing it.
   */
  static void releaseIdleProxies() {
      long currentTime = System.currentTimeMillis();

      Log.log(3, decodeString(""));
      // Every value is cast to ObjectProxy, so the table must hold only proxies.
      Enumeration e = exportedObjects.elements();

      for (;;) {
	  if (e.hasMoreElements()) {
	  } else {
	      break;
	  }
	  ObjectProxy proxy = (ObjectProxy)e.nextElement();
	  
	  synchronized(proxy) {
	      // Zero and -1 never trigger; only a time already passed does, so countZeroTime 1000 with
	      // currentTime 1500 discards the proxy.
	      if ((proxy.countZeroTime != -1L)
		  && (proxy.countZeroTime != 0L)
		  &&(proxy.countZeroTime < currentTime)) {
	      Log.log(3, decodeString(
                                                 ""
                                                 ) +
             proxy);
	      // Setting -1 before discarding marks the proxy as handled, so later passes skip it.
	      proxy.countZeroTime = -1L;
	      proxy.discard();
	        } // if
	    } // synchronized
      }

      Log.log(3, decodeString(""));
  }

  private static Uuid[] growUuids(Uuid[] array, int max) {
    // Math.max(1, ...) lets an empty array grow, and Math.min keeps the new length at or below
    // max.
    Uuid[] larger = new Uuid[Math.min(max, Math.max(1, array.length * 2))];
    System.arraycopy(array, 0, larger, 0, array.length);
    return larger;
  }

  private static long[] growLongs(long[] array, int max) {
    long[] larger = new long[Math.min(max, Math.max(1, array.length * 2))];
    System.arraycopy(array, 0, larger, 0, array.length);
    return larger;
  }

  /**
   * XORs each character with one of five fixed values chosen by its index modulo 5; because XOR is
   * self-inverse, applying the routine twice restores the input, and the output length always
   * equals the input length.
   */
  private static String decodeString(
                                     String string) {
      char[] chars = string.toCharArray();

      int len = chars.length;
      for (int i =           0;
           i < len; i++) {
         char ch = chars[i];
         int j = i % 5;

          int xor;
          if (j == 0) {
              xor =     'v';
          } else if (j == 1) {
              xor =      ':';
          } else if (j == 2) {
              xor =       ((char)27);
          } else if (j == 3) {
              xor =    (char)0x38;
          } else {
              xor =           (char)0x19;
          }
          int ich = ch;
          int res = ich^xor;
          char output = (char)res;
          ch = output;
          chars[i] = ch;
      }
      return new String(chars);
  }
}
