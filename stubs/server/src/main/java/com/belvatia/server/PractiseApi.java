/*
 * Part of the backend stand-in (stubs/server), not the real backend: calligraphy-practice
 * endpoints (/api/app_client/special_practice/lianzi/v1/*) and the edition lists.
 */
package com.belvatia.server;

import static com.belvatia.server.StandInServer.needUser;
import static com.belvatia.server.StandInServer.o;

import com.belvatia.server.StandInServer.Fail;
import com.belvatia.server.StandInServer.Route;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class PractiseApi {
    private static final String P = "/api/app_client/special_practice/lianzi/v1/";
    private final Store s;

    PractiseApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Route> routes) {
        routes.put("GET " + P + "get_user_info", this::userInfo);
        routes.put("POST " + P + "user_edition", this::userEdition);
        routes.put("GET /api/app_client/course_book/get_edition_info", r -> editions(r, 1));
        routes.put("GET " + P + "lianzi_book_list", r -> editions(r, 2));
        routes.put("GET " + P + "course_book_lianzi_task_catalog", this::bookCatalog);
        routes.put("GET " + P + "search_lianzi_word", this::search);
        routes.put("POST " + P + "upload_lianzi_img", this::upload);
        routes.put("GET " + P + "my_lianzi_record", this::records);
        routes.put("POST " + P + "my_lianzi_record", this::deleteRecords);
        routes.put("GET " + P + "rank_list", this::rank);
    }

    /** A practise word; characters with stroke data also have a video, the others only the GIF. */
    private Map<String, Object> word(String ch) {
        Store.Char c = s.chars.get(ch);
        return o("pinyin", c.py, "cover", s.fileUrl("w" + c.id + ".png"), "word", c.ch, "id", c.id,
                "video", s.strokes.containsKey(ch) ? s.fileUrl("w" + c.id + ".mp4") : "",
                "gif", s.fileUrl("w" + c.id + ".gif"), "suggestion", s.data.tips.getOrDefault(c.st, ""));
    }

    private Map<String, Object> rel(int[] c) {
        return o("edition", c[0], "grade", c[1], "term", c[2],
                "edition_info_str", s.editionName(c[0]) + " " + Store.gradeTerm(c[1], c[2]));
    }

    /** The characters the user practised: on date, before date, or (date null) ever. */
    private static Set<String> practised(Store.User u, String date, boolean before) {
        Set<String> out = new LinkedHashSet<>();
        if (u != null) {
            for (Store.Upload up : u.uploads) {
                if (date == null || (before ? up.date.compareTo(date) < 0 : up.date.equals(date))) out.addAll(up.words);
            }
        }
        return out;
    }

    private String searchKey(Req r, Store.User u) {
        return u != null ? u.uid : "device:" + r.header("device-id");
    }

    /** Today's task: the first characters of the daily book not practised before today (all when none are left). */
    private Object userInfo(Req r) {
        Store.User u = s.user(r.uid());
        List<String> rest = Store.bookChars(s.practiseBook(u, 1));
        rest.removeAll(practised(u, Store.today(), true));
        if (rest.isEmpty()) rest = Store.bookChars(s.practiseBook(u, 1));
        List<String> today = rest.subList(0, Math.min(s.setting("lianzi_daily_words"), rest.size()));
        Set<String> doneToday = practised(u, Store.today(), false);
        List<Object> words = new ArrayList<>();
        int finished = 0;
        for (String ch : today) {
            words.add(word(ch));
            if (doneToday.contains(ch)) finished++;
        }
        boolean vip = u != null && u.vip;
        int left = Math.max(0, s.setting("lianzi_daily_search_times") - s.searchesToday(searchKey(r, u)));
        return o("today_finished_num", finished, "nickname", u == null ? "" : u.nickname,
                "portrait", u == null ? "" : s.avatar(u), "is_vip", vip,
                "task_id", Integer.parseInt(Store.today().replace("-", "")), "today_had_done", finished >= today.size(),
                "today_total_num", today.size(), "duration", u == null ? 0 : Store.practisedDays(u).size(), "word", words,
                "task_edition_rel", rel(s.practiseChoice(u, 1)), "course_book_edition_rel", rel(s.practiseChoice(u, 2)),
                "app_path", "", "can_search_times", vip ? -1 : left,
                "image_count", String.valueOf(u == null ? 0 : u.uploads.size()),
                "user_index", String.valueOf(s.ranking().indexOf(u) + 1),
                "lianzi_count", String.valueOf(practised(u, null, false).size()));
    }

    /** edition_type 1 (daily task) or 2 (textbook); edition -1 = any edition of that grade and term. */
    private Object userEdition(Req r) {
        Store.User u = needUser(s, r);
        int type = r.intParam("edition_type", 0);
        if (type != 1 && type != 2) throw new Fail(1, "edition_type 错误");
        Store.Book b = s.book(r.intParam("edition", -1), r.intParam("grade", -1), r.intParam("term", -1));
        if (b == null) throw new Fail(1, "没有找到该教材");
        u.editions.put(type, new int[] {b.edition, b.grade, b.term});
        return rel(u.editions.get(type));
    }

    /** The editions and their books; the user's choice for the edition_type is selected. */
    private Object editions(Req r, int type) {
        int[] c = s.practiseChoice(s.user(r.uid()), type);
        List<Object> out = new ArrayList<>();
        for (Store.Edition e : s.data.editions) {
            List<Object> grades = new ArrayList<>();
            for (Store.Book b : s.data.books) {
                if (b.edition != e.code) continue;
                grades.add(o("grade_code", b.grade, "grade_term_name", Store.gradeTerm(b.grade, b.term), "term_code", b.term,
                        "book_id", b.id, "selected", b.edition == c[0] && b.grade == c[1] && b.term == c[2]));
            }
            if (!grades.isEmpty()) out.add(o("edition_name", e.name, "edition_code", e.code, "grade_list", grades, "selected", e.code == c[0]));
        }
        return o("edition_list", out);
    }

    /** The textbook of edition_type 2; the section of the last textbook upload (content_id) is the last record and open. */
    private Object bookCatalog(Req r) {
        Store.User u = s.user(r.uid());
        Store.Book b = s.practiseBook(u, 2);
        long last = -1;
        if (u != null) for (Store.Upload up : u.uploads) if (up.taskType == 3 && up.contentId != null) last = up.contentId;
        long open = s.section(last) != null ? last : b.units.get(0).sections.get(0).id;
        List<Object> units = new ArrayList<>();
        for (Store.Unit unit : b.units) {
            List<Object> secs = new ArrayList<>();
            for (Store.Section sec : unit.sections) {
                List<Object> words = new ArrayList<>();
                for (String ch : Store.split(sec.chars)) words.add(word(ch));
                secs.add(o("title", sec.title, "is_last_record", last == sec.id, "section_id", sec.id, "content_id", sec.id,
                        "is_open", open == sec.id, "is_vip", sec.vip, "section_index", sec.index, "words_list", words));
            }
            int ui = unit.sections.get(0).unitIndex;
            units.add(o("unit_id", b.id * 10 + ui, "unit_index", ui, "unit_title", unit.title, "section_list", secs));
        }
        return o("edition_info", rel(new int[] {b.edition, b.grade, b.term}),
                "course_book_info", o("title", b.title, "book_id", b.id, "unit_list", units), "app_path", "");
    }

    /** The query's characters found in the data; limited for a non-member past the daily search count. */
    private Object search(Req r) {
        List<String> query = Store.split(r.param("words").trim());
        if (query.isEmpty()) throw new Fail(1, "请输入要搜索的字");
        if (query.size() > 10) throw new Fail(1, "最多支持搜索十个汉字");
        Store.User u = s.user(r.uid());
        int count = s.countSearch(searchKey(r, u));
        List<Object> words = new ArrayList<>();
        for (String ch : new LinkedHashSet<>(query)) if (s.chars.containsKey(ch)) words.add(word(ch));
        return o("words_list", words, "is_limited", (u == null || !u.vip) && count > s.setting("lianzi_daily_search_times"));
    }

    /** Multipart: task_type (1 daily, 2 search, 3 textbook), task_id, content_id (section), words (JSON array), img. */
    private Object upload(Req r) {
        Store.User u = needUser(s, r);
        int type = r.intParam("task_type", 0);
        if (type < 1 || type > 3) throw new Fail(1, "task_type 错误");
        Req.Part img = r.parts.get("img");
        if (img == null || img.filename == null || img.bytes.length == 0) throw new Fail(1, "请上传练字照片");
        List<String> words = null;
        try {
            words = s.gson.fromJson(r.param("words"), new TypeToken<List<String>>() {}.getType());
        } catch (RuntimeException ignored) {
            // answered below
        }
        if (words == null || words.isEmpty()) throw new Fail(1, "练字内容为空");
        int content = r.intParam("content_id", -1);
        Store.Upload up = s.addUpload(u, Store.today(), type, content > 0 ? content : null, words, 0);
        up.img = "upload-" + up.id + (img.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        s.files.put(up.img, img.bytes);
        return o("portrait", s.avatar(u), "finish_word", words.size(), "words", words, "nickname", u.nickname,
                "work_id", up.id, "duration", Store.practisedDays(u).size(), "img_url", s.fileUrl(up.img));
    }

    /** Pages (from 1) of practised days, newest first. */
    private Object records(Req r) {
        Store.User u = needUser(s, r);
        int size = s.setting("records_page_size");
        int page = Math.max(1, r.intParam("page", 1));
        TreeMap<String, List<Store.Upload>> days = new TreeMap<>();
        for (Store.Upload up : u.uploads) days.computeIfAbsent(up.date, k -> new ArrayList<>()).add(up);
        List<String> dates = new ArrayList<>(days.descendingKeySet());
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(page * size, dates.size()); i++) {
            Set<String> words = new LinkedHashSet<>();
            List<String> imgs = new ArrayList<>();
            int seconds = 0;
            for (Store.Upload up : days.get(dates.get(i))) {
                words.addAll(up.words);
                imgs.add(s.fileUrl(up.img));
                seconds += up.seconds;
            }
            out.add(o("total_words", words, "date", dates.get(i), "total_img", imgs, "total_used_time", seconds,
                    "total_finish", words.size()));
        }
        return o("record_list", out);
    }

    /** delete_dates = "yyyy-MM-dd,...": removes those days' uploads and photos. */
    private Object deleteRecords(Req r) {
        Store.User u = needUser(s, r);
        Set<String> dates = new HashSet<>();
        for (String d : r.param("delete_dates").split(",")) if (!d.isBlank()) dates.add(d.trim());
        if (dates.isEmpty()) throw new Fail(1, "请选择要删除的作品");
        int before = Store.practisedDays(u).size();
        for (Store.Upload up : u.uploads) if (dates.contains(up.date)) s.files.remove(up.img);
        u.uploads.removeIf(up -> dates.contains(up.date));
        return o("deleted_days", before - Store.practisedDays(u).size());
    }

    private Map<String, Object> rankInfo(Store.User u, int index) {
        TreeSet<String> days = Store.practisedDays(u);
        int[] c = s.practiseChoice(u, 1);
        return o("uid", u.uid, "duration", String.valueOf(days.size()), "grade", u.grade, "photo", s.avatar(u),
                "isVIP", u.vip, "vip_flag", u.vip ? 1 : 0, "nickname", u.nickname, "index", String.valueOf(index),
                "edition", c[0], "term", c[2], "last_finish_date", days.isEmpty() ? null : days.last());
    }

    /** Users ranked by practised days; others = the top rank_size users with at least one day. */
    private Object rank(Req r) {
        Store.User me = needUser(s, r);
        List<Store.User> ranking = s.ranking();
        List<Object> others = new ArrayList<>();
        for (int i = 0; i < Math.min(ranking.size(), s.setting("rank_size")); i++) {
            if (!Store.practisedDays(ranking.get(i)).isEmpty()) others.add(rankInfo(ranking.get(i), i + 1));
        }
        return o("me", rankInfo(me, ranking.indexOf(me) + 1), "others", others);
    }
}
