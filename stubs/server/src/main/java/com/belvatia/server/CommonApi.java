/*
 * Part of the backend stand-in (stubs/server), not the real backend: SMS code and login, user
 * info, banners, common settings, event and launch records, dictionary version and trial ticket,
 * share short links and learning time.
 */
package com.belvatia.server;

import static com.belvatia.server.StandInServer.needUser;
import static com.belvatia.server.StandInServer.o;

import com.belvatia.server.StandInServer.Fail;
import com.belvatia.server.StandInServer.Route;
import com.google.gson.reflect.TypeToken;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CommonApi {
    private final Store s;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> pendingCodes = new HashMap<>();

    CommonApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Route> routes) {
        routes.put("POST /api/app_client/user/chuanglan_sms", this::sendSms);
        routes.put("POST /api/app_client/user/login_by_sms", this::login);
        routes.put("GET /api/app_client/user/get_user_info", r -> user(needUser(s, r)));
        routes.put("GET /api/app_client/home/get_banner", this::entranceBanners);
        routes.put("GET /api/app_client/home/banner/get_common_banner",
                r -> o("banners", banners(r.intParam("group", -1), r.intParam("weight", -1))));
        routes.put("POST /api/app_client/home/banner/post_banner_pv", r -> count("banner_pv:" + r.param("content_id")));
        routes.put("GET /api/app_client/home/get_app_common_settings", r -> o(
                "dictionary_daily_free_times", s.setting("dictionary_daily_free_times"),
                "lianzi_daily_search_times", s.setting("lianzi_daily_search_times"),
                "lianzi_daily_words", s.setting("lianzi_daily_words"), "dictionary_version", s.dictionaryVersion));
        routes.put("POST /api/app_client/home/post_entrance_data", r -> count("event:" + r.param("event_id")));
        routes.put("POST /api/app_client/launch/upload_app_version_release_record",
                r -> count("release:" + r.param("app_release_info_id")));
        routes.put("POST /api/app_client/launch/post_app_launch_record", r -> count("launch:" + r.param("channel")));
        routes.put("POST /home/post_launch_log.json", r -> count("launch_log:" + r.param("channel")));
        routes.put("GET /api/app_client/special_practice/check_dictionary_resource", this::dictionaryVersion);
        routes.put("GET /api/app_client/special_practice/get_dictionary_ticket_info", this::ticket);
        routes.put("GET /api/app_client/share/get_short_link", this::shortLink);
        routes.put("POST /user_data/napi/5/post_using_time.json", this::learnTime);
    }

    private Map<String, Object> count(String key) {
        int n = s.events.merge(key, 1, Integer::sum);
        return o("key", key, "count", n);
    }

    private Map<String, Object> user(Store.User u) {
        return o("uid", u.uid, "nickname", u.nickname, "avatar", s.avatar(u), "is_vip", u.vip, "grade", u.grade);
    }

    private Object sendSms(Req r) {
        String phone = r.param("phone_number").trim();
        if (!phone.matches("\\d{6,15}")) throw new Fail(1, "手机号格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        pendingCodes.put(phone, code);
        s.smsOutbox.put(phone, code);
        // The code is only printed to standard output and kept in smsOutbox, so no text message
        // reaches the phone, whereas a real SMS login sends the code to that number.
        System.out.println("SMS to " + phone + ": " + code);
        return o("phone_number", phone);
    }

    /** Checks the SMS code (one use) and signs the phone's user in, creating it on first login. */
    private Object login(Req r) {
        String phone = r.param("phone_number").trim();
        String code = r.param("code").trim();
        if (code.isEmpty()) throw new Fail(1, "请输入验证码");
        if (!code.equals(pendingCodes.get(phone))) throw new Fail(1001, "验证码错误");
        pendingCodes.remove(phone);
        return user(s.createUser(phone, "用户" + phone.substring(phone.length() - 4)));
    }

    private List<Object> banners(int group, int weight) {
        List<Object> out = new ArrayList<>();
        for (Store.Banner b : s.data.banners) {
            if (b.group != group || (weight > 0 && b.weight != weight)) continue;
            out.add(o("id", b.id, "title", b.title, "image", o("url", s.fileUrl(b.image)), "jump_url", s.url(b.link)));
        }
        return out;
    }

    /** entrance_id_list = "22,23": the banners of each entrance (banner group). */
    private Object entranceBanners(Req r) {
        List<Object> out = new ArrayList<>();
        for (String id : r.param("entrance_id_list").split(",")) {
            if (!id.trim().matches("\\d+")) continue;
            int e = Integer.parseInt(id.trim());
            out.add(o("entrance_id", e, "banners", banners(e, -1)));
        }
        return o("entrance_list", out);
    }

    private Object dictionaryVersion(Req r) {
        boolean newer = r.intParam("version", 0) < s.dictionaryVersion;
        return o("has_new_dictionary", newer,
                "new_dictionary_url", newer ? s.fileUrl("dictionary-" + s.dictionaryVersion + ".zip") : "",
                "version", s.dictionaryVersion);
    }

    /** has_ticket: 0 none, 2 a trial with free_days left, 1 a trial used up. */
    private Object ticket(Req r) {
        Store.User u = s.user(r.uid());
        if (u == null || u.ticketDays < 0) return o("has_ticket", 0, "free_days", 0);
        long left = u.ticketDays - ChronoUnit.DAYS.between(u.ticketDate, LocalDate.now());
        return left > 0 ? o("has_ticket", 2, "free_days", left) : o("has_ticket", 1, "free_days", 0);
    }

    /** A short link (one per user, ct and channel) that /s/<code> redirects to the share page. */
    private Object shortLink(Req r) {
        String target = "/appweb/share.html?uid=" + enc(r.uid()) + "&ct=" + enc(r.param("ct")) + "&channel=" + enc(r.param("channel"));
        String code = null;
        for (Map.Entry<String, String> e : s.shortLinks.entrySet()) if (e.getValue().equals(target)) code = e.getKey();
        if (code == null) {
            code = Integer.toString(1000 + s.shortLinks.size(), 36);
            s.shortLinks.put(code, target);
        }
        return s.url("/s/" + code);
    }

    private static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    /** data = JSON array of {"type", "duration"} or {"type", "start", "end"} (seconds); adds up per user. */
    private Object learnTime(Req r) {
        List<Map<String, Object>> items;
        try {
            items = s.gson.fromJson(r.param("data"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        } catch (RuntimeException e) {
            items = null;
        }
        if (items == null) throw new Fail(1, "data 格式错误");
        long seconds = 0;
        for (Map<String, Object> it : items) {
            if (it.get("duration") instanceof Number) seconds += ((Number) it.get("duration")).longValue();
            else if (it.get("start") instanceof Number && it.get("end") instanceof Number) {
                seconds += ((Number) it.get("end")).longValue() - ((Number) it.get("start")).longValue();
            }
        }
        int total = s.learnSeconds.merge(r.uid(), (int) Math.max(0, seconds), Integer::sum);
        return o("total_seconds", total);
    }
}
