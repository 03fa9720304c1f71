// Stand-in for the office server that the tablet syncs with: the real one can't be had here.
// A small HTTP server on 127.0.0.1 at a free port, holding its records in memory, seeded from
// seed.json beside this file. It answers the app's GET (changed after updated_at) and POST
// (upsert, or keep and return a new id) calls, gzipping a reply when the request accepts gzip.
package officeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class OfficeServer {

    public static final String SEED = "stubs/officeserver/seed.json";

    /** GET path to the kind of record it lists. */
    private static final Map<String, String> LISTS = new HashMap<>();
    /** POST path to the kind it upserts by id. */
    private static final Map<String, String> UPSERTS = new HashMap<>();
    /** POST path to the kind it keeps under a new id, which it returns. */
    private static final Map<String, String> INSERTS = new HashMap<>();

    static {
        String[][] lists = {
                {"user/get", "user"}, {"company/get", "company"}, {"location/get", "location"},
                {"category/get", "category"}, {"manufacturer/get", "manufacturer"}, {"colour/get", "colour"},
                {"purpose/get", "purpose"}, {"equipment/get", "equipment"},
                {"locationinspection/getusers", "location_inspection_user"},
                {"locationinspection/getequip", "location_inspection_equip"},
                {"locationinspection/get", "location_inspection"},
                {"mepmaintenance/getcommonfaults", "mep_common_fault"}, {"mepmaintenance/getquestions", "mep_question"},
                {"training/getquestions", "training_question"},
                {"cranemaintenance/getquestions", "crane_question"},
                {"cranemaintenance/getquestioncategories", "crane_question_category"},
                {"cranemaintenance/getquestionresponses", "crane_question_response"},
                {"breakdown/getparts", "breakdown_part"}, {"breakdown/getcommonfaults", "breakdown_common_fault"},
                {"rams/getquestions", "rams_question"}, {"rams/get", "rams"}, {"worksheet/getparts", "worksheet_part"}};
        for (String[] l : lists) LISTS.put(l[0], l[1]);
        UPSERTS.put("equipment/post", "equipment");
        UPSERTS.put("locationinspection/post", "location_inspection");
        UPSERTS.put("locationinspection/postuser", "location_inspection_user");
        UPSERTS.put("locationinspection/postequip", "location_inspection_equip");
        UPSERTS.put("rams/post", "rams");
        String[] inserts = {"inspection", "mepmaintenanceinspection", "repairinspection", "traininginspection",
                "cranemaintenanceinspection", "breakdowninspection", "worksheet"};
        for (String kind : inserts) INSERTS.put(kind + "/post", kind);
    }

    private final Gson gson = new Gson();
    /** kind -> id -> record */
    private final Map<String, Map<String, JsonObject>> records = new HashMap<>();
    /** kind -> id -> time of its last change, in ms */
    private final Map<String, Map<String, Long>> changed = new HashMap<>();
    private final List<JsonObject> files = new ArrayList<>();
    private byte[] database;
    private int nextId = 1;
    private HttpServer http;

    /** Starts a server on a free port of 127.0.0.1 with the seed data, and returns it. */
    public static OfficeServer start() throws IOException {
        OfficeServer server = new OfficeServer();
        server.seed(new File(SEED));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/api/tablet/", server::handle);
        server.http.start();
        return server;
    }

    /** The address the app takes as Shared.URL. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/tablet/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void seed(File file) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> kind : seed.entrySet()) {
            for (JsonElement record : kind.getValue().getAsJsonArray()) {
                JsonObject object = record.getAsJsonObject();
                if (kind.getKey().equals("equipment_file")) {
                    byte[] bytes = Files.readAllBytes(new File(file.getParentFile(), object.remove("file").getAsString()).toPath());
                    object.addProperty("base64String", Base64.getEncoder().encodeToString(bytes));
                    files.add(object);
                } else {
                    put(kind.getKey(), object);
                }
            }
        }
    }

    private void put(String kind, JsonObject record) {
        String id = record.get("id").getAsString();
        records.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(id, record);
        changed.computeIfAbsent(kind, k -> new HashMap<>()).put(id, System.currentTimeMillis());
    }

    /** The records of a kind that the server holds now. */
    public synchronized List<JsonObject> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, new LinkedHashMap<>()).values());
    }

    /** The last database file a tablet sent, or null. */
    public synchronized byte[] database() {
        return database;
    }

    private static String now(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date(millis));
    }

    private static long parse(String time) throws ParseException {
        String pattern = time.contains(".") ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern).parse(time).getTime();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/tablet/".length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = read(exchange.getRequestBody());
            synchronized (this) {
                if (exchange.getRequestMethod().equals("GET")) {
                    get(exchange, path, query);
                } else {
                    post(exchange, path, body);
                }
            }
        } catch (Exception e) {
            send(exchange, 400, gson.toJson(e.toString()));
        }
    }

    private void get(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        if (path.equals("utility/getservertime")) {
            send(exchange, 200, gson.toJson(now(System.currentTimeMillis())));
        } else if (path.equals("equipment/getfiles")) {
            JsonArray result = new JsonArray();
            for (JsonObject file : files) {
                if (file.get("equipment_Id").getAsString().equals(query.get("equipment_Id"))) result.add(file);
            }
            send(exchange, 200, result.toString());
        } else if (path.startsWith("held/")) {
            send(exchange, 200, gson.toJson(records(path.substring("held/".length()))));
        } else if (LISTS.containsKey(path)) {
            String kind = LISTS.get(path);
            long after = parse(query.getOrDefault("updated_at", "1900-01-01 00:00:00"));
            JsonArray result = new JsonArray();
            for (Map.Entry<String, JsonObject> record : records.getOrDefault(kind, new LinkedHashMap<>()).entrySet()) {
                if (changed.get(kind).get(record.getKey()) > after) result.add(record.getValue());
            }
            send(exchange, 200, result.toString());
        } else {
            send(exchange, 404, "\"not found\"");
        }
    }

    private void post(HttpExchange exchange, String path, byte[] body) throws IOException {
        if (path.equals("utility/senddatabase")) {
            database = body;
            send(exchange, 200, "true");
            return;
        }
        if (!UPSERTS.containsKey(path) && !INSERTS.containsKey(path)) {
            send(exchange, 404, "\"not found\"");
            return;
        }
        JsonObject record = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String unknown = unknownReference(record);
        if (unknown != null) {
            send(exchange, 400, gson.toJson("unknown " + unknown));
        } else if (UPSERTS.containsKey(path)) {
            put(UPSERTS.get(path), record);
            send(exchange, 200, "true");
        } else {
            String id = String.valueOf(nextId++);
            record.addProperty("server_Id", id);
            JsonObject kept = record.deepCopy();
            kept.addProperty("id", id);
            put(INSERTS.get(path), kept);
            send(exchange, 200, id);
        }
    }

    /** A record may name only equipment and jobs that the server holds. */
    private String unknownReference(JsonObject record) {
        if (record.has("equipment_Id") && !records.getOrDefault("equipment", new HashMap<>()).containsKey(record.get("equipment_Id").getAsString())) {
            return "equipment";
        }
        if (record.has("location_Inspection_Id") && !records.getOrDefault("location_inspection", new HashMap<>()).containsKey(record.get("location_Inspection_Id").getAsString())) {
            return "job";
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) result.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return result;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) out.write(chunk, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
