// Part of the stand-in for the app's backend server (see StubServer): the state of one environment
// (accounts, sessions, SMS codes, lessons with their scores and photos, favourites, orders,
// cancellation requests, uploaded logs), seeded from data/, and the endpoints of both APIs that
// read and change it. Every answer is computed here from this state and the request.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class World {

    /**
     * A failed request: an explicit envelope code, or GENERIC (-9 in both envelopes). The app counts
     * a code >= 0 as success (BaseEntity/BaseNewEntity.isSuccess), so failures are negative; -9 is
     * none of the codes the app tells apart (-1 new / -4 old logged in elsewhere, -11/-12 plan
     * limits) nor of its wrappers' own (-1, -2, -3, -200).
     */
    static class Fail extends RuntimeException {
        static final int GENERIC = Integer.MIN_VALUE;
        final int code;

        Fail(String msg) {
            this(GENERIC, msg);
        }

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A successful answer: code, message, data object or rows. */
    static class Answer {
        int code;
        String msg;
        Object data;
        JSONArray rows;

        Answer(int code, String msg, Object data, JSONArray rows) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            this.rows = rows;
        }
    }

    static class Code {
        String code;
        long sentAt;
        long expiresAt;
        boolean used;
    }

    static class Lesson {
        String id, teacherId, studentId, uuid, comment = "";
        int type, boardFlag;
        long start, end;
        /** userId -> musicId of the score that side put on the lesson. */
        final Map<String, String> score = new HashMap<>();
    }

    static class Photo {
        String id, lessonId, userId, ext, contentType;
        int type, width, height;
        byte[] bytes;
    }

    static class Order {
        String orderNo, userId, code, prepayId, status;
        long totalFee, createdAt, paidAt;
        int days;
    }

    private static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;
    private static final SecureRandom RND = new SecureRandom();

    /** "" for the main environment, "/dev" for the test one. */
    final String prefix;
    private final Catalogue catalogue;
    private final JSONObject settings;
    private final List<JSONObject> combos;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> tokenOf = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Lesson> lessons = new LinkedHashMap<>();
    private final List<Photo> photos = new ArrayList<>();
    private final Map<String, LinkedHashMap<String, Long>> favourites = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    private final List<JSONObject> cancellations = new ArrayList<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private long seq = 3000;

    World(String prefix, JSONObject accountData, Catalogue catalogue, JSONObject vipData, JSONObject settings) {
        this.prefix = prefix;
        this.catalogue = catalogue;
        this.settings = settings;
        this.combos = vipData.getJSONArray("combos").toJavaList(JSONObject.class);
        for (JSONObject a : accountData.getJSONArray("accounts").toJavaList(JSONObject.class)) {
            accounts.put(a.getString("id"), a.clone());
        }
        long now = now() / MINUTE * MINUTE;
        for (JSONObject s : accountData.getJSONArray("lessons").toJavaList(JSONObject.class)) {
            Lesson l = newLesson(s.getString("teacherId"), s.getString("studentId"), s.getIntValue("type"),
                    now + s.getLongValue("startInMinutes") * MINUTE,
                    now + (s.getLongValue("startInMinutes") + s.getLongValue("minutes")) * MINUTE);
            l.comment = s.getString("comment") == null ? "" : s.getString("comment");
        }
    }

    // ------------------------------------------------------------------ hooks

    /** The last code "sent" to this phone, or null. */
    synchronized String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    synchronized long lastCodeTime(String phone) {
        Code c = codes.get(phone);
        return c == null ? -1 : c.sentAt;
    }

    /** "code totalFee status" of the user's last order, or null. */
    synchronized String lastOrder(String userId) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.userId.equals(userId)) {
                return o.code + " " + o.totalFee + " " + o.status;
            }
        }
        return null;
    }

    synchronized Photo photo(String id) {
        for (Photo p : photos) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ old API

    synchronized Answer oldApi(String path, Req r) {
        switch (path) {
            case "user/login/account":
                return loginPassword(r);
            case "user/secondVerify":
                return sendCode(r);
            case "user/login/graphicVerify":
                return loginCode(r);
            case "user/login/oneKey":
                return loginOneKey(r);
            default:
                break;
        }
        JSONObject me;
        switch (path) {
            case "lesson/teacherInsert":
            case "lesson/getLiveToken":
            case "lesson/getLastTime":
            case "lesson/getListForPager":
            case "lesson/teacherDelete":
            case "lesson/getById":
            case "lesson/setComment":
            case "user/getBeforeStudent":
            case "user/getByAccount":
            case "user/update":
            case "user/changePassword":
            case "logout/insert":
            case "appLog/log":
                me = oldCaller(r);
                break;
            default:
                return null;
        }
        switch (path) {
            case "lesson/teacherInsert":
                return createLesson(me, r);
            case "lesson/getLiveToken": {
                Lesson l = lessonOf(me, r.field("id"));
                JSONObject info = liveInfo(me, l);
                // the score drawer of the old lesson screen: the student's photos and the library
                info.put("imageList", photosOf(l, l.studentId, newBase(r)));
                info.put("musicLevelList", catalogue.levels(newBase(r)));
                return ok(info);
            }
            case "lesson/getLastTime":
                return ok(Math.max(0, lessonOf(me, r.field("id")).end - now()));
            case "lesson/getListForPager":
                return lessonList(me, r);
            case "lesson/teacherDelete":
                return deleteLesson(me, r);
            case "lesson/getById": {
                Lesson l = lessonOf(me, r.field("id"));
                JSONObject info = lessonInfo(l);
                JSONArray files = new JSONArray();
                for (String side : new String[]{l.teacherId, l.studentId}) {
                    files.addAll(photosOf(l, side, newBase(r)));
                }
                info.put("fileList", files);
                return ok(info);
            }
            case "lesson/setComment": {
                Lesson l = lessonOf(me, r.field("lessonId"));
                l.comment = r.field("comment");
                return ok("保存成功", null);
            }
            case "user/getBeforeStudent":
                return students(me, r);
            case "user/getByAccount":
                return findUser(r);
            case "user/update":
                return updateUser(me, r);
            case "user/changePassword":
                if (r.field("password").length() < 6) {
                    throw new Fail("密码最少需要6位");
                }
                me.put("password", r.field("password"));
                return ok("修改成功", null);
            case "logout/insert":
                return cancelAccount(me, r);
            case "appLog/log":
                return storeLog(me, r);
            default:
                return null;
        }
    }

    private JSONObject oldCaller(Req r) {
        String token = token(r);
        String id = sessions.get(token);
        if (id == null) {
            throw new Fail(-4, "你已在其他端登录，请重新登录");
        }
        return accounts.get(id);
    }

    private static String token(Req r) {
        if (!r.field("accessToken").isEmpty()) {
            return r.field("accessToken");
        }
        return !r.header("accessToken").isEmpty() ? r.header("accessToken") : r.header("token");
    }

    private Answer loginPassword(Req r) {
        String name = r.field("account");
        for (JSONObject a : accounts.values()) {
            if ((name.equals(a.getString("account")) || name.equals(a.getString("phone")))
                    && !stringOrEmpty(a, "password").isEmpty() && stringOrEmpty(a, "password").equals(r.field("password"))) {
                return ok("登录成功", login(a));
            }
        }
        throw new Fail("账号或密码错误");
    }

    private Answer sendCode(Req r) {
        if (r.field("server").isEmpty() || r.field("token").isEmpty()) {
            throw new Fail("人机验证未通过");
        }
        String phone = r.field("phone");
        if (!phone.matches("\\d{5,15}")) {
            throw new Fail("手机号格式不正确");
        }
        Code c = new Code();
        c.code = String.format("%06d", RND.nextInt(1_000_000));
        c.sentAt = now();
        c.expiresAt = c.sentAt + settings.getIntValue("smsCodeMinutes") * MINUTE;
        codes.put(phone, c);
        log("SMS to +" + r.field("areaCode") + " " + phone + ": 【Profy】您的验证码为" + c.code + "，"
                + settings.getIntValue("smsCodeMinutes") + "分钟内有效。");
        return ok("验证码已发送", null);
    }

    private Answer loginCode(Req r) {
        JSONObject a = byPhone(r.field("phone"));
        if (a == null || (!r.field("areaCode").isEmpty() && !r.field("areaCode").equals(a.getString("areaCode")))) {
            throw new Fail("该手机号未注册");
        }
        Code c = codes.get(r.field("phone"));
        if (c == null || c.used || now() > c.expiresAt || !c.code.equals(r.field("checkCode"))) {
            throw new Fail("验证码错误或已过期");
        }
        c.used = true;
        return ok("登录成功", login(a));
    }

    private Answer loginOneKey(Req r) {
        String plain;
        try {
            plain = new String(Base64.getUrlDecoder().decode(r.field("token")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail("一键登录校验失败");
        }
        String[] parts = plain.split(":", 3);
        if (parts.length != 3 || !parts[0].equals("gysdk") || !parts[1].equals(r.field("gyuid"))) {
            throw new Fail("一键登录校验失败");
        }
        JSONObject a = byPhone(parts[2]);
        if (a == null) {
            throw new Fail("该手机号未注册");
        }
        return ok("登录成功", login(a));
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject a : accounts.values()) {
            if (a.getString("phone").equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** A fresh session; the account's earlier token stops working ("logged in elsewhere"). */
    private JSONObject login(JSONObject a) {
        String old = tokenOf.remove(a.getString("id"));
        if (old != null) {
            sessions.remove(old);
        }
        String token = hex(16);
        sessions.put(token, a.getString("id"));
        tokenOf.put(a.getString("id"), token);
        log("login " + a.getString("account") + " (" + a.getString("id") + ")");
        return person(a, token);
    }

    /** PersonInfo; type is 1 for a VIP, 0 otherwise. */
    private JSONObject person(JSONObject a, String token) {
        return StubServer.obj("idInInt", a.getIntValue("idInInt"), "id", a.getString("id"),
                "accessToken", token == null ? "" : token, "type", vipUntil(a.getString("id")) > now() ? 1 : 0,
                "name", stringOrEmpty(a, "name"), "lastName", stringOrEmpty(a, "lastName"), "firstName", stringOrEmpty(a, "firstName"),
                "sex", stringOrEmpty(a, "sex"), "age", stringOrEmpty(a, "age"), "phone", stringOrEmpty(a, "phone"), "email", stringOrEmpty(a, "email"),
                "bankCard", stringOrEmpty(a, "bankCard"), "bank", stringOrEmpty(a, "bank"), "account", stringOrEmpty(a, "account"),
                "password", "", "reward", stringOrEmpty(a, "reward"));
    }

    private static String stringOrEmpty(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    private Lesson newLesson(String teacherId, String studentId, int type, long start, long end) {
        Lesson l = new Lesson();
        l.id = String.valueOf(++seq);
        l.teacherId = teacherId;
        l.studentId = studentId;
        l.type = type;
        l.start = start;
        l.end = end;
        l.uuid = hex(16);
        lessons.put(l.id, l);
        return l;
    }

    /** The lesson, which {@code me} must teach or attend. */
    private Lesson lessonOf(JSONObject me, String id) {
        Lesson l = lessons.get(id);
        if (l == null || (me != null && !l.teacherId.equals(me.getString("id")) && !l.studentId.equals(me.getString("id")))) {
            throw new Fail("课程不存在");
        }
        return l;
    }

    private static int status(Lesson l) {
        long now = now();
        return now < l.start ? 0 : now < l.end ? 1 : -1;
    }

    /** ClassDetailInfo. */
    private JSONObject lessonInfo(Lesson l) {
        JSONObject t = accounts.get(l.teacherId), st = accounts.get(l.studentId);
        return StubServer.obj("id", l.id, "teacherId", l.teacherId, "teacherName", stringOrEmpty(t, "name"),
                "studentId", l.studentId, "studentName", stringOrEmpty(st, "name"), "studentAccount", stringOrEmpty(st, "account"),
                "startTimeForOther", l.start, "endTimeForOther", l.end, "status", status(l), "type", l.type,
                "duration", (l.end - l.start) / MINUTE, "comment", l.comment);
    }

    private Answer createLesson(JSONObject me, Req r) {
        if (me.getIntValue("userType") != 1 || !me.getString("id").equals(r.field("teacherId"))) {
            throw new Fail("只有老师本人可以排课");
        }
        JSONObject student = accounts.get(r.field("studentId"));
        if (student == null || student.getIntValue("userType") != 0) {
            throw new Fail("学生不存在");
        }
        long start, end;
        try {
            start = Long.parseLong(r.field("startTime"));
            end = Long.parseLong(r.field("endTime"));
        } catch (NumberFormatException e) {
            throw new Fail("课程时间不正确");
        }
        if (end <= start) {
            throw new Fail("课程时间不正确");
        }
        if (end <= now()) {
            throw new Fail("课程结束时间已过");
        }
        String teacherId = me.getString("id");
        if (vipUntil(teacherId) <= now()) {
            int free = settings.getIntValue("freeMinutesPerDay");
            LocalDate day = day(start);
            long used = 0;
            for (Lesson l : lessons.values()) {
                if (l.teacherId.equals(teacherId) && day(l.start).equals(day)) {
                    used += (l.end - l.start) / MINUTE;
                }
            }
            if (used >= free) {
                throw new Fail(-11, "免费会员每天免费" + free + "分钟，当天时长已用完");
            }
            if (used + (end - start) / MINUTE > free) {
                throw new Fail(-12, "免费会员每天免费" + free + "分钟，当天仅剩" + (free - used) + "分钟");
            }
        }
        boolean overlap = false;
        for (Lesson l : lessons.values()) {
            overlap |= l.teacherId.equals(teacherId) && l.start < end && start < l.end;
        }
        Lesson l = newLesson(teacherId, student.getString("id"), r.intField("type", 1), start, end);
        log("lesson " + l.id + " created for teacher " + teacherId + (overlap ? " (overlaps)" : ""));
        return new Answer(overlap ? 2 : 1, overlap ? "排课成功，与已有课程时间重叠" : "排课成功", lessonInfo(l), null);
    }

    private static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** LiveInfo for {@code me} in lesson {@code l}; role 2 teacher, 1 student. */
    private JSONObject liveInfo(JSONObject me, Lesson l) {
        String appId = settings.getString("agoraAppId");
        String channel = "lesson_" + l.id;
        int uid = me.getIntValue("idInInt");
        boolean teacher = l.teacherId.equals(me.getString("id"));
        long expire = l.end / 1000 + 3600;
        // The agoraToken and rtmToken here are just "006", the app id and a URL-safe Base64
        // HMAC-SHA256 of joined fields. Agora's own 006 AccessToken instead packs the signature,
        // the channel and uid checksums, a salt, an expiry and the privileges into its Base64
        // part, so Agora's service cannot validate these.
        return StubServer.obj("lessonId", l.id, "teacherId", l.teacherId, "studentId", l.studentId,
                "type", l.type, "duration", (l.end - l.start) / MINUTE, "role", teacher ? 2 : 1,
                "agoraAppId", appId, "channelName", channel, "userId", uid,
                "agoraToken", "006" + appId + sign(settings.getString("agoraCertificate"), "rtc", channel, uid, expire),
                "rtmToken", "006" + appId + sign(settings.getString("agoraCertificate"), "rtm", l.teacherId, expire),
                "boardAppId", settings.getString("boardAppId"), "uuid", l.uuid,
                "roomtoken", "NETLESSROOM_" + sign(settings.getString("boardSecret"), l.uuid, teacher ? "writer" : "reader", expire),
                "boardFlag", l.boardFlag, "isTranslate", settings.getIntValue("isTranslate"),
                "liveState", status(l));
    }

    private Answer lessonList(JSONObject me, Req r) {
        Set<Integer> states = new HashSet<>();
        Matcher m = Pattern.compile("-?\\d+").matcher(r.field("filters[status]"));
        while (m.find()) {
            states.add(Integer.parseInt(m.group()));
        }
        String teacherId = r.field("filters[teacherId]"), studentId = r.field("filters[studentId]");
        List<Lesson> list = new ArrayList<>();
        for (Lesson l : lessons.values()) {
            boolean mine = l.teacherId.equals(me.getString("id")) || l.studentId.equals(me.getString("id"));
            if (mine && (states.isEmpty() || states.contains(status(l)))
                    && (teacherId.isEmpty() || teacherId.equals(l.teacherId))
                    && (studentId.isEmpty() || studentId.equals(l.studentId))) {
                list.add(l);
            }
        }
        Comparator<Lesson> order = Comparator.comparingLong(l -> l.start);
        list.sort("desc".equalsIgnoreCase(r.field("order")) ? order.reversed() : order);
        JSONArray rows = new JSONArray();
        for (Lesson l : list) {
            rows.add(lessonInfo(l));
        }
        return new Answer(1, "成功", null, rows);
    }

    private Answer deleteLesson(JSONObject me, Req r) {
        Lesson l = lessons.get(r.field("id"));
        if (l == null || !l.teacherId.equals(me.getString("id"))) {
            throw new Fail("课程不存在");
        }
        lessons.remove(l.id);
        photos.removeIf(p -> p.lessonId.equals(l.id));
        return ok("删除成功", null);
    }

    private Answer students(JSONObject me, Req r) {
        String teacherId = r.field("teacherId").isEmpty() ? me.getString("id") : r.field("teacherId");
        if (!teacherId.equals(me.getString("id"))) {
            throw new Fail("无权查看");
        }
        List<Lesson> list = new ArrayList<>(lessons.values());
        list.sort(Comparator.comparingLong((Lesson l) -> l.start).reversed());
        Set<String> seen = new HashSet<>();
        JSONArray rows = new JSONArray();
        for (Lesson l : list) {
            if (l.teacherId.equals(teacherId) && seen.add(l.studentId)) {
                rows.add(person(accounts.get(l.studentId), null));
            }
        }
        return new Answer(1, "成功", null, rows);
    }

    private Answer findUser(Req r) {
        Set<Integer> types = new HashSet<>();
        Matcher m = Pattern.compile("-?\\d+").matcher(r.field("type"));
        while (m.find()) {
            types.add(Integer.parseInt(m.group()));
        }
        String name = r.field("account");
        for (JSONObject a : accounts.values()) {
            if ((name.equals(a.getString("account")) || name.equals(a.getString("phone")))
                    && (types.isEmpty() || types.contains(a.getIntValue("userType")))) {
                return ok(person(a, null));
            }
        }
        throw new Fail("未找到该用户");
    }

    private Answer updateUser(JSONObject me, Req r) {
        if (!me.getString("id").equals(r.field("id"))) {
            throw new Fail("无权修改该用户");
        }
        Set<String> allowed = Set.of("name", "firstName", "lastName", "sex", "age", "phone", "email", "bank", "bankCard");
        for (String f : r.field("fields").split(",")) {
            f = f.trim();
            if (allowed.contains(f) && r.fields.containsKey(f)) {
                if (f.equals("email") && !r.field(f).isEmpty() && !r.field(f).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Fail("邮箱格式不正确");
                }
                me.put(f, r.field(f));
            }
        }
        return ok("保存成功", person(me, tokenOf.get(me.getString("id"))));
    }

    private Answer cancelAccount(JSONObject me, Req r) {
        if (!r.field("userId").isEmpty() && !r.field("userId").equals(me.getString("id"))) {
            throw new Fail("无权注销该账号");
        }
        for (JSONObject c : cancellations) {
            if (c.getString("userId").equals(me.getString("id"))) {
                return ok("已申请", null);
            }
        }
        cancellations.add(StubServer.obj("userId", me.getString("id"), "account", me.getString("account"),
                "createdAt", now(), "status", "待处理"));
        log("account cancellation requested by " + me.getString("account"));
        return ok("已申请，7-14个工作日内会完成注销工作", null);
    }

    private Answer storeLog(JSONObject me, Req r) {
        if (r.fileBytes == null) {
            throw new Fail("请上传日志文件");
        }
        logs.add(StubServer.obj("userId", me.getString("id"), "lessonId", r.field("lessonId"),
                "fileName", r.fileName, "size", r.fileBytes.length, "text", new String(r.fileBytes, StandardCharsets.UTF_8)));
        log("log " + r.fileName + " (" + r.fileBytes.length + " bytes) from " + me.getString("account")
                + " for lesson " + r.field("lessonId"));
        return ok("上传成功", null);
    }

    // ------------------------------------------------------------------ new API

    synchronized Answer newApi(String path, Req r) {
        String base = newBase(r);
        switch (path) {
            case "spi/works/comprehensiveSearch":
                return ok(Catalogue.page(catalogue.searchAll(r.field("keyWord")), r.intField("pageNum", 1), r.intField("pageSize", 20)));
            case "spi/composer/composerSearch":
                return ok(Catalogue.page(catalogue.searchComposers(r.field("keyWord")), r.intField("pageNum", 1), r.intField("pageSize", 20)));
            case "spi/works/workSearch":
                return ok(Catalogue.page(catalogue.searchWorks(r.field("keyWord")), r.intField("pageNum", 1), r.intField("pageSize", 20)));
            case "spi/composer/composerDetail": {
                JSONObject c = catalogue.composers.get(r.field("id"));
                if (c == null) {
                    throw new Fail("作曲家不存在");
                }
                return ok(catalogue.composerDetail(c));
            }
            case "spi/works/getWorkDetail": {
                JSONObject me = newCaller(r, false);
                JSONObject w = catalogue.works.get(r.field("id"));
                if (w == null) {
                    throw new Fail("作品不存在");
                }
                return ok(catalogue.workDetail(w, musicId -> me != null && favs(me).containsKey(musicId)));
            }
            case "spi/works/getCompleteInfo": {
                JSONObject o = catalogue.scores.containsKey(r.field("id")) ? catalogue.scores.get(r.field("id")) : catalogue.works.get(r.field("id"));
                if (o == null) {
                    throw new Fail("乐谱不存在");
                }
                return ok(StubServer.obj("list", Catalogue.details(o)));
            }
            case "spi/works/musicStoreUp":
                return favourite(newCaller(r, true), r);
            case "spi/works/getMyWorks": {
                List<String> ids = new ArrayList<>(favs(newCaller(r, true)).keySet());
                java.util.Collections.reverse(ids);
                List<JSONObject> rows = new ArrayList<>();
                for (String id : ids) {
                    rows.add(catalogue.scoreAsProduction(catalogue.scores.get(id), base));
                }
                return ok(Catalogue.page(rows, r.intField("pageNum", 1), r.intField("pageSize", 20)));
            }
            case "spi/io/preview": {
                JSONObject me = newCaller(r, false);
                JSONObject s = catalogue.scores.get(r.field("id"));
                if (s != null) {
                    return ok(StubServer.obj("index", 0, "list", catalogue.pages(s, base)));
                }
                if (lessons.containsKey(r.field("id"))) {
                    Lesson l = lessonOf(me, r.field("id"));
                    return ok(StubServer.obj("index", 0, "list", photosOf(l, side(me, l), base)));
                }
                throw new Fail("乐谱不存在");
            }
            case "spi/up/getLessonScores": {
                JSONObject me = newCaller(r, true);
                Lesson l = lessonOf(me, r.field("lessonId"));
                String other = l.teacherId.equals(me.getString("id")) ? l.studentId : l.teacherId;
                return ok(StubServer.obj("local", sideInfo(l, me.getString("id"), base), "remote", sideInfo(l, other, base)));
            }
            case "spi/up/addMusicToLesson": {
                JSONObject me = newCaller(r, true);
                Lesson l = lessonOf(me, r.field("lessonId"));
                if (!catalogue.scores.containsKey(r.field("musicId"))) {
                    throw new Fail("乐谱不存在");
                }
                l.score.put(me.getString("id"), r.field("musicId"));
                return ok("增加成功", null);
            }
            case "spi/up/deleteLessonMusic": {
                JSONObject me = newCaller(r, true);
                Lesson l = lessonOf(me, r.field("lessonId"));
                if (!r.field("musicId").equals(l.score.get(me.getString("id")))) {
                    throw new Fail("该乐谱不在本课中");
                }
                l.score.remove(me.getString("id"));
                return ok("删除成功", null);
            }
            case "spi/io/batchUpFile":
                return upload(newCaller(r, false), r, base);
            case "spi/up/deleteLocalLessonMusic": {
                JSONObject me = newCaller(r, false);
                Photo p = photo(r.field("id"));
                if (p == null || (me != null && !p.userId.equals(me.getString("id")))) {
                    throw new Fail("图片不存在");
                }
                photos.remove(p);
                return ok("删除成功", null);
            }
            case "spi/io/oneKeyDelFile": {
                JSONObject me = newCaller(r, false);
                Lesson l = lessonOf(me, r.field("lessonId"));
                String side = side(me, l);
                photos.removeIf(p -> p.lessonId.equals(l.id) && p.userId.equals(side));
                return ok("删除成功", null);
            }
            case "spi/lesson/setLiveBoard": {
                JSONObject me = newCaller(r, true);
                Lesson l = lessonOf(me, r.field("lessonId"));
                l.boardFlag = r.intField("boardFlag", l.boardFlag);
                return ok("成功", null);
            }
            case "spi/account/userAccountDetail": {
                JSONObject me = newCaller(r, true);
                long until = vipUntil(me.getString("id"));
                boolean vip = until > now();
                boolean paid = orders.stream().anyMatch(o -> o.userId.equals(me.getString("id")) && "PAID".equals(o.status));
                return ok(StubServer.obj("detail", StubServer.obj("id", me.getString("id"), "vip", vip,
                        "lastPrettyTime", vip ? pretty(until - now()) : "", "firstPay", !paid)));
            }
            case "spi/combo/comboList": {
                JSONArray list = new JSONArray();
                for (JSONObject c : combos) {
                    if (r.field("type").isEmpty() || r.field("type").equals(c.getString("type"))) {
                        list.add(StubServer.obj("code", c.getString("code"), "totalFee", fee(c),
                                "amount", c.getBigDecimal("amount"), "validPeriodName", c.getBigDecimal("validPeriodName"),
                                "validPeriod", c.getIntValue("validPeriod"), "biz", c.getBooleanValue("preselected") ? 1 : 0));
                    }
                }
                return ok(StubServer.obj("lastPage", true, "list", list));
            }
            case "spi/wxPay/appPay":
                return pay(newCaller(r, true), r);
            default:
                return null;
        }
    }

    /** The caller of a "new" request: its token (a stale one fails with -1), else its userId. */
    private JSONObject newCaller(Req r, boolean required) {
        String token = token(r);
        if (!token.isEmpty()) {
            String id = sessions.get(token);
            if (id == null) {
                throw new Fail(-1, "你已在其他端登录，请重新登录");
            }
            return accounts.get(id);
        }
        if (!r.field("userId").isEmpty()) {
            JSONObject a = accounts.get(r.field("userId"));
            if (a == null) {
                throw new Fail(-1, "用户不存在，请重新登录");
            }
            return a;
        }
        if (required) {
            throw new Fail(-1, "请先登录");
        }
        return null;
    }

    private String newBase(Req r) {
        return r.origin + prefix + "/new";
    }

    /** Whose side of the lesson a request without a user acts on: the teacher's. */
    private static String side(JSONObject me, Lesson l) {
        return me == null ? l.teacherId : me.getString("id");
    }

    private LinkedHashMap<String, Long> favs(JSONObject me) {
        return favourites.computeIfAbsent(me.getString("id"), k -> new LinkedHashMap<>());
    }

    private Answer favourite(JSONObject me, Req r) {
        if (!catalogue.scores.containsKey(r.field("id"))) {
            throw new Fail("乐谱不存在");
        }
        if ("1".equals(r.field("flag"))) {
            favs(me).remove(r.field("id"));
            favs(me).put(r.field("id"), now());
            return ok("收藏成功", null);
        }
        if ("2".equals(r.field("flag"))) {
            favs(me).remove(r.field("id"));
            return ok("取消成功", null);
        }
        throw new Fail("参数错误");
    }

    /** MusicImageInfo rows of one side's photos, in slot order. */
    private JSONArray photosOf(Lesson l, String userId, String base) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos) {
            if (p.lessonId.equals(l.id) && p.userId.equals(userId)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt(p -> p.type));
        JSONArray out = new JSONArray();
        for (Photo p : list) {
            String url = base + "/file/photo/" + p.id + "." + p.ext;
            out.add(StubServer.obj("id", p.id, "imgPath", url, "type", p.type,
                    "width", p.width, "height", p.height));
        }
        return out;
    }

    /** CoursePersonScoreInfo of one side. */
    private JSONObject sideInfo(Lesson l, String userId, String base) {
        JSONArray scores = new JSONArray();
        String musicId = l.score.get(userId);
        if (musicId != null) {
            scores.add(catalogue.scoreAsProduction(catalogue.scores.get(musicId), base));
        }
        return StubServer.obj("yuepuList", scores, "imgList", photosOf(l, userId, base));
    }

    private Answer upload(JSONObject me, Req r, String base) {
        Lesson l = lessonOf(me, r.field("lessonId"));
        String side = side(me, l);
        if (r.fileBytes == null || r.fileBytes.length == 0) {
            throw new Fail("请选择图片");
        }
        long count = photos.stream().filter(p -> p.lessonId.equals(l.id) && p.userId.equals(side)).count();
        if (count >= 50) {
            throw new Fail("最多上传50张图片");
        }
        Photo p = new Photo();
        p.id = String.valueOf(++seq);
        p.lessonId = l.id;
        p.userId = side;
        p.type = r.intField("type", (int) count + 1);
        p.bytes = r.fileBytes;
        Png.describe(p, r.fileType);
        p.ext = p.contentType.equals("image/png") ? "png" : "jpg";
        photos.add(p);
        return ok("上传成功", sideInfo(l, side, base));
    }

    private JSONObject combo(String code) {
        for (JSONObject c : combos) {
            if (c.getString("code").equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** The plan's price in fen. */
    private static long fee(JSONObject c) {
        return c.getBigDecimal("amount").movePointRight(2).longValue();
    }

    private Order newOrder(String userId, JSONObject c) {
        Order o = new Order();
        o.orderNo = String.format("%tY%<tm%<td%<tH%<tM%<tS", now()) + (++seq);
        o.userId = userId;
        o.code = c.getString("code");
        o.totalFee = fee(c);
        o.days = c.getIntValue("validPeriod");
        o.createdAt = now();
        o.status = "UNPAID";
        // The prepay id is made up locally. With WeChat Pay, prepay ids come from its
        // unified-order API, so the WeChat SDK cannot complete a payment that uses this one.
        o.prepayId = "wx" + o.orderNo + hex(6);
        orders.add(o);
        return o;
    }

    /** Until when paid orders make this account a VIP (periods follow one another). */
    private long vipUntil(String userId) {
        long until = 0;
        List<Order> paid = new ArrayList<>();
        for (Order o : orders) {
            if (o.userId.equals(userId) && "PAID".equals(o.status)) {
                paid.add(o);
            }
        }
        paid.sort(Comparator.comparingLong(o -> o.paidAt));
        for (Order o : paid) {
            until = Math.max(until, o.paidAt) + o.days * DAY;
        }
        return until;
    }

    private static String pretty(long ms) {
        if (ms >= DAY) {
            return ms / DAY + "天";
        }
        if (ms >= 60 * MINUTE) {
            return ms / (60 * MINUTE) + "小时";
        }
        return Math.max(1, ms / MINUTE) + "分钟";
    }

    private Answer pay(JSONObject me, Req r) {
        JSONObject c = combo(r.field("productCode"));
        if (c == null) {
            throw new Fail("套餐不存在");
        }
        try {
            if (new BigDecimal(r.field("totalAmount")).compareTo(BigDecimal.valueOf(fee(c))) != 0) {
                throw new Fail("订单金额不符");
            }
        } catch (NumberFormatException e) {
            throw new Fail("订单金额不符");
        }
        Order o = newOrder(me.getString("id"), c);
        String nonce = hex(16);
        String time = String.valueOf(now() / 1000);
        String signText = "appid=" + settings.getString("wxAppId") + "&noncestr=" + nonce + "&package=Sign=WXPay"
                + "&partnerid=" + settings.getString("wxMchId") + "&prepayid=" + o.prepayId + "&timestamp=" + time
                + "&key=" + settings.getString("wxApiKey");
        log("order " + o.orderNo + " (" + o.code + ", " + o.totalFee + " fen) created for " + me.getString("account") + ": UNPAID");
        return ok(StubServer.obj("appId", settings.getString("wxAppId"), "partnerId", settings.getString("wxMchId"),
                "prepayId", o.prepayId, "packageValue", "Sign=WXPay", "nonceStr", nonce, "timeStamp", time,
                "sign", md5(signText).toUpperCase(), "orderId", o.orderNo));
    }

    // ------------------------------------------------------------------ helpers

    /** Wall-clock time, read through java.time so that a sandbox rewriting System calls (Robolectric) leaves it alone. */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    private static Answer ok(Object data) {
        return new Answer(1, "成功", data, null);
    }

    private static Answer ok(String msg, Object data) {
        return new Answer(1, msg, data, null);
    }

    private void log(String line) {
        System.out.println("[stubserver" + prefix + "] " + line);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Base64 URL-safe HMAC-SHA256 of the parts joined with ':'. */
    private static String sign(String secret, Object... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (Object p : parts) {
                sb.append(sb.length() == 0 ? "" : ":").append(p);
            }
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
