// Replacement for the app's backend server, which can't be had: petbos (pet blog posts with photos or a
// video; normal, label and health kinds), their likes, comments and replies, health labels and labels.
package com.fenvivex.server;

import com.fenvivex.server.FenvivexServer.Req;
import com.fenvivex.server.Store.Pet;
import com.fenvivex.server.Store.Petbo;
import com.fenvivex.server.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.fenvivex.server.FenvivexServer.check;
import static com.fenvivex.server.FenvivexServer.denied;
import static com.fenvivex.server.Json.obj;

final class Petbos {
    private Petbos() { }

    static final int NORMAL = 1, LABEL = 2, HEALTH = 3;

    static Petbo petbo(Store st, Req r) {
        Petbo b = st.petbos.get(r.id("petboId"));
        check(b != null, "宠博不存在");
        return b;
    }

    static Object create(Store st, Req r, int type) {
        User u = r.user();
        Pet p = Pets.own(st, r, u);
        Petbo b = new Petbo();
        b.pet = p; b.type = type; b.realTime = r.num("petboRealTime", 0) != 0; b.desc = r.str("petboDesc");
        b.photos.addAll(r.filesOf("petboPhotos"));
        b.video = r.file("petboVideo"); b.screenshot = r.file("petboVideoScreenshot");
        check(b.photos.size() <= 9, "最多9张照片");
        check(b.video == null ? !b.photos.isEmpty() : b.photos.isEmpty(), "请上传照片或视频");
        check(b.video == null || b.video.video && b.screenshot != null, "请上传视频和视频截图");
        b.pattern = r.num("petboPattern", b.video != null ? 2 : 1);
        if (type == LABEL) b.label = r.text("petboLabel", "标签");
        if (type == HEALTH) {
            check(b.video != null, "健康宠博需要上传视频");
            Integer code = Pets.positive(r, "healthLabelCode");
            Object[] h = code == null ? null : st.healthLabel(code);
            check(h != null && p.typeCode != null && (Integer) h[1] == (int) p.typeCode, "健康标签不属于该宠物类型");
            check(!st.healthUsed(p, code), "该健康标签已经发布过了");
            b.healthCode = code;
        }
        Double lng = r.dbl("petboLocationLongitude"), lat = r.dbl("petboLocationLatitude");
        if (lng != null && lat != null) b.location = new double[]{lng, lat};
        if (r.has("petboAddressProvinceDesc") || r.has("petboAddressCityDesc"))
            b.address = st.resolve(r.str("petboAddressProvinceDesc"), r.str("petboAddressCityDesc"), r.str("petboAddressDistrictDesc"), r.str("petboAddressDetail"));
        b.id = st.id(); b.createTime = st.now();
        st.petbos.put(b.id, b);
        for (User c : st.collectors(p)) st.push(c, 14, u, p, b, null);
        return st.petbo(b, u);
    }

    static void register(FenvivexServer s) {
        Store st = s.store();
        s.on("/Platform/PetboCircle", r -> {
            User viewer = r.viewer();
            return Store.page("petbos", Store.newestFirst(new ArrayList<>(st.petbos.values())), r.start(), r.max(), b -> st.petbo(b, viewer));
        });
        s.on("/Petbo/Petbos", r -> {
            User viewer = r.viewer();
            int type = r.num("petboType", 0);
            List<Petbo> l = new ArrayList<>();
            for (Petbo b : st.petbosOf(Pets.pet(st, r))) if (type == 0 || b.type == type) l.add(b);
            return Store.page("petbos", l, r.start(), r.max(), b -> st.petbo(b, viewer));
        });
        s.on("/Petbo/HealthLabel", r -> {
            Pet p = Pets.pet(st, r);
            List<Object> l = new ArrayList<>();
            if (p.typeCode != null) for (Object[] h : st.healthLabels)
                if ((Integer) h[1] == (int) p.typeCode) l.add(obj("labelCode", h[0], "labelDesc", h[2], "labelUsed", st.healthUsed(p, (Integer) h[0])));
            return obj("labels", l);
        });
        s.on("/Petbo/CreateNormalPetbo", r -> create(st, r, NORMAL));
        s.on("/Petbo/CreateLabelPetbo", r -> create(st, r, LABEL));
        s.on("/Petbo/CreateHealthPetbo", r -> create(st, r, HEALTH));
        s.on("/Petbo/Delete", r -> {
            User u = r.user();
            Petbo b = petbo(st, r);
            if (b.pet.owner != u) throw denied("只能删除自己的宠博");
            check(st.passwordOk(u, r.str("userPassword")), "密码错误");
            st.deletePetbo(b);
            return null;
        });
        s.on("/Petbo/Like", r -> Pets.vote(st, r, "petboLike", 9, "已经赞过了"));
        s.on("/Petbo/Unlike", r -> Pets.vote(st, r, "petboUnlike", 11, "已经踩过了"));
        s.on("/Petbo/Comments", r -> { Petbo b = petbo(st, r); return Pets.comments(st, r, b.pet, b); });
        s.on("/Petbo/Comment", r -> { Petbo b = petbo(st, r); return Pets.comment(st, r, b.pet, b, null); });
        s.on("/Petbo/ReplyComment", r -> Pets.reply(st, r));
        s.on("/Petbo/DeleteComment", r -> Pets.deleteComment(st, r));
        s.on("/Petbo/Label", r -> {
            Map<String, Integer> used = new LinkedHashMap<>();
            for (String l : st.seedLabels) used.put(l, 0);
            for (Petbo b : st.petbos.values()) if (b.label != null) used.merge(b.label, 1, Integer::sum);
            String kw = r.keyword();
            List<String> l = new ArrayList<>();
            for (String k : used.keySet()) if (k.toLowerCase().contains(kw)) l.add(k);
            l.sort((a, b) -> used.get(b) - used.get(a));
            return Store.page("labels", l, r.start(), r.max(), k -> obj("labelDesc", k, "labelUsedTimes", used.get(k)));
        });
    }
}
