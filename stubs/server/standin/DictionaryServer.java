package standin;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the dictionary server, which can't be had here: a small HTTP server on loopback.
 * It answers /getMap/PACKAGE with the map of where the dictionary files are (itself), serves the
 * five database files under /files/ (plain SQLite, built on first use from the SQL text in
 * stubs/server/sql) and the font under /font.ttf. Started by the tests and by the start command,
 * which point the app at it through the system properties "dictionary.server.url",
 * "wikipedia.api" and "ads.server.url". It also stands in for the look-ups that the app makes
 * elsewhere, each computed from the request: /translate (word by word from the word list),
 * /images (one placeholder picture per dictionary word that contains the query, served under
 * /image/), /wiki (an opensearch answer from a small page list, and the pages) and /uid.php
 * (the ad settings, with our other apps, whose pictures the app fetches over https: the same
 * answers come from a second, https port whose certificate this JVM is told to trust).
 */
public final class DictionaryServer {
    public static final String URL_PROPERTY = "dictionary.server.url";
    public static final String[] DATABASES = {
            "en-lo_translate_ab.db", "en-lo_translate_ba.db", "en-lo_index_ab.db", "en-en_grammar_ba.db", "en-lo_grammar_ab.db"};
    private static final Path SQL = Paths.get("stubs/server/sql");
    private static final Path FONT = Paths.get("src/main/assets/fonts/NotoSerif-Regular.ttf");

    private static HttpServer server;
    private static HttpsServer secure;
    private static int port;
    private static int securePort;
    private static SSLContext tls;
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
            secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), securePort), 0);
            securePort = secure.getAddress().getPort();
            secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
            secure.createContext("/", DictionaryServer::handle);
            secure.start();
        }
        String url = "http://127.0.0.1:" + port;
        System.setProperty(URL_PROPERTY, url);
        System.setProperty("wikipedia.api", url + "/wiki/%s/api.php");
        System.setProperty("ads.server.url", url + "/");
        return url;
    }

    /** Stops answering, as when the server can't be reached; start() brings it back. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            secure.stop(0);
            server = null;
        }
    }

    /**
     * A certificate for 127.0.0.1 made by the JDK's keytool, trusted by this JVM's https
     * connections as a device trusts the real server's.
     */
    private static SSLContext tls() throws IOException {
        if (tls != null) {
            return tls;
        }
        char[] password = "standin".toCharArray();
        Path store = Files.createTempDirectory("dictionary-server").resolve("server.p12");
        try {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-validity", "7", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "standin")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(keys);
            tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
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

    private static final String[] WIKI_PAGES = {"Hello", "Water", "Rice", "Friend", "Dog", "Cat", "Sun", "Moon", "ນ້ຳ", "ເຂົ້າ"};

    /** The word list as [english, lao] pairs, read from the English to Lao file. */
    private static String[][] words() throws IOException {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(files().resolve("en-lo_translate_ab.db").toString(), null,
                SQLiteDatabase.OPEN_READONLY);
        SQLiteDatabase english = SQLiteDatabase.openDatabase(files().resolve("en-lo_translate_ba.db").toString(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor lao = db.rawQuery("SELECT id, phrase FROM phrase ORDER BY id", null)) {
            String[][] pairs = new String[lao.getCount()][];
            for (int i = 0; lao.moveToNext(); i++) {
                try (android.database.Cursor en = english.rawQuery("SELECT phrase FROM phrase WHERE id = ?",
                        new String[]{lao.getString(0)})) {
                    en.moveToFirst();
                    pairs[i] = new String[]{en.getString(0), lao.getString(1)};
                }
            }
            return pairs;
        } finally {
            db.close();
            english.close();
        }
    }

    /** Word by word, longest phrase first; words not in the list stay as they are. */
    static String translate(String from, String text) throws IOException {
        int source = from.equals("en") ? 0 : 1;
        String[][] words = words();
        String[] tokens = text.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tokens.length; ) {
            String translated = null;
            int used = 1;
            for (int n = Math.min(3, tokens.length - i); n >= 1 && translated == null; n--) {
                String phrase = String.join(" ", java.util.Arrays.copyOfRange(tokens, i, i + n)).toLowerCase();
                for (String[] word : words) {
                    if (word[source].equals(phrase)) {
                        translated = word[1 - source];
                        used = n;
                    }
                }
            }
            out.append(out.length() == 0 ? "" : " ").append(translated == null ? tokens[i] : translated);
            i += used;
        }
        return out.toString();
    }

    /** A plain picture, one colour per word. */
    private static byte[] picture(String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String query(HttpExchange exchange, String name) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** One of our other apps; its picture's address comes without a scheme, on the https port. */
    private static String app(String name, String bundle) {
        return "{\"BundleID\":" + json(bundle) + ",\"name\":" + json(name) + ",\"description\":" + json("An offline " + name.toLowerCase())
                + ",\"image\":" + json("127.0.0.1:" + securePort + "/image/" + bundle + ".png") + ",\"OSType\":\"android\"}";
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
        } else if (path.equals("/translate")) {
            body = translate(query(exchange, "sl"), query(exchange, "q")).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else if (path.equals("/images")) {
            StringBuilder urls = new StringBuilder();
            for (String[] word : words()) {
                String q = query(exchange, "q");
                if (!q.isEmpty() && (word[0].contains(q) || word[1].contains(q))) {
                    urls.append(urls.length() == 0 ? "" : ",").append('"').append(base).append("/image/").append(word[0]).append(".png\"");
                }
            }
            body = ("[" + urls + "]").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.startsWith("/image/")) {
            body = picture(path.substring(7));
            type = "image/png";
        } else if (path.matches("/wiki/[a-z]+/api.php")) {
            String site = path.split("/")[2];
            String q = query(exchange, "search");
            String title = null;
            for (String page : WIKI_PAGES) {
                if (page.equalsIgnoreCase(q)) {
                    title = page;
                }
            }
            body = ("[" + json(q) + "," + (title == null ? "[],[],[]" : "[" + json(title) + "],[\"\"],["
                    + json(base + "/wiki/" + site + "/" + title) + "]") + "]").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.startsWith("/wiki/")) {
            body = ("<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.equals("/uid.php")) {
            body = ("{\"syncTime\":30,\"bannerSyncTime\":30,\"interestital_id\":\"ca-app-pub-3940256099942544/1033173712\","
                    + "\"idForUID\":\"ca-app-pub-3940256099942544/6300978111\",\"bannerNumber\":1,\"useKeyWord\":1,"
                    + "\"customKeywords\":\"dictionary\",\"airPushAppId\":0,\"airPushAppKey\":\"\",\"airPushPlasId\":0,"
                    + "\"supported_app\":{\"1\":" + app("Sample Thai Dictionary", "com.example.dictionary.thai")
                    + ",\"2\":" + app("Sample Khmer Dictionary", "com.example.dictionary.khmer") + "}}").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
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
