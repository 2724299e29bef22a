/*
 * A stand-in for the app's server (http://api.example/api/Sales/<ServiceName>), which can't be had
 * here. It answers the same 28 POST services on loopback with the reply envelope the app's Parser
 * reads, keeps its data in memory (one fresh set per instance, seeded with categories and plans
 * from stubs/server/seed.json, or the file named by the system property "dalralia.seed") and
 * applies the rules the app relies on: accounts, provider profiles, jobs, chat, plans and the
 * code "6" plan gate for providers. Pictures sent as base64 ImageData are kept in memory and
 * served back under /images/, next to a placeholder picture made in code for category icons and
 * picture-less image messages.
 */
package com.dalralia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {

    /**
     * The literal of the app's Constants.KEY_RESPONSECODE.
     */
    public static final String KEY_RESPONSECODE = "ResponseCode";
    private static final int PAGE = 20;
    private static final long HALF_DAY = 12L * 60 * 60 * 1000;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final String host;

    private final List<Cat> categories = new ArrayList<Cat>();
    private final List<Plan> plans = new ArrayList<Plan>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Job> jobs = new ArrayList<Job>();
    private final List<Msg> msgs = new ArrayList<Msg>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    // "me|partner" -> id of the oldest message the last GetAllMessages page gave me
    private final Map<String, Integer> chatCursor = new HashMap<String, Integer>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private final Set<String> transactions = new HashSet<String>();
    private int userSeq = 1, jobSeq = 1, msgSeq = 1, imageSeq = 1;

    static class Cat {
        String id, parent, eng, arb, descEng, descArb;
    }

    static class Plan {
        int id, days, months;
        String eng, arb, price, validityEng, validityArb, androidKey;
    }

    static class User {
        String id, email, password, nameEng = "", nameArb = "", phone = "", phone1 = "", phone2 = "",
                addressEng = "", addressArb = "", businessEng = "", businessArb = "", aboutEng = "", aboutArb = "",
                workingHours = "", categoryId = "", subCategoryId = "", picture = "", deviceToken = "";
        int type;
        double lat, lng;
        boolean permanent;
        long validUpto;
    }

    static class Job {
        int id, state;
        String consumer, provider;
        long created;
        double lat, lng;
        boolean consumerDeleted, providerDeleted;
    }

    static class Msg {
        int id;
        String sender, receiver, text, image, createdOn;
        long created;
        boolean read, deliveredToSender, deliveredToReceiver;
        Set<String> deletedFor = new HashSet<String>();
    }

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        loadSeed();
        images.put("placeholder.png", placeholderPng());
        server.createContext("/", this::handle);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    /**
     * The app appends the service name to this.
     */
    public String baseUrl() {
        return host + "/api/Sales/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void loadSeed() throws IOException {
        String path = System.getProperty("dalralia.seed", "stubs/server/seed.json");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            Cat c = cat(e.getAsJsonObject(), null);
            categories.add(c);
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("SubCategories")) {
                categories.add(cat(s.getAsJsonObject(), c.id));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            JsonObject o = e.getAsJsonObject();
            Plan p = new Plan();
            p.id = (int) num(o, "PlanID");
            p.eng = text(o, "PlanNameEng");
            p.arb = text(o, "PlanNameArb");
            p.price = text(o, "PlanPrice");
            p.validityEng = text(o, "ValidityEng");
            p.validityArb = text(o, "ValidityArb");
            p.days = (int) num(o, "Days");
            p.months = (int) num(o, "Months");
            p.androidKey = text(o, "AndroidKey");
            plans.add(p);
        }
    }

    private static Cat cat(JsonObject o, String parent) {
        Cat c = new Cat();
        c.id = text(o, "ID");
        c.parent = parent;
        c.eng = text(o, "TitleEng");
        c.arb = text(o, "TitleArb");
        c.descEng = text(o, "DescriptionEng");
        c.descArb = text(o, "DescriptionArb");
        return c;
    }

    // ---------------------------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(path.substring("/images/".length()));
                }
                if (image == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
                }
            } else if (path.startsWith("/api/Sales/")) {
                JsonObject in;
                try {
                    in = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    in = new JsonObject();
                }
                JsonObject out;
                try {
                    out = call(path.substring("/api/Sales/".length()), in);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = error("Server error");
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private synchronized JsonObject call(String service, JsonObject in) {
        int lang = num(in, "LanguageID") == 2 ? 2 : 1;
        switch (service) {
            case "CustomerRegistration": return register(in, lang);
            case "CustomerLogin": return login(in, lang);
            case "ForgotPassword": return forgotPassword(in, lang);
            case "ChangePassword": return changePassword(in, lang);
            case "Logout": return logout(in, lang);
            case "UpdateDeviceToken": return updateDeviceToken(in, lang);
            case "Feedback": return feedback(in, lang);
            case "GetCategories": return categories(in, lang, null);
            case "GetSubCategories": return categories(in, lang, id(in, "CategoryId", "CategoryID"));
            case "GetAllProviders": return providers(in, lang, false);
            case "GetAllProvidersByLocation": return providers(in, lang, true);
            case "GetCustomerProfile": return profile(in, lang);
            case "CustomerUpdateProfile": return updateProfile(in, lang);
            case "LocationTracking": return locationTracking(in, lang);
            case "Jobs": return sendJob(in, lang);
            case "GetReceivedJobs": return receivedJobs(in, lang);
            case "GetProviderJobResponse": return providerJobResponse(in, lang);
            case "Getjobs": return myJobs(in, lang);
            case "GetUserJobResponse": return userJobResponse(in, lang);
            case "HistoryDelete": return historyDelete(in, lang);
            case "GetUserListMessages": return conversations(in, lang);
            case "GetAllMessages": return allMessages(in, lang);
            case "GetNewMessages": return newMessages(in, lang);
            case "SendMessage": return sendMessage(in, lang);
            case "MessageDelete": return deleteMessage(in, lang);
            case "GetJobs_MessagesCount": return counts(in);
            case "GetAllPlans": return allPlans(lang);
            case "PlanPurchase": return planPurchase(in, lang);
            default: return error(t(lang, "Unknown service", "خدمة غير معروفة"));
        }
    }

    // -------------------------------------------------------------------------------- envelope

    private static JsonObject reply(String code, String message, JsonArray packet) {
        JsonObject o = new JsonObject();
        o.addProperty(KEY_RESPONSECODE, code);
        o.addProperty("ResponseMessage", message);
        o.add("ResponsePacket", packet);
        return o;
    }

    private static JsonObject success(String message) {
        return reply("0", message, new JsonArray());
    }

    private static JsonObject error(String message) {
        return reply("1", message, new JsonArray());
    }

    /**
     * A list reply: code "0" either way, with the empty text when there are no rows.
     */
    private static JsonObject list(JsonArray rows, int lang, String emptyEng, String emptyArb) {
        return reply("0", rows.size() == 0 ? t(lang, emptyEng, emptyArb) : t(lang, "Success", "تم بنجاح"), rows);
    }

    /**
     * A row from key, value pairs; numbers and booleans stay JSON numbers and booleans.
     */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonArray one(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(row);
        return a;
    }

    private static String t(int lang, String eng, String arb) {
        return lang == 2 ? arb : eng;
    }

    private static String userNotFound(int lang) {
        return t(lang, "User not found", "المستخدم غير موجود");
    }

    // ------------------------------------------------------------------------ reading requests

    /**
     * The first non-empty value of the keys, matched exactly and then ignoring case. 0, "", false
     * and (for ids) "0" count as absent.
     */
    private static String value(JsonObject o, boolean isId, String... keys) {
        for (int pass = 0; pass < 2; pass++) {
            for (String key : keys) {
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    if (pass == 0 ? !e.getKey().equals(key) : !e.getKey().equalsIgnoreCase(key)) {
                        continue;
                    }
                    if (!e.getValue().isJsonPrimitive() || e.getValue().getAsJsonPrimitive().isBoolean()) {
                        continue;
                    }
                    JsonPrimitive p = e.getValue().getAsJsonPrimitive();
                    String s;
                    if (p.isNumber()) {
                        double d = p.getAsDouble();
                        s = d == 0 ? "" : d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
                    } else {
                        s = p.getAsString().trim();
                    }
                    if (!s.isEmpty() && !(isId && s.equals("0"))) {
                        return s;
                    }
                }
            }
        }
        return "";
    }

    private static String id(JsonObject o, String... keys) {
        return value(o, true, keys);
    }

    private static String text(JsonObject o, String... keys) {
        return value(o, false, keys);
    }

    private static double num(JsonObject o, String... keys) {
        try {
            String s = value(o, false, keys);
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsString().equalsIgnoreCase("true");
    }

    private User user(JsonObject in, String... keys) {
        return users.get(id(in, keys));
    }

    // --------------------------------------------------------------------------- shared rules

    private User findByEmail(String email, int type) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email) && (type == 0 || u.type == type)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Records a position the user reported, unless the user fixed a permanent one.
     */
    private static void moveTo(User u, double lat, double lng) {
        if (!u.permanent && (lat != 0 || lng != 0)) {
            u.lat = lat;
            u.lng = lng;
        }
    }

    private static boolean hasPlan(User u) {
        return u.validUpto > System.currentTimeMillis();
    }

    /**
     * Providers need a current plan to see and answer received jobs.
     */
    private static JsonObject planRequired(int lang) {
        return reply("6", t(lang, "Please purchase a plan to receive jobs", "يرجى شراء باقة لاستقبال الطلبات"), new JsonArray());
    }

    private static String either(String first, String second) {
        return first.isEmpty() ? second : first;
    }

    private static String name(User u, int lang) {
        return lang == 2 ? either(u.nameArb, u.nameEng) : either(u.nameEng, u.nameArb);
    }

    /** A user who has sent no picture has none: an empty URL, which the app checks for. */
    private String picture(User u) {
        return u.picture;
    }

    private String placeholder() {
        return host + "/images/placeholder.png";
    }

    private Cat findCat(String id) {
        for (Cat c : categories) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private String catTitle(String id, boolean arb) {
        Cat c = findCat(id);
        return c == null ? "" : arb ? c.arb : c.eng;
    }

    private static String date(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static String validUpto(User u) {
        return u.validUpto == 0 ? "" : date(u.validUpto, "dd MMM yyyy");
    }

    /**
     * Great-circle distance text, or "" when a position is unknown.
     */
    private static String distance(double lat1, double lng1, double lat2, double lng2, int lang) {
        double km = km(lat1, lng1, lat2, lng2);
        return km == Double.MAX_VALUE ? "" : String.format(Locale.US, "%.1f %s", km, t(lang, "km", "كم"));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        if ((lat1 == 0 && lng1 == 0) || (lat2 == 0 && lng2 == 0)) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Keeps a base64 JPEG or PNG and returns its URL, or null if it is not one.
     */
    private String storeImage(String base64) {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String ext = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' ? "png"
                : b.length > 3 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? "jpg" : null;
        if (ext == null) {
            return null;
        }
        String name = "img" + (imageSeq++) + "." + ext;
        images.put(name, b);
        return host + "/images/" + name;
    }

    // -------------------------------------------------------------------------------- account

    private JsonObject register(JsonObject in, int lang) {
        String email = text(in, "EmailID"), password = text(in, "Password");
        int type = (int) num(in, "UserTypeID", "UserType");
        String nameEng = text(in, "NameEng"), nameArb = text(in, "NameArb");
        if (email.isEmpty() || password.isEmpty() || (type != 1 && type != 2) || (nameEng.isEmpty() && nameArb.isEmpty())) {
            return error(t(lang, "Please fill in all required fields", "يرجى تعبئة جميع الحقول المطلوبة"));
        }
        // An email can have one account of each user type.
        if (findByEmail(email, type) != null) {
            return error(t(lang, "This email is already registered", "البريد الإلكتروني مسجل مسبقاً"));
        }
        User u = new User();
        u.id = String.valueOf(userSeq++);
        u.type = type;
        u.email = email;
        u.password = password;
        u.nameEng = nameEng;
        u.nameArb = nameArb;
        u.phone = text(in, "Phone", "PhoneNo");
        moveTo(u, num(in, "Latitude"), num(in, "Longitude"));
        users.put(u.id, u);
        return success(t(lang, "Registered successfully, please log in", "تم التسجيل بنجاح، يرجى تسجيل الدخول"));
    }

    private JsonObject login(JsonObject in, int lang) {
        User u = findByEmail(text(in, "EmailID"), (int) num(in, "UserTypeID", "UserType"));
        if (u == null || !u.password.equals(text(in, "Password"))) {
            return error(t(lang, "Invalid email or password", "البريد الإلكتروني أو كلمة المرور غير صحيحة"));
        }
        String token = text(in, "DeviceToken");
        if (!token.isEmpty()) {
            u.deviceToken = token;
        }
        moveTo(u, num(in, "Latitude"), num(in, "Longitude"));
        JsonObject row = obj("userId", u.id, "userName", name(u, lang), "userToken", UUID.randomUUID().toString(),
                "UserTypeID", u.type, "ProfilePicture", picture(u), "ServiceID", u.categoryId,
                "IsLatLongPermanent", u.permanent, "ValidUpto", validUpto(u));
        return reply("0", t(lang, "Logged in successfully", "تم تسجيل الدخول بنجاح"), one(row));
    }

    private JsonObject forgotPassword(JsonObject in, int lang) {
        if (findByEmail(text(in, "EmailID"), (int) num(in, "UserTypeID", "UserType")) == null) {
            return error(t(lang, "No account found with this email", "لا يوجد حساب بهذا البريد الإلكتروني"));
        }
        return success(t(lang, "Password reset instructions have been sent to your email",
                "تم إرسال تعليمات إعادة تعيين كلمة المرور إلى بريدك الإلكتروني"));
    }

    private JsonObject changePassword(JsonObject in, int lang) {
        User u = user(in, "UserID", "UserId", "userid");
        if (u == null) {
            return error(userNotFound(lang));
        }
        String newPassword = text(in, "NewPassword");
        if (!u.password.equals(text(in, "OldPassword"))) {
            return error(t(lang, "Old password is incorrect", "كلمة المرور القديمة غير صحيحة"));
        }
        if (newPassword.isEmpty()) {
            return error(t(lang, "Please fill in all required fields", "يرجى تعبئة جميع الحقول المطلوبة"));
        }
        u.password = newPassword;
        return success(t(lang, "Password changed successfully", "تم تغيير كلمة المرور بنجاح"));
    }

    private JsonObject logout(JsonObject in, int lang) {
        User u = user(in, "UserID", "UserId", "userid");
        if (u != null) {
            u.deviceToken = "";
        }
        return success(t(lang, "Logged out successfully", "تم تسجيل الخروج بنجاح"));
    }

    private JsonObject updateDeviceToken(JsonObject in, int lang) {
        User u = user(in, "UserID", "UserId", "userid");
        if (u == null) {
            return error(userNotFound(lang));
        }
        String token = text(in, "DeviceToken");
        if (!token.isEmpty()) {
            u.deviceToken = token;
        }
        // The reply carries the token now on record ("" after Logout).
        return reply("0", t(lang, "Success", "تم بنجاح"), one(obj("DeviceToken", u.deviceToken)));
    }

    private JsonObject feedback(JsonObject in, int lang) {
        User u = user(in, "UserID", "UserId", "userid");
        if (u == null) {
            return error(userNotFound(lang));
        }
        String message = text(in, "Message");
        if (message.isEmpty()) {
            return error(t(lang, "Please enter your feedback", "يرجى كتابة ملاحظاتك"));
        }
        JsonObject row = obj("UserID", u.id, "UserName", either(text(in, "UserName"), name(u, lang)),
                "Message", message, "CreatedOn", date(System.currentTimeMillis(), "dd MMM yyyy HH:mm:ss"));
        feedback.add(row);
        return success(t(lang, "Thank you for your feedback", "شكراً لملاحظاتك"));
    }

    // ---------------------------------------------------------------------- catalogue, search

    /**
     * Top-level categories when parent is null, else the sub-categories of parent.
     */
    private JsonObject categories(JsonObject in, int lang, String parent) {
        User u = user(in, "UserID", "UserId", "userid");
        JsonArray rows = new JsonArray();
        int order = 1;
        for (Cat c : categories) {
            if (parent == null ? c.parent != null : !parent.equals(c.parent)) {
                continue;
            }
            Cat top = c.parent == null ? c : findCat(c.parent);
            rows.add(obj("ID", c.id, "TitleEng", c.eng, "TitleArb", c.arb,
                    "DescriptionEng", either(c.descEng, c.eng), "DescriptionArb", either(c.descArb, c.arb),
                    "CategoryIcon", placeholder(), "SubCategoryIcon", placeholder(), "LanguageID", lang,
                    "IsActive", "1", "IsDeleted", "0", "DisplayOrder", String.valueOf(order++),
                    "ISPlanActive", u != null && hasPlan(u) ? "1" : "0", "CategoryId", top.id,
                    "CategoryNameEng", top.eng, "CategoryNameArb", top.arb));
        }
        return parent == null ? list(rows, lang, "No categories found", "لا توجد فئات")
                : list(rows, lang, "No sub-categories found", "لا توجد فئات فرعية");
    }

    /**
     * Providers with a category and sub-category in their profile: those of one sub-category, or
     * those matching SearchTitle; nearest to the given point first.
     */
    private JsonObject providers(JsonObject in, int lang, boolean search) {
        String me = id(in, "userid", "UserID", "UserId");
        final double lat = num(in, "Latitude"), lng = num(in, "Longitude");
        String categoryId = id(in, "CategoryId"), subCategoryId = id(in, "SubCategoryId");
        String query = text(in, "SearchTitle").toLowerCase();
        List<User> found = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.type != 1 || u.categoryId.isEmpty() || u.subCategoryId.isEmpty() || u.id.equals(me)) {
                continue;
            }
            if (search) {
                String words = (u.nameEng + " " + u.nameArb + " " + u.businessEng + " " + u.businessArb + " "
                        + catTitle(u.categoryId, false) + " " + catTitle(u.categoryId, true) + " "
                        + catTitle(u.subCategoryId, false) + " " + catTitle(u.subCategoryId, true)).toLowerCase();
                if (!words.contains(query)) {
                    continue;
                }
            } else if (!u.categoryId.equals(categoryId) || !u.subCategoryId.equals(subCategoryId)) {
                continue;
            }
            found.add(u);
        }
        Collections.sort(found, (a, b) -> Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng)));
        JsonArray rows = new JsonArray();
        for (User u : found) {
            rows.add(obj("ID", u.id, "UserID", u.id, "CategoryId", u.categoryId,
                    "SubCategoryId", u.subCategoryId, "CategoryNameEng", catTitle(u.categoryId, false),
                    "CategoryNameArb", catTitle(u.categoryId, true),
                    "SubCatNameEng", catTitle(u.subCategoryId, false),
                    "SubCatNameArb", catTitle(u.subCategoryId, true), "ProvideNameEng", name(u, 1),
                    "ProvideNameArb", name(u, 2), "EmailID", u.email, "AboutUsEng", either(u.aboutEng, u.aboutArb),
                    "AboutUsArb", either(u.aboutArb, u.aboutEng), "PhoneNo", u.phone,
                    "PhoneNo1", either(u.phone1, u.phone), "PhoneNo2", u.phone2, "LogoPicture", picture(u),
                    "Latitude", u.lat, "Longitude", u.lng, "LanguageID", lang, "OtherCategory", "",
                    "AddressEng", either(u.addressEng, u.addressArb),
                    "AddressArb", either(u.addressArb, u.addressEng),
                    "BusinessName", lang == 2 ? either(u.businessArb, u.businessEng) : either(u.businessEng, u.businessArb),
                    "Status", "Active", "WorkingHours", u.workingHours,
                    "LocationStatus", distance(lat, lng, u.lat, u.lng, lang)));
        }
        return list(rows, lang, "No service providers found", "لا يوجد مزودو خدمة");
    }

    // ------------------------------------------------------------------- profiles, location

    private JsonObject profile(JsonObject in, int lang) {
        User u = user(in, "UserID", "UserId", "userid");
        if (u == null) {
            // Never an error code here: the app reads the list size unguarded.
            return reply("0", t(lang, "No record found", "لا توجد سجلات"), new JsonArray());
        }
        JsonObject row = obj("userId", u.id, "providerId", u.id, "UserProviderID", u.id,
                "UserTypeID", String.valueOf(u.type), "NameEng", name(u, 1), "NameArb", name(u, 2),
                "ProvideNameEng", name(u, 1), "ProvideNameArb", name(u, 2), "EmailID", u.email,
                "ProfilePic", picture(u), "LogoPicture", picture(u), "PhoneNumber", u.phone, "PhoneNo", u.phone,
                "PhoneNo1", either(u.phone1, u.phone), "PhoneNo2", u.phone2,
                "AboutMeEng", either(u.aboutEng, u.aboutArb), "AboutMeArb", either(u.aboutArb, u.aboutEng),
                "ValidUptoDt", validUpto(u), "CategoryId", u.categoryId, "SubCategoryId", u.subCategoryId,
                "CategoryNameEng", catTitle(u.categoryId, false), "CategoryNameArb", catTitle(u.categoryId, true),
                "SubCatNameEng", catTitle(u.subCategoryId, false), "SubCatNameArb", catTitle(u.subCategoryId, true),
                "BusinessNameEng", either(u.businessEng, u.businessArb),
                "BusinessNameArb", either(u.businessArb, u.businessEng),
                "AddressEng", either(u.addressEng, u.addressArb), "AddressArb", either(u.addressArb, u.addressEng),
                "WorkingHours", u.workingHours, "OtherCategory", "", "Latitude", u.lat, "Longitude", u.lng,
                "LanguageID", String.valueOf(lang), "IsLatLongPermanent", u.permanent);
        return reply("0", t(lang, "Success", "تم بنجاح"), one(row));
    }

    /**
     * Providers and consumers alike; only the non-empty fields sent are changed.
     */
    private JsonObject updateProfile(JsonObject in, int lang) {
        User u = user(in, "UserId", "UserID", "userid");
        if (u == null) {
            return error(userNotFound(lang));
        }
        String email = text(in, "EmailID");
        User other = email.isEmpty() ? null : findByEmail(email, u.type);
        if (other != null && other != u) {
            return error(t(lang, "This email is already registered", "البريد الإلكتروني مسجل مسبقاً"));
        }
        String categoryId = either(id(in, "CategoryId"), u.categoryId);
        String subCategoryId = id(in, "SubCategoryId");
        Cat category = findCat(categoryId), sub = findCat(subCategoryId);
        if ((!categoryId.isEmpty() && (category == null || category.parent != null))
                || (!subCategoryId.isEmpty() && (sub == null || !categoryId.equals(sub.parent)))) {
            return error(t(lang, "Please choose a category and a sub-category", "يرجى اختيار الفئة والفئة الفرعية"));
        }
        if (!categoryId.equals(u.categoryId)) {
            u.subCategoryId = "";
        }
        u.categoryId = categoryId;
        u.subCategoryId = either(subCategoryId, u.subCategoryId);
        u.email = either(email, u.email);
        u.nameEng = either(text(in, "NameEng"), u.nameEng);
        u.nameArb = either(text(in, "NameArb"), u.nameArb);
        u.businessEng = either(text(in, "BusinessNameEng"), u.businessEng);
        u.businessArb = either(text(in, "BusinessNameArb"), u.businessArb);
        u.addressEng = either(text(in, "AddressEng"), u.addressEng);
        u.addressArb = either(text(in, "AddressArb"), u.addressArb);
        u.aboutEng = either(text(in, "AboutMeEng"), u.aboutEng);
        u.aboutArb = either(text(in, "AboutMeArb"), u.aboutArb);
        u.workingHours = either(text(in, "WorkingHours"), u.workingHours);
        u.phone1 = either(text(in, "PhoneNo1"), u.phone1);
        u.phone2 = either(text(in, "PhoneNo2"), u.phone2);
        if (u.type == 2) {
            // A consumer has one phone, edited as PhoneNo1.
            u.phone = either(text(in, "PhoneNo1", "Phone"), u.phone);
        }
        if (u.type == 1 && in.has("IsLatLongPermanent")) {
            u.permanent = bool(in, "IsLatLongPermanent");
        }
        double lat = num(in, "Latitude"), lng = num(in, "Longitude");
        if (lat != 0 || lng != 0) {
            u.lat = lat;
            u.lng = lng;
        }
        String imageData = text(in, "ImageData");
        String url = imageData.isEmpty() ? null : storeImage(imageData);
        if (url != null) {
            u.picture = url;
        }
        return success(t(lang, "Profile updated successfully", "تم تحديث الملف الشخصي بنجاح"));
    }

    private JsonObject locationTracking(JsonObject in, int lang) {
        User u = user(in, "UserID", "UserId", "userid", "ProviderId");
        if (u == null) {
            return error(userNotFound(lang));
        }
        return reply("0", t(lang, "Success", "تم بنجاح"), one(obj("Latitude", u.lat, "Longitude", u.lng)));
    }

    // ------------------------------------------------------------------------------------ jobs

    private Job findJob(String id) {
        for (Job j : jobs) {
            if (String.valueOf(j.id).equals(id)) {
                return j;
            }
        }
        return null;
    }

    private static String status(int state, int lang) {
        switch (state) {
            case 1: return t(lang, "Pending", "قيد الانتظار");
            case 2: return t(lang, "Accepted", "مقبول");
            case 3: return t(lang, "Rejected", "مرفوض");
            case 4: return t(lang, "Completed", "مكتمل");
            default: return t(lang, "Cancelled", "ملغى");
        }
    }

    private JsonObject sendJob(JsonObject in, int lang) {
        User consumer = user(in, "UserId", "UserID", "userid"), provider = user(in, "ProviderId", "ProviderID");
        if (consumer == null || provider == null || provider.type != 1 || consumer == provider) {
            return error(t(lang, "Invalid request", "طلب غير صالح"));
        }
        Job j = new Job();
        j.id = jobSeq++;
        j.consumer = consumer.id;
        j.provider = provider.id;
        j.state = 1;
        j.created = System.currentTimeMillis();
        j.lat = num(in, "UserLatitude");
        j.lng = num(in, "UserLongitude");
        moveTo(consumer, j.lat, j.lng);
        jobs.add(j);
        return success(t(lang, "Request sent successfully", "تم إرسال الطلب بنجاح"));
    }

    /**
     * The provider's inbox, newest first: Active = pending and accepted, history = the rest.
     */
    private JsonObject receivedJobs(JsonObject in, int lang) {
        User u = user(in, "UserID", "UserId", "userid");
        if (u == null) {
            return error(userNotFound(lang));
        }
        moveTo(u, num(in, "Latitude"), num(in, "Longitude"));
        if (u.type == 1 && !hasPlan(u)) {
            return planRequired(lang);
        }
        boolean history = text(in, "RequestType").equalsIgnoreCase("history");
        JsonArray rows = new JsonArray();
        for (int i = jobs.size() - 1; i >= 0; i--) {
            Job j = jobs.get(i);
            if (!j.provider.equals(u.id) || (history ? j.state < 3 || j.providerDeleted : j.state > 2)) {
                continue;
            }
            User c = users.get(j.consumer);
            rows.add(obj("JobID", String.valueOf(j.id), "UserID", c.id, "UserName", name(c, lang),
                    "PhoneNumber", either(c.phone, c.phone1), "PhoneNumber1", either(c.phone1, c.phone),
                    "PhoneNumber2", c.phone2, "ProfilePicture", picture(c),
                    "Address", lang == 2 ? either(c.addressArb, c.addressEng) : either(c.addressEng, c.addressArb),
                    "RequestType", String.valueOf(j.state), "MessageEng", name(c, 1) + " needs your service",
                    "MessageArb", name(c, 2) + " يحتاج إلى خدمتك", "AboutMeArb", c.aboutArb,
                    "Date", date(j.created, "dd MMM yyyy"),
                    "Time", date(j.created, "hh:mm a"), "Status", status(j.state, lang)));
        }
        return list(rows, lang, "No requests found", "لا توجد طلبات");
    }

    /**
     * The provider accepts ("2") or rejects ("3") a pending job.
     */
    private JsonObject providerJobResponse(JsonObject in, int lang) {
        User u = user(in, "UserId", "UserID", "userid");
        if (u == null) {
            return error(userNotFound(lang));
        }
        if (u.type == 1 && !hasPlan(u)) {
            return planRequired(lang);
        }
        Job j = findJob(id(in, "JobId", "JobID"));
        String type = id(in, "RequestType");
        if (j == null || !j.provider.equals(u.id) || !(type.equals("2") || type.equals("3"))) {
            return error(t(lang, "Request not found", "الطلب غير موجود"));
        }
        moveTo(u, num(in, "ProviderLatitude", "Latitude"), num(in, "ProviderLongitude", "Longitude"));
        int state = Integer.parseInt(type);
        if (j.state != state) {
            if (j.state != 1) {
                return error(t(lang, "This request is no longer pending", "لم يعد هذا الطلب قيد الانتظار"));
            }
            j.state = state;
        }
        return state == 2 ? success(t(lang, "Request accepted", "تم قبول الطلب"))
                : success(t(lang, "Request rejected", "تم رفض الطلب"));
    }

    /**
     * The consumer's sent jobs, newest first: Active = pending and accepted, history = the rest.
     */
    private JsonObject myJobs(JsonObject in, int lang) {
        User u = user(in, "UserId", "UserID", "userid");
        if (u == null) {
            return error(userNotFound(lang));
        }
        double lat = num(in, "Latitude"), lng = num(in, "Longitude");
        moveTo(u, lat, lng);
        boolean history = text(in, "RequestType").equalsIgnoreCase("history");
        JsonArray rows = new JsonArray();
        for (int i = jobs.size() - 1; i >= 0; i--) {
            Job j = jobs.get(i);
            if (!j.consumer.equals(u.id) || (history ? j.state < 3 || j.consumerDeleted : j.state > 2)) {
                continue;
            }
            User p = users.get(j.provider);
            boolean here = lat != 0 || lng != 0;
            String business = lang == 2 ? either(p.businessArb, p.businessEng) : either(p.businessEng, p.businessArb);
            rows.add(obj("JobID", String.valueOf(j.id), "ProviderId", p.id, "UserId", u.id,
                    "ProviderNameEng", name(p, 1), "ProviderNameArb", name(p, 2),
                    "Title", either(business, catTitle(p.subCategoryId, lang == 2)),
                    "Distance", distance(here ? lat : j.lat, here ? lng : j.lng, p.lat, p.lng, lang),
                    "Date", date(j.created, "dd MMM yyyy"), "Time", date(j.created, "hh:mm a"),
                    "Status", status(j.state, lang), "PhoneNumber1", either(p.phone1, p.phone),
                    "PhoneNumber2", p.phone2, "ProfilePicture", picture(p)));
        }
        return list(rows, lang, "No requests found", "لا توجد طلبات");
    }

    /**
     * The consumer completes ("4") or cancels ("5") a pending or accepted job.
     */
    private JsonObject userJobResponse(JsonObject in, int lang) {
        User u = user(in, "UserId", "UserID", "userid");
        Job j = findJob(id(in, "JobID", "JobId"));
        String type = id(in, "RequestType");
        if (u == null || j == null || !j.consumer.equals(u.id) || !(type.equals("4") || type.equals("5"))) {
            return error(t(lang, "Request not found", "الطلب غير موجود"));
        }
        int state = Integer.parseInt(type);
        if (j.state != state) {
            if (j.state > 2) {
                return error(t(lang, "This request is already closed", "هذا الطلب مغلق بالفعل"));
            }
            j.state = state;
        }
        return state == 4 ? success(t(lang, "Request completed", "تم إكمال الطلب"))
                : success(t(lang, "Request cancelled", "تم إلغاء الطلب"));
    }

    /**
     * Hides a finished job from the requester's own history only.
     */
    private JsonObject historyDelete(JsonObject in, int lang) {
        Job j = findJob(id(in, "JobID", "JobId"));
        String me = id(in, "UserID", "UserId", "userid");
        if (j == null || j.state < 3 || !(me.equals(j.consumer) || me.equals(j.provider))) {
            return error(t(lang, "Request not found", "الطلب غير موجود"));
        }
        if (me.equals(j.consumer)) {
            j.consumerDeleted = true;
        } else {
            j.providerDeleted = true;
        }
        return success(t(lang, "Deleted successfully", "تم الحذف بنجاح"));
    }

    // ------------------------------------------------------------------------------- messages

    private static boolean between(Msg m, String a, String b) {
        return (m.sender.equals(a) && m.receiver.equals(b)) || (m.sender.equals(b) && m.receiver.equals(a));
    }

    private static boolean delivered(Msg m, String me) {
        return m.sender.equals(me) ? m.deliveredToSender : m.deliveredToReceiver;
    }

    private static void deliver(Msg m, String me) {
        if (m.sender.equals(me)) {
            m.deliveredToSender = true;
        } else {
            m.deliveredToReceiver = true;
            m.read = true;
        }
    }

    private JsonObject chatRow(Msg m, int lang, int total) {
        User s = users.get(m.sender), r = users.get(m.receiver);
        return obj("MessageID", String.valueOf(m.id), "MessageSenderID", s.id, "SenderID", s.id,
                "SenderName", name(s, lang), "SenderImage", picture(s), "ReceiverID", r.id,
                "ReceiverName", name(r, lang), "ReceiverImage", picture(r), "Messages", m.text,
                "IsImage", !m.image.isEmpty(), "Image", m.image.isEmpty() ? placeholder() : m.image,
                "CreatedOn", m.createdOn, "TotalMessage", total);
    }

    /**
     * One row per conversation partner, the latest conversation first.
     */
    private JsonObject conversations(JsonObject in, int lang) {
        String me = id(in, "UserId", "UserID", "userid");
        Map<String, Msg> last = new LinkedHashMap<String, Msg>();
        Map<String, Integer> unread = new HashMap<String, Integer>();
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg m = msgs.get(i);
            if (m.deletedFor.contains(me) || !(m.sender.equals(me) || m.receiver.equals(me))) {
                continue;
            }
            String partner = m.sender.equals(me) ? m.receiver : m.sender;
            if (!last.containsKey(partner)) {
                last.put(partner, m);
                unread.put(partner, 0);
            }
            if (m.receiver.equals(me) && !m.read) {
                unread.put(partner, unread.get(partner) + 1);
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Msg> e : last.entrySet()) {
            User p = users.get(e.getKey());
            Msg m = e.getValue();
            rows.add(obj("UserId", p.id, "UserNameEng", name(p, 1), "UserNameArb", name(p, 2),
                    "ProfilePicture", picture(p),
                    "LastMessage", m.text.isEmpty() && !m.image.isEmpty() ? t(lang, "Picture", "صورة") : m.text,
                    "UnreadMessage", unread.get(e.getKey())));
        }
        return list(rows, lang, "No messages found", "لا توجد رسائل");
    }

    /**
     * One page of the conversation, newest first, older than LastMessageDate. Always code "0".
     */
    private JsonObject allMessages(JsonObject in, int lang) {
        String me = id(in, "SenderID", "UserId", "UserID"), partner = id(in, "ReceiverID");
        List<Msg> chat = new ArrayList<Msg>();
        for (Msg m : msgs) {
            if (between(m, me, partner)) {
                chat.add(m);
            }
        }
        int bound = cursor(me, partner, text(in, "LastMessageDate"), chat);
        List<Msg> page = new ArrayList<Msg>();
        int total = 0;
        for (int i = chat.size() - 1; i >= 0; i--) {
            Msg m = chat.get(i);
            if (!m.deletedFor.contains(me)) {
                total++;
                if (m.id < bound && page.size() < PAGE) {
                    page.add(m);
                }
            }
        }
        for (Msg m : chat) {
            if (m.receiver.equals(me)) {
                m.read = true;
            }
            // Everything before the cursor is shown now or reachable by "load more", so the poll
            // only needs to bring what is newer.
            if (m.id < bound) {
                deliver(m, me);
            }
        }
        JsonArray rows = new JsonArray();
        for (Msg m : page) {
            rows.add(chatRow(m, lang, total));
        }
        if (!page.isEmpty()) {
            chatCursor.put(me + "|" + partner, page.get(page.size() - 1).id);
        }
        return list(rows, lang, "No messages found", "لا توجد رسائل");
    }

    /**
     * The message id below which the page starts. The cursor is normally a CreatedOn this server
     * gave (mapped back to its message, since the text has only seconds and a 12-hour clock),
     * else a date, read leniently, else now.
     */
    private int cursor(String me, String partner, String when, List<Msg> chat) {
        Integer last = chatCursor.get(me + "|" + partner);
        for (Msg m : chat) {
            if (last != null && m.id == last && m.createdOn.equals(when)) {
                return m.id;
            }
        }
        // The first page sends "now"; on a 12-hour clock that text can equal the CreatedOn of a
        // message from exactly 12 hours before, which is then not the one meant.
        long time = parseDate(when), recent = System.currentTimeMillis() - 60000;
        for (Msg m : chat) {
            if (m.createdOn.equals(when) && (time < recent || m.created >= recent)) {
                return m.id;
            }
        }
        for (Msg m : chat) {
            if (m.created >= time) {
                return m.id;
            }
        }
        return Integer.MAX_VALUE;
    }

    private static long parseDate(String s) {
        long now = System.currentTimeMillis();
        String[] patterns = {"dd MMM yyyy hh:mm:ss a", "dd MMM yyyy hh:mm:ss", "dd MMM yyyy HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm:ss a",
                "dd-MM-yyyy HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d == null || pos.getIndex() != s.length()) {
                continue;
            }
            long time = d.getTime();
            // A 12-hour time without AM/PM: take the later reading unless it is still to come.
            if (pattern.contains("hh") && !pattern.endsWith("a") && time + HALF_DAY <= now + 60000) {
                time += HALF_DAY;
            }
            return time;
        }
        return now;
    }

    /**
     * Messages of the conversation not yet given to me, my own included, newest first.
     */
    private JsonObject newMessages(JsonObject in, int lang) {
        String me = id(in, "SenderID", "UserId", "UserID"), partner = id(in, "ReceiverID");
        List<Msg> fresh = new ArrayList<Msg>();
        int total = 0;
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg m = msgs.get(i);
            if (between(m, me, partner) && !m.deletedFor.contains(me)) {
                total++;
                if (!delivered(m, me)) {
                    fresh.add(m);
                }
            }
        }
        JsonArray rows = new JsonArray();
        for (Msg m : fresh) {
            deliver(m, me);
            rows.add(chatRow(m, lang, total));
        }
        return list(rows, lang, "No new messages", "لا توجد رسائل جديدة");
    }

    private JsonObject sendMessage(JsonObject in, int lang) {
        User sender = user(in, "SenderID", "UserId", "UserID"), receiver = user(in, "ReceiverID");
        if (sender == null || receiver == null || sender == receiver) {
            return error(t(lang, "Invalid request", "طلب غير صالح"));
        }
        String text = text(in, "Message"), image = "";
        if (bool(in, "IsImage")) {
            String data = text(in, "ImageData");
            image = data.isEmpty() ? null : storeImage(data);
            if (image == null) {
                return error(t(lang, "The picture could not be read", "تعذرت قراءة الصورة"));
            }
        } else if (text.isEmpty()) {
            return error(t(lang, "Please enter a message", "يرجى كتابة رسالة"));
        }
        Msg m = new Msg();
        m.id = msgSeq++;
        m.sender = sender.id;
        m.receiver = receiver.id;
        m.text = text;
        m.image = image;
        m.created = System.currentTimeMillis();
        m.createdOn = date(m.created, "dd MMM yyyy hh:mm:ss");
        msgs.add(m);
        return success(t(lang, "Message sent", "تم إرسال الرسالة"));
    }

    /**
     * Hides the message for the requester only.
     */
    private JsonObject deleteMessage(JsonObject in, int lang) {
        String me = id(in, "UserId", "UserID", "SenderID"), messageId = id(in, "MessageID");
        for (Msg m : msgs) {
            if (String.valueOf(m.id).equals(messageId) && (m.sender.equals(me) || m.receiver.equals(me))) {
                m.deletedFor.add(me);
                return success(t(lang, "Message deleted", "تم حذف الرسالة"));
            }
        }
        return error(t(lang, "Message not found", "الرسالة غير موجودة"));
    }

    /**
     * Pending jobs waiting for me as a provider, and messages to me not yet read. Always code "0".
     */
    private JsonObject counts(JsonObject in) {
        String me = id(in, "UserId", "UserID", "userid");
        int totalJobs = 0, totalMessages = 0;
        for (Job j : jobs) {
            if (j.provider.equals(me) && j.state == 1) {
                totalJobs++;
            }
        }
        for (Msg m : msgs) {
            if (m.receiver.equals(me) && !m.read && !m.deletedFor.contains(me)) {
                totalMessages++;
            }
        }
        return reply("0", "Success", one(obj("TotalJobs", totalJobs, "TotalMessages", totalMessages)));
    }

    // ---------------------------------------------------------------------------------- plans

    private JsonObject allPlans(int lang) {
        JsonArray rows = new JsonArray();
        for (Plan p : plans) {
            rows.add(obj("PlanID", p.id, "PlanNameEng", p.eng, "PlanNameArb", p.arb, "PlanPrice", p.price,
                    "Validity", t(lang, p.validityEng, p.validityArb), "AndroidKey", p.androidKey));
        }
        return list(rows, lang, "No plans found", "لا توجد باقات");
    }

    /**
     * Moves the user's ValidUpto on by the plan's validity, from now or from the current end if
     * later. A purchase token already used doesn't extend again.
     */
    private JsonObject planPurchase(JsonObject in, int lang) {
        User u = user(in, "UserID", "UserId", "userid");
        if (u == null) {
            return error(userNotFound(lang));
        }
        int planId = (int) num(in, "PlanID");
        Plan plan = null;
        for (Plan p : plans) {
            if (p.id == planId) {
                plan = p;
            }
        }
        if (plan == null) {
            return error(t(lang, "Plan not found", "الباقة غير موجودة"));
        }
        String transaction = text(in, "TransactionID");
        if (transaction.isEmpty() || transactions.add(transaction)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(System.currentTimeMillis(), u.validUpto));
            c.add(Calendar.DAY_OF_MONTH, plan.days);
            c.add(Calendar.MONTH, plan.months);
            u.validUpto = c.getTimeInMillis();
        }
        String until = validUpto(u);
        return reply("0", t(lang, "Plan purchased successfully, valid until ", "تم شراء الباقة بنجاح، صالحة حتى ") + until,
                one(obj("ValidUpto", until)));
    }

    // ------------------------------------------------------------------------ placeholder image

    /**
     * A 64x64 PNG: a grey figure on a light background.
     */
    private static byte[] placeholderPng() {
        int size = 64;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0);
            for (int x = 0; x < size; x++) {
                double dx = x - 31.5, head = y - 24, body = y - 66;
                boolean figure = dx * dx + head * head < 12 * 12 || dx * dx + body * body < 26 * 26;
                int v = figure ? 0x90 : 0xD8;
                pixels.write(v);
                pixels.write(v + 8);
                pixels.write(v + 12);
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(idat);
            z.write(pixels.toByteArray());
            z.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(12 + data.length);
        b.putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data);
        CRC32 crc = new CRC32();
        crc.update(b.array(), 4, 4 + data.length);
        b.putInt((int) crc.getValue());
        out.write(b.array(), 0, b.capacity());
    }
}
