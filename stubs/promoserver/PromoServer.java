// Stand-in for the cross-promotion server: serves promo_apps.json at promo_apps_url's address.
package promoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Answers each request under /promo_apps.json on localhost:8765 with the file's bytes, read once
 * at construction.
 */
public class PromoServer {
    private final HttpServer server;

    public PromoServer() throws IOException {
        byte[] body = Files.readAllBytes(Paths.get("stubs/promoserver/promo_apps.json"));
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/promo_apps.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
