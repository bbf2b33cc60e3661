package com.lantelio.jintegra;

import com.lantelio.spi.Translate;

class Messages {
  public static String INTERNAL_ERROR_TRANSLATING = decodeString("");
  public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = decodeString("");
  public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = decodeString("");
  public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = decodeString("");
  public static String RPC_EXPECTED_BIND_BUT_GOT = decodeString("");
  public static String RPC_FAULT_RECEIVED = decodeString("");
  public static String RPC_PROTOCOL_ERROR = decodeString("");
  public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = decodeString("");
  public static String SECURITY_EXCEPTION_OPENING_SOCKET = decodeString("");
  public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = decodeString("");
  public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decodeString("");
  public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = decodeString("");
  public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = decodeString("");
  public static String STRUCTURE_NULL_ON_SECOND_PASS = decodeString("");
  public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = decodeString("");
  public static String TERMINATING_WITH_EXCEPTION = decodeString("");
  public static String THREW_NULL_POINTER_EXCEPTION = decodeString("");
  public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = decodeString("");
  public static String TKIND_NOT_SUPPORTED = decodeString("");
  public static String TOO_MANY_DIMENSIONS = decodeString("");
  public static String TOO_MANY_SECURITY_BINDINGS = decodeString("");
  public static String TOO_MANY_STRING_BINDINGS = decodeString("");
  public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = decodeString("");
  public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = decodeString("");
  public static String UNABLE_TO_CREATE_LOG_FILE = decodeString("");
  public static String UNABLE_TO_ESTABLISH_PURE_AUTH = decodeString("");
  public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = decodeString("");
  public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = decodeString("");
  public static String UNABLE_TO_RECEIVE_CALLS = decodeString("");
  public static String UNADVISE_ON_AND_GAVE_ERROR = decodeString("");
  public static String UNCLAIMED_POINTER_IDS = decodeString("");
  public static String UNEXPECTED = decodeString("");
  public static String UNEXPECTED_ERROR_AT_STAGE = decodeString("");
  public static String UNEXPECTED_ERROR_INVOKING = decodeString("");
  public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = decodeString("");
  public static String UNEXPECTED_INVOKING = decodeString("");
  public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = decodeString("");
  public static String UNEXPECTED_USING = decodeString("");
  public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = decodeString("");
  public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = decodeString("");
  public static String UNIMPLEMENTED = decodeString("");
  public static String UNIMPLEMENTED_INVOCATION = decodeString("");
  public static String UNKNOWN_ALIGNMENT_FOR = decodeString("");
  public static String UNKNOWN_COM_INTERFACE = decodeString("");
  public static String UNKNOWN_STRUCT_CLASS = decodeString("");
  public static String UNKNOWN_STRUCT_UUID = decodeString("");
  public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = decodeString("");
  public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = decodeString("");
  public static String VARIANT_NOT_SUPPORTED = decodeString("");
  public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = decodeString("");
  public static String WRAPPER_AROUND = decodeString("");
  public static String EXECUTOR_UNEXPECTED_ERROR = decodeString("");
  
  private static Translate translator = (Translate)com.lantelio.spi.Manager.get((Messages.resourceClass != null) ? Messages.resourceClass : (Messages.resourceClass = classForName(decodeString(""))), (Messages.managerArgClass != null) ? Messages.managerArgClass : (Messages.managerArgClass = classForName(decodeString(""))));
 
  static Class resourceClass;
  static Class managerArgClass;
  public static String translate(String pattern, Object arg) {
   String res;
   try {
    res = java.text.MessageFormat.format(pattern, arg);
   } catch (Exception e) {
    String nullArg = new String("");
    res = java.text.MessageFormat.format(pattern, nullArg);
   }
   return res;
  }
  public static String translate(String pattern, boolean arg) {
   return java.text.MessageFormat.format(pattern, new Boolean(arg));
  }
  public static String translate(String pattern, int arg) {
   return java.text.MessageFormat.format(pattern, new Integer(arg));
  }
  public static String translate(String pattern, int arg1, int arg2) {
   return java.text.MessageFormat.format(pattern, new Integer(arg1), new Integer(arg2));
  }
  public static String translate(String pattern, Object arg1, Object arg2) {
   return java.text.MessageFormat.format(pattern, arg1, arg2);
  }
  public static String translate(String pattern, Object[] args) {
   return java.text.MessageFormat.format(pattern, args);
  }
  static Class classForName(String clsName) {
   try {
    return Class.forName(clsName);
   } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage()); 
   }
  }
  
  // Replace every message text with its translation when a translator is available.
  static {
   try {
    if (translator != null) { 
     java.lang.reflect.Field[] fields = ((Messages.resourceClass != null) ? Messages.resourceClass : (Messages.resourceClass = classForName(decodeString("")))).getDeclaredFields();
     for (int i = 0; i < fields.length; i++) {
      String id = fields[i].getName();
      Object currString = fields[i].get(null);
      if (currString instanceof String) {
       fields[i].set(null, translator.textOf(id, (String)currString)); 
      }
     }
    }
   } catch (Exception e) {
    throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
   }
  }
  // Reverses the XOR masking applied to string literals.
  private static String decodeString(String s) { char[] chars = s.toCharArray(); for(int i=0,n=chars.length; i<n; i++) { chars[i] = (char)(chars[i] ^ (i%5==0?0x61:i%5==1?0x2F:i%5==2?0x2C:i%5==3?0x20:0x66)); } return new String(chars); }

}
