// Stand-in for the photo API (and its OAuth token endpoint) that the app talks to. It is NOT the
// real service: a small loopback server that computes every answer from dataset.json, used by the
// tests and the start in place of the outside service.
package com.obmemex.stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class ApiServer {

    /** The dataset as shipped; likes, downloads, views and user fields change while it runs. */
    static final class Data { List<U> users; List<P> photos; List<C> collections; }
    static final class U {
        String id, username, first_name, last_name, email, portfolio_url, instagram_username, location, bio, color;
        Set<String> likes = new LinkedHashSet<>(); // photo ids, in the order they were liked
    }
    static final class P {
        String id, user, created_at, color, description;
        int width, height, likes, downloads, views;
        boolean curated;
        E exif;
        Map<String, String> location;
        List<String> tags;
    }
    static final class E { String make, model, exposure_time, aperture, focal_length; int iso; }
    static final class C {
        int id;
        String title, description, user, published_at;
        boolean curated, featured;
        List<String> tags, photos;
    }

    static final class ApiError extends RuntimeException {
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Data data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> authorizations = Collections.synchronizedList(new ArrayList<>());

    private ApiServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (InputStreamReader in = new InputStreamReader(
                ApiServer.class.getResourceAsStream("dataset.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "api-stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 and a free port. */
    public static ApiServer start() {
        try {
            return new ApiServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The Authorization header of each API request received, in order (null when none was sent). */
    public List<String> authorizations() {
        synchronized (authorizations) {
            return new ArrayList<>(authorizations);
        }
    }

    /** Usage: ApiServer [port]. Prints the base URL and keeps serving until killed. */
    public static void main(String[] args) throws InterruptedException {
        ApiServer s;
        try {
            s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host + "/" : baseUrl();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("img/")) {
                image(ex, path, q);
                return;
            }
            if (path.startsWith("view/")) {
                send(ex, 200, "text/html", ("<html><body><h1>" + path.substring(5)
                        + "</h1><p>API stand-in page</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            authorizations.add(auth);
            Object body;
            synchronized (this) {
                if (path.equals("oauth/token") && ex.getRequestMethod().equals("POST")) {
                    body = oauth(q);
                } else {
                    body = route(ex.getRequestMethod(), path.split("/"), q, caller(auth), base);
                }
            }
            // No pagination headers (such as Link or X-Total) and no rate-limit headers are sent
            // here, unlike the real service, which adds them to its responses.
            send(ex, 200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (ApiError e) {
            send(ex, e.status, "application/json",
                    GSON.toJson(Collections.singletonMap("errors", Collections.singletonList(e.getMessage())))
                            .getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", GSON.toJson(Collections.singletonMap("errors",
                    Collections.singletonList(e.toString()))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** The token's user for "Bearer tok_<user id>", null for a Client-ID; 401 otherwise. */
    private U caller(String auth) {
        if (auth == null || auth.trim().isEmpty()) throw new ApiError(401, "OAuth error: The access token is missing");
        // Any value with at least one character after "Client-ID " is accepted; the real service
        // rejects an access key it has not registered.
        if (auth.startsWith("Client-ID ") && auth.length() > 10) return null;
        // Any token of the form tok_<id> naming a dataset user is accepted, with no expiry or
        // scope check, and needUser only checks that a user is present; the real service issues
        // opaque tokens and refuses actions outside the granted scopes.
        if (auth.startsWith("Bearer tok_")) {
            String id = auth.substring("Bearer tok_".length());
            for (U u : data.users) if (u.id.equals(id)) return u;
        }
        throw new ApiError(401, "OAuth error: The access token is invalid");
    }

    private static U needUser(U me) {
        if (me == null) throw new ApiError(401, "OAuth error: This action requires a user access token");
        return me;
    }

    /** A non-empty code signs in the user whose username it equals, else the first user (mira_holt). */
    private Map<String, Object> oauth(Map<String, String> q) {
        // Only code is read: client_id, client_secret, redirect_uri and grant_type are ignored,
        // and an unknown code still signs someone in, whereas the real token endpoint rejects an
        // invalid or reused code.
        String code = q.get("code");
        if (code == null || code.isEmpty()) throw new ApiError(401, "The provided authorization grant is invalid");
        U u = data.users.stream().filter(x -> x.username.equals(code)).findFirst().orElse(data.users.get(0));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", "tok_" + u.id);
        m.put("token_type", "bearer");
        m.put("scope", "public read_user write_user read_photos write_photos write_likes read_collections write_collections");
        m.put("created_at", System.currentTimeMillis() / 1000);
        return m;
    }

    // ---------------------------------------------------------------- routes

    private Object route(String method, String[] s, Map<String, String> q, U me, String base) {
        boolean get = method.equals("GET");
        int n = s.length;
        switch (s[0]) {
            case "me":
                if (n == 1 && get) return user(needUser(me), base, true);
                if (n == 1 && method.equals("PUT")) return updateMe(needUser(me), q, base);
                break;
            case "users":
                if (n < 2 || !get) break;
                U u = userNamed(s[1]);
                if (n == 2) return user(u, base, false);
                if (n == 3 && s[2].equals("photos")) return photos(sort(photosWhere(p -> p.user.equals(u.id)), q), q, me, base);
                if (n == 3 && s[2].equals("likes")) return photos(likes(u, q), q, me, base);
                if (n == 3 && s[2].equals("collections"))
                    return collections(data.collections.stream().filter(c -> c.user.equals(u.id)).collect(Collectors.toList()), q, me, base);
                break;
            case "photos":
                if (n == 1 && get) return photos(sort(data.photos, q), q, me, base);
                if (n == 2 && get && s[1].equals("curated")) return photos(sort(photosWhere(p -> p.curated), q), q, me, base);
                if (n == 2 && get && s[1].equals("random")) return random(q, me, base);
                if (n < 2) break;
                P p = photo(s[1]);
                if (n == 2 && get) {
                    p.views++;
                    return photo(p, me, base, true);
                }
                if (n == 3 && get && s[2].equals("stats")) return stats(p);
                if (n == 3 && get && s[2].equals("download")) {
                    p.downloads++;
                    return Collections.singletonMap("url", img(base, p.color, p.width, p.height, 96, p.id + "-full"));
                }
                if (n == 3 && s[2].equals("like") && (method.equals("POST") || method.equals("DELETE"))) {
                    U liker = needUser(me);
                    boolean like = method.equals("POST");
                    if (like ? liker.likes.add(p.id) : liker.likes.remove(p.id)) p.likes += like ? 1 : -1;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("photo", photo(p, me, base, false));
                    m.put("user", user(liker, base, false));
                    return m;
                }
                break;
            case "collections":
                if (!get) break;
                if (n == 1) return collections(data.collections, q, me, base);
                if (n == 2 && s[1].equals("featured")) return collections(collectionsWhere(c -> c.featured), q, me, base);
                if (n == 2 && s[1].equals("curated")) return collections(collectionsWhere(c -> c.curated), q, me, base);
                if (n == 3 && s[2].equals("photos")) return photos(collectionPhotos(collection(s[1])), q, me, base);
                if (n == 4 && s[1].equals("curated") && s[3].equals("photos")) {
                    C c = collection(s[2]);
                    if (!c.curated) throw new ApiError(404, "Couldn't find CuratedBatch");
                    return photos(collectionPhotos(c), q, me, base);
                }
                break;
            case "search":
                if (n == 2 && get) return search(s[1], q, me, base);
                break;
            case "stats":
                if (n == 2 && get && s[1].equals("total")) return total();
                if (n == 2 && get && s[1].equals("month")) return month();
                break;
            default:
        }
        throw new ApiError(404, "Not found");
    }

    private Map<String, Object> updateMe(U me, Map<String, String> q, String base) {
        String name = q.get("username");
        if (name != null) {
            if (name.trim().isEmpty()) throw new ApiError(422, "Username can't be blank");
            if (data.users.stream().anyMatch(x -> x != me && x.username.equals(name)))
                throw new ApiError(422, "Username has already been taken");
            me.username = name;
        }
        me.first_name = q.getOrDefault("first_name", me.first_name);
        me.last_name = q.getOrDefault("last_name", me.last_name);
        me.email = q.getOrDefault("email", me.email);
        me.portfolio_url = q.getOrDefault("url", me.portfolio_url);
        me.location = q.getOrDefault("location", me.location);
        me.bio = q.getOrDefault("bio", me.bio);
        me.instagram_username = q.getOrDefault("instagram_username", me.instagram_username);
        return user(me, base, true);
    }

    /** count random distinct picks (a single photo without count), filtered by username, query, orientation, featured. */
    private Object random(Map<String, String> q, U me, String base) {
        List<P> pool = new ArrayList<>(data.photos);
        if (q.containsKey("username")) {
            U u = userNamed(q.get("username"));
            pool.removeIf(p -> !p.user.equals(u.id));
        }
        if (q.containsKey("query")) pool.removeIf(p -> !matches(q.get("query"), photoText(p)));
        String o = q.get("orientation");
        if (o != null) pool.removeIf(p -> !o.equals(p.width > p.height ? "landscape" : p.width < p.height ? "portrait" : "squarish"));
        if ("true".equals(q.get("featured"))) {
            Set<String> featured = new HashSet<>();
            collectionsWhere(c -> c.featured).forEach(c -> featured.addAll(c.photos));
            pool.removeIf(p -> !featured.contains(p.id));
        }
        if (pool.isEmpty()) throw new ApiError(404, "No photos found");
        Collections.shuffle(pool);
        if (!q.containsKey("count")) return photo(pool.get(0), me, base, false);
        int count = Math.max(1, Math.min(30, intParam(q, "count", 1)));
        return pool.subList(0, Math.min(count, pool.size())).stream().map(p -> photo(p, me, base, false)).collect(Collectors.toList());
    }

    private Map<String, Object> search(String kind, Map<String, String> q, U me, String base) {
        String query = q.getOrDefault("query", "");
        if (query.trim().isEmpty()) throw new ApiError(400, "query is missing");
        List<?> hits;
        List<Object> results;
        switch (kind) {
            case "photos":
                // The order is fixed to popular, so any order_by the caller sends is ignored,
                // although the real search accepts one.
                List<P> ps = sort(photosWhere(p -> matches(query, photoText(p))), Collections.singletonMap("order_by", "popular"));
                hits = ps;
                results = new ArrayList<>(photos(ps, q, me, base));
                break;
            case "users":
                List<U> us = data.users.stream().filter(u -> matches(query, u.username + " " + u.first_name + " " + u.last_name
                        + " " + u.location + " " + u.bio)).collect(Collectors.toList());
                hits = us;
                results = page(us, q).stream().map(u -> user(u, base, false)).collect(Collectors.toList());
                break;
            case "collections":
                List<C> cs = collectionsWhere(c -> matches(query, c.title + " " + c.description + " "
                        + String.join(" ", c.tags) + " " + userById(c.user).first_name + " " + userById(c.user).last_name));
                hits = cs;
                results = new ArrayList<>(collections(cs, q, me, base));
                break;
            default:
                throw new ApiError(404, "Not found");
        }
        int perPage = perPage(q);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", hits.size());
        m.put("total_pages", (hits.size() + perPage - 1) / perPage);
        m.put("results", results);
        return m;
    }

    /** Flat numbers, as the app's PhotoStats reads them (likes, views, downloads). */
    private Map<String, Object> stats(P p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("likes", p.likes);
        m.put("views", p.views);
        m.put("downloads", p.downloads);
        return m;
    }

    private Map<String, Object> total() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_photos", data.photos.size());
        m.put("photo_downloads", data.photos.stream().mapToLong(p -> p.downloads).sum());
        m.put("photos", data.photos.size());
        m.put("downloads", data.photos.stream().mapToLong(p -> p.downloads).sum());
        m.put("views", data.photos.stream().mapToLong(p -> p.views).sum());
        m.put("likes", data.photos.stream().mapToLong(p -> p.likes).sum());
        m.put("photographers", data.photos.stream().map(p -> p.user).distinct().count());
        m.put("pixels", data.photos.stream().mapToLong(p -> (long) p.width * p.height).sum());
        // These four are fixed values here, and requests counts only calls made to this server,
        // where the real service reports live totals.
        m.put("downloads_per_second", 0);
        m.put("views_per_second", 0);
        m.put("developers", 1);
        m.put("applications", 1);
        m.put("requests", authorizations.size());
        return m;
    }

    /** The 30 days up to the newest photo of the dataset. */
    private Map<String, Object> month() {
        OffsetDateTime end = data.photos.stream().map(p -> OffsetDateTime.parse(p.created_at)).max(Comparator.naturalOrder()).get();
        List<P> recent = photosWhere(p -> OffsetDateTime.parse(p.created_at).isAfter(end.minusDays(30)));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("downloads", recent.stream().mapToLong(p -> p.downloads).sum());
        m.put("views", recent.stream().mapToLong(p -> p.views).sum());
        m.put("likes", recent.stream().mapToLong(p -> p.likes).sum());
        m.put("new_photos", recent.size());
        m.put("new_photographers", recent.stream().map(p -> p.user).distinct().count());
        m.put("new_pixels", recent.stream().mapToLong(p -> (long) p.width * p.height).sum());
        m.put("new_developers", 0);
        m.put("new_applications", 0);
        m.put("new_requests", authorizations.size());
        return m;
    }

    // ---------------------------------------------------------------- lookups, lists

    private U userNamed(String username) {
        return data.users.stream().filter(u -> u.username.equals(username)).findFirst()
                .orElseThrow(() -> new ApiError(404, "Couldn't find User"));
    }

    private U userById(String id) {
        return data.users.stream().filter(u -> u.id.equals(id)).findFirst().get();
    }

    private P photo(String id) {
        return data.photos.stream().filter(p -> p.id.equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, "Couldn't find Photo"));
    }

    private C collection(String id) {
        return data.collections.stream().filter(c -> String.valueOf(c.id).equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, "Couldn't find Collection"));
    }

    private List<P> photosWhere(Predicate<P> f) {
        return data.photos.stream().filter(f).collect(Collectors.toList());
    }

    private List<C> collectionsWhere(Predicate<C> f) {
        return data.collections.stream().filter(f).collect(Collectors.toList());
    }

    private List<P> collectionPhotos(C c) {
        return c.photos.stream().map(this::photo).collect(Collectors.toList());
    }

    /** A user's liked photos: latest (default) liked first, oldest liked first, or popular. */
    private List<P> likes(U u, Map<String, String> q) {
        List<P> l = u.likes.stream().map(this::photo).collect(Collectors.toList());
        String order = q.getOrDefault("order_by", "latest");
        if (order.equals("popular")) return sort(l, q);
        if (!order.equals("oldest")) Collections.reverse(l);
        return l;
    }

    /** order_by latest (default), oldest or popular, by created_at and likes. */
    private static List<P> sort(List<P> in, Map<String, String> q) {
        List<P> l = new ArrayList<>(in);
        Comparator<P> byDate = Comparator.comparing(p -> OffsetDateTime.parse(p.created_at));
        switch (q.getOrDefault("order_by", "latest")) {
            case "oldest": l.sort(byDate); break;
            case "popular": l.sort(Comparator.comparingInt((P p) -> p.likes).reversed()); break;
            default: l.sort(byDate.reversed());
        }
        return l;
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key)) : def;
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " is not a number");
        }
    }

    private static int perPage(Map<String, String> q) {
        return Math.max(1, Math.min(30, intParam(q, "per_page", 10)));
    }

    /** page (from 1, default 1) of per_page (default 10, at most 30) items. */
    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int perPage = perPage(q), from = Math.min(all.size(), (Math.max(1, intParam(q, "page", 1)) - 1) * perPage);
        return all.subList(from, Math.min(all.size(), from + perPage));
    }

    /** Every word of the query occurs (ignoring case) in the text. */
    private static boolean matches(String query, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        return Arrays.stream(query.toLowerCase(Locale.ROOT).trim().split("\\s+")).allMatch(t::contains);
    }

    private String photoText(P p) {
        U u = userById(p.user);
        return p.description + " " + String.join(" ", p.tags) + " " + u.username + " " + u.first_name + " " + u.last_name
                + (p.location == null ? "" : " " + p.location.get("city") + " " + p.location.get("country"));
    }

    private List<Map<String, Object>> photos(List<P> l, Map<String, String> q, U me, String base) {
        return page(l, q).stream().map(p -> photo(p, me, base, false)).collect(Collectors.toList());
    }

    private List<Map<String, Object>> collections(List<C> l, Map<String, String> q, U me, String base) {
        List<C> sorted = new ArrayList<>(l);
        sorted.sort(Comparator.comparing((C c) -> OffsetDateTime.parse(c.published_at)).reversed());
        return page(sorted, q).stream().map(c -> collection(c, me, base)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- JSON shapes (the API's snake_case names)

    private Map<String, Object> photo(P p, U me, String base, boolean details) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("created_at", p.created_at);
        m.put("updated_at", p.created_at);
        m.put("width", p.width);
        m.put("height", p.height);
        m.put("color", p.color);
        m.put("description", p.description);
        m.put("likes", p.likes);
        m.put("liked_by_user", me != null && me.likes.contains(p.id));
        Map<String, Object> urls = new LinkedHashMap<>();
        urls.put("raw", img(base, p.color, p.width, p.height, 128, p.id + "-raw"));
        urls.put("full", img(base, p.color, p.width, p.height, 96, p.id + "-full"));
        urls.put("regular", img(base, p.color, p.width, p.height, 64, p.id + "-regular"));
        urls.put("small", img(base, p.color, p.width, p.height, 48, p.id + "-small"));
        urls.put("thumb", img(base, p.color, p.width, p.height, 32, p.id + "-thumb"));
        m.put("urls", urls);
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", base + "photos/" + p.id);
        links.put("html", base + "view/photos/" + p.id);
        links.put("download", urls.get("full"));
        links.put("download_location", base + "photos/" + p.id + "/download");
        m.put("links", links);
        m.put("user", user(userById(p.user), base, false));
        m.put("tags", p.tags.stream().map(t -> Collections.singletonMap("title", t)).collect(Collectors.toList()));
        if (details) {
            m.put("downloads", p.downloads);
            m.put("views", p.views);
            m.put("exif", p.exif);
            Map<String, Object> loc = null;
            if (p.location != null) {
                loc = new LinkedHashMap<>(p.location);
                loc.put("title", p.location.get("city") + ", " + p.location.get("country"));
            }
            m.put("location", loc);
        }
        return m;
    }

    private Map<String, Object> user(U u, String base, boolean me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("username", u.username);
        m.put("name", (u.first_name + " " + u.last_name).trim());
        m.put("first_name", u.first_name);
        m.put("last_name", u.last_name);
        m.put("portfolio_url", u.portfolio_url);
        m.put("instagram_username", u.instagram_username);
        m.put("location", u.location);
        m.put("bio", u.bio);
        m.put("total_photos", data.photos.stream().filter(p -> p.user.equals(u.id)).count());
        m.put("total_likes", u.likes.size());
        m.put("total_collections", data.collections.stream().filter(c -> c.user.equals(u.id)).count());
        if (me) m.put("email", u.email);
        Map<String, Object> pi = new LinkedHashMap<>();
        pi.put("small", img(base, u.color, 1, 1, 32, u.id + "-small"));
        pi.put("medium", img(base, u.color, 1, 1, 64, u.id + "-medium"));
        pi.put("large", img(base, u.color, 1, 1, 128, u.id + "-large"));
        m.put("profile_image", pi);
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", base + "users/" + u.username);
        links.put("html", base + "view/@" + u.username);
        links.put("photos", base + "users/" + u.username + "/photos");
        links.put("likes", base + "users/" + u.username + "/likes");
        links.put("portfolio", u.portfolio_url);
        m.put("links", links);
        return m;
    }

    private Map<String, Object> collection(C c, U me, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("title", c.title);
        m.put("description", c.description);
        m.put("published_at", c.published_at);
        m.put("updated_at", c.published_at);
        m.put("curated", c.curated);
        m.put("featured", c.featured);
        m.put("total_photos", c.photos.size());
        m.put("private", false);
        m.put("tags", c.tags.stream().map(t -> Collections.singletonMap("title", t)).collect(Collectors.toList()));
        m.put("cover_photo", c.photos.isEmpty() ? null : photo(photo(c.photos.get(0)), me, base, false));
        m.put("user", user(userById(c.user), base, false));
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", base + "collections/" + c.id);
        links.put("html", base + "view/collections/" + c.id);
        links.put("photos", base + "collections/" + c.id + "/photos");
        m.put("links", links);
        return m;
    }

    // ---------------------------------------------------------------- images

    /** img/<rrggbb>/<w>x<h>/<name>.jpg: w x h is the default size, of the photo's aspect, width `width`. */
    private static String img(String base, String color, int pw, int ph, int width, String name) {
        return base + "img/" + color.substring(1) + "/" + width + "x" + Math.max(1, width * ph / pw) + "/" + name + ".jpg";
    }

    /** A solid JPEG in the colour of the path; w and/or h parameters rescale it (aspect kept when only one is given). */
    private static void image(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String[] s = path.split("/");
        if (s.length != 4 || !s[2].matches("\\d+x\\d+") || !s[1].matches("[0-9a-fA-F]{6}")) throw new ApiError(404, "Not found");
        int dw = Integer.parseInt(s[2].split("x")[0]), dh = Integer.parseInt(s[2].split("x")[1]);
        int w = intParam(q, "w", 0), h = intParam(q, "h", 0);
        if (w > 0 && h <= 0) h = Math.max(1, w * dh / dw);
        else if (h > 0 && w <= 0) w = Math.max(1, h * dw / dh);
        else if (w <= 0) { w = dw; h = dh; }
        BufferedImage img = new BufferedImage(Math.min(w, 2048), Math.min(h, 2048), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(s[1], 16)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        send(ex, 200, "image/jpeg", out.toByteArray());
    }
}
