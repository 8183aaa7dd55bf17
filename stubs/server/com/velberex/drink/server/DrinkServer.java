package com.velberex.drink.server;

import com.google.gson.*;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.*;

/**
 * Stands in for the app's REST server, which cannot be had. It runs in-process on 127.0.0.1 and a
 * free port, keeps users, tokens, friends, posts, replies, likes, heads and drink records in
 * memory, and reads its catalogue (categories, products, articles, texts, games, scan codes) from
 * catalogue.json beside it. Every answer is computed from what it holds and from the request.
 * It speaks plain HTTP/1.1 on a ServerSocket instead of com.sun.net.httpserver, because that
 * server rewrites header names ("Set-cookie") and the app's OKClient keeps only a header named
 * exactly "Set-Cookie".
 */
public class DrinkServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Routes that answer code 300 without a valid X-Token-Val. */
    private static final Set<String> SIGNED_IN = new HashSet<String>(Arrays.asList("POST /User/Update",
            "POST /User/UpdatePw", "POST /User/UpdateHead", "POST /Circle/AddFriend", "POST /Circle/Like",
            "POST /Circle/Reply", "POST /Circle/Send", "GET /Drink/Summary", "GET /Drink/List", "POST /Drink/Send"));

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final String base;
    private final JsonObject cat;
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    /** Session cookies ("sid" values) set by the login. */
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final List<Post> posts = new ArrayList<Post>();
    private final List<Drink> drinks = new ArrayList<Drink>();
    private final Random random = new Random();
    private int nextPostId = 1;

    static class User {
        int id, sex, district;
        String name, password, mail, nickname, status = "", device = "", headType;
        byte[] head;
        Set<Integer> friends = new LinkedHashSet<Integer>();
    }

    /** A post, or a reply inside a post. */
    static class Post {
        int id, uid;
        long time;
        String msg, addr = "", phoneFlag = "";
        List<Post> replies = new ArrayList<Post>();
        Set<Integer> likes = new HashSet<Integer>();
        List<String> photos = new ArrayList<String>();
    }

    static class Drink {
        int uid, seq, state, baijiu, beer, wine;
        String title, note;
        transient LocalDate date;
    }

    static class Req {
        String method, path;
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        byte[] body;
        User user;

        String s(String key) {
            return params.containsKey(key) ? params.get(key) : "";
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static class Res {
        int status;
        String type, cookie;
        byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private DrinkServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + socket.getLocalPort();
        try (Reader in = new InputStreamReader(DrinkServer.class.getResourceAsStream("catalogue.json"), UTF8)) {
            cat = new JsonParser().parse(in).getAsJsonObject();
        }
        seed();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "drink-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static DrinkServer start() {
        try {
            return new DrinkServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /**
     * Users and posts from the catalogue (a post's time there is seconds before the start), and one
     * drink record of today for alice.
     */
    private void seed() {
        for (JsonElement e : cat.getAsJsonArray("users")) {
            addUser(e.getAsJsonObject());
        }
        long now = System.currentTimeMillis() / 1000;
        for (Post p : GSON.fromJson(cat.get("posts"), Post[].class)) {
            posts.add(seeded(p, now));
        }
        addDrink(obj("uid", 1, "state", 1, "note", "同学聚会", "baijiu", 2, "beer", 3), LocalDate.now());
    }

    private Post seeded(Post p, long now) {
        p.id = nextPostId++;
        p.time = now - p.time;
        for (Post reply : p.replies) {
            seeded(reply, now);
        }
        return p;
    }

    /** A user with the given fields and the next id. */
    private User addUser(JsonObject fields) {
        User u = GSON.fromJson(fields, User.class);
        u.id = users.size() + 1;
        users.add(u);
        return u;
    }

    private Post newPost(User u, String msg, String phoneFlag) {
        Post p = GSON.fromJson(obj("uid", u.id, "msg", msg, "phoneFlag", phoneFlag), Post.class);
        p.id = nextPostId++;
        p.time = System.currentTimeMillis() / 1000;
        return p;
    }

    private void addDrink(JsonObject fields, LocalDate date) {
        Drink d = GSON.fromJson(fields, Drink.class);
        d.seq = drinks.size();
        d.date = date;
        drinks.add(d);
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One exchange per connection: reads the request, answers, and closes. */
    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String first = readLine(in);
            if (first == null) {
                return;
            }
            String[] line = first.split(" ");
            Req r = new Req();
            r.method = line[0];
            String target = line.length > 1 ? line[1] : "/";
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                String[] kv = h.split(":", 2);
                r.headers.put(kv[0].trim().toLowerCase(Locale.US), kv.length < 2 ? "" : kv[1].trim());
            }
            r.body = new byte[Integer.parseInt(r.headers.getOrDefault("content-length", "0"))];
            new DataInputStream(in).readFully(r.body);
            r.path = target.split("\\?", 2)[0];
            parseForm(target.contains("?") ? target.split("\\?", 2)[1] : "", r.params);
            if (r.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(r.body, UTF8), r.params);
            }
            Res res;
            try {
                res = handle(r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = new Res(500, "text/plain", String.valueOf(e).getBytes(UTF8));
            }
            String head = "HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                    + res.type + "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n"
                    + (res.cookie == null ? "" : "Set-Cookie: " + res.cookie + "\r\n") + "\r\n";
            OutputStream out = c.getOutputStream();
            out.write(head.getBytes(UTF8));
            out.write("HEAD".equals(r.method) ? new byte[0] : res.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken request or a client that went away ends only this exchange
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : new String(b.toByteArray(), "ISO-8859-1").replace("\r", "");
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
    }

    private synchronized Res handle(Req r) {
        r.user = tokens.get(r.headers.get("x-token-val"));
        String route = r.method + " " + r.path;
        if (route.startsWith("GET /Statics/img/")) {
            return image(r.path.substring("/Statics/img/".length()));
        }
        if (SIGNED_IN.contains(route) && r.user == null) {
            return code(300);
        }
        switch (route) {
            case "POST /User/Login": return login(r);
            case "POST /User/ForgetPw": return forgetPw(r);
            case "POST /User/Sign": return sign(r);
            case "GET /User/Info": return info(r);
            case "POST /User/Update": return update(r);
            case "POST /User/UpdatePw": return updatePw(r);
            case "POST /User/UpdateHead": return updateHead(r);
            case "GET /User/New": return newUsers(r);
            case "GET /Statics/UserHead": return userHead(r);
            case "GET /Circle/News": return news(r);
            case "POST /Circle/AddFriend": return addFriend(r);
            case "POST /Circle/Like": return like(r);
            case "POST /Circle/Reply": return reply(r);
            case "POST /Circle/Send": return send(r);
            case "GET /Article/List": return articles(r);
            case "GET /Article/Category": return articleKinds(r);
            case "GET /Article/Texts": return texts(r);
            case "GET /Article/Page": return articlePage(r);
            case "GET /Jifen/Index": return scorePage(r);
            case "GET /Activity/Index": return activityPage();
            case "GET /Product/Teh": return specials();
            case "GET /Product/Category": return categories();
            case "GET /Product/List": return products(r);
            case "GET /Product/Detail": return productDetail(r);
            case "GET /Product/Scan": return scan(r);
            case "GET /Game/List": return games(r);
            case "GET /Drink/Summary": return drinkSummary(r);
            case "GET /Drink/List": return drinkList(r);
            case "POST /Drink/Send": return drinkSend(r);
            default: return notFound();
        }
    }

    // ---- building answers -------------------------------------------------------------------

    /** A JSON object from key/value pairs; a null value leaves its key out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }

    /** A JSON array of the objects of a stream. */
    private static JsonElement array(Stream<JsonObject> items) {
        return GSON.toJsonTree(items.collect(Collectors.toList()));
    }

    private static Res json(JsonObject o) {
        return new Res(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF8));
    }

    private static Res code(int code) {
        return json(obj("code", code));
    }

    private static Res answer(JsonElement data) {
        return json(obj("code", 1, "data", data));
    }

    private static Res answer(Stream<JsonObject> data) {
        return answer(array(data));
    }

    private static Res notFound() {
        return new Res(404, "text/plain", "Not Found".getBytes(UTF8));
    }

    private Res image(String name) {
        try (InputStream in = DrinkServer.class.getResourceAsStream("img/" + name)) {
            if (in == null) {
                return notFound();
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                b.write(buf, 0, n);
            }
            return new Res(200, "image/png", b.toByteArray());
        } catch (IOException e) {
            return notFound();
        }
    }

    /** Address of a catalogue image on this server. */
    private String img(JsonObject o, String key) {
        return base + "/Statics/img/" + o.get(key).getAsString();
    }

    /** Page p (1-based) of size ps. */
    private static <T> Stream<T> page(Stream<T> all, Req r) {
        int ps = Math.max(1, r.i("ps", 10));
        return all.skip((long) (Math.max(1, r.i("p", 1)) - 1) * ps).limit(ps);
    }

    /** The catalogue objects of one list whose key has the given value (all when key is null). */
    private Stream<JsonObject> items(String list, String key, String value) {
        return stream(cat.get(list)).map(JsonElement::getAsJsonObject)
                .filter(o -> key == null || o.get(key).getAsString().equals(value));
    }

    /** The elements of a JSON array; none for null. */
    private static Stream<JsonElement> stream(JsonElement array) {
        return array == null ? Stream.<JsonElement>empty()
                : StreamSupport.stream(array.getAsJsonArray().spliterator(), false);
    }

    // ---- users ------------------------------------------------------------------------------

    private User byName(String name) {
        return users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
    }

    private User byId(int id) {
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    private Res login(Req r) {
        String name = r.s("name"), password = r.s("password");
        User u = byName(name);
        if (name.isEmpty() || password.isEmpty() || u == null || !u.password.equals(password)) {
            return code(name.isEmpty() || password.isEmpty() ? 100 : u == null ? 101 : 102);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        Res res = answer(obj("token", token, "user_id", u.id, "nickname", u.nickname));
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        res.cookie = "sid=" + sid + "; Path=/";
        return res;
    }

    /** Sets a new password and prints the mail that would carry it; nothing is sent. */
    private Res forgetPw(Req r) {
        User u = byName(r.s("name"));
        if (u == null) {
            return json(obj("code", 0, "message", "该用户不存在"));
        }
        u.password = String.format("%06d", random.nextInt(1000000));
        System.out.println("To: " + u.mail + "\nSubject: 找回密码\n\n" + u.nickname + "，您好！您的新密码是："
                + u.password + "\n");
        return json(obj("code", 1, "message", "新密码已发送到您的邮箱：" + u.mail));
    }

    private Res sign(Req r) {
        String name = r.s("name"), password = r.s("password"), mail = r.s("mail");
        if (name.isEmpty() || password.isEmpty() || byName(name) != null) {
            return code(name.isEmpty() || password.isEmpty() ? 0 : 111);
        }
        if (!mail.isEmpty() && users.stream().anyMatch(u -> mail.equals(u.mail))) {
            return code(112);
        }
        addUser(obj("name", name, "password", password, "mail", mail, "sex", r.i("sex", 1), "nickname", name,
                "device", r.s("device")));
        return code(1);
    }

    /** uid -1 is the caller. */
    private Res info(Req r) {
        int uid = r.i("uid", -1);
        if (uid == -1 && r.user == null) {
            return code(300);
        }
        User u = uid == -1 ? r.user : byId(uid);
        return u == null ? code(0) : answer(obj("user_id", u.id, "nickname", u.nickname, "status", u.status,
                "user_mail", u.mail, "district", u.district, "sex", u.sex));
    }

    /** -1 or "" leaves a field as it is. */
    private Res update(Req r) {
        User u = r.user;
        u.sex = r.i("sex", -1) == -1 ? u.sex : r.i("sex", -1);
        u.district = r.i("district", -1) == -1 ? u.district : r.i("district", -1);
        u.nickname = r.s("nickname").isEmpty() ? u.nickname : r.s("nickname");
        u.status = r.s("status").isEmpty() ? u.status : r.s("status");
        u.mail = r.s("mail").isEmpty() ? u.mail : r.s("mail");
        return code(1);
    }

    private Res updatePw(Req r) {
        if (r.s("password").isEmpty()) {
            return code(0);
        }
        r.user.password = r.s("password");
        return code(1);
    }

    /** The raw body is the image, with the request's content type. */
    private Res updateHead(Req r) {
        if (r.body.length == 0) {
            return code(0);
        }
        r.user.head = r.body;
        r.user.headType = r.headers.getOrDefault("content-type", "image/png");
        return code(1);
    }

    private Res userHead(Req r) {
        User u = byId(r.i("uid", 0));
        return u != null && u.head != null ? new Res(200, u.headType, u.head) : image("head.png");
    }

    /** Newest users first. */
    private Res newUsers(Req r) {
        List<User> all = new ArrayList<User>(users);
        Collections.reverse(all);
        return answer(page(all.stream(), r).map(u -> obj("user_id", u.id, "nickname", u.nickname)));
    }

    // ---- circle -----------------------------------------------------------------------------

    private Post post(int id) {
        return posts.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    private JsonObject postJson(Post p, User viewer) {
        return obj("post_id", p.id, "post_uid", p.uid, "post_nickname", byId(p.uid).nickname, "post_msg", p.msg,
                "post_time", p.time, "post_like", p.likes.size(),
                "isMyLike", viewer != null && p.likes.contains(viewer.id), "addr", p.addr,
                "phoneFlag", p.phoneFlag, "reply", array(p.replies.stream().map(reply -> postJson(reply, viewer))),
                "post_photo", array(p.photos.stream().map(f -> obj("file_save", f))));
    }

    /** uid -1: the caller's posts; -2: the caller's and the caller's friends'; else that user's. Newest first. */
    private Res news(Req r) {
        int uid = r.i("uid", -1);
        if ((uid == -1 || uid == -2) && r.user == null) {
            return code(300);
        }
        Set<Integer> who = new HashSet<Integer>(uid == -2 ? r.user.friends : Collections.<Integer>emptySet());
        who.add(uid == -1 || uid == -2 ? r.user.id : uid);
        return answer(page(posts.stream().filter(p -> who.contains(p.uid))
                .sorted((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id), r)
                .map(p -> postJson(p, r.user)));
    }

    private Res addFriend(Req r) {
        User f = byId(r.i("uid", 0));
        if (f == null || f == r.user) {
            return code(600);
        }
        if (!r.user.friends.add(f.id)) {
            return code(601);
        }
        f.friends.add(r.user.id);
        return code(1);
    }

    /** Toggles the caller's like. */
    private Res like(Req r) {
        Post p = post(r.i("post_id", 0));
        if (p != null && !p.likes.remove(r.user.id)) {
            p.likes.add(r.user.id);
        }
        return code(p == null ? 0 : 1);
    }

    private Res reply(Req r) {
        Post p = post(r.i("post_id", 0));
        if (r.s("msg").isEmpty() || p == null) {
            return code(0);
        }
        p.replies.add(newPost(r.user, r.s("msg"), ""));
        return code(1);
    }

    /** A new post; its phoneFlag is the system part of the X-Device-Name header. */
    private Res send(Req r) {
        if (r.s("msg").isEmpty()) {
            return code(0);
        }
        posts.add(newPost(r.user, r.s("msg"), r.headers.getOrDefault("x-device-name", "").split(";")[0].trim()));
        return code(1);
    }

    // ---- articles, texts, games -------------------------------------------------------------

    /** Articles of one kind; type 1 also answers the promotion image as message.image. */
    private Res articles(Req r) {
        JsonElement list = array(page(items("articles", "kind", r.s("slug")), r)
                .map(a -> obj("icon", img(a, "icon"), "title", a.get("title"), "des", a.get("des"),
                        "url", base + "/Article/Page?id=" + a.get("id"))));
        return json(obj("code", 1, "data", list,
                "message", r.i("type", 0) == 1 ? obj("image", img(cat, "promotion")) : null));
    }

    /** Article kinds under a slug ("zixun"). */
    private Res articleKinds(Req r) {
        return answer(stream(cat.getAsJsonObject("kinds").get(r.s("slug"))).map(JsonElement::getAsJsonObject)
                .map(k -> obj("ca_sname", k.get("slug"), "ca_title", k.get("title"))));
    }

    /** Texts of jingjiuci, quanjiuci or huaquan; ar_type is the target (0 elders, 1 leaders, 2 friends). */
    private Res texts(Req r) {
        return answer(stream(cat.getAsJsonObject("texts").get(r.s("slug"))).map(JsonElement::getAsJsonArray)
                .map(t -> obj("ar_listdec", t.get(1), "ar_type", t.get(0))));
    }

    private Res articlePage(Req r) {
        return items("articles", "id", String.valueOf(r.i("id", 0))).findFirst()
                .map(a -> html(a.get("title").getAsString(), "<p>" + a.get("text").getAsString() + "</p>"))
                .orElse(notFound());
    }

    private static Res html(String title, String body) {
        return new Res(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(UTF8));
    }

    /** The score page of the user whose session cookie comes with the request. */
    private Res scorePage(Req r) {
        User u = null;
        for (String c : r.headers.getOrDefault("cookie", "").split(";")) {
            u = c.trim().startsWith("sid=") ? sessions.get(c.trim().substring(4)) : u;
        }
        return html("积分", u == null ? "<p>请先登录</p>" : "<p>" + u.nickname + "的积分</p>");
    }

    /** The current promotion of the catalogue. */
    private Res activityPage() {
        return html("活动", "<img src=\"" + img(cat, "promotion") + "\" alt=\"促销活动\">");
    }

    private Res games(Req r) {
        return answer(page(items("games", null, null), r).map(g -> obj("ar_thumb", img(g, "thumb"),
                "ar_title", g.get("title"), "ar_listdec", g.get("text"), "ar_input", g.get("pkg"),
                "ar_dec", g.get("link").getAsString().isEmpty() ? "" : base + g.get("link").getAsString())));
    }

    // ---- products ---------------------------------------------------------------------------

    private JsonObject productJson(JsonObject p) {
        return obj("ar_id", p.get("id"), "ar_thumb", img(p, "thumb"), "ar_title", p.get("title"),
                "ar_listdec", p.get("des"), "price", p.get("price"), "price1", p.get("price1"));
    }

    /** Products whose price is below their old price. */
    private Res specials() {
        return answer(items("products", null, null)
                .filter(p -> p.get("price").getAsFloat() < p.get("price1").getAsFloat())
                .map(p -> obj("ar_id", p.get("id"), "ar_thumb", img(p, "thumb"), "price", p.get("price"),
                        "price1", p.get("price1"))));
    }

    /** Categories in the shape of ProductCategory: every field a string. */
    private Res categories() {
        return answer(items("categories", null, null).map(c -> obj("id", c.get("id").getAsString(),
                "name", c.get("name").getAsString(), "slug", c.get("slug").getAsString())));
    }

    /** Filters by category slug (empty: all), maxPrice and minPrice (-1: none), place (empty: any). */
    private Res products(Req r) {
        String slug = r.s("slug"), place = r.s("place");
        int max = r.i("maxPrice", -1), min = r.i("minPrice", -1);
        return answer(page(items("products", null, null).filter(p ->
                (slug.isEmpty() || slug.equals(p.get("cat").getAsString()))
                && (max == -1 || p.get("price").getAsFloat() <= max)
                && (min == -1 || p.get("price").getAsFloat() >= min)
                && (place.isEmpty() || place.equals(p.get("place").getAsString()))), r).map(this::productJson));
    }

    /** The one product in data, or an empty data for an unknown id. */
    private Res productDetail(Req r) {
        return answer(items("products", "id", String.valueOf(r.i("id", 0))).map(this::productJson));
    }

    /** An unknown code answers code 0 without data. */
    private Res scan(Req r) {
        JsonElement e = cat.getAsJsonObject("scan").get(r.s("code"));
        if (e == null) {
            return code(0);
        }
        JsonObject c = e.getAsJsonObject();
        JsonObject p = items("products", "id", c.get("product").getAsString()).findFirst().get();
        return answer(obj("name", p.get("title"), "price", p.get("price"), "fac_name", c.get("origin"),
                "supplier", c.get("supplier"), "fac_status", c.get("status")));
    }

    // ---- drink records ----------------------------------------------------------------------

    /** Period 0 is this week (Monday to Sunday), 1 this month, 2 this year. */
    private static boolean in(LocalDate d, int period) {
        LocalDate t = LocalDate.now();
        switch (period) {
            case 0: return !d.isBefore(t.with(DayOfWeek.MONDAY)) && !d.isAfter(t.with(DayOfWeek.SUNDAY));
            case 1: return d.getYear() == t.getYear() && d.getMonthValue() == t.getMonthValue();
            case 2: return d.getYear() == t.getYear();
            default: return false;
        }
    }

    /** Totals of all the caller's records, records per state, and records and drinks per period. */
    private Res drinkSummary(Req r) {
        int[] s = new int[3], t = new int[3], sum = new int[3], kinds = new int[3];
        for (Drink d : drinks) {
            if (d.uid == r.user.id) {
                kinds[0] += d.wine;
                kinds[1] += d.beer;
                kinds[2] += d.baijiu;
                if (d.state >= 0 && d.state <= 2) {
                    s[d.state]++;
                }
                for (int period = 0; period < 3; period++) {
                    t[period] += in(d.date, period) ? 1 : 0;
                    sum[period] += in(d.date, period) ? d.baijiu + d.beer + d.wine : 0;
                }
            }
        }
        LocalDate today = LocalDate.now();
        return answer(obj("m", today.getMonthValue(), "y", today.getYear(), "t_w", kinds[0], "t_b", kinds[1],
                "t_a", kinds[2], "s_0", s[0], "s_1", s[1], "s_2", s[2], "week_t", t[0], "week", sum[0],
                "month_t", t[1], "month", sum[1], "year_t", t[2], "year", sum[2]));
    }

    /** The caller's records of this week, month or year (type 0, 1, 2), newest first. */
    private Res drinkList(Req r) {
        return answer(drinks.stream().filter(d -> d.uid == r.user.id && in(d.date, r.i("type", 0)))
                .sorted((a, b) -> a.date.equals(b.date) ? b.seq - a.seq : b.date.compareTo(a.date))
                .map(d -> obj("date", d.date.getYear() + "-" + d.date.getMonthValue() + "-" + d.date.getDayOfMonth(),
                        "state", d.state, "title", d.title, "note", d.note, "baijiu", d.baijiu, "beer", d.beer, "wine", d.wine)));
    }

    /** The date comes as "yyyy-M-d"; one that does not parse counts as today. */
    private Res drinkSend(Req r) {
        if (r.s("note").isEmpty()) {
            return code(0);
        }
        LocalDate date;
        try {
            date = LocalDate.parse(r.s("date").trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            date = LocalDate.now();
        }
        addDrink(obj("uid", r.user.id, "state", r.i("state", 0), "title", r.s("title"), "note", r.s("note"), "baijiu", r.i("baijiu", 0),
                "beer", r.i("beer", 0), "wine", r.i("wine", 0)), date);
        return code(1);
    }
}
