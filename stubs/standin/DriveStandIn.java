/*
 * Stand-in for Google Drive v3, a server that can't be had here: a small HTTP server on
 * 127.0.0.1 that keeps files for real in a folder. It answers what the backup and restore code
 * asks of Drive: files.list (with a q filter on name, mimeType and parents), folder and file
 * create, resumable create and update uploads, metadata and alt=media download (Range honoured).
 * Start it from a run with
 *   mvn -q compile exec:java -Dexec.mainClass=standin.DriveStandIn -Dexec.arguments=8990,target/drive-stand-in
 * and point the app at it with the "TinyScanPro" preference drive_root_url = http://127.0.0.1:<port>/.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves Drive v3 calls from a map of file metadata, with one lock in handle around every request,
 * contents kept as <id>.bin files and the whole map rewritten to index.json after each store.
 * Resumable uploads go through begin, which hands out an upload_id in the Location header, then
 * chunk, which gathers bytes until the declared total and calls store. Unlike Drive, any Bearer
 * token is accepted and a list returns every match in one page with no nextPageToken.
 */
public class DriveStandIn {
    private static final Pattern FIELD = Pattern.compile("(name|mimeType)\\s*(=|!=)\\s*'([^']*)'");
    private static final Pattern PARENT = Pattern.compile("'([^']*)'\\s+in\\s+parents");
    private static final Pattern TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)|bytes \\*/(\\d+)");

    private final HttpServer server;
    private final File folder;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();

    private static final class Upload {
        String fileId;
        JsonObject metadata;
        String mimeType;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    public DriveStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        File index = new File(folder, "index.json");
        if (index.exists()) {
            for (var e : JsonParser.parseString(Files.readString(index.toPath())).getAsJsonObject().entrySet()) {
                files.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    public DriveStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The root URL to give the app's drive_root_url. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8990;
        File folder = new File(args.length > 1 ? args[1] : "target/drive-stand-in");
        System.out.println("Drive stand-in at " + new DriveStandIn(port, folder).start().rootUrl());
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void json(HttpExchange ex, int status, JsonObject obj) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", new Gson().toJson(obj).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("code", status);
        err.addProperty("message", message);
        JsonObject wrap = new JsonObject();
        wrap.add("error", err);
        json(ex, status, wrap);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Only the "Bearer " prefix is checked, so any token passes, where Drive would answer
            // 401 for a token it does not recognise.
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(ex, 401, "Login Required");
                return;
            }
            String path = ex.getRequestURI().getPath().replaceFirst("^/download/", "/");
            String method = ex.getRequestHeaders().containsKey("X-HTTP-Method-Override")
                    ? ex.getRequestHeaders().getFirst("X-HTTP-Method-Override") : ex.getRequestMethod();
            Map<String, String> q = query(ex);
            synchronized (this) {
                if (path.equals("/drive/v3/files") && method.equals("GET")) {
                    list(ex, q);
                } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                    JsonObject meta = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
                    json(ex, 200, store(null, meta, meta.has("mimeType") ? meta.get("mimeType").getAsString() : null, null));
                } else if (path.startsWith("/drive/v3/files/") && method.equals("GET")) {
                    get(ex, path.substring("/drive/v3/files/".length()), q);
                } else if (path.startsWith("/upload/drive/v3/files") && q.containsKey("upload_id")) {
                    chunk(ex, q.get("upload_id"));
                } else if (path.startsWith("/upload/drive/v3/files") && "resumable".equals(q.get("uploadType"))
                        && (method.equals("POST") || method.equals("PATCH"))) {
                    begin(ex, path.equals("/upload/drive/v3/files") ? null : path.substring("/upload/drive/v3/files/".length()));
                } else {
                    // Deleting, a metadata-only PATCH and multipart or media uploads all end here
                    // with 404, though Drive serves them.
                    error(ex, 404, "Not Found: " + method + " " + path);
                }
            }
        } catch (RuntimeException e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        }
    }

    private boolean matches(JsonObject file, String q) {
        if (q == null || q.isBlank()) {
            return true;
        }
        for (String clause : q.split("(?i)\\s+and\\s+")) {
            clause = clause.trim();
            Matcher m;
            if ((m = FIELD.matcher(clause)).matches()) {
                boolean same = file.has(m.group(1)) && file.get(m.group(1)).getAsString().equals(m.group(3));
                if (same != m.group(2).equals("=")) {
                    return false;
                }
            } else if ((m = PARENT.matcher(clause)).matches()) {
                if (!file.getAsJsonArray("parents").contains(new com.google.gson.JsonPrimitive(m.group(1)))) {
                    return false;
                }
            } else if ((m = TRASHED.matcher(clause)).matches()) {
                // A trashed = true clause matches nothing, since no call here ever trashes a file,
                // where Drive would list what is in its trash.
                if (m.group(1).equals("true")) {
                    return false;
                }
            } else {
                // Only name or mimeType with = or !=, '<id>' in parents and trashed, joined by
                // and, are understood; a clause such as contains or an or gives 400 here, where
                // Drive would answer it.
                throw new IllegalArgumentException("Invalid Value: q=" + q);
            }
        }
        return true;
    }

    private void list(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonObject file : files.values()) {
            if (matches(file, q.get("q"))) {
                found.add(file);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", found);
        json(ex, 200, result);
    }

    private void get(HttpExchange ex, String id, Map<String, String> q) throws IOException {
        JsonObject file = files.get(id);
        if (file == null) {
            error(ex, 404, "File not found: " + id);
            return;
        }
        if (!"media".equals(q.get("alt"))) {
            json(ex, 200, file);
            return;
        }
        byte[] data = Files.readAllBytes(new File(folder, id + ".bin").toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        // A suffix range such as bytes=-500 does not match RANGE and gets the whole file with 200,
        // where Drive would send just the last bytes with 206.
        if (m != null && m.matches() && data.length > 0) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            send(ex, 206, file.get("mimeType").getAsString(), part);
        } else {
            send(ex, 200, file.get("mimeType").getAsString(), data);
        }
    }

    private void begin(HttpExchange ex, String fileId) throws IOException {
        if (fileId != null && !files.containsKey(fileId)) {
            error(ex, 404, "File not found: " + fileId);
            return;
        }
        byte[] meta = body(ex);
        Upload upload = new Upload();
        upload.fileId = fileId;
        upload.metadata = meta.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(meta, StandardCharsets.UTF_8)).getAsJsonObject();
        upload.mimeType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        uploads.put(uploadId, upload);
        ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host")
                + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        send(ex, 200, null, new byte[0]);
    }

    private void chunk(HttpExchange ex, String uploadId) throws IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            error(ex, 404, "No such upload");
            return;
        }
        byte[] data = body(ex);
        String header = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = header == null ? null : CONTENT_RANGE.matcher(header);
        long total;
        if (m == null || !m.matches()) {
            upload.data.write(data);
            total = upload.data.size();
        } else if (m.group(4) != null) {
            total = Long.parseLong(m.group(4));
        } else {
            if (Long.parseLong(m.group(1)) != upload.data.size()) {
                throw new IllegalArgumentException("Chunk out of order");
            }
            upload.data.write(data);
            total = Long.parseLong(m.group(3));
        }
        if (upload.data.size() < total) {
            if (upload.data.size() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
            }
            send(ex, 308, null, new byte[0]);
            return;
        }
        uploads.remove(uploadId);
        String mime = upload.metadata.has("mimeType") ? upload.metadata.get("mimeType").getAsString() : upload.mimeType;
        json(ex, 200, store(upload.fileId, upload.metadata, mime, upload.data.toByteArray()));
    }

    /** Creates (fileId null) or updates a file with the metadata and, for a file, its content. */
    private JsonObject store(String fileId, JsonObject meta, String mimeType, byte[] content) throws IOException {
        String now = Instant.now().toString();
        JsonObject file = fileId == null ? new JsonObject() : files.get(fileId);
        if (fileId == null) {
            fileId = UUID.randomUUID().toString().replace("-", "");
            file.addProperty("kind", "drive#file");
            file.addProperty("id", fileId);
            file.addProperty("createdTime", now);
            file.add("parents", meta.has("parents") ? meta.getAsJsonArray("parents") : parents("root"));
            file.addProperty("name", meta.has("name") ? meta.get("name").getAsString() : "Untitled");
        } else if (meta.has("name")) {
            file.addProperty("name", meta.get("name").getAsString());
        }
        file.addProperty("mimeType", mimeType != null ? mimeType : "application/octet-stream");
        if (meta.has("description")) {
            file.addProperty("description", meta.get("description").getAsString());
        }
        file.addProperty("modifiedTime", now);
        if (content != null) {
            Files.write(new File(folder, fileId + ".bin").toPath(), content);
            file.addProperty("size", String.valueOf(content.length));
        }
        files.put(fileId, file);
        JsonObject index = new JsonObject();
        files.forEach(index::add);
        Files.writeString(new File(folder, "index.json").toPath(), new Gson().toJson(index));
        return file;
    }

    private static JsonArray parents(String id) {
        JsonArray a = new JsonArray();
        a.add(id);
        return a;
    }
}
