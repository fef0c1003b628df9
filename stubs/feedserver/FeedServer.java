package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the app's feed server, on the JDK alone, over one folder of images on loopback:
 * GET /feed/CATEGORY?page=N answers one JSON page of the folder's images, sorted by name,
 * {"page": N, "totalPages": T, "images": [{"id": NAME_WITHOUT_EXTENSION, "imagePath": NAME}]};
 * GET /images/NAME serves the file. A missing page or file is 404.
 * Run: java stubs/feedserver/FeedServer.java PORT FOLDER [IMAGES_PER_PAGE, 20 by default]
 */
public class FeedServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 20);
    }

    public static HttpServer start(int port, final File folder, final int perPage) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feed/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] names = imageNames(folder);
                int totalPages = (names.length + perPage - 1) / perPage;
                String query = exchange.getRequestURI().getQuery();
                int page = query != null && query.matches("page=\\d{1,9}") ? Integer.parseInt(query.substring(5)) : 0;
                if (page < 1 || page > totalPages) {
                    send(exchange, 404, "no such page".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                StringBuilder json = new StringBuilder("{\"page\":" + page + ",\"totalPages\":" + totalPages + ",\"images\":[");
                for (int i = (page - 1) * perPage; i < Math.min(page * perPage, names.length); i++) {
                    String name = names[i].replace("\\", "\\\\").replace("\"", "\\\"");
                    String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                    json.append(i > (page - 1) * perPage ? "," : "").append("{\"id\":\"").append(id)
                            .append("\",\"imagePath\":\"").append(name).append("\"}");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/images/".length());
                if (!Arrays.asList(imageNames(folder)).contains(name)) {
                    send(exchange, 404, "no such image".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", String.valueOf(URLConnection.guessContentTypeFromName(name)));
                send(exchange, 200, Files.readAllBytes(new File(folder, name).toPath()));
            }
        });
        server.start();
        return server;
    }

    private static String[] imageNames(File folder) {
        String[] names = folder.list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return names;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }
}
