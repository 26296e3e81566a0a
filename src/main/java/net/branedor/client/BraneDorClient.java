package net.branedor.client;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import net.branedor.protocols.json.RemoteCall;

/**
 * Line-based JSON client. Each line from the server is one JSON object whose "method" field names
 * a public method of this object taking a JsonObject; that method is called with the object on the
 * reader thread. All socket I/O happens on background threads: the constructor and send() only
 * start threads or queue text, so they are safe to call on Android's main thread.
 */
public abstract class BraneDorClient {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /** Marks the end of the outgoing queue; compared by identity. */
    private static final String END = new String("END");

    private final String server;
    private final int port;
    private final Object lock = new Object();
    private final LinkedBlockingQueue<String> outbox = new LinkedBlockingQueue<String>();
    private Socket socket;            // guarded by lock
    private boolean closed;           // guarded by lock

    public BraneDorClient(String server, int port) {
        this.server = server;
        this.port = port;
        Thread t = new Thread(this::connectAndRead, "BraneDorClient-reader " + server + ":" + port);
        t.setDaemon(true);
        t.start();
    }

    private void connectAndRead() {
        Socket s = new Socket();
        synchronized (lock) {
            if (closed) {
                return;
            }
            socket = s;
        }
        final Writer out;
        BufferedReader in;
        try {
            s.connect(new InetSocketAddress(server, port), CONNECT_TIMEOUT_MS);
            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {   // e.g. a port out of range
            if (markClosed(s)) {
                safely("onConnectFail", () -> onConnectFail(e));
            }
            return;
        }
        Thread w = new Thread(() -> writeLoop(out), "BraneDorClient-writer " + server + ":" + port);
        w.setDaemon(true);
        w.start();
        safely("onConnect", () -> onConnect("Connected to " + server + ":" + port));

        String reason = "Connection closed by server";
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    handleLine(line);
                }
            }
        } catch (IOException e) {
            reason = e.toString();
        }
        if (markClosed(s)) {
            final String msg = reason;
            safely("onDisconnect", () -> onDisconnect(msg));
        }
    }

    private void writeLoop(Writer out) {
        try {
            for (String line = outbox.take(); line != END; line = outbox.take()) {
                out.write(line);
                out.write('\n');
                out.flush();
            }
        } catch (InterruptedException | IOException e) {
            log("write failed: " + e);
        }
    }

    /** Marks the client closed and closes the socket; returns false if close() had been called. */
    private boolean markClosed(Socket s) {
        boolean wasOpen;
        synchronized (lock) {
            wasOpen = !closed;
            closed = true;
            outbox.clear();
            outbox.offer(END);
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        return wasOpen;
    }

    private void handleLine(String line) {
        JsonObject param;
        String name;
        try {
            JsonElement el = JsonParser.parseString(line);
            JsonElement m = el.isJsonObject() ? el.getAsJsonObject().get("method") : null;
            if (m == null || !m.isJsonPrimitive()) {
                log("message without method ignored: " + line);
                return;
            }
            param = el.getAsJsonObject();
            name = m.getAsString();
        } catch (JsonParseException e) {
            log("invalid JSON ignored: " + line);
            return;
        }
        Method method;
        try {
            method = getClass().getMethod(name, JsonObject.class);
        } catch (NoSuchMethodException e) {
            log("unknown method ignored: " + name);
            return;
        }
        try {
            method.invoke(this, param);
        } catch (InvocationTargetException e) {
            log("method " + name + " failed: " + e.getTargetException());
            e.getTargetException().printStackTrace();
        } catch (Exception e) {
            log("method " + name + " not callable: " + e);
        }
    }

    /** Queues one line for the server. Lines sent before the connection is up go out once it is. */
    public void send(RemoteCall call) {
        String line = call.toString();
        synchronized (lock) {
            if (closed) {
                log("not connected, dropped: " + line);
                return;
            }
            outbox.offer(line);
        }
    }

    /** Closes the connection. onDisconnect is not called for a close made here. */
    public void close() throws IOException {
        Socket s;
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
            outbox.clear();
            outbox.offer(END);
            s = socket;
        }
        if (s != null) {
            s.close();
        }
    }

    public boolean isClosed() {
        synchronized (lock) {
            return closed;
        }
    }

    private void safely(String what, Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            log(what + " failed: " + e);
            e.printStackTrace();
        }
    }

    private static void log(String msg) {
        Log.i("BraneDorClient", msg);
    }

    protected void onConnect(String connectMessage) {
    }

    protected void onConnectFail(Exception exception) {
    }

    protected void onDisconnect(String disconnectMessage) {
    }

    // Server-called handlers; subclasses override the ones they need.

    public void onLogin(JsonObject param) {
    }

    public void onLoginError(JsonObject param) {
    }

    public void OnSyncData(JsonObject param) {
    }

    public void heartbeat(JsonObject param) {
    }

    public void refreshmenutime(JsonObject param) {
    }

    public void refreshhappyhour(JsonObject param) {
    }

    public void OnSyncPrinter(JsonObject param) {
    }

    public void getActivecodeSetting(JsonObject param) {
    }

    public void tableInfo(JsonObject param) {
    }

    public void tableNotOpen(JsonObject param) {
    }
}
