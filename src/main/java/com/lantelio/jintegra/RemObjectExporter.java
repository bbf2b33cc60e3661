/*
 * Tracks how many references this process holds on one remote object, counted per interface id and
 * per reference id, and sends the matching add-reference, release and query-interface requests to
 * that object's endpoint. Local counts change through addRef and releaseRef under the instance
 * lock. addRefRemote calls addRef after its network call, and releaseRefRemote calls releaseRef
 * before its own. Every remote call first goes through ensureConnected, which resolves the
 * endpoint through the export table on first use when none was supplied. Batched counts gather in
 * a separate table and are sent in one request by flushBatchedRefs, which releaseAll also runs
 * before releasing everything left in refsByUuid.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class keeps track of references to a single DCOM object. It is responsible for
 * sending addref messages across the network.  It keeps track of both references by 
 * uuid and by reference ID.
 */
final class RemObjectExporter implements ReleaseOwner
{
    /**
     * Target id passed to the IRemUnknown requests; updateEndpoint replaces it together with
     * endpoint.
     */
    private Uuid objectId;
    /**
     * Set by the first constructor or by updateEndpoint; while it is null, ensureConnected asks
     * the export table to resolve the channel.
     */
    private DualStringArray endpoint;
    private long exporterId;
    /**
     * Set only by the second constructor; it supplies the protocol version, channel resolution and
     * removal, and the endpoint bound to query-interface results.
     */
    private OxidResolver2 exportTable;
    /**
     * Credentials that ensureConnected hands to resolveChannel and that finishRelease uses for its
     * connection.
     */
    AuthInfo authInfo;

    /**
     * Set by releaseAll and never cleared; once it is true, checkNotReleased makes queryInterface
     * and invokeRpc throw.
     */
    private boolean released = false;

    // When set, the channel is removed from the export table once no references remain
    private static boolean refTracking = ConfigSettings.isRefTracking();

    /**
     * Maps an interface Uuid to its count entry; an entry is removed only when its count reaches
     * exactly zero.
     */
    private Hashtable refsByUuid;
    /**
     * Holds the same counts keyed by reference id, boxed as Long.
     */
    private Hashtable refsById;
    /**
     * Holds the counts gathered by addBatchedRef; flushBatchedRefs swaps out the whole table.
     */
    private Hashtable batchedRefs;

    /**
     * Read once at class load; when true, releaseRefRemote calls that are not marked async go to
     * the executor.
     */
    static boolean asyncRelease = Dispatch.getAsyncRelease();

    long getExporterId() {
        return exporterId;
    }

    int getMajorVersion() {
        return exportTable.getMajorVersion();
    }

    int getMinorVersion() {
        return exportTable.getMinorVersion();
    }

    /**
     * Raises the local counts for both the interface id and the reference id in one locked block,
     * so no reader sees one table updated without the other. A missing entry is stored as a new
     * entry built with howMany, and an existing entry receives howMany through add. For example, a
     * first addRef of 5 for an iid stores a new entry and reports 5, while a later addRef of 2
     * goes through add and reports the entry's count.
     */
    void addRef( Uuid iid, long refId, int howMany )
    {
        boolean conditionTrue = Dispatch.flowFlag;
        StringBuffer message = new StringBuffer( decodeString("") );
        message.append(howMany);
        message.append(decodeString(""));
        message.append(iid);
        message.append(decodeString(""));
        message.append(refId);

        Log.log(2,message.toString());

        // Separate entries, so the uuid table and the id table never share one counter object.
        RefCountEntry iidEntry = new RefCountEntry(howMany);
        RefCountEntry idEntry = new RefCountEntry(howMany);

        boolean uuidEntryIsNew = false, idEntryIsNew = false;
        String errorMessage = "";
        Long key = new Long(refId);
        RefCountEntry uuidEntry = null, refCountEntry = null;
        int uuidRefs = 0, idRefs = 0;

        synchronized (this) {
            uuidEntry = (RefCountEntry)refsByUuid.get(iid);
            Log.log(3,decodeString("")+uuidEntry);
            if (uuidEntry == null)
                uuidEntryIsNew = true;

            if (uuidEntryIsNew) {
                refsByUuid.put(iid,iidEntry);
                if (conditionTrue)
                    uuidEntry.add(howMany);
            } else {
                uuidEntry.add(howMany);
            }

            // A new entry reports howMany directly; an existing one reports its count after add.
            uuidRefs = (uuidEntryIsNew ? howMany : uuidEntry.count);

            refCountEntry = (RefCountEntry)refsById.get(key);
            Log.log(3,decodeString("")+refCountEntry);
            if (refCountEntry == null)
                idEntryIsNew = true;
            
            if (idEntryIsNew) {
                refsById.put(key,idEntry);
                if (conditionTrue)
                    refCountEntry.add(howMany);
            } else {
                refCountEntry.add(howMany);
            }

            idRefs = (idEntryIsNew ? howMany : refCountEntry.count);
        }


        // Counts captured inside the lock are logged after it is released.
        String logMessage = decodeString("") + iid + decodeString("") + uuidRefs;
        logMessage += decodeString("") + refId + decodeString("") + idRefs;

        Log.log(3,logMessage);

    }


    /**
     * Lowers both local counts by howMany without any network traffic; releaseRefRemote and
     * beginRelease call it. An entry is dropped only when its count lands on exactly zero, so
     * over-releasing leaves a negative entry in place. For example, a count of 3 released by 2
     * keeps 1, and a further release of 2 leaves -1, which stays in the table and is reported as
     * too many releases.
     */
    void releaseRef( Uuid iid, long refId, int howMany )
    {
        boolean conditionTrue = Dispatch.flowFlag;
        Log.log(3,decodeString("")+howMany+decodeString("")+iid+decodeString("")+refId);

        StringBuffer logMessage = new StringBuffer();
        Long key = new Long(refId);
        RefCountEntry uuidEntry = null, refCountEntry = null;
        int uuidRefs = 0, idRefs = 0;

        synchronized (this) {
            // A missing entry leaves the entry null and its count at 0, which the checks after the
            // lock report.
            uuidEntry = (RefCountEntry)refsByUuid.get(iid);
        
            if (uuidEntry != null) {
                uuidEntry.subtract(howMany);
                uuidRefs = uuidEntry.count;
                if (uuidRefs == 0)
                    refsByUuid.remove(iid);
            }
            refCountEntry = (RefCountEntry)refsById.get(key);
            if (refCountEntry != null) {
                refCountEntry.subtract(howMany);
                idRefs = refCountEntry.count;
                if (idRefs == 0)
                    refsById.remove(key);
            }

            // With ref tracking on, the channel is removed once both tables are empty. The check
            // runs inside the lock, so no addRef can slip in between.
            if (refTracking && refsByUuid.size() == 0 && refsById.size() == 0)
                exportTable.removeChannel(exporterId);
        }

        // A missing entry is reported as non-existent rather than over-released, because its count
        // stays 0.
        if (uuidEntry == null) {
            Log.logInfo(
                Messages.translate(
                    Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT,
                    decodeString(""),
                    iid));
        }

        if (uuidEntry != null || conditionTrue) {
            logMessage.append(decodeString("")).append(iid).append(decodeString("")).append(uuidRefs);
        }

        if (uuidRefs < 0) {
            Log.logInfo(
                Messages.translate(
                    Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES,
                    decodeString(""),
                    iid));
        }

        if (refCountEntry == null) {
            Log.logInfo(
                Messages.translate(
                    Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT,
                    decodeString(""),
                    Long.toString(refId)));
        }

        if (refCountEntry != null || conditionTrue) {
            logMessage.append(decodeString("")).append(key).append(decodeString("")).append(idRefs);
        }

        if (idRefs < 0) {
            Log.logInfo(
                Messages.translate(
                    Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES,
                    decodeString(""),
                    Long.toString(refId)));
        }

        Log.log(3,logMessage.toString());
    }


    /**
     * Marks the exporter released first, so later queryInterface and invokeRpc calls are rejected.
     * It then sends any pending batched counts, followed by one release request for every
     * interface still in refsByUuid. The instance lock is held throughout, and flushBatchedRefs
     * re-enters the same monitor. With no counted interfaces it stops after the flush. A failed
     * send is logged, not thrown.
     */
    synchronized void releaseAll()
    {
        released = true;

        flushBatchedRefs();

        if (refsByUuid.size() == 0)
            return;

        Log.log(3,
                decodeString("")+refsByUuid.size()+decodeString(""));

        RemReleaseRequest r = new RemReleaseRequest(refsByUuid);
        r.setVersion(getMajorVersion(),getMinorVersion());
        try {
            ensureConnected();
            // No credentials are passed here, unlike in addRefRemote and finishRelease.
            ConnectionContext ch = ConnectionContext.get(
                endpoint, ComConstants.IID_IREM_UNKNOWN, null);
            r.invoke(ch, objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);
        }
        catch (IOException e) {
            Log.logInfo(Messages.translate(Messages.ERROR_RELEASING_ALL_OBJ_REFS, e));
        }
    }


    /**
     * When Dispatch.flowFlag is false, appends each reference-id key of refsById that the vector
     * does not already hold. The keys come from a clone of the table, so concurrent addRef or
     * releaseRef calls do not disturb the enumeration.
     */
    void collectUnreferenced( Vector unreferencedExporterInfos )
    {
        boolean conditionTrue = Dispatch.flowFlag;
        Enumeration refIdKeys = ((Hashtable)refsById.clone()).keys();
        // On the first pass the loop checks for remaining keys before taking one, so an empty
        // table returns at once.
        boolean checkNext = !conditionTrue;
        while (true) {
            if (checkNext && !refIdKeys.hasMoreElements()) {
                return;
            }
            Object thisKey = refIdKeys.nextElement();

            // Add every reference id not already collected
            while (!unreferencedExporterInfos.contains(thisKey)) {
                if (!conditionTrue) {
                    unreferencedExporterInfos.addElement(thisKey);
                    break;
                }
            }
            checkNext = true;
        }
    }


    /**
     * Used when the endpoint and object id are already known; ensureConnected then returns without
     * resolving, and exportTable stays null.
     */
    RemObjectExporter(long id, Uuid object, DualStringArray endpoint)
    {
        Log.log(2,
            decodeString("")+id+decodeString("")+object+decodeString("")+endpoint);

        refsByUuid = new Hashtable();
        refsById = new Hashtable();
        batchedRefs = new Hashtable();
        exporterId = id;
        this.objectId = object;
        this.endpoint = endpoint;
    }


    /**
     * Used when only the export table is known; endpoint stays null until ensureConnected has it
     * resolved.
     */
    RemObjectExporter(long id, OxidResolver2 exportTable)
    {
        Log.log(2,decodeString("")+id+decodeString("")+exportTable);

        refsByUuid = new Hashtable();
        refsById = new Hashtable();
        batchedRefs = new Hashtable();
        exporterId = id;
        this.exportTable = exportTable;
    }


    /**
     * Replaces object id and endpoint together; once endpoint is non-null, later ensureConnected
     * calls skip resolution. The log line dereferences endpoint, so passing null throws
     * NullPointerException.
     */
    void updateEndpoint( Uuid objectId, DualStringArray endpoint )
    {
        Log.log(2,
            decodeString("")+exporterId+decodeString("")+objectId+decodeString("")+endpoint.getAddress());

        this.objectId = objectId;
        this.endpoint = endpoint;
    }


    /**
     * Checks endpoint without the lock for the common case, then again under the lock, so
     * concurrent first callers resolve the channel only once.
     */
    private void ensureConnected() throws IOException
    {
        if (endpoint != null)
            return;

        Log.log(3, decodeString("")+this);
        synchronized (this)
        {
            if (endpoint == null)
                exportTable.resolveChannel(this, authInfo);
        }
    }


    /**
     * Sends the add-reference first and updates the local counts only after invoke returns, so a
     * failed call throws IOException and leaves the counts unchanged.
     */
    void addRefRemote(Uuid iid, long refId, int howMany, AuthInfo authInfo) throws IOException
    {
        Log.log(3, decodeString("")+iid);

        RemAddRef h = new RemAddRef(iid,howMany);
        h.setVersion(getMajorVersion(),getMinorVersion());
        ensureConnected();
        ConnectionContext ch = ConnectionContext.get(
            endpoint, ComConstants.IID_IREM_UNKNOWN, authInfo);
        h.invoke(ch, objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);

        addRef(iid, refId, howMany);
    }


    /**
     * Accumulates counts per interface id with no network call; refId plays no part.
     * flushBatchedRefs later sends these counts in a release request.
     */
    void addBatchedRef(Uuid iid, long refId, int howMany)
    {
        RefCountEntry entry = new RefCountEntry(howMany);

        synchronized (this) {
            RefCountEntry refCount = (RefCountEntry)batchedRefs.get(iid);
            if (refCount == null) {
                batchedRefs.put(iid,entry);
                if (Dispatch.flowFlag)
                    refCount.add(howMany);
            } else {
                refCount.add(howMany);
            }
        }
    }


    /**
     * Sends all batched counts in one release request. The table is swapped for an empty one under
     * the lock and the send runs outside it, so addBatchedRef is not blocked during the network
     * call. On IOException the snapshot is logged and dropped.
     */
    void flushBatchedRefs() {
        Log.log(3, decodeString(""));

        Hashtable snapshot;
        Hashtable table = new Hashtable();

        // taken and swapped under the lock addBatchedRef adds under, so no increment goes to the sent table
        synchronized (this) {
            snapshot = batchedRefs;
            batchedRefs = table;
        }

        // An empty snapshot returns without connecting.
        if (snapshot.size() == 0) {
            Log.log(3, decodeString(""));
            return;
        }

        Log.log(2,
            new StringBuffer("").append(this).append(decodeString("")).append(snapshot.size()).append(
                decodeString("")).toString());

        RemReleaseRequest r = new RemReleaseRequest(snapshot);
        r.setVersion(getMajorVersion(),getMinorVersion());

        try {
            Log.log(3, new StringBuffer().append(this).append(decodeString("")).toString());
            ensureConnected();
            Log.log(3, new StringBuffer().append(this).append(decodeString("")).toString());
            ConnectionContext ch = ConnectionContext.get(
                endpoint, ComConstants.IID_IREM_UNKNOWN, null);
            Log.log(3, new StringBuffer().append(this).append(decodeString("")).toString());
            r.invoke(ch, objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);
            Log.log(3, decodeString(""));
        }
        catch (IOException e) {
            Log.logInfo(Messages.translate(Messages.ERROR_RELEASING_BATCHED_OBJ_REFS, snapshot, e));
        }
    }


    /**
     * When asynchronous release is on and the caller did not set async, a ReleaseTask is handed to
     * the executor and this call returns at once. Otherwise the local counts drop first, and then
     * the release request goes out with the given credentials.
     */
    void releaseRefRemote(Uuid iid, long refId, int howMany, boolean async, AuthInfo authInfo) throws IOException
    {
        if (asyncRelease && !async) {
            Dispatch.getExecutor().executeOnce(
                new ReleaseTask(this, iid, refId, howMany), null, null);
        }
        else
        {
            releaseRef(iid, refId, howMany);

            RemReleaseRequest r = new RemReleaseRequest(iid, howMany);
            r.setVersion(getMajorVersion(),getMinorVersion());
            try
            {
                ensureConnected();
                ConnectionContext ch = ConnectionContext.get(
                    endpoint, ComConstants.IID_IREM_UNKNOWN, authInfo);
                r.invoke(ch, objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);
            }
            catch (IOException e)
            {
            }
        }
    }


    /**
     * First half of a ReleaseOwner release: only the local counts change.
     */
    public void beginRelease(Uuid iid, long refId, int howMany)
    {
        releaseRef(iid, refId, howMany);
    }


    /**
     * Second half: sends the remote release using the authInfo field; failures propagate as
     * IOException.
     */
    public void finishRelease(Uuid iid, long refId, int howMany) throws IOException
    {
        RemReleaseRequest r = new RemReleaseRequest(iid, howMany);
        r.setVersion(getMajorVersion(),getMinorVersion());
        ensureConnected();
        ConnectionContext ch = ConnectionContext.get(
            endpoint, ComConstants.IID_IREM_UNKNOWN, authInfo);
        r.invoke(ch, objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);
    }


    public boolean isReleased()
    {
        return released;
    }


    /**
     * The released check runs before the null check on iid, so a released exporter throws
     * RuntimeException even when iid is null. A reply without an object reference is logged and
     * returns null. Otherwise the reference is bound to the export table's endpoint and to this
     * exporter before it is returned.
     */
    StdObjRef queryInterface(Uuid ipid, Uuid iid, AuthInfo authInfo) throws IOException
    {
        checkNotReleased();

        Log.log(3, decodeString("")+iid+decodeString("")+ipid);

        if (iid == null) {
            throw new NullPointerException();
        }
        
        RemQueryInterfaceRequest h =
            new RemQueryInterfaceRequest(ipid,iid);
        h.setVersion(getMajorVersion(),getMinorVersion());
        ensureConnected();
        ConnectionContext ch = ConnectionContext.get(
            endpoint, ComConstants.IID_IREM_UNKNOWN, authInfo);
        h.invoke(ch, objectId, exporterId, ComConstants.IID_IREM_UNKNOWN);
        if (h.getObjRef() == null) {
            Log.logInfo(
                Messages.translate(
                    Messages.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID,
                    iid,
                    ipid));

            return null;
        }

        StdObjRef oref = h.getObjRef();
        oref.bind(exportTable.getEndpoint(),this,iid);
        return oref;
    }


    /**
     * Addresses the request by ipid rather than objectId, and gets the connection for interface
     * iid and sets that interface id on it before invoking.
     */
    void invokeRpc(Uuid ipid, Rpc h, Uuid iid, AuthInfo authInfo) throws IOException
    {
        checkNotReleased();

        ensureConnected();
        ConnectionContext ch = ConnectionContext.get(endpoint, iid, authInfo);
        ch.setInterfaceId(iid);
        h.setVersion(getMajorVersion(),getMinorVersion());
        h.invoke(ch, ipid, exporterId, iid);
    }


    /**
     * Logs and throws RuntimeException once releaseAll has run.
     */
    private void checkNotReleased() {
        if (released) {
            String message = Messages.translate(
                        Messages.CANNOT_USE_COM_OBJS, decodeString(""));

            Log.logInfo(message);

            throw new RuntimeException(message);
        }
    }


    /**
     * The exporter id is shown in hex, so 255 becomes "ff".
     */
    public String toString() {
        return Messages.translate(Messages.REM_OBJECT_EXPORTER_TO_STRING, Long.toHexString(exporterId), endpoint);
    }

    /**
     * XORs each character with one of five values, chosen by its index modulo 5.
     */
    private static String decodeString(String s) {
        char[] d = s.toCharArray();
        int n = d.length;
        for(int i=0; i<n; i++) {
            int k = 0;
            switch(i%5) {
                case 0:k=24;break;
                case 1:k=48;break;
                case 2:k=47;break;
                case 3:k=20;break;
                case 4:k=41;break;
            }
            d[i] = (char) (d[i]^k);
        }
        return new String(d);
    }

}
