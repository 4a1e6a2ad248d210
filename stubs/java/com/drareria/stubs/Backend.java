/*
 * Stand-in for the app's server, which can't be had here. It is a small working replacement built
 * on the JDK's com.sun.net.httpserver and Gson, bound to 127.0.0.1 at the port given at start,
 * with all state in memory. It serves every path of ApiService under /api/, plus AddNewClient.php
 * and AddNewStyle.php (posted by hand by PostAddNewClient and PostAddNewStyle) and the images it
 * hands out (/api/images/<id>.png|jpg: decoded client/style photos and generated product images).
 *
 * It runs sign-up, verification codes, logins with session tokens and unique login ids, the
 * business access code, temporary passwords (new coworkers, password resets), clients, styles,
 * products, coworkers, business and user details, and notifications made from those events.
 * No mail leaves it: every mail is written to its log (System.out, prefix "[mail] ") and kept in
 * mails(). Billing is not served: every business answers unpaid (premium "0"), no endpoint sets
 * premium, and adding clients or styles answers "notpremium" for an unpaid business. Only test
 * code may mark a business paid, by writing the public field (business.premium = "1").
 *
 * Request and reply shapes follow the app's callers (the DTOs and the screens that read them).
 */
package com.drareria.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class Backend {

    // ---- test-visible state -------------------------------------------------------------------

    public static final class Business {
        public final String id;
        public volatile String name, address, city, province, country;
        public volatile boolean independent;
        public final String accessCode;
        /** "0" unpaid. No endpoint changes it; only test code may set "1". */
        public volatile String premium = "0";
        /** Newest first. */
        public final List<Notice> notifications = new CopyOnWriteArrayList<>();

        Business(String id, String accessCode) { this.id = id; this.accessCode = accessCode; }
    }

    public static final class User {
        public final String id, businessId;
        public volatile String firstname, lastname, email, phone, password, userType, preferredLanguage;
        /** True while the password is a mailed temporary one (new coworker, password reset). */
        public volatile boolean tempPassword;
        public volatile boolean verified;
        public volatile String verificationCode;

        User(String id, String businessId) { this.id = id; this.businessId = businessId; }

        String fullName() { return firstname + " " + lastname; }
    }

    public static final class Session {
        public final String token, loginId, userId;
        /** Set once checkaccesscode.php accepts the business code in this session (coworkers need it). */
        public volatile boolean accessCodeOk;

        Session(String token, String loginId, String userId) { this.token = token; this.loginId = loginId; this.userId = userId; }
    }

    public static final class Client {
        public final String id, businessId, addedById, addedBy;
        public volatile String firstname, lastname, email, phone;

        Client(String id, String businessId, String addedById, String addedBy) {
            this.id = id; this.businessId = businessId; this.addedById = addedById; this.addedBy = addedBy;
        }
    }

    public static final class Style {
        public final String id, clientId, businessId, date, notes, addedById, addedBy;
        /** Image file names (keys of images): the full photos and their low-quality copies. */
        public final List<String> images = new ArrayList<>(), thumbs = new ArrayList<>();
        public final List<String> products = new ArrayList<>();

        Style(String id, String clientId, String businessId, String date, String notes, String addedById, String addedBy) {
            this.id = id; this.clientId = clientId; this.businessId = businessId; this.date = date;
            this.notes = notes; this.addedById = addedById; this.addedBy = addedBy;
        }
    }

    public static final class Product {
        public final String id, name, image;

        Product(String id, String name, String image) { this.id = id; this.name = name; this.image = image; }
    }

    public static final class Notice {
        public final String text, datetime;

        Notice(String text, String datetime) { this.text = text; this.datetime = datetime; }
    }

    public final Map<String, Business> businesses = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** By session token. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<String, Client> clients = new ConcurrentHashMap<>();
    public final Map<String, Style> styles = new ConcurrentHashMap<>();
    public final Map<String, Product> products = new ConcurrentHashMap<>();
    /** Served bytes by file name, e.g. "k3j...x.png" at baseUrl() + "images/k3j...x.png". */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();

    // ---- server ---------------------------------------------------------------------------------

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();
    /** The app reads notification times as UTC in this pattern (Notificationitem). */
    private static final DateTimeFormatter WHEN =
            DateTimeFormatter.ofPattern("yyyy MMM dd hh:mm a", Locale.US).withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<String> mails = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private int nextId = 1;

    private Backend(HttpServer server, ExecutorService pool) { this.server = server; this.pool = pool; }

    /** Starts the stand-in on 127.0.0.1; port 0 picks any free port. */
    public static Backend start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        Backend b = new Backend(server, pool);
        b.seedProducts();
        server.createContext("/api/", b::handle);
        server.setExecutor(pool);
        server.start();
        return b;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Every mail sent, in order, as "to <email>: <text>". */
    public List<String> mails() { return new ArrayList<>(mails); }

    /** Text of the newest mail to that address (case-insensitive), or null. */
    public String lastMail(String email) {
        String prefix = "to " + email.trim().toLowerCase(Locale.ROOT) + ": ";
        for (int i = mails.size() - 1; i >= 0; i--) {
            String m = mails.get(i);
            if (m.toLowerCase(Locale.ROOT).startsWith(prefix)) return m.substring(prefix.length());
        }
        return null;
    }

    /** Port from args[0] (default 8080); prints the base URL and runs until killed. */
    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.baseUrl());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            b.stop();
        }
    }

    // ---- routing --------------------------------------------------------------------------------

    /** Path -> HTTP method, as ApiService, PostAddNewClient and PostAddNewStyle call them. */
    private static final Map<String, String> METHODS = new HashMap<>();
    /** Callable without a session. */
    private static final Set<String> OPEN = Set.of("login.php", "signup.php", "checkbusinessemailexistence.php",
            "forgotpassword.php", "checkinternet.php");
    /** Need a session only: allowed before verification and before the access code check. */
    private static final Set<String> SESSION_ONLY = Set.of("startuplogin.php", "verifyaccount.php",
            "sendverificationcode.php", "logout.php", "checkaccesscode.php");
    private static final Set<String> ADMIN_ONLY = Set.of("getcoworkerdetails.php", "addnewcoworker.php",
            "updatecoworker.php", "deletecoworker.php", "updatebusinessname.php", "updatebusinessaddress.php");

    static {
        for (String p : new String[]{"login.php", "signup.php", "verifyaccount.php", "deleteclient.php",
                "deletecoworker.php", "updatecoworker.php", "changetemppassword.php", "forgotpassword.php",
                "updateUserFirstLastName.php", "updateUserEmail.php", "UpdateUserPassword.php", "addnewcoworker.php",
                "deletestyle.php", "AddNewClient.php", "AddNewStyle.php"}) METHODS.put(p, "POST");
        for (String p : new String[]{"getclientlist.php", "getproducts.php", "startuplogin.php", "getclient.php",
                "checkinternet.php", "checkaccesscode.php", "checkbusinessemailexistence.php", "logout.php",
                "getuserdetails.php", "getbusinessdetails.php", "getcoworkerdetails.php", "updatebusinessname.php",
                "updatebusinessaddress.php", "getimages.php", "sendverificationcode.php", "getnotifications.php"})
            METHODS.put(p, "GET");
    }

    private static final class Req {
        final String method, body;
        final Map<String, String> query;
        final com.sun.net.httpserver.Headers headers;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            query = parseQuery(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        }

        String q(String k) { return query.get(k); }

        /** The body as a JSON object; empty when absent, null when it is not a JSON object. */
        JsonObject json() {
            try {
                JsonObject o = body.isBlank() ? null : GSON.fromJson(body, JsonObject.class);
                return o == null ? new JsonObject() : o;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    private static final class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) { this.code = code; this.body = body; }
    }

    private static Reply reply(int code, Object... kv) { return new Reply(code, obj(kv)); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void handle(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            if (name.startsWith("images/")) {
                serveImage(ex, name.substring("images/".length()));
                return;
            }
            Req r = new Req(ex);
            Reply rep;
            try {
                synchronized (lock) { rep = route(name, r); }
            } catch (RuntimeException e) {
                e.printStackTrace();
                rep = reply(500, "error", "Internal Server Error");
            }
            byte[] out = GSON.toJson(rep.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(rep.code, out.length);
            ex.getResponseBody().write(out);
        } catch (IOException e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String file) throws IOException {
        byte[] bytes = images.get(file);
        if (bytes == null || !"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", file.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private Reply route(String name, Req r) {
        String method = METHODS.get(name);
        if (method == null) return reply(404, "error", "Not Found");
        if (!method.equals(r.method)) return reply(405, "error", "Method Not Allowed");
        if (name.equals("AddNewClient.php") || name.equals("AddNewStyle.php")) return upload(name, r);

        Session s = null;
        User u = null;
        if (!OPEN.contains(name)) {
            s = auth(r);
            if (s == null) return reply(401, "error", "unauth");
            u = users.get(s.userId);
            if (!SESSION_ONLY.contains(name)) {
                if (!u.verified) return reply(403, "error", "notverified");
                if (!isAdmin(u) && !s.accessCodeOk) return reply(401, "error", "accesscoderequired");
                if (ADMIN_ONLY.contains(name) && !isAdmin(u)) return reply(403, "error", "notadmin");
            }
        }
        if (r.json() == null) return reply(400, "error", "Bad JSON");
        switch (name) {
            case "checkinternet.php": return new Reply(200, "ok");
            case "checkbusinessemailexistence.php": return checkEmail(r.q("email_address"));
            case "signup.php": return signup(r.json());
            case "login.php": return login(r.json());
            case "forgotpassword.php": return forgotPassword(r.q("email"));
            case "startuplogin.php": return startupLogin(s, u, r.q("business_id_url"));
            case "verifyaccount.php": return verifyAccount(u, r.q("verificationcode"));
            case "sendverificationcode.php": return sendVerificationCode(u);
            case "logout.php":
                sessions.remove(s.token);
                return reply(200, "success", "Record deleted successfully");
            case "checkaccesscode.php": {
                String code = r.q("access_code");
                if (code == null || !code.trim().equalsIgnoreCase(businesses.get(u.businessId).accessCode))
                    return reply(409, "error", "Wrong Access Code");
                s.accessCodeOk = true;
                return reply(200, "success", "Access code verified");
            }
            case "changetemppassword.php": return changeTempPassword(u, r.json());
            case "getuserdetails.php": return new Reply(200, obj("staff_firstname", u.firstname, "staff_lastname", u.lastname,
                    "staff_email", u.email, "staff_usertype", u.userType, "preferred_language", u.preferredLanguage,
                    "premium", "1".equals(businesses.get(u.businessId).premium) ? 1 : 0));
            case "updateUserFirstLastName.php": return updateUserName(u, r.json());
            case "updateUserEmail.php": return updateUserEmail(u, r.json());
            case "UpdateUserPassword.php": return updateUserPassword(u, r.json());
            case "getbusinessdetails.php": {
                Business b = businesses.get(u.businessId);
                return new Reply(200, obj("businessname", b.name, "businessaddress", b.address, "businesscity", b.city,
                        "businessprovince", b.province, "businesscountry", b.country));
            }
            case "updatebusinessname.php": return updateBusinessName(u, r.q("business_name"));
            case "updatebusinessaddress.php": return updateBusinessAddress(u, r);
            case "getcoworkerdetails.php": return coworkerDetails(u);
            case "addnewcoworker.php": return addCoworker(u, r.json());
            case "updatecoworker.php": return updateCoworker(u, r.json());
            case "deletecoworker.php": return deleteCoworker(u, r.json());
            case "getproducts.php": return new Reply(200, products.values().stream().sorted(byId(p -> p.id))
                    .map(p -> obj("product_id", p.id, "product_image_url", baseUrl() + "images/" + p.image,
                            "product_name", p.name)).collect(Collectors.toList()));
            case "getclientlist.php": return clientList(u);
            case "getclient.php": return getClient(u, r.q("client_id"), r.q("business_id_url"));
            case "deleteclient.php": return deleteClient(u, r.q("client_id"));
            case "getimages.php": return getImages(u, r.q("style_id"), r.q("business_id"));
            case "deletestyle.php": return deleteStyle(u, r.q("style_id"));
            case "getnotifications.php": return new Reply(200, businesses.get(u.businessId).notifications.stream()
                    .map(n -> obj("notificationtext", n.text, "datetime", n.datetime)).collect(Collectors.toList()));
            default: return reply(404, "error", "Not Found");
        }
    }

    /** The session named by "Authorization: Bearer <token>" whose login id matches the "uniqueloginid" header. */
    private Session auth(Req r) {
        String h = r.headers.getFirst("Authorization");
        if (h == null || !h.startsWith("Bearer ")) return null;
        Session s = sessions.get(h.substring("Bearer ".length()).trim());
        if (s == null || !s.loginId.equals(r.headers.getFirst("uniqueloginid"))) return null;
        return users.containsKey(s.userId) ? s : null;
    }

    private static boolean isAdmin(User u) { return "admin".equals(u.userType); }

    // ---- accounts -------------------------------------------------------------------------------

    private Reply checkEmail(String email) {
        if (!validEmail(email)) return reply(400, "error", "Invalid Email");
        if (userByEmail(email) != null) return reply(409, "error", "alreadyinuse");
        return reply(200, "success", "Email available");
    }

    private Reply signup(JsonObject o) {
        String first = str(o, "firstname"), last = str(o, "lastname"), email = str(o, "email"),
                password = str(o, "adminpassword");
        boolean independent = o.has("independentworker") && o.get("independentworker").isJsonPrimitive()
                && o.get("independentworker").getAsBoolean();
        String businessName = str(o, "businessname");
        if (blank(businessName) && independent && !blank(first) && !blank(last)) businessName = first.trim() + " " + last.trim();
        if (blank(first) || blank(last) || blank(password) || blank(businessName) || !validEmail(email))
            return new Reply(400, obj("status", "invalid"));
        if (userByEmail(email) != null) return reply(409, "error", "alreadyinuse");

        Business b = new Business(id(), randomCode(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"));
        b.name = businessName.trim();
        b.independent = independent;
        b.address = orEmpty(str(o, "addressline"));
        b.city = orEmpty(str(o, "city"));
        b.province = orEmpty(str(o, "province"));
        b.country = orEmpty(str(o, "country"));
        businesses.put(b.id, b);

        User u = new User(id(), b.id);
        u.firstname = first.trim();
        u.lastname = last.trim();
        u.email = email.trim();
        u.phone = orEmpty(str(o, "phone"));
        u.password = password;
        u.userType = "admin";
        u.preferredLanguage = blank(str(o, "preferredlanguage")) ? "en" : str(o, "preferredlanguage");
        u.verified = false;
        u.verificationCode = randomCode(6, "0123456789");
        users.put(u.id, u);

        mail(u.email, "Welcome to " + b.name + ". Verification code: " + u.verificationCode
                + ". Access code: " + b.accessCode);
        return new Reply(200, userDetail("success", u, newSession(u)));
    }

    private Reply login(JsonObject o) {
        String email = str(o, "useremail"), password = str(o, "password");
        User u = email == null ? null : userByEmail(email);
        // No such account: 401; a known account with the wrong password: the status word "unauth"
        if (u == null) return new Reply(401, obj("error", "unauth"));
        if (password == null || !password.equals(u.password)) return new Reply(200, obj("status", "unauth"));
        String status = !u.verified ? "notverified" : u.tempPassword ? "temppassword" : "success";
        return new Reply(200, userDetail(status, u, newSession(u)));
    }

    private Reply startupLogin(Session s, User u, String businessId) {
        if (businessId != null && !businessId.equals(u.businessId)) return new Reply(200, obj("status", "unauth"));
        String status = !u.verified ? "notverified" : u.tempPassword ? "temppassword" : "success";
        return new Reply(200, userDetail(status, u, s));
    }

    /** The LoggedInUserDetail reply. */
    private Map<String, Object> userDetail(String status, User u, Session s) {
        Business b = businesses.get(u.businessId);
        return obj("status", status, "userEmail", u.email, "staff_id", u.id, "userType", u.userType,
                "uniqueloginid", s.loginId, "preferredLanguage", u.preferredLanguage, "sessiontoken", s.token,
                "verified", u.verified ? "1" : "0", "business_name", b.name, "business_id", b.id, "premium", b.premium);
    }

    private Session newSession(User u) {
        Session s = new Session(randomCode(40, "0123456789abcdef"), randomCode(24, "0123456789abcdef"), u.id);
        sessions.put(s.token, s);
        return s;
    }

    private Reply verifyAccount(User u, String code) {
        if (u.verified) return reply(200, "message", "Account Verified");
        if (code == null || !code.trim().equals(u.verificationCode)) return reply(404, "error", "Wrong Verification Code");
        u.verified = true;
        u.verificationCode = null;
        return reply(200, "message", "Account Verified");
    }

    private Reply sendVerificationCode(User u) {
        if (u.verified) return reply(409, "success", "Account already verified");
        u.verificationCode = randomCode(6, "0123456789");
        mail(u.email, "Verification code: " + u.verificationCode);
        return reply(200, "success", "Verification code sent");
    }

    private Reply forgotPassword(String email) {
        User u = email == null ? null : userByEmail(email);
        if (u == null) return reply(404, "error", "Email Not Found");
        u.password = tempPassword();
        u.tempPassword = true;
        mail(u.email, "Password reset for " + businesses.get(u.businessId).name + ". Temporary password: " + u.password);
        return reply(200, "success", "reset password email sent");
    }

    private Reply changeTempPassword(User u, JsonObject o) {
        String p = str(o, "password");
        if (!u.tempPassword) return reply(409, "success", "No temporary password to change");
        if (blank(p)) return reply(400, "success", "Password required");
        u.password = p;
        u.tempPassword = false;
        return reply(200, "success", "Record updated successfully");
    }

    private Reply updateUserName(User u, JsonObject o) {
        String f = str(o, "firstname"), l = str(o, "lastname");
        if (blank(f) || blank(l)) return reply(400, "success", "Name required");
        u.firstname = f.trim();
        u.lastname = l.trim();
        return reply(201, "success", "Record updated successfully");
    }

    private Reply updateUserEmail(User u, JsonObject o) {
        String e = str(o, "email");
        if (!validEmail(e)) return reply(400, "error", "Invalid Email");
        User other = userByEmail(e);
        if (other != null && other != u) return reply(409, "error", "alreadyinuse");
        u.email = e.trim();
        return reply(201, "success", "Record updated successfully");
    }

    private Reply updateUserPassword(User u, JsonObject o) {
        String old = str(o, "oldPassword"), nw = str(o, "newPassword");
        if (old == null || !old.equals(u.password)) return reply(400, "success", "Old Password didnot match");
        if (blank(nw)) return reply(400, "success", "Password required");
        u.password = nw;
        u.tempPassword = false;
        return reply(201, "success", "Record updated successfully");
    }

    // ---- business and coworkers ---------------------------------------------------------------

    private Reply updateBusinessName(User u, String name) {
        if (blank(name)) return reply(400, "success", "Business name required");
        Business b = businesses.get(u.businessId);
        b.name = name.trim();
        notify(b, "Business name changed to " + b.name + " by " + u.fullName());
        return reply(200, "success", "Record updated successfully");
    }

    private Reply updateBusinessAddress(User u, Req r) {
        String a = r.q("street_address"), c = r.q("city"), p = r.q("province"), n = r.q("country");
        if (blank(a) || blank(c) || blank(p) || blank(n)) return reply(400, "success", "Address required");
        Business b = businesses.get(u.businessId);
        b.address = a.trim();
        b.city = c.trim();
        b.province = p.trim();
        b.country = n.trim();
        notify(b, "Business address changed by " + u.fullName());
        return reply(200, "success", "Record updated successfully");
    }

    private Reply coworkerDetails(User admin) {
        Business b = businesses.get(admin.businessId);
        List<Map<String, Object>> list = users.values().stream()
                .filter(x -> x.businessId.equals(b.id) && !isAdmin(x)).sorted(byId(x -> x.id))
                .map(x -> obj("accesscode", b.accessCode, "email", x.email, "firstname", x.firstname,
                        "lastname", x.lastname, "userid", x.id, "usertype", x.userType))
                .collect(Collectors.toList());
        return new Reply(200, obj("accesscode", b.accessCode, "adminemail", admin.email,
                "adminfirstname", admin.firstname, "adminlastname", admin.lastname, "coworkers", list));
    }

    private Reply addCoworker(User admin, JsonObject o) {
        String f = str(o, "firstname"), l = str(o, "lastname"), e = str(o, "email");
        if (blank(f) || blank(l) || !validEmail(e)) return reply(400, "error", "Invalid Coworker");
        if (userByEmail(e) != null) return reply(409, "error", "alreadyinuse");
        Business b = businesses.get(admin.businessId);
        User c = new User(id(), b.id);
        c.firstname = f.trim();
        c.lastname = l.trim();
        c.email = e.trim();
        c.phone = "";
        c.userType = "coworker";
        c.preferredLanguage = admin.preferredLanguage;
        c.verified = true;
        c.password = tempPassword();
        c.tempPassword = true;
        users.put(c.id, c);
        mail(c.email, "You have been added to " + b.name + " by " + admin.fullName() + ". Temporary password: "
                + c.password + ". Access code: " + b.accessCode);
        notify(b, "Coworker " + c.fullName() + " added by " + admin.fullName());
        return reply(201, "success", "Record added successfully");
    }

    private User coworkerOf(User admin, JsonObject o) {
        User c = users.get(orEmpty(str(o, "userid")));
        return c != null && c.businessId.equals(admin.businessId) && !isAdmin(c) ? c : null;
    }

    private Reply updateCoworker(User admin, JsonObject o) {
        User c = coworkerOf(admin, o);
        if (c == null) return reply(404, "error", "User Not Found");
        String f = str(o, "firstname"), l = str(o, "lastname"), e = str(o, "email");
        if (blank(f) || blank(l)) return reply(400, "error", "Invalid Coworker");
        if (e != null && !e.equals("NaN")) {  // "NaN" means the email is unchanged
            if (!validEmail(e)) return reply(400, "error", "Invalid Email");
            User other = userByEmail(e);
            if (other != null && other != c) return reply(409, "error", "alreadyinuse");
            c.email = e.trim();
        }
        c.firstname = f.trim();
        c.lastname = l.trim();
        notify(businesses.get(admin.businessId), "Coworker " + c.fullName() + " updated by " + admin.fullName());
        return reply(201, "success", "Record updated successfully");
    }

    private Reply deleteCoworker(User admin, JsonObject o) {
        User c = coworkerOf(admin, o);
        if (c == null) return reply(404, "error", "User Not Found");
        users.remove(c.id);
        sessions.values().removeIf(x -> x.userId.equals(c.id));
        notify(businesses.get(admin.businessId), "Coworker " + c.fullName() + " removed by " + admin.fullName());
        return reply(201, "success", "Record deleted successfully");
    }

    // ---- clients, styles, images ------------------------------------------------------------

    private Reply clientList(User u) {
        return new Reply(200, clients.values().stream().filter(c -> c.businessId.equals(u.businessId))
                .sorted(byId((Client c) -> c.id).reversed())
                .map(c -> obj("client_firstname", c.firstname, "client_lastname", c.lastname, "client_email", c.email,
                        "client_phonenumber", c.phone, "client_id", c.id, "client_added_by", c.addedBy))
                .collect(Collectors.toList()));
    }

    private Reply getClient(User u, String clientId, String businessId) {
        if (businessId != null && !businessId.equals(u.businessId)) return reply(403, "error", "Wrong Business");
        Client c = clients.get(orEmpty(clientId));
        // A client that does not exist (any more) comes back without a first name and without data.
        if (c == null || !c.businessId.equals(u.businessId)) return new Reply(200, obj());
        List<Map<String, Object>> data = styles.values().stream().filter(s -> s.clientId.equals(c.id))
                .sorted(byId((Style s) -> s.id).reversed())
                .map(s -> obj("style_id", s.id, "date", s.date, "notes", s.notes, "added_by", s.addedBy,
                        "images", urls(s.thumbs.isEmpty() ? s.images : s.thumbs)))
                .collect(Collectors.toList());
        return new Reply(200, obj("client_firstname", c.firstname, "client_lastname", c.lastname,
                "client_email", c.email, "client_phonenumber", c.phone, "data", data.isEmpty() ? null : data));
    }

    private Reply deleteClient(User u, String clientId) {
        Client c = clients.get(orEmpty(clientId));
        if (c == null || !c.businessId.equals(u.businessId)) return reply(404, "error", "Client Not Found");
        for (Style s : new ArrayList<>(styles.values())) if (s.clientId.equals(c.id)) removeStyle(s);
        clients.remove(c.id);
        notify(businesses.get(u.businessId), "Client " + c.firstname + " " + c.lastname + " deleted by " + u.fullName());
        return reply(201, "success", "Record deleted successfully");
    }

    private Reply getImages(User u, String styleId, String businessId) {
        if (businessId != null && !businessId.equals(u.businessId)) return reply(403, "error", "Wrong Business");
        Style s = styles.get(orEmpty(styleId));
        if (s == null || !s.businessId.equals(u.businessId)) return reply(404, "error", "Style Not Found");
        return new Reply(200, urls(s.images));
    }

    private Reply deleteStyle(User u, String styleId) {
        Style s = styles.get(orEmpty(styleId));
        if (s == null || !s.businessId.equals(u.businessId)) return reply(404, "error", "Style Not Found");
        removeStyle(s);
        Client c = clients.get(s.clientId);
        notify(businesses.get(u.businessId), "Style of " + (c == null ? "a client" : c.firstname + " " + c.lastname)
                + " deleted by " + u.fullName());
        return reply(201, "success", "Record deleted successfully");
    }

    private void removeStyle(Style s) {
        styles.remove(s.id);
        s.images.forEach(images::remove);
        s.thumbs.forEach(images::remove);
    }

    private List<String> urls(List<String> files) {
        return files.stream().map(f -> baseUrl() + "images/" + f).collect(Collectors.toList());
    }

    /**
     * AddNewClient.php and AddNewStyle.php are read by hand (PostAddNewClient, PostAddNewStyle) from
     * the reply body of a 2xx answer only, so their refusals are status words at 200:
     * "unauth", "notverified", "notpremium". A request carrying no Authorization header at all (as
     * DataWorker sends) has no session to name a business and gets 401.
     */
    private Reply upload(String name, Req r) {
        if (r.headers.getFirst("Authorization") == null) return new Reply(401, obj("status", "unauth"));
        Session s = auth(r);
        User u = s == null ? null : users.get(s.userId);
        if (u == null || (!isAdmin(u) && !s.accessCodeOk)
                || (r.q("business_id") != null && !r.q("business_id").equals(u.businessId))
                || (r.q("staff_id") != null && !r.q("staff_id").equals(u.id)))
            return new Reply(200, obj("status", "unauth"));
        if (!u.verified) return new Reply(200, obj("status", "notverified"));
        Business b = businesses.get(u.businessId);
        if (!"1".equals(b.premium)) return new Reply(200, obj("status", "notpremium"));

        JsonObject o = r.json();
        if (o == null) return new Reply(400, obj("status", "invalid"));
        JsonObject data = o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : new JsonObject();
        // DataWorker sends the fields as "textFields": first name, last name, email, phone, notes
        if (o.has("textFields") && o.get("textFields").isJsonArray()) {
            String[] keys = {"firstName", "lastName", "emailAddress", "phoneNumber", "notes"};
            JsonArray fields = o.getAsJsonArray("textFields");
            for (int i = 0; i < Math.min(keys.length, fields.size()); i++) data.add(keys[i], fields.get(i));
        }
        List<byte[]> full = decodeImages(o.get("bitmaps")), small = decodeImages(o.get("metadatabitmaps"));
        if (full == null || small == null || full.size() > 4 || small.size() > 4)
            return new Reply(400, obj("status", "badimages"));

        if (name.equals("AddNewClient.php")) {
            String f = str(data, "firstName"), l = str(data, "lastName");
            if (blank(f) || blank(l)) return new Reply(400, obj("status", "invalid"));
            Client c = new Client(id(), b.id, u.id, u.fullName());
            c.firstname = f.trim();
            c.lastname = l.trim();
            c.email = orEmpty(str(data, "emailAddress")).trim();
            c.phone = orEmpty(str(data, "phoneNumber")).trim();
            clients.put(c.id, c);
            String notes = orEmpty(str(data, "notes"));
            if (!full.isEmpty() || !notes.isBlank()) addStyle(c, u, notes, full, small, List.of());
            notify(b, "Client " + c.firstname + " " + c.lastname + " added by " + u.fullName());
            return new Reply(200, obj("status", "success", "client_id", c.id, "client_firstname", c.firstname,
                    "client_lastname", c.lastname, "client_email", c.email, "client_phone", c.phone));
        }
        Client c = clients.get(orEmpty(r.q("client_id")));
        if (c == null || !c.businessId.equals(b.id)) return new Reply(404, obj("status", "notfound"));
        if (full.isEmpty()) return new Reply(400, obj("status", "noimage"));
        // "products" comes as a list's text, e.g. "[1, 3]"
        List<String> chosen = Arrays.stream(orEmpty(r.q("products")).replaceAll("[\\[\\]]", "").split(","))
                .map(String::trim).filter(products::containsKey).collect(Collectors.toList());
        Style st = addStyle(c, u, orEmpty(str(data, "notes")), full, small, chosen);
        notify(b, "New style added for " + c.firstname + " " + c.lastname + " by " + u.fullName());
        return new Reply(200, obj("status", "success", "client_id", c.id, "style_id", st.id));
    }

    private Style addStyle(Client c, User u, String notes, List<byte[]> full, List<byte[]> small, List<String> chosen) {
        Style s = new Style(id(), c.id, c.businessId, WHEN.format(Instant.now()), notes, u.id, u.fullName());
        for (byte[] img : full) s.images.add(storeImage(img));
        for (byte[] img : small) s.thumbs.add(storeImage(img));
        s.products.addAll(chosen);
        styles.put(s.id, s);
        return s;
    }

    /** Base64 (line breaks allowed) PNG or JPEG images; null if one is not an image. */
    private static List<byte[]> decodeImages(JsonElement e) {
        List<byte[]> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (!e.isJsonArray()) return null;
        for (JsonElement x : (JsonArray) e) {
            if (!x.isJsonPrimitive()) return null;
            byte[] b;
            try {
                b = Base64.getMimeDecoder().decode(x.getAsString());
            } catch (IllegalArgumentException ex) {
                return null;
            }
            if (ext(b) == null) return null;
            out.add(b);
        }
        return out;
    }

    private static String ext(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return ".png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) return ".jpg";
        return null;
    }

    private String storeImage(byte[] bytes) {
        String file = randomCode(20, "0123456789abcdefghijklmnopqrstuvwxyz") + ext(bytes);
        images.put(file, bytes);
        return file;
    }

    private void seedProducts() {
        String[] names = {"Shampoo", "Conditioner", "Styling Gel", "Hair Spray"};
        Color[] colours = {new Color(0x3F51B5), new Color(0x009688), new Color(0xFF9800), new Color(0xE91E63)};
        for (int i = 0; i < names.length; i++) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, colours[i].getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String pid = String.valueOf(i + 1), file = "product-" + pid + ".png";
            images.put(file, out.toByteArray());
            products.put(pid, new Product(pid, names[i], file));
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    private void mail(String to, String text) {
        String line = "to " + to + ": " + text;
        mails.add(line);
        System.out.println("[mail] " + line);
    }

    private void notify(Business b, String text) { b.notifications.add(0, new Notice(text, WHEN.format(Instant.now()))); }

    private User userByEmail(String email) {
        String e = email.trim();
        for (User u : users.values()) if (u.email.equalsIgnoreCase(e)) return u;
        return null;
    }

    private String id() { return String.valueOf(nextId++); }

    private static <T> Comparator<T> byId(java.util.function.Function<T, String> f) {
        return Comparator.comparingLong(x -> Long.parseLong(f.apply(x)));
    }

    private static String tempPassword() { return randomCode(10, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789"); }

    private static String randomCode(int n, String alphabet) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static final String EMAIL = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";

    private static boolean validEmail(String e) { return e != null && e.trim().matches(EMAIL); }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static String orEmpty(String s) { return s == null ? "" : s; }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** Query values decoded; '+' is kept as a plus (Retrofit sends spaces as %20). */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
