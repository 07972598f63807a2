// Replacement for the app's backend server, which can't be had: pet files (lists, search, detail,
// create/edit/delete, header upload, likes, collections, complaints), their reference data (types,
// breeds, purposes) and comments on pets and petbos (one comment id space).
package com.fenvivex.server;

import com.fenvivex.server.FenvivexServer.Req;
import com.fenvivex.server.Store.Comment;
import com.fenvivex.server.Store.Pet;
import com.fenvivex.server.Store.Petbo;
import com.fenvivex.server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.fenvivex.server.FenvivexServer.check;
import static com.fenvivex.server.FenvivexServer.denied;
import static com.fenvivex.server.Json.obj;

final class Pets {
    private Pets() { }

    static Pet pet(Store st, Req r) {
        Pet p = st.pets.get(r.id("petId"));
        check(p != null, "宠物档案不存在");
        return p;
    }

    static Pet own(Store st, Req r, User u) {
        Pet p = pet(st, r);
        if (p.owner != u) throw denied("只能操作自己的宠物档案");
        return p;
    }

    static Map<String, Object> list(Store st, Req r, List<Pet> l, User viewer) {
        return Store.page("pets", l, r.start(), r.max(), p -> st.pet(p, viewer, false));
    }

    static Map<String, Object> uploaded(Store st, Store.FileRef f) {
        Map<String, Object> m = st.image(f);
        m.put("image", st.image(f));
        return m;
    }

    static Integer positive(Req r, String k) {
        Long v = r.lng(k);
        return v == null || v <= 0 ? null : v.intValue();
    }

    /** Applies the create/edit keys that are present; unknown codes or bad parents fail. */
    static void apply(Store st, Req r, Pet p, User u) {
        p.nickName = r.text("petNickName", "宠物昵称");
        if (r.p.containsKey("petDesc")) p.desc = r.has("petDesc") ? r.str("petDesc") : null;
        if (positive(r, "petLength") != null) p.length = positive(r, "petLength");
        if (positive(r, "petHeight") != null) p.height = positive(r, "petHeight");
        if (positive(r, "petWeight") != null) p.weight = positive(r, "petWeight");
        if (positive(r, "purposeCode") != null) {
            check(st.purposes.containsKey(positive(r, "purposeCode")), "宠物用途不存在");
            p.purposeCode = positive(r, "purposeCode");
        }
        if (r.has("petPrice")) { check(r.dbl("petPrice") >= 0, "价格不正确"); p.price = r.dbl("petPrice"); }
        if (positive(r, "typeCode") != null || positive(r, "breedCode") != null) {
            Integer t = positive(r, "typeCode"), b = positive(r, "breedCode");
            Map<String, Object> breed = b == null ? null : st.breed(b);
            check(t != null && st.types.containsKey(t) && breed != null && Store.i(breed.get("typeCode")) == t, "宠物类型或品种不存在");
            p.typeCode = t; p.breedCode = b;
        }
        if (r.lng("petBirth") != null && r.lng("petBirth") > 0) p.birth = r.lng("petBirth");
        if (positive(r, "petGender") != null) { check(positive(r, "petGender") <= 2, "性别不正确"); p.gender = positive(r, "petGender"); }
        p.fatherId = parent(st, r, "petFatherId", p, u, 1, p.fatherId);
        p.motherId = parent(st, r, "petMotherId", p, u, 2, p.motherId);
        if (r.p.containsKey("petLocation")) p.location = Store.location(r.map("petLocation"));
        if (r.p.containsKey("petAddressDesc")) p.address = st.resolve(r.map("petAddressDesc"));
    }

    private static Long parent(Store st, Req r, String k, Pet p, User u, int gender, Long old) {
        Long id = r.lng(k);
        if (id == null || id <= 0) return old;
        Pet q = st.pets.get(id);
        check(q != null && q != p && q.owner == u && q.gender == gender, gender == 1 ? "父亲档案不正确" : "母亲档案不正确");
        return id;
    }

    static Comparator<Pet> byRecommendation(Store st) {
        return Comparator.comparingInt((Pet p) -> -st.recommendation(p)).thenComparingLong(p -> -p.createTime);
    }

    static void register(FenvivexServer s) {
        Store st = s.store();
        s.on("/Pet/Query", r -> {
            List<Pet> l = Store.newestFirst(new ArrayList<>(st.pets.values()));
            if (r.num("type", 0) == 2) l.sort(byRecommendation(st));
            return list(st, r, l, r.viewer());
        });
        s.on("/Pet/Detail", r -> st.pet(pet(st, r), r.viewer(), true));
        s.on("/Pet/Mine", r -> { User u = r.user(); return list(st, r, st.petsOf(u), u); });
        s.on("/Pet/BelongTo", r -> {
            User viewer = r.viewer(), t = Users.targetOrSelf(st, r);
            return list(st, r, st.petsOf(t), viewer);
        });
        s.on("/Pet/Collections", r -> {
            User u = r.user();
            List<Pet> l = new ArrayList<>();
            for (long[] c : st.collections) if (c[0] == u.id) l.add(st.pets.get(c[1]));
            return list(st, r, Store.newestFirst(l), u);
        });
        s.on("/Pet/Search", r -> {
            User viewer = r.viewer();
            String kw = r.keyword();
            Integer type = positive(r, "typeCode"), breed = positive(r, "breedCode"), purpose = positive(r, "purpose");
            Map<String, Object> ac = r.map("addressCode");
            Integer[] area = ac == null ? new Integer[3] : new Integer[]{Users.code(ac.get("provinceCode")), Users.code(ac.get("cityCode")), Users.code(ac.get("districtCode"))};
            List<?> labels = r.p.get("label") instanceof List ? (List<?>) r.p.get("label") : null;
            List<Pet> l = new ArrayList<>();
            for (Pet p : Store.newestFirst(new ArrayList<>(st.pets.values()))) {
                if (type != null && !type.equals(p.typeCode) || breed != null && !breed.equals(p.breedCode) || purpose != null && purpose != p.purposeCode) continue;
                Store.Node[] n = p.address == null ? new Store.Node[3] : new Store.Node[]{p.address.province, p.address.city, p.address.district};
                boolean inArea = true;
                for (int k = 0; k < 3; k++) if (area[k] != null && area[k] != 0 && (n[k] == null || n[k].code != area[k])) inArea = false;
                if (!inArea || labels != null && !st.labelsOf(p).containsAll(labels)) continue;
                if (!kw.isEmpty()) {
                    Map<String, Object> b = p.breedCode == null ? null : st.breed(p.breedCode);
                    String text = (p.nickName + "|" + p.desc + "|" + (b == null ? "" : b.get("breedDesc") + "|" + b.get("breedFullName") + "|" + b.get("breedAlias1") + "|"
                            + b.get("breedAlias2") + "|" + b.get("breedAlias3")) + "|" + st.types.get(p.typeCode) + "|" + st.labelsOf(p) + "|" + p.owner.nickName).toLowerCase();
                    if (!text.contains(kw)) continue;
                }
                l.add(p);
            }
            int order = r.num("order", 1);
            if (order == 0) l.sort(byRecommendation(st));
            else if (order == 2) l.sort(Comparator.comparingDouble(p -> p.price));
            return list(st, r, l, viewer);
        });
        s.on("/Pet/Search4City", r -> {
            User viewer = r.viewer();
            Store.Addr a = st.resolve(r.map("addressDesc"));
            check(a != null, "地址不能为空");
            List<Pet> l = new ArrayList<>();
            for (Pet p : Store.newestFirst(new ArrayList<>(st.pets.values())))
                if (p.address != null && Store.sameNode(a.city, p.address.city)) l.add(p);
            Map<String, Object> m = list(st, r, l, viewer);
            m.put("address", obj("province", Store.node(a.province), "city", Store.node(a.city)));
            return m;
        });
        s.on("/Pet/SearchBreed", r -> {
            String kw = r.keyword();
            List<Object> l = new ArrayList<>();
            if (!kw.isEmpty()) for (Map<String, Object> b : st.breeds)
                for (String k : new String[]{"breedName", "breedFullName", "breedAlias1", "breedAlias2", "breedAlias3"})
                    if (String.valueOf(b.get(k)).toLowerCase().contains(kw)) { l.add(b); break; }
            return l;
        });
        s.on("/Pet/Type", r -> {
            List<Object> l = new ArrayList<>();
            st.types.forEach((c, d) -> l.add(obj("typeCode", c, "typeDesc", d)));
            return obj("types", l);
        });
        s.on("/Pet/Breed", r -> {
            int t = r.num("petType", r.num("typeCode", 0));
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> b : st.breeds) if (Store.i(b.get("typeCode")) == t) l.add(b);
            return Store.page("breeds", l, r.start(), r.num("max", 100), b -> b);
        });
        s.on("/Pet/Purpose", r -> {
            List<Object> l = new ArrayList<>();
            st.purposes.forEach((c, d) -> l.add(obj("purposeCode", c, "purposeDesc", d)));
            return obj("purposes", l);
        });
        s.on("/Pet/UploadPetHeader", r -> {
            User u = r.user();
            Store.FileRef f = r.file("petHeader");
            check(f != null && !f.video, "请上传宠物头像");
            st.pendingHeaders.put(u.id, f);
            return uploaded(st, f);
        });
        s.on("/Pet/ModifyPetHeader", r -> {
            Pet p = own(st, r, r.user());
            Store.FileRef f = r.file("petHeader");
            check(f != null && !f.video, "请上传宠物头像");
            p.header = f;
            return uploaded(st, f);
        });
        s.on("/Pet/Create", r -> {
            User u = r.user();
            check(st.pendingHeaders.containsKey(u.id), "请先上传宠物头像");
            Pet p = new Pet();
            p.owner = u;
            check(positive(r, "purposeCode") != null, "请选择宠物用途");
            apply(st, r, p, u);
            p.id = st.id(); p.createTime = st.now(); p.header = st.pendingHeaders.remove(u.id);
            if (p.address == null) p.address = st.resolve(null, null, null, "");
            st.pets.put(p.id, p);
            return st.pet(p, u, true);
        });
        s.on("/Pet/Edit", r -> {
            User u = r.user();
            Pet p = own(st, r, u);
            int purpose = p.purposeCode;
            double price = p.price;
            String before = state(p);
            apply(st, r, p, u);
            boolean use = purpose != p.purposeCode || price != p.price, other = !before.equals(state(p));
            if (purpose != p.purposeCode) st.push(u, 12, null, p, null, null); // a state notice from the platform to the owner
            for (User c : st.collectors(p)) {
                if (use) st.push(c, 15, u, p, null, null);
                if (other) st.push(c, 13, u, p, null, null);
            }
            return st.pet(p, u, true);
        });
        s.on("/Pet/Delete", r -> {
            User u = r.user();
            Pet p = own(st, r, u);
            check(st.passwordOk(u, r.str("userPassword")), "密码错误");
            st.deletePet(p);
            return null;
        });
        s.on("/Pet/Like", r -> vote(st, r, "petLike", 8, "已经赞过了"));
        s.on("/Pet/Unlike", r -> vote(st, r, "petUnlike", 10, "已经踩过了"));
        s.on("/Pet/Collect", r -> {
            User u = r.user();
            Pet p = pet(st, r);
            check(!st.collected(u, p), "已经收藏过了");
            st.collections.add(new long[]{u.id, p.id, st.now()});
            st.push(p.owner, 3, u, p, null, null);
            return null;
        });
        s.on("/Pet/DeleteCollection", r -> {
            User u = r.user();
            Pet p = pet(st, r);
            check(st.collections.removeIf(c -> c[0] == u.id && c[1] == p.id), "尚未收藏");
            return null;
        });
        s.on("/Pet/Report", r -> {
            r.user();
            st.complaints.add(new Store.Complaint("PET", pet(st, r).id, r.str("content")));
            return null;
        });
        s.on("/Pet/Comments", r -> comments(st, r, pet(st, r), null));
        s.on("/Pet/Comment", r -> comment(st, r, pet(st, r), null, null));
        s.on("/Pet/ReplyComment", r -> reply(st, r));
        s.on("/Pet/DeleteComment", r -> deleteComment(st, r));
    }

    private static String state(Pet p) {
        return Arrays.asList(p.nickName, p.desc, p.length, p.height, p.weight, p.typeCode, p.breedCode, p.birth, p.gender, p.fatherId, p.motherId,
                Arrays.toString(p.location), Store.address(p.address)).toString();
    }

    /** A like or unlike of a pet or (kind "petbo...") of a petbo: once per user; the owner hears of it. */
    static Object vote(Store st, Req r, String kind, int type, String again) {
        User u = r.user();
        Petbo b = kind.startsWith("petbo") ? Petbos.petbo(st, r) : null;
        Pet p = b == null ? pet(st, r) : b.pet;
        check(st.votes(kind, b == null ? p.id : b.id).add(u.id), again);
        st.push(p.owner, type, u, p, b, null);
        return null;
    }

    // ---------------------------------------------------------------- comments (pets and petbos)
    static Object comments(Store st, Req r, Pet p, Petbo b) {
        User viewer = r.viewer();
        List<Comment> l = new ArrayList<>();
        for (Comment c : st.comments.values()) if (c.pet == p && c.petbo == b) l.add(c);
        return Store.page("comments", Store.newestFirst(l), r.start(), r.max(), c -> st.comment(c, viewer));
    }

    static Object comment(Store st, Req r, Pet p, Petbo b, Comment to) {
        User u = r.user();
        String text = r.text("content", "评论内容");
        check(text.length() <= 256, "评论内容不能超过256个字");
        Comment c = new Comment();
        c.id = String.valueOf(st.id()); c.pet = p; c.petbo = b; c.author = u; c.content = text; c.time = st.now();
        c.replyUser = to == null ? null : to.author;
        st.comments.put(c.id, c);
        if (to != null) st.push(to.author, b == null ? 6 : 7, u, p, b, c);
        if (to == null || to.author != p.owner) st.push(p.owner, b == null ? 4 : 5, u, p, b, c);
        return obj("commentId", c.id, "replyId", c.id);
    }

    private static Comment commentOf(Store st, Req r) {
        Comment c = st.comments.get(r.text("commentId", "评论"));
        check(c != null, "评论不存在");
        return c;
    }

    static Object reply(Store st, Req r) {
        Comment to = commentOf(st, r);
        return comment(st, r, to.pet, to.petbo, to);
    }

    static Object deleteComment(Store st, Req r) {
        User u = r.user();
        Comment c = commentOf(st, r);
        if (c.author != u && c.pet.owner != u) throw denied("只能删除自己的评论");
        st.deleteComment(c);
        return null;
    }
}
