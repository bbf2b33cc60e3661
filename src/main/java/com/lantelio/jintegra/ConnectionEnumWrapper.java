package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The connections of a connection point, exported as IEnumConnections; each enumerating IPID
 * keeps its own place in the connection point's list.
 */
final class ConnectionEnumWrapper {
	private ObjectExporter exporter;

	ConnectionEnumWrapper(ObjectExporter exporter) {
		this.exporter = exporter;
	}

	int next(Uuid key, long[] ids, StdObjRef[] refs) throws IOException {
		return exporter.nextRefs(key, ids, refs);
	}

	int size() {
		// The count of all connections, whatever place any enumerator has reached.
		return exporter.dispatches.size();
	}

	/**
	 * Forgets only the place kept for this key; other keys keep theirs.
	 */
	void release(Uuid key) {
		exporter.clearEnumeration(key);
	}
}
