/*
 * Shared socket handling for the client thread. It opens either an outbound connection or a single
 * accepted inbound one, wraps it in a UTF-8 line reader and writer, and writes newline-terminated
 * messages. Messages queued while offline sit in a list guarded by its own monitor, and
 * handleUnSendMsg flushes them in order once a socket is open. waitLock and notifyLock park and
 * wake the thread on its own monitor, and both reset reconnectTimes to a budget derived from the
 * host list.
 */
package cc.talletro.ihome.wan.socket;

import cc.talletro.ihome.wan.util.DesUtil;
import cc.talletro.ihome.wan.util.MD5Util;
import cc.talletro.ihome.wan.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class BaseSocketThread extends Thread {

    protected boolean svrMode = false;

    public DesUtil desUtil;

    public String host;

    public String[] hostArr;

    public int port;

    /**
     * Remaining connect attempts. The client run loop decrements it on each pass and waits once it
     * reaches zero.
     */
    public int reconnectTimes = 0;

    protected final int RECONNECT_TIME_SHORT = 30000;

    /**
     * Also used as the socket read timeout, so a connection silent for this long makes readLine
     * throw.
     */
    protected final int RECONNECT_TIME_LONG = 180500;

    /**
     * Fixed message of the IOException that initSocket throws. The run loop compares against it to
     * decide whether to rotate to the next host.
     */
    protected final String E_MSG_SOCKET = "SocketException";

    private ServerSocket serverSocket = null;

    private Socket socket = null;

    protected BufferedReader isr = null;

    private BufferedWriter writer = null;

    protected int hostIndex = 0;

    private List<String> unSendMsgs = new ArrayList<String>();

    /**
     * True while a thread is parked in waitLock. It lets notifyLock skip notify when nobody waits,
     * and it stops a second waitLock from waiting too.
     */
    private boolean locked = false;

    public BaseSocketThread(String name) {
        super(name);
    }

    public void addUnSendMsg(boolean isEncode, String msg) {
        sysPrintln("addUnSendMsg--" + isEncode + ":" + msg);
        synchronized (unSendMsgs) {
            // Null or empty messages are dropped. With isEncode and a key set, the stored string
            // is already encoded, so handleUnSendMsg sends it unchanged.
            if (!StringUtil.isNullOrEmpty(msg)) {
                String string = msg;
                if (isEncode && desUtil != null) {
                    string = desUtil.Encode(msg);
                }
                unSendMsgs.add(string);
            }
        }
    }

    public void clearUnSendMsg() {
        sysPrintln("clearUnSendMsg");
        synchronized (unSendMsgs) {
            unSendMsgs.clear();
        }
    }

    public void closeSocket(String where) {
        try {
            sysPrintln(where + "--closeSocket");
            if (socket != null) {
                // The reader and writer are nulled before closing, so sendMsg skips writing and
                // the client read loop stops on its isr check.
                isr = null;
                writer = null;
                socket.close();
                socket = null;
            }
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {
            // ignore
        }
    }

    protected int getReconnectTimes() {
        int times = -1;
        if (hostArr != null) {
            // Three attempts per host minus one, so two hosts give 5. Without a host list it
            // returns -1, which the run loop treats as no attempts left.
            times = (hostArr.length * 3) - 1;
        }
        return times;
    }

    protected void handleUnSendMsg() {
        synchronized (unSendMsgs) {
            if (!unSendMsgs.isEmpty()) {
                String msg;
                int j = unSendMsgs.size();
                for (int i = 0; i < j; i++) {
                    msg = unSendMsgs.get(i);
                    sysPrintln("handleUnSendMsg-->" + msg);
                    // sendMsg takes this object's monitor while the list monitor is held. With no
                    // writer the message is skipped but still cleared below.
                    sendMsg(msg);
                }
                unSendMsgs.clear();
            }
        }
    }

    protected Socket initSocket(String host, int port) throws IOException {
        try {
            sysPrintln("initSocket--" + host + ":" + port);
            // In server mode this blocks until one client connects. The listening socket is kept
            // so that closeSocket can close it too.
            if (svrMode) {
                serverSocket = new ServerSocket(port);
                socket = serverSocket.accept();
            } else {
                socket = new Socket();
                SocketAddress socketAddress = new InetSocketAddress(host, port);
                socket.connect(socketAddress, 3 * 1000);
            }
            socket.setSoTimeout(RECONNECT_TIME_LONG);
            isr = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));
        } catch (IOException e) {
            // Every IO failure comes out with the same message, so callers recognise connect
            // failures by message alone.
            throw new IOException(E_MSG_SOCKET);
        } catch (NullPointerException e) {
            throw new IOException(e.getMessage());
        }
        return socket;
    }

    public boolean isConnected() {
        boolean isSocketConnected = false;
        if (socket != null && socket.isConnected()) {
            isSocketConnected = true;
        }
        return isSocketConnected;
    }

    public synchronized void notifyLock() {
        // Restores the attempt budget before waking, so the woken run loop starts a fresh round of
        // connects.
        reconnectTimes = getReconnectTimes();
        sysPrintln("notifyLock--isLocked=" + locked);
        if (locked) {
            locked = false;
            this.notify();
        }
    }

    public synchronized void sendMsg(String msg) {
        try {
            sysPrintln("write-->" + msg);
            if (msg != null && !"".equals(msg)) {
                if (writer != null) {
                    writer.write(msg + "\r\n");
                    writer.flush();
                }
            }
        } catch (IOException e) {
            // ignore
        }
    }

    public void setDesKey(String key) {
        String rst = MD5Util.encrypt(key);
        // The first 8 characters of the MD5Util result become the DES key. addUnSendMsg and the
        // client's handleMessage use it.
        String str = rst.substring(0, 8);
        desUtil = new DesUtil();
        desUtil.setKey(str);
    }

    /**
     * Empty, so every trace call in these classes does nothing.
     */
    protected void sysPrintln(String msg) {
    }

    public synchronized void waitLock(long millis) {
        try {
            sysPrintln("waitLock--isLocked=" + locked);
            // A second caller returns at once, without waiting and without resetting the budget.
            if (locked) {
                return;
            }
            locked = true;
            this.wait(millis);
            locked = false;
        } catch (InterruptedException e) {
            // ignore
        }
        // Reached after a timeout, a notify or an interrupt, but not after the early return above.
        reconnectTimes = getReconnectTimes();
    }
}
