/*
 * Stand-in for the game's own web server, which can't be reached here: a small HTTP server on
 * this machine that answers the requests the game makes, from its own state.
 *   GET  /datetime.php            today's date and time, "yyyy/MM/dd HH:mm:ss"
 *   POST /fb/index.php, /pocong3/fb/index.php   cloud saves: cmd 1 login, 2 save, 3 load,
 *        4 delete, 5 recover by code ("no_data" when nothing is stored)
 *   POST /pocong3/debug_data.php  debug data, kept in memory
 *   GET  /pocong3/assets/...      the files of an assets folder; index.txt (a signature line,
 *        then one path a line) is made from the folder when it has none
 * The game is pointed at it with the system property game.server (e.g. http://localhost:8080).
 * Run: java server.GameServer [port] [assets folder]
 */
package server;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    private final HttpServer http;
    private final Path assets;
    private final Map<String, String> savesById = new ConcurrentHashMap<>();
    private final Map<String, String> savesByCode = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> debugData = new ConcurrentHashMap<>();

    public GameServer(int port, Path assets) throws IOException {
        this.assets = assets;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/datetime.php", ex -> reply(ex, 200,
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()).getBytes(StandardCharsets.UTF_8)));
        http.createContext("/fb/index.php", this::cloud);
        http.createContext("/pocong3/fb/index.php", this::cloud);
        http.createContext("/pocong3/debug_data.php", ex -> {
            Map<String, String> p = form(ex);
            debugData.put(p.getOrDefault("tag", ""), p.getOrDefault("data", ""));
            reply(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/pocong3/assets/", this::asset);
    }

    public GameServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to give the game in the game.server property. */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    private void cloud(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        String id = p.getOrDefault("fbid", "");
        String token = p.getOrDefault("token", "");
        String answer;
        switch (p.getOrDefault("cmd", "")) {
            case "1":
                tokens.put(id, token);
                if (!savesById.containsKey(id) && !p.getOrDefault("data", "").isEmpty()) {
                    savesById.put(id, p.get("data"));
                }
                answer = "login_ok";
                break;
            case "2":
                if (!token.equals(tokens.get(id))) {
                    answer = "invalid_token";
                    break;
                }
                savesById.put(id, p.getOrDefault("data", ""));
                savesByCode.put(p.getOrDefault("code", id), p.getOrDefault("data", ""));
                answer = "save_ok";
                break;
            case "3":
                answer = token.equals(tokens.get(id)) ? savesById.getOrDefault(id, "no_data") : "invalid_token";
                break;
            case "4":
                answer = token.equals(tokens.get(id)) && savesById.remove(id) != null ? "delete_ok" : "no_data";
                break;
            case "5":
                answer = savesByCode.getOrDefault(id, "no_data");
                break;
            default:
                answer = "unknown_cmd";
        }
        reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void asset(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pocong3/assets/".length());
        Path file = assets == null ? null : assets.resolve(name).normalize();
        if (name.equals("index.txt") && file != null && !Files.exists(file)) {
            reply(ex, 200, index().getBytes(StandardCharsets.UTF_8));
        } else if (file == null || !file.startsWith(assets) || !Files.isRegularFile(file)) {
            reply(ex, 404, new byte[0]);
        } else {
            reply(ex, 200, Files.readAllBytes(file));
        }
    }

    /** Without an index.txt in the folder: a signature of the files' names, sizes and times, then their paths. */
    private String index() throws IOException {
        StringBuilder paths = new StringBuilder();
        long signature = 17;
        try (java.util.stream.Stream<Path> files = Files.walk(assets)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                String path = assets.relativize(f).toString().replace('\\', '/');
                signature = signature * 31 + path.hashCode() * 7L + Files.size(f) + Files.getLastModifiedTime(f).toMillis();
                paths.append(path).append('\n');
            }
        }
        // Eight hex digits at most: the game sums the signature's runs of decimal digits as ints.
        return Integer.toHexString((int) signature) + "\n" + paths;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path assets = Paths.get(args.length > 1 ? args[1] : "src/main/assets").toAbsolutePath().normalize();
        GameServer server = new GameServer(port, assets).start();
        System.out.println("game server stand-in at " + server.url());
    }
}
