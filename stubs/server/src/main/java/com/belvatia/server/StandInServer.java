/*
 * Part of the backend stand-in (stubs/server), not the real backend: a small HTTP server (JDK
 * HttpServer + Gson) on 127.0.0.1 that answers the app's API from its data file and in-memory
 * state. Envelope {"code":0,"msg":"ok","data":...}; application errors {"code":n,"msg":...} with
 * HTTP 200; /api/ paths need token = md5(device-id + key) or get HTTP 401.
 */
package com.belvatia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    /** One JSON endpoint: returns the envelope's data, or throws Fail. */
    interface Route {
        Object run(Req r) throws Exception;
    }

    /** An application error: HTTP 200 with {"code":code,"msg":msg}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final int NEED_LOGIN = 1002;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final Files files = new Files(store);
    private HttpServer http;
    private ExecutorService pool;
    private boolean verbose;

    public StandInServer() {
        new LiteracyApi(store).register(routes);
        new PractiseApi(store).register(routes);
        new CommonApi(store).register(routes);
        new CourseApi(store).register(routes);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        synchronized (store) {
            store.base = url();
        }
    }

    /** "http://127.0.0.1:<port>", no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    // ---- Test-only calls (not reachable over HTTP) ----

    /** Makes an existing user a member (or not). */
    public void setMember(String uid, boolean vip) {
        synchronized (store) {
            existing(uid).vip = vip;
        }
    }

    /** Gives a user a dictionary trial ticket of freeDays days, counted from today. */
    public void giveDictionaryTicket(String uid, int freeDays) {
        synchronized (store) {
            Store.User u = existing(uid);
            u.ticketDays = freeDays;
            u.ticketDate = LocalDate.now();
        }
    }

    /** The last SMS code sent to phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsOutbox.get(phone);
        }
    }

    /** Makes a user with this phone exist (or finds it) and returns its uid, for the uid header. */
    public String createUser(String phone, String nickname) {
        synchronized (store) {
            return store.createUser(phone, nickname).uid;
        }
    }

    /** The dictionary version the server holds (check_dictionary_resource compares against it). */
    public void setDictionaryVersion(int version) {
        synchronized (store) {
            store.dictionaryVersion = version;
        }
    }

    /** How often an event was recorded: "launch:<channel>", "release:<id>", "event:<id>", "banner_pv:<id>"... */
    public int count(String key) {
        synchronized (store) {
            return store.events.getOrDefault(key, 0);
        }
    }

    private Store.User existing(String uid) {
        Store.User u = store.user(uid);
        if (u == null) throw new IllegalArgumentException("no user " + uid);
        return u;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer();
        s.verbose = true;
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println(s.url());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        int status;
        Object body;
        try {
            Req r = new Req(ex);
            if (r.path.startsWith("/files/") || r.path.startsWith("/appweb/") || r.path.startsWith("/s/")) {
                synchronized (store) {
                    status = files.serve(r, ex);
                }
                log(line + " -> " + status);
                return;
            }
            Route route = routes.get(r.method + " " + r.path);
            if (r.path.startsWith("/api/") && !tokenOk(r)) {
                status = 401;
                body = error(401, "token invalid");
            } else if (route == null) {
                status = 404;
                body = error(404, "not found");
            } else {
                Object data;
                synchronized (store) {
                    data = route.run(r);
                }
                status = 200;
                body = o("code", 0, "msg", "ok", "data", data);
            }
        } catch (Fail f) {
            status = 200;
            body = error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = error(500, "server error: " + e);
        }
        try {
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (verbose) log(line + " -> " + status + " " + GSON.toJson(body).replaceAll("(.{300}).+", "$1..."));
    }

    private void log(String s) {
        if (verbose) System.out.println("[stand-in] " + s);
    }

    private static boolean tokenOk(Req r) {
        String token = r.header("token");
        return !token.isEmpty() && token.equalsIgnoreCase(md5(r.header("device-id") + r.header("key")));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, Object> error(int code, String msg) {
        return o("code", code, "msg", msg);
    }

    /** A JSON object from key, value pairs (null values are left out of the JSON). */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    /** The signed-in user, or Fail(1002) for a guest. */
    static Store.User needUser(Store s, Req r) {
        Store.User u = s.user(r.uid());
        if (u == null) throw new Fail(NEED_LOGIN, "请先登录");
        return u;
    }
}
