/*
 * Keeps one resolver per remote endpoint in a static table, each holding a table of channels keyed
 * by OXID. Resolvers are created by getInstance or getInstanceByHost, and when pinging is enabled
 * each is handed to the executor to run every 10 seconds. activate sends a remote activation,
 * lowers the minor version if the server reports an older one, and records the returned IPID on
 * the channel of the resolver for the endpoint the reference declares. Each execute run flushes
 * batched references, and at most every two minutes pings the remote resolver. The first ping
 * sends the whole reference set and stores the returned set id; later pings send only additions
 * and removals, or a simple ping when nothing changed. A failed ping resets the set id to 0, so
 * the next ping starts over with a full set.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Resolves OXIDs at one remote endpoint, activates objects there and
 * periodically pings the references held through it.
 */
final class OxidResolver2 implements Executable
{
	/**
	 * Interval at which the executor runs execute; with PING_INTERVAL_MS at 120000, about every
	 * twelfth run sends a ping.
	 */
	private final static int PING_PERIOD_MS = 10000;

	// Minor version used for new resolvers; lowered when a server
	// reports an older one during activation.
	static int defaultMinorVersion = 4;
	
	/**
	 * Read once when the class loads; when false, no resolver is given to the executor, so execute
	 * is never run by it.
	 */
	static boolean scheduled = Dispatch.isPingEnabled();

	/**
	 * Maps DualStringArray keys to resolvers, so lookups depend on that class's equals and
	 * hashCode; filled only inside the static synchronized factory methods.
	 */
	private static Hashtable instances = new Hashtable();

	/**
	 * activate on the resolver it obtains reassigns this field to the object reference's array,
	 * which is the key that resolver was looked up with.
	 */
	private DualStringArray endpoint;
	private Object lock = new Object();
	/**
	 * Keys are Long-boxed OXIDs; new Long(oxid) finds an entry stored under any equal box.
	 */
	private Hashtable channels = new Hashtable();
	int majorVersion = 5;
	int minorVersion = 4;
	private static boolean closed = false;
	/**
	 * Starts at 0, so the first execute run after creation passes the interval check and pings at
	 * once.
	 */
	long lastPingTime = 0;
	private final static long PING_INTERVAL_MS = 10000 * 12; // 2 minutes
 
	// References included in the current ping set.
	private Vector pinged;
	/**
	 * 0 means no ping set exists on the server yet; any ping failure sets it back to 0 so the next
	 * ping sends a fresh full set.
	 */
	private long pingSetId = 0;
	/**
	 * Incremented for every ChangeSet sent, on both the full and the delta path.
	 */
	private int sequenceCounter;

	DualStringArray getEndpoint()
	{
		return this.endpoint;
	}
	
	public String toString()
	{
		return Messages.translate(Messages.REM_OXID_RESOLVER_TO_STRING, this.endpoint);
	}

	private OxidResolver2(DualStringArray endpoint)
	{
		// Copies the static default so a version lowered by an earlier activate also applies to
		// resolvers created afterwards.
		Log.log(3, decodeString("") + endpoint);

		this.endpoint = endpoint;
		this.minorVersion = defaultMinorVersion;
	}

	/**
	 * Prints the resolver count, then one line per resolver with a running index and its channel
	 * count.
	 */
	static void dump(PrintStream out)
	{
		out.println(decodeString("") + OxidResolver2.instances.size());
		int i = 0;

		Enumeration myEnum = OxidResolver2.instances.elements();
		for (; myEnum.hasMoreElements(); )
		{
			OxidResolver2 ch = (OxidResolver2) myEnum.nextElement();
			out.println(decodeString("") + i++ + decodeString("") +
				ch.channels.size());
		}
	}

	/**
	 * Returns the existing resolver for the endpoint or creates one; the class lock keeps two
	 * callers from creating two resolvers for the same key.
	 */
	static synchronized OxidResolver2 getInstance(DualStringArray endpoint,
		AuthInfo authInfo)
		throws IOException
	{
		OxidResolver2 result = (OxidResolver2) OxidResolver2.instances.get(endpoint);
		
		if (result == null)
		{
			result = new OxidResolver2(endpoint);
			if (scheduled)
			{
				// Scheduled before the resolver is stored; both steps happen under the same lock.
				Dispatch.getExecutor().executeRepeatedly(result, PING_PERIOD_MS);
			}
			OxidResolver2.instances.put(endpoint, result);
		}
		
		return result;
	}

	static synchronized OxidResolver2 getInstanceByHost(String host)
		throws IOException
	{
		if (host.indexOf("") == -1)
		{
			try
			{
				// Replaces a host name with its address text; any lookup failure is ignored and
				// the name is kept.
				host = InetAddress.getByName(host).getHostAddress();
			}
			catch (Throwable t)
			{
			}

			host += decodeString("");
		}

		// Wraps the host in a single network-address binding and then looks up or creates a
		// resolver the same way getInstance does.
		DualStringArray dsarr = new DualStringArray();
		dsarr.addStringBinding(DualStringArray.NETWORK_ADDRESS_TYPE, host);
		
		OxidResolver2 ans = (OxidResolver2) OxidResolver2.instances.get(dsarr);
		if (ans == null)
		{
			ans = new OxidResolver2(dsarr);
			if (scheduled)
			{
				Dispatch.getExecutor().executeRepeatedly(ans, PING_PERIOD_MS);
			}
			OxidResolver2.instances.put(dsarr, ans);
		}
		return ans;
	}

	/**
	 * Gets the channel for an OXID, creating it if needed.
	 */
	synchronized RemObjectExporter getChannel(long oxid)
		throws IOException
	{
		RemObjectExporter ch = (RemObjectExporter) channels.get(new Long(oxid));
		if (ch != null)
			return ch;

		// A new channel is given this resolver; getOrCreateChannel instead builds one from a known
		// IPID and bindings.
		ch = new RemObjectExporter(oxid, this);
		channels.put(new Long(oxid), ch);
		return ch;
	}

	synchronized void removeChannel(long oxid)
	{
		// Logs the removed channel, which is null if the OXID had none; removing an absent key
		// changes nothing.
		RemObjectExporter ch = (RemObjectExporter) channels.get(new Long(oxid));
		channels.remove(new Long(oxid));

		Log.warn(decodeString("") + ch);
	}

	void resolveChannel(RemObjectExporter chan, AuthInfo authInfo)
		throws IOException
	{
		// Asks the remote resolver for the channel's exporter id, then stores the returned IPID
		// and bindings on the channel; if the call throws, the channel is left unchanged.
		ResolveOxidRequest resolveRequest = new ResolveOxidRequest(
			chan.getExporterId());

		ConnectionContext connectionCtx = ConnectionContext.getContext(endpoint, ComConstants.IID_IOXID_RESOLVER, authInfo);
		resolveRequest.invoke(connectionCtx, null, 0, ComConstants.IID_IOXID_RESOLVER);

		chan.updateEndpoint(resolveRequest.getResolverIpid(),
			resolveRequest.getBindings());
	}

	synchronized RemObjectExporter getOrCreateChannel(long oxid, Uuid ipid, DualStringArray stringBindings)
	{
		// An existing channel is returned as is and the given ipid and bindings are ignored.
		RemObjectExporter ch = (RemObjectExporter) channels.get(new Long(oxid));
		if (ch != null)
			return ch;

		ch = new RemObjectExporter(oxid, ipid, stringBindings);
		channels.put(new Long(oxid), ch);
		return ch;
	}

	int getMajorVersion()
	{
		return majorVersion;
	}

	int getMinorVersion()
	{
		return minorVersion;
	}

	/**
	 * Creates an object on the remote endpoint.
	 */
	StdObjRef activate(Uuid clsId, Uuid iid, AuthInfo authInfo)
		throws IOException, AutomationException
	{
		ConnectionContext connectionCtx = ConnectionContext.getContext(endpoint, ComConstants.IID_IOXID_RESOLVER, authInfo);

		Log.log(2,
			decodeString("") + endpoint + decodeString("") + clsId +
			"" + iid);

		RemoteActivation actRequest = new RemoteActivation(clsId, iid);
		
		// Sends the major version with a fixed minor version of 1, whatever minorVersion holds.
		actRequest.setVersion(majorVersion, 1);

		actRequest.invoke(connectionCtx, null, 0, ComConstants.IID_IREMOTE_ACTIVATION);

		// The version is only ever lowered: if the server reports 2 while this resolver holds 4,
		// this resolver and all later ones use 2.
		if (actRequest.serverMinorVersion < minorVersion)
		{
			// Fall back to the older minor version reported by the server.
			minorVersion = actRequest.serverMinorVersion;
			defaultMinorVersion = minorVersion;
			Log.warn(decodeString("") + minorVersion);
		}

		StdObjRef objRef = actRequest.getObjRef();
		DualStringArray resolvedEndpoint = objRef.getDualStringArray();
		
		// Registers a link between the endpoint in the returned reference and the one used for
		// this activation.
		ConnectionContext.mapEndpoint(resolvedEndpoint, endpoint);
		
		// May return this same resolver when the two endpoints are equal; the negotiated version
		// is then copied onto whichever one it is.
		OxidResolver2 resolver = getInstance(resolvedEndpoint, authInfo);
		// Use the endpoint declared by the object reference.
		resolver.endpoint = resolvedEndpoint;
		resolver.majorVersion = majorVersion;
		resolver.minorVersion = minorVersion;

		// Creates the channel for the returned OXID if needed and records the IPID and extra info
		// from the activation.
		RemObjectExporter channel = resolver.getChannel(actRequest.getOxid());

		channel.updateEndpoint(actRequest.getIpid(), actRequest.getExtraInfo());

		return actRequest.getObjRef();
	}

	static void shutdown()
	{
		// Releases every channel of every registered resolver; the resolvers stay in the table.
		Log.log(3, decodeString(""));

		closed = true;
		Enumeration myEnum = OxidResolver2.instances.elements();
		for (; myEnum.hasMoreElements(); )
		{
			((OxidResolver2) myEnum.nextElement()).closeChannels();
		}
	}

	private void closeChannels()
	{
		closed = true;

		Enumeration myEnum = channels.elements();
		for (; myEnum.hasMoreElements(); )
		{
			((RemObjectExporter) myEnum.nextElement()).releaseAll();
		}
	}

	public void execute()
	{
		// Batched references are flushed on every run; pinging is further limited by
		// PING_INTERVAL_MS.
		Enumeration myEnum = channels.elements();
		for (; myEnum.hasMoreElements(); )
		{
			((RemObjectExporter) myEnum.nextElement()).flushBatchedRefs();
		}

		// Ping the referenced objects once the ping interval has passed.
		long timeNow = System.currentTimeMillis();
		if (timeNow - lastPingTime >= PING_INTERVAL_MS)
		{
			// Updated before the ping, so a failed ping still waits a full interval before the
			// next attempt.
			lastPingTime = timeNow;
			pingReferences();
		}
	}

	private void pingReferences()
	{
		// Collect the references to ping from all channels.
		Vector currentSet = new Vector();
		// Each channel adds its references to currentSet; this set is compared with pinged to
		// decide what to send.
		Enumeration myEnum = channels.elements();
		for (; myEnum.hasMoreElements(); )
		{
			((RemObjectExporter) myEnum.nextElement()).collectUnreferenced(currentSet);
		}

		if (pingSetId == 0)
		{
			// With no set established and nothing referenced, no request is sent and the set id
			// stays 0.
			if (currentSet.size() == 0)
			{
				// Nothing referenced, nothing to ping.
				return;
			}

			// First ping.
			ChangeSet changeRequest = new ChangeSet(
				currentSet, new Vector(), pingSetId, sequenceCounter++);
				
			try
			{
				Log.log(2, "" + this + decodeString("") +
					currentSet);
					
				ConnectionContext connectionCtx = ConnectionContext.getContext(endpoint, ComConstants.IID_IOXID_RESOLVER, null);
				changeRequest.invoke(connectionCtx, null, 0, ComConstants.IID_IOXID_RESOLVER);
				// pinged and pingSetId are assigned only after the call returns with a zero
				// hresult.
				if (changeRequest.hresult != 0)
				{
					throw new AutomationException(changeRequest.hresult);
				}
				pinged = currentSet;
				// The server's cookie becomes the set id used for every later delta and simple
				// ping.
				pingSetId = changeRequest.getCookie();
				Log.log(2, "" + this + decodeString("") +
					pingSetId);
			}
			catch (IOException ex)
			{
				Log.warn(Messages.translate(Messages.ERROR_PERFORMING_INITIAL_COMPLEX_PING, this, ex));
			}
		}
		else
		{			
			// Send only the changes since the last ping:
			// references added and references released.
			Vector addedSet = new Vector();
			Vector removedSet = new Vector();
			// Example: pinged {A, B} and current {B, C} give added {C} and removed {A}.
			for (Enumeration referenced = currentSet.elements(); referenced.hasMoreElements(); )
			{
				Object ref = referenced.nextElement();
				if (!pinged.contains(ref))
				{
					// Newly referenced.
					addedSet.addElement(ref);
				}
			}
			for (Enumeration pingedRefs = pinged.elements(); pingedRefs.hasMoreElements(); )
			{
				Object ref = pingedRefs.nextElement();
				if (!currentSet.contains(ref))
				{
					// Just relinquished.
					removedSet.addElement(ref);
				}
			}

			if (addedSet.size() == 0 && removedSet.size() == 0)
			{
				// Set unchanged, a simple ping keeps it alive.
				if (pinged.size() != 0)
				{
					Rpc pingRequest = new SimplePingRequest(pingSetId);
					try
					{
						Log.log(2, "" + this + decodeString("") +
							pingSetId);
						pingRequest.invoke(ConnectionContext.getContext(endpoint, ComConstants.IID_IOXID_RESOLVER, null), null, 0,
							ComConstants.IID_IOXID_RESOLVER);
					}
					catch (IOException ex)
					{
						// A failed simple ping drops the set so the next ping resends everything.
						pingSetId = 0;
						Log.warn(Messages.translate(Messages.ERROR_PERFORMING_SIMPLE_PING, this, ex));
					}
				}
				return;
			}

			ChangeSet changeRequest = new ChangeSet(
				addedSet, removedSet, pingSetId, sequenceCounter++);
			try
			{
				// pinged is updated before the call; if the call fails, the set id is reset, and
				// the next ping sends the full current set and replaces pinged.
				for (Enumeration added = addedSet.elements(); added.hasMoreElements(); )
				{
					pinged.addElement(added.nextElement());
				}
				for (Enumeration removed = removedSet.elements(); removed.hasMoreElements(); )
				{
					pinged.removeElement(removed.nextElement());
				}

				Log.log(2, "" + this +
					decodeString("") + pingSetId + decodeString("") + addedSet +
					decodeString("") + removedSet);

				ConnectionContext connectionCtx = ConnectionContext.getContext(endpoint, ComConstants.IID_IOXID_RESOLVER, null);
				changeRequest.invoke(connectionCtx, null, 0, ComConstants.IID_IOXID_RESOLVER);

				if (changeRequest.hresult != 0)
				{
					// Reset the sequence so the next ping starts a new set.
					pingSetId = 0;

					throw new AutomationException(changeRequest.hresult);
				}
			}
			catch (IOException ex)
			{
				// Same reset as for a nonzero hresult, so the next ping starts a new set.
				pingSetId = 0;
				Log.warn(Messages.translate(Messages.ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING, this, ex));
			}
		}
	}
	
	// Decodes an obfuscated string literal.
	private static String decodeString(String str)	
	{	
		// XORs each character with one of five keys chosen by its position modulo 5; applying it
		// twice restores the input, and an empty input yields an empty string.
		char[] chars = str.toCharArray();	
		for (int i = 0, len = chars.length; i < len; i++)	
		{	
			int key;
			switch (i % 5)
			{
				case 0:
					key = 20;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 33;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);	
		}	
		return new String(chars);	
	}	
}
