// Stand-in for the app's backend (not to be had here): a small HTTP server on loopback that
// answers from the sample data files beside it. Start: java -cp target/classes backend.BackendServer [port] [dir]
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

public class BackendServer {
    private static final String[] CHARTS = {"top", "top_ko", "top_ja", "new"};
    private final HttpServer server;
    private final File dir;

    public BackendServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8321,
                new File(args.length > 1 ? args[1] : "stubs/backend"));
    }

    public void stop() {
        server.stop(0);
    }

    /** /check: "true" when there is init data; /search?name=: computed; /NAME: the file NAME or NAME.json. */
    private void answer(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        if (name.equals("check")) {
            body = String.valueOf(new File(dir, "init.json").isFile()).getBytes("UTF-8");
        } else if (name.equals("search")) {
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("name=".length()), "UTF-8");
            body = search(query.toLowerCase()).toString().getBytes("UTF-8");
        } else {
            File file = new File(dir, name.contains(".") ? name : name + ".json");
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }

    /** The chart items whose title contains the name, ignoring case, each video once. */
    private JsonArray search(String name) throws IOException {
        JsonArray found = new JsonArray();
        Set<String> ids = new HashSet<String>();
        for (String chart : CHARTS) {
            File file = new File(dir, chart + ".json");
            if (!file.isFile()) {
                continue;
            }
            for (JsonElement item : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getAsJsonArray()) {
                if (item.getAsJsonObject().get("title").getAsString().toLowerCase().contains(name)
                        && ids.add(item.getAsJsonObject().get("videoId").getAsString())) {
                    found.add(item);
                }
            }
        }
        return found;
    }
}
