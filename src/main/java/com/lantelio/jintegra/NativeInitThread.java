/*
 * Runs native COM initialisation on a dedicated daemon thread that then stays alive, and lets
 * callers block until it finishes. The first initCOMWithFlags() call starts that thread while
 * holding lock and waits on lock. The thread stores the native result in comResult, sets
 * comInitDone, and then notifies. Later calls see comInitDone and return the stored result without
 * starting another thread.
 */
package com.lantelio.jintegra;

/**
* Internal class used to ensure com is initialised properly
*
* This calls the com initialisation library
*/
public class NativeInitThread implements Runnable
{
    /**
     * Guards the start of the thread and serves as the monitor that the caller waits on and the
     * init thread notifies.
     */
    static Object lock = new Object();
    static boolean comInitDone=false;
    int mode;
    boolean apartmentThreaded;
    boolean secureAuth;
    boolean dcomEnabled;
    boolean tracing;
    boolean debugMode;
    /**
     * Stays null when the native call returns null or throws. Since comInitDone is set anyway,
     * later calls return null and initialisation is not retried.
     */
    static String comResult = null;
    
    private NativeInitThread(int mode,
                             boolean apartmentThreaded,
                             boolean secureAuth,
                             boolean dcomEnabled,
                             boolean tracing,
                             boolean debugMode){
        this.mode = mode;
        this.apartmentThreaded = apartmentThreaded;
        this.secureAuth = secureAuth;
        this.dcomEnabled = dcomEnabled;
        this.tracing = tracing;
        this.debugMode = debugMode;
    }
    
    public void run(){
        try{
            Log.logDebug(decodeString(""));
            // Called on this thread rather than the caller's, so the COM setup belongs to a thread
            // that outlives the caller.
            comResult = NativeObjRef.initializeCOM(mode,
                                                   apartmentThreaded,
                                                   secureAuth,
                                                   dcomEnabled,
                                                   tracing,
                                                   debugMode);
            if (comResult != null) Dispatch.nativeMode = true;
        }   catch( Throwable t ){
            Log.logInfo(Messages.translate(Messages.ERROR_CALLING_INITIALIZE_COM,t));
        }
        
        //signal completion
        NativeInitThread.comInitDone=true;
        // The notifying thread can only take lock once the caller has released it by calling
        // wait(), so the notification cannot arrive before the caller waits.
        synchronized(lock){
            lock.notifyAll();
        }
        
        // go to sleep to keep this thread alive for the rest of the app
        try{
            // Keeps the initialising thread alive so that its COM state lasts for the rest of the
            // program; as a daemon it does not stop the JVM from exiting.
            while( true ) {
                Thread.sleep( 100000 );
            }
        }catch( InterruptedException ie ){
        }
    }
    
    /**
     * Uses the default of false for secure authentication, DCOM, tracing and debug mode.
     */
    static String initCOM( int mode, boolean apartmentThreaded ) throws InterruptedException {
        return initCOMWithFlags(mode, apartmentThreaded, false, false, false, false);
    }
    
    static String initCOMWithFlags( int mode,
                                    boolean apartmentThreaded,
                                    boolean secureAuth,
                                    boolean dcomEnabled,
                                    boolean tracing,
                                    boolean debugMode) throws InterruptedException
    {
        boolean flowFlag = Dispatch.controlFlag;
        // This unlocked fast path returns the stored result once initialisation has finished.
        if (NativeInitThread.comInitDone)
            return comResult;
        
        synchronized(lock){
            // The check is repeated under the lock so that only one caller among several racing
            // ones starts the init thread.
            if (!NativeInitThread.comInitDone){
                Thread runInit = new Thread( new NativeInitThread(mode,
                                                                  apartmentThreaded,
                                                                  secureAuth,
                                                                  dcomEnabled,
                                                                  tracing,
                                                                  debugMode));
                runInit.setDaemon( true );
                runInit.setName( decodeString("") );
                runInit.start();
                
                // wait for thread to signal completion; with the flag set this keeps waiting
                while( flowFlag || ! NativeInitThread.comInitDone )
                    lock.wait();
            }
            // Callers that waited on the lock while another caller did the initialisation also
            // reach this line and get the same stored result.
            return NativeInitThread.comResult;
        }
    }
    
private static String decodeString(String x) { char[] ca=x.toCharArray(); int length=ca.length; for(int i=0;i<length;i++) { int c=(i%5); ca[i]^=(c==0?0x33:(c==1?0x02:(c==2?0x01:(c==3?0x5f:0x2d)))); } return new String(ca);
}
}
