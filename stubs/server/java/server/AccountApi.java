// Stand-in of the app's own server (stubs/server): accounts (codes, login, registration, password,
// profile), flowers, sign-in and tasks, orders (payment verification is refused), feedback, messages,
// news pages and visit reports.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import static server.Store.newest;
import static server.Store.obj;
import static server.Store.page;
import static server.Store.where;

final class AccountApi {
    private AccountApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // ---- codes ----
        s.on("api/new_mobile_vcode/", r -> {
            String mobile = mobile(r);
            s.sendSms(mobile);
            return obj("mobile", mobile);
        });
        s.on("api/mobile_vcode/", r -> {
            String mobile = mobile(r);
            // The bind screen sends the third-party openid instead of a captcha.
            if (r.s("openid") == null && !s.captchaMatches(r)) throw new StubServer.Fail(0, "图形验证码错误");
            s.sendSms(mobile);
            return obj("mobile", mobile);
        });

        // ---- login and registration ----
        s.on("api/auth_new/", r -> {
            JSONObject u;
            switch (r.i("logintype")) {
                case 1:
                    String mobile = mobile(r);
                    s.checkSms(mobile, r.s("vcode"), true);
                    u = st.userByField("mobile", mobile);
                    if (u == null) u = newUser(st, mobile);
                    break;
                case 4:
                    u = st.userByField("mobile", r.s("mobile"));
                    if (u == null || u.getString("password") == null || !u.getString("password").equals(r.s("password"))) {
                        throw new StubServer.Fail(0, "手机号或密码错误");
                    }
                    break;
                case 8:
                case 9:
                    String field = r.i("logintype") == 8 ? "weixin_id" : "huawei_id";
                    u = st.userByField(field, r.s(field));
                    if (u == null) throw new StubServer.Fail(0, "该账号尚未绑定手机号");
                    break;
                default:
                    throw new StubServer.Fail(0, "不支持的登录方式");
            }
            return loggedIn(st, u);
        });
        s.on("api/register/new/", r -> {
            String mobile = r.need("username", "请输入手机号");
            s.checkSms(mobile, r.s("vcode"), true);
            JSONObject u = st.userByField("mobile", mobile);
            if (u == null) u = newUser(st, mobile);
            for (String field : new String[]{"weixin_id", "huawei_id"}) {
                if (r.s(field) != null && !r.s(field).isEmpty()) u.put(field, r.s(field));
            }
            return loggedIn(st, u);
        });
        s.on("api/reset_password/check/", r -> {
            String mobile = registered(st, r.s("mobile"));
            s.checkSms(mobile, r.s("vcode"), false);
            return obj("mobile", mobile);
        });
        s.on("api/reset_password/", r -> {
            String mobile = registered(st, r.s("username"));
            String password = r.need("new_password", "请输入新密码");
            if (password.length() < 6) throw new StubServer.Fail(0, "密码至少为6位");
            s.checkSms(mobile, r.s("vcode"), true);
            st.userByField("mobile", mobile).put("password", password);
            return obj("mobile", mobile);
        });

        // ---- profile ----
        s.on("api/user_profile/", r -> {
            JSONObject me = r.me();
            JSONObject v = st.userView(me, null);
            v.put("token", r.s("token"));
            v.put("month_rank", PoemApi.ranked(st, Store.today().substring(0, 7)).indexOf(me) + 1);
            v.put("total_rank", PoemApi.ranked(st, "").indexOf(me) + 1);
            return v;
        });
        s.on("api/account/profile/modi/", r -> {
            JSONObject me = r.me();
            for (String field : new String[]{"name", "birth_date", "shuxiang", "age"}) {
                String value = r.s(field);
                if (value == null) continue;
                if (field.equals("name") && value.trim().isEmpty()) throw new StubServer.Fail(0, "昵称不能为空");
                me.put(field, value.trim());
            }
            if (r.s("birth_date") != null && r.s("shuxiang") == null) me.put("shuxiang", Store.zodiac(me.getString("birth_date")));
            if (r.s("pic") != null && !r.s("pic").isEmpty()) avatar(st, me, r.s("pic"));
            profileTask(st, me);
            return st.userView(me, null);
        });
        s.on("api/account_change_pic/", r -> {
            JSONObject me = r.me();
            avatar(st, me, r.need("pic", "请选择图片"));
            profileTask(st, me);
            return obj("pic", me.getString("pic"));
        });
        s.on("api/user/logoff/", r -> {
            int uid = r.me().getIntValue("user");
            st.deleteUser(uid);
            return obj("user", uid);
        });
        s.on("api/visit/", r -> {
            JSONObject me = r.guest();
            JSONObject v = st.row(st.visits, "visit");
            v.putAll(r.p);
            v.put("user", me == null ? 0 : me.getIntValue("user"));
            return obj("id", v.getIntValue("id"));
        });

        // ---- flowers, sign-in, tasks ----
        s.on("api/signtoday/", r -> {
            JSONObject me = r.me();
            if (!st.reward(me, 3)) throw new StubServer.Fail(0, "今天已经签到过了");
            return obj("learntime", me.getIntValue("learntime"));
        });
        s.on("api/task/", r -> {
            JSONObject me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : Store.rows(st.catalogue, "tasks")) {
                JSONObject t = o.clone();
                int type = t.getIntValue("type");
                int done = type == 1 || type == 6 ? 0 : st.tasksDone(me.getIntValue("user"), type);
                t.put("done_num", done);
                t.put("done_status", type != 1 && type != 6 && done >= t.getIntValue("limit") ? 1 : 0);
                list.add(t);
            }
            return list;
        });
        s.on("api/finance/convert_vip/", r -> {
            JSONObject me = r.me();
            JSONObject t = st.task(6);
            int need = t.getIntValue("need_flower_num");
            if (me.getIntValue("learntime") < need) throw new StubServer.Fail(0, "小红花不足，需要" + need + "朵");
            st.flowers(me, 1, need, t.getString("name"), 6);
            Calendar c = Calendar.getInstance();
            if (st.isVip(me)) c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(me.getString("expire_time")));
            c.add(Calendar.DAY_OF_MONTH, t.getIntValue("reward_num"));
            me.put("expire_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
            return st.userView(me, null);
        });
        s.on("api/finance/list/", r -> {
            return Store.mine(st.ledger, r.me().getIntValue("user"), "create_time", r.page());
        });

        // ---- orders: created, never paid ----
        s.on("api/finance/product_list/", r -> {
            r.me();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : Store.rows(st.catalogue, "products")) list.add(o.clone().fluentPut("first_buy_status", 1));
            return list;
        });
        s.on("api/order/recharge/save/", r -> {
            JSONObject me = r.me();
            JSONObject product = Store.byId(Store.rows(st.catalogue, "products"), r.i("product_id"));
            if (product == null) throw new StubServer.Fail(0, "商品不存在");
            JSONObject o = st.row(st.orders, "order");
            o.putAll(obj("order_no", "X" + System.currentTimeMillis() + o.getIntValue("id"), "user", me.getIntValue("user"),
                    "product_id", product.getIntValue("id"), "nums", r.i("nums"), "total_fee", r.d("total_fee"), "platform", r.i("platform"), "status", 0));
            return o;
        });
        s.on("api/pay/notify/huaweipay/", r -> {
            r.me();
            throw new StubServer.Fail(0, "支付校验失败：替身服务器不受理付款，订单未支付");
        });

        // ---- feedback and messages ----
        s.on("api/feedback_list/", r -> {
            return Store.mine(st.feedback, r.me().getIntValue("user"), "create_time", r.page());
        });
        s.on("api/feedback_add/", r -> {
            JSONObject me = r.me();
            JSONObject f = st.row(st.feedback, "feedback");
            f.putAll(obj("user", me.getIntValue("user"), "type", r.i("type"), "content", r.need("content", "请输入反馈内容")));
            return f;
        });
        s.on("api/event/list/", r -> {
            int uid = r.me().getIntValue("user");
            List<JSONObject> rows = where(st.events, e -> e.getIntValue("user") == 0 || e.getIntValue("user") == uid);
            rows.sort(newest("push_time"));
            return page(rows, r.page()).stream().map(e -> {
                JSONObject v = e.clone();
                v.remove("read_by");
                v.put("is_read", e.getJSONArray("read_by").contains(uid));
                return v;
            }).collect(Collectors.toList());
        });
        s.on("api/event/unread_count/", r -> {
            int uid = r.me().getIntValue("user");
            return obj("count", where(st.events, e -> (e.getIntValue("user") == 0 || e.getIntValue("user") == uid)
                    && !e.getJSONArray("read_by").contains(uid)).size());
        });
        s.on("api/event/read/", r -> {
            int uid = r.me().getIntValue("user");
            JSONObject e = where(st.events, x -> x.getIntValue("id") == r.i("id")
                    && (x.getIntValue("user") == 0 || x.getIntValue("user") == uid)).stream().findFirst()
                    .orElseThrow(() -> new StubServer.Fail(0, "消息不存在"));
            JSONArray readBy = e.getJSONArray("read_by");
            if (!readBy.contains(uid)) readBy.add(uid);
            return obj("id", e.getIntValue("id"));
        });

        // ---- news pages ----
        s.on("api/news/single/", r -> {
            String title = r.need("title", "缺少标题");
            JSONObject n = Store.first(Store.rows(st.catalogue, "news"), x -> title.equals(x.getString("title")));
            return n != null ? n : obj("title", title, "content", "<h3>" + escape(title) + "</h3><p>这是替身服务器为“" + escape(title) + "”准备的页面。</p>");
        });
        s.on("api/news/*/", r -> {
            JSONObject n = Store.byId(Store.rows(st.catalogue, "news"), r.arg(0));
            if (n == null) throw new StubServer.Fail(0, "内容不存在");
            return n;
        });
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String mobile(StubServer.Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) throw new StubServer.Fail(0, "请输入正确的手机号");
        return mobile;
    }

    private static String registered(Store st, String mobile) {
        if (st.userByField("mobile", mobile) == null) throw new StubServer.Fail(0, "该手机号尚未注册");
        return mobile;
    }

    /** A user registered by SMS code, with the flowers a new account starts with. */
    private static JSONObject newUser(Store st, String mobile) {
        JSONObject u = st.newUser(mobile);
        st.flowers(u, 0, 3, "注册赠送", 0);
        return u;
    }

    private static JSONObject loggedIn(Store st, JSONObject u) {
        JSONObject v = st.userView(u, null);
        v.put("token", st.login(u));
        return v;
    }

    /** Stores a base64 image (a data: prefix is allowed) as the user's avatar. */
    private static void avatar(Store st, JSONObject me, String base64) {
        byte[] image = StubServer.base64(base64);
        String path = "media/upload/avatar/" + me.getIntValue("user") + "-" + st.nextId("avatar") + ".png";
        st.uploads.put(path, image);
        me.put("pic", path);
    }

    /** The one-off profile task pays once name, birth date and an own avatar are set. */
    private static void profileTask(Store st, JSONObject me) {
        if (me.getString("name") != null && me.getString("birth_date") != null && me.getString("pic").startsWith("media/upload/")) {
            st.reward(me, 7);
        }
    }
}
