package com.lantelio.jintegra;

/**
 * A Java object that stands for a remote COM object through a {@link Dispatch}.
 */
public interface RemoteObjRef
{
	/**
	 * The Dispatch through which calls on the remote object go.
	 */
	Dispatch getJintegraDispatch();
}
