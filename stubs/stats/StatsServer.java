/*
 * Stand-in for the stats server that DetailActivity.ajax_ding calls at the address fixed in the
 * code, and for the picture host. Start: java stubs/stats/StatsServer.java PORT [FOLDER]; the app
 * reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, pictures at
 * http://127.0.0.1:PORT/NAME directly. .../proc/ding.php counts opens (like=0) and likes (like=1)
 * for each channel and id and answers 200 with the counts; any other path is answered with the
 * file of that name from FOLDER.
 */
package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatsServer {
    /** "channel/id" to its counts: opens, likes. */
    public static final Map<String, int[]> COUNTS = new ConcurrentHashMap<>();

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            File file = new File(folder, uri.getPath());
            byte[] body = null;
            if (uri.getPath().endsWith("/proc/ding.php")) {
                Map<String, String> query = new HashMap<>();
                for (String pair : uri.getQuery().split("&")) {
                    query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                int[] counts = COUNTS.computeIfAbsent(query.get("channel") + "/" + query.get("id"), k -> new int[2]);
                counts["1".equals(query.get("like")) ? 1 : 0]++; // one request at a time
                body = ("opens=" + counts[0] + "&likes=" + counts[1]).getBytes();
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
            System.out.println(uri + (body == null ? " 404" : " 200"));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "."));
        System.out.println("stats stand-in on 127.0.0.1:" + args[0]);
    }
}
