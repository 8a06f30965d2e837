// Stand-in of the app's own server (stubs/server): its in-memory data, the seed it starts from
// (stubs/server/seed), and the views it answers with. Field names are the app's entity classes' own.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Store {
    static final int PAGE_SIZE = 10;
    private static final String[] ZODIAC = {"猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊"};

    final Path seedDir;
    final JSONObject catalogue;
    final Map<Integer, JSONObject> poems = new LinkedHashMap<>();
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final List<JSONObject> collects = new ArrayList<>(), studies = new ArrayList<>(), zans = new ArrayList<>(),
            comments = new ArrayList<>(), follows = new ArrayList<>(), events = new ArrayList<>(),
            feedback = new ArrayList<>(), ledger = new ArrayList<>(), orders = new ArrayList<>(), visits = new ArrayList<>();
    /** Files clients uploaded (avatars, recitals, voice comments), by the path they are served under. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>();

    Store(Path seedDir) throws IOException {
        this.seedDir = seedDir;
        catalogue = JSON.parseObject(read("catalogue.json"));
        for (JSONObject p : JSON.parseArray(read("poems.json")).toJavaList(JSONObject.class)) {
            JSONObject a = byId(rows(catalogue, "authors"), p.getIntValue("author"));
            p.put("author_text", a.getString("name"));
            p.put("dynasty", a.getString("dynasty"));
            poems.put(p.getIntValue("id"), p);
        }
        for (JSONObject e : rows(catalogue, "events")) {
            addEvent(0, e.getString("type_str"), e.getString("type_text"), e.getString("content"), e.getIntValue("target_id"))
                    .put("push_time", time(-e.getIntValue("days_ago")));
        }
        seedUsers(JSON.parseObject(read("users.json")));
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(seedDir.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Users and what they did, replayed through the same code the endpoints use. */
    private void seedUsers(JSONObject seed) {
        for (JSONObject s : rows(seed, "users")) {
            JSONObject u = newUser(s.getString("mobile"));
            u.putAll(s);
            u.remove("flowers");
            u.put("shuxiang", zodiac(u.getString("birth_date")));
            flowers(u, 0, s.getIntValue("flowers"), "注册赠送", 0);
        }
        List<JSONObject> made = new ArrayList<>();
        for (JSONObject s : rows(seed, "studies")) {
            JSONObject st = newStudy(s.getIntValue("user"), s.getIntValue("poem"));
            String when = time(-s.getIntValue("days_ago"));
            st.put("createtime", when);
            if (s.containsKey("fenshu")) {
                if (finishStudy(st, s.getDoubleValue("fenshu"), s.getString("xunfeitxt"), null)) st.put("end_time", when);
                st.put("str_time", when);
            }
            made.add(st);
        }
        for (JSONObject z : rows(seed, "zans")) addZan(users.get(z.getIntValue("user")), made.get(z.getIntValue("study") - 1), 0);
        for (JSONObject c : rows(seed, "comments")) addComment(users.get(c.getIntValue("user")), made.get(c.getIntValue("study") - 1), c);
        for (JSONObject f : rows(seed, "follows")) follow(f.getIntValue("user"), f.getIntValue("object"));
        for (JSONObject c : rows(seed, "collects")) collect(c.getIntValue("user"), c.getIntValue("poem"), c.getIntValue("type"));
        for (JSONObject f : rows(seed, "feedback")) {
            row(feedback, "feedback").putAll(f.fluentPut("type", 1).fluentPut("create_time", time(-2)).fluentPut("reply_time", time(-1)));
        }
    }

    // ---- rows ----

    int nextId(String table) {
        return seq.merge(table, 1, Integer::sum);
    }

    JSONObject row(List<JSONObject> table, String name) {
        JSONObject r = new JSONObject(true);
        r.put("id", nextId(name));
        r.put("create_time", now());
        table.add(r);
        return r;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Puts one value under several names (the entity classes name the same thing differently). */
    static void alias(JSONObject v, Object value, String... names) {
        for (String n : names) v.put(n, value);
    }

    /** Copies fields of a row into a view. */
    static void copy(JSONObject v, JSONObject from, String... names) {
        for (String n : names) v.put(n, from.get(n));
    }

    /** A user's own rows of a table, newest first, one page. */
    static List<JSONObject> mine(List<JSONObject> rows, int uid, String order, int page) {
        List<JSONObject> own = where(rows, r -> r.getIntValue("user") == uid);
        own.sort(newest(order));
        return page(own, page);
    }

    static List<JSONObject> rows(JSONObject o, String key) {
        return o.getJSONArray(key).toJavaList(JSONObject.class);
    }

    static <T> T first(List<T> rows, Predicate<T> test) {
        return rows.stream().filter(test).findFirst().orElse(null);
    }

    static JSONObject byId(List<JSONObject> rows, int id) {
        return first(rows, r -> r.getIntValue("id") == id);
    }

    static <T> List<T> where(List<T> rows, Predicate<T> test) {
        return rows.stream().filter(test).collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> rows, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    static Comparator<JSONObject> newest(String field) {
        return Comparator.comparing((JSONObject r) -> String.valueOf(r.get(field))).thenComparing(r -> r.getIntValue("id")).reversed();
    }

    // ---- time ----

    static String now() {
        return time(0);
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** Now moved by whole days, e.g. -1 for this time yesterday. */
    static String time(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    static String zodiac(String birth) {
        return birth == null || birth.length() < 4 ? null : ZODIAC[Integer.parseInt(birth.substring(0, 4)) % 12];
    }

    // ---- users and sessions ----

    JSONObject newUser(String mobile) {
        JSONObject u = obj("user", nextId("user"), "mobile", mobile, "pic", "media/img/avatar/default.png", "learntime", 0, "create_time", now());
        users.put(u.getIntValue("user"), u);
        return u;
    }

    JSONObject userByField(String field, String value) {
        return value == null || value.isEmpty() ? null : first(new ArrayList<>(users.values()), u -> value.equals(u.getString(field)));
    }

    String login(JSONObject u) {
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(System.nanoTime());
        sessions.put(token, u.getIntValue("user"));
        return token;
    }

    /**
     * The user of a request's user_id and token. No identity (none sent, or user 0 with an empty token,
     * which is what a logged-out app sends) is a guest: null, or success 2 where a user is required.
     * An identity that matches no session is success 2.
     */
    JSONObject session(StubServer.Req r, boolean required) {
        String token = r.s("token");
        int uid = r.i("user_id");
        if ((token == null || token.isEmpty()) && uid == 0) {
            if (required) throw new StubServer.Fail(2, "请先登录");
            return null;
        }
        Integer owner = sessions.get(token);
        if (owner == null || owner != uid) throw new StubServer.Fail(2, "登录已过期，请重新登录");
        return users.get(uid);
    }

    boolean isVip(JSONObject u) {
        String expire = u.getString("expire_time");
        return expire != null && expire.compareTo(now()) > 0;
    }

    /** Finished recitals of a user whose end time starts with the prefix ("" for all time). */
    int finishedCount(int uid, String prefix) {
        return (int) studies.stream().filter(s -> s.getIntValue("user") == uid && s.getString("end_time") != null
                && s.getString("end_time").startsWith(prefix)).count();
    }

    JSONObject userView(JSONObject u, JSONObject me) {
        int id = u.getIntValue("user");
        JSONObject v = new JSONObject(true);
        alias(v, id, "user", "id", "userid");
        copy(v, u, "name", "birth_date", "shuxiang", "mobile", "pic", "expire_time", "learntime");
        String birth = u.getString("birth_date");
        // As the app counts it (TimeUtil.formatAge): a year less before the birthday of this year.
        v.put("age", birth != null && birth.length() >= 4 ? String.valueOf(Integer.parseInt(today().substring(0, 4)) - Integer.parseInt(birth.substring(0, 4))
                - (today().substring(4).compareTo(birth.substring(4)) < 0 ? 1 : 0)) : u.getString("age"));
        v.put("zodiac", u.getString("shuxiang"));
        v.put("username", u.getString("name"));
        alias(v, u.getString("pic"), "userpic", "user_pic");
        v.put("build_moblie", u.getString("mobile") != null);
        v.put("password", u.getString("password") != null);
        v.put("is_vip", isVip(u) ? 1 : 0);
        v.put("today_issign", tasksDone(id, 3) > 0);
        v.put("follows", where(follows, f -> f.getIntValue("object") == id).size());
        v.put("total_month", finishedCount(id, today().substring(0, 7)));
        alias(v, finishedCount(id, ""), "total_all", "poetry_num");
        JSONObject f = me == null ? null : findFollow(me.getIntValue("user"), id);
        v.put("user_collection_id", f == null ? 0 : f.getIntValue("id"));
        return v;
    }

    // ---- flowers and tasks ----

    /** One row of the flower ledger; type 1 spends, 0 earns. task names the task type the row counts for. */
    void flowers(JSONObject u, int type, int amount, String description, int task) {
        int balance = u.getIntValue("learntime") + (type == 1 ? -amount : amount);
        u.put("learntime", balance);
        row(ledger, "ledger").putAll(obj("user", u.getIntValue("user"), "description", description, "type", type,
                "total_fee", amount, "balance", balance, "task", task));
    }

    JSONObject task(int type) {
        return first(rows(catalogue, "tasks"), t -> t.getIntValue("type") == type);
    }

    /** Times a task paid out: today, or ever for the one-off profile task (type 7). */
    int tasksDone(int uid, int type) {
        String prefix = type == 7 ? "" : today();
        return where(ledger, r -> r.getIntValue("user") == uid && r.getIntValue("task") == type
                && r.getString("create_time").startsWith(prefix)).size();
    }

    /** Pays a task's reward unless its limit is reached; false when nothing was paid. */
    boolean reward(JSONObject u, int type) {
        JSONObject t = task(type);
        if (t == null || tasksDone(u.getIntValue("user"), type) >= t.getIntValue("limit")) return false;
        flowers(u, 0, t.getIntValue("reward_num"), t.getString("name"), type);
        return true;
    }

    // ---- poems ----

    JSONObject poem(int id) {
        JSONObject p = poems.get(id);
        if (p == null) throw new StubServer.Fail(0, "诗词不存在");
        return p;
    }

    boolean learned(JSONObject me, int poemId) {
        return me != null && studies.stream().anyMatch(s -> s.getIntValue("user") == me.getIntValue("user")
                && s.getIntValue("tangshiid") == poemId && s.getString("end_time") != null);
    }

    int finisheds(int poemId) {
        return where(studies, s -> s.getIntValue("tangshiid") == poemId && s.getString("end_time") != null).size();
    }

    /** A poem as the lists read it (TangShiInfo, ListenInfo, CollectAndLooksInfo, TodayRecommendInfo). */
    JSONObject poemView(JSONObject p, JSONObject me) {
        int id = p.getIntValue("id");
        JSONObject v = new JSONObject(true);
        copy(v, p, "id", "title", "author_text", "dynasty", "content", "pic", "thumb_picture", "sound", "lyric", "looks", "facility");
        alias(v, id, "poetry_id", "tangshiid");
        alias(v, p.getString("author_text"), "author", "author_name");
        alias(v, p.getString("dynasty"), "author_times", "times");
        v.put("poetry_content", p.getString("content"));
        v.put("tangshi_sound", p.getString("sound"));
        v.put("finisheds", finisheds(id));
        v.put("is_learned", learned(me, id));
        v.put("poetry_title", p.getString("title"));
        v.put("poetry_thumb_picture", p.getString("thumb_picture"));
        return v;
    }

    // ---- collects and looks ----

    JSONObject collect(int uid, int poemId, int type) {
        JSONObject r = first(collects, c -> c.getIntValue("user") == uid && c.getIntValue("tangshiid") == poemId && c.getIntValue("type") == type);
        if (r == null) r = row(collects, "collect").fluentPut("user", uid).fluentPut("tangshiid", poemId).fluentPut("type", type);
        r.put("createtime", now());
        r.put("cid", r.getIntValue("id"));
        if (type == 2) poem(poemId).put("looks", poem(poemId).getIntValue("looks") + 1);
        return r;
    }

    // ---- studies and recitals (one row: the study record, its recital and the recital's score) ----

    JSONObject newStudy(int uid, int poemId) {
        poem(poemId);
        return row(studies, "study").fluentPutAll(obj("user", uid, "tangshiid", poemId, "createtime", now(), "looks", 0));
    }

    /** Stores a recital; a score of 60 or more finishes the study. True when this finished it. */
    boolean finishStudy(JSONObject s, double score, String text, byte[] audio) {
        String path = "media/audio/recite/" + s.getIntValue("id") + ".wav";
        if (audio != null) uploads.put(path, audio);
        s.put("filepath", path);
        s.put("fenshu", score);
        s.put("xunfeitxt", text);
        s.put("str_time", now());
        if (score < 60 || s.getString("end_time") != null) return false;
        s.put("end_time", now());
        return true;
    }

    JSONObject study(int id) {
        JSONObject s = byId(studies, id);
        if (s == null) throw new StubServer.Fail(0, "记录不存在");
        return s;
    }

    List<JSONObject> recitals() {
        return where(studies, s -> s.getString("filepath") != null);
    }

    /** A recital as ReciteInfo, AlumniCircleInfo, StudyListInfo, ListenInfo and the learner lists read it. */
    JSONObject reciteView(JSONObject s, JSONObject me) {
        int id = s.getIntValue("id");
        JSONObject v = poemView(poem(s.getIntValue("tangshiid")), me);
        JSONObject u = users.get(s.getIntValue("user"));
        alias(v, id, "id", "studysound_id", "learningid", "learning_id");
        copy(v, s, "filepath", "fenshu", "xunfeitxt", "createtime", "end_time", "str_time", "looks");
        v.put("score", s.get("fenshu"));
        v.put("create_time", s.getString("createtime"));
        v.put("learing_sound_looks", s.getIntValue("looks"));
        alias(v, u.getIntValue("user"), "userid", "user");
        alias(v, u.getString("name"), "username", "name", "user_name");
        alias(v, u.getString("pic"), "user_pic", "userpic");
        v.put("birth_date", u.getString("birth_date"));
        v.put("userage", userView(u, null).getString("age"));
        v.put("is_vip", isVip(u) ? 1 : 0);
        v.put("zan_nums", where(zans, z -> z.getIntValue("object_id") == id).size());
        v.put("comment_nums", where(comments, c -> c.getIntValue("studysound_id") == id).size());
        v.put("has_zan", me != null && findZan(me.getIntValue("user"), id) != null);
        return v;
    }

    // ---- likes, comments, follows, messages ----

    JSONObject findZan(int uid, int studyId) {
        return first(zans, z -> z.getIntValue("create_user") == uid && z.getIntValue("object_id") == studyId);
    }

    JSONObject addZan(JSONObject me, JSONObject s, int type) {
        JSONObject z = row(zans, "zan").fluentPutAll(obj("create_user", me.getIntValue("user"), "object_id", s.getIntValue("id"), "type", type));
        notifyOwner(me, s, "ZAN", "点赞", me.getString("name") + " 赞了你背诵的《" + poem(s.getIntValue("tangshiid")).getString("title") + "》");
        return z;
    }

    JSONObject addComment(JSONObject me, JSONObject s, JSONObject in) {
        JSONObject c = row(comments, "comment").fluentPutAll(obj("studysound_id", s.getIntValue("id"), "create_user", me.getIntValue("user"), "grade", in.getFloatValue("grade"),
                "content", in.getString("content"), "voice", in.getString("voice"), "voice_duration", in.getIntValue("duration")));
        String text = in.getString("content") == null || in.getString("content").isEmpty() ? "[语音评论]" : in.getString("content");
        notifyOwner(me, s, "COMMENT", "评论", me.getString("name") + " 评论了你的背诵：" + text);
        return c;
    }

    private void notifyOwner(JSONObject me, JSONObject s, String type, String typeText, String content) {
        if (s.getIntValue("user") != me.getIntValue("user")) addEvent(s.getIntValue("user"), type, typeText, content, s.getIntValue("id"));
    }

    /** A message; user 0 sends it to everyone. */
    JSONObject addEvent(int uid, String type, String typeText, String content, int target) {
        return row(events, "event").fluentPutAll(obj("user", uid, "type_str", type, "type_text", typeText, "content", content,
                "target_id", target, "push_time", now(), "read_by", new JSONArray()));
    }

    JSONObject findFollow(int uid, int object) {
        return first(follows, f -> f.getIntValue("user") == uid && f.getIntValue("object") == object);
    }

    JSONObject follow(int uid, int object) {
        JSONObject f = findFollow(uid, object);
        return f != null ? f : row(follows, "follow").fluentPut("user", uid).fluentPut("object", object);
    }

    /** Deletes an account and everything it made. */
    void deleteUser(int uid) {
        users.remove(uid);
        sessions.values().removeIf(v -> v == uid);
        List<Integer> own = studies.stream().filter(s -> s.getIntValue("user") == uid).map(s -> s.getIntValue("id")).collect(Collectors.toList());
        studies.removeIf(s -> s.getIntValue("user") == uid);
        zans.removeIf(z -> z.getIntValue("create_user") == uid || own.contains(z.getIntValue("object_id")));
        comments.removeIf(c -> c.getIntValue("create_user") == uid || own.contains(c.getIntValue("studysound_id")));
        follows.removeIf(f -> f.getIntValue("user") == uid || f.getIntValue("object") == uid);
        for (List<JSONObject> t : List.of(collects, events, feedback, ledger, orders)) t.removeIf(r -> r.getIntValue("user") == uid);
    }
}
