/*
 * Sets up the shared executor that Dispatch relies on, as a PrivilegedAction whose run method does
 * the whole setup and returns null. Dispatch.prepare runs first. An Executor is then fetched from
 * Manager, stored in Dispatch, and given its idle timeout before Dispatch.finishSetup completes
 * the sequence.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executor;
import com.lantelio.spi.Manager;

import java.security.PrivilegedAction;

class ExecutorSetupAction implements PrivilegedAction {
   public Object run() {
      try {
         // A failure here is printed and rethrown as a new RuntimeException that carries only the
         // message, so the original exception type and stack trace are lost.
         Dispatch.prepare();
      } catch (RuntimeException e) {
         System.out.println(e);
         throw new RuntimeException(e.getMessage());
      }

      // Manager.get is asked for an Executor implementation, with this class passed alongside the
      // Executor interface.
      Dispatch.setExecutor((Executor)Manager.get(ExecutorSetupAction.class, Executor.class));
      // With no executor available, setup stops before finishSetup, so Dispatch is left prepared
      // but not finished.
      if(Dispatch.getExecutor() == null) {
         throw new RuntimeException(Messages.NO_SPI_THREAD_MANAGER);
      } else {
         // The timeout is set before finishSetup, so the executor is already configured when setup
         // completes.
         Dispatch.getExecutor().setIdleThreadTimeout(ConfigSettings.getTimeoutMillis());
         Dispatch.finishSetup();
         return null;
      }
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
            key = 3;
            break;
         case 1:
            key = 61;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 58;
            break;
         default:
            key = 91;
         }

         chars[pos] = (char)(ch ^ key);
      }

      return new String(chars);
   }

}
