/*
 * Stand-in for the app's servers, for the tests and the local start. Not part of the app.
 *
 * One small HTTP server on 127.0.0.1 (port: -Dstub.port, default 18080). The app's JVM is run with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so every http:// request the app makes arrives
 * here in proxy form (the absolute URL in the request line), whatever host the code names; plain
 * origin-form paths work too. Requests are routed by path; the host is kept in Req for routes that
 * need it. Every answer is computed from the request and the data file stubs/server/data.json
 * (relative to the working directory, else the file named by -Dstub.data).
 *
 * Start alone: mvn -q test-compile, then java -cp target/test-classes:<gson jar> stubserver.StubServer
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    /** One request: host (may be null), decoded path, query and form parameters, raw body. */
    public static class Req {
        public String method, host, path;
        public Map<String, String> q = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String p(String... names) {
            for (String n : names) if (q.get(n) != null) return q.get(n);
            return null;
        }

        public int num(int def, String... names) {
            try { return Integer.parseInt(p(names).trim()); } catch (Exception e) { return def; }
        }
    }

    /** A finished reply: status, content type and bytes. */
    public static class Reply {
        final int status; final String type; final byte[] bytes;
        Reply(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    /** A route returns a Reply, or any other object, which is sent as JSON with status 200. */
    public interface Route { Object handle(Req r) throws IOException; }

    private static StubServer running;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Set<String> likedBy = ConcurrentHashMap.newKeySet();       // "<id>|<User-Agent>"
    private final Map<String, AtomicInteger> likes = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadIds = new AtomicInteger();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();         // token -> userName
    private final Map<String, String> nickNames = new ConcurrentHashMap<>();      // userName -> new nickname
    private final Map<String, String> avatars = new ConcurrentHashMap<>();        // userName -> kept picture's address
    private final List<JsonObject> comments = new ArrayList<>();                   // guarded by itself
    private final AtomicInteger ids = new AtomicInteger(1000);

    public static synchronized StubServer start() {
        if (running != null) return running;
        JsonObject data;
        try {
            data = loadData();
        } catch (IOException e) {
            throw new UncheckedIOException("stub server: cannot read stubs/server/data.json (or -Dstub.data)", e);
        }
        int port = Integer.getInteger("stub.port", 18080);
        try {
            running = new StubServer(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException("stub server: cannot listen on 127.0.0.1:" + port + " (in use?)", e);
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println("stub server listening on http://127.0.0.1:" + s.getPort()
                + " (use it as the HTTP proxy)");
        Thread.currentThread().join();
    }

    public int getPort() { return http.getAddress().getPort(); }

    static JsonObject loadData() throws IOException {
        File f = new File("stubs/server/data.json");
        if (!f.isFile() && System.getProperty("stub.data") != null) f = new File(System.getProperty("stub.data"));
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement c : data.getAsJsonArray("comments")) comments.add(c.getAsJsonObject().deepCopy());
        // News feed (all feed hosts share these paths)
        routes.put("/nodup/nodupdate", this::columns);
        routes.put("/nodeart/page", this::page);
        routes.put("/nodeart/detail/", this::detail);           // prefix: /nodeart/detail/<DocID>
        routes.put("/a/", this::articlePage);                   // prefix: LinkUrl pages /a/<DocID>.html
        routes.put("/inter/pageNews", this::search);
        routes.put("/inter/xiongAnPageNews", this::search);
        routes.put("/ai", this::like);
        // Robot host
        routes.put("/webAction.do", this::robotMenu);
        routes.put("/jsonCQuestions.do", this::robotClass);
        routes.put("/jsonProblem.do", this::robotSearch);
        routes.put("/jsonAnswer.do", this::robotAnswer);
        // User host
        routes.put("/servlet/user/uploadfile", this::upload);
        routes.put("/servlet/user/updateUserHeadpicture", this::headPicture);
        routes.put("/servlet/user/headpicture", this::keptPicture);
        // sign-in, nickname, ticket and comments; the accounts live in data.json "accounts"
        routes.put("/servlet/user/login", this::login);
        routes.put("/servlet/user/updateUserNickname", this::nickname);
        routes.put("/servlet/user/getTicket", this::ticket);
        routes.put("/servlet/user/commentList", this::commentList);
        routes.put("/servlet/user/addComment", this::addComment);
        routes.put("/servlet/user/replyComment", this::addComment);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        http.createContext("/", this::serve);
        http.start();
    }

    // ---------------------------------------------------------------- plumbing

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(request(ex));
        } catch (Exception e) {
            reply = json(500, err(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.bytes); }
    }

    private static Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI u = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        r.host = u.getHost() != null ? u.getHost() : ex.getRequestHeaders().getFirst("Host");
        r.path = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
            r.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        r.body = readAll(ex.getRequestBody());
        parseForm(u.getRawQuery(), r.q);
        if (r.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded"))
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.q);
        return r;
    }

    private Reply dispatch(Req r) throws IOException {
        String lower = r.path.toLowerCase(Locale.ROOT);
        for (String ext : MEDIA.keySet()) if (lower.endsWith(ext)) return media(lower, ext);
        Route route = routes.get(r.path);
        if (route == null)
            for (Map.Entry<String, Route> e : routes.entrySet())
                if (e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) route = e.getValue();
        if (route == null) return json(404, err(404, "no stand-in for " + r.path));
        Object o = route.handle(r);
        return o instanceof Reply ? (Reply) o : json(200, o);
    }

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("msg", msg);
        return o;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---------------------------------------------------------------- news feed

    /** /nodup/nodupdate?name&spid&version: the columns under spid, or node1..node3 without spid. */
    private Object columns(Req r) {
        JsonObject out = new JsonObject(), all = data.getAsJsonObject("columns");
        String spid = r.p("spid");
        if (spid == null || spid.isEmpty()) {
            JsonObject groups = data.getAsJsonObject("columnsWithoutSpid");
            for (String k : groups.keySet()) out.add(k, columnList(groups.getAsJsonArray(k)));
        } else {
            out.add("nodes", columnList(all.has(spid) ? all.getAsJsonArray(spid) : new JsonArray()));
        }
        out.addProperty("version", str(data, "columnsVersion"));
        return out;
    }

    /** Expands data rows [optionId, optionName, optionType] into TrendColumnData objects. */
    private JsonArray columnList(JsonArray rows) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            JsonObject c = new JsonObject();
            c.addProperty("optionId", row.get(0).getAsString());
            c.addProperty("optionName", row.get(1).getAsString());
            c.addProperty("optionType", row.size() > 2 ? row.get(2).getAsString() : "0");
            c.addProperty("optionUrl", "http://api.example/nodeart/page?nid=" + row.get(0).getAsString());
            c.addProperty("order", i);
            list.add(c);
        }
        return list;
    }

    /** All articles, each completed with the data file's defaults ("{DocID}" filled in). */
    private List<JsonObject> articles() {
        List<JsonObject> out = new ArrayList<>();
        JsonObject defaults = data.getAsJsonObject("articleDefaults");
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            for (String k : defaults.keySet())
                if (!a.has(k)) {
                    JsonElement d = defaults.get(k).deepCopy();
                    if (d.isJsonPrimitive() && d.getAsJsonPrimitive().isString())
                        d = GSON.toJsonTree(d.getAsString().replace("{DocID}", str(a, "DocID")));
                    a.add(k, d);
                }
            out.add(a);
        }
        return out;
    }

    /** An article's "in" names node ids and/or groups (data "groups": name -> node ids). */
    private boolean inNode(JsonObject a, String nid) {
        JsonElement in = a.get("in");
        if (in == null) return false;
        JsonArray names = in.isJsonArray() ? in.getAsJsonArray() : new JsonArray();
        if (!in.isJsonArray()) names.add(in);
        JsonObject groups = data.getAsJsonObject("groups");
        for (JsonElement n : names) {
            String name = n.getAsString();
            if (name.equals(nid)) return true;
            if (groups.has(name))
                for (JsonElement id : groups.getAsJsonArray(name)) if (id.getAsString().equals(nid)) return true;
        }
        return false;
    }

    /** orderby=1: newest first, 2: oldest first, otherwise the data file's order. */
    private static void order(List<JsonObject> list, String orderby) {
        Comparator<JsonObject> byTime = Comparator.comparing(a -> str(a, "PubTime"));
        if ("1".equals(orderby)) list.sort(byTime.reversed());
        else if ("2".equals(orderby)) list.sort(byTime);
    }

    private static <T> List<T> pageOf(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() || size <= 0 ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }

    /** /nodeart/page?nid&pgnum&cnt&orderby&attr (also pageNo/pageSize, and art for attr); data "failingNodes" answer 500, "datalessNodes" status 0 without data. */
    private Object page(Req r) {
        String nid = r.p("nid"), attr = r.p("attr", "art");
        if (data.has("failingNodes"))
            for (JsonElement f : data.getAsJsonArray("failingNodes"))
                if (f.getAsString().equals(nid)) return json(500, err(500, "node " + nid + " fails"));
        if (data.has("datalessNodes"))
            for (JsonElement f : data.getAsJsonArray("datalessNodes"))
                if (f.getAsString().equals(nid)) return err(0, "node " + nid + " has no data");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles()) {
            if (nid == null || !nid.matches("\\d+") || !inNode(a, nid)) continue;
            if (attr != null && !attr.isEmpty() && !attr.equals(str(a, "Attr"))) continue;
            a.remove("in");
            a.addProperty("NodeId", Integer.parseInt(nid));
            list.add(a);
        }
        order(list, r.p("orderby"));
        JsonArray page = new JsonArray();
        for (JsonObject a : pageOf(list, r.num(1, "pgnum", "pageNo"), r.num(10, "cnt", "pageSize"))) page.add(a);
        JsonObject d = new JsonObject(), out = new JsonObject();
        d.add("list", page);
        out.addProperty("status", 0);
        out.add("data", d);
        return out;
    }

    private JsonObject article(String docId) {
        for (JsonObject a : articles()) if (str(a, "DocID").equals(docId)) return a;
        return null;
    }

    private static boolean english(JsonObject a) {
        return !str(a, "Title").matches(".*[\\u4e00-\\u9fa5].*");
    }

    private static String content(JsonObject a) {
        return a.has("Content") ? str(a, "Content") : "<p>" + (str(a, "Abstract").isEmpty() ? str(a, "Title") : str(a, "Abstract")) + "</p>";
    }

    /** /nodeart/detail/<DocID>: the article in NewsDetailBean's shape. */
    private Object detail(Req r) {
        String id = r.path.substring("/nodeart/detail/".length());
        JsonObject a = article(id);
        if (a == null) return json(404, err(404, "no article " + id));
        JsonObject d = new JsonObject();
        d.addProperty("DocID", Long.parseLong(id));
        d.addProperty("SiteId", english(a) ? 11326 : 11325);
        d.addProperty("Url", str(a, "LinkUrl"));
        for (String k : new String[]{"Title", "PubTime", "Author", "IntroTitle", "SubTitle", "SourceName"})
            d.addProperty(k, str(a, k));
        d.addProperty("Subscriber", str(a, "Editor"));
        d.addProperty("Sabstract", str(a, "Abstract"));
        d.addProperty("Keyword", str(a, "keyword"));
        JsonArray pics = new JsonArray();
        for (JsonElement p : a.getAsJsonArray("imgarray")) pics.add(p);
        if (!str(a, "PicLinks").isEmpty()) pics.add(str(a, "PicLinks"));
        d.add("PicLinks", pics);
        d.addProperty("PicCount", pics.size());
        d.addProperty("Content", content(a));
        d.addProperty("WordCount", content(a).replaceAll("<[^>]*>", "").length());
        d.add("ContentPics", new JsonArray());
        return d;
    }

    /** /a/<DocID>.html: the page an article's LinkUrl points at (ids Title/Source/Content). */
    private Object articlePage(Req r) {
        String id = r.path.replaceAll("^/a/|\\.html?$", "");
        JsonObject a = article(id);
        if (a == null) return new Reply(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        String html = "<html><head><meta charset='utf-8'><title>" + str(a, "Title") + "</title></head><body>"
                + "<h1 id='Title'>" + str(a, "Title") + "</h1><div id='Source'>" + str(a, "PubTime") + " " + str(a, "SourceName")
                + "</div><div id='Content'>" + content(a) + "</div></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** /inter/pageNews, /inter/xiongAnPageNews: titles holding keyWord, site 11325 Chinese / 11326 English; data "failingKeywords" answer 500. */
    private Object search(Req r) {
        String kw = r.p("keyWord") == null ? "" : r.p("keyWord").trim().toLowerCase(Locale.ROOT);
        String lang = str(data.getAsJsonObject("searchSites"), r.p("siteIdXml") == null ? "" : r.p("siteIdXml"));
        if (data.has("failingKeywords"))
            for (JsonElement f : data.getAsJsonArray("failingKeywords"))
                if (f.getAsString().equals(kw)) return json(500, err(500, "search " + kw + " fails"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : articles()) {
            if (lang.equals("en") != english(a) && !lang.isEmpty()) continue;
            if (str(a, "Title").toLowerCase(Locale.ROOT).contains(kw)) hits.add(a);
        }
        order(hits, "1");
        JsonArray result = new JsonArray();
        for (JsonObject a : pageOf(hits, r.num(1, "pageNo"), r.num(10, "pageSize"))) {
            JsonObject s = new JsonObject();
            s.addProperty("contentId", str(a, "DocID"));
            s.addProperty("fileUuid", str(a, "DocID"));
            s.addProperty("title", str(a, "Title"));
            s.addProperty("releaseDate", str(a, "PubTime"));
            JsonArray urls = new JsonArray();
            urls.add(str(a, "LinkUrl"));
            s.add("originUrl", urls);
            s.addProperty("titleImg", str(a, "PicLinks"));
            result.add(s);
        }
        JsonObject content = new JsonObject(), out = new JsonObject();
        content.add("result", result);
        out.addProperty("code", "200");
        out.add("content", content);
        return out;
    }

    /** /ai?id&a&v&t: r "1" on a client's first like of id, "2" on a repeat; g the like count. */
    private Object like(Req r) {
        String id = r.p("id");
        if (id == null || id.isEmpty()) return json(400, err(400, "id missing"));
        AtomicInteger count = likes.computeIfAbsent(id, k -> new AtomicInteger());
        boolean first = likedBy.add(id + "|" + r.headers.getOrDefault("user-agent", ""));
        JsonObject out = new JsonObject();
        out.addProperty("r", first ? "1" : "2");
        out.addProperty("g", first ? count.incrementAndGet() : count.get());
        return out;
    }

    // ---------------------------------------------------------------- robot

    private JsonObject robot() { return data.getAsJsonObject("robot"); }

    /** /webAction.do?method=pCJsonP&pageNumber: the answer classes, robot.menuPageSize a page. */
    private Object robotMenu(Req r) {
        List<JsonElement> classes = new ArrayList<>();
        if ("pCJsonP".equals(r.p("method"))) for (JsonElement c : robot().getAsJsonArray("classes")) classes.add(c);
        JsonArray content = new JsonArray();
        for (JsonElement c : pageOf(classes, r.num(1, "pageNumber"), robot().get("menuPageSize").getAsInt())) content.add(c);
        JsonObject out = new JsonObject();
        out.add("content", content);
        return out;
    }

    private JsonArray questions(java.util.function.Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : robot().getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (!keep.test(q)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("problemId", str(q, "problemId"));
            o.addProperty("problem", str(q, "problem"));
            o.addProperty("orderNum", String.valueOf(out.size() + 1));
            out.add(o);
        }
        return out;
    }

    /** /jsonCQuestions.do?classId&pageNumber: that class's questions, 10 a page. */
    private Object robotClass(Req r) {
        String cls = r.p("classId") == null ? "" : r.p("classId");
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement q : questions(q -> str(q, "classId").equals(cls))) all.add(q);
        JsonArray out = new JsonArray();
        for (JsonElement q : pageOf(all, r.num(1, "pageNumber"), 10)) out.add(q);
        return out;
    }

    /** /jsonProblem.do?keyword: questions holding the keyword, or whose keywords the text holds. */
    private Object robotSearch(Req r) {
        String kw = r.p("keyword") == null ? "" : r.p("keyword");
        // The app URL-encodes the keyword itself before the request layer adds it; undo a second encoding.
        if (kw.matches(".*(%[0-9a-fA-F]{2}|\\+).*")) kw = decode(kw);
        final String k = kw.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return new JsonArray();
        return questions(q -> {
            if (str(q, "problem").toLowerCase(Locale.ROOT).contains(k)) return true;
            for (JsonElement w : q.getAsJsonArray("keywords")) if (k.contains(w.getAsString().toLowerCase(Locale.ROOT))) return true;
            return false;
        });
    }

    /** /jsonAnswer.do?problemid: a one-element array holding the answer (the app shows element 0). */
    private Object robotAnswer(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : robot().getAsJsonArray("questions"))
            if (str(e.getAsJsonObject(), "problemId").equals(r.p("problemid", "problemId")))
                out.add(str(e.getAsJsonObject(), "answer"));
        return out;
    }

    // ---------------------------------------------------------------- user host

    /** POST /servlet/user/uploadfile (multipart, part "file"): keeps the bytes, answers the new id. */
    private Object upload(Req r) {
        byte[] file = multipartFile(r);
        JsonObject out = new JsonObject();
        if (file == null) {
            out.addProperty("result", "1");
            out.addProperty("errmsg", "no file part");
            return out;
        }
        int id = uploadIds.incrementAndGet();
        uploads.put(id, file);
        out.addProperty("result", "0");
        out.addProperty("id", id);
        return out;
    }

    /** /servlet/user/updateUserHeadpicture?token&headpicture=<id>: that upload becomes the user's avatar. */
    private Object headPicture(Req r) {
        JsonObject a = user(r);
        if (a == null) return result("3", "请先登录");
        int id = r.num(-1, "headpicture");
        if (!uploads.containsKey(id)) return result("1", "no uploaded picture " + r.p("headpicture"));
        avatars.put(str(a, "userName"), "http://" + r.host + "/servlet/user/headpicture?id=" + id);
        return result("0", null);
    }

    /** /servlet/user/headpicture?id: the bytes of a kept upload. */
    private Object keptPicture(Req r) throws IOException {
        byte[] bytes = uploads.get(r.num(-1, "id"));
        if (bytes == null) return json(404, err(404, "no uploaded picture " + r.p("id")));
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        return new Reply(200, type == null ? "application/octet-stream" : type, bytes);
    }

    /** result "0", or the code and errmsg of a refusal. */
    static JsonObject result(String code, String errmsg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        if (errmsg != null) o.addProperty("errmsg", errmsg);
        return o;
    }

    /** servicecode/time/sign: sign = md5(servicecode + time + userHost.signKey), lower-case hex. */
    private boolean signed(Req r) {
        String code = r.p("servicecode"), time = r.p("time"), sign = r.p("sign");
        if (code == null || time == null || sign == null) return false;
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(
                    (code + time + str(data.getAsJsonObject("userHost"), "signKey")).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xff));
            return hex.toString().equals(sign);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject account(String userName) {
        for (JsonElement e : data.getAsJsonArray("accounts"))
            if (str(e.getAsJsonObject(), "userName").equals(userName)) return e.getAsJsonObject();
        return null;
    }

    /** The account of a token handed out by login, or null. */
    private JsonObject user(Req r) {
        String name = r.p("token") == null ? null : tokens.get(r.p("token"));
        return name == null ? null : account(name);
    }

    private String nickOf(JsonObject a) {
        return nickNames.getOrDefault(str(a, "userName"), str(a, "nickName"));
    }

    private String avatarOf(JsonObject a) {
        return avatars.getOrDefault(str(a, "userName"), str(a, "avatar"));
    }

    /** /servlet/user/login?username&password (signed): a new token with nickName and avatar. */
    private Object login(Req r) {
        if (!signed(r)) return result("2", "签名错误");
        JsonObject a = account(r.p("username"));
        if (a == null || !str(a, "password").equals(r.p("password"))) return result("1", "用户名或密码错误");
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(a, "userName"));
        JsonObject out = result("0", null);
        out.addProperty("token", token);
        out.addProperty("nickName", nickOf(a));
        out.addProperty("avatar", avatarOf(a));
        return out;
    }

    /** /servlet/user/updateUserNickname?token&nickname (signed): keeps the new nickname. */
    private Object nickname(Req r) {
        if (!signed(r)) return result("2", "签名错误");
        JsonObject a = user(r);
        if (a == null) return result("3", "请先登录");
        String nick = r.p("nickname") == null ? "" : r.p("nickname").trim();
        if (nick.isEmpty()) return result("4", "昵称不能为空");
        nickNames.put(str(a, "userName"), nick);
        JsonObject out = result("0", null);
        out.addProperty("nickName", nick);
        return out;
    }

    /** /servlet/user/getTicket?token (signed): a one-off ticket for the forum. */
    private Object ticket(Req r) {
        if (!signed(r)) return result("2", "签名错误");
        if (user(r) == null) return result("3", "请先登录");
        JsonObject out = result("0", null);
        out.addProperty("ticket", "st" + ids.incrementAndGet());
        return out;
    }

    /** A comment as the app gets it: its quoted floors (oldest first) in "parent". */
    private JsonObject withFloors(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("parentId");
        JsonArray floors = new JsonArray();
        for (String p = str(c, "parentId"); !p.isEmpty(); ) {
            JsonObject parent = commentById(p);
            if (parent == null) break;
            JsonObject f = parent.deepCopy();
            f.remove("parentId");
            JsonArray before = new JsonArray();
            before.add(f);
            before.addAll(floors);
            floors = before;
            p = str(parent, "parentId");
        }
        out.add("parent", floors);
        return out;
    }

    private JsonObject commentById(String id) {
        synchronized (comments) {
            for (JsonObject c : comments) if (str(c, "commentId").equals(id)) return c;
        }
        return null;
    }

    /** /servlet/user/commentList?contentId (signed): hot (upAmount >= userHost.hotUp, most first), latest (newest first). */
    private Object commentList(Req r) {
        if (!signed(r)) return result("2", "签名错误");
        List<JsonObject> list = new ArrayList<>();
        synchronized (comments) {
            for (JsonObject c : comments) if (str(c, "newsId").equals(r.p("contentId"))) list.add(withFloors(c));
        }
        int hotUp = data.getAsJsonObject("userHost").get("hotUp").getAsInt();
        JsonArray hot = new JsonArray(), latest = new JsonArray();
        list.sort(Comparator.comparing((JsonObject c) -> c.get("upAmount").getAsInt()).reversed());
        for (JsonObject c : list) if (c.get("upAmount").getAsInt() >= hotUp) hot.add(c);
        list.sort(Comparator.comparing((JsonObject c) -> Long.parseLong(str(c, "commentTime"))).reversed());
        for (JsonObject c : list) latest.add(c);
        JsonObject out = result("0", null);
        out.add("hot", hot);
        out.add("latest", latest);
        return out;
    }

    /** /servlet/user/addComment?token&contentId&content, replyComment also &commentId (signed). */
    private Object addComment(Req r) {
        if (!signed(r)) return result("2", "签名错误");
        JsonObject a = user(r);
        if (a == null) return result("3", "请先登录");
        String content = r.p("content") == null ? "" : r.p("content").trim();
        if (content.isEmpty() || r.p("contentId") == null) return result("4", "评论内容不能为空");
        boolean reply = r.path.endsWith("/replyComment");
        if (reply && commentById(r.p("commentId") == null ? "" : r.p("commentId")) == null) return result("5", "评论不存在");
        JsonObject c = new JsonObject();
        c.addProperty("commentId", String.valueOf(ids.incrementAndGet()));
        c.addProperty("newsId", r.p("contentId"));
        c.addProperty("nickName", nickOf(a));
        c.addProperty("ipInfo", str(a, "area"));
        c.addProperty("commentTime", String.valueOf(System.currentTimeMillis()));
        c.addProperty("content", content);
        c.addProperty("userImgUrl", avatarOf(a));
        c.addProperty("upAmount", 0);
        if (reply) c.addProperty("parentId", r.p("commentId"));
        synchronized (comments) { comments.add(c); }
        JsonObject out = result("0", null);
        out.addProperty("commentId", str(c, "commentId"));
        return out;
    }

    /** The bytes of the part named "file" (else the first part with a filename), or null. */
    static byte[] multipartFile(Req r) {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);    // one char per byte
        String fallback = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), bytes = part.substring(h + 4);
            if (bytes.endsWith("\r\n")) bytes = bytes.substring(0, bytes.length() - 2);
            if (head.contains("name=\"file\"")) return bytes.getBytes(StandardCharsets.ISO_8859_1);
            if (fallback == null && head.contains("filename=")) fallback = bytes;
        }
        return fallback == null ? null : fallback.getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- media files

    private static final Map<String, String> MEDIA = new LinkedHashMap<>();
    static {
        MEDIA.put(".jpg", "image/jpeg");
        MEDIA.put(".jpeg", "image/jpeg");
        MEDIA.put(".png", "image/png");
        MEDIA.put(".mp4", "video/mp4");
        MEDIA.put(".mp3", "audio/mpeg");
        MEDIA.put(".apk", "application/vnd.android.package-archive");
    }

    /** A small file of the kind the path names; images are one colour chosen from the path. */
    static Reply media(String path, String ext) throws IOException {
        byte[] bytes;
        if (ext.equals(".mp4")) {        // an ftyp box only
            bytes = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
        } else if (ext.equals(".mp3")) { // an empty ID3v2 tag
            bytes = new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0};
        } else if (ext.equals(".apk")) { // an empty zip archive
            bytes = new byte[22];
            bytes[0] = 'P'; bytes[1] = 'K'; bytes[2] = 5; bytes[3] = 6;
        } else {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, ext.equals(".png") ? "png" : "jpg", out);
            bytes = out.toByteArray();
        }
        return new Reply(200, MEDIA.get(ext), bytes);
    }
}
