/*
 * Serves the client's API over HTTP on the loopback interface, using catalog.txt, which is read
 * once at construction into genre, group, channel, track and help tables. A /track/ path returns a
 * generated 8 kHz tone whose pitch rises with the numeric track id, and it is answered without the
 * configured delay. Any other request is parsed from its query string, delayed, and routed by its
 * a parameter in answer, which builds one XML response; the session id is taken from a path of the
 * form /(sid)/. Only loginPromo creates a Session, and only for a number that markPaid has added,
 * so other actions need a session id from a successful login unless fail has forced a code for
 * that action. Each Session keeps its line's genre selection, active channel, playlist offsets and
 * ratings. The public setters let a test in the same JVM change times, version, delay, forced
 * failures and track files while the server runs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the music service's API server, which cannot be had here. It answers the client's
 * index.aspx requests on a loopback port from the catalog in catalog.txt and serves each track as
 * a WAV tone made by code. The subscription check stays in force: every line is answered as
 * unpaid (521) unless a test's own call to markPaid says otherwise.
 */
public final class ApiServer {
    private final HttpServer http;
    private final String base;
    private final Map<String, String[]> genres = new LinkedHashMap<String, String[]>();
    private final Map<String, String> groups = new LinkedHashMap<String, String>();
    private final Map<String, String[]> channels = new LinkedHashMap<String, String[]>();
    private final List<String[]> tracks = new ArrayList<String[]>();
    private final List<String[]> help = new ArrayList<String[]>();
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Session> sessions = Collections.synchronizedMap(new HashMap<String, Session>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, Integer> failing = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final Map<String, String> trackFiles = Collections.synchronizedMap(new HashMap<String, String>());
    private int sessionCount = 0;
    private int idleMinutes = 30;
    private int offMinutes = 5;
    private String version = null;
    private boolean updateRequired = false;
    private volatile long delay = 0;

    /** One logged-in line: its selection, active channel, playlist positions and ratings. */
    private static final class Session {
        final String number;
        final String uid;
        final Set<String> selected = new HashSet<String>();
        String channel;
        final Map<String, Integer> positions = new HashMap<String, Integer>();
        final Map<String, String> ratings = new HashMap<String, String>();

        Session(String number, String uid) {
            this.number = number;
            this.uid = uid;
        }
    }

    private ApiServer(int port) throws IOException {
        loadCatalog();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    // Calls for tests in the same JVM.

    public void markPaid(String number) {
        paid.add(number);
    }

    public synchronized void setTimes(int idle, int off) {
        idleMinutes = idle;
        offMinutes = off;
    }

    /** The version the client is told to update to when its own differs. */
    public synchronized void setCurrentVersion(String current, boolean required) {
        version = current;
        updateRequired = required;
    }

    /** Makes every API answer wait this long, as a slow network does. */
    public void setDelay(long millis) {
        delay = millis;
    }

    /** Answers every request for the action with this status code; 0 answers it again. */
    public void fail(String action, int code) {
        if (code == 0) {
            failing.remove(action);
        } else {
            failing.put(action, Integer.valueOf(code));
        }
    }

    /** Playlists give the track's file at this address, as a broken or unsupported stream. */
    public void setTrackFile(String id, String url) {
        trackFiles.put(id, url);
    }

    public void forgetSessions() {
        sessions.clear();
    }

    public boolean isCancelled(String number) {
        return cancelled.contains(number);
    }

    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<Map<String, String>>(reports);
        }
    }

    public Set<String> selectedGenres(String number) {
        synchronized (sessions) {
            for (Session s : sessions.values()) {
                if (s.number.equals(number)) {
                    return new HashSet<String>(s.selected);
                }
            }
        }
        return null;
    }

    private void loadCatalog() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("/catalog.txt"), "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("genre")) {
                genres.put(f[1], f);
            } else if (f[0].equals("group")) {
                groups.put(f[1], f[2]);
            } else if (f[0].equals("channel")) {
                channels.put(f[2], f);
            } else if (f[0].equals("track")) {
                tracks.add(f);
            } else if (f[0].equals("help")) {
                help.add(f);
            }
        }
        in.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/track/")) {
                String id = path.substring(7).replace(".wav", "");
                for (String[] t : tracks) {
                    if (t[1].equals(id)) {
                        send(ex, "audio/x-wav", wav(Integer.parseInt(t[6]), 300 + 40 * Integer.parseInt(id)));
                        return;
                    }
                }
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
            String sid = null;
            if (path.startsWith("/(") && path.indexOf(')') > 0) {
                sid = path.substring(2, path.indexOf(')'));
            }
            send(ex, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><response>"
                    + answer(sid, q) + "</response>").getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private String answer(String sid, Map<String, String> q) {
        String action = q.get("a");
        if ("loginPromo".equals(action)) {
            return login(q.get("uname"), q.get("mobver"));
        }
        Integer code = failing.get(action);
        if (code != null) {
            return status(code.intValue(), "Falla del servidor");
        }
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) {
            return status(520, "Sesión no válida");
        }
        synchronized (s) {
            if ("ping".equals(action)) {
                return status(200, "OK");
            } else if ("cancelSubscription".equals(action)) {
                cancelled.add(s.number);
                return status(200, "OK");
            } else if ("getGenreList".equals(action)) {
                StringBuilder sb = new StringBuilder(status(200, "OK"));
                sb.append("<genrelist count=\"").append(genres.size()).append("\">");
                for (String[] g : genres.values()) {
                    sb.append("<genre id=\"").append(g[1]).append("\" name=\"").append(xml(g[2]))
                            .append("\" selected=\"").append(s.selected.contains(g[1]) ? 1 : 0)
                            .append("\" parentid=\"").append(g[3]).append("\"/>");
                }
                return sb.append("</genrelist>").toString();
            } else if ("setGenreList".equals(action)) {
                s.selected.clear();
                s.selected.addAll(Arrays.asList(q.get("gid").split(",")));
                return status(200, "OK");
            } else if ("getChannelList".equals(action)) {
                StringBuilder sb = new StringBuilder(status(200, "OK")).append("<channellist>");
                for (Map.Entry<String, String> g : groups.entrySet()) {
                    sb.append("<group id=\"").append(g.getKey()).append("\" name=\"").append(xml(g.getValue())).append("\">");
                    for (String[] c : channels.values()) {
                        if (c[1].equals(g.getKey())) {
                            sb.append("<channel id=\"").append(c[2]).append("\" name=\"").append(xml(c[3]))
                                    .append("\" info=\"").append(xml(c[4])).append("\" ach=\"").append(c[5]).append("\"/>");
                        }
                    }
                    sb.append("</group>");
                }
                return sb.append("</channellist>").toString();
            } else if ("setActivePlaylist".equals(action)) {
                String[] c = channels.get(q.get("nplayid"));
                if (c == null) {
                    return status(404, "Estación desconocida");
                }
                if (!c[6].equals("1")) {
                    return status(530, "Estación no disponible");
                }
                s.channel = c[2];
                return status(200, "OK");
            } else if ("getPlayList".equals(action)) {
                return playlist(s, Integer.parseInt(q.get("max")));
            } else if ("setTrackInformation".equals(action)) {
                reports.add(q);
                if (Integer.parseInt(q.get("rating")) > 0) {
                    s.ratings.put(q.get("tid"), q.get("rating"));
                }
                return status(200, "OK");
            } else if ("getHelpList".equals(action)) {
                StringBuilder sb = new StringBuilder(status(200, "OK"));
                sb.append("<helplist count=\"").append(help.size()).append("\">");
                for (String[] h : help) {
                    sb.append("<help id=\"").append(h[1]).append("\" title=\"").append(xml(h[2]))
                            .append("\" body=\"").append(xml(h[3])).append("\"/>");
                }
                return sb.append("</helplist>").toString();
            }
        }
        return status(400, "Acción desconocida");
    }

    private synchronized String login(String number, String clientVersion) {
        if (number == null || !paid.contains(number)) {
            return status(521, "Suscripción expirada");
        }
        sessionCount++;
        Session s = new Session(number, "U" + sessionCount);
        s.selected.addAll(genres.keySet());
        for (String[] c : channels.values()) {
            if (!c[5].equals("1")) {
                s.channel = c[2];
            }
        }
        String sid = Long.toHexString(System.nanoTime()) + sessionCount;
        sessions.put(sid, s);
        String reply = status(200, "OK") + "<login sid=\"" + sid + "\" uid=\"" + s.uid + "\" idletime=\""
                + idleMinutes + "\" offtime=\"" + offMinutes + "\"/>";
        if (version != null && !version.equals(clientVersion)) {
            reply += "<UpdateAppURL url=\"" + base + "update/" + version + ".jad\" required=\""
                    + (updateRequired ? 1 : 0) + "\"/>";
        }
        return reply;
    }

    /** Up to max tracks of the session's channel, going on where its last playlist ended. */
    private String playlist(Session s, int max) {
        String[] c = channels.get(s.channel);
        boolean isChannel = c[5].equals("1");
        Set<String> wanted = isChannel ? new HashSet<String>(Arrays.asList(c[7].split(","))) : s.selected;
        List<String[]> pool = new ArrayList<String[]>();
        for (String[] t : tracks) {
            if (wanted.contains(t[5])) {
                pool.add(t);
            }
        }
        if (pool.isEmpty()) {
            return status(510, "No hay canciones para esta estación");
        }
        Integer start = s.positions.get(c[2]);
        int from = start == null ? 0 : start.intValue();
        int count = Math.min(max, pool.size());
        s.positions.put(c[2], Integer.valueOf((from + count) % pool.size()));
        StringBuilder sb = new StringBuilder(status(200, "OK"));
        sb.append("<playlist count=\"").append(count).append("\" ach=\"").append(isChannel ? 1 : 0)
                .append("\" playname=\"").append(xml(c[3])).append("\" playid=\"").append(c[2]).append("\">");
        for (int i = 0; i < count; i++) {
            String[] t = pool.get((from + i) % pool.size());
            int seconds = Integer.parseInt(t[6]);
            String rating = s.ratings.get(t[1]);
            sb.append("<track trackid=\"").append(t[1]).append("\" title=\"").append(xml(t[2]))
                    .append("\" artist=\"").append(xml(t[3])).append("\" album=\"").append(xml(t[4]))
                    .append("\" album_url=\"\" fileurl=\"")
                    .append(trackFiles.getOrDefault(t[1], base + "track/" + t[1] + ".wav"))
                    .append("\" genreid=\"").append(t[5]).append("\" samplerate=\"8000\" filesize=\"")
                    .append(44 + seconds * 8000).append("\" userrating=\"").append(rating == null ? "0" : rating)
                    .append("\" duration=\"").append(seconds * 1000).append("\" rateable=\"").append(t[7])
                    .append("\" skipdelay=\"").append(t[8]).append("\"/>");
        }
        return sb.append("</playlist>").toString();
    }

    private static String status(int code, String message) {
        return "<status code=\"" + code + "\" message=\"" + xml(message) + "\"/>";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("\"", "&#x22;").replace("<", "&#x3c;").replace(">", "&#x3e;");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    /** A mono 8-bit 8 kHz WAV holding a tone of the given length. */
    private static byte[] wav(int seconds, int hertz) throws IOException {
        int samples = seconds * 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.write("RIFF".getBytes("US-ASCII"));
        le(out, 36 + samples, 4);
        out.write("WAVEfmt ".getBytes("US-ASCII"));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write("data".getBytes("US-ASCII"));
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hertz * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
