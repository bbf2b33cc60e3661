/*
 * Wraps a remote object's connection point container interface and caches one ConnectionPointProxy
 * per requested interface Uuid. The constructor obtains the container reference by querying the
 * given object. findConnectionPoint answers from the cache or asks the remote side and stores the
 * result. release frees the container reference and then each cached proxy. After that, the object
 * holds no reference and findConnectionPoint must not be called.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ConnectionPointContainer {
   private StdObjRef objRef;
   /**
    * Maps a requested Uuid to its ConnectionPointProxy, so repeated lookups for the same interface
    * reuse one proxy.
    */
   private Hashtable connectionPoints = new Hashtable();
   

   protected void finalize() throws Throwable {
      // Runs when the object is collected: it logs, then drops the reference and empties the cache
      // without making any remote release calls.
      Log.log(3, decrypt("")); super.finalize();
      this.objRef = null;
      if(this.connectionPoints != null) {
         this.connectionPoints.clear();
         this.connectionPoints = null;
      }
   }

   public void release(AuthInfo info) {
      // Read once, so the whole loop follows one branch even if the flag changes meanwhile.
      boolean flag = Dispatch.flowFlag;
      // The container reference is released first and nulled, before any of the cached proxies.
      this.objRef.release(info);
      this.objRef = null;
      Enumeration proxies = this.connectionPoints.elements();
      int state;
      if(flag) {
         state = 0;
      } else {
         state = 1;
      }

      // Releases every cached connection point, then drops the cache.
      while(true) {
         Object current;
         // With the flag false, state 1 tests for another element. If one exists, the loop
         // switches to state 0, takes it, releases it and returns to state 1. With two cached
         // proxies this gives two releases and then the exit.
         if(state != 0) {
            if(proxies.hasMoreElements()) {
               state = 0;
               continue;
            }

            // Once every proxy has been released, the table is emptied and dropped, so a later
            // release or lookup has nothing to reuse.
            this.connectionPoints.clear();
            current = this;
            if(!flag) {
               ((ConnectionPointContainer)current).connectionPoints = null;
               return;
            }
         } else {
            current = proxies.nextElement();
         }

         ((ConnectionPointProxy)current).release(info);
         state = 1;
      }
   }

   ConnectionPointContainer(StdObjRef ref, AuthInfo info) throws IOException {
      // queryInterface returns null when the remote object lacks the interface. That case is
      // turned into a ClassCastException, so no half-built container is ever returned.
      this.objRef = ref.queryInterface(ComConstants.IID_ICONNECTION_POINT_CONTAINER, info);
      if(this.objRef == null) {
         throw new ClassCastException(Messages.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
      }
   }

   ConnectionPointProxy findConnectionPoint(Uuid uuid, AuthInfo info) throws IOException {
      ConnectionPointProxy cached = (ConnectionPointProxy)this.connectionPoints.get(uuid);
      // On a cache hit, no remote call is made.
      if(cached != null) {
         return cached;
      } else {
         FindConnectionPoint request = new FindConnectionPoint(uuid);
         // The request object carries the answer back, which is why the reference is read from it
         // only after invoke returns.
         this.objRef.invoke(request, ComConstants.IID_ICONNECTION_POINT_CONTAINER, info);
         StdObjRef pointRef = request.getConnectionPoint();
         ConnectionPointProxy proxy = new ConnectionPointProxy(pointRef);
         // Stored under the caller's Uuid, so the next call for that interface takes the cached
         // branch.
         this.connectionPoints.put(uuid, proxy);
         return proxy;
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
            key = 96;
            break;
         case 1:
            key = 101;
            break;
         case 2:
            key = 81;
            break;
         case 3:
            key = 39;
            break;
         default:
            key = 60;
         }

         chars[pos] = (char)(ch ^ key);
      }

      return new String(chars);
   }

}
