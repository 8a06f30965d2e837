// Stand-in of the app's own server (stubs/server): the catalogue (adverts, navigation, poems, authors,
// volumes, dynasties, subjects), collections and looks, study records and recitals, the classmates'
// circle with likes, comments and follows, ranks and month statistics, and the share pages.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static server.AccountApi.escape;
import static server.Store.newest;
import static server.Store.obj;
import static server.Store.page;
import static server.Store.where;

final class PoemApi {
    private PoemApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        JSONObject cat = st.catalogue;

        // ---- catalogue ----
        s.on("api/advert/list/", r -> {
            r.guest();
            return where(Store.rows(cat, "adverts"), a -> a.getIntValue("loc") == r.i("loc"));
        });
        s.on("api/nav/", r -> {
            r.guest();
            return where(Store.rows(cat, "navs"), n -> n.getIntValue("mode") == r.i("mode"));
        });
        s.on("api/author/list/", r -> names(Store.rows(cat, "authors")));
        s.on("api/volume/list/", r -> names(Store.rows(cat, "volumes")));
        s.on("api/dynasty/list/", r -> names(Store.rows(cat, "dynasties")));
        s.on("api/poetry_list/", r -> {
            JSONObject me = r.guest();
            String title = r.s("title");
            JSONObject nav = Store.byId(Store.rows(cat, "navs"), r.i("nav_id"));
            Predicate<JSONObject> test = title != null
                    ? p -> p.getString("title").contains(title.trim()) || p.getString("author_text").contains(title.trim())
                    : nav == null ? p -> true : navFilter(st, nav);
            return poems(st, test, r, me);
        });
        s.on("api/recommend/poetry/", r -> poems(st, p -> p.getBooleanValue("recommend"), r, r.guest()));
        s.on("api/poetry/search/list/", r -> {
            Predicate<JSONObject> test = p -> (r.s("author") == null || p.getIntValue("author") == r.i("author"))
                    && (r.s("volume") == null || p.getIntValue("volume") == r.i("volume"))
                    && (r.s("age") == null || p.getIntValue("age") == r.i("age"))
                    && (r.s("times") == null || p.getString("dynasty").equals(r.s("times")));
            return poems(st, test, r, r.guest());
        });
        s.on("api/recommend/recite/", r -> {
            JSONObject me = r.guest();
            List<JSONObject> rows = st.recitals();
            rows.sort(Comparator.comparingDouble((JSONObject x) -> x.getDoubleValue("fenshu")).reversed());
            return rows.stream().limit(5).map(x -> {
                JSONObject v = st.reciteView(x, me);
                v.put("study_num", st.finishedCount(x.getIntValue("user"), ""));
                return v;
            }).collect(Collectors.toList());
        });
        s.on("api/associations/", r -> {
            r.guest();
            String title = r.s("title") == null ? "" : r.s("title").trim();
            if (title.isEmpty()) return new ArrayList<>();
            return st.poems.values().stream().filter(p -> p.getString("title").contains(title) || p.getString("author_text").contains(title))
                    .map(p -> p.getString("title")).collect(Collectors.toList());
        });
        s.on("api/subject/list/", r -> where(Store.rows(cat, "subjects"), x -> x.getIntValue("parent") == 0));
        s.on("api/subject/category/*/list/", r -> {
            r.guest();
            return where(Store.rows(cat, "subjects"), x -> x.getIntValue("parent") == r.arg(0));
        });
        s.on("api/subject/*/detail/", r -> {
            r.guest();
            return subject(cat, r.arg(0));
        });
        s.on("api/subject/*/info/", r -> {
            JSONObject me = r.guest();
            int id = subject(cat, r.arg(0)).getIntValue("id");
            List<Integer> ids = subjectPoems(cat, id);
            List<JSONObject> items = poems(st, p -> ids.contains(p.getIntValue("id")), r, me);
            for (JSONObject v : items) v.put("id", id * 1000 + v.getIntValue("poetry_id"));
            return items;
        });
        s.on("api/subject/*/learninfo/", r -> {
            JSONObject me = r.guest();
            List<Integer> ids = subjectPoems(cat, subject(cat, r.arg(0)).getIntValue("id"));
            return obj("poetry_num", ids.size(), "learned_num", ids.stream().filter(id -> st.learned(me, id)).count());
        });
        s.on("api/bgmusic/list/", r -> {
            r.guest();
            return cat.getJSONArray("bgmusic");
        });
        s.on("api/share_sentence/", r -> {
            r.guest();
            return cat.getJSONArray("share_sentences");
        });

        // ---- one poem ----
        s.on("api/poetry_detail_new/", r -> {
            JSONObject me = r.guest();
            JSONObject p = st.poem(r.i("id"));
            JSONObject v = st.poemView(p, me);
            for (String f : new String[]{"content_tone", "translate", "comment", "explain"}) v.put(f, p.getString(f));
            v.put("author", p.getIntValue("author"));
            v.put("author_intro", Store.byId(Store.rows(cat, "authors"), p.getIntValue("author")).getString("intro"));
            JSONObject c = me == null ? null : Store.first(st.collects, x -> x.getIntValue("user") == me.getIntValue("user")
                    && x.getIntValue("tangshiid") == p.getIntValue("id") && x.getIntValue("type") == 1);
            v.put("myshoucangid", c == null ? 0 : c.getIntValue("id"));
            return v;
        });
        s.on("api/poetry/playadd/*/", r -> {
            JSONObject p = st.poem(r.arg(0));
            p.put("looks", p.getIntValue("looks") + 1);
            return obj("looks", p.getIntValue("looks"));
        });
        s.on("api/otheruserstudytangshi_list/", r -> {
            JSONObject me = r.guest();
            int poem = st.poem(r.i("id")).getIntValue("id");
            return recitals(st, x -> x.getIntValue("tangshiid") == poem && (me == null || x.getIntValue("user") != me.getIntValue("user")), r, me);
        });

        // ---- collections and looks ----
        s.on("api/mytangshi_add/", r -> {
            JSONObject me = r.me();
            int type = r.s("type") == null ? 1 : r.i("type");
            JSONObject c = st.collect(me.getIntValue("user"), st.poem(r.i("tangshiid")).getIntValue("id"), type);
            return obj("cid", c.getIntValue("id"), "id", c.getIntValue("id"), "tangshiid", c.getIntValue("tangshiid"), "type", type);
        });
        s.on("api/mytangshi_del/", r -> {
            int uid = r.me().getIntValue("user");
            int key = r.s("id") != null ? r.i("id") : r.i("tangshiid");
            List<JSONObject> mine = where(st.collects, c -> c.getIntValue("user") == uid);
            JSONObject byRow = Store.byId(mine, key);
            JSONObject c = byRow != null ? byRow : Store.first(mine, x -> x.getIntValue("tangshiid") == key && x.getIntValue("type") == 1);
            if (c == null) throw new StubServer.Fail(0, "记录不存在");
            st.collects.remove(c);
            return obj("cid", c.getIntValue("id"), "id", c.getIntValue("id"), "tangshiid", c.getIntValue("tangshiid"), "type", c.getIntValue("type"));
        });
        s.on("api/collection_list/", r -> {
            JSONObject me = r.me();
            int type = r.s("type") == null ? 1 : r.i("type");
            List<JSONObject> rows = where(st.collects, c -> c.getIntValue("user") == me.getIntValue("user") && c.getIntValue("type") == type);
            rows.sort(newest("createtime"));
            return page(rows, r.page()).stream().map(c -> st.poemView(st.poem(c.getIntValue("tangshiid")), me).fluentPutAll(
                    obj("id", c.getIntValue("id"), "cid", c.getIntValue("id"), "type", type, "createtime", c.getString("createtime"))))
                    .collect(Collectors.toList());
        });

        // ---- study records and recitals ----
        s.on("api/mystudynofinish_list/", r -> studyList(st, r, false));
        s.on("api/mystudyfinish_list/", r -> studyList(st, r, true));
        s.on("api/mystudyfinish_info/", r -> st.reciteView(recital(st, r.i("id")), r.me()));
        s.on("api/studying_getrecordid/", r -> {
            JSONObject me = r.me();
            int uid = me.getIntValue("user");
            JSONObject p = st.poem(r.i("id"));
            int poem = p.getIntValue("id");
            List<JSONObject> mine = where(st.studies, x -> x.getIntValue("user") == uid && x.getIntValue("tangshiid") == poem);
            JSONObject open = Store.first(mine, x -> x.getString("end_time") == null);
            if (open != null) return obj("id", open.getIntValue("id"), "is_frist", false);
            boolean first = mine.isEmpty();
            // A first study of a poem costs a non-member one flower; without one, no record is made.
            if (first && !st.isVip(me)) {
                if (me.getIntValue("learntime") <= 0) return obj("id", 0, "is_frist", true);
                st.flowers(me, 1, 1, "学习《" + p.getString("title") + "》", 0);
            }
            return obj("id", st.newStudy(uid, poem).getIntValue("id"), "is_frist", first);
        });
        s.on("api/studying_finish/", r -> {
            JSONObject me = r.me();
            JSONObject study = ownStudy(st, me, r.i("studyid"));
            byte[] audio = StubServer.base64(r.need("files", "缺少录音文件"));
            double score = r.d("fenshu");
            if (st.finishStudy(study, score, r.s("xunfeitxt"), audio)) st.reward(me, 4);
            int mine = st.finishedCount(me.getIntValue("user"), "");
            List<Integer> others = st.users.keySet().stream().filter(u -> u != me.getIntValue("user")).collect(Collectors.toList());
            List<JSONObject> peers = where(st.recitals(), x -> x.getIntValue("tangshiid") == study.getIntValue("tangshiid") && x != study);
            return obj("status", score >= 60 && !study.getBooleanValue("shared") ? 1 : 2,
                    "num_rate", percent(others.stream().filter(u -> st.finishedCount(u, "") < mine).count(), others.size()),
                    "score_rate", percent(peers.stream().filter(x -> x.getDoubleValue("fenshu") < score).count(), peers.size()));
        });
        s.on("api/share/success/add/*/", r -> {
            JSONObject me = r.me();
            ownStudy(st, me, r.arg(0)).put("shared", true);
            st.reward(me, 5);
            return obj("learntime", me.getIntValue("learntime"));
        });

        // ---- classmates' circle ----
        s.on("api/student/circel/list/", r -> {
            JSONObject me = r.guest();
            int type = r.i("type");
            List<JSONObject> rows = st.recitals();
            if (type == 2) {
                int uid = r.me().getIntValue("user");
                rows = where(rows, x -> st.findFollow(uid, x.getIntValue("user")) != null);
            }
            rows.sort(type == 3 ? Comparator.comparingInt((JSONObject x) -> x.getIntValue("looks")
                    + 2 * (int) st.zans.stream().filter(z -> z.getIntValue("object_id") == x.getIntValue("id")).count()).reversed() : newest("str_time"));
            return page(rows, r.page()).stream().map(x -> st.reciteView(x, me)).collect(Collectors.toList());
        });
        s.on("api/student/circel/detail/", r -> {
            JSONObject me = r.guest();
            JSONObject x = recital(st, r.i("id"));
            x.put("looks", x.getIntValue("looks") + 1);
            return st.reciteView(x, me);
        });
        // The path names a recital (the learningid the views carry): its reciter's recitals.
        s.on("api/student/circel/other_tangshilist/*/", r -> recitals(st, x -> x.getIntValue("user") == st.study(r.arg(0)).getIntValue("user"), r, r.guest()));
        s.on("api/learnling_user_list/*/", r -> recitals(st, x -> x.getIntValue("user") == r.arg(0), r, r.guest()));
        s.on("api/learnling_user_info/*/", r -> {
            JSONObject me = r.guest();
            JSONObject u = st.users.get(r.arg(0));
            if (u == null) throw new StubServer.Fail(0, "用户不存在");
            JSONObject v = st.userView(u, me);
            v.remove("mobile");
            return v;
        });
        s.on("api/zan/add/", r -> {
            JSONObject me = r.me();
            JSONObject x = recital(st, r.i("id"));
            if (st.findZan(me.getIntValue("user"), x.getIntValue("id")) != null) throw new StubServer.Fail(0, "已经赞过了");
            st.addZan(me, x, r.i("type"));
            return obj("zan_nums", st.reciteView(x, me).getIntValue("zan_nums"), "has_zan", true);
        });
        s.on("api/zan/remove/", r -> {
            JSONObject me = r.me();
            JSONObject x = recital(st, r.i("id"));
            JSONObject z = st.findZan(me.getIntValue("user"), x.getIntValue("id"));
            if (z == null) throw new StubServer.Fail(0, "还没有赞过");
            st.zans.remove(z);
            return obj("zan_nums", st.reciteView(x, me).getIntValue("zan_nums"), "has_zan", false);
        });
        s.on("api/zan/*/list/", r -> byCreator(st, st.zans, "object_id", r));
        s.on("api/comment/add/*/", r -> {
            JSONObject me = r.me();
            JSONObject x = recital(st, r.arg(0));
            JSONObject in = r.p.clone();
            String voice = r.s("voice");
            if (voice != null && !voice.isEmpty()) {
                String path = "media/upload/voice/" + st.nextId("voice") + ".wav";
                st.uploads.put(path, StubServer.base64(voice));
                in.put("voice", path);
            } else if (r.s("content") == null || r.s("content").trim().isEmpty()) {
                throw new StubServer.Fail(0, "请输入评价内容");
            } else {
                in.put("voice", "");
            }
            return st.addComment(me, x, in);
        });
        // Not called by the built code yet: the comment list for the missing torvovio.CommentListPager.
        s.on("api/comment/*/list/", r -> {
            List<JSONObject> list = byCreator(st, st.comments, "studysound_id", r);
            for (JSONObject v : list) v.putAll(obj("zan_nums", 0, "has_zan", false));
            return list;
        });

        // ---- follows ----
        s.on("api/member/collection/add/", r -> {
            JSONObject me = r.me();
            int object = r.i("object");
            if (object == me.getIntValue("user")) throw new StubServer.Fail(0, "不能关注自己");
            if (!st.users.containsKey(object)) throw new StubServer.Fail(0, "用户不存在");
            JSONObject f = st.follow(me.getIntValue("user"), object);
            return obj("id", f.getIntValue("id"), "user_collection_id", f.getIntValue("id"), "object_id", object);
        });
        s.on("api/member/collection/del/", r -> {
            int uid = r.me().getIntValue("user");
            JSONObject f = Store.first(st.follows, x -> x.getIntValue("id") == r.i("id") && x.getIntValue("user") == uid);
            if (f == null) throw new StubServer.Fail(0, "没有关注这个用户");
            st.follows.remove(f);
            return obj("id", f.getIntValue("id"));
        });
        s.on("api/member/collection/list/", r -> {
            return Store.mine(st.follows, r.me().getIntValue("user"), "create_time", r.page()).stream().map(f -> {
                JSONObject u = st.userView(st.users.get(f.getIntValue("object")), null);
                JSONObject object = obj("id", u.get("user"), "pic", u.get("pic"), "name", u.get("name"), "age", u.get("age"),
                        "zodiac", u.get("zodiac"), "total_month", u.get("total_month"), "total_all", u.get("total_all"));
                return obj("id", f.getIntValue("id"), "user_collection_id", f.getIntValue("id"), "object", object);
            }).collect(Collectors.toList());
        });

        // ---- ranks and month statistics, counted from finished recitals ----
        s.on("api/rank_total_month/", r -> rank(st, r, r.s("month") == null ? Store.today().substring(0, 7) : r.s("month")));
        s.on("api/rank_year/", r -> rank(st, r, r.s("year") == null ? Store.today().substring(0, 4) : r.s("year")));
        s.on("api/rank_counts_all/", r -> rank(st, r, ""));
        s.on("api/month_statistics/", r -> {
            JSONObject me = r.me();
            String month = r.s("month") == null ? Store.today().substring(0, 7) : r.s("month");
            List<JSONObject> done = where(st.studies, x -> x.getIntValue("user") == me.getIntValue("user")
                    && x.getString("end_time") != null && x.getString("end_time").startsWith(month));
            JSONObject v = obj("score_60", 0, "score_70", 0, "score_80", 0, "score_90", 0, "score_100", 0);
            Map<String, Integer> words = new LinkedHashMap<>();
            int[] days = new int[YearMonth.parse(month).lengthOfMonth() + 1];
            for (JSONObject x : done) {
                double score = x.getDoubleValue("fenshu");
                String bucket = score >= 100 ? "score_100" : score >= 90 ? "score_90" : score >= 80 ? "score_80" : score >= 70 ? "score_70" : "score_60";
                v.put(bucket, v.getIntValue(bucket) + 1);
                words.merge(st.poem(x.getIntValue("tangshiid")).getString("title"), 1, Integer::sum);
                days[Integer.parseInt(x.getString("end_time").substring(8, 10))]++;
            }
            v.put("total_num", done.size());
            v.put("rank", ranked(st, month).indexOf(me) + 1);
            JSONArray wordList = new JSONArray();
            words.forEach((w, n) -> wordList.add(obj("word", w, "num", n)));
            v.put("word_list", wordList);
            JSONArray daily = new JSONArray();
            for (int d = 1; d < days.length; d++) daily.add(obj("day", d, "num", days[d]));
            v.put("daily_list", daily);
            return v;
        });

        // ---- share pages (the links shares carry) ----
        s.on("api/stinfo/*/", r -> {
            JSONObject x = recital(st, r.arg(0));
            JSONObject v = st.reciteView(x, null);
            return StubServer.html(v.getString("title"), "<h3>" + escape(v.getString("username") + " 背诵的《" + v.getString("title") + "》")
                    + "</h3><p>" + escape(v.getString("content")).replace("\r\n", "<br>") + "</p><audio controls src=\"/" + v.getString("filepath") + "\"></audio>");
        });
        s.on("api/share/appjianjie/*/", r -> {
            JSONObject u = st.users.get(r.arg(0));
            String who = u == null ? "好友" : u.getString("name");
            return StubServer.html("一起学古诗", "<h3>" + escape(who + " 邀请你一起学古诗") + "</h3><p>读诗、学诗、背诗，还能听同学的背诵。</p>");
        });
    }

    // ---- helpers ----

    private static List<JSONObject> names(List<JSONObject> rows) {
        return rows.stream().map(x -> obj("id", x.getIntValue("id"), "name", x.getString("name"))).collect(Collectors.toList());
    }

    private static JSONObject subject(JSONObject cat, int id) {
        JSONObject x = Store.byId(Store.rows(cat, "subjects"), id);
        if (x == null) throw new StubServer.Fail(0, "专辑不存在");
        return x;
    }

    /** A subject's poems; a category's are those of its subjects. */
    private static List<Integer> subjectPoems(JSONObject cat, int id) {
        JSONArray own = subject(cat, id).getJSONArray("poems");
        if (own != null) return own.toJavaList(Integer.class);
        List<Integer> ids = new ArrayList<>();
        for (JSONObject child : where(Store.rows(cat, "subjects"), x -> x.getIntValue("parent") == id)) {
            for (int p : subjectPoems(cat, child.getIntValue("id"))) if (!ids.contains(p)) ids.add(p);
        }
        return ids;
    }

    /** The poems a navigation tab stands for, by its type as HomeFragment opens it. */
    private static Predicate<JSONObject> navFilter(Store st, JSONObject nav) {
        String content = nav.getString("content");
        switch (nav.getIntValue("type")) {
            case 1:
                return p -> p.getString("author").equals(content);
            case 3:
                return p -> p.getString("volume").equals(content);
            case 4:
                List<Integer> ids = subjectPoems(st.catalogue, Integer.parseInt(content));
                return p -> ids.contains(p.getIntValue("id"));
            case 6:
                return p -> p.getString("dynasty").equals(content);
            default:
                return p -> true;
        }
    }

    /** Poems passing the test, without learned ones when unlearn=1, sorted by bylooks / byfinisheds (1 descending), one page. */
    private static List<JSONObject> poems(Store st, Predicate<JSONObject> test, StubServer.Req r, JSONObject me) {
        List<JSONObject> rows = where(new ArrayList<>(st.poems.values()), test).stream().map(p -> st.poemView(p, me)).collect(Collectors.toList());
        if ("1".equals(r.s("unlearn"))) rows.removeIf(v -> v.getBooleanValue("is_learned"));
        Comparator<JSONObject> order = Comparator.comparingInt(v -> 0);
        for (String[] key : new String[][]{{"bylooks", "looks"}, {"byfinisheds", "finisheds"}}) {
            if (r.s(key[0]) == null) continue;
            Comparator<JSONObject> c = Comparator.comparingInt(v -> v.getIntValue(key[1]));
            order = order.thenComparing(r.i(key[0]) == 1 ? c.reversed() : c);
        }
        rows.sort(order);
        return page(rows, r.page());
    }

    /** The likes or comments of the recital in the path, newest first, with their authors' pictures and names. */
    private static List<JSONObject> byCreator(Store st, List<JSONObject> rows, String key, StubServer.Req r) {
        List<JSONObject> list = where(rows, x -> x.getIntValue(key) == r.arg(0));
        list.sort(newest("create_time"));
        return page(list, r.page()).stream().map(x -> {
            JSONObject u = st.users.get(x.getIntValue("create_user"));
            JSONObject v = x.clone();
            v.putAll(obj("create_user_pic", u.getString("pic"), "create_user_text", u.getString("name")));
            return v;
        }).collect(Collectors.toList());
    }

    private static JSONObject ownStudy(Store st, JSONObject me, int id) {
        JSONObject x = st.study(id);
        if (x.getIntValue("user") != me.getIntValue("user")) throw new StubServer.Fail(0, "记录不存在");
        return x;
    }

    private static JSONObject recital(Store st, int id) {
        JSONObject x = st.study(id);
        if (x.getString("filepath") == null) throw new StubServer.Fail(0, "还没有背诵录音");
        return x;
    }

    private static List<JSONObject> recitals(Store st, Predicate<JSONObject> test, StubServer.Req r, JSONObject me) {
        List<JSONObject> rows = where(st.recitals(), test);
        rows.sort(newest("str_time"));
        return page(rows, r.page()).stream().map(x -> st.reciteView(x, me)).collect(Collectors.toList());
    }

    /** The own study records, finished (by end time) or not (by start), as StudyListInfo and ListenInfo read them. */
    private static List<JSONObject> studyList(Store st, StubServer.Req r, boolean finished) {
        JSONObject me = r.me();
        List<JSONObject> rows = where(st.studies, x -> x.getIntValue("user") == me.getIntValue("user") && (x.getString("end_time") != null) == finished);
        rows.sort(newest(finished ? "end_time" : "createtime"));
        return page(rows, r.page()).stream().map(x -> {
            JSONObject v = st.reciteView(x, me);
            v.put("name", v.getString("author_text"));
            v.put("sound", x.getString("filepath"));
            return v;
        }).collect(Collectors.toList());
    }

    /** Users with finished recitals whose end time starts with the prefix, most first. */
    static List<JSONObject> ranked(Store st, String prefix) {
        return st.users.values().stream().filter(u -> st.finishedCount(u.getIntValue("user"), prefix) > 0)
                .sorted(Comparator.comparingInt((JSONObject u) -> -st.finishedCount(u.getIntValue("user"), prefix)).thenComparingInt(u -> u.getIntValue("user")))
                .collect(Collectors.toList());
    }

    private static List<JSONObject> rank(Store st, StubServer.Req r, String prefix) {
        JSONObject me = r.guest();
        List<JSONObject> ranked = ranked(st, prefix);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : page(ranked, r.page())) {
            JSONObject v = st.userView(u, me);
            v.remove("mobile");
            int n = st.finishedCount(u.getIntValue("user"), prefix);
            v.put(prefix.length() == 7 ? "total_month" : "poetry_num", n);
            v.put("rank", ranked.indexOf(u) + 1);
            out.add(v);
        }
        return out;
    }

    private static int percent(long below, int of) {
        return of == 0 ? 100 : (int) (below * 100 / of);
    }
}
