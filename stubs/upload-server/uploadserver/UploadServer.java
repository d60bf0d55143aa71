/*
 * Stand-in for the report upload server (AppConfig.UploadUrl), which can't be had: receives the
 * POSTed report JSON, keeps it and answers 200. Kept out of the app's build.
 * Start it with: java stubs/upload-server/uploadserver/UploadServer.java [port]
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadServer {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public UploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                try (InputStream in = exchange.getRequestBody()) {
                    String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    received.add(json);
                    System.out.println("Received report: " + json);
                }
                byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Every report JSON received so far, in order.
     */
    public List<String> getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UploadServer server = new UploadServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Upload server at http://<this machine>:" + server.getPort() + "/upload");
    }
}
