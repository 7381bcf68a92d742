package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server, for the tests and the example: a plain HTTP server on 127.0.0.1.
 * GET /ad?zone=Z&format=F answers the zone's entries of that format in ads.tsv, with fresh
 * response, request and beacon ids, or 204 when it has none. POST /event and /track are recorded
 * and printed; GET /files/NAME serves a file of this folder.
 * Run: java stubs/AdServer.java [port]
 */
public class AdServer {
    /**
     * What the server received, one line a call
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Path folder;
    private final String address;

    public AdServer(int port, Path folder) throws IOException {
        this.folder = folder;
        this.address = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void record(String line) {
        received.add(line);
        System.out.println("ad server got: " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        byte[] answer = new byte[0];
        int status = 200;
        if (path.equals("/ad")) {
            record(path + "?" + query);
            String zoneAndFormat = query.replaceAll(".*\\bzone=(\\d+).*\\bformat=(\\w+).*", "$1\t$2\t");
            StringJoiner ads = new StringJoiner(",");
            for (String line : Files.readAllLines(folder.resolve("ads.tsv"))) {
                if (line.startsWith(zoneAndFormat)) {
                    ads.add("{\"requestId\":\"" + UUID.randomUUID() + "\",\"beaconId\":\"" + UUID.randomUUID()
                            + "\"," + line.substring(zoneAndFormat.length()).replace("${server}", address) + "}");
                }
            }
            status = ads.length() == 0 ? 204 : 200;
            answer = ("{\"responseId\":\"" + UUID.randomUUID() + "\",\"ads\":[" + ads + "]}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/event") || path.equals("/track")) {
            record(path + " " + form);
        } else if (path.startsWith("/files/") && Files.isRegularFile(folder.resolve(path.substring(7)).normalize())) {
            answer = Files.readAllBytes(folder.resolve(path.substring(7)).normalize());
        } else {
            status = 404;
        }
        if (status != 200) {
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new AdServer(port, Paths.get("stubs"));
        System.out.println("ad server stand-in on http://127.0.0.1:" + port);
    }
}
