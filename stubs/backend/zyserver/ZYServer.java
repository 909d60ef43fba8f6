/*
 * Stand-in for the game's backend servers (ad config, online parameters, error reports, picture
 * upload, feedback), which can't be had here. Run from the project folder, no build:
 *   java stubs/backend/zyserver/ZYServer.java PORT [DATAFILE]
 * The data file (UTF-8) holds config.<KEY>=<ad config JSON> and params.<KEY>=<parameters JSON>;
 * an unknown key answers 404. Each item stored is printed and kept in `stored`.
 */
package zyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ZYServer {
    /** Key -> ad config JSON. */
    public static final Map<String, String> configs = new ConcurrentHashMap<>();
    /** Key -> online parameters JSON. */
    public static final Map<String, String> params = new ConcurrentHashMap<>();
    /** One line per stored item, as printed. */
    public static final List<String> stored = Collections.synchronizedList(new ArrayList<>());

    private static Path uploads;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/backend/zyserver/data.properties");
        System.out.println("ZYServer listening on port " + server.getAddress().getPort());
    }

    /** Loads the data file and starts the server on the port (0: any free port). */
    public static synchronized HttpServer start(int port, String dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), UTF_8)) {
            data.load(reader);
        }
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith("config.")) configs.put(name.substring(7), data.getProperty(name));
            if (name.startsWith("params.")) params.put(name.substring(7), data.getProperty(name));
        }
        if (uploads == null) uploads = Files.createTempDirectory("zyserver-uploads");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ZYServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            if (!post && path.equals("/ZYAdAggregate/api/v1/config")) {
                json(ex, configs.get(key(ex)));
            } else if (!post && path.equals("/ZYParamOnline/api/v1/params")) {
                json(ex, params.get(key(ex)));
            } else if (post && path.equals("/ZYErrorReportServer/api/v1/errorReport")) {
                store("errorReport " + form(body(ex)));
                json(ex, "{\"code\":0}");
            } else if (post && path.equals("/ZYGameServer/v1/upload/feedback")) {
                upload(ex);
            } else if (post && path.startsWith("/ZYGameServer/app/v1/feedback/")) {
                store("feedback " + path.substring(30) + " " + form(body(ex)));
                json(ex, "{\"code\":0}");
            } else {
                json(ex, null);
            }
        }
    }

    private static void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        // CRLF in front so that the first boundary looks like the others
        byte[] body = ex.getRequestBody().readAllBytes(), data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delim = ("\r\n--" + (m.find() ? m.group(1) : "")).getBytes(ISO_8859_1);
        Pattern file = Pattern.compile("name=\"zyFile\"[^\r\n]*?filename=\"([^\"]*)\"");
        for (int at = indexOf(data, delim, 0); at >= 0; ) {
            int head = indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), at + delim.length);
            int next = head < 0 ? -1 : indexOf(data, delim, head + 4);
            if (next < 0) break;
            Matcher f = file.matcher(new String(data, at, head - at, UTF_8));
            if (f.find()) {
                String name = f.group(1).replaceAll("[^\\w.-]", "_");
                Path saved = Files.createTempFile(uploads, "", "-" + name);
                Files.write(saved, Arrays.copyOfRange(data, head + 4, next));
                store("upload " + f.group(1) + " -> " + saved);
                json(ex, "{\"path\":\"" + saved + "\"}");
                return;
            }
            at = next;
        }
        json(ex, null);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), UTF_8);
    }

    // name=value&... decoded, in order
    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    private static String key(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery()).getOrDefault("key", "");
    }

    private static void store(String item) {
        stored.add(item);
        System.out.println(item);
    }

    // 200 with the JSON, or 404 when it is null
    private static void json(HttpExchange ex, String json) throws IOException {
        byte[] bytes = (json == null ? "{\"error\":\"not found\"}" : json).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(json == null ? 404 : 200, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
