/*
 * Part of the backend stand-in (stubs/server), not the real backend: literacy endpoints
 * (catalogue with per-user progress, book list, a section's characters, a character's detail, the
 * section log that records mastered characters).
 */
package com.belvatia.server;

import static com.belvatia.server.StandInServer.json;
import static com.belvatia.server.StandInServer.needUser;
import static com.belvatia.server.StandInServer.o;

import com.belvatia.server.StandInServer.Fail;
import com.belvatia.server.StandInServer.Route;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LiteracyApi {
    private final Store s;

    LiteracyApi(Store s) {
        this.s = s;
    }

    void register(Map<String, Route> routes) {
        routes.put("GET /api/app_client/special_practice/get_special_practice_catalog", this::catalog);
        routes.put("GET /special_practice/get_special_practice_book_list.json", this::bookList);
        routes.put("GET /api/app_client/special_practice/get_special_practice_literacy", this::sectionWords);
        routes.put("GET /api/app_client/quality_course/attend_class/v1/get_literacy_detail", this::detail);
        routes.put("POST /api/app_client/special_practice/post_section_question_log", this::sectionLog);
    }

    /** book_id picks the book; otherwise grade, edition (any) and term (1). An unknown book is an empty catalogue. */
    private Object catalog(Req r) {
        Store.Book b;
        if (r.intParam("book_id", -1) > 0) {
            b = s.book(r.intParam("book_id", -1));
        } else {
            if (r.intParam("grade", -1) <= 0) throw new Fail(1, "缺少 book_id 或 grade");
            b = s.book(r.intParam("edition", -1), r.intParam("grade", -1), r.intParam("term", 1));
        }
        if (b == null) return o("sections_list", List.of(), "wrongCount", 0);
        Store.User u = s.user(r.uid());
        List<Object> units = new ArrayList<>();
        for (Store.Unit unit : b.units) {
            List<Object> secs = new ArrayList<>();
            for (Store.Section sec : unit.sections) {
                int total = Store.split(sec.chars).size();
                int correct = correct(u, sec);
                secs.add(o("section_id", sec.id, "section_title", sec.title, "content_num", 1, "total_num", total,
                        "finished_content_num", correct == total ? 1 : 0, "correct_num", correct, "bookId", b.id,
                        "unitIndex", sec.unitIndex, "sectionIndex", sec.index, "masterCount", correct,
                        "score", correct * 100 / total));
            }
            units.add(o("unit", unit.title, "sections", secs));
        }
        return o("sections_list", units, "wrongCount", 0, "book_info", o("id", b.id, "edition_name", s.editionName(b.edition),
                "cover", s.fileUrl("cover-" + b.id + ".png"), "title", b.title,
                "words_num", "本册共有" + Store.bookChars(b).size() + "个生字", "grade", b.grade, "term", b.term));
    }

    /** The books of a grade and term (term 0: both terms). */
    private Object bookList(Req r) {
        int term = r.intParam("term", 0);
        List<Object> out = new ArrayList<>();
        for (Store.Book b : s.data.books) {
            if (b.grade != r.intParam("grade", -1) || (term > 0 && b.term != term)) continue;
            out.add(o("id", b.id, "edition", s.editionName(b.edition), "title", b.title,
                    "cover", s.fileUrl("cover-" + b.id + ".png"), "grade", b.grade, "term", b.term));
        }
        return out;
    }

    private Object sectionWords(Req r) {
        Store.Section sec = s.section(r.intParam("section_id", -1));
        if (sec == null) throw new Fail(1, "小节不存在");
        Set<Long> done = mastered(s.user(r.uid()), sec);
        return o("title", sec.title, "write", words(sec, sec.write, 0, done), "read", words(sec, sec.chars, 50, done));
    }

    /** question_unique_id = section id * 100 + position (write list from 0, read list from 50). */
    private List<Object> words(Store.Section sec, String chars, int offset, Set<Long> done) {
        List<Object> out = new ArrayList<>();
        List<String> cs = Store.split(chars);
        for (int i = 0; i < cs.size(); i++) {
            Store.Char c = s.chars.get(cs.get(i));
            out.add(o("question_unique_id", sec.id * 100 + offset + i, "word", c.ch, "pinyin", c.py, "word_id", c.id,
                    "have_done", done.contains((long) c.id)));
        }
        return out;
    }

    /** Stroke paths and medians (hanzi-writer-data) only for the sample characters; JSON-in-string fields as the app parses them. */
    private Object detail(Req r) {
        Store.Char c = s.charById(r.intParam("word_id", -1));
        if (c == null) throw new Fail(1, "没有这个字");
        Store.Strokes st = s.strokes.get(c.ch);
        int n = c.strokes.split(",").length;
        List<Object> audios = new ArrayList<>();
        List<Object> pictures = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            audios.add(o("audio", s.fileUrl("w" + c.id + "-s" + k + ".mp3")));
            pictures.add(o("picture_url", s.fileUrl("w" + c.id + "-s" + k + ".png")));
        }
        List<Object> meanings = new ArrayList<>();
        for (String[] m : c.meanings) meanings.add(o("meaning", m[0], "words", m[1]));
        return o("word", c.ch, "pinyin", c.py, "radical", c.rad, "stroke_num", n, "structure", c.st, "stroke", c.strokes,
                "stroke_gif", s.fileUrl("w" + c.id + "-strokes.gif"), "video", st == null ? "" : s.fileUrl("w" + c.id + ".mp4"),
                "word_audio", s.fileUrl("w" + c.id + ".mp3"), "need_shift", true,
                "stroke_data", st == null ? "" : json(st.strokes), "median_data", st == null ? "" : json(st.medians),
                "stroke_audios", json(audios), "stroke_picture_list", pictures,
                "word_meaning", json(List.of(o("pinyin", c.py, "data", meanings))));
    }

    /** section_id plus word_id (one character) or data: a JSON array of {"word_id" or "wordId", "score"}; score < 100 does not count. */
    private Object sectionLog(Req r) {
        Store.User u = needUser(s, r);
        Store.Section sec = s.section(r.intParam("section_id", -1));
        if (sec == null) throw new Fail(1, "小节不存在");
        List<Map<String, Object>> logs = new ArrayList<>();
        if (!r.param("word_id").isEmpty()) logs.add(o("word_id", r.param("word_id"), "score", r.param("score")));
        try {
            if (!r.param("data").isEmpty()) logs.addAll(s.gson.fromJson(r.param("data"), new TypeToken<List<Map<String, Object>>>() {}.getType()));
        } catch (RuntimeException e) {
            throw new Fail(1, "data 格式错误");
        }
        Set<Long> ids = new HashSet<>();
        for (String ch : Store.split(sec.chars)) ids.add((long) s.chars.get(ch).id);
        Set<Long> done = u.mastered.computeIfAbsent(sec.id, k -> new HashSet<>());
        int counted = 0;
        for (Map<String, Object> log : logs) {
            long id = number(log.containsKey("word_id") ? log.get("word_id") : log.get("wordId"), -1);
            if (!ids.contains(id)) continue;
            counted++;
            if (number(log.get("score"), 100) >= 100) done.add(id);
        }
        if (counted == 0) throw new Fail(1, "该小节没有这些字");
        return o("section_id", sec.id, "correct_num", correct(u, sec), "total_num", ids.size());
    }

    private static long number(Object v, long def) {
        try {
            return v == null || v.toString().isEmpty() ? def : (long) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private Set<Long> mastered(Store.User u, Store.Section sec) {
        return u == null ? Set.of() : u.mastered.getOrDefault(sec.id, Set.of());
    }

    private int correct(Store.User u, Store.Section sec) {
        Set<Long> done = mastered(u, sec);
        int n = 0;
        for (String ch : Store.split(sec.chars)) if (done.contains((long) s.chars.get(ch).id)) n++;
        return n;
    }
}
