package com.lantelio.jintegra;

class Messages {
	public static String INVALID_USE_OF_NULL_AUTH = decodeString("");
	public static String INVOKE = decodeString("");
	public static String INVOKING_METHOD_ON_OBJECT_OF_TYPE = decodeString("");
	public static String IO_EXCEPTION_READING_FROM_SOCKET = decodeString("");

	public static String IS = decodeString("");

	public static String JAVA_CLASS_NOT_SPECIFIED = decodeString("");
	public static String KEY_CANNOT_BE_SPECIFIED = decodeString("");
	public static String LICENSE = decodeString("");

	public static String LOG_IMMEDIATELY_INVALID_LOG_LEVEL = decodeString("");
	public static String MARSHALLER_CANNOT_GET_FIELD = decodeString("");
	public static String MARSHALLER_CANNOT_SET_FIELD = decodeString("");
	public static String MARSHALLER_CANNOT_SET_VALUE = decodeString("");
	public static String METHOD_CANNOT_USE_IN_DCOM_MODE = decodeString("");
	public static String MISMATCH_GETTING_VT = decodeString("");
	public static String MISMATCH_GETTING_VT_VARIANT = decodeString("");
	public static String MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED = decodeString("");

	public static String NATIVE_OBJECT_REF_VIA_IID = decodeString("");
	public static String NBT_SESSION_REQUEST_FAILED = decodeString("");
	public static String NEGOTIATE_REQUEST_FAILED = decodeString("");
	public static String NO_AUTHENTICATION = decodeString("");
	public static String NON_DISPATCH_METHOD_INVOKED = decodeString("");
	public static String NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER = decodeString("");
	public static String NO_PPCP_IN_RESPONSE = decodeString("");
	public static String NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS = decodeString("");
	public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT = decodeString("");
	public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT = decodeString("");
	public static String NO_QI_RESULT = decodeString("");
	public static String NO_QI_RESULTS_IN_RESPONSE = decodeString("");
	public static String NO_SUCH_METHOD = decodeString("");

	public static String NO_SUCH_PROPERTY = decodeString("");
	public static String NOT_ENOUGH_DATA_IN_PDU = decodeString("");
	public static String OBJECT_EXPORTER_IPID_IS = decodeString("");
	public static String OBJECT_IS_NOT_REMOTE_OBJECT = decodeString("");

	public static String OBJECT_NOT_FOUND = decodeString("");
	public static String OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT = decodeString("");
	public static String OBJ_REF_MEOW_NOT_FOUND = decodeString("");
	public static String OBJREF_SIG_NOT_FOUND = decodeString("");
	public static String PARAMETER_IS_NULL = decodeString("");
	public static String PARAMETER_MUST_BE_ONE_ELEMENT_ARRAY = decodeString("");
	public static String PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY = decodeString("");
	public static String PARAMETER_NOT_A_NUMBER = decodeString("");
	public static String PARAMETER_SHOULD_NOT_BE_NULL = decodeString("");
	public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED = decodeString("");
	public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED_WITH_VT = decodeString("");
	public static String PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER = decodeString("");
	public static String PDU_HEADER_LARGER_THAN_BODY = decodeString("");
	public static String PING_CHECKER_HAS_DIED = decodeString("");
	public static String PRODUCT_NAME = decodeString("");
	public static String PRODUCT_VERSION_IS = decodeString("");
	public static String PROXY_NOT_FOUND_OR_NOT_CREATED = decodeString("");
	public static String RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID = decodeString("");
	public static String RECEIVED_A_REQUEST_WITH_NO_IPID = decodeString("");
	public static String RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD = decodeString("");
	public static String RECEIVED_ON = decodeString("");
	public static String REDUCED_LOGGING = decodeString("");
	public static String RELEASER_GOT_EXCEPTION = decodeString("");
	public static String REM_OBJECT_EXPORTER_TO_STRING = decodeString("");
	public static String REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER = decodeString("");

	public static String REM_OXID_RESOLVER_TO_STRING = decodeString("");
	public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = decodeString("");
	public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID = decodeString("");
	public static String REQUEST_RECEIVED_ON_UNKNOWN_SET = decodeString("");
	public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = decodeString("");
	public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = decodeString("");
	public static String RESPONSE_LENGTH_WAS_NOT_ONE = decodeString("");
	public static String RESPONSE_STATUS_NOT_OK = decodeString("");
	public static String RPC_BIND_ERROR = decodeString("");
	public static String RPC_BIND_PROTOCOL_ERROR = decodeString("");
	public static String RPC_CONNECTION_HANDLER_SEND_FAILED = decodeString("");

	static Class resourceClass;
}
