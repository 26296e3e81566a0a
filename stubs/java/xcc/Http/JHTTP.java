// Stand-in for the xcc.Http library, written here: only the members this app calls.
package xcc.Http;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves the files of one folder (where StringOutFile writes its pages) over HTTP/1.0 GET.
 * Settings: system property "xcc.http.port" (default 8080) and "xcc.http.root" (default
 * {external storage}/posimage/html).
 */
public class JHTTP {
    private final ServerSocket server;

    /** Binds the port; throws IOException if it cannot (for example, when it is in use). */
    public JHTTP() throws IOException {
        server = new ServerSocket(Integer.getInteger("xcc.http.port", 8080));
    }

    /**
     * The folder that is served, from "xcc.http.root" or {external storage}/posimage/html; looked up for each
     * request, as StringOutFile does for each page, so both always name the same folder.
     */
    static File rootDir() {
        String dir = System.getProperty("xcc.http.root");
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        File base;
        try {
            base = Environment.getExternalStorageDirectory();
        } catch (RuntimeException | LinkageError e) { // not running on Android
            base = null;
        }
        return new File(base != null ? base : new File("/sdcard"), "posimage/html");
    }

    /** Resolves a relative path inside the root; null if it has ".." or would leave the root. */
    static File resolve(File root, String path) throws IOException {
        for (String seg : path.replace('\\', '/').split("/")) {
            if (seg.equals("..") || seg.indexOf('\0') >= 0) {
                return null;
            }
        }
        File f = new File(root, path);
        String top = root.getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(top) ? f : null;
    }

    /** Starts serving on a daemon thread and returns at once. */
    public void start() {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread h = new Thread(() -> handle(s), "JHTTP-conn");
                    h.setDaemon(true);
                    h.start();
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        System.out.println("[JHTTP] accept failed: " + e);
                    }
                }
            }
        }, "JHTTP-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private void handle(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(sock.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            for (String h = request; h != null && !h.isEmpty(); ) { // skip the headers
                h = in.readLine();
            }
            OutputStream out = sock.getOutputStream();
            String[] parts = request == null ? new String[0] : request.split(" ");
            if (parts.length < 2) {
                reply(out, "400 Bad Request", "text/plain", null);
                return;
            }
            if (!parts[0].equals("GET")) {
                reply(out, "501 Not Implemented", "text/plain", null);
                return;
            }
            String path;
            try {
                path = new URI(parts[1]).getPath();
            } catch (URISyntaxException e) {
                path = null;
            }
            if (path == null || !path.startsWith("/")) {
                reply(out, "400 Bad Request", "text/plain", null);
                return;
            }
            if (path.endsWith("/")) {
                path += "index.html";
            }
            File f = resolve(rootDir(), path.substring(1));
            if (f == null || !f.isFile()) {
                reply(out, "404 Not Found", "text/plain", null);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(f.getName());
            reply(out, "200 OK", type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            System.out.println("[JHTTP] request failed: " + e);
        }
    }

    private static void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
        if (body == null) {
            body = (status + "\n").getBytes(StandardCharsets.UTF_8);
        }
        if (type.startsWith("text/")) {
            type += "; charset=utf-8";
        }
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
