package com.lantelio.jintegra;

/**
 * The client of a remote IEnumConnections: the enumerator a connection point gives out for the
 * connections made to it.
 */
class EnumConnectionsProxy
{
	private StdObjRef objRef;
	private AuthInfo authInfo;

	/**
	 * Keeps the credentials that calls through objRef are made with.
	 */
	EnumConnectionsProxy(StdObjRef objRef, AuthInfo authInfo)
	{
		this.objRef = objRef;
		this.authInfo = authInfo;
	}
}
