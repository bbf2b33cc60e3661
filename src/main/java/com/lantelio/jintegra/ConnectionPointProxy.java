/*
 * Wraps a remote connection point reference and carries out event subscription through it. advise
 * sends the sink, receives a cookie, finds the local ObjectProxy behind the returned reference and
 * attaches the listener to it. unadvise finds the proxy for a listener, sends the cookie back and
 * detaches the listener. The first construction runs a one-time class check through init4.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionPointProxy {
   /**
    * Shared by every instance. It becomes false only after a check succeeds.
    */
   private static boolean needsInit = true;
   private StdObjRef objRef;

   void release(AuthInfo info) {
      this.objRef.release(info);
   }

   protected static synchronized void init4() {
      // Synchronized on the class, so concurrent constructors run the check at most once at a
      // time.
      if(needsInit) {
         try {
            // managerClass is loaded on first use and kept in the static field, so later calls
            // skip Class.forName.
            PDUManagerImpl.verifyClass(managerClass == null?(managerClass = loadClass(decrypt(""))):managerClass);
            needsInit = false;
         } catch (Exception e) {
            // A failed check is ignored and needsInit stays true, so the next construction tries
            // again.
            ;
         }
      }

   }

   ConnectionPointProxy(StdObjRef objRef) throws IOException {
      init4();
      this.objRef = objRef;
   }

   Long advise(Object sink, Object listener, AuthInfo info) throws IOException {
      Advise request = new Advise(sink);
      this.objRef.invoke(request, ComConstants.IID_ICONNECTION_POINT, info);
      // Logs the cookie and status the remote side returned before the proxy lookup below.
      Log.log(3, decrypt("") + request.getCookie() + decrypt("") + request.status);
      Object proxy;
      // Native mode takes the proxy straight from the returned reference. Otherwise the proxy is
      // found in ObjectProxyRegistry by the reference's referent.
      if(Dispatch.isNativeMode()) {
         proxy = ((NativeObjRef)request.getObjRef()).getProxy();
      } else {
         proxy = ObjectProxyRegistry.lookup(request.getObjRef().getReferent());
      }

      // A missing proxy is only logged: the subscription stays in place and its cookie is still
      // returned, but no listener is attached.
      if(proxy == null) {
         Log.logError(Messages.translate(Messages.CANNOT_FIND_OBJECT_PROXY, request.getObjRef()));
      } else {
         ((ObjectProxy)proxy).setListener(listener);
      }
      // The caller must keep this cookie, because unadvise needs it to end the subscription.
      return new Long(request.getCookie());
   }

   void unadvise(Long cookie, Object listener, AuthInfo info) throws IOException {
      Object proxy;
      if(Dispatch.isNativeMode()) {
         // The proxy is found from the listener itself, so unadvise must be given the same
         // listener object that was passed to advise.
         proxy = NativeObjectProxy.proxyFor(listener);
      } else {
         proxy = ObjectProxyRegistry.lookup(listener);
      }

      // For an unknown listener, no UnAdvise request is sent, so the remote subscription for that
      // cookie stays active.
      if(proxy == null) {
         Log.logError(Messages.translate(Messages.ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER, listener));
      } else {
         UnAdvise request = new UnAdvise(cookie);
         this.objRef.invoke(request, ComConstants.IID_ICONNECTION_POINT, info);
         ((ObjectProxy)proxy).setListener(null);
      }
   }

   EnumConnectionsProxy enumConnections(AuthInfo info) throws IOException {
      ConnectionPointsResponse response = new ConnectionPointsResponse();
      // The response object receives the reference, which is then wrapped with the same
      // authentication info.
      this.objRef.invoke(response, ComConstants.IID_ICONNECTION_POINT, info);
      return new EnumConnectionsProxy(response.getRef(), info);
   }

   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // Decodes an XOR-obfuscated string literal.
   private static String decrypt(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int index = 0; index < length; ++index) {
         int pos = index;
         char ch = chars[index];
         byte key;
         switch(index % 5) {
         case 0:
            key = 70;
            break;
         case 1:
            key = 96;
            break;
         case 2:
            key = 84;
            break;
         case 3:
            key = 47;
            break;
         default:
            key = 12;
         }

         chars[pos] = (char)(ch ^ key);
      }

      return new String(chars);
   }

   static Class managerClass;

}
