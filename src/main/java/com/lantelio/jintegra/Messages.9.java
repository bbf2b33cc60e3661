package com.lantelio.jintegra;

class Messages
{
   static Class resourceClass = null;

   public static String _0X80090018L
      = decodeString("");

   public static String _0X80090019L
      = decodeString("");

   public static String _0X8009001AL
     = decodeString("");

   public static String _0X8009001BL
      = decodeString("");

   public static String _0X8009001CL
      = decodeString("");

   public static String _0X8009001DL
      = decodeString("");

   public static String _0X8009001EL
      = decodeString("");

   public static String _0X8009001FL
      = decodeString("");

   public static String _0X80090020L
      = decodeString("");

   public static String _0X80090021L
      = decodeString("");

   public static String _0X800B0001L
      = decodeString("");

   public static String _0X800B0002L
      = decodeString("");

   public static String _0X800B0003L
      = decodeString("");

   public static String _0X800B0004L
      = decodeString("");

   public static String _0X800B0005L
      = decodeString("");

   public static String _0X800B0006L
      = decodeString("");

   public static String _0X800B0007L
      = decodeString("");

   public static String _0X800B0008L
      = decodeString("");

   public static String _0X800B0009L
      = decodeString("");

   public static String _0X800B000AL
      = decodeString("");

   public static String _0X800B000BL
      = decodeString("");

   public static String _0X800B0100L
      = decodeString("");

   public static String _0X800B0101L
      = decodeString("");

   public static String _0X800B0102L
      = decodeString("");

   public static String _0X800B0103L
      = decodeString("");

   public static String _0X800B0104L
      = decodeString("");

   public static String _0X800B0105L
      = decodeString("");

   public static String _0X800B0106L
      = decodeString("");

   public static String _0X800B0107L
      = decodeString("");

   public static String _0X800B0108L
      = decodeString("");

   public static String _0X800B0109L
      = decodeString("");

   public static String _0X800B010AL
      = decodeString("");

   public static String ADVISE_ON_AND_GAVE_EXCEPTION
      = decodeString("");

   public static String AFTER_OBJECT_NOT_FOUND
      = decodeString("");

   public static String ALL_LOCAL_PORTS_ARE_IN_USE
      = decodeString("");

   public static String ARGUMENT_NOT_COM_OBJECT
      = decodeString("");

   public static String ARGUMENT_NOT_REMOTE_OBJECT
      = decodeString("");

   public static String ARRAYS_OF_TYPE_NOT_SUPPORTED
      = decodeString("");

   public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR
      = decodeString("");

   public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED
      = decodeString("");

   public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY
      = decodeString("");

   public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR
      = decodeString("");

   public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION
      = decodeString("");

   public static String ATTEMPT_TO_CONVERT_DISPATCH_TO
      = decodeString("");

   public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_ALL_OBJS_RELEASED
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_RELEASED
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD
      = decodeString("");

   public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER
      = decodeString("");

   public static String ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ
      = decodeString("");

   public static String ATTEMPT_TO_RELEASE_ALL_TWICE
      = decodeString("");

   public static String ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT
      = decodeString("");

   public static String ATTEMPT_TO_RELEASE_NON_EXISTENT
      = decodeString("");

   public static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES
      = decodeString("");

   public static String ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ
      = decodeString("");

   public static String ATTEMPT_TO_SET_NATIVE_MODE
      = decodeString("");

   public static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER
      = decodeString("");

   public static String ATTEMPT_TO_USE_ACTIVEX_IN_NON_NATIVE_MODE
      = decodeString("");

   public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE
      = decodeString("");


}
