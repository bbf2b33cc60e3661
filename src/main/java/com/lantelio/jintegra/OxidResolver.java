/*
 * Answers RPC calls selected by procedure number. These resolve an OXID to the registry's network
 * and security bindings, ping sets of OXIDs by cookie, and edit those sets. Class loading starts
 * the local connection handler, collects its string bindings into a DualStringArray and builds the
 * ObjectProxyRegistry from it. Ping sets live in the static sets table, keyed by a Long cookie and
 * holding Vectors of OXIDs; a ping touches the stub found for each OXID in the set. Replies are
 * built in an NdrWriter and sent on the calling connection.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class OxidResolver
{
	private static final Uuid resolverIid =
		new Uuid(decryptString(""));
	private static DualStringArray bindings;

	static boolean closed =false;
	static boolean suspended = false;

	static OxidResolver instance = new OxidResolver();
	private OxidResolver()
	{
	}
	/**
	 * This block runs after the initializers written above it, including instance. The fields
	 * declared below it have no initializer, so the values set here stay; giving any of them an
	 * initializer would overwrite these assignments.
	 */
	static
	{
		LocalConnectionHandler.init(-1);
		bindings = new DualStringArray();
		String[] strings = LocalConnectionHandler.getStringBindings();
		for (int i=0; i < strings.length; i++) {
			bindings.addStringBinding(DualStringArray.NETWORK_ADDRESS_TYPE, strings[i]);
		}
		//add default bindings
		bindings.addSecurityBinding(0x0a, 0xffff, "");
		bindings.addSecurityBinding(0x00, 0, "");
		serviceTable = new ObjectProxyRegistry(bindings);
		sets = new Hashtable();
		defaultIid = new Uuid();
		connections = new Hashtable();
	}
	static ObjectProxyRegistry serviceTable;
	static DualStringArray getBindings()
	{
		return bindings;
	}

	static Uuid defaultIid;
	static final long localOxid = 7021788454466775370L;
	int sequence = 117669;
	void handleRequest(RpcConnection connection, NdrReader rdr,
		int proc, long callId, int contextId,
		Uuid objUuid, Uuid actId, int len, PrintStream printer)
	{
		try {
			try {
				NdrWriter w = new NdrWriter(true, printer);
				w.setAligned(true);
				switch (proc) {
					// Procedures 0 and 4 both resolve, with 4 adding an extra block. Procedure 1
					// pings a set, 2 edits a set, and 3 replies with a zero status alone.
					case 00:
						handleResolve(rdr, w, false);
						break;
					case 0x01:
						handleSetRequest(rdr, w);
						break;
					case 02:
						updateSet(rdr, w);
						break;
					case 03:
						Log.log(2, decryptString(""));
						rdr.begin(decryptString(""));
						rdr.end();
						w.begin(decryptString(""));
						w.writeUnsignedInt(0, decryptString(""),
							decryptString(""));
						w.end();
						break;
					case 04:
						handleResolve(rdr, w, true);
						break;
					default:
						Log.log(3, Messages.translate(
											Messages.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED,
											Integer.toString(proc)));
						throw new HResultException(0x6d1);
				}
				connection.sendFragments(w, callId, contextId, 0);
			} catch (HResultException e1) {
				// An HResultException from any handler is sent back as the reply, while any other
				// IOException ends the call with no reply at all.
				connection.sendObject(e1, callId, contextId);
				return;
			} catch (IOException e2) {
				return;
			}
		} catch(Throwable t) {
			throw t;
		}
	}
	static Hashtable sets;
	static Hashtable connections;
	static void dumpStats(PrintStream printer)
	{
		printer.println(decryptString("")+sets.size());
		printer.println(decryptString("")+connections.size());
	}
	private void handleSetRequest(NdrReader r, NdrWriter w)
		throws IOException
	{
		r.begin(decryptString(""));
		long cookie = r.readHyper(decryptString(""),
			decryptString(""));
		r.end();
		Log.log(2, decryptString("")+cookie);
		Vector s = (Vector) sets.get(new Long(cookie));
		w.begin(decryptString(""));
		// An unknown cookie gets status 1 and nothing is touched; a known one is flushed and gets
		// status 0.
		if (s == null) {
			Log.log(1, Messages.translate(
							   Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET,
								decryptString(""),
								Long.toString(cookie)));
			w.writeUnsignedInt(1, decryptString(""),
				decryptString(""));
			w.end();
			return;
		}
		flushSet(cookie, s);
		w.writeUnsignedInt(0, decryptString(""),
			decryptString(""));
		w.end();
	}
	private void flushSet(long cookie, Vector s)
	{
		for (Enumeration e = s.elements(); e.hasMoreElements(); ) {
			Long oxid = (Long) e.nextElement();
			ComStub stub = ObjectProxyRegistry.getStub(oxid);

			if (stub != null) {
				Log.log(3, decryptString("")+
								   oxid+decryptString("")+stub+"");
				stub.touch();
			}
		}
	}
	private void updateSet(NdrReader r, NdrWriter w)
		throws IOException
	{
		Enumeration localEnum;
		ChangeSet changeSet = new ChangeSet();
		changeSet.readBody(r);
		long cookie = changeSet.getCookie();
		Log.log(2, decryptString("")+cookie);
		Vector s;
		// A zero cookie asks for a new set keyed from the current millisecond; if 1000 and 1001
		// are already taken, the new set gets 1002.
		if (cookie == 0) {
			cookie = System.currentTimeMillis();
			s = new Vector();
			synchronized (sets) {
				// sets made in the same millisecond get different cookies
				while (sets.containsKey(new Long(cookie))) cookie++;
				sets.put(new Long(cookie), s);
			}
			Log.log(2, decryptString("")+cookie);
		} else {
			s = (Vector) sets.get(new Long(cookie));
			// A nonzero cookie missing from sets gets a new, empty set under that same cookie
			// rather than being rejected.
			if (s == null) {
				Log.log(1, Messages.translate(
								Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT,
								decryptString(""),
								Long.toString(cookie)));
				s = new Vector();
				Log.log(2, decryptString("")+cookie);
				sets.put(new Long(cookie), s);
			}
		}
		Vector add = changeSet.getAdd();
		Vector del = changeSet.getDel();
		for (localEnum = add.elements();
			 localEnum.hasMoreElements(); ) {
			Object oxid = localEnum.nextElement();
			Log.log(3, decryptString("")+oxid+
							   decryptString("")+cookie);
			// Vector keeps duplicates, so adding an OXID already present stores it twice, and a
			// later removeElement drops just one copy.
			s.addElement(oxid);
		}
		// Touching happens after the additions and before the deletions, so an OXID both added and
		// deleted in one call is still touched once.
		flushSet(cookie, s);
		for (localEnum = del.elements(); localEnum.hasMoreElements(); ) {
			Object oxid = localEnum.nextElement();
			Log.log(3, decryptString("")+oxid+
							decryptString("")+cookie);
			s.removeElement(oxid);
		}
		// The reply carries the cookie, which is how a caller that sent zero learns its new set's
		// cookie.
		changeSet.setCookie(cookie);
		changeSet.writeRelease(w, 0);
	}
	private void handleResolve(NdrReader r, NdrWriter w, boolean alter)
		throws IOException
	{
		String label = decryptString("")+((alter) ? "" : "")+decryptString("");
		r.begin(label + decryptString(""));
		// Only the requested OXID is kept; the count, the following long and the eiCount unsigned
		// shorts are read just to consume the request.
		long l = r.readHyper(decryptString(""),
			decryptString(""));
		int eiCount = r.readUnsignedShort(decryptString(""),
			decryptString(""));
		r.readLong(decryptString(""),
			decryptString(""));
		for (int x = 0; x < eiCount; x++) {
			r.readUnsignedShort(decryptString(""),
				decryptString("") + x + "");
		}
		r.end();
		w.begin(label + decryptString(""));
		long hr = 0;
		long currentOxid = ObjectProxyRegistry.getOxid();
		// Only equality matters here: the reply uses the registry's bindings and IPID whether or
		// not the OXID matches.
		int compared = (l < currentOxid) ? -1 :
					   ((l == currentOxid) ? 0 : 1);
		// warn about OXIDs that are neither the registry's nor the local one
		if (compared != 0) {
			if (l != localOxid) {
				Log.log(1, Messages.translate(
								Messages.REQUEST_RECEIVED_FOR_UNKNOWN_OXID,
								label,
								Long.toHexString(l)));
			}
		}
		Log.log(2, label+
						decryptString("")+l);
		DualStringArray dsa = ObjectProxyRegistry.getBindings();
		Log.log(3, label+
						decryptString("")+dsa);
		w.writeUnsignedInt(w.nextReferentId(), decryptString(""),
			decryptString(""));
		w.writeUnsignedInt(dsa.byteLength() - 2, decryptString(""),
			decryptString(""));
		dsa.write(w);
		w.writeUuid(ObjectProxyRegistry.getIpid(), decryptString(""));
		w.writeUnsignedInt(1, decryptString(""),
			decryptString(""));
		if (alter) {
			w.begin(decryptString(""));
			w.writeShort(5, decryptString(""),
				decryptString(""));
			w.writeShort(2, decryptString(""),
				decryptString(""));
			w.end();
		}
		// hr is always zero, so every resolve that gets this far replies with a zero status.
		w.writeUnsignedInt(hr, decryptString(""),
			decryptString(""));
		w.end();
	}

private static String decryptString(String code) {
char[] chars = code.toCharArray();
for (int i = 0, l = chars.length; i < l; i++) {
switch (i%5) {
case 0:chars[i] ^= 5;
break;
case 1:chars[i] ^= 1;
break;
case 2:chars[i] ^= 62;
break;
case 3:chars[i] ^= 89;
break;
default:chars[i] ^= 12;
break;
}
}
return new String(chars);
}
}
