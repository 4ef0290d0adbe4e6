/*
 * Every account, session, purchase, clip, play count and feedback entry lives only in this
 * process's memory. Each run starts again from the same built-in data, unlike a store that keeps
 * its customers' libraries.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the music store's servers: the app's JSON API, its feature (article) pages, album
 * art, track files and attachment files, all on one loopback host:port, with its own small data
 * made at start (ServerData). Point the app at it with -Dototoy.host=http://127.0.0.1:PORT/
 * (read by utils.UrlUtils).
 *
 * Paths:
 *   /app/...                        the JSON API; every path, method and form field of
 *                                   ApiClients.ApiService (auth/, auth/login, auth/merge/{k}/{v},
 *                                   signup/, device/register, info/*, news/recent, find/{q},
 *                                   list/..., track/{codes}/purchase|clip|unclip, HEAD track/{code},
 *                                   attachments/{pcode}, feedback/send/, licenses/*, tracks/played)
 *   /feature/{articleCode}          article page (HTML with title, og:url, og:image, og:description)
 *   /art/album/{pcode}.png          album art (solid-colour PNG); /art/artist/{code}.png likewise
 *   /guide/rule                     the store's terms of use page
 *   /help                           the app's help page
 *   /track/{code}/file              track file (also as /track/{code}/stream.mp3|.flac) (WAV, named {code}.wav); needs the app_token cookie:
 *                                   unknown or missing token answers 202; the full file for a track
 *                                   in the user's library or in the weekly-free list, otherwise a
 *                                   one-second preview; Range requests answer 206
 *   /attachment/{pcode}/{fileName}  attachment file; needs a signed-in user holding a track of the album
 *
 * Sign-in (auth/, auth/login, signup/, auth/merge) answers Set-Cookie: app_token=<token>; Path=/.
 * Calls that need a user read app_token from the Cookie header and answer result "NG" without one.
 * Purchases of paid items and licences are always refused ("NG"); track/{codes}/purchase only adds
 * weekly-free tracks to the library.
 *
 * Test users (e-mail / password): hanako@example.com / hanako-pass (owns album 101),
 * taro@example.com / taro-pass (empty library), test@example.com / password (owns 103 and hi-res 106).
 * One-time hashes for auth/login come from issueOneTimeHash(email); main prints one per user.
 *
 * Start: {@code java server.ApiServer [port]} (0 or none = any free port), or in-process
 * {@code ApiServer.start(port)}, then getPort() / getBaseUrl() / stop().
 */
public final class ApiServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerData data = new ServerData();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server at " + server.getBaseUrl());
        synchronized (server.data) {
            for (ServerData.User u : server.data.usersByEmail.values()) {
                System.out.println(u.email + " / " + u.password + "  one-time hash: " + server.data.issueOneTimeHash(u));
            }
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** A fresh one-time hash for auth/login (what the store's web page shows as a QR code), or null. */
    public String issueOneTimeHash(String email) {
        synchronized (data) {
            ServerData.User u = data.usersByEmail.get(email);
            return u == null ? null : data.issueOneTimeHash(u);
        }
    }

    // ---- request handling ----

    private static final class Response {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        Map<String, String> headers = new LinkedHashMap<>();
    }

    private void handle(HttpExchange ex) throws IOException {
        Response res;
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] requestBody = ex.getRequestBody().readAllBytes();
            synchronized (data) {
                if (path.startsWith("/app/")) {
                    res = api(ex, path.substring("/app/".length()), requestBody);
                } else {
                    res = files(ex, path);
                }
            }
        } catch (RuntimeException e) {
            res = new Response();
            res.status = 500;
            res.type = "text/plain; charset=utf-8";
            res.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head ? -1 : (res.body.length == 0 ? -1 : res.body.length));
        if (!head && res.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            } catch (IOException ignored) {
                // the client closed early (a player reading only part of a file)
            }
        }
        ex.close();
    }

    private Response api(HttpExchange ex, String p, byte[] body) {
        String method = ex.getRequestMethod();
        Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        ServerData.User user = data.sessions.get(cookieToken(ex));
        String base = baseUrl(ex);
        Matcher m;
        boolean get = "GET".equals(method), post = "POST".equals(method);

        if (post && p.matches("auth/?")) {
            ServerData.User u = data.usersByEmail.get(form.getOrDefault("email", ""));
            if (u == null || !u.password.equals(form.get("password"))) {
                return json(auth(false, null, "email or password is wrong"));
            }
            return signedIn(json(auth(true, null, "logged in")), data.newSession(u));
        }
        if (post && p.matches("auth/login/?")) {
            ServerData.User u = data.oneTimeHashes.remove(form.getOrDefault("one_time_hash", ""));
            if (u == null) {
                Map<String, Object> o = auth(false, null, "unknown or used one-time hash");
                return json(o);
            }
            String token = data.newSession(u);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("result", "OK");
            o.put("code", u.code);
            o.put("name", u.name);
            o.put("token", token);
            o.put("account_status", u.accountStatus);
            return signedIn(json(o), token);
        }
        if (post && (m = match("auth/merge/([^/]+)/([^/]+)/?", p)) != null) {
            ServerData.User keeping = data.sessions.get(form.get("token_keeping"));
            ServerData.User vanishing = data.sessions.get(form.get("token_vanishing"));
            Map<String, Object> o = new LinkedHashMap<>();
            if (keeping == null || vanishing == null
                    || !String.valueOf(keeping.code).equals(decode(m.group(1)))
                    || !String.valueOf(vanishing.code).equals(decode(m.group(2)))) {
                o.put("result", "NG");
                o.put("description", "tokens do not match the account codes");
                return json(o);
            }
            if (keeping != vanishing) data.merge(keeping, vanishing);
            o.put("result", "OK");
            o.put("remains", String.valueOf(keeping.code));
            o.put("deleted", keeping != vanishing ? String.valueOf(vanishing.code) : "");
            o.put("description", "merged");
            return signedIn(json(o), form.get("token_keeping"));
        }
        if (post && p.matches("signup/?")) {
            String email = form.getOrDefault("email", "").trim();
            String password = form.getOrDefault("password", "");
            if (email.isEmpty() || password.isEmpty()) {
                return json(auth(false, null, "email and password are required"));
            }
            if (data.usersByEmail.containsKey(email)) {
                return json(auth(false, null, "that person already exists"));
            }
            ServerData.User u = data.createUser(email, password, email.substring(0, Math.max(email.indexOf('@'), 0)));
            return signedIn(json(auth(true, null, "signed up")), data.newSession(u));
        }
        if (post && p.matches("device/register/?")) {
            data.devices.add((user == null ? "-" : String.valueOf(user.code)) + " " + form.get("type") + " " + form.get("token") + " " + form.get("language"));
            return json(auth(true, null, "registered"));
        }
        if (get && p.matches("info/aboutUser/?")) {
            if (user == null) return needUser();
            Map<String, Object> about = new LinkedHashMap<>();
            about.put("code", String.valueOf(user.code));
            about.put("email", user.email);
            about.put("name", user.name);
            about.put("library_tracks", String.valueOf(user.library.size()));
            about.put("clipped_tracks", String.valueOf(user.clipped.size()));
            Map<String, Object> o = ok();
            o.put("aboutUser", about);
            return json(o);
        }
        if (get && p.matches("info/breakingArticle/?")) {
            ServerData.Article a = data.articles.values().stream().max(Comparator.comparingLong(x -> x.code)).orElse(null);
            Map<String, Object> o = ok();
            if (a != null) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("article_id", a.code);
                b.put("album_code", a.pcode);
                b.put("image_url", base + "art/album/" + a.pcode + ".png");
                b.put("caption", a.title);
                o.put("breakingArticle", b);
            }
            return json(o);
        }
        if (get && p.matches("info/popularWords/?")) {
            List<Map.Entry<String, Integer>> words = new ArrayList<>(data.searchCounts.entrySet());
            words.sort((x, y) -> y.getValue() - x.getValue());
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Integer> w : words.subList(0, Math.min(10, words.size()))) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("word", w.getKey());
                e.put("count", w.getValue());
                list.add(e);
            }
            Map<String, Object> o = ok();
            o.put("popularWords", list);
            return json(o);
        }
        if (get && p.matches("news/recent/?")) {
            List<Object> list = new ArrayList<>();
            for (ServerData.News n : data.news) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("code", n.code);
                e.put("code_at_oops", n.codeAtOops);
                e.put("published_at", n.publishedAt);
                e.put("updated_at", n.publishedAt);
                e.put("title", n.title);
                e.put("image", base + "art/album/" + n.pcode + ".png");
                e.put("html", n.html);
                e.put("url", base + "feature/" + n.articleCode);
                list.add(e);
            }
            Map<String, Object> o = ok();
            o.put("contents", list);
            return json(o);
        }
        if (get && p.matches("info/lastDownload/?")) {
            if (user == null) return needUser();
            Map<String, Object> o = ok();
            o.put("lastDownload", user.code + "-" + user.libraryVersion);
            return json(o);
        }
        if (get && (m = match("list/articles/(album|artist)/(\\d+)/?", p)) != null) {
            int code = Integer.parseInt(m.group(2));
            Map<String, Object> articles = new LinkedHashMap<>();
            for (ServerData.Article a : data.articles.values()) {
                if (m.group(1).equals("album") ? a.pcode == code : a.acode == code) {
                    articles.put(String.valueOf(a.code), a.description);
                }
            }
            Map<String, Object> o = ok();
            o.put("count", articles.size());
            o.put("articles", articles);
            return json(o);
        }
        if (get && (m = match("find/([^/]*)/?", p)) != null) {
            String query = decode(m.group(1)).trim();
            List<Object> list = new ArrayList<>();
            if (!query.isEmpty()) {
                data.searchCounts.merge(query, 1, Integer::sum);
                String q = query.toLowerCase(Locale.ROOT);
                for (ServerData.Track t : data.tracks.values()) {
                    ServerData.Album al = data.albums.get(t.pcode);
                    ServerData.Artist ar = data.artists.get(al.acode);
                    if (t.title.toLowerCase(Locale.ROOT).contains(q) || al.title.toLowerCase(Locale.ROOT).contains(q)
                            || ar.name.toLowerCase(Locale.ROOT).contains(q) || ar.nameForSort.toLowerCase(Locale.ROOT).contains(q)) {
                        list.add(track(t, user, base, false));
                    }
                }
            }
            Map<String, Object> o = ok();
            o.put("contents", list);
            return json(o);
        }
        if (get && p.matches("list/tracks/new_releases/?")) {
            List<ServerData.Album> albums = new ArrayList<>(data.albums.values());
            albums.sort((x, y) -> y.released.compareTo(x.released));
            List<ServerData.Track> list = new ArrayList<>();
            for (ServerData.Album al : albums.subList(0, Math.min(3, albums.size()))) {
                for (String c : al.trackCodes) list.add(data.tracks.get(c));
            }
            return tracks(list, user, base, false);
        }
        if (get && (m = match("list/tracks/ranking/?([^/]*)/?", p)) != null) {
            String kind = decode(m.group(1));
            List<ServerData.Track> list = new ArrayList<>();
            for (ServerData.Track t : data.tracks.values()) {
                if (kind.isEmpty() || data.albums.get(t.pcode).kind.equals(kind)) list.add(t);
            }
            list.sort((x, y) -> {
                int c = data.playCounts.getOrDefault(y.code, 0) - data.playCounts.getOrDefault(x.code, 0);
                return c != 0 ? c : x.code.compareTo(y.code);
            });
            return tracks(list.subList(0, Math.min(10, list.size())), user, base, false);
        }
        if (get && p.matches("list/tracks/recent_purchase/?")) {
            if (user == null) return needUser();
            List<String> codes = new ArrayList<>(user.library.keySet());
            codes.sort((x, y) -> user.library.get(y).compareTo(user.library.get(x)));
            List<ServerData.Track> list = new ArrayList<>();
            for (String c : codes) list.add(data.tracks.get(c));
            return tracks(list, user, base, true);
        }
        if (get && p.matches("list/tracks/clipped/?")) {
            if (user == null) return needUser();
            List<ServerData.Track> list = new ArrayList<>();
            for (String c : user.clipped) list.add(data.tracks.get(c));
            return tracks(list, user, base, false);
        }
        if (get && (m = match("list/tracks/in_(artist|album)/(\\d+)/?", p)) != null) {
            int code = Integer.parseInt(m.group(2));
            List<ServerData.Track> list = new ArrayList<>();
            for (ServerData.Track t : data.tracks.values()) {
                if (m.group(1).equals("album") ? t.pcode == code : data.albums.get(t.pcode).acode == code) list.add(t);
            }
            return tracks(list, user, base, false);
        }
        if (get && (m = match("list/(artists|albums|tracks)/(free|)/?", p)) != null) {
            boolean free = m.group(2).equals("free");
            if (!free && user == null) return needUser();
            List<ServerData.Track> list = new ArrayList<>();
            for (ServerData.Track t : data.tracks.values()) {
                if (free ? t.weeklyFree : user.library.containsKey(t.code)) list.add(t);
            }
            if (m.group(1).equals("tracks")) return tracks(list, user, base, !free);
            Set<Integer> codes = new LinkedHashSet<>();
            for (ServerData.Track t : list) codes.add(m.group(1).equals("albums") ? t.pcode : data.albums.get(t.pcode).acode);
            List<Object> items = new ArrayList<>();
            for (int c : codes) {
                Map<String, Object> e = new LinkedHashMap<>();
                if (m.group(1).equals("albums")) {
                    e.put("code", c);
                    e.put("title", data.albums.get(c).title);
                } else {
                    ServerData.Artist a = data.artists.get(c);
                    e.put("code", c);
                    e.put("name", a.name);
                    e.put("name_for_sort", a.nameForSort);
                    e.put("articles_exist", artistHasArticles(c));
                }
                items.add(e);
            }
            Map<String, Object> o = ok();
            o.put("count", items.size());
            o.put(m.group(1), items);
            return json(o);
        }
        if ((m = match("track/([^/]+)/(purchase|clip|unclip)/?", p)) != null
                && (post ? m.group(2).equals("purchase") : get && !m.group(2).equals("purchase"))) {
            if (user == null) return needUser();
            List<String> codes = codes(decode(m.group(1)));
            for (String c : codes) {
                if (!data.tracks.containsKey(c)) return json(auth(false, null, "unknown track " + c));
            }
            if (codes.isEmpty()) return json(auth(false, null, "no tracks"));
            if (m.group(2).equals("purchase")) {
                for (String c : codes) {
                    if (!data.tracks.get(c).weeklyFree && !user.library.containsKey(c)) {
                        return json(auth(false, null, "purchase is not available in the app"));
                    }
                }
                for (String c : codes) data.purchase(user, c);
            } else if (m.group(2).equals("clip")) {
                user.clipped.addAll(codes);
            } else {
                codes.forEach(user.clipped::remove);
            }
            return json(auth(true, null, m.group(2) + " done"));
        }
        if ("HEAD".equals(method) && (m = match("track/([^/]+)/?", p)) != null) {
            Response r = new Response();
            String code = decode(m.group(1));
            if (user == null) {
                r.status = 403;
            } else if (user.library.remove(code) == null) {
                r.status = 404;
            } else {
                user.clipped.remove(code);
                user.libraryVersion++;
            }
            return r;
        }
        if (get && (m = match("attachments/(\\d+)/?", p)) != null) {
            if (user == null) return needUser();
            int pcode = Integer.parseInt(m.group(1));
            ServerData.Album al = data.albums.get(pcode);
            if (al == null || !ownsTrackOf(user, al)) return json(auth(false, null, "no attachments for this user"));
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, byte[]> a : al.attachments.entrySet()) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("file_url", base + "attachment/" + pcode + "/" + a.getKey());
                e.put("file_name", a.getKey());
                e.put("size", a.getValue().length);
                e.put("optimized", "f");
                list.add(e);
            }
            Map<String, Object> o = ok();
            o.put("attachments", list);
            return json(o);
        }
        if (post && p.matches("feedback/send/?")) {
            String text = form.getOrDefault("body", "");
            if (text.trim().isEmpty()) return json(auth(false, null, "empty feedback"));
            data.feedback.add((user == null ? "-" : String.valueOf(user.code)) + " [" + form.get("type") + "] " + text);
            return json(auth(true, null, "thank you"));
        }
        if (post && p.matches("licenses/purchase/hires/?")) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("result", "NG");
            o.put("description", "purchase is not available");
            return json(o);
        }
        if ((post && p.matches("licenses/reset_debug/hires/?")) || (get && p.matches("licenses/ping/?"))) {
            // Both the licence ping and the debug reset always answer NG. A hi-res licence can
            // therefore never be held or checked against this server, whoever is signed in.
            return json(auth(false, null, user == null ? "login required" : "no licence"));
        }
        if (post && p.matches("tracks/played/?")) {
            if (user == null) return needUser();
            List<String> codes = codes(form.getOrDefault("tracks", "").replace("{", "").replace("}", ""));
            int n = 0;
            for (String c : codes) {
                if (data.tracks.containsKey(c)) {
                    data.played.add(user.code + " " + c);
                    data.playCounts.merge(c, 1, Integer::sum);
                    n++;
                }
            }
            return json(auth(n > 0, null, n + " recorded"));
        }
        Response r = json(auth(false, null, "no such call: " + method + " " + p));
        r.status = 404;
        return r;
    }

    private Response files(HttpExchange ex, String path) {
        Matcher m;
        Response r = new Response();
        ServerData.User user = data.sessions.get(cookieToken(ex));
        if ((m = match("/feature/(\\d+)/?", path)) != null) {
            ServerData.Article a = data.articles.get(Long.parseLong(m.group(1)));
            if (a == null) return notFound();
            String base = baseUrl(ex);
            String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                    + "<title>" + esc(a.title) + "</title>"
                    + "<meta property=\"og:url\" content=\"" + base + "feature/" + a.code + "\">"
                    + "<meta property=\"og:image\" content=\"" + base + "art/album/" + a.pcode + ".png\">"
                    + "<meta property=\"og:description\" content=\"" + esc(a.description) + "\">"
                    + "</head><body><h1>" + esc(a.title) + "</h1><p>" + esc(a.description) + "</p>"
                    + "<p>" + esc(data.albums.get(a.pcode).title) + " / " + esc(data.artists.get(a.acode).name) + "</p>"
                    + "<img src=\"" + base + "art/album/" + a.pcode + ".png\"></body></html>\n";
            r.type = "text/html; charset=utf-8";
            r.body = html.getBytes(StandardCharsets.UTF_8);
            return r;
        }
        if ((m = match("/art/album/(\\d+)\\.png", path)) != null) {
            ServerData.Album al = data.albums.get(Integer.parseInt(m.group(1)));
            if (al == null) return notFound();
            r.type = "image/png";
            r.body = al.art;
            return r;
        }
        if ((m = match("/art/artist/(\\d+)\\.png", path)) != null) {
            int code = Integer.parseInt(m.group(1));
            if (!data.artists.containsKey(code)) return notFound();
            r.type = "image/png";
            // Artist art is one solid colour worked out from the code, not a picture of the
            // artist. For example, code 7 gives red 7*97&255 = 167, green 7*53&255 = 115 and blue
            // 7*29&255 = 203.
            r.body = ServerData.png(64, 64, (code * 97) & 0xff, (code * 53) & 0xff, (code * 29) & 0xff);
            return r;
        }
        if (match("/guide/rule/?", path) != null) {
            // The terms page is one fixed heading and paragraph, not the store's full terms.
            return page(r, "利用規約", "この規約は、本サービスの利用条件を定めるものです。");
        }
        if (match("/help/?", path) != null) {
            // The help page is likewise one fixed heading and paragraph.
            return page(r, "ヘルプ", "購入したアルバムと無料のアルバムは、マイライブラリから再生とダウンロードができます。");
        }
        if ((m = match("/track/([^/]+)/(?:file|stream\\.\\w+)", path)) != null) {
            ServerData.Track t = data.tracks.get(decode(m.group(1)));
            if (user == null) {
                r.status = 202;
                r.type = "text/plain; charset=utf-8";
                r.body = "session expired".getBytes(StandardCharsets.UTF_8);
                return r;
            }
            if (t == null) return notFound();
            // Every format path (file, stream.mp3, stream.flac) returns the same WAV bytes with
            // type audio/wav. A client asking for MP3 or FLAC gets WAV data here, not data in the
            // format it named.
            byte[] file = t.weeklyFree || user.library.containsKey(t.code) ? t.audio : t.preview;
            r.headers.put("Content-Disposition", "attachment; filename=\"" + t.code + ".wav\"");
            return ranged(ex, r, "audio/wav", file);
        }
        if ((m = match("/attachment/(\\d+)/([^/]+)", path)) != null) {
            ServerData.Album al = data.albums.get(Integer.parseInt(m.group(1)));
            String name = decode(m.group(2));
            if (al == null || !al.attachments.containsKey(name)) return notFound();
            if (user == null || !ownsTrackOf(user, al)) {
                r.status = 403;
                r.type = "text/plain; charset=utf-8";
                r.body = "forbidden".getBytes(StandardCharsets.UTF_8);
                return r;
            }
            String ext = name.substring(name.lastIndexOf('.') + 1);
            r.headers.put("Content-Disposition", "attachment; filename=\"" + name + "\"");
            return ranged(ex, r, ext.equals("pdf") ? "application/pdf" : ext.equals("png") ? "image/png" : "application/octet-stream", al.attachments.get(name));
        }
        return notFound();
    }

    /** Whole file, or with "Range: bytes=a-b" the asked part as 206. */
    private static Response ranged(HttpExchange ex, Response r, String type, byte[] file) {
        r.type = type;
        r.headers.put("Accept-Ranges", "bytes");
        r.headers.put("ETag", "\"" + Integer.toHexString(Arrays.hashCode(file)) + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long from, to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, file.length - Long.parseLong(m.group(2)));
                to = file.length - 1;
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(m.group(2)), file.length - 1);
            }
            if (from >= file.length || from > to) {
                r.status = 416;
                r.headers.put("Content-Range", "bytes */" + file.length);
                r.body = new byte[0];
                return r;
            }
            r.status = 206;
            r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            r.body = Arrays.copyOfRange(file, (int) from, (int) to + 1);
            return r;
        }
        r.body = file;
        return r;
    }

    // ---- pieces ----

    private Response tracks(List<ServerData.Track> list, ServerData.User user, String base, boolean library) {
        List<Object> items = new ArrayList<>();
        for (ServerData.Track t : list) items.add(track(t, user, base, library));
        Map<String, Object> o = ok();
        o.put("count", items.size());
        o.put("tracks", items);
        return json(o);
    }

    private Map<String, Object> track(ServerData.Track t, ServerData.User user, String base, boolean library) {
        ServerData.Album al = data.albums.get(t.pcode);
        ServerData.Artist ar = data.artists.get(al.acode);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("code", t.code);
        o.put("title", t.title);
        o.put("pcode", t.pcode);
        o.put("ptitle", al.title);
        o.put("acode", ar.code);
        o.put("aname", ar.name);
        o.put("ayomi", ar.nameForSort);
        o.put("articles_exist", articleOf(t.pcode) ? "t" : "f");
        o.put("shown_in_app", "t");
        o.put("clipped", user != null && user.clipped.contains(t.code) ? "t" : "f");
        o.put("track_num", t.trackNum);
        o.put("disc_num", String.valueOf(t.discNum));
        o.put("num_in_package", t.numInPackage);
        o.put("duration", t.seconds);
        o.put("jacket_path", base + "art/album/" + t.pcode + ".png");
        o.put("album_price", al.price);
        // These format, bit-depth and frequency fields only label the track. No MP3 or FLAC file
        // exists here: the track file is always WAV.
        o.put("streamable_formats", al.hires ? "flac" : "mp3,flac");
        o.put("bit_depth", al.hires ? 24 : 16);
        o.put("freq", al.hires ? 96000 : 44100);
        o.put("permitted_format", al.hires ? "flac" : "flac,mp3");
        if (t.weeklyFree) o.put("possible_formats_when_free", "mp3,flac");
        if (!al.attachments.isEmpty()) o.put("attachment", String.valueOf(al.attachments.size()));
        if (library && user != null && user.library.containsKey(t.code)) {
            o.put("purchased_format", al.hires ? "flac" : "flac,mp3");
            o.put("purchase_date", user.library.get(t.code));
        }
        return o;
    }

    private boolean articleOf(int pcode) {
        for (ServerData.Article a : data.articles.values()) if (a.pcode == pcode) return true;
        return false;
    }

    private boolean artistHasArticles(int acode) {
        for (ServerData.Article a : data.articles.values()) if (a.acode == acode) return true;
        return false;
    }

    private static boolean ownsTrackOf(ServerData.User user, ServerData.Album al) {
        for (String c : al.trackCodes) if (user.library.containsKey(c)) return true;
        return false;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("result", "OK");
        return o;
    }

    private static Map<String, Object> auth(boolean result, String remains, String description) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("result", result ? "OK" : "NG");
        if (remains != null) o.put("remains", remains);
        o.put("description", description);
        return o;
    }

    private static Response needUser() {
        return json(auth(false, null, "login required"));
    }

    /** A small HTML page with a title and one paragraph. */
    private static Response page(Response r, String title, String text) {
        r.type = "text/html; charset=utf-8";
        r.body = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>\n").getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Response notFound() {
        Response r = new Response();
        r.status = 404;
        r.type = "text/plain; charset=utf-8";
        r.body = "not found".getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Response signedIn(Response r, String token) {
        r.headers.put("Set-Cookie", "app_token=" + token + "; Path=/");
        return r;
    }

    private static Response json(Map<String, Object> o) {
        Response r = new Response();
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        r.body = sb.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, e.getKey());
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object e : (List<Object>) v) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, e);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    /** Percent-decoding of one path segment ('+' stays a plus). */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static List<String> codes(String joined) {
        List<String> list = new ArrayList<>();
        for (String c : joined.split(",")) if (!c.trim().isEmpty()) list.add(c.trim());
        return list;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The app_token value from the Cookie header(s) ("a=1; b=2" or "a=1,b=2"), or "". */
    private static String cookieToken(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        String token = "";
        if (headers != null) {
            for (String h : headers) {
                for (String c : h.split("[;,]")) {
                    String t = c.trim();
                    if (t.startsWith("app_token=")) token = unquote(t.substring("app_token=".length()));
                }
            }
        }
        return token;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + host + "/";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
