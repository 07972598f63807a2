// Replacement for the app's backend server, which can't be had: its in-memory state (users, sessions,
// pets, petbos, comments, votes, follows, letters, push messages, reports, files, verification codes and
// the outbox standing in for the SMS gateway and mail server), the reference data loaded from
// refdata.json, and the JSON form of each entity as the app reads it.
// All access happens under synchronized(store) (the server locks it for each request).
package com.fenvivex.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static com.fenvivex.server.Json.obj;

/**
 * Holds every entity in insertion-ordered maps and lists, linked by object reference, with follows
 * and collections kept as long arrays of ids and votes as id sets keyed "kind:id". One counter
 * hands out ids to entities, files and messages alike, and now() gives strictly increasing times,
 * so entries stored as they are created lie in time order, which newestFirst uses by reversing a
 * list. The constructor reads refdata.json from a path relative to the working directory, builds
 * the address tree into nodes and provinces, and makes a generated picture for each home, ad,
 * activity and discovery entry. The JSON forms count likes, fans, comments, ranking and credit
 * afresh on each call by scanning the collections; pet with deep set adds the parents one level
 * down. Verification codes are kept per purpose and recipient and copied into the outbox, and the
 * delete methods also drop dependent comments, votes and messages.
 */
public class Store {
    // ------------------------------------------------------------------ entities
    public static class FileRef {
        public long id; public byte[] data; public String contentType; public boolean video;
        public long size; public int width, height; public long duration;
    }
    public static class Node {
        public final int code; public final String desc; public final Node parent; public final List<Node> children = new ArrayList<>();
        Node(int code, String desc, Node parent) { this.code = code; this.desc = desc; this.parent = parent; }
    }
    public static class Addr { public Node province, city, district; public String detail; }
    public static class User {
        public long id; public String phone, salt, hash, nickName, introduction, mail, telephone, wechat, weibo, qq;
        public int gender = 3; public FileRef header; public double[] location; public Addr address; public long regTime;
    }
    public static class Pet {
        public long id; public User owner; public String nickName, desc; public int gender, purposeCode;
        public Long birth, fatherId, motherId; public Integer typeCode, breedCode, length, height, weight;
        public double price; public FileRef header; public double[] location; public Addr address; public long createTime;
    }
    public static class Petbo {
        public long id; public Pet pet; public int type, pattern; public boolean realTime; public String desc, label;
        public List<FileRef> photos = new ArrayList<>(); public FileRef video, screenshot; public double[] location;
        public Addr address; public Integer healthCode; public long createTime;
    }
    public static class Comment {
        public String id; public Pet pet; public Petbo petbo; public User author, replyUser; public String content; public long time;
    }
    public static class Letter { public User from, to; public String content; public int type; public long time; public boolean read; }
    public static class Message {
        public String id; public User recipient, trigger; public int topic, type; public String desc;
        public Pet pet; public Petbo petbo; public Comment comment; public long time; public boolean read;
    }
    public static class Report { public long id; public User user; public String content; public long time; }
    public static class Complaint {
        public final String kind, content; public final long target;
        Complaint(String kind, long target, String content) { this.kind = kind; this.target = target; this.content = content; }
    }
    public static class Sent {
        public final String to, channel, text, code; public final long time;
        Sent(String to, String channel, String text, String code, long time) { this.to = to; this.channel = channel; this.text = text; this.code = code; this.time = time; }
    }
    public static class Release {
        public int versionCode; public String versionName, desc; public byte[] apk;
        public String path() { return "/download/fenvivex-" + versionCode + ".apk"; }
    }
    static class Code { String code; long expiry; }
    static class Flow { String name; int step; String oldCode, pending; }

    // ------------------------------------------------------------------ state
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Long> sessions = new HashMap<>();
    public final Map<Long, FileRef> files = new HashMap<>();
    public final Map<Long, Pet> pets = new LinkedHashMap<>();
    public final Map<Long, Petbo> petbos = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final List<Letter> letters = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<Long, Report> reports = new LinkedHashMap<>();
    public final List<Complaint> complaints = new ArrayList<>();
    public final List<long[]> follows = new ArrayList<>();      // {follower, followee, time}
    public final List<long[]> collections = new ArrayList<>();  // {user, pet, time}
    public final Map<String, Set<Long>> votes = new HashMap<>(); // "petLike:<id>" -> user ids
    public final List<Sent> outbox = new ArrayList<>();
    final Map<Long, FileRef> pendingHeaders = new HashMap<>();
    final Map<Long, Flow> flows = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    public final Release release = new Release();
    String base = "http://127.0.0.1";
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000, lastTime;

    // ------------------------------------------------------------------ reference data
    final Map<Integer, Node> nodes = new HashMap<>();
    final List<Node> provinces = new ArrayList<>();
    final Map<Integer, String> types = new LinkedHashMap<>(), purposes = new LinkedHashMap<>();
    final List<Map<String, Object>> breeds = new ArrayList<>();
    final List<Object[]> healthLabels = new ArrayList<>();   // {code, typeCode, desc}
    final List<String> seedLabels = new ArrayList<>();
    final List<Map<String, Object>> home = new ArrayList<>(), ads = new ArrayList<>(), activities = new ArrayList<>(), discovery = new ArrayList<>();
    int discoveryUnit;
    final Map<String, String[]> pages = new HashMap<>();

    Store() {
        Map<?, ?> r = (Map<?, ?>) Json.parse(readRefdata());
        for (Object o : (List<?>) r.get("addresses")) provinces.add(addNode((List<?>) o, null));
        for (Object o : (List<?>) r.get("types")) types.put(i(((List<?>) o).get(0)), (String) ((List<?>) o).get(1));
        for (Object o : (List<?>) r.get("purposes")) purposes.put(i(((List<?>) o).get(0)), (String) ((List<?>) o).get(1));
        for (Object o : (List<?>) r.get("breeds")) {
            List<?> b = (List<?>) o;
            breeds.add(obj("breedCode", i(b.get(0)), "typeCode", i(b.get(1)), "breedDesc", b.get(2), "breedName", b.get(2),
                    "breedFullName", b.get(3), "breedAlias1", b.get(4), "breedAlias2", b.get(5), "breedAlias3", b.get(6)));
        }
        for (Object o : (List<?>) r.get("healthLabels")) healthLabels.add(new Object[]{i(((List<?>) o).get(0)), i(((List<?>) o).get(1)), ((List<?>) o).get(2)});
        for (Object o : (List<?>) r.get("labels")) seedLabels.add((String) o);
        int n = 0;
        for (Object o : (List<?>) r.get("home")) {
            List<?> h = (List<?>) o;
            home.add(obj("desc", h.get(0), "pic", generatedRef(n++), "targetView", h.get(1), "url", h.get(2), "action", i(h.get(3)), "extra", h.get(4), "paramForm", h.get(5)));
        }
        for (Object o : (List<?>) r.get("ads")) {
            List<?> a = (List<?>) o;
            ads.add(obj("advertisementId", i(a.get(0)), "title", a.get(1), "content", a.get(2), "url", a.get(3), "pic", generatedRef(n++)));
        }
        for (Object o : (List<?>) r.get("activities")) {
            List<?> a = (List<?>) o;
            activities.add(obj("activityTitle", a.get(0), "activityContent", a.get(1), "activityImage", generatedRef(n++)));
        }
        Map<?, ?> d = (Map<?, ?>) r.get("discovery");
        discoveryUnit = i(d.get("unit"));
        for (Object o : (List<?>) d.get("items")) {
            List<?> t = (List<?>) o;
            Map<String, Object> b = breed(i(t.get(4)));
            discovery.add(obj("x", i(t.get(0)), "y", i(t.get(1)), "width", i(t.get(2)), "height", i(t.get(3)), "pic", generatedRef(n++),
                    "breedCode", i(t.get(4)), "breedDesc", b == null ? "" : b.get("breedDesc")));
        }
        List<?> v = (List<?>) r.get("version");
        release.versionCode = i(v.get(0)); release.versionName = (String) v.get(1); release.desc = (String) v.get(2);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) r.get("pages")).entrySet())
            pages.put((String) e.getKey(), ((List<?>) e.getValue()).toArray(new String[0]));
    }

    /** refdata.json beside this source, read from the project folder (the working directory of tests and runs). */
    private static String readRefdata() {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File("stubs/server/com/fenvivex/server/refdata.json").toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("refdata.json unreadable", e);
        }
    }

    private Node addNode(List<?> l, Node parent) {
        Node n = new Node(i(l.get(0)), (String) l.get(1), parent);
        nodes.put(n.code, n);
        if (l.size() > 2) for (Object c : (List<?>) l.get(2)) n.children.add(addNode((List<?>) c, n));
        return n;
    }

    private FileRef generatedRef(int n) { return addFile(Files.placeholder(n, 160, 160), "image/png", false, null); }
    /** A copy of a reference-data object with its pictures and host-relative urls made absolute for the current host. */
    Map<String, Object> render(Map<String, Object> m) {
        Map<String, Object> r = new LinkedHashMap<>(m);
        for (Map.Entry<String, Object> e : r.entrySet()) {
            if (e.getValue() instanceof FileRef) e.setValue(image((FileRef) e.getValue()));
            if (e.getKey().equals("url") && String.valueOf(e.getValue()).startsWith("/")) e.setValue(base + e.getValue());
        }
        return r;
    }

    Map<String, Object> breed(int code) {
        for (Map<String, Object> b : breeds) if (i(b.get("breedCode")) == code) return b;
        return null;
    }

    Object[] healthLabel(int code) {
        for (Object[] h : healthLabels) if ((Integer) h[0] == code) return h;
        return null;
    }

    // ------------------------------------------------------------------ helpers
    static int i(Object o) { return ((Number) o).intValue(); }

    static Double toDouble(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1.0 : 0.0;
        if (v == null || v.toString().trim().isEmpty()) return null;
        try { return Double.valueOf(v.toString().trim()); } catch (NumberFormatException e) { return null; }
    }

    long id() { return ++seq; }

    /** Now in epoch ms, strictly increasing so that "newest first" is well defined. */
    long now() { long t = Math.max(System.currentTimeMillis(), lastTime + 1); return lastTime = t; }

    static double clamp(double v) { return Math.max(0, Math.min(1, v)); }

    static <T> Map<String, Object> page(String key, List<T> all, int start, int max, Function<T, Object> render) {
        List<Object> out = new ArrayList<>();
        for (int k = start; k < Math.min(all.size(), start + max); k++) out.add(render.apply(all.get(k)));
        return obj("total", all.size(), key, out);
    }

    static <T> List<T> newestFirst(List<T> l) { Collections.reverse(l); return l; }

    String hash(String salt, String password) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    void setPassword(User u, String password) {
        u.salt = Long.toHexString(random.nextLong());
        u.hash = hash(u.salt, password);
    }

    boolean passwordOk(User u, String password) { return password != null && u.hash.equals(hash(u.salt, password)); }

    /** The user of a session token, or null. */
    User bySession(String token) {
        Long id = token == null ? null : sessions.get(token.trim());
        return id == null ? null : users.get(id);
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    User byMail(String mail) {
        for (User u : users.values()) if (mail.equalsIgnoreCase(String.valueOf(u.mail))) return u;
        return null;
    }

    public FileRef addFile(byte[] data, String type, boolean video, String meta) {
        FileRef f = new FileRef();
        f.id = id(); f.data = data; f.contentType = type; f.video = video; f.size = data.length;
        String[] m = meta == null ? new String[0] : meta.split("\\|");
        if (m.length >= 3) try {
            f.width = Integer.parseInt(m[1].trim()); f.height = Integer.parseInt(m[2].trim());
            if (m.length >= 4) f.duration = Long.parseLong(m[3].trim());
        } catch (NumberFormatException ignored) { }
        if (!video && f.width == 0) {
            java.awt.image.BufferedImage img = Files.decode(data);
            if (img != null) { f.width = img.getWidth(); f.height = img.getHeight(); }
        }
        files.put(f.id, f);
        return f;
    }

    Set<Long> votes(String kind, long id) { return votes.computeIfAbsent(kind + ":" + id, k -> new HashSet<>()); }

    boolean follows(User a, User b) {
        for (long[] f : follows) if (f[0] == a.id && f[1] == b.id) return true;
        return false;
    }

    boolean collected(User u, Pet p) {
        for (long[] c : collections) if (c[0] == u.id && c[1] == p.id) return true;
        return false;
    }

    List<User> collectors(Pet p) {
        List<User> l = new ArrayList<>();
        for (long[] c : collections) if (c[1] == p.id) l.add(users.get(c[0]));
        return l;
    }

    List<Pet> petsOf(User u) {
        List<Pet> l = new ArrayList<>();
        for (Pet p : pets.values()) if (p.owner == u) l.add(p);
        return newestFirst(l);
    }

    List<Petbo> petbosOf(Pet p) {
        List<Petbo> l = new ArrayList<>();
        for (Petbo b : petbos.values()) if (b.pet == p) l.add(b);
        return newestFirst(l);
    }

    int commentCount(Pet p, Petbo b) {
        int n = 0;
        for (Comment c : comments.values()) if (b != null ? c.petbo == b : c.pet == p && c.petbo == null) n++;
        return n;
    }

    List<String> labelsOf(Pet p) {
        Set<String> s = new LinkedHashSet<>();
        for (Petbo b : petbosOf(p)) if (b.label != null) s.add(b.label);
        return new ArrayList<>(s);
    }

    int score(Pet p) { return votes("petLike", p.id).size() + 2 * collectors(p).size() - votes("petUnlike", p.id).size(); }

    /** The pet's stars, 0 to 5. */
    int recommendation(Pet p) { return Math.max(0, Math.min(5, score(p) / 5)); }

    // ------------------------------------------------------------------ verification codes and outbox
    /** Sends a fresh random 6-digit code to a phone ("sms") or mail address ("mail"); it replaces the earlier one. */
    void sendCode(String channel, String purpose, String to) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expiry = System.currentTimeMillis() + 10 * 60 * 1000;
        codes.put(purpose + "|" + to, c);
        String text = ("sms".equals(channel) ? "【宠物源】" : "宠物分享安全邮件：") + "您的验证码是" + c.code + "，十分钟内有效。";
        outbox.add(new Sent(to, channel, text, c.code, now()));
    }

    /** Checks a code once: a right code is used up. */
    void checkCode(String purpose, String to, String code) {
        Code c = codes.get(purpose + "|" + to);
        FenvivexServer.check(c != null && code != null && c.code.equals(code.trim()) && c.expiry > System.currentTimeMillis(), "验证码错误或已过期");
        codes.remove(purpose + "|" + to);
    }

    // ------------------------------------------------------------------ addresses
    private static String norm(String s) { return s == null ? "" : s.trim().replaceAll("(省|市|区|县|自治区|特别行政区)$", ""); }

    private static Node find(List<Node> l, String name) {
        if (l != null && name != null) for (Node n : l) if (norm(n.desc).equals(norm(name))) return n;
        return null;
    }

    /** Address from names (省/市/区 suffixes optional); unknown names become code-0 nodes carrying the name. */
    Addr resolve(String p, String c, String d, String detail) {
        Addr a = new Addr();
        a.province = find(provinces, p);
        a.city = find(a.province == null ? null : a.province.children, c);
        a.district = find(a.city == null ? null : a.city.children, d);
        if (a.province == null) a.province = new Node(0, p == null ? "" : p, null);
        if (a.city == null) a.city = new Node(0, c == null ? "" : c, a.province);
        if (a.district == null) a.district = new Node(0, d == null ? "" : d, a.city);
        a.detail = detail == null ? "" : detail;
        return a;
    }

    Addr resolve(Map<String, Object> desc) {
        if (desc == null) return null;
        return resolve((String) desc.get("provinceDesc"), (String) desc.get("cityDesc"), (String) desc.get("districtDesc"), (String) desc.get("detail"));
    }

    /** Address from codes, each of which must exist under its parent (0 = not given, only for the district). */
    Addr fromCodes(Integer p, Integer c, Integer d, String detail) {
        Addr a = new Addr();
        a.province = p == null ? null : nodes.get(p);
        a.city = c == null ? null : nodes.get(c);
        FenvivexServer.check(a.province != null && a.province.parent == null && a.city != null && a.city.parent == a.province, "地址不存在");
        a.district = d == null || d == 0 ? new Node(0, "", a.city) : nodes.get(d);
        FenvivexServer.check(a.district != null && a.district.parent == a.city, "地址不存在");
        a.detail = detail == null ? "" : detail;
        return a;
    }

    static boolean sameNode(Node a, Node b) {
        return a != null && b != null && (a.code != 0 && a.code == b.code || a.code == 0 && norm(a.desc).equals(norm(b.desc)));
    }

    static double[] location(Map<String, Object> m) {
        if (m == null) return null;
        Double lng = toDouble(m.get("longitude")), lat = toDouble(m.get("latitude"));
        return lng == null || lat == null ? null : new double[]{lng, lat};
    }

    // ------------------------------------------------------------------ direct set-up for tests
    public synchronized User addUser(String phone, String password) {
        User u = new User();
        u.id = id(); u.phone = phone; u.regTime = now();
        u.nickName = "宠友" + phone.substring(Math.max(0, phone.length() - 4));
        setPassword(u, password);
        users.put(u.id, u);
        return u;
    }

    /** A new session token for the user (as Login would give). */
    public synchronized String session(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        sessions.put(s.toString(), u.id);
        return s.toString();
    }

    /** A pet with a generated header; typeCode/breedCode may be null. Address from names. */
    public synchronized Pet addPet(User owner, String nickName, Integer typeCode, Integer breedCode, int purposeCode, double price, String province, String city, String district) {
        Pet p = new Pet();
        p.id = id(); p.owner = owner; p.nickName = nickName; p.typeCode = typeCode; p.breedCode = breedCode;
        p.purposeCode = purposeCode; p.price = price; p.createTime = now();
        p.header = generatedRef((int) p.id);
        p.address = resolve(province, city, district, "");
        pets.put(p.id, p);
        return p;
    }

    /** A photo petbo with one generated photo; a non-null label makes it a LABEL petbo. */
    public synchronized Petbo addPetbo(Pet pet, String desc, String label) {
        Petbo b = new Petbo();
        b.id = id(); b.pet = pet; b.desc = desc; b.label = label; b.type = label == null ? 1 : 2; b.pattern = 1;
        b.photos.add(generatedRef((int) b.id)); b.address = pet.address; b.createTime = now();
        petbos.put(b.id, b);
        return b;
    }

    public synchronized void setRelease(int versionCode, String versionName, String desc, byte[] apk) {
        release.versionCode = versionCode; release.versionName = versionName; release.desc = desc; release.apk = apk;
    }

    // ------------------------------------------------------------------ push messages
    private static final String[] TEXTS = {"", "%s关注了你", "%s给你发了站内信", "%s收藏了你的宠物档案「%s」", "%s评论了你的宠物档案「%s」",
            "%s评论了「%s」的宠博", "%s回复了你对「%s」的评论", "%s回复了你在「%s」宠博下的评论", "%s赞了你的宠物档案「%s」",
            "%s赞了「%s」的宠博", "%s踩了你的宠物档案「%s」", "%s踩了「%s」的宠博", "你的宠物档案「%2$s」状态改变",
            "你收藏的宠物档案「%2$s」更新了", "你收藏的宠物档案「%2$s」发表了新宠博", "你收藏的宠物档案「%2$s」改变了用途或价格"};
    private static final int[] TOPIC = {0, 1, 2, 3, 4, 4, 4, 4, 5, 5, 6, 6, 7, 8, 8, 8};

    /** Records a push message for the recipient (none to oneself). */
    void push(User to, int type, User trigger, Pet pet, Petbo petbo, Comment c) {
        if (to == null || to == trigger) return;
        Message m = new Message();
        m.id = String.valueOf(id()); m.recipient = to; m.trigger = trigger; m.type = type; m.topic = TOPIC[type];
        m.pet = pet; m.petbo = petbo; m.comment = c; m.time = now();
        m.desc = String.format(TEXTS[type], trigger == null ? "" : trigger.nickName, pet == null ? "" : pet.nickName);
        messages.add(m);
    }

    // ------------------------------------------------------------------ JSON forms
    Map<String, Object> image(FileRef f) {
        if (f == null) return null;
        return obj("url", base + "/files/" + f.id, "type", f.video ? "VIDEO" : "IMAGE",
                "meta", f.size + "|" + f.width + "|" + f.height + (f.video ? "|" + f.duration : ""));
    }

    static Map<String, Object> node(Node n) { return obj("code", n.code, "desc", n.desc); }

    static Map<String, Object> address(Addr a) {
        return a == null ? null : obj("province", node(a.province), "city", node(a.city), "district", node(a.district), "detail", a.detail);
    }

    static Map<String, Object> location(double[] l) { return l == null ? null : obj("longitude", l[0], "latitude", l[1]); }

    int integrity(User u) {
        Object[] items = {u.address, u.gender != 3 ? 1 : null, u.header, u.location, u.introduction, u.mail, u.nickName, u.phone, u.qq, u.telephone, u.wechat, u.weibo};
        int n = 0;
        for (Object o : items) if (o != null && !"".equals(o.toString().trim())) n++;
        return n * 100 / items.length;
    }

    double credit(User u) {
        int against = 0;
        for (Complaint c : complaints) if ("USER".equals(c.kind) && c.target == u.id) against++;
        return Math.round(clamp(0.6 + 0.4 * integrity(u) / 100.0 - 0.05 * against) * 100) / 100.0;
    }

    Map<String, Object> user(User u, User viewer) {
        if (u == null) return null;
        List<Pet> own = petsOf(u);
        int petbosN = 0, fans = 0, followsN = 0;
        for (Pet p : own) petbosN += petbosOf(p).size();
        for (long[] f : follows) { if (f[1] == u.id) fans++; if (f[0] == u.id) followsN++; }
        List<Object> pics = new ArrayList<>();
        for (Pet p : own) if (p.header != null) pics.add(image(p.header));
        return obj("userId", u.id, "userNickName", u.nickName, "userHeader", image(u.header), "userGender", u.gender,
                "userIntroduction", u.introduction, "userPhone", viewer == u ? u.phone : null, "userMail", viewer == u ? u.mail : null,
                "userTelephone", u.telephone, "userWechat", u.wechat, "userWeibo", u.weibo, "userQQ", u.qq,
                "userCredit", credit(u), "userLevel", 1 + (own.size() + petbosN) / 10, "userFansCount", fans, "userFollowCount", followsN,
                "userPetCount", own.size(), "userRegTime", u.regTime, "userLocation", location(u.location), "userAddress", address(u.address),
                "pets", new ArrayList<>(pics.subList(0, Math.min(4, pics.size()))), "userPets", new ArrayList<>(pics.subList(0, Math.min(8, pics.size()))),
                "isFollow", viewer != null && follows(viewer, u));
    }

    Map<String, Object> pet(Pet p, User viewer, boolean deep) {
        if (p == null) return null;
        Map<String, Object> breed = p.breedCode == null ? null : breed(p.breedCode);
        Map<String, Object> purpose = obj("purposeCode", p.purposeCode, "purposeDesc", purposes.get(p.purposeCode));
        int score = score(p), lower = 0, healthAll = 0, healthUsed = 0;
        for (Pet q : pets.values()) if (score(q) < score) lower++;
        if (p.typeCode != null) for (Object[] h : healthLabels) if ((Integer) h[1] == (int) p.typeCode) { healthAll++; if (healthUsed(p, (Integer) h[0])) healthUsed++; }
        Object[] optional = {p.birth, p.gender > 0 ? 1 : null, p.breedCode, p.length, p.height, p.weight, p.desc, p.fatherId, p.motherId, p.location};
        int filled = 0;
        for (Object o : optional) if (o != null && !"".equals(o.toString().trim())) filled++;
        Addr a = p.address != null ? p.address : resolve(null, null, null, "");
        Map<String, Object> m = obj("petId", p.id, "petNickName", p.nickName, "petHeader", image(p.header), "petGender", p.gender, "petBirth", p.birth,
                "petType", p.typeCode == null ? null : obj("typeCode", p.typeCode, "typeDesc", types.get(p.typeCode)),
                "petBreed", breed, "breedDesc", breed == null ? null : breed.get("breedDesc"), "petPurpose", purpose, "purpose", purpose,
                "petPrice", p.price, "petLength", p.length, "petHeight", p.height, "petWeight", p.weight, "petDesc", p.desc,
                "petLabel", labelsOf(p), "petRecommendation", recommendation(p), "petCreateTime", p.createTime,
                "petLocation", location(p.location), "petAddress", address(a),
                "addressDesc", obj("provinceDesc", a.province.desc, "cityDesc", a.city.desc, "districtDesc", a.district.desc, "detail", a.detail),
                "petOwner", user(p.owner, viewer), "petLikedCount", votes("petLike", p.id).size(), "petUnlikedCount", votes("petUnlike", p.id).size(),
                "petCollectCount", collectors(p).size(), "petCommentCount", commentCount(p, null), "petboCount", petbosOf(p).size(),
                "petCollected", viewer != null && collected(viewer, p), "petRanking", pets.isEmpty() ? 0.0 : (double) lower / pets.size(),
                "petHealth", healthAll == 0 ? 0.0 : (double) healthUsed / healthAll, "petHolonmy", (double) filled / optional.length);
        if (deep) {
            m.put("petFather", p.fatherId == null ? null : pet(pets.get(p.fatherId), viewer, false));
            m.put("petMother", p.motherId == null ? null : pet(pets.get(p.motherId), viewer, false));
        }
        return m;
    }

    boolean healthUsed(Pet p, int code) {
        for (Petbo b : petbos.values()) if (b.pet == p && b.healthCode != null && b.healthCode == code) return true;
        return false;
    }

    Map<String, Object> petbo(Petbo b, User viewer) {
        List<Object> photos = new ArrayList<>();
        for (FileRef f : b.photos) photos.add(image(f));
        Object[] h = b.healthCode == null ? null : healthLabel(b.healthCode);
        int n = commentCount(b.pet, b);
        return obj("petboId", b.id, "petboType", b.type, "petboPattern", b.pattern, "petboCreateTime", b.createTime, "petboRealTime", b.realTime,
                "petboDesc", b.desc, "petboCommentCount", n, "petbocommentCount", n,
                "petboLikedCount", votes("petboLike", b.id).size(), "petboUnlikedCount", votes("petboUnlike", b.id).size(),
                "petboAddress", address(b.address), "petboLocation", location(b.location), "petboLabel", b.label,
                "healthLabel", h == null ? null : obj("labelCode", h[0], "labelDesc", h[2], "labelUsed", true),
                "petboPhotos", photos, "petboVideo", image(b.video), "petboVideoScreenshot", image(b.screenshot), "pet", pet(b.pet, viewer, false));
    }

    Map<String, Object> comment(Comment c, User viewer) {
        return obj("commentId", c.id, "content", c.content, "createTime", c.time, "user", user(c.author, viewer), "replyUser", user(c.replyUser, viewer));
    }

    Map<String, Object> message(Message m, User viewer) {
        Map<String, Object> target = new LinkedHashMap<>();
        if (m.pet != null) target.put("pet", pet(m.pet, viewer, false));
        if (m.petbo != null) target.put("petBlog", petbo(m.petbo, viewer));
        if (m.comment != null) target.put("comment", comment(m.comment, viewer));
        Map<String, Object> extra = obj("triggerUserId", m.trigger == null ? null : m.trigger.id, "triggerUser", user(m.trigger, viewer), "createTime", m.time);
        if (!target.isEmpty()) extra.put("target", target);
        return obj("_id", m.id, "messageId", m.id, "createTime", m.time, "topic", m.topic, "type", m.type, "desc", m.desc, "extra", extra);
    }

    /** Removes a pet with everything hanging on it. */
    void deletePet(Pet p) {
        for (Petbo b : petbosOf(p)) deletePetbo(b);
        pets.remove(p.id);
        comments.values().removeIf(c -> c.pet == p);
        collections.removeIf(c -> c[1] == p.id);
        votes.remove("petLike:" + p.id); votes.remove("petUnlike:" + p.id);
        messages.removeIf(m -> m.pet == p);
        for (Pet q : pets.values()) {
            if (Long.valueOf(p.id).equals(q.fatherId)) q.fatherId = null;
            if (Long.valueOf(p.id).equals(q.motherId)) q.motherId = null;
        }
    }

    void deletePetbo(Petbo b) {
        petbos.remove(b.id);
        comments.values().removeIf(c -> c.petbo == b);
        votes.remove("petboLike:" + b.id); votes.remove("petboUnlike:" + b.id);
        messages.removeIf(m -> m.petbo == b);
    }

    void deleteComment(Comment c) {
        comments.remove(c.id);
        messages.removeIf(m -> m.comment == c);
    }

    static <T> List<T> sorted(List<T> l, Comparator<T> c) { l.sort(c); return l; }

    static boolean thisMonth(long t) {
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.setTimeInMillis(System.currentTimeMillis()); // the same clock as now() (under Robolectric, its clock)
        b.setTimeInMillis(t);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }
}
