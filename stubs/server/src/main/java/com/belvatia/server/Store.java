/*
 * Part of the backend stand-in (stubs/server), not the real backend: the data file (data.json,
 * strokes.json) and the in-memory state (users, uploads, mastered characters, searches, SMS
 * outbox, uploaded files) that every answer is computed from.
 */
package com.belvatia.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Store {
    static final class Data {
        int dictionary_version;
        Map<String, Integer> settings;
        List<Edition> editions;
        Map<String, String> tips;
        LinkedHashMap<String, List<Object>> characters;
        List<Book> books;
        List<Banner> banners;
        List<User> users;
        Map<String, Page> pages;
    }

    static final class Edition { int code; String name; }
    static final class Book { int id, edition, grade, term; String title; List<Unit> units; }
    static final class Unit { String title; List<Section> sections; }
    static final class Banner { long id; int group, weight; String title, image, link; }
    static final class Page { String title, body; }
    static final class Strokes { List<String> strokes; List<List<List<Integer>>> medians; }

    static final class Section {
        long id;
        String title, chars, write;
        boolean vip;
        transient int unitIndex, index;
    }

    /** A character: [id, pinyin, radical, structure, stroke names, meaning, words, meaning, words...]. */
    static final class Char {
        int id;
        String ch, py, rad, st, strokes;
        List<String[]> meanings = new ArrayList<>();
    }

    /** One uploaded photo (or one seeded day) with the characters practised. */
    static final class Upload {
        long id;
        String date, img;
        int taskType, seconds;
        Integer contentId;
        List<String> words;
    }

    static final class User {
        String uid, phone, nickname;
        int grade = 1;
        List<List<Object>> records = List.of(); // seed: [date, characters, seconds]
        transient boolean vip;
        transient int ticketDays = -1;
        transient LocalDate ticketDate;
        /** Practise book per edition_type (1 daily task, 2 textbook): {edition, grade, term}. */
        transient Map<Integer, int[]> editions = new HashMap<>();
        transient List<Upload> uploads = new ArrayList<>();
        transient Map<Long, Set<Long>> mastered = new HashMap<>();
    }

    final Gson gson = new Gson();
    final Data data;
    final Map<String, Char> chars = new LinkedHashMap<>();
    final Map<String, Strokes> strokes;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> smsOutbox = new HashMap<>();
    final Map<String, int[]> searches = new HashMap<>(); // user or device -> {epoch day, count}
    final Map<String, Integer> events = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>(); // uploaded photos by name
    final Map<String, String> shortLinks = new HashMap<>();
    final Map<String, Integer> learnSeconds = new HashMap<>();
    int dictionaryVersion;
    String base = "";
    private long nextId = 1;
    private int nextUid = 10001;

    Store() {
        data = gson.fromJson(resource("data.json"), Data.class);
        Map<String, Object> raw = gson.fromJson(resource("strokes.json"), new TypeToken<Map<String, Object>>() {}.getType());
        raw.remove("_note");
        strokes = gson.fromJson(gson.toJson(raw), new TypeToken<Map<String, Strokes>>() {}.getType());
        dictionaryVersion = data.dictionary_version;
        data.characters.forEach((k, a) -> {
            Char c = new Char();
            c.ch = k;
            c.id = ((Number) a.get(0)).intValue();
            c.py = (String) a.get(1);
            c.rad = (String) a.get(2);
            c.st = (String) a.get(3);
            c.strokes = (String) a.get(4);
            for (int i = 5; i + 1 < a.size(); i += 2) c.meanings.add(new String[] {(String) a.get(i), (String) a.get(i + 1)});
            chars.put(k, c);
        });
        for (Book b : data.books) {
            for (int u = 0; u < b.units.size(); u++) {
                List<Section> secs = b.units.get(u).sections;
                for (int i = 0; i < secs.size(); i++) {
                    secs.get(i).unitIndex = u + 1;
                    secs.get(i).index = i + 1;
                }
            }
        }
        for (User u : data.users) {
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
            for (List<Object> r : u.records) {
                String date = (String) r.get(0);
                addUpload(u, date, 1, null, split((String) r.get(1)), ((Number) r.get(2)).intValue()).img =
                        "rec-" + u.uid + "-" + date + ".png";
            }
        }
    }

    private static InputStreamReader resource(String name) {
        return new InputStreamReader(Store.class.getResourceAsStream("/" + name), StandardCharsets.UTF_8);
    }

    int setting(String key) {
        return data.settings.getOrDefault(key, 0);
    }

    String url(String path) {
        return base + path;
    }

    String fileUrl(String name) {
        return base + "/files/" + name;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** The characters (code points) of a string. */
    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        s.codePoints().forEach(cp -> out.add(new String(Character.toChars(cp))));
        return out;
    }

    /** The user of a uid, or null for a guest (empty or unknown uid). */
    User user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    User createUser(String phone, String nickname) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.phone = phone;
        u.nickname = nickname;
        users.put(u.uid, u);
        return u;
    }

    Upload addUpload(User u, String date, int taskType, Integer contentId, List<String> words, int seconds) {
        Upload up = new Upload();
        up.id = nextId++;
        up.date = date;
        up.taskType = taskType;
        up.contentId = contentId;
        up.words = words;
        up.seconds = seconds;
        u.uploads.add(up);
        return up;
    }

    String avatar(User u) {
        return fileUrl("avatar-" + u.uid + ".png");
    }

    Char charById(long id) {
        for (Char c : chars.values()) if (c.id == id) return c;
        return null;
    }

    Section section(long id) {
        for (Book b : data.books) for (Unit u : b.units) for (Section s : u.sections) if (s.id == id) return s;
        return null;
    }

    Book book(int id) {
        for (Book b : data.books) if (b.id == id) return b;
        return null;
    }

    /** The book of the edition (any edition when edition <= 0) for grade and term. */
    Book book(int edition, int grade, int term) {
        for (Book b : data.books) if ((edition <= 0 || b.edition == edition) && b.grade == grade && b.term == term) return b;
        return null;
    }

    String editionName(int code) {
        for (Edition e : data.editions) if (e.code == code) return e.name;
        return "";
    }

    static String gradeTerm(int grade, int term) {
        String names = "一二三四五六";
        return (grade >= 1 && grade <= 6 ? names.substring(grade - 1, grade) : String.valueOf(grade)) + "年级" + (term == 1 ? "上" : "下");
    }

    /** The distinct characters of a book, in section order. */
    static List<String> bookChars(Book b) {
        Set<String> out = new LinkedHashSet<>();
        for (Unit u : b.units) for (Section s : u.sections) out.addAll(split(s.chars));
        return new ArrayList<>(out);
    }

    /** The user's practise book choice for an edition_type; default edition 1, the user's grade, term 1. */
    int[] practiseChoice(User u, int type) {
        int[] c = u == null ? null : u.editions.get(type);
        return c != null ? c : new int[] {1, u == null ? 1 : u.grade, 1};
    }

    Book practiseBook(User u, int type) {
        int[] c = practiseChoice(u, type);
        Book b = book(c[0], c[1], c[2]);
        return b != null ? b : data.books.get(0);
    }

    static TreeSet<String> practisedDays(User u) {
        TreeSet<String> days = new TreeSet<>();
        for (Upload up : u.uploads) days.add(up.date);
        return days;
    }

    /** All users by practised days (more first), then uid. */
    List<User> ranking() {
        List<User> all = new ArrayList<>(users.values());
        all.sort(Comparator.comparingInt((User u) -> -practisedDays(u).size()).thenComparing(u -> u.uid));
        return all;
    }

    /** Counts a search of a user (or guest device) and returns today's count. */
    int countSearch(String key) {
        int day = (int) LocalDate.now().toEpochDay();
        int[] c = searches.get(key);
        if (c == null || c[0] != day) searches.put(key, c = new int[] {day, 0});
        return ++c[1];
    }

    int searchesToday(String key) {
        int[] c = searches.get(key);
        return c != null && c[0] == LocalDate.now().toEpochDay() ? c[1] : 0;
    }
}
