/*
 * Loads the native library, initialises COM once through it, and records the JVM under a name that
 * other calls can look up. When a start class is given, init() splits it into a class name and
 * arguments, then runs a static method of that class on a daemon thread and blocks until the named
 * JVM is registered. waitForJvm() and notifyWaiters() share the class monitor: waiters sleep on it
 * and must be woken by notifyWaiters() after registration. getThunkForJvm() runs init() first and
 * then asks NativeObjectProxy for a thunk bound to the current JVM.
 */
package com.lantelio.jintegra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Internal class that initialises COM through the native library and
* optionally starts an entry class on its own thread.
*/
public class NativeInitInproc implements Runnable {
    /**
     * Set on every init() call, including the calls that return early.
     */
    static boolean initCalled    = false;
    String[]       args          = null;
    private Method method        = null;
    /**
     * Set only after the native initialisation returns a non-null message, and it makes every
     * later init() return at once.
     */
    private static boolean comInitialized = false;
    
    private NativeInitInproc(Method method,String[] args) {
        this.method=method;
        this.args=args;
    }
    
    /**
     * Runs the chosen static method with the parsed argument array on the new thread; any failure
     * is only logged.
     */
    public void run() {
        try {
            method.invoke(null, new Object[] { args } );
        } catch (Throwable t) {
            Log.log(3,
            new StringBuffer().append(decodeString("")).append(t).append(decodeString("")).append(args).toString());
        }
    }
    
    static synchronized void waitForJvm(String jvmName) {
        Log.log(3, new StringBuffer().append(decodeString("")).append(jvmName).append(decodeString("")).toString());
        // when the flag is set, wait once before the first lookup
        boolean waitFirst=Dispatch.controlFlag;
        // Each wakeup repeats the lookup, so spurious or unrelated notifications just lead to
        // another wait. Because wait() releases the class monitor, notifyWaiters() can enter while
        // this loop is blocked.
        for(;;)
            if (!waitFirst && Jvm.lookup(jvmName)!=null)
                return;
            else { waitFirst=false; try { NativeInitInproc.class.wait(); } catch(InterruptedException iex) { } }
    }
    
    static synchronized void notifyWaiters() { NativeInitInproc.class.notifyAll(); }
    
    /**
     * Returns 0 when COM initialisation fails with a start class present, or when any exception is
     * thrown; otherwise it returns the thunk for the current JVM.
     */
    public static synchronized long getThunkForJvm(String startclass, String jvmName) {
        try {
            String initMsg=init(startclass,jvmName,null);
            if (Jvm.lookup(jvmName)==null) {
                // With no start class the JVM name is registered here directly; with a start class
                // the started code is expected to register it, so the call waits.
                if (startclass==null || startclass.length()==0) {
                    Jvm.register(jvmName);
                    if (Dispatch.controlFlag) waitForJvm(jvmName);
                } else if (initMsg==null)
                    return 0;
                else
                    waitForJvm(jvmName);
                Jvm.lookup(jvmName);
            }
            long thunk=NativeObjectProxy.thunkFor(Jvm.current(),decodeString(""));
            Log.flush();
            return thunk;
        } catch (Throwable t) {
            StringWriter sw=new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            Log.log(3, sw.toString());
        }
        return 0;
    }
    
    public static synchronized String init(String startclass, String jvmName) {
        return init(startclass,jvmName,null);
    }
    
    /**
     * Returns null on any failure and a non-null message on success. A non-blank logfile redirects
     * both System.out and System.err to that file, and a file that cannot be opened is ignored.
     */
    public static synchronized String init(String startclass, String jvmName, String logfile) {
        boolean flowFlag=Dispatch.controlFlag;
        if (logfile!=null && logfile.trim().length()!=0) try { PrintStream p=new PrintStream(new FileOutputStream(logfile));
        System.setOut(p);
        System.setErr(p);
        } catch (IOException ioe) { }
        initCalled=true;
        if (comInitialized)
            return decodeString("");
        Log.log(3,decodeString(""));
        try {
            boolean failFast      = ConfigSettings.isFailFast();
            boolean secureMode    = ConfigSettings.isSecureMode();
            boolean proxyEnabled  = ConfigSettings.isProxyEnabled();
            try {
                // This optional reflective call is made before the library loads, and any failure
                // in it is silently swallowed.
                Class clazz=Class.forName(decodeString(""));
                clazz.getMethod(decodeString("")).invoke(null);
                Log.log(3, decodeString(""));
            } catch(Throwable t) { }
            System.loadLibrary(decodeString(""));
            // The three configuration flags are passed straight to the native initialiser, and a
            // null result means initialisation failed.
            String initMsg=initializeCOM(failFast,secureMode,proxyEnabled);
            if (initMsg==null) {
                Log.logInfo(Messages.FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY);
                Log.flush();
                return null;
            }
            Dispatch.nativeMode=true;
            comInitialized=true;
            Log.log(3,initMsg);
            boolean noStartClass=startclass==null || startclass.length()==0;
            if (noStartClass) {
                Jvm.register(jvmName);
            }
            // with the flag set, the start class is parsed even when empty
            if (!noStartClass || flowFlag) {
                Vector v=new Vector();
                StringTokenizer st=new StringTokenizer(startclass);
                // The first whitespace-separated token is the class to run, and each later token
                // becomes one string argument; for example "Main a b" runs Main with the arguments
                // {"a","b"}.
                String clazz=st.nextToken();
                while (st.hasMoreTokens()) v.addElement(st.nextElement());
                // with the flag set, this reads past the last token and throws
                if (flowFlag) v.addElement(st.nextElement());
                String[] argVector=new String[v.size()];
                int i=0;
                for (Enumeration e=v.elements();e.hasMoreElements();)
                    argVector[i++]=e.nextElement()+"";
                Method method=Class.forName(clazz).getMethod(decodeString(""), String[].class);
                Thread t=new Thread(new NativeInitInproc(method,argVector),decodeString(""));
                // As a daemon, the started thread does not keep the JVM alive on its own.
                t.setDaemon(true);
                t.start();
                // Blocks until the start class has registered jvmName and woken the waiters
                // through notifyWaiters().
                waitForJvm(jvmName);
            }
            Log.flush();
            return new StringBuffer().append(decodeString("")).append(initMsg).toString();
        } catch(Throwable t) {
            Log.logInfo(Messages.translate(Messages.INITIALIZE_FAILED,t));
            Log.flush();
            return null;
        }
    }
    
    private static native String initializeCOM(boolean failFast, boolean secureMode, boolean proxyEnabled);
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the same message.
     */
    static Class classForName(String x) { try { return Class.forName(x); } catch(ClassNotFoundException cnfe) { throw new NoClassDefFoundError(cnfe.getMessage()); } }
/**
 * Uses the same position-keyed XOR scheme as the other classes, here with its own five-entry key.
 */
private static String decodeString(String x) { char[] ca=x.toCharArray(); int length=ca.length; for(int i=0;i<length;i++) { int c=(i%5); ca[i]^=(c==0?0x29:(c==1?0x79:(c==2?0x25:(c==3?0x7f:0x4a)))); } return new String(ca);
}
}
