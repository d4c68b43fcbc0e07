/*
 * Part of the backend stand-in (stubs/server), not the real backend: files and web pages.
 * GET /files/<name>: uploaded photos, the dictionary zip (built from resources/dictionary at
 * request time) and generated placeholders (.png one solid colour, .gif, .mp3 silence, .mp4);
 * GET /appweb/<page>.html: the VIP centre (member state of the uid header or uid query) and the
 * legal pages of data.json; GET /s/<code>: short-link redirect.
 */
package com.belvatia.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Files {
    private final Store s;

    Files(Store s) {
        this.s = s;
    }

    /** Answers a file, page or redirect; returns the HTTP status sent. */
    int serve(Req r, HttpExchange ex) throws IOException {
        if (r.path.startsWith("/s/")) {
            String target = s.shortLinks.get(r.path.substring(3));
            if (target == null) return text(ex, 404, "no such link");
            ex.getResponseHeaders().set("Location", s.url(target));
            StandInServer.send(ex, 302, "text/plain", new byte[0]);
            return 302;
        }
        if (r.path.startsWith("/appweb/")) return page(r, ex, r.path.substring(8).replace(".html", ""));
        String name = r.path.substring(7);
        byte[] bytes = s.files.get(name);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (bytes == null && name.equals("dictionary-" + s.dictionaryVersion + ".zip")) bytes = dictionaryZip();
        if (bytes == null && !name.startsWith("upload-") && !name.contains("/")) bytes = placeholder(name, ext);
        if (bytes == null) return text(ex, 404, "not found");
        StandInServer.send(ex, 200, type(ext), bytes);
        return 200;
    }

    private static String type(String ext) {
        switch (ext) {
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            default: return "application/zip";
        }
    }

    private static int text(HttpExchange ex, int status, String msg) throws IOException {
        StandInServer.send(ex, status, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
        return status;
    }

    private int page(Req r, HttpExchange ex, String name) throws IOException {
        String title;
        String body;
        if (name.equals("vipCenter")) {
            Store.User u = s.user(r.uid());
            boolean member = u != null && u.vip;
            title = "会员中心";
            body = "<p id=\"user\">" + esc(u == null ? "游客" : u.nickname) + "</p><p id=\"status\">"
                    + (member ? "会员" : "非会员") + "</p><p>" + (member ? "会员权益已开通" : "开通会员即可解锁全部内容（暂不支持在线支付）")
                    + "</p><p id=\"entrance\">" + esc(r.param("jump_vip_entrance")) + "</p>";
        } else if (name.equals("share")) {
            Store.User u = s.user(r.param("uid"));
            title = "一起来练字";
            body = "<p>" + esc(u == null ? "好友" : u.nickname) + " 已经练字 " + (u == null ? 0 : Store.practisedDays(u).size()) + " 天</p>";
        } else if (s.data.pages.containsKey(name)) {
            title = s.data.pages.get(name).title;
            body = "<p>" + esc(s.data.pages.get(name).body) + "</p>";
        } else {
            return text(ex, 404, "not found");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        StandInServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return 200;
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The dictionary upgrade: dictionary_index.txt and dictionary_words.txt at the zip's root. */
    private byte[] dictionaryZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String f : new String[] {"dictionary_index.txt", "dictionary_words.txt"}) {
                try (InputStream in = Files.class.getResourceAsStream("/dictionary/" + f)) {
                    // "#" lines are the files' own notes, not dictionary rows.
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^#.*\n", "")
                            .replace("{host}", s.base);
                    zip.putNextEntry(new ZipEntry(f));
                    zip.write(text.getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
        }
        return out.toByteArray();
    }

    private static byte[] placeholder(String name, String ext) throws IOException {
        switch (ext) {
            case "png": return png(0x808080 | (name.hashCode() & 0x7f7f7f));
            case "gif": return new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, (byte) 0xd1, 0,
                    0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};
            case "mp3": {
                // Ten silent MPEG-1 Layer III frames: 128 kbit/s, 44.1 kHz, mono, 417 bytes each.
                byte[] b = new byte[417 * 10];
                for (int i = 0; i < b.length; i += 417) {
                    b[i] = (byte) 0xff;
                    b[i + 1] = (byte) 0xfb;
                    b[i + 2] = (byte) 0x90;
                    b[i + 3] = (byte) 0xc0;
                }
                return b;
            }
            case "mp4": return new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            default: return null;
        }
    }

    /** A 16 x 16 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        int n = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < n; y++) {
            raw.write(0);
            for (int x = 0; x < n; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater())) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(n);
        h.writeInt(n);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", idat.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
