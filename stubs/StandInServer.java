/*
 * STAND-IN for the servers the suite talks to: the launcher's portal and the FM content server.
 * Not the real servers: a small HTTP server on localhost that serves the files of a folder.
 *
 *   java stubs/StandInServer.java PORT DIR [LOG]
 *
 * A file's extra response headers come from a sidecar file "NAME.headers" ("Name: value" lines);
 * a sidecar with a Location header makes the answer a 302 redirect (it needs no file NAME).
 * Every request line, and the body of every POST, is appended to LOG when given (and printed).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

public class StandInServer {
    private final Path root;
    private final Path log;

    StandInServer(Path root, Path log) {
        this.root = root;
        this.log = log;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        StandInServer stub = new StandInServer(Paths.get(args[1]).toAbsolutePath().normalize(),
                args.length > 2 ? Paths.get(args[2]) : null);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("stand-in serving " + stub.root + " on http://localhost:" + port + "/");
    }

    private synchronized void record(String line) throws IOException {
        System.out.println(line);
        if (log != null) {
            Files.write(log, (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        byte[] posted = exchange.getRequestBody().readAllBytes();
        if (posted.length > 0) {
            line += " " + new String(posted, StandardCharsets.UTF_8).trim();
        }
        record(line);

        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        Path sidecar = Paths.get(file + ".headers");
        int status = 200;
        byte[] body = new byte[0];
        if (!file.startsWith(root) || !Files.isRegularFile(file) && !Files.isRegularFile(sidecar)) {
            status = 404;
        } else if (Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
        }
        if (status == 200 && Files.isRegularFile(sidecar)) {
            List<String> headers = Files.readAllLines(sidecar, StandardCharsets.UTF_8);
            for (String header : headers) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    String name = header.substring(0, colon).trim();
                    exchange.getResponseHeaders().set(name, header.substring(colon + 1).trim());
                    if (name.equalsIgnoreCase("Location")) {
                        status = 302;
                        body = new byte[0];
                    }
                }
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String[][] types = {
            {".png", "image/png"}, {".xml", "text/xml"}, {".wav", "audio/x-wav"},
            {".html", "text/html"}, {".asp", "text/plain"}, {".txt", "text/plain"},
        };
        for (String[] type : types) {
            if (name.endsWith(type[0])) {
                return type[1];
            }
        }
        return "application/octet-stream";
    }
}
