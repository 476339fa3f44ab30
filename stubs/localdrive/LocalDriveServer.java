// Stand-in for the Google Drive v3 server (not reachable here): a small working HTTP server on a loopback
// port that answers the Drive v3 calls the app makes and keeps the files in a folder (<id> holds the bytes,
// <id>.json the metadata). Calls: files.list (q: "trashed = false|true" and "'<id>' in parents", joined by
// "and"; spaces "drive" and "appDataFolder"; a parent that does not exist, the empty id too, is answered
// 404, as Drive does; pages of pageSize files, 100 when not given, with nextPageToken and pageToken; fields
// picks the body's top-level members), create (a folder: JSON metadata), resumable upload
// (uploadType=resumable, then PUT chunks with Content-Range), media download (alt=media, with Range) and
// delete. JSON bodies may arrive gzip-encoded. Every call but a thumbnail needs a bearer token.
// start(folder) listens on a free loopback port and sets the system property "drive.root.url", which the
// GoogleAccountCredential stand-in reads to send the Drive client's requests here.
package localdrive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.gson.JsonPrimitive;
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
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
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

    private static final Pattern IN_PARENTS = Pattern.compile("'([^']*)' in parents");
    private static final Pattern TRASHED = Pattern.compile("trashed = (true|false)");
    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)");

    private final File dir;
    private final HttpServer server;
    private final String rootUrl;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, JsonObject> uploads = new HashMap<>();

    private LocalDriveServer(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        File[] stored = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (stored != null) {
            for (File f : stored) {
                JsonObject meta = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                files.put(meta.get("id").getAsString(), meta);
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        server.start();
        rootUrl = "http://" + loopback.getHostName() + ":" + server.getAddress().getPort() + "/";
    }

    /** Starts on a free loopback port and points the app's Drive requests here (drive.root.url). */
    public static LocalDriveServer start(File dir) throws IOException {
        LocalDriveServer drive = new LocalDriveServer(dir);
        System.setProperty(GoogleAccountCredential.ROOT_URL_PROPERTY, drive.rootUrl);
        return drive;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (path.startsWith("/thumbnail/") && method.equals("GET")) {
                download(ex, path.substring("/thumbnail/".length()), null);
            } else if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
                // Reached only when the bearer token is missing or empty, because any other token
                // passes, whereas Drive answers 401 to a token it does not accept.
                error(ex, 401, "Login Required");
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, query);
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                // Answers with every member of the new file and ignores the fields parameter,
                // whereas Drive returns only kind, id, name and mimeType unless fields asks for
                // more.
                JsonObject meta = newFile(readJson(ex), null);
                save(meta);
                json(ex, 200, meta);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
                startUpload(ex);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && uploads.containsKey(query.get("upload_id"))) {
                uploadChunk(ex, query.get("upload_id"));
            } else if (path.matches("/(download/)?drive/v3/files/[^/]+") && method.equals("GET") && "media".equals(query.get("alt"))) {
                download(ex, path.substring(path.lastIndexOf('/') + 1), ex.getRequestHeaders().getFirst("Range"));
            } else if (path.matches("/drive/v3/files/[^/]+") && method.equals("DELETE")) {
                // Only this entry goes, whereas for a folder Drive also deletes the descendants
                // the user owns; here the children stay listed under a parent that no longer
                // exists.
                String id = path.substring(path.lastIndexOf('/') + 1);
                if (files.remove(id) == null) {
                    error(ex, 404, "File not found: " + id + ".");
                } else {
                    new File(dir, id).delete();
                    new File(dir, id + ".json").delete();
                    ex.sendResponseHeaders(204, -1);
                }
            } else {
                error(ex, 400, "Unsupported call " + method + " " + path);
            }
        } catch (Exception e) {
            error(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        String spaces = query.getOrDefault("spaces", "drive");
        String q = query.getOrDefault("q", "");
        int pageSize = Math.min(Integer.parseInt(query.getOrDefault("pageSize", "100")), 1000);
        // The page token is just the offset of the page's first file in the matching list, whereas
        // Drive's tokens are opaque.
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        Matcher parent = IN_PARENTS.matcher(q);
        while (parent.find()) {
            String id = parent.group(1);
            if (!id.equals("root") && !id.equals("appDataFolder") && !files.containsKey(id)) {
                error(ex, 404, "File not found: " + id + ".");
                return;
            }
        }
        JsonArray result = new JsonArray();
        for (JsonObject meta : files.values()) {
            JsonArray parents = meta.getAsJsonArray("parents");
            String space = parents.contains(new JsonPrimitive("appDataFolder")) ? "appDataFolder" : "drive";
            if (!spaces.contains(space)) continue;
            boolean match = true;
            // Only "in parents" and "trashed" clauses joined by "and" are understood; other terms,
            // "or" and "not" are answered 400, though Drive accepts them.
            for (String clause : q.isEmpty() ? new String[0] : q.split(" and ")) {
                Matcher in = IN_PARENTS.matcher(clause.trim());
                Matcher trashed = TRASHED.matcher(clause.trim());
                if (in.matches()) {
                    match &= parents.contains(new JsonPrimitive(in.group(1)));
                } else if (trashed.matches()) {
                    match &= meta.get("trashed").getAsBoolean() == Boolean.parseBoolean(trashed.group(1));
                } else {
                    error(ex, 400, "Invalid Value: q " + clause);
                    return;
                }
            }
            if (match) result.add(meta);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(result.size(), from + pageSize); i++) page.add(result.get(i));
        JsonObject body = new JsonObject();
        body.addProperty("kind", "drive#fileList");
        if (from + pageSize < result.size()) body.addProperty("nextPageToken", String.valueOf(from + pageSize));
        body.add("files", page);
        String fields = query.getOrDefault("fields", "*").replace(" ", "");
        // Parenthesised selections such as files(id,name) are cut away, so only top-level members
        // are filtered and each file keeps all its members, whereas Drive returns only the listed
        // file fields.
        List<String> wanted = Arrays.asList(fields.replaceAll("\\((?:[^()]|\\([^()]*\\))*\\)", "").split(","));
        if (!wanted.contains("*")) body.keySet().removeIf(member -> !wanted.contains(member));
        json(ex, 200, body);
    }

    private void startUpload(HttpExchange ex) throws IOException {
        String uploadId = UUID.randomUUID().toString();
        JsonObject meta = newFile(readJson(ex), ex.getRequestHeaders().getFirst("X-Upload-Content-Type"));
        uploads.put(uploadId, meta);
        new File(dir, uploadId + ".part").delete();
        ex.getResponseHeaders().set("Location", rootUrl + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        ex.sendResponseHeaders(200, -1);
    }

    private void uploadChunk(HttpExchange ex, String uploadId) throws IOException {
        File part = new File(dir, uploadId + ".part");
        String contentRange = ex.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        Matcher m = contentRange == null ? null : RANGE.matcher(contentRange);
        if (m != null && m.matches()) {
            if (!m.group(3).equals("*")) total = Long.parseLong(m.group(3));
            try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                out.seek(Long.parseLong(m.group(1)));
                out.write(readBody(ex));
            }
        } else if (contentRange != null && contentRange.startsWith("bytes */")) {
            if (!contentRange.endsWith("*")) total = Long.parseLong(contentRange.substring("bytes */".length()));
        }
        long received = part.exists() ? part.length() : 0;
        if (total >= 0 && received >= total) {
            JsonObject meta = uploads.remove(uploadId);
            if (!part.exists()) part.createNewFile();
            File content = new File(dir, meta.get("id").getAsString());
            content.delete();
            part.renameTo(content);
            meta.addProperty("size", String.valueOf(content.length()));
            save(meta);
            json(ex, 200, meta);
        } else {
            if (received > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (received - 1));
            ex.sendResponseHeaders(308, -1);
        }
    }

    private void download(HttpExchange ex, String id, String range) throws IOException {
        File content = new File(dir, id);
        JsonObject meta = files.get(id);
        if (meta == null || !content.isFile()) {
            error(ex, 404, "File not found: " + id + ".");
            return;
        }
        byte[] bytes = Files.readAllBytes(content.toPath());
        ex.getResponseHeaders().set("Content-Type", meta.get("mimeType").getAsString());
        // Only bytes=first-last and bytes=first- are honoured, so a suffix range such as
        // bytes=-500, which Drive serves, gets the whole file with 200.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches() && bytes.length > 0) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? bytes.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), bytes.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            ex.sendResponseHeaders(206, to - from + 1);
            ex.getResponseBody().write(bytes, from, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    /** A new file from the metadata the client sent; files with no parent go into My Drive's root. */
    private JsonObject newFile(JsonObject request, String uploadType) {
        String id = UUID.randomUUID().toString().replace("-", "");
        String now = time();
        JsonObject meta = new JsonObject();
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", id);
        meta.addProperty("name", request.has("name") ? request.get("name").getAsString() : "Untitled");
        String mimeType = request.has("mimeType") ? request.get("mimeType").getAsString()
                : uploadType != null ? uploadType : "application/octet-stream";
        meta.addProperty("mimeType", mimeType);
        JsonArray parents = new JsonArray();
        if (request.has("parents")) {
            parents = request.getAsJsonArray("parents");
        } else {
            parents.add("root");
        }
        meta.add("parents", parents);
        meta.addProperty("createdTime", now);
        meta.addProperty("modifiedTime", now);
        meta.addProperty("starred", false);
        meta.addProperty("trashed", false);
        if (mimeType.startsWith("image/")) meta.addProperty("thumbnailLink", rootUrl + "thumbnail/" + id);
        return meta;
    }

    private void save(JsonObject meta) throws IOException {
        String id = meta.get("id").getAsString();
        files.put(id, meta);
        Files.write(new File(dir, id + ".json").toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String time() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        String body = new String(readBody(ex), StandardCharsets.UTF_8);
        JsonElement json = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        return json.getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        json(ex, status, body);
    }
}
