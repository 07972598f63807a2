// Replacement for the app's backend server, which can't be had: account endpoints (register, login,
// password reset, mail/phone binding with SMS and mail codes) and user profiles, follows, fans and search.
package com.fenvivex.server;

import com.fenvivex.server.FenvivexServer.Req;
import com.fenvivex.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.fenvivex.server.FenvivexServer.bad;
import static com.fenvivex.server.FenvivexServer.check;
import static com.fenvivex.server.Json.obj;

/**
 * Registers one handler per "/User/..." path on the given server, and every handler reads and
 * changes the shared Store. Follow relations live in st.follows as {follower id, followed id,
 * time} triples, which the follow, fans and follows handlers scan. Multi-step binding keeps one
 * Flow per user id in st.flows: flow() replaces any earlier flow, step() rejects calls whose flow
 * name or step is wrong, so BindMail1 must come before BindMail2 and each rebind's steps 1, 2 and
 * 3 must run in that order. Password resets also drop the user's entries from st.sessions.
 */
final class Users {
    private Users() { }

    static final String PHONE = "^((\\+?86)?)1\\d{10}$", MAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";

    static String phone(Req r, String k) {
        String p = r.text(k, "手机号码");
        check(p.matches(PHONE), "手机号码格式不正确");
        return p;
    }

    static String mail(Req r, String k) {
        String m = r.text(k, "邮箱");
        check(m.matches(MAIL), "邮箱格式不正确");
        return m;
    }

    static String password(Req r, String k) {
        String p = r.str(k);
        check(p != null && p.length() >= 6 && p.length() <= 32, "密码长度应为6-32位");
        return p;
    }

    static void checkPassword(Store st, User u, Req r, String k) { check(st.passwordOk(u, r.str(k)), "密码错误"); }

    static User target(Store st, Object id) {
        User u = id == null ? null : st.users.get(((Number) id).longValue());
        check(u != null, "用户不存在");
        return u;
    }

    static void register(FenvivexServer s) {
        Store st = s.store();
        s.on("/User/RegisterSmsCode", r -> {
            String phone = phone(r, "userPhone");
            check(st.byPhone(phone) == null, "该手机号码已注册");
            st.sendCode("sms", "register", phone);
            return null;
        });
        s.on("/User/Register", r -> {
            String phone = phone(r, "userPhone"), pw = password(r, "userPassword");
            check(st.byPhone(phone) == null, "该手机号码已注册");
            st.checkCode("register", phone, r.str("smsCode"));
            User u = st.addUser(phone, pw);
            r.newToken = st.session(u);
            return st.user(u, u);
        });
        s.on("/User/Login", r -> {
            User u = st.byPhone(r.text("userPhone", "手机号码"));
            check(u != null && st.passwordOk(u, r.str("userPassword")), "手机号码或密码错误");
            r.newToken = st.session(u);
            return st.user(u, u);
        });
        s.on("/User/ResetPasswordByPhone1", r -> {
            String phone = phone(r, "userPhone");
            check(st.byPhone(phone) != null, "该手机号码未注册");
            st.sendCode("sms", "resetByPhone", phone);
            return null;
        });
        s.on("/User/ResetPasswordByPhone2", r -> {
            User u = st.byPhone(r.text("userPhone", "手机号码"));
            check(u != null, "该手机号码未注册");
            String pw = password(r, "userPassword");
            st.checkCode("resetByPhone", u.phone, r.str("smsCode"));
            reset(st, u, pw);
            return null;
        });
        s.on("/User/ResetPasswordByMail1", r -> {
            User u = st.byPhone(r.text("userPhone", "手机号码"));
            String mail = mail(r, "userMail");
            check(u != null && mail.equalsIgnoreCase(String.valueOf(u.mail)), "手机号码与安全邮箱不匹配");
            st.sendCode("mail", "resetByMail", u.mail);
            return null;
        });
        s.on("/User/ResetPasswordByMail2", r -> {
            User u = st.byPhone(r.text("userPhone", "手机号码"));
            check(u != null && u.mail != null, "该账号未绑定安全邮箱");
            String pw = password(r, "userPassword");
            st.checkCode("resetByMail", u.mail, r.str("mailCode"));
            reset(st, u, pw);
            return null;
        });
        s.on("/User/ModifyPassword", r -> {
            User u = r.user();
            checkPassword(st, u, r, "userOldPassword");
            st.setPassword(u, password(r, "userNewPassword"));
            return null;
        });
        s.on("/User/BindMail1", r -> {
            User u = r.user();
            checkPassword(st, u, r, "userPassword");
            String mail = mail(r, "userMail");
            User other = st.byMail(mail);
            check(other == null || other == u, "该邮箱已被绑定");
            flow(st, u, "BindMail", 1).pending = mail;
            st.sendCode("mail", "BindMail", mail);
            return null;
        });
        s.on("/User/BindMail2", r -> {
            User u = r.user();
            Store.Flow f = step(st, u, "BindMail", 1);
            st.checkCode("BindMail", f.pending, r.str("mailCode"));
            u.mail = f.pending;
            st.flows.remove(u.id);
            return st.user(u, u);
        });
        // Rebinding flows: step 1 password -> code to the old channel; step 2 old code + new value -> code to
        // the new value (a repeat of step 2 with the same old code resends it); step 3 new code -> changed.
        rebind(s, "RebindMailByOldMail", true, true);
        rebind(s, "RebindMailByPhone", false, true);
        rebind(s, "RebindPhoneByOldPhone", false, false);
        rebind(s, "RebindPhoneByMail", true, false);
        s.on("/User/UserServiceAgreement", r -> obj("url", st.base + "/page/agreement"));
        s.on("/User/CreditRule", r -> obj("url", st.base + "/page/creditrule"));

        s.on("/User/Edit", r -> {
            User u = r.user();
            if (r.p.containsKey("userNickName")) {
                String n = r.text("userNickName", "昵称");
                check(n.length() <= 20, "昵称不能超过20个字");
                u.nickName = n;
            }
            if (r.p.containsKey("userIntroduction")) u.introduction = r.str("userIntroduction");
            if (r.p.containsKey("userGender")) {
                int g = r.num("userGender", 0);
                check(g >= 1 && g <= 3, "性别不正确");
                u.gender = g;
            }
            if (r.p.containsKey("userLocation")) u.location = Store.location(r.map("userLocation"));
            if (r.p.containsKey("userAddressDesc")) u.address = st.resolve(r.map("userAddressDesc"));
            if (r.p.containsKey("userAddressInfo")) {
                Map<String, Object> a = r.map("userAddressInfo");
                check(a != null, "地址不能为空");
                u.address = st.fromCodes(code(a.get("provinceCode")), code(a.get("cityCode")), code(a.get("districtCode")), (String) a.get("detail"));
            }
            for (String k : new String[]{"userTelephone", "userWechat", "userWeibo", "userQQ"}) if (r.p.containsKey(k)) {
                String v = r.has(k) ? r.str(k).trim() : null;
                if (k.equals("userTelephone")) u.telephone = v;
                else if (k.equals("userWechat")) u.wechat = v;
                else if (k.equals("userWeibo")) u.weibo = v;
                else u.qq = v;
            }
            return st.user(u, u);
        });
        s.on("/User/UploadUserHeader", r -> {
            User u = r.user();
            Store.FileRef f = r.file("userHeader");
            check(f != null && !f.video, "请上传头像图片");
            u.header = f;
            return st.user(u, u);
        });
        s.on("/User/Detail", r -> {
            User viewer = r.viewer();
            return st.user(target(st, r.lng("targetUserId")), viewer);
        });
        s.on("/User/Recommend", r -> {
            User viewer = r.viewer();
            List<User> l = new ArrayList<>();
            for (User u : st.users.values()) if (u != viewer && !st.petsOf(u).isEmpty()) l.add(u);
            l.sort(Comparator.comparingInt((User u) -> -fans(st, u).size()).thenComparingInt(u -> -st.petsOf(u).size()).thenComparingLong(u -> -u.regTime));
            return Store.page("users", l, r.start(), r.max(), u -> st.user(u, viewer));
        });
        s.on("/User/Follows", r -> {
            User viewer = r.viewer(), t = targetOrSelf(st, r);
            List<User> l = new ArrayList<>();
            for (long[] f : st.follows) if (f[0] == t.id) l.add(st.users.get(f[1]));
            return Store.page("users", Store.newestFirst(l), r.start(), r.max(), u -> st.user(u, viewer));
        });
        s.on("/User/Fans", r -> {
            User viewer = r.viewer(), t = targetOrSelf(st, r);
            return Store.page("users", Store.newestFirst(fans(st, t)), r.start(), r.max(), u -> st.user(u, viewer));
        });
        s.on("/User/Follow", r -> {
            User u = r.user(), t = target(st, r.lng("followUserId"));
            check(t != u, "不能关注自己");
            check(!st.follows(u, t), "已经关注过了");
            st.follows.add(new long[]{u.id, t.id, st.now()});
            st.push(t, 1, u, null, null, null);
            return null;
        });
        s.on("/User/CancelFollow", r -> {
            User u = r.user(), t = target(st, r.lng("followUserId"));
            check(st.follows.removeIf(f -> f[0] == u.id && f[1] == t.id), "尚未关注该用户");
            return null;
        });
        s.on("/User/Search", r -> {
            User viewer = r.viewer();
            String kw = r.keyword();
            Map<String, Object> a = r.map("address");
            List<User> l = new ArrayList<>();
            for (User u : st.users.values()) {
                if (!kw.isEmpty() && !String.valueOf(u.nickName).toLowerCase().contains(kw) && !u.phone.equals(kw)) continue;
                if (a != null && !(inArea(u.address == null ? null : u.address.province, a.get("province"))
                        && inArea(u.address == null ? null : u.address.city, a.get("city"))
                        && inArea(u.address == null ? null : u.address.district, a.get("district")))) continue;
                l.add(u);
            }
            return Store.page("users", l, r.start(), r.max(), u -> st.user(u, viewer));
        });
        s.on("/User/Report", r -> {
            r.user();
            st.complaints.add(new Store.Complaint("USER", target(st, r.lng("reportUserId")).id, r.str("content")));
            return null;
        });
    }

    /** The user named by targetUserId, else the session user. */
    static User targetOrSelf(Store st, Req r) { return r.has("targetUserId") ? target(st, r.lng("targetUserId")) : r.user(); }

    private static void reset(Store st, User u, String pw) {
        st.setPassword(u, pw);
        st.sessions.values().removeIf(id -> id == u.id);
    }

    static Integer code(Object o) { Double d = Store.toDouble(o); return d == null ? null : d.intValue(); }

    /** True when the node matches the filter node {code,...} (a missing filter or code 0 matches anything). */
    private static boolean inArea(Store.Node n, Object filter) {
        Integer c = filter instanceof Map ? code(((Map<?, ?>) filter).get("code")) : null;
        return c == null || c == 0 || n != null && n.code == c;
    }

    static List<User> fans(Store st, User t) {
        List<User> l = new ArrayList<>();
        for (long[] f : st.follows) if (f[1] == t.id) l.add(st.users.get(f[0]));
        return l;
    }

    private static Store.Flow flow(Store st, User u, String name, int step) {
        Store.Flow f = new Store.Flow();
        f.name = name; f.step = step;
        st.flows.put(u.id, f);
        return f;
    }

    private static Store.Flow step(Store st, User u, String name, int atLeast) {
        Store.Flow f = st.flows.get(u.id);
        if (f == null || !f.name.equals(name) || f.step < atLeast) throw bad("请按步骤操作");
        return f;
    }

    private static void rebind(FenvivexServer s, String name, boolean oldIsMail, boolean newIsMail) {
        Store st = s.store();
        String oldCodeKey = oldIsMail ? "mailCode" : "smsCode", newCodeKey = newIsMail ? "mailCode" : "smsCode";
        s.on("/User/" + name + "1", r -> {
            User u = r.user();
            checkPassword(st, u, r, "userPassword");
            check(!oldIsMail || u.mail != null, "尚未绑定安全邮箱");
            flow(st, u, name, 1);
            st.sendCode(oldIsMail ? "mail" : "sms", name + "Old", oldIsMail ? u.mail : u.phone);
            return null;
        });
        s.on("/User/" + name + "2", r -> {
            User u = r.user();
            Store.Flow f = step(st, u, name, 1);
            String code = r.str(oldCodeKey);
            if (f.oldCode == null) st.checkCode(name + "Old", oldIsMail ? u.mail : u.phone, code);
            else check(f.oldCode.equals(code == null ? null : code.trim()), "验证码错误或已过期");
            f.oldCode = code.trim();
            String v = newIsMail ? mail(r, "userMail") : phone(r, "userPhone");
            User other = newIsMail ? st.byMail(v) : st.byPhone(v);
            check(other == null, newIsMail ? "该邮箱已被绑定" : "该手机号码已注册");
            f.step = 2; f.pending = v;
            st.sendCode(newIsMail ? "mail" : "sms", name + "New", v);
            return null;
        });
        s.on("/User/" + name + "3", r -> {
            User u = r.user();
            Store.Flow f = step(st, u, name, 2);
            st.checkCode(name + "New", f.pending, r.str(newCodeKey));
            check((newIsMail ? st.byMail(f.pending) : st.byPhone(f.pending)) == null, newIsMail ? "该邮箱已被绑定" : "该手机号码已注册");
            if (newIsMail) u.mail = f.pending; else u.phone = f.pending;
            st.flows.remove(u.id);
            return st.user(u, u);
        });
    }
}
