/*
 * Runs a three-step native authentication exchange over NDR streams, with the message bytes
 * produced by native methods. write() sends the negotiate message, read() stores the peer's reply
 * in token, and writeTo() turns that stored token into the authenticate message, so the calls must
 * come in that order. loadNativeLibrary() tries to load the native library once per class and
 * caches the outcome.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/*
* AuthVerifier that obtains its authentication messages from native code.
*/

public final class NativeAuth extends AuthVerifier {
    /**
     * Reply bytes captured by read(); writeTo() passes them to the native code, and they stay null
     * until read() has run.
     */
    private byte[] token;
    public long    context;
    /**
     * The library load is tried at most once; later calls only report the cached result held in
     * libraryLoaded.
     */
    private static boolean libraryLoadAttempted = false;
    private static boolean libraryLoaded = false;
    
    public String toString() {
        return decodeString("");
    }
    
    public int hashCode() {
        return decodeString("").hashCode();
    }
    
    /**
     * Any two NativeAuth instances compare equal whatever their state, which matches hashCode()
     * returning the same value for every instance.
     */
    public boolean equals(Object obj) {
        return (obj instanceof NativeAuth);
    }
    
    void write(NdrWriter out) throws IOException {
        out.begin(decodeString(""));
        byte[] negotiateMsg = getNegociateMessage();
        if (negotiateMsg==null)
            throw new RuntimeException(Messages.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
        out.writeBytes(negotiateMsg,0,negotiateMsg.length,decodeString(""));
        out.end();
    }
    
    void read(NdrReader in) throws IOException {
        // The buffer is sized to everything still available in the stream, so the whole remaining
        // payload becomes the token.
        token=new byte[in.available()];
        in.readBytes(token,decodeString(""));
    }
    
    void writeTo(NdrWriter out) throws IOException {
        out.begin(decodeString(""));
        byte[] authMessage=getAuthenticateMessage(token);
        if (authMessage==null)
            throw new RuntimeException(Messages.ERROR_INITIALISING_NATIVE_AUTH_SERVICES);
        out.writeBytes(authMessage,0,authMessage.length,decodeString(""));
        out.end();
    }
    
    native void release();
    
    native byte[] getNegociateMessage();
    
    native byte[] getAuthenticateMessage(byte[] challenge);
    
    // loading of native library

    static synchronized boolean loadNativeLibrary() {
        // Synchronized on the class, so concurrent first calls cannot both attempt the load; a
        // failure is logged and leaves libraryLoaded false for good.
        if (!libraryLoadAttempted) {
            libraryLoadAttempted=true;
            try {
                System.loadLibrary(decodeString(""));
                Log.log(3,decodeString(""));
                libraryLoaded=true;
            } catch (Throwable t) {
                Log.log(1,Messages.translate(Messages.FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY,t));
            }
        }
        return libraryLoaded;
    }
/**
 * XORs each character with a five-entry key picked by position modulo 5, so applying it twice
 * returns the input and an empty input gives an empty result.
 */
private static String decodeString(String x) { char[] ca=x.toCharArray(); int length=ca.length; for(int i=0;i<length;i++) { int c=(i%5); ca[i]^=(c==0?0x05:(c==1?0x4c:(c==2?0x5e:(c==3?0x15:0x28)))); } return new String(ca);
}
}
