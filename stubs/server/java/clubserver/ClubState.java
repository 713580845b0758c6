// Replacement of the club's server for local runs and tests: its state (loaded from data.json) and the answers computed from it.
package clubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ClubState {

    /** Schedule times as TimeUtils.parseScheduleTime reads them, e.g. 2016-05-02T08:00:00+0300. */
    static final DateTimeFormatter SCHEDULE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    /** A schedule item id is slotId * WEEK_ID + year * 100 + week, so each slot has one item per ISO week. */
    static final long WEEK_ID = 1000000L;

    public final JsonObject data;
    public final Map<String, Session> sessions = new HashMap<>();
    /** Bookings: subscription id -> {id, card, scheduleId}. */
    public final Map<Long, JsonObject> subscriptions = new LinkedHashMap<>();
    /** Every form received: {code, card, body}. */
    public final List<JsonObject> forms = new ArrayList<>();
    /** Every API request answered, as "METHOD path status" (304 when If-None-Match matched). */
    public final List<String> requests = new ArrayList<>();
    /** Every SMS "sent", as printed. */
    public final List<String> sms = new ArrayList<>();
    /** Tests may fix the time that "the current week" and new history dates come from. */
    public Clock clock = Clock.systemDefaultZone();

    private final Map<String, List<Long>> mSmsTimes = new HashMap<>();
    private final Random mRandom = new Random();
    private long mNextId = 1000;

    public static class Session {
        public String card;
        public long defaultClub;
        public int notificationsType = 1;
        public String gcmToken;
    }

    /** An answer with a status >= 400 and an ErrorJson body. */
    public static class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public ClubState(JsonObject data) {
        this.data = data;
    }

    // ---- tokens and login

    public JsonElement token(String franchiseCode) {
        if (!str(franchise(), "code").equals(franchiseCode)) {
            throw new ApiError(404, 0, "unknown franchise " + franchiseCode);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session());
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        return o;
    }

    public Session session(String authorization) {
        Session s = null;
        if (authorization != null && authorization.startsWith("Bearer ")) {
            s = sessions.get(authorization.substring(7).trim());
        }
        if (s == null) {
            throw new ApiError(401, 0, "not authorized");
        }
        return s;
    }

    public JsonElement login(Session s, JsonObject body) {
        String card = str(body, "card").trim();
        String password = str(body, "password");
        if (card.isEmpty()) throw new ApiError(400, 1004, "card is not set");
        if (password.isEmpty()) throw new ApiError(400, 1005, "password is not set");
        JsonObject m = member(card);
        if (m == null) throw new ApiError(404, 1004, "no member with card " + card);
        if (bool(m, "blocked")) throw new ApiError(423, 0, "card is blocked");
        if (!password.equals(str(m, "password"))) throw new ApiError(400, 1008, "incorrect password");
        s.card = card;
        return ok();
    }

    public JsonElement logout(Session s) {
        s.card = null;
        return ok();
    }

    public JsonElement resetPassword(JsonObject body) {
        String phone = str(body, "phone").trim();
        String digits = phone.replaceAll("\\D", "");
        if (phone.isEmpty()) throw new ApiError(400, 1002, "phone is not set");
        if (!phone.matches("[+\\d ()-]+") || digits.length() < 10 || digits.length() > 15) {
            throw new ApiError(400, 1003, "invalid phone " + phone);
        }
        long now = clock.millis();
        List<Long> times = mSmsTimes.computeIfAbsent(digits.substring(digits.length() - 10), k -> new ArrayList<>());
        times.removeIf(t -> t < now - 3600000L);
        if (times.size() >= 3) throw new ApiError(400, 1009, "too many registration attempts");
        JsonObject m = null;
        for (JsonElement e : arr("members")) {
            if (sameNumber(str(e.getAsJsonObject(), "phone"), digits)) m = e.getAsJsonObject();
        }
        if (m == null) {
            if (!bool(franchise(), "autogeneratedCard")) throw new ApiError(400, 1002, "no card has phone " + phone);
            m = newMember(phone);
        }
        if (bool(m, "blocked")) throw new ApiError(400, 1006, "card is blocked");
        String password = String.format("%06d", mRandom.nextInt(1000000));
        m.addProperty("password", password);
        times.add(now);
        String text = "SMS to " + str(m, "phone") + ": " + str(franchise(), "title") + ": your card "
                + str(m, "card") + ", password " + password;
        sms.add(text);
        System.out.println(text);
        JsonObject o = new JsonObject();
        o.addProperty("generatedCard", str(m, "card"));
        return o;
    }

    // ---- settings and member data

    public JsonElement settings(Session s) {
        JsonObject o = new JsonObject();
        o.add("franchise", franchise());
        o.add("statuses", arr("statuses"));
        o.add("prizes", arr("prizes"));
        o.add("operations", data.get("operations"));
        JsonObject m = memberOf(s);
        o.addProperty("notificationsType", m != null ? num(m, "notificationsType", 1) : s.notificationsType);
        if (m != null) {
            o.addProperty("card", str(m, "card"));
            o.addProperty("phone", str(m, "phone"));
            o.addProperty("name", str(m, "name"));
            o.add("balance", m.get("balance"));
            o.add("status", find("statuses", str(m, "status")));
        }
        return o;
    }

    public JsonElement setStatus(Session s, JsonObject body) {
        JsonObject m = requireMember(s);
        if (find("statuses", str(body, "id")) == null) throw new ApiError(400, 0, "no status " + str(body, "id"));
        m.addProperty("status", str(body, "id"));
        return ok();
    }

    public JsonElement setNotificationType(Session s, JsonObject body) {
        int type = num(body, "type", -1);
        if (type != 0 && type != 1) throw new ApiError(400, 0, "bad notification type");
        JsonObject m = memberOf(s);
        if (m != null) m.addProperty("notificationsType", type);
        else s.notificationsType = type;
        return ok();
    }

    public JsonElement setGcmToken(Session s, JsonObject body) {
        s.gcmToken = str(body, "token");
        return ok();
    }

    public JsonElement notifications(Session s) {
        JsonObject m = memberOf(s);
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("notifications")) {
            String card = str(e.getAsJsonObject(), "card");
            if (card.isEmpty() || m != null && card.equals(str(m, "card"))) {
                JsonObject n = copy(e);
                n.remove("card");
                out.add(n);
            }
        }
        return out;
    }

    // ---- points

    public JsonElement addPoints(Session s, String code) {
        JsonObject m = requireMember(s);
        JsonObject rule = null;
        for (JsonElement e : arr("pointsRules")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) rule = e.getAsJsonObject();
        }
        if (rule == null) throw new ApiError(400, 0, "no points for " + code);
        int credits = num(rule, "credits", 0);
        changeBalance(m, credits, str(rule, "comment"));
        JsonObject bonus = new JsonObject();
        bonus.addProperty("credits", credits);
        bonus.addProperty("help", str(rule, "help"));
        JsonObject o = new JsonObject();
        o.add("balance", m.get("balance"));
        o.add("bonus", bonus);
        return o;
    }

    public JsonElement pointsHistory(Session s) {
        JsonArray out = new JsonArray();
        JsonArray history = requireMember(s).getAsJsonArray("history");
        for (int i = history.size() - 1; i >= 0; i--) out.add(history.get(i));
        return out;
    }

    public JsonElement pointsInfo() {
        return arr("pointsRules");
    }

    /** Adds (or, negative, takes) credits: current and, for additions, total credits, history and status. */
    void changeBalance(JsonObject m, int credits, String comment) {
        JsonObject balance = m.getAsJsonObject("balance");
        balance.addProperty("credits", num(balance, "credits", 0) + credits);
        if (credits > 0) balance.addProperty("totalCredits", num(balance, "totalCredits", 0) + credits);
        JsonObject h = new JsonObject();
        h.addProperty("id", mNextId++);
        h.addProperty("date", OffsetDateTime.now(clock).format(RFC3339));
        h.addProperty("direction", credits >= 0 ? "in" : "out");
        h.addProperty("credits", Math.abs(credits));
        h.addProperty("comment", comment);
        m.getAsJsonArray("history").add(h);
        int total = num(balance, "totalCredits", 0);
        JsonObject status = null;
        for (JsonElement e : arr("statuses")) {
            JsonObject st = e.getAsJsonObject();
            if (total >= num(st, "totalCredits", 0) && (status == null || num(st, "totalCredits", 0) >= num(status, "totalCredits", 0))) {
                status = st;
            }
        }
        if (status != null) m.addProperty("status", str(status, "id"));
    }

    // ---- forms

    public JsonElement sendForm(Session s, String code, JsonObject body) {
        JsonObject m = memberOf(s);
        JsonObject form = new JsonObject();
        form.addProperty("code", code);
        form.addProperty("card", m != null ? str(m, "card") : null);
        form.add("body", body);
        forms.add(form);
        System.out.println("form " + code + (m != null ? " from card " + str(m, "card") : "") + ": " + body);
        // "change" asks to exchange the member's current points: the club takes them off the balance.
        if ("change".equals(code) && m != null) {
            int credits = Math.min(num(body, "credits", 0), num(m.getAsJsonObject("balance"), "credits", 0));
            if (credits > 0) changeBalance(m, -credits, "Points exchanged");
        }
        return ok();
    }

    // ---- clubs, trainers, news, videos

    public JsonElement clubs(Session s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("clubs")) out.add(clubJson(s, e.getAsJsonObject()));
        return out;
    }

    public JsonElement setDefaultClub(Session s, long clubId) {
        if (clubId > 0) club(clubId);
        JsonObject m = memberOf(s);
        if (m != null) m.addProperty("defaultClub", clubId);
        else s.defaultClub = clubId;
        return ok();
    }

    public JsonElement trainers(long clubId) {
        if (clubId <= 0) return arr("trainers");
        club(clubId);
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("trainers")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("clubs")) {
                if (c.getAsLong() == clubId) out.add(e);
            }
        }
        return out;
    }

    public JsonElement news() {
        return arr("news");
    }

    public JsonElement videos() {
        return arr("videos");
    }

    // ---- schedule

    public JsonElement schedule(Session s, long clubId, int year, int week) {
        JsonObject club = club(clubId);
        LocalDate monday = monday(year, week);
        JsonArray items = new JsonArray();
        // The schedule is published for the current week and scheduleWeeksAhead weeks after it.
        if (weeksFromNow(club, monday) <= num(data, "scheduleWeeksAhead", 2)) {
            for (JsonElement e : arr("slots")) {
                if (e.getAsJsonObject().get("club").getAsLong() == clubId) items.add(item(s, e.getAsJsonObject(), monday));
            }
        }
        JsonObject o = new JsonObject();
        o.add("schedule", items);
        addRange(o, monday, 1, offset(club));
        return o;
    }

    public JsonElement scheduleItem(Session s, long itemId) {
        JsonObject slot = find("slots", String.valueOf(itemId / WEEK_ID));
        if (slot == null) throw new ApiError(404, 0, "no schedule item " + itemId);
        long yw = itemId % WEEK_ID;
        return item(s, slot, monday((int) (yw / 100), (int) (yw % 100)));
    }

    /** Bookings of the week asked and the next one, grouped by club (the app keeps these two weeks). */
    public JsonElement userSchedule(Session s, int year, int week) {
        LocalDate monday = monday(year, week);
        JsonObject m = memberOf(s);
        Map<Long, JsonArray> byClub = new LinkedHashMap<>();
        for (JsonObject sub : subscriptions.values()) {
            if (m == null || !str(sub, "card").equals(str(m, "card"))) continue;
            JsonObject item = scheduleItem(s, sub.get("scheduleId").getAsLong()).getAsJsonObject();
            long yw = sub.get("scheduleId").getAsLong() % WEEK_ID;
            long weeks = ChronoUnit.WEEKS.between(monday, monday((int) (yw / 100), (int) (yw % 100)));
            if (weeks == 0 || weeks == 1) byClub.computeIfAbsent(item.get("clubId").getAsLong(), k -> new JsonArray()).add(item);
        }
        JsonArray schedules = new JsonArray();
        for (Map.Entry<Long, JsonArray> e : byClub.entrySet()) {
            JsonObject cs = new JsonObject();
            cs.add("club", clubJson(s, club(e.getKey())));
            cs.add("schedule", e.getValue());
            schedules.add(cs);
        }
        JsonObject o = new JsonObject();
        o.add("schedules", schedules);
        addRange(o, monday, 2, ZoneOffset.UTC);
        return o;
    }

    public JsonElement addToUserSchedule(Session s, JsonObject body) {
        JsonObject m = requireMember(s);
        long scheduleId = body.has("scheduleId") ? body.get("scheduleId").getAsLong() : 0;
        JsonObject item = scheduleItem(s, scheduleId).getAsJsonObject();
        if (item.has("change") && "canceled".equals(str(item.getAsJsonObject("change"), "type"))) {
            throw new ApiError(400, 0, "the class is cancelled");
        }
        long id = item.get("subscriptionId").getAsLong();
        if (id == 0) {
            id = mNextId++;
            JsonObject sub = new JsonObject();
            sub.addProperty("id", id);
            sub.addProperty("card", str(m, "card"));
            sub.addProperty("scheduleId", scheduleId);
            subscriptions.put(id, sub);
        }
        JsonObject o = new JsonObject();
        o.addProperty("subscriptionId", id);
        return o;
    }

    public JsonElement removeFromUserSchedule(Session s, long subscriptionId) {
        JsonObject m = requireMember(s);
        JsonObject sub = subscriptions.get(subscriptionId);
        if (sub == null || !str(sub, "card").equals(str(m, "card"))) {
            throw new ApiError(404, 0, "no subscription " + subscriptionId);
        }
        subscriptions.remove(subscriptionId);
        return ok();
    }

    private JsonObject item(Session s, JsonObject slot, LocalDate monday) {
        JsonObject club = club(slot.get("club").getAsLong());
        ZoneOffset offset = offset(club);
        JsonObject workout = find("workouts", str(slot, "workout"));
        JsonObject trainer = find("trainers", str(slot, "trainer"));
        OffsetDateTime start = OffsetDateTime.of(monday.plusDays(num(slot, "day", 1) - 1),
                LocalTime.parse(str(slot, "time")), offset);
        int yw = monday.get(IsoFields.WEEK_BASED_YEAR) * 100 + monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        long id = slot.get("id").getAsLong() * WEEK_ID + yw;

        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(workout, "title"));
        o.addProperty("note", str(slot, "note"));
        o.addProperty("length", num(slot, "length", num(workout, "length", 60)));
        o.addProperty("new", bool(slot, "new"));
        o.addProperty("commercial", bool(slot, "commercial"));
        o.addProperty("clubId", club.get("id").getAsLong());
        o.add("activity", workout);
        o.add("group", find("groups", str(workout, "group")));
        o.add("trainer", trainer);
        o.add("room", find("rooms", str(slot, "room")));
        o.addProperty("datetime", start.format(SCHEDULE_TIME));
        boolean preEntry = bool(slot, "preEntry") && bool(franchise(), "entryEnabled");
        o.addProperty("preEntry", preEntry);
        if (preEntry) {
            o.addProperty("beginDate", start.minusDays(num(slot, "preEntryOpensDaysBefore", 7)).format(SCHEDULE_TIME));
            if (slot.has("preEntryClosesHoursBefore")) {
                o.addProperty("endDate", start.minusHours(num(slot, "preEntryClosesHoursBefore", 0)).format(SCHEDULE_TIME));
            }
        }
        long subscriptionId = 0;
        JsonObject m = memberOf(s);
        for (JsonObject sub : subscriptions.values()) {
            if (m != null && sub.get("scheduleId").getAsLong() == id && str(sub, "card").equals(str(m, "card"))) {
                subscriptionId = sub.get("id").getAsLong();
            }
        }
        o.addProperty("subscriptionId", subscriptionId);

        long weeks = weeksFromNow(club, monday);
        for (JsonElement e : arr("changes")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "slot").equals(str(slot, "id")) || num(c, "weekOffset", 0) != weeks) continue;
            JsonObject change = new JsonObject();
            change.addProperty("id", c.get("id").getAsLong() * WEEK_ID + yw);
            change.addProperty("type", str(c, "type"));
            change.addProperty("title", str(c, "title"));
            change.addProperty("note", str(c, "note"));
            OffsetDateTime date = c.has("time") ? OffsetDateTime.of(monday.plusDays(num(c, "day", num(slot, "day", 1)) - 1),
                    LocalTime.parse(str(c, "time")), offset) : start;
            change.addProperty("datetime", date.format(SCHEDULE_TIME));
            change.addProperty("publishDatetime", start.minusDays(2).format(SCHEDULE_TIME));
            if (c.has("trainer")) change.add("trainer", find("trainers", str(c, "trainer")));
            if (c.has("workout")) {
                JsonObject w = find("workouts", str(c, "workout"));
                change.add("activity", w);
                change.add("group", find("groups", str(w, "group")));
            }
            o.add("change", change);
        }
        return o;
    }

    private void addRange(JsonObject o, LocalDate monday, int weeks, ZoneOffset offset) {
        o.addProperty("dateSince", OffsetDateTime.of(monday, LocalTime.MIDNIGHT, offset).format(SCHEDULE_TIME));
        o.addProperty("dateTo", OffsetDateTime.of(monday.plusDays(7L * weeks - 1), LocalTime.of(23, 59, 59), offset).format(SCHEDULE_TIME));
    }

    /** Monday of an ISO week (as Joda's weekyear / weekOfWeekyear, which the app sends). */
    static LocalDate monday(int year, int week) {
        LocalDate jan4 = LocalDate.of(year, 1, 4);
        if (week < 1 || week > jan4.range(IsoFields.WEEK_OF_WEEK_BASED_YEAR).getMaximum()) {
            throw new ApiError(404, 0, "no week " + week + " in " + year);
        }
        return jan4.with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
    }

    private long weeksFromNow(JsonObject club, LocalDate monday) {
        LocalDate today = LocalDate.now(clock.withZone(offset(club)));
        return ChronoUnit.WEEKS.between(today.with(DayOfWeek.MONDAY), monday);
    }

    // ---- lookups and JSON helpers

    public JsonObject member(String card) {
        for (JsonElement e : arr("members")) {
            if (str(e.getAsJsonObject(), "card").equals(card)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject memberOf(Session s) {
        return s.card == null ? null : member(s.card);
    }

    private JsonObject requireMember(Session s) {
        JsonObject m = memberOf(s);
        if (m == null) throw new ApiError(403, 0, "log in first");
        return m;
    }

    private JsonObject newMember(String phone) {
        long card = 100000;
        for (JsonElement e : arr("members")) {
            try {
                card = Math.max(card, Long.parseLong(str(e.getAsJsonObject(), "card")));
            } catch (NumberFormatException ignored) {
                // cards that are not numbers don't count
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("card", String.valueOf(card + 1));
        m.addProperty("phone", phone);
        m.addProperty("name", "");
        JsonObject balance = new JsonObject();
        balance.addProperty("credits", 0);
        balance.addProperty("totalCredits", 0);
        m.add("balance", balance);
        m.addProperty("status", str(arr("statuses").get(0).getAsJsonObject(), "id"));
        m.add("history", new JsonArray());
        arr("members").add(m);
        return m;
    }

    private static boolean sameNumber(String phone, String digits) {
        String p = phone.replaceAll("\\D", "");
        int n = Math.min(10, Math.min(p.length(), digits.length()));
        return n >= 10 && p.endsWith(digits.substring(digits.length() - n));
    }

    private JsonObject clubJson(Session s, JsonObject club) {
        JsonObject m = memberOf(s);
        long defaultClub = m != null ? num(m, "defaultClub", 0) : s.defaultClub;
        JsonObject c = copy(club);
        c.addProperty("default", club.get("id").getAsLong() == defaultClub);
        return c;
    }

    private JsonObject club(long id) {
        JsonObject club = find("clubs", String.valueOf(id));
        if (club == null) throw new ApiError(404, 0, "no club " + id);
        return club;
    }

    private static ZoneOffset offset(JsonObject club) {
        return ZoneOffset.of(str(club, "timezone"));
    }

    JsonObject franchise() {
        return data.getAsJsonObject("franchise");
    }

    JsonArray arr(String name) {
        return data.getAsJsonArray(name);
    }

    /** The element of a data list whose "id" reads as the given string, or null. */
    JsonObject find(String list, String id) {
        for (JsonElement e : arr(list)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject copy(JsonElement e) {
        return new JsonParser().parse(e.toString()).getAsJsonObject();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        return o;
    }
}
