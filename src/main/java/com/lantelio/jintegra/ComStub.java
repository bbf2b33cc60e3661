package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

////////////////////////////////////////////////////////////////////////////////////////////////////
//
// Class:           ComStub
// Purpose:         Handles incoming calls
//
////////////////////////////////////////////////////////////////////////////////////////////////////
final class ComStub extends ObjectProxy
{
	private Hashtable descriptors =  new Hashtable();
	private Hashtable connectionPointHandles = new Hashtable();

	private static long idCounter = System.currentTimeMillis();
	private static Object idLock = new Object();
	private long 		id;

	private Uuid dispatchIid = 		   new Uuid();
	private Uuid containerIid = 	   new Uuid();
	private Uuid errorInfoIid = 	   new Uuid();
	private Uuid unknownIid = 	   new Uuid();
	private Uuid spareIid =		   new Uuid();
	private Uuid enumConnectionsIid = new Uuid();

	long refCount = 0;
	private long lastAccessTime = System.currentTimeMillis();

	int instanceNumber = 0;
	static volatile int instanceCount = 0;

	Throwable lastError = null;

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				addRef
	//	Purpose:			Increments the ref. cnt
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	synchronized void addRef(int cnt)
	{
		refCount += cnt;

		if (countZeroTime != -1)
			countZeroTime = 0;

		Log.log(3, decode("") + refCount + decode("") + this);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				release
	//	Purpose:			Decrements the reference counter and, if 0 then
	//						releases all resources of the stub
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	synchronized void release(long cnt)
	{
		refCount -= cnt;

		Log.log(3, decode("") + refCount + decode("") + this);

		if (refCount == 0)
		{
			Log.log(3, this + decode(""));

		    releaseAll();
		}
		else if (countZeroTime != -1 && refCount == 1 && ObjectProxy.releaseDelay != 0)
		{
			// only the delayed reference is left, schedule its release
			countZeroTime = System.currentTimeMillis() + ObjectProxy.releaseDelay;
		}
	}

   	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				getIdleTimeout
	//	Purpose:			return the number of millis left before
	//						the object needs to release its ref
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	synchronized long getIdleTimeout(long currentTime)
	{
		if (refCount == 0)
			return ComConstants.PONG_SLEEP_INTERVAL_MILLIS;

		Log.log(3, this + decode("") + (currentTime - lastAccessTime) / 1000 + decode(""));

		// are we dead?
		if (lastAccessTime < currentTime - ComConstants.ORPHAN_TIMEOUT_MILLIS)
		{
			Log.log(2, this + decode("") + ComConstants.ORPHAN_TIMEOUT_MINUTES + decode(""));

			// release all resources
		    release(refCount);

		    return ComConstants.PONG_SLEEP_INTERVAL_MILLIS;
		}

		// return the timeout
		return lastAccessTime + ComConstants.ORPHAN_TIMEOUT_MILLIS - currentTime;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Method:				releaseAll
	// Purpose:				Releases the ComStub and all its children
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void releaseAll()
	{
		// dispatch
		if (dispatchIid != null)
			ObjectProxyRegistry.removeEntryByUuid(dispatchIid);

		// handle events
		if (containerIid != null)
			ObjectProxyRegistry.removeEntryByUuid(containerIid);
		if (errorInfoIid != null)
			ObjectProxyRegistry.removeEntryByUuid(errorInfoIid);
		if (unknownIid != null)
			ObjectProxyRegistry.removeEntryByUuid(unknownIid);
		if (spareIid != null)
			ObjectProxyRegistry.removeEntryByUuid(spareIid);

		// connection enumeration
		if (enumConnectionsIid != null)
		{
			ObjectProxyRegistry.removeEntryByUuid(enumConnectionsIid);

			// if the target is a connection enumerator then release it there too
			if (target instanceof ConnectionEnumWrapper)
			{
				((ConnectionEnumWrapper) target).release(enumConnectionsIid);
			}
		}

		if (descriptors != null)
		{
			for (Enumeration E = descriptors.keys(); E.hasMoreElements(); )
			{
				Uuid iid = (Uuid) E.nextElement();

				ObjectProxyRegistry.removeEntryByUuid(iid);
			}
		}

		// release connection point handles
		if (connectionPointHandles != null)
		{
			for (Enumeration E = connectionPointHandles.keys(); E.hasMoreElements(); )
			{
				Uuid iid = (Uuid) E.nextElement();

				connectionPointHandles.remove(iid);

				ObjectProxyRegistry.removeEntryByUuid(iid);
			}
		}

		// release through all the children
		if (connectionPointsByIid != null)
		{
			Uuid iid;

			for (Enumeration E = connectionPointsByIid.keys(); E.hasMoreElements(); )
			{
				iid = (Uuid) E.nextElement();

            	connectionPointsByIid.remove(iid);
				ObjectProxyRegistry.removeEntryByUuid(iid);
			}
		}

		// remove own object id
		ObjectProxyRegistry.removeEntryById(id);

		// release the target object
		ObjectProxyRegistry.removeExported(target);

		// remove from the clean up list
		Cleaner.remove(target);

		// cut the link so we are definitely dead
		target = null;
		this.linkedObject = null;
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Method:				getLastAccessTime
	// Purpose:				Returns the value of the lastAccessTime data member
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	long getLastAccessTime()
	{
	    return lastAccessTime;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Method:				touch
	// Purpose:				Sets the lastAccessTime to now
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	void touch()
	{
		lastAccessTime = System.currentTimeMillis();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				ComStub
	//	Purpose:			Constructor
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	ComStub(Object obj, Object owner)
	{
		super(obj, owner);

		// note a new stub had been created
		instanceNumber = instanceCount++;

		addRef(1);

		// create the id
		synchronized(idLock)
		{
			id = idCounter++;
		}

		// register own iids
		ObjectProxyRegistry.putEntryByUuid(dispatchIid, this);
		ObjectProxyRegistry.putEntryByUuid(containerIid, this);
		ObjectProxyRegistry.putEntryByUuid(errorInfoIid, this);
		ObjectProxyRegistry.putEntryByUuid(unknownIid, this);
		ObjectProxyRegistry.putEntryByUuid(enumConnectionsIid, this);
		ObjectProxyRegistry.putEntryById(id, this);

		// hold an extra reference while a release delay is configured
		if (ObjectProxy.releaseDelay != 0)
			addRef(1);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				ComStub
	//	Purpose:			Constructor
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	ComStub(Object object, long objRef, Object owner)
	{
		// call the mother
		super(object, owner);

		instanceNumber = instanceCount++;

		// and store the object id
		id = objRef;

		// register iids
		ObjectProxyRegistry.putEntryByUuid(dispatchIid, this);
		ObjectProxyRegistry.putEntryByUuid(containerIid, this);
		ObjectProxyRegistry.putEntryByUuid(errorInfoIid, this);
		ObjectProxyRegistry.putEntryByUuid(unknownIid, this);
		ObjectProxyRegistry.putEntryByUuid(enumConnectionsIid, this);
		ObjectProxyRegistry.putEntryById(id, this);

		// hold an extra reference while a release delay is configured
		if (ObjectProxy.releaseDelay != 0)
			addRef(1);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				getStdObjRef
	//	Purpose:			Returns standard obj ref for this object
	//
	//	Notes:				Also increments the ref counter by the public refs of the obj ref
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	StdObjRef getStdObjRef()
	{
		StdObjRef stdObjRef = new StdObjRef(id, ObjectProxyRegistry.getOxid(), OxidResolver.getBindings(), dispatchIid);
		addRef((int) stdObjRef.getCPublicRefs());
		return stdObjRef;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				getStdObjRefFor
	//	Purpose:			Returns standard obj ref for this object and the given ipid
	//
	//	Notes:				Also increments the ref counter by the public refs of the obj ref
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	StdObjRef getStdObjRefFor(Uuid iid)
	{
		StdObjRef stdObjRef = new StdObjRef(id, ObjectProxyRegistry.getOxid(), OxidResolver.getBindings(), iid);
		addRef((int) stdObjRef.getCPublicRefs());
		return stdObjRef;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				invokeOnInterface
	//	Purpose:			Does an invoke on the given interface
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	AutomationException invokeOnInterface(NdrReader stringBufferReader, NdrWriter stringBufferWriter, Uuid iid, int func) throws IOException
	{
		// are they looking to deal with event connection points
		if (iid.equals(containerIid))
		{
			 // container iids
			 handleConnectionPointContainerCall(stringBufferReader, stringBufferWriter, func);
			 return null;
		}

		if (connectionPointHandles.containsKey(iid))
		{
			// calls on a connection point
			handleConnectionPointCall(stringBufferReader, stringBufferWriter, func, iid);
			return null;
		}

		// are they looking for an IDispatch interface
		if (iid.equals(dispatchIid))
		{
			// dispatch iids
			handleIDispatchCall(stringBufferReader, stringBufferWriter, func);
			return null;
		}

		// are they looking for an ISupportErrorInfo interface
		if (iid.equals(errorInfoIid))
		{
			// error info iid
			handleErrorInfoCall(stringBufferReader, stringBufferWriter, func);
			return null;
		}

		// unknown
		if (iid.equals(unknownIid))
		{
			// unknown iids
			handleUnknownCall(stringBufferReader, stringBufferWriter, func);
			return null;
		}

		if (iid.equals(enumConnectionsIid))
		{
			// enumerate the connections
			handleEnumConnectionPointsCall(stringBufferReader, stringBufferWriter, func, iid);
			return null;
		}

		// not what we're looking for, try a regular IID
		return invokeMethod(stringBufferReader, stringBufferWriter, iid, func);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleUnknownCall
	//	Purpose:			Handles IUnknown requests
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleUnknownCall(NdrReader stringBufferReader, NdrWriter stringBufferWriter, int func) throws IOException
	{
		switch(func)
		{
			case 3:
				Log.log(2, decode("") + this + decode(""));

				stringBufferWriter.writeUnsignedInt(1L, decode(""), decode(""));
				stringBufferWriter.writeUnsignedInt(1L, decode(""), decode(""));
				stringBufferWriter.writeUnsignedInt(1L, decode(""), decode(""));

				return;

			case 5:
				Log.log(2, decode("") + this + decode(""));

				stringBufferWriter.writeUnsignedInt(1L, decode(""), decode(""));
				stringBufferWriter.writeUnsignedInt(1L, decode(""), decode(""));
				stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));

				return;
		}

		Log.log(1, Messages.translate(Messages.ITYPE_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(func)));
		throw new HResultException(1745L);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleErrorInfoCall
	//	Purpose:			Handles ISupportErrorInfo requests
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleErrorInfoCall(NdrReader stringBufferReader, NdrWriter stringBufferWriter, int func) throws IOException
	{
		switch(func)
		{
			case 3:
				stringBufferReader.begin(decode(""));
				Uuid iid = stringBufferReader.readUuid(decode(""), decode(""));
				stringBufferReader.end();

				Log.log(2, decode("") + this);
				Log.log(3, decode("") + this + decode("") + iid);

				// write argless method result
				stringBufferWriter.begin(decode(""));
				stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
				stringBufferWriter.end();

				return;
		}

		Log.log(1, Messages.translate(Messages.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(func)));
		throw new HResultException(1745L);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleConnectionPointCall
	//	Purpose:			Calls relevant handle for connection point request
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleConnectionPointCall(NdrReader stringBufferReader, NdrWriter stringBufferWriter, int methodNumber, Uuid sourceIID) throws IOException
	{
		switch (methodNumber)
		{
			case 5:
				advise(stringBufferReader, stringBufferWriter, sourceIID);
				return;

			case 6:
				unadvise(stringBufferReader, stringBufferWriter, sourceIID);
				return;

			case 7:
				createConnectionEnum(stringBufferReader, stringBufferWriter, sourceIID);
				return;
		}

		Log.log(1, Messages.translate(Messages.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED, Integer.toString(methodNumber)));
		throw new HResultException(1745L);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				advise
	//	Purpose:			Attach a user's call back
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void advise(NdrReader stringBufferReader, NdrWriter stringBufferWriter, Uuid sourceIID) throws IOException
	{
		Log.log(2, decode("") + this + decode(""));

		// get the stdObjRef
		stringBufferReader.begin(decode(""));
		stringBufferReader.readLong(decode(""), decode(""));
		StdObjRef stdObjRef = new StdObjRef(false, stringBufferReader);
		stringBufferReader.end();

		// create the callback wrapper and export
		try
		{
			ObjectExporter objectExporter = (ObjectExporter) connectionPointHandles.get(sourceIID);

			long cookie = objectExporter.export(stdObjRef);

			stringBufferWriter.begin(decode(""));
			stringBufferWriter.writeUnsignedInt(cookie, decode(""), decode(""));
			stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
			stringBufferWriter.end();
		}

		catch (InvocationTargetException e)
		{
			Log.logError(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));

			e.getTargetException().printStackTrace();

			throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
		}

		catch (Exception e)
		{
	    	Log.logError(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));

	    	e.printStackTrace();

	    	throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				unadvise
	//	Purpose:			Called when removing the user callback
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void unadvise(NdrReader stringBufferReader, NdrWriter stringBufferWriter, Uuid sourceIID) throws IOException
	{
		Log.log(2, decode("") + this + decode(""));

		long result = 2147614729L;

		// get the cookie
		stringBufferReader.begin(decode(""));
		long cookie = stringBufferReader.readLong(decode(""), decode(""));
		stringBufferReader.end();

		try
		{
			// get the exporter
			ObjectExporter expo = (ObjectExporter) connectionPointHandles.get(sourceIID);

			// remove the callback
			expo.unexport(cookie);

			// set okay
			result = 0;
		}

		catch (IllegalAccessException e)
		{
			Log.logError(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
		}

		catch (InvocationTargetException e)
		{
			Log.logError(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
		}

		finally
		{
			// write the ret values out
			stringBufferWriter.begin(decode(""));
			stringBufferWriter.writeUnsignedInt(result, decode(""), decode(""));
			stringBufferWriter.end();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				createConnectionEnum
	//	Purpose:			Returns the enum interface
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void createConnectionEnum(NdrReader stringBufferReader, NdrWriter stringBufferWriter, Uuid sourceIID) throws IOException
	{
		Log.log(2, decode("") + this + decode(""));

		stringBufferReader.begin(decode(""));
		stringBufferReader.end();

		stringBufferWriter.begin(decode(""));
		stringBufferWriter.writeUnsignedInt(stringBufferWriter.nextReferentId(), decode(""), decode(""));

		// export the enum
		ObjectExporter objectExporter = (ObjectExporter) connectionPointHandles.get(sourceIID);

		// export an enumerator over the connections and write out its reference
		ObjectProxyRegistry.marshalObject(new ConnectionEnumWrapper(objectExporter), ComConstants.IID_IENUM_CONNECTIONS, null)
				.write(stringBufferWriter, ComConstants.IID_IENUM_CONNECTIONS, false);

		Log.logDebug(decode("") + enumConnectionsIid);

		stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
		stringBufferWriter.end();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleEnumConnectionPointsCall
	//	Purpose:			Dispatches calls on the connection enumerator
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleEnumConnectionPointsCall(NdrReader stringBufferReader, NdrWriter stringBufferWriter, int func, Uuid sourceIID) throws IOException
	{
		switch (func)
		{
			case 3:
				enumConnectionPoints(stringBufferReader, stringBufferWriter, sourceIID);
				return;
		}

		Log.log(1, Messages.translate(Messages.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED, Integer.toString(func)));
		throw new HResultException(1745L);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:		enumConnectionPoints
	//	Purpose:	writes out the next batch of connections
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void enumConnectionPoints(NdrReader stringBufferReader, NdrWriter stringBufferWriter, Uuid sourceIID) throws IOException
	{
		Log.log(2, decode(""));

	    stringBufferReader.begin(decode(""));

		long numConnectionsRequested = stringBufferReader.readLong(decode(""), decode(""));

		ConnectionEnumWrapper wrapper = (ConnectionEnumWrapper) this.target;

		stringBufferReader.end();

		if (numConnectionsRequested < 0 || numConnectionsRequested > Integer.MAX_VALUE)
			throw new HResultException(2147942487L);

		// no more entries than there are connections
		int size = (int) Math.min(numConnectionsRequested, wrapper.size());

		long[] ids = new long[size];

		StdObjRef[] stdObjRefs = new StdObjRef[size];

		int numConnectionsFound = wrapper.next(sourceIID, ids, stdObjRefs);

		stringBufferWriter.begin(decode(""));

		stringBufferWriter.writeUnsignedInt(numConnectionsRequested, decode(""), decode(""));
		stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));

		stringBufferWriter.writeUnsignedInt(numConnectionsFound, decode(""), decode(""));

		for (int i = 0; i < numConnectionsFound; i++)
		{
			stringBufferWriter.writeUnsignedInt(ids[i], decode(""), decode(""));
			stringBufferWriter.writeUnsignedInt(ids[i], decode(""), decode(""));
		}

		for (int i = 0; i < numConnectionsFound; i++)
		{
            if (stdObjRefs[i] != null)
    		{
    			stdObjRefs[i].forInterface(ComConstants.IID_IUNKNOWN, null)
    					.write(stringBufferWriter, ComConstants.IID_IUNKNOWN, false);
    		}
		}

		stringBufferWriter.writeUnsignedInt(numConnectionsFound, decode(""), decode(""));

		// write whether the enum is at the end
		stringBufferWriter.writeUnsignedInt(numConnectionsFound == numConnectionsRequested ? 0L : 1L, decode(""), decode(""));

		stringBufferWriter.end();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleConnectionPointContainerCall
	//	Purpose:			Send a call to the relevant method
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleConnectionPointContainerCall(NdrReader stringBufferReader, NdrWriter stringBufferWriter, int methodNumber) throws IOException
	{
		switch (methodNumber)
		{
			case 4:
				handleFindConnectionPoint(stringBufferReader, stringBufferWriter);
				return;
		}

		Log.log(1, Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED, Integer.toString(methodNumber)));

		try
		{
		    throw new Exception();
		}

		catch (Exception e)
		{
			e.printStackTrace();
			throw new HResultException(1745L);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleFindConnectionPoint
	//	Purpose:			Returns the connection point for the given sources
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleFindConnectionPoint(NdrReader stringBufferReader, NdrWriter stringBufferWriter) throws IOException
	{
		// read out the iid
		stringBufferReader.begin(decode(""));

		Uuid iid = stringBufferReader.readUuid(decode(""), decode(""));

		stringBufferReader.end();

		Log.log(3, decode("") + iid + decode("") + this);

		// first check the connection points have not already been
		// created
		ObjectExporter objectExporter = (ObjectExporter) connectionPointsByIid.get(iid);

		if (objectExporter == null)
		{
			// get the sources for the iid
			String sourcesString = ObjectProxy.getSourcesName(iid);

			Class sourcesClass = loadSourcesClass(sourcesString);

			Method eventSource = findEventSourceMethod(sourcesString, eventSourceTarget(sourcesClass));

			Method eventDispatch = findEventDispatchMethod(eventSource);

			if (eventSource != null && eventDispatch != null)
			{
				// create a new iid
				Uuid sourceIID = new Uuid();

				// register
				ObjectProxyRegistry.putEntryByUuid(sourceIID, this);

				Log.log(3, decode(""));

				try
				{
					// pass the sources class if it was loaded, otherwise its name
					if (sourcesClass != null)
					{
						objectExporter = new ObjectExporter(target,
														    eventSource,
														    eventDispatch,
														    sourcesClass,
														    sourceIID,
														    iid);
					}
					else
					{
						Class[] paramTypes = eventSource.getParameterTypes();

						objectExporter = new ObjectExporter(target,
														    eventSource,
														    eventDispatch,
														    paramTypes[0].getName(),
														    sourceIID,
														    iid);
					}

					// register objects
					connectionPointHandles.put(sourceIID, objectExporter);
					connectionPointsByIid.put(iid, objectExporter);
				}

				// no connection point could be built; the failure reply is written below
				catch (ClassNotFoundException e)
				{
					ObjectProxyRegistry.removeEntryByUuid(sourceIID);
                }

				catch (NoSuchMethodException e)
				{
					ObjectProxyRegistry.removeEntryByUuid(sourceIID);
                }
			}
		}

		// if we have one then write out the ret value
		if (objectExporter != null)
		{
			Uuid sourceIID = (Uuid) objectExporter.getSourceIpid();

			stringBufferWriter.begin(decode(""));
			stringBufferWriter.writeUnsignedInt(stringBufferWriter.nextReferentId(), decode(""), decode(""));

			getStdObjRefFor(sourceIID).write(stringBufferWriter, ComConstants.IID_ICONNECTION_POINT, false);

			stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
			stringBufferWriter.end();

			return;
		}

		// write a null result
		Log.logError(Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED, this));

		stringBufferWriter.begin(decode(""));
		stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
		stringBufferWriter.writeUnsignedInt(-2147220992L, decode(""), decode(""));
		stringBufferWriter.end();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				getInterfaceRef
	//	Purpose:			Builds a StdObjRef for the given interface
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	StdObjRef getInterfaceRef(Uuid interfaceName)
	{
		if (interfaceName.equals(ComConstants.IID_IENUM_CONNECTIONS) && target instanceof ConnectionEnumWrapper)
		{
		    Log.log(3, decode("") + this);

			return getStdObjRefFor(enumConnectionsIid);
		}
		else if (interfaceName.equals(ComConstants.IID_ICONNECTION_POINT_CONTAINER))
		{
		    Log.log(3, decode("") + this);

			return getStdObjRefFor(containerIid);
		}
		else if (interfaceName.equals(ComConstants.IID_IDISPATCH))
		{
		    Log.log(3, decode("") + this);

			return getStdObjRefFor(dispatchIid);
		}
		else if (interfaceName.equals(ComConstants.IID_IUNKNOWN))
		{
			Log.log(3, decode("") + this);

			return getStdObjRefFor(dispatchIid);
		}
		else if (interfaceName.equals(ComConstants.IID_ISUPPORT_ERROR_INFO))
		{
			Log.log(3, decode("") + this);

			return getStdObjRefFor(errorInfoIid);
		}
		else if (interfaceName.equals(ComConstants.IID_VB_COLLECTION))
		{
			Collectionable c = _CollectionProxy.findHandler(target);

			if (c != null)
			{
				Uuid iid = new Uuid();

				// register
				ObjectProxyRegistry.putEntryByUuid(iid, this);

				// store interface desc and handler
				descriptors.put(iid, _CollectionProxy.interfaceDesc);

				addIntermediary(interfaceName, c);

				Log.log(3, decode("") + this);

				return getStdObjRefFor(iid);
			}

			Log.log(3, decode("") + this);

			return null;
		}
		else if (interfaceName.equals(ComConstants.IID_IENUM_VARIANT))
		{
			if (target instanceof EnumerationWrapper)
			{
				Uuid iid = new Uuid();

				// register
				ObjectProxyRegistry.putEntryByUuid(iid, this);

				// store interface desc
				descriptors.put(iid, InterfaceDesc.forIid(ComConstants.IID_IENUM_VARIANT));

				Log.log(3, decode("") + this);

				return getStdObjRefFor(iid);
			}
			else
			{
				Log.log(3, decode("") + this);
			}

			return null;
		}

		prepareInterface(interfaceName);

		// build the interface desc
		InterfaceDesc interfaceDesc = InterfaceDesc.forIid(interfaceName);

		// if it still null then say so
		if (interfaceDesc != null)
		{
			if (interfaceDesc.targetClass.isInstance(target))
			{
				// build a new iid, register it and return the objref
				Uuid iid = new Uuid();

				// register
				ObjectProxyRegistry.putEntryByUuid(iid, this);

				// store interface desc
				descriptors.put(iid, interfaceDesc);

				StdObjRef stdObjRef = getStdObjRefFor(iid);

				Log.log(3, decode("") + ComConstants.nameOf(interfaceName) + decode("") + this + decode("") + stdObjRef);

				return stdObjRef;
			}
			else
			{
				Log.logError(Messages.translate(Messages.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS, target, interfaceDesc.targetClass));

				if (Dispatch.DEBUG)
				{
					Log.logError(Messages.translate(Messages.INTERFACE_IS_NULL, interfaceName));
				}
			}
		}
		else
		{
			Log.logError(Messages.translate(Messages.INTERFACE_IS_NULL, interfaceName));
		}

		Log.log(3, decode("") + ComConstants.nameOf(interfaceName) + decode("") + this);

		// return nothing
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				registerInterface
	//	Purpose:			Registers the ipid with this stub and stores
	//						the descriptor of interface iid under it
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	void registerInterface(Uuid ipid, Uuid iid)
	{
		// register the iid for the interface
		ObjectProxyRegistry.putEntryByUuid(ipid, this);

		// store interface desc
		descriptors.put(ipid, InterfaceDesc.forIid(iid));
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				invokeMethod
	//	Purpose:			Attempts to invoke a method with the supplied iid
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private AutomationException invokeMethod(NdrReader stringBufferReader, NdrWriter stringBufferWriter, Uuid iid, int opnum) throws IOException
	{
		MemberDesc methodDesc = null;

		try
		{
			// get descriptor corresponding to the iid
			InterfaceDesc interfaceDesc = (InterfaceDesc) descriptors.get(iid);

			if (interfaceDesc == null)
			{
				Object[] parms = new Object[] { Integer.toString(opnum), iid, this };

				Log.log(1, Messages.translate(Messages.CALL_METHOD_ON_NONEXISTANT_IPID, parms));

				throw new HResultException(1745L);
			}

			if (interfaceDesc.baseInterface == null)
			{
				// methods in the IDispatch range go to the IDispatch handler
				if (opnum <= 6 && (interfaceDesc.dispatchMode == 7 || interfaceDesc.dispatchObject == null))
				{
					handleIDispatchCall(stringBufferReader, stringBufferWriter, opnum);

					return null;
				}
			}

			// now we have the descriptor, lets get the method we need to invoke
			methodDesc = interfaceDesc.getMember(opnum);

			// create a marshaller for this method
			Marshaller marshaller = new Marshaller(methodDesc);

			// and get all the parms ready for invocation
			Object[] args = marshaller.readOutParams(stringBufferReader);

			Object retVal = null;
			AutomationException autoException = null;

   			// and invoke
			try
			{
				retVal = invokeMember(interfaceDesc, opnum, args);
			}

			catch (AutomationException e)
			{
				autoException = e;
			}

			// write the return value
			marshaller.writeReturn(stringBufferWriter, retVal);

			if (autoException == null)
			{
		    	// write success Hresult
				stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));

				// return without error
				return null;
			}

			if (autoException instanceof AutomationException)
			{
				stringBufferWriter.writeUnsignedInt(autoException.getCode(), decode(""), decode(""));

				return AutomationException.wrap(autoException);
			}

			stringBufferWriter.writeUnsignedInt(2147549445L, decode(""), decode(""));

			return AutomationException.wrap(autoException);
		}

		catch (HResultException e)
		{
			throw e;
		}

		catch (Throwable e)
		{
			Log.logError(Messages.translate(Messages.UNEXPECTED_ERROR_INVOKING, e, methodDesc));

			Log.printStackTrace(e);

   			e.printStackTrace();

			throw new HResultException(2147614719L);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleIDispatchCall
	//	Purpose:			Send a call to the relevant handler
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleIDispatchCall(NdrReader stringBufferReader, NdrWriter stringBufferWriter, int methodnumber) throws IOException
	{
		switch (methodnumber)
		{
			case 3:
				handleGetTypeInfoCount(stringBufferReader, stringBufferWriter);
				return;

			case 4:
				handleGetTypeInfo(stringBufferReader, stringBufferWriter);
				return;

			case 5:
				handleGetIdsOfNames(stringBufferReader, stringBufferWriter);
				return;

			case 6:
				handleInvoke(stringBufferReader, stringBufferWriter);
				return;
		}

		Log.log(1, Messages.translate(Messages.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD, Integer.toString(methodnumber), this));
		throw new HResultException(1745L);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleGetTypeInfoCount
	//	Purpose:			Returns 0 with a not implemented result
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleGetTypeInfoCount(NdrReader stringBufferReader, NdrWriter stringBufferWriter) throws IOException
	{
		Log.log(2, decode("") + this + decode(""));

		// read this call
		stringBufferReader.begin(decode(""));
		stringBufferReader.end();

		stringBufferWriter.begin(decode(""));

		// write count==0
		stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
		stringBufferWriter.writeUnsignedInt(2147500033L, decode(""), decode(""));

		stringBufferWriter.end();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleGetTypeInfo
	//	Purpose:			Sends an error result as TypeInfo is not implemented
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleGetTypeInfo(NdrReader stringBufferReader, NdrWriter stringBufferWriter) throws IOException
	{
		Log.log(2, decode("") + this + decode(""));

		// read this call
		stringBufferReader.begin(decode(""));

		stringBufferReader.readLong(decode(""), decode(""));

		stringBufferReader.readLong(decode(""), decode(""));

		// end it
		stringBufferReader.end();

		stringBufferWriter.begin(decode(""));

		stringBufferWriter.writeUnsignedInt(0L,           			decode(""), decode(""));
		stringBufferWriter.writeUnsignedInt(2147614731L, 	decode(""), decode(""));

		// complete
		stringBufferWriter.end();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleGetIdsOfNames
	//	Purpose:			Handles the GetIdsOfNames call
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleGetIdsOfNames(NdrReader stringBufferReader, NdrWriter stringBufferWriter) throws IOException
	{
		int methodId = -1;

		long result = Dispatch.DISP_E_UNKNOWNNAME;

		stringBufferReader.begin(decode(""));

		stringBufferReader.readUuid(decode(""), decode(""));

		// get the unique reference
		long unique = stringBufferReader.readLong(decode(""), decode(""));

		if (unique != 1)
		{
			methodId = 0;

			result = 2147614727L;

			Log.log(1, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED, this));
		}
		else
		{
			stringBufferReader.readLong(decode(""), decode(""));
			stringBufferReader.readLong(decode(""), decode(""));
			stringBufferReader.readLong(decode(""), decode(""));
			stringBufferReader.readLong(decode(""), decode(""));

			// get the method name
			String methodName = stringBufferReader.readWideStringZ(decode(""));
			methodName = methodName.toUpperCase();

			stringBufferReader.readLong(decode(""), decode(""));

			stringBufferReader.readLong(decode(""), decode(""));

			stringBufferReader.end();

			// get method
			methodId = getIdOfName(methodName);

			if (methodId != -1)
			{
				result = 0;

				Log.log(2, decode("") + this + decode("") + methodName + decode("") + methodId);

				if (Dispatch.DEBUG)
				{
					Log.log(1, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, methodName));
				}
			}
			else
			{
				Log.log(1, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, methodName));
			}
		}

		stringBufferWriter.begin(decode(""));

		stringBufferWriter.writeUnsignedInt(1L, decode(""), decode(""));
		stringBufferWriter.writeUnsignedInt(methodId, decode(""), decode(""));

		// write the result
		stringBufferWriter.writeUnsignedInt(result, decode(""), decode(""));

		// end structure
		stringBufferWriter.end();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				handleInvoke
	//	Purpose:			Attempts to invoke the method on the object
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void handleInvoke(NdrReader stringBufferReader, NdrWriter stringBufferWriter) throws IOException
	{
		Variant[] byRefVariants = null;

		try
		{
			stringBufferReader.begin(decode(""));

			// read the method id
			int methodId = stringBufferReader.readInt(decode(""), decode(""));

			// read riid
			stringBufferReader.readUuid(decode(""), decode(""));

			// read lcid
			stringBufferReader.readLong(decode(""), decode(""));

			// get the invoke flags
			long wFlags = stringBufferReader.readLong(decode(""), decode(""));

			int[] namedArgCount = new int[1];

			Variant[] invokeArgs = readArgs(stringBufferReader, wFlags, namedArgCount);

			int numParamsIn = invokeArgs.length;

			// there can be no more named arguments than arguments
			if (namedArgCount[0] < 0 || namedArgCount[0] > numParamsIn)
				throw new HResultException(2147614734L);

			// read the named argument positions
			int[] argumentNamesPointers = readArgIndices(stringBufferReader, namedArgCount[0]);

			// read number of by-ref variants
			int numVariants = (int) stringBufferReader.readLong(decode(""), decode(""));

			// there can be no more by-ref variants than arguments
			if (numVariants < 0 || numVariants > numParamsIn)
				throw new HResultException(2147614734L);

			int[] argumentPositions = new int[numVariants];

			byRefVariants = readVariantArgs(stringBufferReader, invokeArgs, argumentPositions);

			writeBackByRefArgs(invokeArgs, argumentNamesPointers, wFlags);

			// now invoke the object
			Variant result = performIDispatchInvoke(methodId, wFlags, invokeArgs);

			for (int i = 0; i < argumentPositions.length; i++)
			{
				// if the value was originally empty, then dont return a value
				if (invokeArgs[numParamsIn - argumentPositions[i] - 1] == null)
				{
					byRefVariants[i] = null;
				}
			}

			// write the result
			writeInvokeResult(stringBufferWriter, null, result, byRefVariants);
		}

		catch (AutomationException e)
		{
			// write the result
			writeInvokeResult(stringBufferWriter, e, null, byRefVariants);
		}

		catch (Throwable e)
		{
			Log.logError(Messages.translate(Messages.UNEXPECTED_ERROR_AT_STAGE, Integer.toString(-1), e));

			e.printStackTrace();

			throw new HResultException(2147614719L);
		}
	}

   	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				readArgs
	//	Purpose:			Reads the invoke arguments into a variant array, last argument first
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private Variant[] readArgs(NdrReader stringBufferReader, long wFlags, int[] argumentNamesPointersReference) throws IOException
	{
		stringBufferReader.begin(decode(""));

		stringBufferReader.readLong(decode(""), decode(""));

		stringBufferReader.readLong(decode(""), decode(""));

		// read the number of arguments
		int arraySize = (int) stringBufferReader.readLong(decode(""), decode(""));

		if (arraySize < 0)
			throw new HResultException(2147614734L);

		// read the number of named arguments
		argumentNamesPointersReference[0] = (int) stringBufferReader.readLong(decode(""), decode(""));

		stringBufferReader.readLong(decode(""), decode(""));

		for (int i = 0; i < arraySize; i++)
		{
			stringBufferReader.readRaw(4, decode(""));
		}

		Variant[] invokeArgs = new Variant[arraySize];

		// read the values, storing them in reverse order
		for (int index = arraySize - 1; index >= 0; index--)
		{
            stringBufferReader.align(8);

		    invokeArgs[index] = new Variant(decode("") + index);

		    invokeArgs[index].read(stringBufferReader);
		}

		// skip the trailing padding
		if (stringBufferReader.paddingFor(8) >= 4)
			stringBufferReader.align(4);
		else
			stringBufferReader.align(8);

		// finished reading
		stringBufferReader.end();

		return invokeArgs;
	}

   	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				readArgIndices
	//	Purpose:			Reads the positions of the named arguments
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	int[] readArgIndices(NdrReader stringBufferReader, int numIndices) throws IOException
	{
		// special case of no names
		if (numIndices == 0)
		{
			return null;
		}

		int[] argumentPositions = new int[numIndices];

        // get the number of objects but ignore
		stringBufferReader.readLong(decode(""), decode(""));

		for (int i = 0; i < numIndices; i++)
		{
			argumentPositions[i] = (int) stringBufferReader.readLong(decode(""), decode(""));
		}

		return argumentPositions;
	}

   	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				writeBackByRefArgs
	//	Purpose:			Moves the arguments to the positions given by the named arguments
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	void writeBackByRefArgs(Variant[] invokeArgs, int[] argumentPositions, long flags)
	{
		// nothing to do if null (none)
		if (argumentPositions == null) return;

		// clone the values input parameters; the positional ones, first in the array, keep their places
		Variant[] tempVariants = new Variant[invokeArgs.length];

		for (int i = 0; i < invokeArgs.length; i++)
		{
			tempVariants[i] = invokeArgs[i];
			if (i >= invokeArgs.length - argumentPositions.length) invokeArgs[i] = null;
		}

		// the single named argument of a property put is the value: it goes to the last position
		if ((flags & (Dispatch.DISPATCH_PROPERTYPUT | ObjectProxy.DISPATCH_PROPERTYPUTREF)) != 0)
		{
			if (argumentPositions.length == 1)
			{
				argumentPositions[0] = invokeArgs.length - 1;
			}
		}

		// put the arguments into the correct place
		for (int i = 0; i < argumentPositions.length; i++)
		{
			invokeArgs[argumentPositions[i]] = tempVariants[tempVariants.length - i - 1];
		}
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				readVariantArgs
	//	Purpose:			Reads the by-ref arguments and places them in the argument array
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private Variant[] readVariantArgs(NdrReader stringBufferReader, Variant[] invokeArgs, int[] argumentPositions) throws IOException
	{
		stringBufferReader.readLong(decode(""), decode(""));

		int arraySize = argumentPositions.length;

        // read the positions
		for (int i = 0; i < arraySize; i++)
		{
			argumentPositions[i] = (int) stringBufferReader.readLong(decode(""), decode("") + i + "");
		}

		stringBufferReader.readLong(decode(""), decode(""));

		if (arraySize > 0)
		{
			// skip an extra field unless the first one matches
			if (!stringBufferReader.readRaw(4, decode("")).equals(decode("")))
			{
				stringBufferReader.readRaw(4, decode(""));
			}

			// now read over the rest of the values
			for (int i = 1; i < arraySize; i++)
			{
				stringBufferReader.readRaw(4, decode(""));
			}
		}

		// create the storage
		Variant[] parameterVariants = new Variant[arraySize];

		// now read in the by-ref variants themselves
		for (int i = 0; i < arraySize; i++)
		{
			stringBufferReader.align(8);

			// build a new variant
			Variant tempVariant = new Variant(decode("") + (invokeArgs.length - argumentPositions[i] - 1));

			// store them required by ref
			invokeArgs[invokeArgs.length - argumentPositions[i] - 1] = tempVariant;
			parameterVariants[i] = tempVariant;

			// read the one param
			tempVariant.read(stringBufferReader);
		}

		return parameterVariants;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				writeInvokeResult
	//	Purpose:			Writes the result of an invoke back
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	void writeInvokeResult(NdrWriter stringBufferWriter, AutomationException exception, Variant result, Variant[] byRefArgs) throws IOException
	{
		stringBufferWriter.begin(decode(""));
		stringBufferWriter.writePointer(decode(""), decode(""));

		// write the param
		stringBufferWriter.writeUnsignedInt(1L, decode(""), decode(""));

		if (result == null)
		{
			Variant.writeEmpty(stringBufferWriter);

			if (Dispatch.DEBUG)
			{
				result.write(stringBufferWriter);
			}
		}
		else
		{
			result.write(stringBufferWriter);
		}

		stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));

		stringBufferWriter.writePointer(decode(""), decode(""));

		long errCode = 0;
		String source = null;
		String helpFile = null;
		String description = null;

		// get the error data
		if (exception != null)
		{
			errCode = exception.getCode();
			description = exception.getDescription();
			source = exception.getSource();
			helpFile = decode("");
		}

		// write the exception info
		stringBufferWriter.begin(decode(""));
		stringBufferWriter.writeShort(0, decode(""), decode(""));
		stringBufferWriter.writeShort(0, decode(""), decode(""));
		stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
		stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
		stringBufferWriter.writeUnsignedInt(errCode, decode(""), decode(""));
		stringBufferWriter.writeBstr(source, decode(""));
		stringBufferWriter.writeBstr(description, decode(""));
		stringBufferWriter.writeBstr(helpFile, decode(""));
		stringBufferWriter.end();

		stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));

		// write the argument field if it exists
		if (byRefArgs != null && byRefArgs.length > 0)
		{
			stringBufferWriter.writeUnsignedInt(byRefArgs.length, decode(""), decode(""));

			// pointers first; empty arguments get a null pointer
			for (int i = 0; i < byRefArgs.length; i++)
			{
				Variant invokeArg = byRefArgs[i];

				if (invokeArg == null || ((invokeArg.getVT() == 9 && invokeArg.getVARIANT() == null) || (invokeArg.getVT() == 13 && invokeArg.getVARIANT() == null)))
				{
					stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
				}
				else
				{
					stringBufferWriter.writePointer(decode(""), decode(""));

					if (Dispatch.DEBUG)
					{
						stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
					}
				}
			}

			stringBufferWriter.writePadding(8);

			// then the values of the non-empty arguments
			for (int i = 0; i < byRefArgs.length; i++)
			{
				Variant invokeArg = byRefArgs[i];

				if (!(invokeArg == null || ((invokeArg.getVT() == 9 && invokeArg.getVARIANT() == null) || (invokeArg.getVT() == 13 && invokeArg.getVARIANT() == null))))
				{
	                invokeArg.write(stringBufferWriter);
				}
			}
		}
		else
		{
		    stringBufferWriter.writeUnsignedInt(0L, decode(""), decode(""));
		}

		stringBufferWriter.writeUnsignedInt(errCode, decode(""), decode(""));

		// internal structure
		stringBufferWriter.end();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				release
	//	Purpose:			Releases the object by one reference
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	void release()
	{
		release(1L);
	}

	private byte[] marshalId(long id) throws IOException
	{
		NdrWriter writer = new NdrWriter(true, null);

		writer.writeAlignedLong(id, null, null);

		return writer.getBytes();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Method:				finalize
	//	Purpose:			Finalize called before the object goes out of scope
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////
	protected void finalize()
	{
        target = null;
	}

	// Decodes a scrambled string literal
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		int length = cs.length;

		for (int i = 0; i < length; i++)
		{
			int key;

			switch (i % 5)
			{
				case 0:
					key = 89;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 18;
					break;
			}

			cs[i] = (char) (cs[i] ^ key);
		}

		return new String(cs);
	}
}
