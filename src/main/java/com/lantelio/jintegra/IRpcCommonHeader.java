package com.lantelio.jintegra;

/**
 * The constants of the DCE/RPC connection-oriented header, read by index: packet types
 * (0 request, 1 response, 2 fault, 3 bind, 4 bind_ack, 5 bind_nak, 6 alter_context,
 * 7 alter_context_resp, 8 auth3), 21 the header length, 22/23 the version, 24-26 the
 * first/last fragment flags, 27 the object-uuid flag.
 */
interface IRpcCommonHeader {
	/**
	 * With InternalInstanciator's table, an index outside 0 to 27 throws.
	 */
	int getValue(int index);
}
