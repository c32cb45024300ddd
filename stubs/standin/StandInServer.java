/*
 * Stand-in: the HTTP side that the back ends' stand-ins share. A plain server on a loopback port
 * that prints each request it gets (route and body) and keeps them for the example.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class StandInServer {
    private final String name;
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    protected StandInServer(String name) throws IOException {
        this.name = name;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        received.add(route + " " + body);
        System.out.println(name + " received " + route + " " + body);
        int status = 200;
        byte[] answer;
        try {
            answer = answer(exchange, exchange.getRequestURI().getPath(), body);
            if (answer == null) {
                status = 404;
                answer = "{\"error\":\"no such route\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            answer = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * The body to send back with 200 for a request, or null for an unknown route (404). A thrown
     * exception answers 400.
     */
    protected abstract byte[] answer(HttpExchange exchange, String path, String body) throws Exception;

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }
}
