// Stand-in exam server for the app's tests: one com.sun.net.httpserver server on 127.0.0.1:8080 (property
// examserver.port) answering http://<any host>:8080/App/<Name>.ashx and the static files of
// stubs/server-data/files (/UploadFile/..., /Share/..., /android.apk). Data folder: property examserver.data
// (default stubs/server-data). Tests call ExamServer.start() (once; quiet when the port already answers) and
// reach the state through ExamServer.store(); main() runs it alone.
package examserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ExamServer {
    private static Store store;
    private static HttpServer server;

    private ExamServer() {
    }

    public static void main(String[] args) {
        start();
    }

    /** Starts the server once; if the port already answers (a server started elsewhere) it only loads the store. */
    public static synchronized Store start() {
        if (store == null) store = new Store(Paths.get(System.getProperty("examserver.data", "stubs/server-data")));
        int port = Integer.getInteger("examserver.port", 8080);
        if (server != null || answers(port)) return store;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Endpoints endpoints = new Endpoints(store);
        server.createContext("/", ex -> serve(ex, endpoints));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "exam-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.out.println("[exam-server] listening on 127.0.0.1:" + port + ", files " + store.files);
        return store;
    }

    /** The in-memory store of the server started in this JVM (starting it if needed). */
    public static synchronized Store store() {
        return store != null ? store : start();
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void serve(HttpExchange ex, Endpoints endpoints) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type;
            int code = 200;
            if (path.startsWith("/App/") && path.endsWith(".ashx")) {
                String name = path.substring("/App/".length(), path.length() - ".ashx".length());
                body = endpoints.call(name, query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                Path f = store.files.resolve(path.substring(1)).normalize();
                if (f.startsWith(store.files) && Files.isRegularFile(f)) {
                    body = Files.readAllBytes(f);
                    type = contentType(f.getFileName().toString(), body);
                } else {
                    code = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String contentType(String name, byte[] body) {
        if (name.endsWith(".png") || body.length > 3 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G') return "image/png";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}
