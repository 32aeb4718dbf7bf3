// Stand-in for the HeloFit backend, the sign-in and the weather service: in memory, on 127.0.0.1.
package com.braveto.helofit.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the scripts the app calls (server-api.md): the session and friends APIs (form POST,
 * replies {"success":1,...}), the schedule, invitation, profile and settings scripts (replies
 * {"statusMessage":"SUCCESS","uiMessage":...}, failures HTTP 4xx with "FAILURE"), the sign-in
 * (helofit_login.php) and the weather query (weather/v1/public/yql). Users, sessions, schedules,
 * invitations, friendships, settings and pictures live in memory for the life of the JVM.
 */
public class HeloServer implements HttpHandler {

    private static final String DEFAULT_SETTINGS = "{\"HR_RANGE\":{\"min_value\":\"60\",\"max_value\":\"180\"},"
            + "\"SPEED_DISTANCE_METERS\":{\"min_value\":\"0\",\"max_value\":\"100\"},"
            + "\"SPEED_TIME_SEC\":{\"min_value\":\"0\",\"max_value\":\"60\",\"measure_in_kmpm\":\"false\"},"
            + "\"CALORIES\":{\"min_value\":\"0\",\"max_value\":\"500\"},\"DISTANCE\":{\"min_value\":\"0\",\"max_value\":\"10\"},"
            + "\"FREQUENCY\":{\"every_minutes\":\"5\",\"when_iStop\":\"false\",\"Every_steps\":\"1000\","
            + "\"every_calories_bured\":\"50\",\"heart_beat_out_of_range\":\"false\"},"
            + "\"INFO\":{\"number_of_steps\":\"true\",\"calories\":\"true\",\"duration\":\"true\",\"average_pace\":\"true\","
            + "\"heart_beat_out_of_range\":\"true\",\"outside_temp_humidity\":\"false\"}}";
    private static final String[] SKY = {"Sunny", "Mostly Sunny", "Partly Cloudy", "Cloudy", "Scattered Showers", "Windy", "Drizzle", "Showers"};
    private static final String[] SKY_CODE = {"32", "34", "30", "26", "39", "24", "9", "11"};

    private static HeloServer instance;

    public final String url;
    private final HttpServer server;
    private final List<String> log = new ArrayList<>();
    private final Random random = new Random();
    private int seq;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private final Map<String, JsonObject> schedules = new LinkedHashMap<>();
    private final Map<String, JsonObject> invitations = new LinkedHashMap<>();
    private final Map<String, JsonObject> settings = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Set<String> friends = new HashSet<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Set<String> unreachable = Collections.synchronizedSet(new HashSet<String>());

    /** Starts the server once per class loader and points the app at it (helofit.server, helofit.weather). */
    public static synchronized HeloServer start() {
        if (instance == null) {
            try {
                instance = new HeloServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("helofit.server", instance.url);
        System.setProperty("helofit.weather", instance.url + "weather/");
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().url);
        Thread.currentThread().join();
    }

    private HeloServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("helofit.port", 0)), 0);
        server.createContext("/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The lines logged so far: one per request, and the PIN texts. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** While on, requests for the script get no answer: the connection closes, as when the network drops. */
    public void unreachable(String script, boolean on) {
        if (on) unreachable.add(script);
        else unreachable.remove(script);
    }

    private void log(String line) {
        System.out.println(line);
        synchronized (log) {
            log.add(line);
        }
    }

    /** A refused request: its HTTP status and message. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        if (unreachable.contains(x.getRequestURI().getPath().substring(1))) {
            x.close();
            return;
        }
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = x.getRequestURI().getPath().substring(1), method = x.getRequestMethod();
            byte[] body = read(x.getRequestBody());
            Map<String, String> p = new HashMap<>();
            form(p, x.getRequestURI().getRawQuery());
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            JsonObject json = null;
            if (ct.startsWith("multipart/")) {
                multipart(p, body, ct);
            } else if (body.length > 0 && body[0] == '{') {
                json = new JsonParser().parse(new String(body, "UTF-8")).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
                }
            } else {
                form(p, new String(body, "UTF-8"));
            }
            log(method + " /" + path + (p.containsKey("action") ? " " + p.get("action") : ""));
            synchronized (this) {
                if (path.startsWith("pictures/") && pictures.containsKey(path.substring(9))) {
                    type = "image/jpeg";
                    out = pictures.get(path.substring(9));
                } else {
                    out = dispatch(method, path, p, json).toString().getBytes("UTF-8");
                }
            }
        } catch (Fail f) {
            code = f.code;
            out = failure(f.getMessage());
        } catch (Exception e) {
            code = 500;
            out = failure(e.toString());
            log("error: " + e);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static byte[] failure(String message) throws IOException {
        JsonObject o = obj("statusMessage", "FAILURE", "uiMessage", message, "description", message);
        o.addProperty("success", 0);
        return o.toString().getBytes("UTF-8");
    }

    private JsonObject dispatch(String m, String path, Map<String, String> p, JsonObject json) {
        String a = s(p, "action");
        switch (path) {
            case "helofit_login.php": return login(a, p);
            case "helofit_session_api.php": return session(a, p);
            case "helofit_friends_api.php": return friends(a, p);
            case "helofitpro_schedule.php": return schedule(m, p);
            case "helofitpro_schedule_invitation.php": return invitation(m, p);
            case "helofitpro_get_my_invitation.php": return myInvitations(p);
            case "helofitpro_get_profile.php": return ok("", "data", user(s(p, "helo_user_id")));
            case "helofitpro_profile_update_api.php": return updateProfile(p);
            case "helofitpro_user_settings.php": return settings(m, p, json);
            case "weather/v1/public/yql": return weather(s(p, "q"));
            default: throw new Fail(404, "Unknown script " + path);
        }
    }

    // ---- sign-in ----

    private JsonObject login(String a, Map<String, String> p) {
        String key = account(p);
        if (key.isEmpty() || key.equals("+")) return result(0, "Phone number or email required");
        JsonObject u = byAccount(key);
        if (a.equals("verify_pin")) {
            if (u == null || !s(p, "pin").trim().equals(pins.get(key))) return result(0, "Invalid PIN");
            pins.remove(key);
            JsonObject r = result(1, "PIN verified");
            r.addProperty("user_helo_id", str(u, "helo_user_id"));
            return r;
        }
        if (!a.equals("login") && !a.equals("resend_pin")) throw new Fail(400, "Unknown action " + a);
        if (u == null) {
            boolean phone = "1".equals(p.get("is_phone"));
            String id = next();
            u = obj("helo_user_id", id, "first_name", "", "last_name", "", "gender", "", "dob", "",
                    "email", phone ? "" : key, "phone_number", phone ? digits(s(p, "phone_number")) : "",
                    "country_prefix", phone ? prefix(s(p, "country_prefix")) : "", "picture", "", "tcFlag", "0");
            users.put(id, u);
        }
        String pin = String.valueOf(10000 + random.nextInt(90000));
        pins.put(key, pin);
        log("SMS to " + key + ":");
        log("this is your confidential PIN: " + pin);
        JsonObject r = result(1, "PIN sent");
        if (a.equals("login")) r.addProperty("pin_required", 1);
        return r;
    }

    /** "+<prefix><number>" for phone requests (is_phone=1), else the lower-case email. */
    private static String account(Map<String, String> p) {
        if ("1".equals(p.get("is_phone"))) return "+" + prefix(s(p, "country_prefix")) + digits(s(p, "phone_number"));
        return s(p, "email").trim().toLowerCase(Locale.US);
    }

    private static String account(JsonObject u) {
        return str(u, "phone_number").isEmpty() ? str(u, "email") : "+" + str(u, "country_prefix") + str(u, "phone_number");
    }

    private static String prefix(String code) {
        code = digits(code);
        return code.startsWith("00") ? code.substring(2) : code;
    }

    private static String digits(String v) {
        return v.replaceAll("[^0-9]", "");
    }

    private JsonObject byAccount(String key) {
        for (JsonObject u : users.values()) if (account(u).equals(key)) return u;
        return null;
    }

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new Fail(404, "User not found");
        return u;
    }

    private JsonObject updateProfile(Map<String, String> p) {
        JsonObject u = user(s(p, "helo_user_id"));
        for (String k : new String[]{"first_name", "last_name", "gender", "dob", "tcFlag"}) {
            if (p.containsKey(k)) u.addProperty(k, p.get(k));
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().startsWith("file:")) continue;
            pictures.put(str(u, "helo_user_id") + ".jpg", bytes(e.getValue()));
            u.addProperty("picture", url + "pictures/" + str(u, "helo_user_id") + ".jpg");
        }
        return ok("Profile updated", "data", u);
    }

    // ---- workout sessions ----

    private JsonObject session(String a, Map<String, String> p) {
        String id = p.containsKey("session_id") ? s(p, "session_id") : s(p, "user_session_id");
        JsonObject se = sessions.get(id);
        switch (a) {
            case "start_session":
                id = next();
                se = obj("helo_user_id", s(p, "helo_user_id"), "session_type", s(p, "session_type"),
                        "current_location", p.containsKey("current_location") ? p.get("current_location") : "NA");
                se.addProperty("session_id", Long.parseLong(id));
                se.addProperty("start_time", (long) num(s(p, "start_time")));
                se.addProperty("hr_interval", (long) num(s(p, "hr_interval")));
                for (String k : new String[]{"end_time", "total_time", "distance_travel", "steps_count", "calories", "avg_pace"}) {
                    se.addProperty(k, 0);
                }
                se.add("samples", new JsonArray());
                se.add("pauses", new JsonArray());
                sessions.put(id, se);
                break;
            case "session_pause":
                if (se != null) se.getAsJsonArray("pauses").add(obj("start_time", s(p, "start_time"), "end_time", s(p, "end_time")));
                break;
            case "hr_details":
                if (se != null) se.getAsJsonArray("samples").addAll(new JsonParser().parse(s(p, "hr_data")).getAsJsonArray());
                break;
            case "stop_session":
                if (se == null) break;
                for (String k : new String[]{"end_time", "total_time", "distance_travel", "steps_count", "avg_pace"}) {
                    se.addProperty(k, (long) num(s(p, k)));
                }
                se.addProperty("calories", num(s(p, "calories")));
                break;
            case "report_session":
                return report(s(p, "helo_user_id"));
            case "session_delete":
                sessions.remove(id);
                break;
            default:
                throw new Fail(400, "Unknown action " + a);
        }
        JsonObject r = result(1, "ok");
        r.addProperty("user_session_id", id);
        return r;
    }

    /** The user's sessions, newest first, with heart-rate extremes computed from the samples. */
    private JsonObject report(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject se : sessions.values()) if (str(se, "helo_user_id").equals(userId)) list.add(se);
        sort(list, "start_time", false);
        JsonArray out = new JsonArray();
        for (JsonObject se : list) {
            JsonObject r = copy(se);
            r.remove("samples");
            r.remove("pauses");
            int max = 0, min = 0;
            JsonArray hr = new JsonArray();
            for (JsonElement e : se.getAsJsonArray("samples")) {
                JsonObject s = e.getAsJsonObject(), h = new JsonObject();
                int v = (int) num(str(s, "hr_value"));
                if (v > 0) {
                    max = Math.max(max, v);
                    min = min == 0 ? v : Math.min(min, v);
                }
                h.addProperty("hr_value", v);
                h.addProperty("distance", 0);
                h.addProperty("steps", (int) num(str(s, "steps")));
                h.addProperty("speed", (int) num(str(s, "speed")));
                for (String k : new String[]{"latitude", "longitude", "calories", "altitude"}) h.addProperty(k, num(str(s, k)));
                h.addProperty("timestamp", (long) num(str(s, "current_timestamp")));
                hr.add(h);
            }
            r.addProperty("max_hr", max);
            r.addProperty("min_hr", min);
            r.add("hr_details_list", hr);
            for (String k : new String[]{"calories_list", "steps_list", "speed_list", "altitude_list"}) r.add(k, new JsonArray());
            out.add(r);
        }
        JsonObject r = result(1, "ok");
        r.add("session_list", out);
        return r;
    }

    // ---- friends ----

    private JsonObject friends(String a, Map<String, String> p) {
        String me = s(p, "user_helo_id");
        if (a.equals("add_friend")) {
            String f = s(p, "friend_helo_id");
            if (!users.containsKey(f) || f.equals(me)) return result(0, "Unknown friend");
            friends.add(me + " " + f);
            friends.add(f + " " + me);
            return result(1, "Friend added");
        }
        if (a.equals("find_friends")) {
            JsonObject u = byAccount(account(p));
            JsonObject r = u == null ? result(0, "No user found") : result(1, "User found");
            r.addProperty("user_helo_id", u == null ? "" : str(u, "helo_user_id"));
            for (String k : new String[]{"first_name", "last_name", "phone_number", "email", "picture"}) {
                r.addProperty(k, u == null ? "" : str(u, k));
            }
            return r;
        }
        if (!a.equals("list_friends")) throw new Fail(400, "Unknown action " + a);
        String scheduleId = s(p, "schedule_id");
        Set<String> ids = new LinkedHashSet<>();
        for (String f : friends) if (f.startsWith(me + " ")) ids.add(f.substring(me.length() + 1));
        for (JsonObject inv : invitations.values()) if (str(inv, "schedule_id").equals(scheduleId)) ids.add(str(inv, "helo_user_id"));
        ids.remove(me);
        JsonObject groups = new JsonObject();
        for (String g : new String[]{"NOT_INVITED", "PENDING", "ACCEPTED", "REJECTED"}) groups.add(g, new JsonArray());
        for (String id : ids) {
            JsonObject u = users.get(id), inv = invitation(scheduleId, id);
            if (u == null) continue;
            groups.getAsJsonArray(inv == null ? "NOT_INVITED" : str(inv, "invitation_status")).add(obj("friend_helo_id", id,
                    "first_name", str(u, "first_name"), "last_name", str(u, "last_name"), "account", account(u), "picture", str(u, "picture")));
        }
        JsonObject r = result(1, "ok");
        r.add("friends_list", groups);
        return r;
    }

    // ---- schedules and invitations ----

    private JsonObject schedule(String m, Map<String, String> p) {
        String me = s(p, "helo_user_id");
        if (m.equals("GET")) {
            boolean past = "PAST".equalsIgnoreCase(s(p, "schedule_type"));
            long now = System.currentTimeMillis();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject sc : schedules.values()) {
                if ((start(sc) < now) != past) continue;
                JsonObject d = copy(sc);
                if (str(sc, "helo_user_id").equals(me)) {
                    d.addProperty("invitor_user_id", "");
                } else {
                    JsonObject inv = invitation(str(sc, "schedule_id"), me);
                    if (inv == null || str(inv, "invitation_status").equals("REJECTED")) continue;
                    d.addProperty("invitor_user_id", str(sc, "helo_user_id"));
                    d.addProperty("invitation_id", str(inv, "invitation_id"));
                    d.addProperty("invitation_status", str(inv, "invitation_status"));
                }
                d.addProperty("start", start(sc));
                list.add(d);
            }
            sort(list, "start", !past);
            return ok("", "data", page(list, p));
        }
        if (m.equals("POST")) {
            user(me);
            String id = next();
            JsonObject sc = obj("schedule_id", id, "helo_user_id", me, "session_type", s(p, "session_type"));
            for (String k : new String[]{"start_date", "start_time", "city", "humidity", "wind_speed", "temperature", "atmosphere"}) {
                if (p.containsKey(k)) sc.addProperty(k, p.get(k));
            }
            start(sc);
            schedules.put(id, sc);
            return ok("Session scheduled", "data", sc);
        }
        JsonObject sc = schedules.get(s(p, "schedule_id"));
        if (sc == null || !str(sc, "helo_user_id").equals(me)) throw new Fail(404, "Schedule not found");
        if (m.equals("PUT")) {
            JsonObject edited = copy(sc);
            for (String k : new String[]{"session_type", "start_date", "start_time"}) {
                if (!s(p, k).isEmpty()) edited.addProperty(k, p.get(k));
            }
            start(edited);
            schedules.put(str(sc, "schedule_id"), edited);
            return ok("Schedule updated", "data", edited);
        }
        if (!m.equals("DELETE")) throw new Fail(405, "Method not allowed");
        schedules.remove(str(sc, "schedule_id"));
        invitations.values().removeIf(inv -> str(inv, "schedule_id").equals(str(sc, "schedule_id")));
        return ok("Schedule deleted");
    }

    private JsonObject invitation(String m, Map<String, String> p) {
        if (m.equals("GET")) {
            JsonArray data = new JsonArray();
            for (JsonObject inv : invitations.values()) {
                if (!str(inv, "schedule_id").equals(s(p, "schedule_id"))) continue;
                data.add(obj("schedule_invitee_id", str(inv, "invitation_id"), "fk_schedule_id", str(inv, "schedule_id"),
                        "fk_helo_user_id", str(inv, "helo_user_id"), "invitation_status", str(inv, "invitation_status"),
                        "created_date", str(inv, "created_date")));
            }
            return ok("", "data", data);
        }
        if (m.equals("POST")) {
            JsonObject sc = schedules.get(s(p, "schedule_id"));
            if (sc == null) throw new Fail(404, "Schedule not found");
            int n = 0;
            for (String who : s(p, "invitees").split(",")) {
                who = who.trim();
                if (!users.containsKey(who) || who.equals(str(sc, "helo_user_id"))) continue;
                JsonObject inv = invitation(str(sc, "schedule_id"), who);
                if (inv == null) {
                    String id = next();
                    inv = obj("invitation_id", id, "schedule_id", str(sc, "schedule_id"), "helo_user_id", who,
                            "created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    invitations.put(id, inv);
                }
                inv.addProperty("invitation_status", "PENDING");
                n++;
            }
            if (n == 0) throw new Fail(400, "No one to invite");
            return ok("Invitation sent");
        }
        if (!m.equals("PUT")) throw new Fail(405, "Method not allowed");
        String me = s(p, "helo_user_id"), status = s(p, "invitation_status").toUpperCase(Locale.US);
        JsonObject inv = invitations.get(s(p, "invitation_id"));
        if (inv == null) inv = invitation(s(p, "schedule_id"), me);
        if (inv == null || !str(inv, "helo_user_id").equals(me)) throw new Fail(404, "Invitation not found");
        if (!status.matches("PENDING|ACCEPTED|REJECTED")) throw new Fail(400, "Unknown status " + status);
        inv.addProperty("invitation_status", status);
        return ok(status.equals("ACCEPTED") ? "Invitation accepted" : status.equals("REJECTED") ? "Invitation declined" : "Invitation updated");
    }

    private JsonObject invitation(String scheduleId, String invitee) {
        for (JsonObject inv : invitations.values()) {
            if (str(inv, "schedule_id").equals(scheduleId) && str(inv, "helo_user_id").equals(invitee)) return inv;
        }
        return null;
    }

    /** The caller's invitations with the given status, soonest schedule first, with the inviter's name. */
    private JsonObject myInvitations(Map<String, String> p) {
        String me = s(p, "helo_user_id"), status = s(p, "invitation_status");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject inv : invitations.values()) {
            JsonObject sc = schedules.get(str(inv, "schedule_id"));
            if (sc == null || !str(inv, "helo_user_id").equals(me)) continue;
            if (!status.isEmpty() && !status.equalsIgnoreCase(str(inv, "invitation_status"))) continue;
            JsonObject owner = users.get(str(sc, "helo_user_id"));
            String first = owner == null ? "" : str(owner, "first_name");
            JsonObject d = obj("invitation_id", str(inv, "invitation_id"), "schedule_id", str(sc, "schedule_id"),
                    "invitor_user_id", str(sc, "helo_user_id"), "invitor_first_name", first.isEmpty() && owner != null ? account(owner) : first,
                    "invitor_last_name", owner == null ? "" : str(owner, "last_name"), "city", str(sc, "city"),
                    "start_date", str(sc, "start_date"), "start_time", str(sc, "start_time"),
                    "session_type", str(sc, "session_type"), "invitation_status", str(inv, "invitation_status"));
            d.addProperty("start", start(sc));
            list.add(d);
        }
        sort(list, "start", true);
        return ok("", "data", page(list, p));
    }

    /** Start of a schedule in ms, from start_date "MM-dd-yyyy" and start_time "hh:mm AM". */
    private static long start(JsonObject sc) {
        String text = str(sc, "start_date") + " " + str(sc, "start_time");
        for (Locale l : new Locale[]{Locale.getDefault(), Locale.US}) {
            try {
                return new SimpleDateFormat("MM-dd-yyyy hh:mm a", l).parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw new Fail(400, "Invalid date or time: " + text);
    }

    // ---- settings ----

    private JsonObject settings(String m, Map<String, String> p, JsonObject json) {
        String me = s(p, "helo_user_id");
        JsonObject all = settings.get(me);
        if (all == null) settings.put(me, all = new JsonParser().parse(DEFAULT_SETTINGS).getAsJsonObject());
        if (m.equals("POST")) {
            JsonElement in = json == null ? null : json.get("settings");
            if (in == null || !in.isJsonObject()) throw new Fail(400, "No settings");
            for (Map.Entry<String, JsonElement> g : in.getAsJsonObject().entrySet()) {
                if (!g.getValue().isJsonObject()) continue;
                if (!all.has(g.getKey())) all.add(g.getKey(), new JsonObject());
                for (Map.Entry<String, JsonElement> e : g.getValue().getAsJsonObject().entrySet()) {
                    all.getAsJsonObject(g.getKey()).add(e.getKey(), e.getValue());
                }
            }
            return ok("Settings saved");
        }
        boolean voice = p.containsKey("notification");
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> g : all.entrySet()) {
            if (voice == (g.getKey().equals("FREQUENCY") || g.getKey().equals("INFO"))) out.add(g.getKey(), g.getValue());
        }
        JsonObject data = obj("helo_user_id", me);
        data.add("settings", out);
        return ok("", "data", data);
    }

    // ---- weather ----

    /** A YQL-shaped forecast for the place the query names (text="..."), ten days from today. */
    private static JsonObject weather(String q) {
        Matcher place = Pattern.compile("text=\"([^\"]*)\"").matcher(q);
        String city = place.find() ? place.group(1) : "";
        boolean celsius = q.contains("u='c'");
        // Wind, humidity, sky and temperatures come from the city name's hash and the day index,
        // unlike the public weather service, which reports observed conditions; the same city
        // always gets the same figures.
        int h = Math.abs(city.hashCode() % 1000);
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()), day = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        JsonArray days = new JsonArray();
        for (int i = 0; i < 10; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            int sky = (h + i) % SKY.length, high = 18 + (h + 3 * i) % 12;
            days.add(obj("code", SKY_CODE[sky], "date", date.format(c.getTime()), "day", day.format(c.getTime()),
                    "high", temp(high, celsius), "low", temp(high - 8, celsius), "text", SKY[sky]));
        }
        JsonObject today = days.get(0).getAsJsonObject(), item = new JsonObject(), channel = new JsonObject();
        item.add("condition", obj("code", str(today, "code"), "date", str(today, "date"),
                "temp", temp(16 + (h % 12), celsius), "text", str(today, "text")));
        item.add("forecast", days);
        channel.add("location", obj("city", city, "country", "", "region", ""));
        channel.add("wind", obj("speed", String.valueOf(5 + h % 20)));
        channel.add("atmosphere", obj("humidity", String.valueOf(40 + h % 50)));
        channel.add("item", item);
        JsonObject results = new JsonObject(), query = new JsonObject(), r = new JsonObject();
        results.add("channel", channel);
        query.addProperty("count", 1);
        query.add("results", results);
        r.add("query", query);
        return r;
    }

    private static String temp(int celsius, boolean inCelsius) {
        return String.valueOf(inCelsius ? celsius : celsius * 9 / 5 + 32);
    }

    // ---- helpers ----

    private String next() {
        return String.valueOf(++seq);
    }

    private static JsonObject result(int success, String description) {
        JsonObject r = obj("description", description);
        r.addProperty("success", success);
        return r;
    }

    private static JsonObject ok(String uiMessage, Object... more) {
        JsonObject r = obj("statusMessage", "SUCCESS", "uiMessage", uiMessage);
        for (int i = 0; i < more.length; i += 2) r.add((String) more[i], (JsonElement) more[i + 1]);
        return r;
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String s(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void sort(List<JsonObject> list, final String key, final boolean ascending) {
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = Double.compare(num(str(a, key)), num(str(b, key)));
                return ascending ? c : -c;
            }
        });
    }

    /** offset/limit paging; entries lose the helper key "start". */
    private static JsonArray page(List<JsonObject> list, Map<String, String> p) {
        int offset = (int) num(s(p, "offset")), limit = (int) num(s(p, "limit"));
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, offset); i < list.size() && (limit <= 0 || a.size() < limit); i++) {
            list.get(i).remove("start");
            a.add(list.get(i));
        }
        return a;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] bytes(String latin1) {
        return latin1.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static void form(Map<String, String> p, String text) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts become parameters; file parts are kept as "file:<name>" (bytes in ISO-8859-1). */
    private static void multipart(Map<String, String> p, byte[] body, String contentType) throws IOException {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) p.put("file:" + name.group(1), value);
            else p.put(name.group(1), new String(bytes(value), "UTF-8"));
        }
    }
}
