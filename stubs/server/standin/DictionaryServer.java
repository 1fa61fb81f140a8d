package standin;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the dictionary server, which can't be had here: a small HTTP server on loopback.
 * It answers /getMap/PACKAGE with the map of where the dictionary files are (itself), serves the
 * five database files under /files/ (plain SQLite, built on first use from the SQL text in
 * stubs/server/sql) and the font under /font.ttf. Started by the tests and by the start command,
 * which point the app at it through the system property "dictionary.server.url".
 */
public final class DictionaryServer {
    public static final String URL_PROPERTY = "dictionary.server.url";
    public static final String[] DATABASES = {
            "en-lo_translate_ab.db", "en-lo_translate_ba.db", "en-lo_index_ab.db", "en-en_grammar_ba.db", "en-lo_grammar_ab.db"};
    private static final Path SQL = Paths.get("stubs/server/sql");
    private static final Path FONT = Paths.get("src/main/assets/fonts/NotoSerif-Regular.ttf");

    private static HttpServer server;
    private static int port;
    private static Path files;

    private DictionaryServer() {}

    /** Starts the server once per JVM, points the app at it and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            // A restarted server keeps its port, since the app keeps the map it fetched.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            port = server.getAddress().getPort();
            server.createContext("/", DictionaryServer::handle);
            server.start();
        }
        String url = "http://127.0.0.1:" + port;
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    /** Stops answering, as when the server can't be reached; start() brings it back. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The five files, built on the first request (Android's SQLite is ready by then). */
    private static synchronized Path files() throws IOException {
        if (files == null) {
            files = Files.createTempDirectory("dictionary-server");
            for (String name : DATABASES) {
                build(name, files.resolve(name).toFile());
            }
        }
        return files;
    }

    /** Writes one dictionary database from the word list and the file's own SQL. */
    public static void build(String name, File target) throws IOException {
        target.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(target, null);
        try {
            for (String sql : new String[]{"words.sql", name.replace(".db", ".sql")}) {
                for (String statement : new String(Files.readAllBytes(SQL.resolve(sql)), StandardCharsets.UTF_8).split(";\\s*\n")) {
                    if (!statement.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
                        db.execSQL(statement);
                    }
                }
            }
        } finally {
            db.close();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.startsWith("/getMap/")) {
            body = ("{\"mapMain\":\"" + base + "/files\",\"mapAnother\":\"" + base + "/files\",\"mapFont\":\""
                    + base + "/font.ttf\"}").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.startsWith("/files/") && files().resolve(path.substring(7)).toFile().isFile()) {
            body = Files.readAllBytes(files().resolve(path.substring(7)));
        } else if (path.equals("/font.ttf")) {
            body = Files.readAllBytes(FONT);
        }
        exchange.getRequestBody().readAllBytes();
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
