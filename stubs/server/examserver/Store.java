// Stand-in exam server for the app's tests: the in-memory store. Seed data (subjects, chapters, questions,
// goods, adverts, notices, contacts, params, version) is read from stubs/server-data/seed.json; everything
// else (accounts, carts, orders, ...) is made through the endpoints. Test code may create codes, credit a
// balance or points and set a pay password through the public methods below, and nothing else does.
package examserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Seed, read once.
    final Path files;
    final JsonObject version;
    final JsonArray params, subjects, chapters, adverts, notices, contacts;
    final Map<String, JsonObject> subjectById = new LinkedHashMap<>();
    final Map<String, JsonObject> chapterById = new LinkedHashMap<>();
    final Map<String, JsonObject> questionById = new LinkedHashMap<>();
    final Map<String, JsonObject> goodsById = new LinkedHashMap<>();
    final List<JsonObject> questions = new ArrayList<>();

    // State made through the endpoints (and the test methods).
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Set<String> activationCodes = new HashSet<>();
    public final Map<String, Set<String>> subjectCodes = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Address> addresses = new LinkedHashMap<>();
    public final List<Challenge> challenges = new ArrayList<>();
    public final List<JsonObject> corrections = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> results = new ArrayList<>();

    Store(Path dataDir) {
        files = dataDir.resolve("files").toAbsolutePath().normalize();
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(dataDir.resolve("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("seed data not found in " + dataDir.toAbsolutePath(), e);
        }
        version = seed.getAsJsonObject("version");
        params = seed.getAsJsonArray("params");
        subjects = seed.getAsJsonArray("subjects");
        chapters = seed.getAsJsonArray("chapters");
        adverts = seed.getAsJsonArray("adverts");
        notices = seed.getAsJsonArray("notices");
        contacts = seed.getAsJsonArray("contacts");
        for (JsonElement e : subjects) indexSubject(e.getAsJsonObject());
        for (JsonElement e : chapters) {
            JsonObject c = e.getAsJsonObject();
            indexChapter(c, str(c, "subjectId"), c.get("type").getAsInt());
        }
        // Questions are numbered per subject in file order; images and explain are never null.
        Map<String, Integer> counters = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String subjectId = str(chapterById.get(str(q, "chapterId")), "subjectId");
            q.addProperty("subjectId", subjectId);
            q.addProperty("no", counters.merge(subjectId, 1, Integer::sum));
            if (!q.has("explain")) q.addProperty("explain", "");
            if (!q.has("images")) q.add("images", new JsonArray());
            questions.add(q);
            questionById.put(str(q, "id"), q);
        }
        for (JsonObject c : chapterById.values()) {
            Set<String> tree = chapterTree(str(c, "id"));
            c.addProperty("questionNum", questions.stream().filter(q -> tree.contains(str(q, "chapterId"))).count());
        }
        // A flash sale is stored as days relative to the start: "saleDays": [from, to].
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (g.has("saleDays")) {
                JsonArray days = g.remove("saleDays").getAsJsonArray();
                g.addProperty("begTime", now.plusDays(days.get(0).getAsLong()).format(MINUTE));
                g.addProperty("endTime", now.plusDays(days.get(1).getAsLong()).format(MINUTE));
            }
            if (!g.has("buyNum")) g.addProperty("buyNum", 0);
            goodsById.put(str(g, "id"), g);
        }
    }

    private void indexSubject(JsonObject s) {
        if (!s.has("children")) s.add("children", new JsonArray());
        if (!s.has("amount")) s.addProperty("amount", 0);
        if (!s.has("remark")) s.addProperty("remark", "");
        subjectById.put(str(s, "id"), s);
        for (JsonElement c : s.getAsJsonArray("children")) indexSubject(c.getAsJsonObject());
    }

    private void indexChapter(JsonObject c, String subjectId, int type) {
        c.addProperty("subjectId", subjectId);
        c.addProperty("type", type);
        if (!c.has("children")) c.add("children", new JsonArray());
        if (!c.has("remark")) c.addProperty("remark", "");
        chapterById.put(str(c, "id"), c);
        for (JsonElement e : c.getAsJsonArray("children")) indexChapter(e.getAsJsonObject(), subjectId, type);
    }

    /** The subject and all subjects below it (empty for an unknown id). */
    Set<String> subjectTree(String id) {
        return tree(subjectById.get(id), new HashSet<>());
    }

    /** The chapter and all chapters below it (empty for an unknown id). */
    Set<String> chapterTree(String id) {
        return tree(chapterById.get(id), new HashSet<>());
    }

    private static Set<String> tree(JsonObject node, Set<String> ids) {
        if (node != null) {
            ids.add(str(node, "id"));
            for (JsonElement c : node.getAsJsonArray("children")) tree(c.getAsJsonObject(), ids);
        }
        return ids;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        return accounts.values().stream().filter(a -> token.equals(a.token)).findFirst().orElse(null);
    }

    Account byLoginCode(String loginCode) {
        return accounts.values().stream().filter(a -> a.loginCode.equals(loginCode)).findFirst().orElse(null);
    }

    // ---- for test code ----

    public synchronized Account account(String loginCode) {
        Account a = byLoginCode(loginCode);
        if (a == null) throw new IllegalArgumentException("no account " + loginCode);
        return a;
    }

    /** The last SMS code sent to the phone (also printed to the log). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void addActivationCode(String code) {
        activationCodes.add(code);
    }

    public synchronized void addSubjectCode(String subjectId, String code) {
        subjectCodes.computeIfAbsent(subjectId, k -> new HashSet<>()).add(code);
    }

    public synchronized void credit(String loginCode, double amount) {
        account(loginCode).balance += amount;
    }

    public synchronized void setPayPwd(String loginCode, String pwd) {
        account(loginCode).payPwd = pwd;
    }

    public synchronized void addPoints(String loginCode, double points) {
        Account a = account(loginCode);
        a.point += points;
        a.points.add(PointRec.of(points, "积分奖励"));
    }

    // ---- state records; non-transient fields are what the app reads ----

    public static class Account {
        public String id, no, loginCode, loginPwd, userName, endTime, token;
        public double point;
        public transient String payPwd, wechat, qq;
        public transient double balance;
        public final transient List<CartLine> cart = new ArrayList<>();
        public final transient List<PointRec> points = new ArrayList<>();
        public final transient Set<String> collected = new HashSet<>();
        public final transient Set<String> errors = new LinkedHashSet<>();
        public final transient Set<String> trialEnded = new HashSet<>();
        public final transient Set<String> subjects = new HashSet<>();   // bought or activated
        public final transient Set<String> books = new HashSet<>();      // e-books bought or exchanged

        boolean expired() {
            return LocalDate.parse(endTime, DAY).isBefore(LocalDate.now());
        }
    }

    public static class CartLine {
        public String id, goodsId, title;
        public int qty;
        public double price, amount;
        public JsonObject goods;
    }

    public static class Order {
        public int myType, no, state, shippingState;
        public String id, userId, userName, code, payTime, shippingCode, shippingTitle;
        public String address, receiver, phone, addTime, remark;
        public List<CartLine> items = new ArrayList<>();
        public double goodsAmt, shippingFee, totalAmt;
    }

    public static class Address {
        public String id, userId, provinceId, cityId, districtId, addressTitle, detail, receiver, phone, remark;
        public boolean isDefault;
    }

    public static class PointRec {
        private static long seq;
        public String id, addTime, typeTitle, remark, billCode;
        public long no;
        public int type;
        public double point;

        static PointRec of(double point, String typeTitle) {
            PointRec p = new PointRec();
            p.no = ++seq;
            p.id = "p" + p.no;
            p.addTime = LocalDateTime.now().format(SECOND);
            p.point = point;
            p.type = point >= 0 ? 0 : 1;
            p.typeTitle = typeTitle;
            p.remark = "";
            return p;
        }
    }

    public static class Challenge {
        public String id, userId, userName, subjectId, addTime;
        public int num;
    }
}
