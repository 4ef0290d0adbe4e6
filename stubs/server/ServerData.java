/*
 * Seeds a fixed catalogue and three users through private builder helpers, then serves as shared
 * in-memory state that callers read and change directly through its maps and lists. Track codes
 * are the album code times 100 plus the 1-based position, so album 101's tracks are 10101 to
 * 10104. Sessions and one-time hashes map random 32-hex-character tokens to users. A purchase
 * stamps a track only the first time, one minute later than the previous new purchase of any user,
 * and raises that user's library version. A merge raises the keeping user's version once more,
 * then drops every token and email entry of the other user. Audio, cover art and attachments are
 * generated as minimal WAV, PNG and PDF bytes.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the store's data behind its JSON API (see ApiServer): the catalogue (artists,
 * albums, tracks, articles, news, attachments), the users with their sessions, libraries and
 * clips, and what the app reports (plays, feedback, searches, device tokens). Everything is made
 * in code when the server starts; nothing is read from disk. Callers synchronize on the instance.
 */
final class ServerData {

    static final class Artist {
        int code;
        String name;
        String nameForSort;
    }

    static final class Album {
        int code;
        String title;
        int acode;
        String kind;          // "album" or "ep"
        String released;      // yyyyMMdd
        String price;         // integer string
        boolean hires;
        List<String> trackCodes = new ArrayList<>();
        Map<String, byte[]> attachments = new LinkedHashMap<>();
        byte[] art;
    }

    static final class Track {
        String code;
        String title;
        int pcode;
        int discNum;
        int trackNum;
        int numInPackage;
        int seconds;
        boolean weeklyFree;
        byte[] audio;
        byte[] preview;
    }

    static final class Article {
        long code;            // yyyyMMddNN
        String title;
        String description;
        int pcode;
        int acode;
    }

    static final class News {
        int code;
        int codeAtOops;
        String publishedAt;   // yyyy-MM-dd HH:mm
        String title;
        String html;
        long articleCode;
        int pcode;
    }

    static final class User {
        int code;
        String email;
        String password;
        String name;
        String accountStatus = "m";
        int libraryVersion = 1;
        // track code -> purchase date (yyyy-MM-dd HH:mm:ss), in purchase order
        Map<String, String> library = new LinkedHashMap<>();
        Set<String> clipped = new LinkedHashSet<>();
    }

    final Map<Integer, Artist> artists = new LinkedHashMap<>();
    final Map<Integer, Album> albums = new LinkedHashMap<>();
    final Map<String, Track> tracks = new LinkedHashMap<>();
    final Map<Long, Article> articles = new LinkedHashMap<>();
    final List<News> news = new ArrayList<>();
    final Map<String, User> usersByEmail = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, User> oneTimeHashes = new HashMap<>();
    final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    final Map<String, Integer> playCounts = new HashMap<>();
    final List<String> played = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();
    final List<String> devices = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserCode = 1001;
    private int clock = 0;

    ServerData() {
        artist(1, "Blue Lantern", "blue lantern");
        artist(2, "月夜の楽団", "つきよのがくだん");
        artist(3, "Paper Harbor", "paper harbor");
        artist(4, "風と砂", "かぜとすな");

        album(101, "Night Signals", 1, "album", "20190301", "2000", false, 1, new String[]{"Porch Light", "Signal Fires", "Low Tide", "Late Train"});
        album(102, "Small Hours EP", 1, "ep", "20190315", "900", false, 1, new String[]{"Small Hours", "Window Seat"});
        album(103, "月の階段", 2, "album", "20190210", "2500", false, 2, new String[]{"序曲", "階段", "夜明け前", "帰り道"});
        album(104, "Harbor Lights", 3, "album", "20190320", "1800", false, 1, new String[]{"Harbor Lights", "Ropes", "Gulls"});
        album(105, "砂の記憶", 4, "ep", "20190322", "700", false, 1, new String[]{"砂の記憶", "蜃気楼"});
        album(106, "Studio Takes (Hi-Res)", 3, "album", "20190101", "3000", true, 1, new String[]{"Take One", "Take Two"});

        // The weekly-free catalogue: the whole of 105 and the first track of 102.
        for (String code : albums.get(105).trackCodes) tracks.get(code).weeklyFree = true;
        tracks.get(albums.get(102).trackCodes.get(0)).weeklyFree = true;

        albums.get(101).attachments.put("booklet.pdf", pdf("Night Signals - booklet"));
        albums.get(101).attachments.put("photo.png", png(64, 64, 0x33, 0x66, 0x99));
        albums.get(103).attachments.put("liner_notes.pdf", pdf("月の階段 liner notes"));
        albums.get(105).attachments.put("lyrics.pdf", pdf("Sand memory - lyrics"));

        article(2019030101L, "Blue Lantern: Night Signals", "An interview about the making of Night Signals.", 101, 1);
        article(2019031501L, "Small Hours, big sound", "Blue Lantern return with a short EP.", 102, 1);
        article(2019021001L, "月夜の楽団 interview", "A talk about the new album and the two-disc set.", 103, 2);
        article(2019032001L, "Paper Harbor live report", "Notes from the Harbor Lights release show.", 104, 3);

        news(1, 501, "2019-03-22 12:00", "This week's free tracks", 2019031501L, 105);
        news(2, 502, "2019-03-20 18:30", "New release: Harbor Lights", 2019032001L, 104);
        news(3, 503, "2019-03-01 10:00", "Night Signals out now", 2019030101L, 101);

        for (String w : new String[]{"lantern", "月", "harbor"}) searchCounts.put(w, 3);
        searchCounts.put("ep", 1);

        User hanako = createUser("hanako@example.com", "hanako-pass", "hanako");
        for (String code : albums.get(101).trackCodes) purchase(hanako, code);
        hanako.clipped.add(albums.get(101).trackCodes.get(1));
        User taro = createUser("taro@example.com", "taro-pass", "taro");
        taro.clipped.add(albums.get(104).trackCodes.get(0));
        User test = createUser("test@example.com", "password", "test");
        for (String code : albums.get(103).trackCodes) purchase(test, code);
        for (String code : albums.get(106).trackCodes) purchase(test, code);
    }

    private void artist(int code, String name, String sort) {
        Artist a = new Artist();
        a.code = code;
        a.name = name;
        a.nameForSort = sort;
        artists.put(code, a);
    }

    private void album(int code, String title, int acode, String kind, String released, String price, boolean hires, int discs, String[] titles) {
        Album al = new Album();
        al.code = code;
        al.title = title;
        al.acode = acode;
        al.kind = kind;
        al.released = released;
        al.price = price;
        al.hires = hires;
        al.art = png(64, 64, (code * 67) & 0xff, (code * 131) & 0xff, (code * 199) & 0xff);
        albums.put(code, al);
        int perDisc = (titles.length + discs - 1) / discs;
        for (int i = 0; i < titles.length; i++) {
            Track t = new Track();
            t.code = String.valueOf(code * 100 + i + 1);
            t.title = titles[i];
            t.pcode = code;
            t.discNum = i / perDisc + 1;
            t.trackNum = i % perDisc + 1;
            t.numInPackage = i + 1;
            t.seconds = 3 + i % 3;
            t.audio = wav(t.seconds, 220 + 55 * ((code + i) % 8));
            t.preview = wav(1, 220 + 55 * ((code + i) % 8));
            tracks.put(t.code, t);
            al.trackCodes.add(t.code);
        }
    }

    private void article(long code, String title, String description, int pcode, int acode) {
        Article a = new Article();
        a.code = code;
        a.title = title;
        a.description = description;
        a.pcode = pcode;
        a.acode = acode;
        articles.put(code, a);
    }

    private void news(int code, int codeAtOops, String publishedAt, String title, long articleCode, int pcode) {
        News n = new News();
        n.code = code;
        n.codeAtOops = codeAtOops;
        n.publishedAt = publishedAt;
        n.title = title;
        n.articleCode = articleCode;
        n.pcode = pcode;
        n.html = "<p>" + title + "</p><p>" + articles.get(articleCode).description + "</p>";
        news.add(n);
    }

    // ---- users and sessions ----

    User createUser(String email, String password, String name) {
        User u = new User();
        u.code = nextUserCode++;
        u.email = email;
        u.password = password;
        u.name = name;
        usersByEmail.put(email, u);
        return u;
    }

    String newSession(User u) {
        String token = token();
        sessions.put(token, u);
        return token;
    }

    String issueOneTimeHash(User u) {
        String hash = token();
        oneTimeHashes.put(hash, u);
        return hash;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** Puts a track into the user's library (only the seed data, free tracks and merges come here). */
    void purchase(User u, String code) {
        if (!u.library.containsKey(code)) {
            clock++;
            u.library.put(code, LocalDateTime.of(2019, 3, 1, 9, 0).plusMinutes(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            u.libraryVersion++;
        }
    }

    /** Moves the library and clips of one user into another and ends the first one's sessions. */
    void merge(User keeping, User vanishing) {
        for (String code : vanishing.library.keySet()) purchase(keeping, code);
        keeping.clipped.addAll(vanishing.clipped);
        keeping.libraryVersion++;
        sessions.values().removeIf(u -> u == vanishing);
        oneTimeHashes.values().removeIf(u -> u == vanishing);
        usersByEmail.values().removeIf(u -> u == vanishing);
    }

    User userByCode(String code) {
        for (User u : usersByEmail.values()) {
            if (String.valueOf(u.code).equals(code)) return u;
        }
        return null;
    }

    // ---- generated files ----

    /** A mono 8-bit 8 kHz PCM WAV holding a sine tone. */
    static byte[] wav(int seconds, int hz) {
        int rate = 8000, n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, rate, 4);
        le(out, rate, 4);       // byte rate
        le(out, 1, 2);          // block align
        le(out, 8, 2);          // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    /** A PNG of one solid colour. */
    static byte[] png(int w, int h, int r, int g, int b) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            int p = y * (1 + 3 * w);
            raw[p++] = 0;       // filter: none
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) r;
                raw[p++] = (byte) g;
                raw[p++] = (byte) b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        ihdr[0] = (byte) (w >>> 24); ihdr[1] = (byte) (w >>> 16); ihdr[2] = (byte) (w >>> 8); ihdr[3] = (byte) w;
        ihdr[4] = (byte) (h >>> 24); ihdr[5] = (byte) (h >>> 16); ihdr[6] = (byte) (h >>> 8); ihdr[7] = (byte) h;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** A one-page PDF showing one line of text (non-ASCII characters shown as '?'). */
    static byte[] pdf(String text) {
        String line = text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 40 760 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
