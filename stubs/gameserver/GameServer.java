/*
 * Stand-in for the game's server (not rebuilt here), made with the JDK's HTTP server: it serves
 * stubs/config.json at /config.json and prints each ThinkingData record POSTed to /sync.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GameServer {

    /** Starts the server on localhost at the given port; the caller stops it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, Files.readAllBytes(Paths.get("stubs", "config.json")));
            }
        });
        server.createContext("/sync", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String record = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("[game server] /sync " + record);
                reply(exchange, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
