/*
 * Accepts TCP connections on a local port and hands the length-framed PDUs arriving on each
 * connection to a per-connection PDUFeedable. startListening runs once: it binds the first usable
 * port at or above localPort and starts a daemon thread whose run method loops on accept. Each
 * accepted socket gets a feedable from the registered ConnectionHandler and its own daemon reader
 * thread, which runs the same run method in its reading branch. All static state (port, host
 * names, handler, timeout, flags) is shared by every instance, and accept threads wait on the
 * class monitor until registerConnectionHandler supplies a handler.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.Container;
import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;

public class PDUManagerImpl implements PDUManager, Runnable, HeaderConstantsUser {

    /**
     * Starting port from configuration; startListening advances it past ports that fail to bind
     * and stops advancing once a bind succeeds, so afterwards it holds the bound port.
     */
    private static int localPort = ConfigSettings.resolvePort(-1);
    private static String localHostNames[];
    private static ConnectionHandler connectionHandler;
    /**
     * Read timeout applied to each accepted socket; stays 0, meaning no timeout for
     * Socket.setSoTimeout, until startListening reads the configured limit.
     */
    private static int socketTimeout = 0;
    /**
     * Initial reader buffer of 5840 bytes, enlarged when a PDU is longer.
     */
    private static final int bufferSize = 5 * 1168;
    private static int counter = 0;
    /**
     * Set only on the listener instance; being non-null selects the accept branch of run.
     */
    private ServerSocket serverSocket;

    /* fields used by the per-connection reader threads */
    private Socket socket;
    /**
     * Set together with socket only on reader instances; both being non-null selects the reading
     * branch of run.
     */
    private PDUFeedable feedable;

    /* if true set TcpNoDelay on accepted sockets */
    private static boolean tcpNoDelay = ConfigSettings.isTcpNoDelay();
    /**
     * Set by verifyClass and lets the licence check in startListening pass even when the Container
     * has no value.
     */
    private static boolean licensed = false;

    public PDUManagerImpl() {
    }

    private PDUManagerImpl(ServerSocket socket) {
        serverSocket = socket;
    }

    PDUManagerImpl(PDUFeedable feedable, Socket socket) {
        this.feedable = feedable;
        this.socket = socket;
    }

    /**
     * Holds the same class monitor as startListening; a class whose name has the expected prefix
     * marks the process licensed and is passed on to the two proxy registries, and any other class
     * raises LicenseException.
     */
    protected static synchronized void verifyClass(Class cls) {
        if (cls.getName().startsWith(decodeString(""))) {
            licensed = true;
            ObjectProxyRegistry.verifyClass(cls);
            NativeObjectProxy.verifyClass(cls);

        } else {
            throw new LicenseException(decodeString(""));
        }
    }

    /**
     * The handler is static, so this replaces it for every later connection; notifyAll wakes
     * accept threads blocked in run waiting for a handler, and only then is the listener started
     * if it is not running yet.
     */
    public void registerConnectionHandler(ConnectionHandler connectionHandler) {
        synchronized (PDUManagerImpl.class) {
            this.connectionHandler = connectionHandler;
            PDUManagerImpl.class.notifyAll();
        }
        startListening();

    }
    private static boolean initialized = false;

    /* Checks the licence once, resolves the local addresses and starts the listener thread */
    static synchronized void startListening() {
        boolean alternate = Dispatch.alternateFlow;
        // initialized is set before the address lookup and the bind, so a failed lookup or a
        // failed bind is not retried by later calls.
        if (initialized) {
            return;
        }
        // Passes if the Container holds a value or verifyClass has already run.
        if ((com.dorrotor.license.Container.getValue(decodeString("")) == null) && (!licensed)) {
            throw new LicenseException(decodeString(""));
        }
        initialized = true;
        boolean resolved = false;
        try {
            // A configured host replaces the lookup and, through resolved, restricts the bind to
            // that one address.
            String str = ConfigSettings.getStringWithFallback();
            if (str != null) {
                localHostNames = new String[1];
                localHostNames[0] = str;
            }
            socketTimeout = ConfigSettings.getLimit();
            if (localHostNames == null) { /* no override */
                // Without an override, every address of the local host name is cached in text form
                // for getLocalHostNames.
                InetAddress addresses[] = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
                if (addresses == null) {
                    Log.logInfo(Messages.CANNOT_GET_LOCAL_HOST);
                    throw new UnknownHostException(decodeString(""));
                } else {
                    localHostNames = new String[addresses.length];
                    for (int i = 0;; ++i) {
                        if (i >= addresses.length) {
                            break;
                        }
                        localHostNames[i] = addresses[i].getHostAddress();
                    }
                }
            } else {
                /* bind only to the configured host */
                resolved = true;
            }
        } catch (Throwable t) {
            // Lookup failures are only logged; listening still goes ahead, binding on all
            // interfaces because resolved stays false.
            Log.logInfo(Messages.translate(Messages.CANNOT_GET_LOCAL_HOST_ADDRESSES, t));
        }
        ServerSocket socket = null;
        // Each pass tries localPort; a failed bind breaks out of the switch only, reaching the
        // increment below, so if port 9000 is busy the next pass tries 9001.
        while (true) {
            switch (0) {
                case 0:
                    // Once localPort reaches 65536 no bind is attempted and control falls into
                    // case 1 with a null socket, which logs and returns.
                    if (localPort < 65536) {
                        try {
                            if (resolved) {
                                // Backlog of 50 pending connections on the configured address.
                                socket = new ServerSocket(localPort, 50, InetAddress.getByName(localHostNames[0]));
                            } else {
                                socket = new ServerSocket(localPort);
                            }
                        } catch (IOException ioe) {
                            break;
                        } catch (SecurityException se) {
                            // A security refusal is logged and, unless alternate is set, control
                            // falls through to case 1 with a null socket.
                            Log.logInfo(Messages.translate(Messages.SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT, decodeString(""), ""));
                            if (alternate) {
                                continue;
                            }
                        }
                    }
                // Reached by fall-through from case 0 after the bind attempt.
                case 1:
                    if (socket == null) {
                        Log.logInfo(Messages.translate(Messages.UNABLE_TO_RECEIVE_CALLS, decodeString(""), ""));
                        if (!alternate) {
                            return;
                        }
                    }
                    Log.log(2, decodeString("") + localPort);
                    // Prefers a thread in the main executor group; if that group is refused with a
                    // SecurityException, a plain daemon thread in the current group is used
                    // instead.
                    if (ConfigSettings.isReusable()) {
                        try {
                            Thread thread = new Thread(ExecutorThread.getMainThreadGroup(), new PDUManagerImpl(socket), decodeString(""));
                            // Daemon, so the listener does not keep the JVM alive.
                            thread.setDaemon(true);
                            thread.start();
                            return;
                        } catch (SecurityException se) {
                            Log.log(3, decodeString("") + se.getMessage());
                        }
                    }
                    /* if all else fails - don't use ExecutorThread */
                    Thread thread = new Thread(new PDUManagerImpl(socket), decodeString(""));
                    thread.setDaemon(true);
                    thread.start();
                    return;
                case 2:
            }
            // Reached only after a failed bind.
            ++localPort;
        }
    }

    public String[] getLocalHostNames() {
        /* Returns the cached local host names or addresses. */
        return localHostNames;
    }

    public int getLocalPort() {
        /* Port this manager listens on. */
        return localPort;
    }

    /**
     * The role comes from which fields the constructor set. header.getValue(21) is used throughout
     * as the size of the fixed PDU header that is read first.
     */
    public void run() {

        boolean alternate = Dispatch.alternateFlow;
        IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        try {
            if (serverSocket != null) {
                for (;;) {
                    if (serverSocket == null) {
                        return;
                    }
                    Socket socket = serverSocket.accept();
                    PDUFeedable pdufeedable;
                    try {
                        // Timeout and no-delay are applied before the socket is handed to the
                        // connection handler.
                        socket.setSoTimeout(socketTimeout);
                        socket.setTcpNoDelay(tcpNoDelay);
                        /* a client may come before the handler is registered */
                        synchronized (PDUManagerImpl.class) {
                            // A loop rather than a single check, so a spurious wakeup cannot let a
                            // connection through while no handler is registered.
                            while (connectionHandler == null) {
                                PDUManagerImpl.class.wait();
                            }
                        }
                        Log.logDebug(decodeString("") + connectionHandler);
                        // The handler writes replies through the socket's output stream; the
                        // returned feedable receives the inbound PDUs from the reader thread.
                        pdufeedable = connectionHandler.newConnection(socket.getOutputStream(), socket.getInetAddress(), socket.getPort());
                    } catch (IOException e) {
                        /* only this connection failed: close it and go on accepting */
                        socket.close();
                        // Only this connection failed, so the loop keeps accepting.
                        continue;
                    } catch (InterruptedException e) {
                        socket.close();
                        // Interruption stops the accept loop altogether.
                        return;
                    }
                    if (ConfigSettings.isReusable()) {
                        try {
                            Thread thread = new Thread(ExecutorThread.getMainThreadGroup(), new PDUManagerImpl(pdufeedable, socket), decodeString(""));
                            thread.setDaemon(true);
                            thread.start();
                            continue;
                        } catch (SecurityException se) {
                            Log.log(3, decodeString("") + se.getMessage());
                        }
                    }
                    /* if all else fails */
                    Thread thread = new Thread(new PDUManagerImpl(pdufeedable, socket), decodeString(""));
                    thread.setDaemon(true);
                    thread.start();
                }
            } else if (feedable != null && socket != null) {
                InputStream is = socket.getInputStream();
                DataInputStream dis = new DataInputStream(is);
                byte data[] = new byte[bufferSize];
                do {
                    /* read the header */
                    dis.readFully(data, 0, header.getValue(21));
                    // The fragment length is read from the header in the byte order the header
                    // itself declares, and it counts the whole PDU including the header.
                    int curLength = RpcHeader.readFragLength(data, RpcHeader.isLittleEndian(data));
                    // Without this check a too-short length would make the body read below ask for
                    // a negative count.
                    if (curLength < header.getValue(21)) {
                        throw new IOException("PDU length " + curLength + " is shorter than its header");
                    }
                    // For example, an 8000-byte PDU exceeds the 5840-byte buffer, so an 8000-byte
                    // array replaces it and the header bytes already read are copied over; the
                    // larger buffer is kept for later PDUs.
                    if (curLength > data.length) {
                        /* realloc */
                        byte newData[] = data;
                        data = new byte[curLength];
                        if (alternate) {
                            continue;
                        }
                        System.arraycopy(newData, 0, data, 0, header.getValue(21));
                    }
                    // Reads the rest of the PDU after the header; end of stream raises
                    // EOFException, an IOException, which ends the loop through the catch below.
                    dis.readFully(data, header.getValue(21), curLength - header.getValue(21));
                    // ByteArrayInputStream wraps the shared buffer without copying it, and the
                    // next iteration overwrites that buffer.
                    feedable.newPDU(new ByteArrayInputStream(data, 0, curLength));
                } while (!alternate);
            }
        } catch (IOException ex) {
            // Any IOException, including end of stream, closes the socket and notifies the
            // feedable; on the listener both fields are null, so it only logs.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Throwable t) {
            }
            Log.logDebug(decodeString("") + ex);
            if (feedable != null) {
                feedable.connectionClosed();
            }
        }
    }

    /**
     * @param endPoint The port to start listening on, or -1 to keep the current one.
     * Ports that cannot be bound are skipped.
     */
    public void init(int endPoint) {
        if (endPoint != -1) {
            // -1 keeps the current port; any other value becomes the first port tried.
            localPort = endPoint;
        }
        startListening();  // sets localPort for us.
    }

    /**
     * The connect runs inside a privileged SocketConnector action; the IOException it throws comes
     * back wrapped in PrivilegedActionException and is unwrapped and rethrown.
     */
    public OutputStream openConnection(String host, int hostPort, int localPort, int timeout, PDUFeedable client) throws BindException, IOException {
        Log.log(3, decodeString("") + host + "" + hostPort + decodeString("") + localPort);
        try {
            return (OutputStream) (AccessController.doPrivileged(new SocketConnector(this, localPort, host, hostPort, timeout, client)));
        } catch (PrivilegedActionException e) {
            throw (IOException) e.getException();
        }
    }

    static boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    /**
     * Each character is XORed with one of five constants chosen by its index modulo 5, so indexes
     * 0, 5 and 10 share the first constant; the result has the same length as the input.
     */
    private static String decodeString(String s) {
        char ec[] = s.toCharArray();
        int i = 0;
        int j = ec.length;
        for (; i < j; i++) {
            int itemp = i;
            char ci = ec[itemp];
            switch (i % 5) {
                case 0:
                    ec[itemp] = (char) (ci ^ 0x65);
                    break;

                case 1:
                    ec[itemp] = (char) (ci ^ 0x2b);
                    break;

                case 2:
                    ec[itemp] = (char) (ci ^ 0x32);
                    break;

                case 3:
                    ec[itemp] = (char) (ci ^ 0x5a);
                    break;

                default:
                    ec[itemp] = (char) (ci ^ 0x34);
                    break;
            }
        }

        return new String(ec);
    }
}
