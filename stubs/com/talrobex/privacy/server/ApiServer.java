package com.talrobex.privacy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrobex.framework.utils.EncryptUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * Stand-in for the app's own server (ApiClient.ApiUrls, ReportTask), which can't be had: a small
 * HTTP server on 127.0.0.1 that answers the modules ApiClient posts to /intf/index (payload
 * decoded with the same two EncryptUtils layers, token checked), takes the feedback log upload on
 * /intf/update and the statistic reports of ReportTask.
 * sendPasswdEmail "mails" the code to a mailbox file under the state folder; uploadUserFeedback
 * stores the feedback there and answers its id; every other module answers the data file
 * &lt;module&gt;.json of the data folder (a "list" is paged by the posted page/size).
 */
public class ApiServer {

    public static final String DATA_DIR = "stubs/com/talrobex/privacy/server/data";

    private final HttpServer server;
    private final File dataDir;
    private final File stateDir;

    public ApiServer(int port, File dataDir, File stateDir) throws IOException {
        this.dataDir = dataDir;
        this.stateDir = stateDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address ApiClient.ApiUrls is pointed at (system property hidebox.api.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The mails sent to this address, oldest first. */
    public File[] mailbox(String email) {
        File[] mails = new File(stateDir, "mail/" + email).listFiles();
        if (mails == null) {
            return new File[0];
        }
        java.util.Arrays.sort(mails);
        return mails;
    }

    public File feedbackDir() {
        return new File(stateDir, "feedback");
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/intf/index")) {
                answer = index(ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8));
            } else if (path.endsWith("/intf/update")) {
                answer = uploadLog(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.endsWith("/privacyspacefeiyue")) {
                append(new File(stateDir, "reports.log"), ex.getRequestURI().getRawQuery() + "\n");
                answer = "ok";
            } else {
                status = 404;
                answer = "";
            }
        } catch (SecurityException e) {
            status = 403;
            answer = reply(1, e.getMessage()).toString();
        } catch (Exception e) {
            status = 400;
            answer = reply(1, String.valueOf(e)).toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String index(String query, String form) throws Exception {
        String data = formValue(form, "data");
        String token = formValue(query, "token");
        String expected = EncryptUtils.digest("TOKEN_SALT_PREFIX" + EncryptUtils.digest(data) + "TOKEN_SALT_SUFFIX");
        if (!expected.equals(token)) {
            throw new SecurityException("bad token");
        }
        JSONObject request = new JSONObject(EncryptUtils.decrypt(EncryptUtils.decrypt(data)));
        JSONObject posted = request.getJSONObject("modules");
        JSONObject modules = new JSONObject();
        for (Iterator<String> it = posted.keys(); it.hasNext(); ) {
            String name = it.next();
            modules.put(name, answerModule(name, posted.getJSONObject(name), request));
        }
        return reply(0, "ok").put("modules", modules).toString();
    }

    private JSONObject answerModule(String name, JSONObject post, JSONObject request) throws Exception {
        if ("sendPasswdEmail".equals(name)) {
            String email = post.optString("email");
            if (!email.matches("[^@\\s/\\\\]+@[^@\\s/\\\\]+\\.[^@\\s/\\\\]+")) {
                return reply(1, "invalid email");
            }
            File mail = new File(stateDir, "mail/" + email + "/" + System.currentTimeMillis() + ".eml");
            append(mail, "To: " + email + "\nSubject: Password recovery code\n\nYour verification code is "
                    + post.optString("passwd") + "\n");
            return reply(0, "sent");
        }
        if ("uploadUserFeedback".equals(name)) {
            synchronized (this) {
                File dir = feedbackDir();
                String[] old = dir.list((d, n) -> n.endsWith(".json"));
                long id = (old == null ? 0 : old.length) + 1;
                request.remove("modules");
                append(new File(dir, id + ".json"), new JSONObject().put("device", request).put("feedback", post).toString(2));
                return reply(0, "ok").put("data", new JSONObject().put("id", id));
            }
        }
        File file = new File(dataDir, name + ".json");
        if (!file.isFile()) {
            return reply(1, "no such module: " + name);
        }
        Object data = new org.json.JSONTokener(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).nextValue();
        if (data instanceof JSONObject && post.has("page") && post.has("size")) {
            JSONArray all = ((JSONObject) data).optJSONArray("list");
            if (all != null) {
                int size = post.getInt("size");
                int from = Math.max(0, (post.getInt("page") - 1) * size);
                JSONArray page = new JSONArray();
                for (int i = from; i < Math.min(all.length(), from + size); i++) {
                    page.put(all.get(i));
                }
                data = new JSONObject(data.toString()).put("list", page).put("total", all.length());
            }
        }
        return reply(0, "ok").put("data", data);
    }

    /** The multipart log upload of SyncLogService: part "id" (encrypted feedback id), part "filedata". */
    private String uploadLog(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String id = null;
        byte[] file = null;
        String fileName = null;
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int next = text.indexOf(boundary, at + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(at + boundary.length() + 2, next - 2);
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (head.contains("name=\"id\"")) {
                id = EncryptUtils.decrypt(EncryptUtils.decrypt(content.trim()));
            } else if (head.contains("name=\"filedata\"")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                int nameAt = head.indexOf("filename=\"");
                fileName = nameAt < 0 ? "log" : head.substring(nameAt + 10, head.indexOf('"', nameAt + 10));
            }
            at = next;
        }
        if (id == null || file == null || !new File(feedbackDir(), id + ".json").isFile()) {
            return reply(1, "unknown feedback").toString();
        }
        File dir = new File(feedbackDir(), id + ".logs");
        dir.mkdirs();
        Files.write(new File(dir, new File(fileName).getName()).toPath(), file);
        return reply(0, "ok").toString();
    }

    private static JSONObject reply(int errno, String msg) {
        try {
            return new JSONObject().put("errno", errno).put("code", errno).put("msg", msg).put("message", msg);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String formValue(String form, String key) throws IOException {
        if (form != null) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        throw new IOException("missing " + key);
    }

    private static void append(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** java ApiServer [port [dataDir [stateDir]]] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : DATA_DIR);
        File state = new File(args.length > 2 ? args[2] : "target/api-server");
        ApiServer server = new ApiServer(port, data, state);
        System.out.println("api server on " + server.baseUrl() + ", data " + data + ", state " + state);
    }
}
