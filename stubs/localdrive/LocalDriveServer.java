// Replacement for the Google Drive v3 server (not reachable here): a small local HTTP server on
// 127.0.0.1 for the calls the app makes through the real google-api-services-drive client:
// files list (q with name/mimeType equality and 'id' in parents, spaces, paging), create
// (metadata only, multipart or resumable media upload), get (metadata, or alt=media with Range), export,
// update (PATCH), delete, generateIds and about. Metadata is kept in memory, contents as files
// under the storage folder. The app reaches it when the system property drive.root_url is
// http://127.0.0.1:PORT/ (DriveManager passes it to Drive.Builder#setRootUrl).
// Start: java -cp target/classes:GSON_JAR localdrive.LocalDriveServer [port] [storage folder]
package localdrive;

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
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalDriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final long QUOTA = 15L * 1024 * 1024 * 1024;
    private static final Pattern EQUALS = Pattern.compile("(\\w+)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");

    private final HttpServer server;
    private final File storage;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, JsonObject> uploads = new LinkedHashMap<>();

    public LocalDriveServer(int port, File storage) throws IOException {
        this.storage = storage;
        storage.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, error(400, String.valueOf(e.getMessage())));
            } finally {
                exchange.close();
            }
        });
    }

    /** starts on the port (0 = any free one) */
    public static LocalDriveServer start(int port, File storage) throws IOException {
        LocalDriveServer s = new LocalDriveServer(port, storage);
        s.server.start();
        return s;
    }

    /** the value for drive.root_url */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "target/local-drive");
        LocalDriveServer s = start(port, dir);
        System.out.println("Local Drive server: -Ddrive.root_url=" + s.rootUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override;
        }
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (path.equals("/drive/v3/about")) {
            send(ex, 200, about());
        } else if (path.equals(FILES + "/generateIds")) {
            send(ex, 200, generateIds(query));
        } else if (path.equals(FILES) && method.equals("GET")) {
            send(ex, 200, list(query));
        } else if (path.equals(FILES) && method.equals("POST")) {
            send(ex, 200, create(parseJson(readBody(ex)), null));
        } else if (path.equals(UPLOAD) && query.containsKey("upload_id")) {
            resumable(ex, query.get("upload_id"));
        } else if (path.equals(UPLOAD) && "resumable".equals(query.get("uploadType"))) {
            String id = newId();
            uploads.put(id, parseJson(readBody(ex)));
            new File(storage, "upload-" + id).delete();
            ex.getResponseHeaders().set("Location", rootUrl() + UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + id);
            ex.sendResponseHeaders(200, -1);
        } else if (path.equals(UPLOAD) && method.equals("POST")) {
            upload(ex);
        } else if (path.startsWith(FILES + "/")) {
            String[] parts = path.substring(FILES.length() + 1).split("/");
            JsonObject file = files.get(parts[0]);
            if (file == null) {
                send(ex, 404, error(404, "File not found: " + parts[0]));
            } else if (parts.length > 1 && parts[1].equals("export")) {
                sendContent(ex, parts[0]);
            } else if (method.equals("DELETE")) {
                files.remove(parts[0]);
                contentFile(parts[0]).delete();
                ex.sendResponseHeaders(204, -1);
            } else if (method.equals("PATCH")) {
                JsonObject patch = parseJson(readBody(ex));
                patch.remove("id");
                for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
                    file.add(e.getKey(), e.getValue());
                }
                file.addProperty("modifiedTime", now());
                send(ex, 200, file);
            } else if ("media".equals(query.get("alt"))) {
                sendContent(ex, parts[0]);
            } else {
                send(ex, 200, file);
            }
        } else {
            send(ex, 404, error(404, "Not found: " + path));
        }
    }

    /** one PUT of a resumable upload, placed by its Content-Range "bytes a-b/total" */
    private void resumable(HttpExchange ex, String uploadId) throws IOException {
        JsonObject meta = uploads.get(uploadId);
        if (meta == null) {
            send(ex, 404, error(404, "No upload " + uploadId));
            return;
        }
        File part = new File(storage, "upload-" + uploadId);
        byte[] body = readBody(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)").matcher(range == null ? "" : range);
        long total = body.length;
        if (m.find()) {
            if (m.group(1) != null) {
                try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                    out.seek(Long.parseLong(m.group(1)));
                    out.write(body);
                }
            }
            total = m.group(2).equals("*") ? -1 : Long.parseLong(m.group(2));
        } else {
            Files.write(part.toPath(), body);
        }
        if (total >= 0 && part.length() >= total) {
            uploads.remove(uploadId);
            send(ex, 200, create(meta, part));
        } else {
            if (part.length() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (part.length() - 1));
            }
            ex.sendResponseHeaders(308, -1);
        }
    }

    private JsonObject create(JsonObject meta, File content) throws IOException {
        String id = meta.has("id") ? meta.get("id").getAsString() : newId();
        if (files.containsKey(id)) {
            throw new IllegalArgumentException("A file already exists with the provided ID.");
        }
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", id);
        if (!meta.has("mimeType")) {
            meta.addProperty("mimeType", "application/octet-stream");
        }
        if (!meta.has("parents")) {
            JsonArray root = new JsonArray();
            root.add("root");
            meta.add("parents", root);
        }
        if (!meta.has("name")) {
            meta.addProperty("name", "Untitled");
        }
        File stored = contentFile(id);
        if (content == null || !content.renameTo(stored)) {
            Files.write(stored.toPath(), new byte[0]);
        }
        meta.addProperty("size", String.valueOf(stored.length()));
        meta.addProperty("createdTime", now());
        meta.addProperty("modifiedTime", now());
        meta.addProperty("starred", false);
        files.put(id, meta);
        return meta;
    }

    /** multipart/related: a JSON metadata part, then the content part */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readBody(ex);
        File part = new File(storage, "upload-" + newId());
        if (type == null || !type.startsWith("multipart/")) {
            Files.write(part.toPath(), body);
            send(ex, 200, create(new JsonObject(), part));
            return;
        }
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!m.find()) {
            throw new IllegalArgumentException("no boundary");
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, from);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            int end = next - 2; // the CRLF before the delimiter
            parts.add(Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end)));
            start = next;
        }
        Files.write(part.toPath(), parts.size() > 1 ? parts.get(1) : new byte[0]);
        send(ex, 200, create(parseJson(parts.get(0)), part));
    }

    private JsonObject list(Map<String, String> query) {
        String q = query.getOrDefault("q", "");
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(","));
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject file : files.values()) {
            String space = parentsContain(file, "appDataFolder") ? "appDataFolder" : "drive";
            if (spaces.contains(space) && matches(file, q)) {
                matched.add(file);
            }
        }
        int offset = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int size = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 100;
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        JsonArray array = new JsonArray();
        for (int i = offset; i < Math.min(matched.size(), offset + size); i++) {
            array.add(matched.get(i));
        }
        if (offset + size < matched.size()) {
            result.addProperty("nextPageToken", String.valueOf(offset + size));
        }
        result.add("files", array);
        return result;
    }

    private static boolean matches(JsonObject file, String q) {
        Matcher equalsMatcher = EQUALS.matcher(q);
        while (equalsMatcher.find()) {
            JsonElement value = file.get(equalsMatcher.group(1));
            if (value == null || !value.getAsString().equals(unescape(equalsMatcher.group(2)))) {
                return false;
            }
        }
        Matcher parentsMatcher = IN_PARENTS.matcher(q);
        while (parentsMatcher.find()) {
            if (!parentsContain(file, unescape(parentsMatcher.group(1)))) {
                return false;
            }
        }
        return true;
    }

    private static boolean parentsContain(JsonObject file, String id) {
        JsonArray parents = file.getAsJsonArray("parents");
        if (parents != null) {
            for (JsonElement parent : parents) {
                if (parent.getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private JsonObject generateIds(Map<String, String> query) {
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 10;
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#generatedIds");
        result.addProperty("space", query.getOrDefault("space", "drive"));
        JsonArray ids = new JsonArray();
        for (int i = 0; i < count; i++) {
            ids.add(newId());
        }
        result.add("ids", ids);
        return result;
    }

    private JsonObject about() {
        long usage = 0;
        for (String id : files.keySet()) {
            usage += contentFile(id).length();
        }
        JsonObject quota = new JsonObject();
        quota.addProperty("limit", String.valueOf(QUOTA));
        quota.addProperty("usage", String.valueOf(usage));
        quota.addProperty("usageInDrive", String.valueOf(usage));
        quota.addProperty("usageInDriveTrash", "0");
        JsonObject user = new JsonObject();
        user.addProperty("kind", "drive#user");
        user.addProperty("displayName", "Local Drive");
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#about");
        result.add("storageQuota", quota);
        result.add("user", user);
        return result;
    }

    private void sendContent(HttpExchange ex, String id) throws IOException {
        File file = contentFile(id);
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.find() && length > 0) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Long.parseLong(m.group(2)));
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        }
        if (length == 0) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            long left = to - from + 1;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    private File contentFile(String id) {
        return new File(storage, id);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("error", inner);
        return result;
    }

    private static JsonObject parseJson(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, JsonObject json) throws IOException {
        byte[] body = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
