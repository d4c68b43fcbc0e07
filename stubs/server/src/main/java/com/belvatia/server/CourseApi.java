/*
 * Part of the backend stand-in (stubs/server), not the real backend: course sub-section reports
 * (computed from the content logs the app posts, all users' scores and evaluations), likes, and
 * the daily scholarship. Data: courses.json.
 */
package com.belvatia.server;

import static com.belvatia.server.StandInServer.needUser;
import static com.belvatia.server.StandInServer.o;

import com.belvatia.server.StandInServer.Fail;
import com.belvatia.server.StandInServer.Route;
import com.google.gson.reflect.TypeToken;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CourseApi {
    static final class Data {
        int scholarship_daily_limit;
        List<Sub> subsections;
    }

    static final class Sub {
        int id;
        String title, bar_title;
        List<Content> contents;
    }

    static final class Content {
        int id, type, questions;
        String title;
        List<Map<String, Object>> paragraphs;
        List<Map<String, Object>> qa;
    }

    /** One content's log as the app posts it. */
    static final class Log {
        int id, type, score;
        List<Map<String, Object>> exam_list;
    }

    /** A user's state of one sub-section: best score, seconds studied, each content's last log. */
    static final class Progress {
        int best = -1, seconds;
        Map<Integer, Log> logs = new HashMap<>();
    }

    static final int LIMIT_TODAY = 2001, LIMIT_NOT_TODAY = 2002;

    private final Store s;
    private final Data data;
    private final Map<String, Map<Integer, Progress>> progress = new HashMap<>(); // uid -> sub-section
    private final Map<String, Map<Integer, Integer>> evaluations = new HashMap<>(); // uid -> sub-section -> 1 like, 2 not
    private final Map<String, List<LocalDate>> starDays = new HashMap<>(); // uid -> days with a starred report
    private final Map<String, List<LocalDate>> received = new HashMap<>(); // uid -> scholarships received

    CourseApi(Store s) {
        this.s = s;
        data = s.gson.fromJson(new InputStreamReader(CourseApi.class.getResourceAsStream("/courses.json"), StandardCharsets.UTF_8), Data.class);
    }

    void register(Map<String, Route> routes) {
        String p = "/api/app_client/quality_course/attend_class/";
        routes.put("POST " + p + "upload_sub_section_content_logs", this::report);
        routes.put("POST " + p + "sub_course_evaluation", this::evaluate);
        routes.put("POST /api/app_client/scholarship/sign_and_receive", this::signAndReceive);
    }

    private Sub sub(int id) {
        for (Sub sub : data.subsections) if (sub.id == id) return sub;
        throw new Fail(1, "课程不存在");
    }

    /** Stars from the sub-section score: below 40 none, 40 one, 60 two, 80 three (the app's score bands). */
    static int stars(int score) {
        return score >= 80 ? 3 : score >= 60 ? 2 : score >= 40 ? 1 : 0;
    }

    /** content_id: the sub-section; score: its score from the logs; record: the JSON list of the contents' logs. */
    private Object report(Req r) {
        Store.User u = needUser(s, r);
        Sub sub = sub(r.intParam("content_id", -1));
        List<Log> logs;
        try {
            logs = s.gson.fromJson(r.param("record"), new TypeToken<List<Log>>() {}.getType());
        } catch (RuntimeException e) {
            logs = null;
        }
        if (logs == null) throw new Fail(1, "record 格式错误");
        int score = r.intParam("score", -1);
        Progress mine = progress.computeIfAbsent(u.uid, k -> new HashMap<>()).computeIfAbsent(sub.id, k -> new Progress());
        mine.best = Math.max(mine.best, score);
        mine.seconds += Math.max(0, r.intParam("study_length", 0));
        for (Log log : logs) mine.logs.put(log.id, log);
        int star = stars(score);
        if (star > 0) starDays.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(LocalDate.now());

        boolean exam = false;
        List<Object> contents = new ArrayList<>();
        for (Content c : sub.contents) {
            Log log = mine.logs.get(c.id);
            Map<String, Object> item = o("id", c.id, "type", c.type, "title", c.title, "score", log == null ? -1 : log.score,
                    "mix_id", r.param("content_mix_id"));
            if (c.type == 7) {
                exam = true;
                List<Map<String, Object>> records = log == null || log.exam_list == null ? List.of() : log.exam_list;
                item.put("exam_list", records);
                item.put("right_count", records.stream().filter(x -> Boolean.TRUE.equals(x.get("is_right"))).count());
                item.put("count", c.questions);
            }
            if (c.paragraphs != null) item.put("paragraphs", withFiles(c.paragraphs, "audio_list"));
            if (c.qa != null && !c.qa.isEmpty()) item.put("questions", withFiles(c.qa, "answer_url"));
            contents.add(item);
        }
        int others = 0, below = 0;
        for (Map.Entry<String, Map<Integer, Progress>> e : progress.entrySet()) {
            Progress p = e.getValue().get(sub.id);
            if (e.getKey().equals(u.uid) || p == null) continue;
            others++;
            if (p.best < score) below++;
        }
        int today = count(received.get(u.uid));
        int limit = data.scholarship_daily_limit;
        Map<String, Object> report = o("bar_title", sub.bar_title, "sub_section_title", sub.title,
                "rank_text", others == 0 ? null : "超过了" + (below * 100 / others) + "%的同学", "is_exam", exam,
                "sub_section_score", score, "sub_section_star", star, "study_length", mine.seconds);
        return o("report", report, "contents", contents, "like_count", likes(sub.id),
                "evaluation", evaluations.getOrDefault(u.uid, Map.of()).getOrDefault(sub.id, 0),
                "scholarship", o("can_receive", star > 0 && today < limit, "left_today", Math.max(0, limit - today)));
    }

    /** The items with their file names (one, or a list) made into URLs. */
    @SuppressWarnings("unchecked")
    private List<Object> withFiles(List<Map<String, Object>> items, String key) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> it : items) {
            Map<String, Object> copy = new HashMap<>(it);
            Object v = it.get(key);
            if (v instanceof String) copy.put(key, s.fileUrl((String) v));
            if (v instanceof List) {
                List<String> urls = new ArrayList<>();
                for (Object name : (List<Object>) v) urls.add(s.fileUrl((String) name));
                copy.put(key, urls);
            }
            out.add(copy);
        }
        return out;
    }

    private int likes(int subId) {
        int n = 0;
        for (Map<Integer, Integer> m : evaluations.values()) if (m.getOrDefault(subId, 0) == 1) n++;
        return n;
    }

    /** evaluation: 1 like, 2 not like, 0 takes it back. */
    private Object evaluate(Req r) {
        Store.User u = needUser(s, r);
        Sub sub = sub(r.intParam("subsection_id", -1));
        int value = r.intParam("evaluation", -1);
        if (value < 0 || value > 2) throw new Fail(1, "evaluation 不正确");
        evaluations.computeIfAbsent(u.uid, k -> new HashMap<>()).put(sub.id, value);
        return o("like_count", likes(sub.id));
    }

    private static int count(List<LocalDate> days) {
        int n = 0;
        if (days != null) for (LocalDate d : days) if (d.equals(LocalDate.now())) n++;
        return n;
    }

    /** Today's scholarship, for a user with a starred report today, up to the daily limit. */
    private Object signAndReceive(Req r) {
        Store.User u = needUser(s, r);
        if (count(received.get(u.uid)) >= data.scholarship_daily_limit) throw new Fail(LIMIT_TODAY, "今天的奖学金已经领过了");
        if (count(starDays.get(u.uid)) == 0) throw new Fail(LIMIT_NOT_TODAY, "今天还没有可以领奖学金的学习报告");
        received.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(LocalDate.now());
        return o("received_today", count(received.get(u.uid)));
    }
}
