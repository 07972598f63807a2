// Replacement for the app's backend server, which can't be had: platform endpoints (home buttons, ads,
// discovery grid, version, activities, feedback reports), push messages and letters, the address tree,
// and the plain web pages the app opens (agreement, credit rules, buy page, orders, QR and share pages).
package com.fenvivex.server;

import com.fenvivex.server.FenvivexServer.Req;
import com.fenvivex.server.Store.Letter;
import com.fenvivex.server.Store.Message;
import com.fenvivex.server.Store.Pet;
import com.fenvivex.server.Store.Report;
import com.fenvivex.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.fenvivex.server.FenvivexServer.check;
import static com.fenvivex.server.Json.obj;

/**
 * Each handler registered with s.on reads or changes the shared Store and returns a JSON-ready
 * value, or null when there is nothing to return. Lists are copied before Store.newestFirst
 * reverses them in place, so the store keeps its oldest-first order; Store.page then cuts the
 * start/max window and reports the full total. Hot and month reports sort by like count with a
 * stable List.sort, so ties stay newest first. Push messages page by cursor instead: entries up to
 * and including the given messageId are skipped, and those returned are marked read. Votes are
 * per-report sets of user ids, so a repeated like or unlike by one user fails its check. page
 * builds HTML from path segments and query, giving null when nothing matches.
 */
final class Platform {
    private Platform() { }

    static void register(FenvivexServer s) {
        Store st = s.store();
        // ---- reference data
        s.on("/Platform/Home", r -> render(st, st.home));
        s.on("/Platform/Advertisements", r -> render(st, st.ads));
        s.on("/Platform/Discovery", r -> obj("unit", st.discoveryUnit, "total", st.discovery.size(), "items", render(st, st.discovery)));
        s.on("/Platform/ActivityList", r -> Store.page("activities", Store.newestFirst(render(st, st.activities)), r.start(), r.max(), a -> a));
        s.on("/Platform/Version", r -> {
            Store.Release v = st.release;
            long len = v.apk == null ? 0 : v.apk.length;
            return obj("versionCode", v.versionCode, "versionName", v.versionName, "desc", v.desc, "path", v.path(), "contentLenght", len, "contentLength", len);
        });
        s.on("/Address/Province", r -> rows(st.provinces));
        s.on("/Address/City", r -> children(st, r));
        s.on("/Address/District", r -> children(st, r));

        // ---- feedback reports ("吐槽")
        s.on("/Platform/NewReports", r -> reports(st, r, Store.newestFirst(new ArrayList<>(st.reports.values()))));
        s.on("/Platform/MonthReports", r -> {
            List<Report> l = new ArrayList<>();
            for (Report p : Store.newestFirst(new ArrayList<>(st.reports.values()))) if (Store.thisMonth(p.time)) l.add(p);
            return reports(st, r, Store.sorted(l, byLikes(st)));
        });
        s.on("/Platform/HotReports", r -> reports(st, r, Store.sorted(Store.newestFirst(new ArrayList<>(st.reports.values())), byLikes(st))));
        s.on("/Platform/Report", r -> {
            Report p = new Report();
            p.user = r.user(); p.content = r.text("content", "吐槽内容"); p.id = st.id(); p.time = st.now();
            st.reports.put(p.id, p);
            return null;
        });
        s.on("/Platform/LikeReport", r -> voteReport(st, r, "reportLike", "已经赞过了"));
        s.on("/Platform/UnlikeReport", r -> voteReport(st, r, "reportUnlike", "已经踩过了"));

        // ---- push messages and letters
        s.on("/User/PushMessages", r -> {
            User u = r.user();
            int topic = r.num("topic", 0), max = r.max();
            String cursor = r.str("messageId");
            List<Object> out = new ArrayList<>();
            boolean older = cursor == null || cursor.trim().isEmpty();
            for (Message m : Store.newestFirst(new ArrayList<>(st.messages))) {
                if (m.recipient != u || m.topic != topic) continue;
                if (!older) { older = m.id.equals(cursor.trim()); continue; }
                if (out.size() >= max) break;
                m.read = true;
                out.add(st.message(m, u));
            }
            return out;
        });
        s.on("/User/PushMessageSituations", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            for (int t = 1; t <= 9; t++) {
                int count = 0, unread = 0;
                for (Message m : st.messages) if (m.recipient == u && m.topic == t) { count++; if (!m.read) unread++; }
                l.add(obj("topic", t, "count", count, "unreadCount", unread));
            }
            return l;
        });
        s.on("/User/Letters", r -> {
            User u = r.user();
            Map<User, Letter> last = new LinkedHashMap<>();
            for (Letter l : Store.newestFirst(new ArrayList<>(st.letters))) {
                User other = l.from == u ? l.to : l.to == u ? l.from : null;
                if (other != null && !last.containsKey(other)) last.put(other, l);
            }
            return Store.page("userInfos", new ArrayList<>(last.entrySet()), r.start(), r.max(), e -> {
                int unread = 0;
                for (Letter l : st.letters) if (l.from == e.getKey() && l.to == u && !l.read) unread++;
                return obj("user", st.user(e.getKey(), u), "count", unread, "lastMessage", e.getValue().type == 2 ? "[宠物档案]" : e.getValue().content,
                        "lastMessageTime", e.getValue().time);
            });
        });
        s.on("/User/LetterDetail", r -> {
            User u = r.user(), t = Users.target(st, r.lng("targetUserId"));
            List<Letter> l = new ArrayList<>();
            for (Letter x : st.letters) if (x.from == u && x.to == t || x.from == t && x.to == u) {
                l.add(x);
                if (x.to == u) x.read = true;
            }
            return Store.page("messages", Store.newestFirst(l), r.start(), r.max(), x -> obj("date", x.time, "userId", x.from.id, "content", x.content, "type", x.type));
        });
        s.on("/User/SendLetter", r -> {
            User u = r.user(), t = Users.target(st, r.lng("targetUserId"));
            check(t != u, "不能给自己发私信");
            Letter l = new Letter();
            l.from = u; l.to = t; l.content = r.text("content", "内容"); l.type = r.num("type", 1); l.time = st.now();
            check(l.type == 1 || l.type == 2, "私信类型不正确");
            st.letters.add(l);
            st.push(t, 2, u, null, null, null);
            return null;
        });
    }

    private static List<Map<String, Object>> render(Store st, List<Map<String, Object>> l) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : l) out.add(st.render(m));
        return out;
    }

    private static Object rows(List<Store.Node> l) {
        List<Object> out = new ArrayList<>();
        for (Store.Node n : l) out.add(Store.node(n));
        return obj("rows", out);
    }

    private static Object children(Store st, Req r) {
        Store.Node n = st.nodes.get(r.num("code", 0));
        return rows(n == null ? new ArrayList<>() : n.children);
    }

    private static Comparator<Report> byLikes(Store st) { return Comparator.comparingInt(p -> -st.votes("reportLike", p.id).size()); }

    private static Object reports(Store st, Req r, List<Report> l) {
        return Store.page("reports", l, r.start(), r.max(), p -> obj("reportId", p.id, "userNickName", p.user.nickName, "content", p.content,
                "createTime", p.time, "likedCount", st.votes("reportLike", p.id).size(), "unlikedCount", st.votes("reportUnlike", p.id).size()));
    }

    private static Object voteReport(Store st, Req r, String kind, String again) {
        User u = r.user();
        Report p = st.reports.get(r.id("reportId"));
        check(p != null, "吐槽不存在");
        check(st.votes(kind, p.id).add(u.id), again);
        return null;
    }

    // ---------------------------------------------------------------- web pages
    private static String esc(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String petInfo(Store st, Pet p) {
        Map<String, Object> b = p.breedCode == null ? null : st.breed(p.breedCode);
        return "<p>宠物：" + esc(p.nickName) + "</p><p>品种：" + esc(b == null ? "未知" : b.get("breedDesc")) + "</p><p>用途：" + esc(st.purposes.get(p.purposeCode))
                + "</p><p>价格：" + esc(p.price) + "元</p><p>主人：" + esc(p.owner.nickName) + "</p>";
    }

    private static Long num(String s) {
        try { return s == null ? null : Long.valueOf(s); } catch (NumberFormatException e) { return null; }
    }

    /** The page at /seg[0]/seg[1]..., or null when there is none. */
    static String page(Store st, String[] seg, Map<String, String> q, User viewer) {
        String first = seg[0], second = seg.length > 1 ? seg[1] : null;
        if (first.equals("page") && second != null && st.pages.containsKey(second)) {
            String[] pg = st.pages.get(second);
            return html(pg[0], "<p>" + esc(pg[1]) + "</p>");
        }
        if (first.equals("buypage") && second != null) {
            Pet p = st.pets.get(num(second));
            if (p == null) return null;
            User o = p.owner;
            String contact = "<p>联系电话：" + esc(o.telephone == null ? "未填写" : o.telephone) + "</p><p>微信：" + esc(o.wechat == null ? "未填写" : o.wechat) + "</p>";
            return html("购买" + p.nickName, petInfo(st, p) + (p.purposeCode == 1 ? "<p>该宠物为非卖品</p>" : contact));
        }
        if (first.equals("share") && "myorder.html".equals(second))
            return html("我的订单", viewer == null ? "<p>请先登录</p>" : "<p>" + esc(viewer.nickName) + "，您暂无订单</p>");
        if (first.equals("qr") && seg.length == 3 && num(seg[2]) != null) {
            String link = seg[1].equals("user") ? "/share/personfile?targetUserId=" + seg[2] : seg[1].equals("pet") ? "/share/petfile?petId=" + seg[2] : null;
            return link == null ? null : html("宠物分享", "<p><a href=\"" + st.base + link + "\">查看详情</a></p>");
        }
        if (first.equals("share") && "petfile".equals(second)) {
            Pet p = st.pets.get(num(q.get("petId")));
            return p == null ? null : html(p.nickName, petInfo(st, p));
        }
        if (first.equals("share") && "personfile".equals(second)) {
            User u = st.users.get(num(q.get("targetUserId")));
            return u == null ? null : html(u.nickName, "<p>简介：" + esc(u.introduction) + "</p><p>宠物：" + st.petsOf(u).size() + "只</p>");
        }
        return null;
    }
}
