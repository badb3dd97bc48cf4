// Stand-in exam server for the app's tests: the /App/<Name>.ashx endpoints. Each answers the envelope
// {"success","message","auth"} plus the payload the app's client parses; all take GET query parameters.
// A non-empty token that is no account's current token answers auth:false "账号已在其他地方登录".
package examserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import examserver.Store.Account;
import examserver.Store.Address;
import examserver.Store.CartLine;
import examserver.Store.Challenge;
import examserver.Store.Order;
import examserver.Store.PointRec;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import static examserver.Store.str;

final class Endpoints {
    private static final int PAGE = 10;   // rows per page of the list endpoints
    private static final int BATCH = 10;  // questions per LoadPractice batch

    private final Store s;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Req, JsonObject>> map = new HashMap<>();

    Endpoints(Store store) {
        s = store;
        // account
        map.put("AuthCodeSend", this::authCodeSend);
        map.put("UserRegister", this::userRegister);
        map.put("UserLogin", this::userLogin);
        map.put("UserBind", this::userBind);
        map.put("UserFindPwd", this::userFindPwd);
        map.put("UserChangePwd", this::userChangePwd);
        map.put("UserEdit", this::userEdit);
        map.put("UserActive", this::userActive);
        map.put("VersionLoad", r -> with(ok(), "version", System.getProperty("examserver.version", str(s.version, "version")),
                "versionRemark", str(s.version, "versionRemark")));
        map.put("ParamList", r -> ok("list", s.params));
        map.put("OpinionEdit", this::opinionEdit);
        map.put("ResultEdit", r -> {
            s.results.add(record(r, "userId", "subjectId", "rate"));
            return ok();
        });
        // subjects, chapters, questions
        map.put("SubjectList", this::subjectList);
        map.put("SubjectTestEdit", this::subjectTestEdit);
        map.put("SubjectActive", this::subjectActive);
        map.put("ChapterList", this::chapterList);
        map.put("QuestionNoList", this::questionNoList);
        map.put("LoadPractice", this::loadPractice);
        map.put("LoadQuestions", this::loadQuestions);
        map.put("LoadErrors", this::loadErrors);
        map.put("UpdateError", this::updateError);
        map.put("QuestionCollect", this::questionCollect);
        map.put("QuestionCorrect", this::questionCorrect);
        map.put("AdvertList", r -> ok("list", bySubject(s.adverts, r.p("subjectId"))));
        map.put("NoticeList", r -> ok("list", bySubject(s.notices, r.p("subjectId"))));
        map.put("ContactList", r -> ok("list", bySubject(s.contacts, r.p("subjectId"))));
        map.put("ChallengeEdit", this::challengeEdit);
        map.put("ChallengeList", this::challengeList);
        map.put("ChallengeSum", this::challengeSum);
        // shop
        map.put("GoodsList", this::goodsList);
        map.put("CartAdd", this::cartAdd);
        map.put("CartUpdate", this::cartUpdate);
        map.put("CartLoad", this::cartLoad);
        map.put("AddressLoad", r -> {
            String userId = user(r).id;
            return ok("list", s.addresses.values().stream().filter(a -> a.userId.equals(userId)).collect(Collectors.toList()));
        });
        map.put("AddressUpdate", this::addressUpdate);
        map.put("AddressDelete", this::addressDelete);
        map.put("OrderNew", this::orderNew);
        map.put("OrderList", this::orderList);
        map.put("OrderCancel", this::orderCancel);
        map.put("OrderConfirm", this::orderConfirm);
        map.put("PayStart", this::payStart);
        map.put("PointExchange", this::pointExchange);
        map.put("PointList", r -> ok("list", page(newestFirst(user(r).points), r)));
    }

    String call(String name, Map<String, String> query) {
        synchronized (s) {
            JsonObject reply;
            try {
                Function<Req, JsonObject> f = map.get(name);
                if (f == null) throw new Refused("没有这个接口: " + name);
                String token = query.getOrDefault("token", "");
                if (!token.isEmpty() && s.byToken(token) == null) {
                    reply = envelope(false, "账号已在其他地方登录", false);
                } else {
                    reply = f.apply(new Req(query));
                }
            } catch (Refused e) {
                reply = envelope(false, e.getMessage(), true);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = envelope(false, "服务器错误: " + e, true);
            }
            return gson.toJson(reply);
        }
    }

    // ---- account ----

    private JsonObject authCodeSend(Req r) {
        String phone = r.p("loginCode");
        if (phone.isEmpty()) throw new Refused("请输入手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        s.smsCodes.put(phone, code);
        System.out.println("[exam-server] SMS code for " + phone + ": " + code);
        return with(ok(), "message", "验证码已发送");
    }

    private void checkCode(Req r) {
        String code = s.smsCodes.get(r.p("loginCode"));
        if (r.p("authCode").isEmpty() || !r.p("authCode").equals(code)) throw new Refused("验证码错误");
        s.smsCodes.remove(r.p("loginCode"));
    }

    private JsonObject userRegister(Req r) {
        String phone = r.p("loginCode");
        if (phone.isEmpty() || r.p("loginPwd").isEmpty()) throw new Refused("请输入手机号和密码");
        if (s.byLoginCode(phone) != null) throw new Refused("该手机号已注册");
        checkCode(r);
        String id = r.p("id").isEmpty() || s.accounts.containsKey(r.p("id")) ? uuid() : r.p("id");
        return loginReply(newAccount(id, phone, r.p("loginPwd"), phone));
    }

    private Account newAccount(String id, String loginCode, String pwd, String userName) {
        Account a = new Account();
        a.id = id;
        a.no = String.valueOf(10001 + s.accounts.size());
        a.loginCode = loginCode;
        a.loginPwd = pwd;
        a.userName = userName;
        a.endTime = LocalDate.now().plusYears(1).format(Store.DAY);
        s.accounts.put(id, a);
        return a;
    }

    /** Issues a new token (the account keeps only its newest); a lapsed account answers auth:false "账号未激活". */
    private JsonObject loginReply(Account a) {
        a.token = uuid();
        JsonObject o = ok("item", a);
        return a.expired() ? with(o, "auth", false, "message", "账号未激活") : o;
    }

    private JsonObject userLogin(Req r) {
        Account a = s.byLoginCode(r.p("loginCode"));
        if (a == null) throw new Refused("账号不存在");
        if (!a.loginPwd.equals(r.p("loginPwd"))) throw new Refused("密码错误");
        return loginReply(a);
    }

    private JsonObject userBind(Req r) {
        String wechat = r.p("wechat"), qq = r.p("qq"), nick = r.p("loginCode");
        if (wechat.isEmpty() && qq.isEmpty()) throw new Refused("缺少第三方账号");
        Account a = s.accounts.values().stream()
                .filter(x -> wechat.isEmpty() ? qq.equals(x.qq) : wechat.equals(x.wechat)).findFirst().orElse(null);
        if (a == null) {
            String loginCode = nick.isEmpty() || s.byLoginCode(nick) != null ? nick + (10001 + s.accounts.size()) : nick;
            a = newAccount(uuid(), loginCode, String.format("%06d", random.nextInt(1_000_000)), nick);
            a.wechat = wechat.isEmpty() ? null : wechat;
            a.qq = qq.isEmpty() ? null : qq;
        }
        return loginReply(a);
    }

    private JsonObject userFindPwd(Req r) {
        Account a = s.byLoginCode(r.p("loginCode"));
        if (a == null) throw new Refused("账号不存在");
        if (r.p("loginPwd").isEmpty()) throw new Refused("请输入新密码");
        checkCode(r);
        a.loginPwd = r.p("loginPwd");
        return ok();
    }

    private Account accountById(Req r) {
        Account a = s.accounts.get(r.p("id"));
        if (a == null) throw new Refused("账号不存在");
        return a;
    }

    private JsonObject userChangePwd(Req r) {
        Account a = accountById(r);
        if (!a.loginPwd.equals(r.p("orgLoginPwd"))) throw new Refused("原密码错误");
        if (r.p("newLoginPwd").isEmpty()) throw new Refused("请输入新密码");
        a.loginPwd = r.p("newLoginPwd");
        return ok();
    }

    private JsonObject userEdit(Req r) {
        Account a = accountById(r);
        if (r.has("userName")) a.userName = r.p("userName");
        return ok();
    }

    private JsonObject userActive(Req r) {
        Account a = accountById(r);
        if (!s.activationCodes.remove(r.p("activeCode"))) throw new Refused("激活码错误");
        LocalDate end = LocalDate.parse(a.endTime, Store.DAY);
        a.endTime = (end.isBefore(LocalDate.now()) ? LocalDate.now() : end).plusYears(1).format(Store.DAY);
        return ok();
    }

    private JsonObject opinionEdit(Req r) {
        s.feedback.add(record(r, "id", "userId", "remark"));
        return ok();
    }

    // ---- subjects ----

    private JsonObject subjectList(Req r) {
        Account u = userOrNull(r);
        JsonArray roots = s.subjects;
        if (!r.p("id").isEmpty()) {
            roots = new JsonArray();
            roots.add(subject(r.p("id")));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : roots) out.add(marked(e.getAsJsonObject(), u));
        return ok("list", out);
    }

    /** Copy of the subject tree with valid (bought or activated) and testable (trial not ended) per leaf. */
    private JsonObject marked(JsonObject node, Account u) {
        JsonObject o = node.deepCopy();
        JsonArray kids = new JsonArray();
        for (JsonElement c : node.getAsJsonArray("children")) kids.add(marked(c.getAsJsonObject(), u));
        o.add("children", kids);
        String id = str(node, "id");
        boolean leaf = kids.size() == 0;
        o.addProperty("valid", leaf && u != null && u.subjects.contains(id));
        o.addProperty("testable", leaf && "true".equals(str(node, "testable")) && (u == null || !u.trialEnded.contains(id)));
        return o;
    }

    private JsonObject subject(String id) {
        JsonObject subject = s.subjectById.get(id);
        if (subject == null) throw new Refused("科目不存在");
        return subject;
    }

    private JsonObject subjectTestEdit(Req r) {
        user(r).trialEnded.add(str(subject(r.p("subjectId")), "id"));
        return ok();
    }

    private JsonObject subjectActive(Req r) {
        Account u = user(r);
        String id = str(subject(r.p("subjectId")), "id");
        Set<String> codes = s.subjectCodes.get(id);
        if (codes == null || !codes.remove(r.p("code"))) throw new Refused("激活码错误");
        u.subjects.add(id);
        return ok();
    }

    /** Seed items whose subjectId is empty, the subject, below it or above it. */
    private JsonArray bySubject(JsonArray items, String subjectId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            String own = str(e.getAsJsonObject(), "subjectId");
            if (related(own, subjectId)) out.add(e);
        }
        return out;
    }

    private boolean related(String own, String subjectId) {
        return own.isEmpty() || subjectId.isEmpty() || s.subjectTree(subjectId).contains(own) || s.subjectTree(own).contains(subjectId);
    }

    // ---- chapters and questions ----

    private JsonObject chapterList(Req r) {
        Set<String> tree = s.subjectTree(r.p("subjectId"));
        int type = r.i("type", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : s.chapters) {
            JsonObject c = e.getAsJsonObject();
            if (tree.contains(str(c, "subjectId")) && c.get("type").getAsInt() == type) out.add(c);
        }
        return ok("list", out);
    }

    /** Questions of the subject (and below), in the given chapters (null = any), ordered by no. */
    private List<JsonObject> questions(String subjectId, Set<String> chapters) {
        Set<String> tree = s.subjectTree(subjectId);
        return s.questions.stream()
                .filter(q -> tree.contains(str(q, "subjectId")) && (chapters == null || chapters.contains(str(q, "chapterId"))))
                .sorted(Comparator.comparingInt(this::no)).collect(Collectors.toList());
    }

    /** The practice chapters (type 0) of the subject. */
    private Set<String> practiceChapters(String subjectId) {
        Set<String> tree = s.subjectTree(subjectId);
        return s.chapterById.values().stream()
                .filter(c -> tree.contains(str(c, "subjectId")) && c.get("type").getAsInt() == 0)
                .map(c -> str(c, "id")).collect(Collectors.toSet());
    }

    /** QuestionNoList/LoadPractice filter: chapterId ("" = all practice chapters), type (-1 all), collected="1". */
    private List<JsonObject> practicePool(Req r, Account u) {
        boolean collected = "1".equals(r.p("collected"));
        String chapterId = r.p("chapterId");
        Set<String> chapters = !chapterId.isEmpty() ? s.chapterTree(chapterId) : collected ? null : practiceChapters(r.p("subjectId"));
        int type = r.i("type", -1);
        return questions(r.p("subjectId"), chapters).stream()
                .filter(q -> type < 0 || q.get("type").getAsInt() == type)
                .filter(q -> !collected || (u != null && u.collected.contains(str(q, "id"))))
                .collect(Collectors.toList());
    }

    private JsonObject questionNoList(Req r) {
        JsonArray nos = new JsonArray();
        for (JsonObject q : practicePool(r, userOrNull(r))) nos.add(no(q));
        return ok("list", nos);
    }

    /** isNext -1: batch ending at lastNo; 2: batch from lastNo (from the start when ""); 1: after lastNo; 0: before it. */
    private JsonObject loadPractice(Req r) {
        Account u = userOrNull(r);
        List<JsonObject> pool = practicePool(r, u);
        String isNext = r.p("isNext");
        int last = r.p("lastNo").isEmpty() ? Integer.MIN_VALUE : r.i("lastNo", Integer.MIN_VALUE);
        List<JsonObject> batch;
        if ("-1".equals(isNext) || "0".equals(isNext)) {
            boolean inclusive = "-1".equals(isNext);
            List<JsonObject> before = pool.stream().filter(q -> inclusive ? no(q) <= last : no(q) < last).collect(Collectors.toList());
            batch = before.subList(Math.max(0, before.size() - BATCH), before.size());
        } else {
            boolean inclusive = !"1".equals(isNext);
            batch = pool.stream().filter(q -> inclusive ? no(q) >= last : no(q) > last).limit(BATCH).collect(Collectors.toList());
        }
        return questionReply(batch, pool, u);
    }

    /** By chapter (a paper), or num questions drawn from chapterIds (JSON array text; "" = all practice chapters). */
    private JsonObject loadQuestions(Req r) {
        String subjectId = r.p("subjectId");
        List<JsonObject> pool;
        if (!r.p("chapterId").isEmpty()) {
            pool = questions(subjectId, s.chapterTree(r.p("chapterId")));
        } else {
            Set<String> chapters = new HashSet<>();
            if (r.p("chapterIds").isEmpty()) chapters = practiceChapters(subjectId);
            else for (JsonElement e : JsonParser.parseString(r.p("chapterIds")).getAsJsonArray()) chapters.addAll(s.chapterTree(e.getAsString()));
            pool = questions(subjectId, chapters);
            int num = r.i("num", -1);
            if (num >= 0 && num < pool.size()) {
                Collections.shuffle(pool, random);
                pool = new ArrayList<>(pool.subList(0, num));
                pool.sort(Comparator.comparingInt(this::no));
            }
        }
        return questionReply(pool, pool, userOrNull(r));
    }

    private JsonObject loadErrors(Req r) {
        Account u = user(r);
        List<JsonObject> pool = questions(r.p("subjectId"), null).stream()
                .filter(q -> u.errors.contains(str(q, "id"))).collect(Collectors.toList());
        return questionReply(pool, pool, u);
    }

    private JsonObject questionReply(List<JsonObject> list, List<JsonObject> all, Account u) {
        JsonArray out = new JsonArray();
        for (JsonObject q : list) {
            JsonObject c = q.deepCopy();
            c.addProperty("collected", u != null && u.collected.contains(str(q, "id")));
            out.add(c);
        }
        JsonObject o = ok("list", out);
        o.addProperty("maxNo", all.stream().mapToInt(this::no).max().orElse(0));
        o.addProperty("minNo", all.stream().mapToInt(this::no).min().orElse(0));
        return o;
    }

    private int no(JsonObject q) {
        return q.get("no").getAsInt();
    }

    private String questionId(Req r) {
        if (!s.questionById.containsKey(r.p("questionId"))) throw new Refused("题目不存在");
        return r.p("questionId");
    }

    private JsonObject updateError(Req r) {
        Account u = user(r);
        if ("1".equals(r.p("type"))) u.errors.remove(questionId(r));
        else u.errors.add(questionId(r));
        return ok();
    }

    private JsonObject questionCollect(Req r) {
        Account u = user(r);
        if ("1".equals(r.p("state"))) u.collected.add(questionId(r));
        else u.collected.remove(questionId(r));
        return ok();
    }

    private JsonObject questionCorrect(Req r) {
        questionId(r);
        s.corrections.add(record(r, "id", "userId", "questionId", "correction"));
        return ok();
    }

    // ---- challenges ----

    private JsonObject challengeEdit(Req r) {
        Account u = user(r);
        Challenge c = new Challenge();
        c.id = r.p("id").isEmpty() ? uuid() : r.p("id");
        s.challenges.removeIf(x -> x.id.equals(c.id));
        c.userId = u.id;
        c.userName = u.userName;
        c.subjectId = r.p("subjectId");
        c.num = r.i("num", 0);
        c.addTime = LocalDateTime.now().format(Store.SECOND);
        s.challenges.add(c);
        return ok();
    }

    private List<Challenge> challenges(String subjectId, String userId) {
        return s.challenges.stream().filter(c -> c.subjectId.equals(subjectId) && (userId == null || c.userId.equals(userId)))
                .collect(Collectors.toList());
    }

    private JsonObject challengeList(Req r) {
        return ok("list", page(newestFirst(challenges(r.p("subjectId"), user(r).id)), r));
    }

    /** days = consecutive days with a challenge up to today (or yesterday if none yet today); ranking by best num. */
    private JsonObject challengeSum(Req r) {
        Account u = user(r);
        List<Challenge> mine = challenges(r.p("subjectId"), u.id);
        Set<String> days = mine.stream().map(c -> c.addTime.substring(0, 10)).collect(Collectors.toSet());
        LocalDate day = LocalDate.now();
        boolean today = days.contains(day.format(Store.DAY));
        if (!today) day = day.minusDays(1);
        int streak = 0;
        for (; days.contains(day.format(Store.DAY)); day = day.minusDays(1)) streak++;
        Map<String, Challenge> best = new HashMap<>();
        for (Challenge c : challenges(r.p("subjectId"), null)) best.merge(c.userId, c, (a, b) -> b.num > a.num ? b : a);
        List<Challenge> ranking = best.values().stream().sorted(Comparator.comparingInt((Challenge c) -> -c.num))
                .limit(20).collect(Collectors.toList());
        ranking.forEach(c -> c.userName = s.accounts.get(c.userId).userName);
        JsonObject o = ok("list", ranking);
        return with(o, "days", streak, "bestNum", mine.stream().mapToInt(c -> c.num).max().orElse(0), "today", today);
    }

    // ---- shop ----

    private boolean onSale(JsonObject g) {
        if (!g.has("begTime")) return false;
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(LocalDateTime.parse(str(g, "begTime"), Store.MINUTE))
                && !now.isAfter(LocalDateTime.parse(str(g, "endTime"), Store.MINUTE));
    }

    /** List price; points for a points e-book (type 2). */
    private static double listPrice(JsonObject g) {
        String v = str(g, g.get("type").getAsInt() == 2 ? "point" : "price");
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    /** Price (type 2: points) now: the flash-sale one while the sale runs. */
    private double priceOf(JsonObject g) {
        String sale = str(g, g.get("type").getAsInt() == 2 ? "timePoint" : "timePrice");
        return onSale(g) && !sale.isEmpty() ? Double.parseDouble(sale) : listPrice(g);
    }

    private JsonObject goods(String id) {
        JsonObject g = s.goodsById.get(id);
        if (g == null) throw new Refused("商品不存在");
        return g;
    }

    /** type, subjectId, key, isTimeBuy=1, order ""/"price"/"price desc", page; userId+id = that e-book if the user owns it. */
    private JsonObject goodsList(Req r) {
        Account owner = r.has("userId") && r.has("id") ? s.accounts.get(r.p("userId")) : null;
        List<JsonObject> list = s.goodsById.values().stream()
                .filter(g -> r.p("id").isEmpty() || str(g, "id").equals(r.p("id")))
                .filter(g -> !(r.has("userId") && r.has("id")) || (owner != null && owner.books.contains(str(g, "id"))))
                .filter(g -> r.p("type").isEmpty() || str(g, "type").equals(r.p("type")))
                .filter(g -> r.p("subjectId").isEmpty() || related(str(g, "subjectId"), r.p("subjectId")))
                .filter(g -> str(g, "title").contains(r.p("key")))
                .filter(g -> !"1".equals(r.p("isTimeBuy")) || onSale(g))
                .collect(Collectors.toList());
        if (r.p("order").startsWith("price")) {
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(Endpoints::listPrice);
            list.sort(r.p("order").endsWith("desc") ? byPrice.reversed() : byPrice);
        }
        return ok("list", page(list, r));
    }

    private CartLine refresh(CartLine line) {
        line.goods = s.goodsById.get(line.goodsId);
        line.title = str(line.goods, "title");
        line.price = priceOf(line.goods);
        line.amount = round(line.price * line.qty);
        return line;
    }

    private CartLine line(Account u, String goodsId, boolean create) {
        goods(goodsId);
        for (CartLine l : u.cart) if (l.goodsId.equals(goodsId)) return l;
        if (!create) return null;
        CartLine l = new CartLine();
        l.id = uuid();
        l.goodsId = goodsId;
        u.cart.add(l);
        return l;
    }

    private JsonObject cartAdd(Req r) {
        CartLine l = line(user(r), r.p("goodsId"), true);
        l.qty++;
        refresh(l);
        return ok();
    }

    /** qty > 0 sets the quantity; qty -1 removes the line. Without userId the token's account is used. */
    private JsonObject cartUpdate(Req r) {
        Account u = user(r);
        int qty = r.i("qty", 0);
        CartLine l = line(u, r.p("goodsId"), qty > 0);
        if (qty <= 0) {
            if (l == null) throw new Refused("购物车中没有该商品");
            u.cart.remove(l);
        } else {
            l.qty = qty;
            refresh(l);
        }
        return ok();
    }

    private JsonObject cartLoad(Req r) {
        Account u = user(r);
        u.cart.forEach(this::refresh);
        return ok("list", u.cart);
    }

    private JsonObject addressUpdate(Req r) {
        Address a = s.addresses.get(r.p("id"));
        if (a == null) {
            a = new Address();
            a.id = r.p("id").isEmpty() ? uuid() : r.p("id");
            a.userId = user(r).id;
            s.addresses.put(a.id, a);
        }
        a.provinceId = r.p("provinceId");
        a.cityId = r.p("cityId");
        a.districtId = r.p("districtId");
        a.addressTitle = r.p("addressTitle");
        a.detail = r.p("detail");
        a.receiver = r.p("receiver");
        a.phone = r.p("phone");
        a.remark = r.p("remark");
        a.isDefault = "true".equals(r.p("isDefault"));
        if (a.isDefault) {
            for (Address other : s.addresses.values()) if (other != a && other.userId.equals(a.userId)) other.isDefault = false;
        }
        return ok();
    }

    private JsonObject addressDelete(Req r) {
        if (s.addresses.remove(r.p("id")) == null) throw new Refused("地址不存在");
        return ok();
    }

    private double param(String name) {
        for (JsonElement e : s.params) if (str(e.getAsJsonObject(), "param").equals(name)) return Double.parseDouble(str(e.getAsJsonObject(), "value"));
        return 0;
    }

    /** Takes the cart lines of goodsIds; total = their sum (sale prices while running) + shipping under the free amount. */
    private JsonObject orderNew(Req r) {
        Account u = user(r);
        Address a = s.addresses.get(r.p("addressId"));
        if (a == null || !a.userId.equals(u.id)) throw new Refused("请选择收货地址");
        Set<String> ids = Set.of(r.p("goodsIds").split(","));
        List<CartLine> lines = u.cart.stream().filter(l -> ids.contains(l.goodsId)).collect(Collectors.toList());
        if (lines.isEmpty()) throw new Refused("购物车为空");
        Order o = new Order();
        o.id = uuid();
        o.no = s.orders.size() + 1;
        LocalDateTime now = LocalDateTime.now();
        o.code = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", o.no);
        o.addTime = now.format(Store.SECOND);
        o.userId = u.id;
        o.userName = u.userName;
        o.address = a.addressTitle + " " + a.detail;
        o.receiver = a.receiver;
        o.phone = a.phone;
        o.remark = r.p("remark");
        for (CartLine l : lines) o.items.add(refresh(l));
        o.goodsAmt = round(lines.stream().mapToDouble(l -> l.amount).sum());
        o.shippingFee = o.goodsAmt < param("freeShippingAmt") ? param("shippingFee") : 0;
        o.totalAmt = round(o.goodsAmt + o.shippingFee);
        u.cart.removeAll(lines);
        s.orders.put(o.id, o);
        return ok("item", o);
    }

    private JsonObject orderList(Req r) {
        Account u = user(r);
        String state = r.p("state");
        List<Order> list = s.orders.values().stream()
                .filter(o -> o.userId.equals(u.id) && (state.isEmpty() || String.valueOf(o.state).equals(state)))
                .collect(Collectors.toList());
        return ok("list", page(newestFirst(list), r));
    }

    private Order order(Req r, String id) {
        Order o = s.orders.get(id);
        if (o == null || !o.userId.equals(user(r).id)) throw new Refused("订单不存在");
        return o;
    }

    private JsonObject orderCancel(Req r) {
        Order o = order(r, r.p("orderId"));
        if (o.state != 0) throw new Refused("只能取消未付款的订单");
        o.state = 4;
        return ok();
    }

    private JsonObject orderConfirm(Req r) {
        Order o = order(r, r.p("orderId"));
        if (o.state != 1 && o.state != 2) throw new Refused("该订单不能确认收货");
        o.state = 3;
        return ok();
    }

    /** billType 0 = order, 1 = subject. Way 2 (balance) checks the pay password and pays; ways 0/1 only hand out the request. */
    private JsonObject payStart(Req r) {
        Account u = user(r);
        boolean subject = "1".equals(r.p("billType"));
        Order order = subject ? null : order(r, r.p("billId"));
        JsonObject sub = subject ? subject(r.p("billId")) : null;
        double amount;
        if (subject) {
            if (sub.getAsJsonArray("children").size() > 0) throw new Refused("请选择具体科目");
            if (u.subjects.contains(str(sub, "id"))) throw new Refused("已购买该科目");
            amount = sub.get("amount").getAsDouble();
        } else {
            if (order.state != 0) throw new Refused(order.state == 4 ? "订单已取消" : "订单已支付");
            amount = order.totalAmt;
        }
        String way = r.p("way");
        if ("0".equals(way) || "1".equals(way)) {
            String nonce = uuid(), stamp = String.valueOf(System.currentTimeMillis() / 1000);
            return with(ok(), "item", "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + r.p("billId")
                            + "&total_amount=" + amount + "&timestamp=" + stamp + "&sign=" + nonce,
                    "partnerid", "stand-in", "prepayid", "wx" + uuid(), "noncestr", nonce, "timestamp", stamp, "sign", uuid());
        }
        if (!"2".equals(way)) throw new Refused("不支持的支付方式");
        if (u.payPwd == null) throw new Refused("未设置支付密码");
        if (!u.payPwd.equals(r.p("payPwd"))) throw new Refused("支付密码错误");
        if (u.balance + 1e-9 < amount) throw new Refused("余额不足");
        u.balance = round(u.balance - amount);
        if (subject) {
            u.subjects.add(str(sub, "id"));
        } else {
            order.state = 1;
            order.payTime = LocalDateTime.now().format(Store.SECOND);
            for (CartLine l : order.items) {
                if (l.goods.get("type").getAsInt() == 1) u.books.add(l.goodsId);
                l.goods.addProperty("buyNum", l.goods.get("buyNum").getAsInt() + l.qty);
            }
        }
        return ok();
    }

    private JsonObject pointExchange(Req r) {
        Account u = user(r);
        JsonObject g = goods(r.p("goodsId"));
        if (g.get("type").getAsInt() != 2) throw new Refused("该商品不能用积分兑换");
        if (u.books.contains(str(g, "id"))) throw new Refused("已兑换");
        double cost = priceOf(g);
        if (u.point + 1e-9 < cost) throw new Refused("积分不足");
        u.point -= cost;
        PointRec p = PointRec.of(-cost, "兑换电子书");
        p.remark = str(g, "title");
        u.points.add(p);
        u.books.add(str(g, "id"));
        g.addProperty("buyNum", g.get("buyNum").getAsInt() + 1);
        return ok();
    }

    // ---- helpers ----

    private Account userOrNull(Req r) {
        return r.p("userId").isEmpty() ? s.byToken(r.p("token")) : s.accounts.get(r.p("userId"));
    }

    /** The account of userId, or of the token when userId is not given. */
    private Account user(Req r) {
        Account a = userOrNull(r);
        if (a == null) throw new Refused("请先登录");
        return a;
    }

    private JsonObject record(Req r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, r.p(k));
        o.addProperty("addTime", LocalDateTime.now().format(Store.SECOND));
        return o;
    }

    private <T> List<T> page(List<T> all, Req r) {
        int from = Math.min(all.size(), (Math.max(1, r.i("page", 1)) - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject envelope(boolean success, String message, boolean auth) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.addProperty("auth", auth);
        return o;
    }

    private static JsonObject ok() {
        return envelope(true, "", true);
    }

    private JsonObject ok(String key, Object value) {
        JsonObject o = ok();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        return o;
    }

    /** Adds key/value pairs (String, Number or Boolean). */
    private static JsonObject with(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    static final class Req {
        private final Map<String, String> q;

        Req(Map<String, String> q) {
            this.q = q;
        }

        String p(String key) {
            String v = q.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return q.containsKey(key);
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message, null, false, false);
        }
    }
}
