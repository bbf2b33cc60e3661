package com.lantelio.jintegra;

import com.lantelio.spi.Executor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.AccessController;

/**
 * The base of client proxies to COM objects; it also holds the runtime's switches.
 */
public class Dispatch {
	/** Flags that guard paths the runtime never takes: constant false. */
	static final boolean flowFlag = false;
	static final boolean controlFlag = false;
	static final boolean controlFlowFlag = false;
	static final boolean alternateFlow = false;
	/** The one debug switch, read under two names: constant false. */
	static final boolean DEBUG = false;
	static final boolean debugMode = DEBUG;

	static boolean legacyMode;
	static String info;
	static boolean useAlternateHandle;

	/** Whether COM is reached through the native library rather than DCOM: on once the library has initialised COM. */
	static boolean nativeMode = false;

	/** The reference to the remote object for this proxy's interface. */
	StdObjRef objRef;

	/** The interface this proxy stands for. */
	Uuid iid;

	/** The credentials calls are made with; null for none. */
	AuthInfo authInfo;

	/** IDispatch::Invoke's wFlags. */
	static final int DISPATCH_METHOD = 1, DISPATCH_PROPERTYGET = 2, DISPATCH_PROPERTYPUT = 4;
	/** DISP_E_UNKNOWNNAME: GetIDsOfNames knows no member of that name. */
	static final long DISP_E_UNKNOWNNAME = 0x80020006L;

	/** A proxy whose reference is set later. */
	protected Dispatch() {
	}

	/** A proxy for the object that <code>objRef</code> refers to, for its own interface. */
	Dispatch(StdObjRef objRef) {
		this.objRef = objRef;
		this.iid = objRef.iid;
	}

	/**
	 * A proxy for interface <code>iid</code> of the object that <code>source</code> refers to:
	 * a StdObjRef, another proxy, a RemoteObjRef or the bytes of an OBJREF. The reference is
	 * asked for the interface when {@link #queryInterface} is called.
	 */
	public Dispatch(Object source, String iid) throws IOException {
		if (source instanceof byte[]) {
			objRef = new StdObjRef(false, false, new NdrReader(true, new ByteArrayInputStream((byte[]) source), null));
		} else if (source instanceof Dispatch) {
			objRef = ((Dispatch) source).getObjRef();
		} else if (source instanceof RemoteObjRef) {
			objRef = ((RemoteObjRef) source).getJintegraDispatch().getObjRef();
		} else {
			// Anything else must be a StdObjRef, or the cast throws; a null source leaves objRef
			// null.
			objRef = (StdObjRef) source;
		}
		// The interface is only recorded here; no call goes out until queryInterface.
		this.iid = new Uuid(iid);
	}

	/** Makes the reference one for this proxy's interface, asking the object for it where it is another's. */
	protected void queryInterface() throws IOException {
		// Nothing to ask when the reference already stands for this interface.
		if (objRef.iid != null && iid.equals(objRef.iid)) return;
		StdObjRef ref = objRef.queryInterface(iid, authInfo);
		// 0x80004002 is E_NOINTERFACE: the object does not offer this interface.
		if (ref == null) throw new AutomationException(0x80004002L);
		objRef = ref;
	}

	/**
	 * Calls member <code>opnum</code> of this proxy's interface through its vtable, as described
	 * by the interface's InterfaceDesc; out arguments are set in their holders.
	 */
	protected void vtblInvoke(String name, int opnum, Object[] params) throws IOException {
		RemObjectExporter channel = objRef.getChannel(authInfo);
		Marshaller m = new Marshaller(iid, opnum, params);
		// The request is marshalled for the DCOM version the channel reports.
		m.setVersion(channel.getMajorVersion(), channel.getMinorVersion());
		m.setUuid(new Uuid());
		Request request = new Request(opnum, m.marshalRequest().getBytes(), name, iid);
		objRef.invoke(request, iid, authInfo);
		// Out arguments are read first, since the HRESULT follows them in the response.
		m.readResults(request.getInput());
		long hresult = request.getInput().readLong(null, null);
		// Any nonzero HRESULT is thrown, S_FALSE included.
		if (hresult != 0) throw new AutomationException(hresult);
	}

	/** The DISPID of the member <code>name</code> (IDispatch::GetIDsOfNames). */
	public int getIdOfName(String name) throws IOException {
		GetIdsOfNames request = new GetIdsOfNames(name);
		objRef.invoke(request, iid, authInfo);
		// Any failure is reported as DISP_E_UNKNOWNNAME, carrying the name asked for.
		if (request.isFailed()) throw new AutomationException(DISP_E_UNKNOWNNAME, name);
		return request.getId();
	}

	/** Calls member <code>dispId</code> with <code>wFlags</code> (IDispatch::Invoke) and returns its result. */
	public Object invoke(int dispId, int wFlags, Object[] args, int[] namedArgs) throws IOException {
		InvokeRequest request = new InvokeRequest(dispId, wFlags, args, namedArgs);
		objRef.invoke(request, iid, authInfo);
		return request.getResult();
	}

	/** Calls the method <code>name</code> late-bound. */
	public Object invoke(String name, Object[] args) throws IOException {
		// The DISPID is looked up on every call, so each call makes two round trips.
		return invoke(getIdOfName(name), DISPATCH_METHOD, args, null);
	}

	/** Reads the property <code>name</code>. */
	public Object get(String name) throws IOException {
		return invoke(getIdOfName(name), DISPATCH_PROPERTYGET, null, null);
	}

	/** Sets the property <code>name</code>. */
	public void put(String name, Object value) throws IOException {
		// A property put passes its value as the one named argument DISPID_PROPERTYPUT, as
		// IDispatch::Invoke requires.
		invoke(getIdOfName(name), DISPATCH_PROPERTYPUT, new Object[] { value }, new int[] { InvokeRequest.DISPID_PROPERTYPUT });
	}

	/** Takes one more reference to the remote object. */
	public void addRef() throws IOException {
		objRef.addRef(authInfo);
	}

	/** Gives back the references this proxy holds. */
	public void release() {
		objRef.release(authInfo);
	}

	static boolean isNativeMode() {
		return nativeMode;
	}

	/** Whether native COM may be used; asking for it changes nothing where no native library is loaded. */
	static boolean nativeEnabled(boolean wanted) {
		// False whenever nativeMode is off, whatever the caller wants.
		return wanted && nativeMode;
	}

	/** Whether references held to remote objects are pinged; DCOM reaps unpinged objects. */
	static boolean isPingEnabled() {
		return true;
	}

	/** Whether releases of remote references are sent from the executor rather than the caller. */
	static boolean getAsyncRelease() {
		return ConfigSettings.isAsync();
	}

	/** The reference to the remote object. */
	StdObjRef getObjRef() {
		return objRef;
	}

	/** The runtime's thread pool. */
	private static Executor executor;

	static Executor getExecutor() {
		return executor;
	}

	static void setExecutor(Executor newExecutor) {
		executor = newExecutor;
	}

	/** Sets up the executor (ExecutorSetupAction) once, when the runtime is first used. */
	static {
		// Runs with this code's own permissions, whatever code first touches the class.
		AccessController.doPrivileged(new ExecutorSetupAction());
	}

	static void prepare() {
	}

	/** Called once the executor is set: installs the hook that releases what is left at exit. */
	static void finishSetup() {
		// Each call adds one more hook, so this must run only once.
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());
	}
}
