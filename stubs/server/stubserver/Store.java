// A stand-in for the app's API server (for tests and local runs): the data it holds and its rules.
// It replaces the app's own back end, which can't be had; ApiServer puts it on HTTP.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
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
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * All state of the stand-in server: the data file's records, and what the calls add (tokens, SMS
 * codes, uploads, follows, votes...). Not thread-safe: ApiServer calls it under one lock.
 */
class Store {

    /** Items per page of every paged list; an empty page ends paging */
    static final int PAGE_SIZE = 10;
    /** Points written to the ledger on a sign-up */
    static final int SIGN_UP_POINTS = 100;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    /** An answer with a code other than 0 and a message the app toasts */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------- records (as in the data file) ----------------

    static class Named {
        String id;
        String name;
    }

    static class User {
        int id;
        String email, password, name, bio, phone, createdAt;
        /** A picture path in the data file; at run time a file id */
        String avatar;
        int verified;
        List<String> badges = new ArrayList<>();
    }

    static class App {
        String id, classifyId, name, title, description, packageName, version, language;
        float grade;
        long downloadCount;
        boolean top, recommend;
        /** Picture paths in the data file; at run time file ids */
        String icon;
        List<String> screenshots = new ArrayList<>();
        ApkRef apk;
    }

    static class ApkRef {
        String fileName, url;
        long length;
        /** Set at load */
        String fileId;
    }

    static class Banner {
        String id, url, image;
        int index;
    }

    static class News {
        /** createdAt "now" in the data file: the time the data is loaded */
        String id, classifyId, title, detail, createdAt;
        int level, shareCount, publisherId;
        /** user id -> 1 bullish, 0 bearish */
        Map<Integer, Integer> votes = new HashMap<>();
        Set<Integer> collectedBy = new HashSet<>();
    }

    static class Topic {
        String id, content, createdAt;
        int userId;
        /** Picture paths in the data file; at run time file ids */
        List<String> pictures = new ArrayList<>();
        Set<Integer> collectedBy = new HashSet<>();
    }

    static class Comment {
        /** One of topicId and newsId is set; parentId is set on a reply */
        String id, topicId, newsId, parentId, content, createdAt;
        int userId;
        Set<Integer> likes = new HashSet<>();
    }

    /** One line of a user's points ledger */
    static class Entry {
        int userId, number;
        String detail, createdAt;
    }

    static class Data {
        List<Named> classifies = new ArrayList<>();
        List<Named> newsClassifies = new ArrayList<>();
        List<App> apps = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        List<News> news = new ArrayList<>();
        List<User> users = new ArrayList<>();
        /** [follower id, followed id], oldest first */
        List<int[]> follows = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Entry> ledger = new ArrayList<>();
        /** name -> HTML of the pages served at /page/name */
        Map<String, String> pages = new HashMap<>();
    }

    /** A file served by the server: a data file's picture or apk, or an upload */
    static class FileRec {
        String id, url, fileName, mime, type, createdAt;
        long length;
        int createByUserId;
        /** null for a placeholder apk, whose bytes are made when served */
        byte[] bytes;
    }

    private final Data mData;
    private final Map<String, FileRec> mFilesById = new HashMap<>();
    private final Map<String, FileRec> mFilesByUrl = new HashMap<>();
    private final Map<String, Integer> mTokens = new HashMap<>();
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextId = 1000;

    Store(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            mData = new Gson().fromJson(reader, Data.class);
        }
        // Pictures and apks of the data file become served files
        for (User u : mData.users) {
            u.avatar = u.avatar == null ? null : addDataFile(u.avatar, "user-avatar", 0).id;
        }
        for (App a : mData.apps) {
            a.icon = addDataFile(a.icon, "apk-icon", 0).id;
            a.screenshots.replaceAll(p -> addDataFile(p, "apk-screen", 0).id);
            a.apk.fileId = addDataFile(a.apk.url, "apk", a.apk.length).id;
            mFilesById.get(a.apk.fileId).fileName = a.apk.fileName;
        }
        for (Banner b : mData.banners) {
            b.image = addDataFile(b.image, "banner", 0).id;
        }
        for (Topic t : mData.topics) {
            t.pictures.replaceAll(p -> addDataFile(p, "post-image", 0).id);
        }
        mData.news.forEach(n -> n.createdAt = "now".equals(n.createdAt) ? now() : n.createdAt);
    }

    private FileRec addDataFile(String path, String type, long apkLength) {
        FileRec f = mFilesByUrl.get(path);
        if (f != null) {
            return f;
        }
        f = new FileRec();
        f.id = newId();
        f.url = path;
        f.fileName = path.substring(path.lastIndexOf('/') + 1);
        f.type = type;
        f.createdAt = "2024-01-01T00:00:00Z";
        if (apkLength > 0) {
            f.mime = "application/vnd.android.package-archive";
            f.length = apkLength;
        } else {
            f.mime = "image/png";
            f.bytes = png(path);
            f.length = f.bytes.length;
        }
        mFilesById.put(f.id, f);
        mFilesByUrl.put(f.url, f);
        return f;
    }

    /** A 16x16 PNG of one colour, taken from the path, as a placeholder picture */
    static byte[] png(String path) {
        int rgb = path.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int i = y * 49 + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pngChunk(png, "IDAT", idat.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    private String newId() {
        return String.valueOf(mNextId++);
    }

    private static String now() {
        return TIME.format(Instant.now().truncatedTo(ChronoUnit.SECONDS));
    }

    // ---------------- helpers ----------------

    /** The user of a token, or null */
    Integer userOfToken(String token) {
        return token == null ? null : mTokens.get(token);
    }

    private static int need(Integer viewer) {
        if (viewer == null) {
            throw new ApiError(401, "请先登录");
        }
        return viewer;
    }

    private User user(int id) {
        for (User u : mData.users) {
            if (u.id == id) {
                return u;
            }
        }
        throw new ApiError(404, "用户不存在");
    }

    private User user(String id) {
        try {
            return user(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "用户不存在");
        }
    }

    private static <T> T find(List<T> list, Function<T, String> id, String wanted, String missing) {
        for (T t : list) {
            if (id.apply(t).equals(wanted)) {
                return t;
            }
        }
        throw new ApiError(404, missing);
    }

    private static String text(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Newest first: by createdAt, and among equal times the later added first */
    private static <T> List<T> newestFirst(List<T> list, Function<T, String> createdAt) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        copy.sort(Comparator.comparing(createdAt).reversed());
        return copy;
    }

    /** One page: {list, pagination:{count, page, pageSize}} */
    private static <T> JsonObject page(List<T> all, int page, Function<T, JsonElement> toJson) {
        if (page < 1) {
            throw new ApiError(400, "页码从 1 开始");
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
            list.add(toJson.apply(all.get(i)));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("count", all.size());
        pagination.addProperty("page", page);
        pagination.addProperty("pageSize", PAGE_SIZE);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("pagination", pagination);
        return o;
    }

    private static <T> JsonObject all(List<T> all, Function<T, JsonElement> toJson) {
        JsonArray list = new JsonArray();
        all.forEach(t -> list.add(toJson.apply(t)));
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static JsonObject named(Named n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("name", n.name);
        return o;
    }

    private JsonObject file(String id) {
        FileRec f = mFilesById.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("url", f.url);
        o.addProperty("fileName", f.fileName);
        o.addProperty("length", f.length);
        o.addProperty("mime", f.mime);
        o.addProperty("type", f.type);
        o.addProperty("createByUserId", f.createByUserId);
        o.addProperty("createdAt", f.createdAt);
        return o;
    }

    // ---------------- files ----------------

    /** A served file by its URL path, or null */
    FileRec fileAt(String path) {
        return mFilesByUrl.get(path);
    }

    String page(String name) {
        return mData.pages.get(name);
    }

    /** Files of a multipart upload: part name, file name, content type and bytes each */
    JsonObject upload(Integer viewer, List<String[]> parts, List<byte[]> contents) {
        int me = need(viewer);
        if (parts.isEmpty()) {
            throw new ApiError(400, "没有上传文件");
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            FileRec f = new FileRec();
            f.id = newId();
            f.type = parts.get(i)[0];
            f.fileName = parts.get(i)[1];
            f.mime = parts.get(i)[2] != null ? parts.get(i)[2] : "application/octet-stream";
            f.bytes = contents.get(i);
            f.length = f.bytes.length;
            f.createByUserId = me;
            f.createdAt = now();
            f.url = "/static/upload/" + f.id + "-" + f.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            mFilesById.put(f.id, f);
            mFilesByUrl.put(f.url, f);
            ids.add(f.id);
        }
        return all(ids, this::file);
    }

    // ---------------- market ----------------

    JsonObject banners() {
        List<Banner> list = new ArrayList<>(mData.banners);
        list.sort(Comparator.comparingInt(b -> b.index));
        return all(list, b -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("url", b.url);
            o.addProperty("index", b.index);
            o.addProperty("imageFileId", b.image);
            o.add("imageFile", file(b.image));
            return o;
        });
    }

    JsonObject classifies() {
        return all(mData.classifies, Store::named);
    }

    private static final Map<String, Comparator<App>> APP_ORDERS = new HashMap<>();

    static {
        APP_ORDERS.put("downloadCount", Comparator.comparingLong(a -> a.downloadCount));
        APP_ORDERS.put("grade", Comparator.comparingDouble(a -> a.grade));
        APP_ORDERS.put("name", Comparator.comparing(a -> a.name));
    }

    /**
     * The apps list; every filter is optional: isTop, parentClassifyId, isRecommend, search (in name
     * and title), then orderBy/order (download count, most first, by default), then limit, then page
     * (no page: the whole list).
     */
    JsonObject apps(Map<String, String> q) {
        Predicate<App> keep = a -> true;
        if (q.containsKey("isTop")) {
            boolean top = "1".equals(q.get("isTop")) || "true".equals(q.get("isTop"));
            keep = keep.and(a -> a.top == top);
        }
        if (q.containsKey("parentClassifyId")) {
            keep = keep.and(a -> a.classifyId.equals(q.get("parentClassifyId")));
        }
        if (q.containsKey("isRecommend")) {
            boolean recommend = Boolean.parseBoolean(q.get("isRecommend"));
            keep = keep.and(a -> a.recommend == recommend);
        }
        if (q.containsKey("search")) {
            String word = q.get("search").trim().toLowerCase();
            keep = keep.and(a -> a.name.toLowerCase().contains(word) || a.title.toLowerCase().contains(word));
        }
        Comparator<App> order = APP_ORDERS.get(q.getOrDefault("orderBy", "downloadCount"));
        if (order == null) {
            throw new ApiError(400, "不支持的排序字段：" + q.get("orderBy"));
        }
        String direction = q.getOrDefault("order", "DESC").toUpperCase();
        if (!direction.equals("ASC") && !direction.equals("DESC")) {
            throw new ApiError(400, "排序方向只能是 ASC 或 DESC");
        }
        List<App> list = mData.apps.stream().filter(keep)
                .sorted(direction.equals("DESC") ? order.reversed() : order).collect(Collectors.toList());
        if (q.containsKey("limit")) {
            list = list.subList(0, Math.min(list.size(), number(q.get("limit"))));
        }
        return q.containsKey("page") ? page(list, number(q.get("page")), this::app) : all(list, this::app);
    }

    static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数不是数字：" + s);
        }
    }

    JsonObject app(String id) {
        return app(find(mData.apps, a -> a.id, id, "应用不存在"));
    }

    private JsonObject app(App a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("classifyId", a.classifyId);
        o.addProperty("name", a.name);
        o.addProperty("packageName", a.packageName);
        o.addProperty("title", a.title);
        o.addProperty("description", a.description);
        o.addProperty("version", a.version);
        o.addProperty("language", a.language);
        o.addProperty("grade", a.grade);
        o.addProperty("downloadCount", a.downloadCount);
        o.add("iconFile", file(a.icon));
        o.add("apkFile", file(a.apk.fileId));
        JsonArray screens = new JsonArray();
        for (String s : a.screenshots) {
            JsonObject img = new JsonObject();
            img.addProperty("url", mFilesById.get(s).url);
            screens.add(img);
        }
        o.add("screenImages", screens);
        return o;
    }

    // ---------------- users ----------------

    private boolean follows(int from, int to) {
        for (int[] f : mData.follows) {
            if (f[0] == from && f[1] == to) {
                return true;
            }
        }
        return false;
    }

    /** A user as the viewer sees him; his own account also shows email, phone and points */
    private JsonObject user(User u, Integer viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("bio", u.bio);
        o.add("avatarFile", u.avatar == null ? null : file(u.avatar));
        o.addProperty("verified", u.verified);
        JsonArray badges = new JsonArray();
        u.badges.forEach(badges::add);
        o.add("badges", badges);
        o.addProperty("postsCount", mData.topics.stream().filter(t -> t.userId == u.id).count());
        o.addProperty("followersCount", mData.follows.stream().filter(f -> f[1] == u.id).count());
        o.addProperty("friendsCount", mData.follows.stream().filter(f -> f[0] == u.id).count());
        o.addProperty("isFollowing", viewer != null && follows(viewer, u.id) ? 1 : 0);
        o.addProperty("createdAt", u.createdAt);
        if (viewer != null && viewer == u.id) {
            o.addProperty("email", u.email);
            o.addProperty("phone", u.phone);
            JsonObject point = new JsonObject();
            point.addProperty("point", mData.ledger.stream().filter(e -> e.userId == u.id).mapToInt(e -> e.number).sum());
            o.add("point", point);
        }
        return o;
    }

    /** A new account, with its sign-up reward in the ledger */
    private User signUp(String email, String password, String phone, String name) {
        User u = new User();
        u.id = mData.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.email = email;
        u.password = password;
        u.phone = phone;
        u.name = name;
        u.createdAt = now();
        mData.users.add(u);
        Entry e = new Entry();
        e.userId = u.id;
        e.number = SIGN_UP_POINTS;
        e.detail = "注册奖励";
        e.createdAt = u.createdAt;
        mData.ledger.add(e);
        return u;
    }

    private JsonObject loggedIn(User u) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, u.id);
        JsonObject o = user(u, u.id);
        o.addProperty("token", token);
        return o;
    }

    JsonObject register(JsonObject body) {
        String email = text(body, "email");
        String password = text(body, "password");
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new ApiError(400, "邮箱格式不正确");
        }
        if (password == null || password.length() < 6) {
            throw new ApiError(400, "密码不能少于6位");
        }
        for (User u : mData.users) {
            if (email.equalsIgnoreCase(u.email)) {
                throw new ApiError(409, "该邮箱已注册");
            }
        }
        User u = signUp(email, password, null, email.substring(0, email.indexOf('@')));
        return user(u, u.id);
    }

    JsonObject loginByEmail(JsonObject body) {
        String email = text(body, "email");
        String password = text(body, "password");
        for (User u : mData.users) {
            if (email != null && email.equalsIgnoreCase(u.email) && u.password != null && u.password.equals(password)) {
                return loggedIn(u);
            }
        }
        throw new ApiError(403, "邮箱或密码错误");
    }

    /** Makes a code for the phone and prints it, as there is no SMS gateway */
    void smsCode(JsonObject body) {
        String phone = text(body, "phone");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new ApiError(400, "手机号格式不正确");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
    }

    /** Checks and uses up the phone's code; a new phone becomes a new user */
    JsonObject loginByPhone(JsonObject body) {
        String phone = text(body, "phone");
        String code = text(body, "smsCode");
        if (phone == null || code == null || !code.equals(mSmsCodes.get(phone))) {
            throw new ApiError(403, "验证码错误");
        }
        mSmsCodes.remove(phone);
        for (User u : mData.users) {
            if (phone.equals(u.phone)) {
                return loggedIn(u);
            }
        }
        return loggedIn(signUp(null, null, phone, "用户" + phone.substring(7)));
    }

    JsonObject me(Integer viewer) {
        return user(user(need(viewer)), viewer);
    }

    JsonObject updateMe(Integer viewer, JsonObject body) {
        User u = user(need(viewer));
        if (body.has("name")) {
            String name = text(body, "name");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiError(400, "昵称不能为空");
            }
            u.name = name.trim();
        }
        if (body.has("bio")) {
            u.bio = text(body, "bio");
        }
        if (body.has("avatarFileId")) {
            String id = text(body, "avatarFileId");
            if (!mFilesById.containsKey(id)) {
                throw new ApiError(404, "文件不存在");
            }
            u.avatar = id;
        }
        if (body.has("verified")) {
            JsonElement v = body.get("verified");
            u.verified = v.getAsJsonPrimitive().isBoolean() ? (v.getAsBoolean() ? 1 : 0) : (v.getAsInt() != 0 ? 1 : 0);
        }
        return user(u, viewer);
    }

    JsonObject transactions(Integer viewer, int page) {
        int me = need(viewer);
        List<Entry> mine = mData.ledger.stream().filter(e -> e.userId == me).collect(Collectors.toList());
        return page(newestFirst(mine, e -> e.createdAt), page, e -> {
            JsonObject o = new JsonObject();
            o.addProperty("createdAt", e.createdAt);
            o.addProperty("detail", e.detail);
            o.addProperty("number", e.number);
            return o;
        });
    }

    JsonObject userInfo(Integer viewer, String id) {
        return user(user(id), viewer);
    }

    /** Users who follow him, the latest first */
    JsonObject fans(Integer viewer, String id, int page) {
        int him = user(id).id;
        List<User> list = new ArrayList<>();
        for (int i = mData.follows.size() - 1; i >= 0; i--) {
            if (mData.follows.get(i)[1] == him) {
                list.add(user(mData.follows.get(i)[0]));
            }
        }
        return page(list, page, u -> user(u, viewer));
    }

    /** Users he follows, the latest first */
    JsonObject following(Integer viewer, String id, int page) {
        int him = user(id).id;
        List<User> list = new ArrayList<>();
        for (int i = mData.follows.size() - 1; i >= 0; i--) {
            if (mData.follows.get(i)[0] == him) {
                list.add(user(mData.follows.get(i)[1]));
            }
        }
        return page(list, page, u -> user(u, viewer));
    }

    void follow(Integer viewer, JsonObject body) {
        int me = need(viewer);
        JsonElement friend = body.get("friendId");
        if (friend == null || friend.isJsonNull()) {
            throw new ApiError(400, "缺少 friendId");
        }
        int him = user(friend.getAsString()).id;
        if (him == me) {
            throw new ApiError(400, "不能关注自己");
        }
        if (!follows(me, him)) {
            mData.follows.add(new int[]{me, him});
        }
    }

    void unfollow(Integer viewer, String id) {
        int me = need(viewer);
        int him = user(id).id;
        mData.follows.removeIf(f -> f[0] == me && f[1] == him);
    }

    // ---------------- news ----------------

    JsonObject newsClassifies() {
        return all(mData.newsClassifies, Store::named);
    }

    JsonObject news(Integer viewer, String classifyId, int page) {
        List<News> list = mData.news.stream()
                .filter(n -> classifyId == null || classifyId.isEmpty() || classifyId.equals(n.classifyId))
                .collect(Collectors.toList());
        return page(newestFirst(list, n -> n.createdAt), page, n -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("classifyId", n.classifyId);
            o.addProperty("title", n.title);
            o.addProperty("detail", n.detail);
            o.addProperty("level", n.level);
            o.addProperty("createdAt", n.createdAt);
            o.addProperty("publisherId", n.publisherId);
            o.addProperty("shareCount", n.shareCount);
            o.addProperty("collectCount", n.collectedBy.size());
            o.addProperty("isCollected", viewer != null && n.collectedBy.contains(viewer) ? 1 : 0);
            o.addProperty("commentCount", topLevel(c -> n.id.equals(c.newsId)).size());
            o.addProperty("bullishCount", n.votes.values().stream().filter(v -> v == 1).count());
            o.addProperty("bearishCount", n.votes.values().stream().filter(v -> v == 0).count());
            o.addProperty("voteType", viewer != null && n.votes.containsKey(viewer) ? n.votes.get(viewer) : -1);
            return o;
        });
    }

    private News newsItem(String id) {
        return find(mData.news, n -> n.id, id, "新闻不存在");
    }

    /** type 1 bullish, 0 bearish, -1 takes the vote back */
    void vote(Integer viewer, String id, JsonObject body) {
        int me = need(viewer);
        News n = newsItem(id);
        JsonElement t = body.get("type");
        int type = t == null || t.isJsonNull() ? -2 : t.getAsInt();
        if (type == -1) {
            n.votes.remove(me);
        } else if (type == 0 || type == 1) {
            n.votes.put(me, type);
        } else {
            throw new ApiError(400, "type 只能是 1、0 或 -1");
        }
    }

    void collectNews(Integer viewer, String id, boolean collect) {
        int me = need(viewer);
        News n = newsItem(id);
        if (collect) {
            n.collectedBy.add(me);
        } else {
            n.collectedBy.remove(me);
        }
    }

    // ---------------- topics ----------------

    private Topic topic(String id) {
        return find(mData.topics, t -> t.id, id, "话题不存在");
    }

    private JsonObject topic(Topic t, Integer viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("content", t.content);
        o.addProperty("createdAt", t.createdAt);
        o.addProperty("activeAt", t.createdAt);
        o.addProperty("createByUserId", t.userId);
        o.add("createBy", user(user(t.userId), viewer));
        o.addProperty("collectCount", t.collectedBy.size());
        o.addProperty("isCollected", viewer != null && t.collectedBy.contains(viewer) ? 1 : 0);
        o.addProperty("commentCount", topLevel(c -> t.id.equals(c.topicId)).size());
        JsonArray files = new JsonArray();
        t.pictures.forEach(p -> files.add(file(p)));
        o.add("postFiles", files);
        return o;
    }

    /** The latest feed, or with friendsOnly the topics of the users the viewer follows */
    JsonObject topics(Integer viewer, int page, boolean friendsOnly) {
        if (friendsOnly) {
            need(viewer);
        }
        List<Topic> list = mData.topics.stream().filter(t -> !friendsOnly || follows(viewer, t.userId))
                .collect(Collectors.toList());
        return page(newestFirst(list, t -> t.createdAt), page, t -> topic(t, viewer));
    }

    JsonObject userTopics(Integer viewer, String userId, int page) {
        int him = user(userId).id;
        List<Topic> list = mData.topics.stream().filter(t -> t.userId == him).collect(Collectors.toList());
        return page(newestFirst(list, t -> t.createdAt), page, t -> topic(t, viewer));
    }

    /** A new topic with files uploaded before */
    JsonObject publish(Integer viewer, JsonObject body) {
        int me = need(viewer);
        String content = text(body, "content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(400, "内容不能为空");
        }
        Topic t = new Topic();
        if (body.has("fileIds") && body.get("fileIds").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("fileIds")) {
                if (!mFilesById.containsKey(e.getAsString())) {
                    throw new ApiError(404, "文件不存在：" + e.getAsString());
                }
                t.pictures.add(e.getAsString());
            }
        }
        t.id = newId();
        t.content = content;
        t.userId = me;
        t.createdAt = now();
        mData.topics.add(t);
        return topic(t, viewer);
    }

    /** Deletes one of the caller's own topics, with its comments */
    void deleteTopic(Integer viewer, String id) {
        int me = need(viewer);
        Topic t = topic(id);
        if (t.userId != me) {
            throw new ApiError(403, "只能删除自己的话题");
        }
        mData.topics.remove(t);
        mData.comments.removeIf(c -> id.equals(c.topicId));
    }

    void collectTopic(Integer viewer, String id, boolean collect) {
        int me = need(viewer);
        Topic t = topic(id);
        if (collect) {
            t.collectedBy.add(me);
        } else {
            t.collectedBy.remove(me);
        }
    }

    // ---------------- comments (of a topic or a news item) ----------------

    private List<Comment> topLevel(Predicate<Comment> of) {
        return mData.comments.stream().filter(c -> c.parentId == null && of.test(c)).collect(Collectors.toList());
    }

    private JsonObject comment(Comment c, Integer viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("content", c.content);
        o.addProperty("createdAt", c.createdAt);
        o.addProperty("parentId", c.parentId);
        o.add("createBy", user(user(c.userId), viewer));
        o.addProperty("likeCount", c.likes.size());
        o.addProperty("isLiked", viewer != null && c.likes.contains(viewer) ? 1 : 0);
        if (c.parentId == null) {
            List<Comment> replies = mData.comments.stream().filter(r -> c.id.equals(r.parentId)).collect(Collectors.toList());
            JsonArray list = new JsonArray();
            newestFirst(replies, r -> r.createdAt).forEach(r -> list.add(comment(r, viewer)));
            o.add("replyList", list);
            o.addProperty("replyCount", replies.size());
        }
        return o;
    }

    /** A page of top-level comments, each with all its replies; count = top-level comments */
    JsonObject comments(Integer viewer, boolean ofNews, String id, int page) {
        if (ofNews) {
            newsItem(id);
        } else {
            topic(id);
        }
        List<Comment> list = topLevel(c -> id.equals(ofNews ? c.newsId : c.topicId));
        return page(newestFirst(list, c -> c.createdAt), page, c -> comment(c, viewer));
    }

    /** A comment, or with parentId a reply (to a reply: to its top-level comment) */
    JsonObject addComment(Integer viewer, boolean ofNews, String id, JsonObject body) {
        int me = need(viewer);
        if (ofNews) {
            newsItem(id);
        } else {
            topic(id);
        }
        String content = text(body, "content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(400, "评论内容不能为空");
        }
        Comment c = new Comment();
        String parentId = text(body, "parentId");
        if (parentId != null && !parentId.isEmpty()) {
            Comment parent = commentOf(ofNews, parentId);
            if (!id.equals(ofNews ? parent.newsId : parent.topicId)) {
                throw new ApiError(400, "回复的评论不在这里");
            }
            c.parentId = parent.parentId != null ? parent.parentId : parent.id;
        }
        c.id = newId();
        c.content = content;
        c.userId = me;
        c.createdAt = now();
        if (ofNews) {
            c.newsId = id;
        } else {
            c.topicId = id;
        }
        mData.comments.add(c);
        return comment(c, viewer);
    }

    private Comment commentOf(boolean ofNews, String id) {
        for (Comment c : mData.comments) {
            if (c.id.equals(id) && (ofNews ? c.newsId != null : c.topicId != null)) {
                return c;
            }
        }
        throw new ApiError(404, "评论不存在");
    }

    void like(Integer viewer, boolean ofNews, String commentId, boolean like) {
        int me = need(viewer);
        Comment c = commentOf(ofNews, commentId);
        if (like) {
            c.likes.add(me);
        } else {
            c.likes.remove(me);
        }
    }
}
