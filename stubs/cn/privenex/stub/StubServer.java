package cn.privenex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's report server and ad server (ad services), for the driver only:
 * a plain HTTP server on 127.0.0.1 with an ephemeral port.
 * GET /report?type=..&.. prints the report to stdout and answers {}.
 * POST /ad with a request bean JSON answers the ad JSON registered (putAd) for its adslot_id, else {}.
 */
public class StubServer {
    // the request bean's slot field
    private static final Pattern SLOT_ID = Pattern.compile("\"adslot_id\"\\s*:\\s*\"([^\"]*)\"");
    private static final Map<String, String> sAds = new ConcurrentHashMap<>();
    private static HttpServer sServer;

    // Starts once; returns the base address, e.g. http://127.0.0.1:41234 (for REPORT_HOST and AD_HOST)
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String answer = "{}";
                    if (exchange.getRequestURI().getPath().equals("/report")) {
                        System.out.println("[report server] " + exchange.getRequestURI().getQuery());
                    } else if (exchange.getRequestURI().getPath().equals("/ad")) {
                        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                        String body = scanner.hasNext() ? scanner.next() : "";
                        Matcher slot = SLOT_ID.matcher(body);
                        if (slot.find() && sAds.containsKey(slot.group(1)))
                            answer = sAds.get(slot.group(1));
                        System.out.println("[ad server] " + body + " -> " + (answer.length() > 2 ? "ad" : "no ad"));
                    }
                    byte[] bytes = answer.getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                }
            });
            sServer.start();
        }
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    public static void putAd(String slotId, String adJson) {
        sAds.put(slotId, adJson);
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }
}
