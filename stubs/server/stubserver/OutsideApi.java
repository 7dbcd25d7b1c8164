// Stand-in for the outside services the app calls (not the real ones): the Razorpay IFSC lookup, Google Drive's
// resumable upload, YouTube thumbnails, watch pages and stream bytes, the Play store listing page and Facebook
// profile pictures. Routed by Host header; each handler works from a small table or from in-memory state.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OutsideApi {
    private OutsideApi() { }

    /** Stream formats the watch page offers: {itag, height}; all served from media/outside/sample.mp4. */
    private static final int[][] STREAMS = {{18, 360}, {22, 720}};

    public static void register(Map<String, Handler> byHost) {
        byHost.put("ifsc.razorpay.com", OutsideApi::ifsc);
        byHost.put("www.googleapis.com", OutsideApi::drive);
        byHost.put("img.youtube.com", OutsideApi::thumbnail);
        byHost.put("www.youtube.com", OutsideApi::youtube);
        byHost.put("play.google.com", OutsideApi::playStore);
        byHost.put("graph.facebook.com", OutsideApi::facebookPicture);
    }

    // ---------------------------------------------------------------- ifsc.razorpay.com

    /** GET /<IFSC>: the branch row from ifsc.json, or 404 "Not Found". */
    static Object ifsc(Req req, Store store) throws Exception {
        String code = req.path.substring(1).toUpperCase();
        JSONObject row = "GET".equals(req.method) ? store.find("ifsc", "IFSC", code) : null;
        if (row == null) return Reply.text(404, "Not Found");
        return row;
    }

    // ---------------------------------------------------------------- www.googleapis.com (Drive resumable upload)

    /** One resumable upload session: metadata from the POST, bytes received so far. */
    private static final class Session {
        JSONObject meta;
        String mimeType;
        long total = -1;                       // from X-Upload-Content-Length or a Content-Range "/total"
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    private static final Map<String, Session> sessions = new LinkedHashMap<>();
    private static final Map<String, JSONObject> driveFiles = new LinkedHashMap<>();
    private static final Map<String, byte[]> driveBytes = new LinkedHashMap<>();

    /** Metadata of the files uploaded so far (id -> {kind,id,name,mimeType,parents,size}). */
    public static synchronized Map<String, JSONObject> driveFiles() { return new LinkedHashMap<>(driveFiles); }

    /** The bytes of an uploaded file, or null. */
    public static synchronized byte[] driveFileBytes(String id) { return driveBytes.get(id); }

    /** Set by a test: streams come whole (200) even when a Range is asked for, as some servers send them. */
    public static volatile boolean wholeStreams;

    /** Forgets every upload session and uploaded file, and serves streams by range again. */
    public static synchronized void reset() {
        wholeStreams = false;
        sessions.clear();
        driveFiles.clear();
        driveBytes.clear();
    }

    static Object drive(Req req, Store store) throws Exception {
        // Only the upload path is served, so Drive paths such as /drive/v3/files for listing or
        // reading metadata get 404 here although the real API answers them.
        if (!req.path.equals("/upload/drive/v3/files")) return driveError(404, "notFound", "Not Found");
        String auth = req.headers.getOrDefault("authorization", "");
        // Any bearer token that is non-empty and not the text "null" is accepted here, whereas the
        // Drive API checks the token and answers 401 when it is invalid or expired.
        if (!auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty() || auth.substring(7).trim().equals("null")) {
            return driveError(401, "authError", "Request is missing required authentication credential.");
        }
        // Drive also accepts uploadType=media and uploadType=multipart, but this stub rejects both
        // with 400 and handles only resumable sessions.
        if (!"resumable".equals(req.param("uploadType"))) return driveError(400, "badRequest", "Unsupported uploadType.");
        String uploadId = req.param("upload_id");
        synchronized (OutsideApi.class) {
            if (uploadId == null) {
                if (!"POST".equals(req.method)) return driveError(405, "badRequest", "Method not allowed.");
                return startSession(req);
            }
            Session s = sessions.get(uploadId);
            if (s == null) return driveError(404, "notFound", "Upload session not found: " + uploadId);
            if (!"PUT".equals(req.method) && !"POST".equals(req.method)) return driveError(405, "badRequest", "Method not allowed.");
            return putBytes(uploadId, s, req);
        }
    }

    private static Object startSession(Req req) throws Exception {
        Session s = new Session();
        String body = new String(req.body, StandardCharsets.UTF_8).trim();
        try {
            s.meta = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (Exception e) {
            return driveError(400, "parseError", "Parse Error");
        }
        s.mimeType = req.headers.getOrDefault("x-upload-content-type", s.meta.optString("mimeType", "application/octet-stream"));
        String len = req.headers.get("x-upload-content-length");
        if (len != null) {
            try { s.total = Long.parseLong(len.trim()); } catch (NumberFormatException e) {
                return driveError(400, "badRequest", "Invalid X-Upload-Content-Length.");
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, s);
        Reply r = new Reply(200, "text/plain;charset=utf-8", new byte[0]);
        r.headers.put("Location", "https://" + req.headers.getOrDefault("host", req.host)
                + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
        return r;
    }

    /** A PUT with bytes (the whole file, or a "Content-Range: bytes a-b/total" chunk) or a status query (range "*"). */
    private static Object putBytes(String uploadId, Session s, Req req) throws Exception {
        String range = req.headers.get("content-range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes\\s+(\\*|(\\d+)-(\\d+))/(\\*|\\d+)").matcher(range.trim());
            if (!m.matches()) return driveError(400, "badRequest", "Invalid Content-Range: " + range);
            if (!m.group(4).equals("*")) s.total = Long.parseLong(m.group(4));
            if (m.group(1).equals("*")) {
                if (req.body.length > 0) return driveError(400, "badRequest", "Content-Range */n with a body.");
            } else {
                long from = Long.parseLong(m.group(2)), to = Long.parseLong(m.group(3));
                if (from > s.bytes.size()) return resumeIncomplete(s);          // gap: tell the client where to resume
                if (to - from + 1 != req.body.length) return driveError(400, "badRequest", "Content-Range does not match the body length.");
                truncate(s, from);
                s.bytes.write(req.body, 0, req.body.length);
            }
        } else {
            truncate(s, 0);
            s.bytes.write(req.body, 0, req.body.length);
            if (s.total < 0) s.total = req.body.length;
        }
        if (s.total >= 0 && s.bytes.size() > s.total) return driveError(400, "badRequest", "More bytes than the declared length.");
        if (s.total < 0 || s.bytes.size() < s.total) return resumeIncomplete(s);

        sessions.remove(uploadId);
        String fileId = "1" + UUID.randomUUID().toString().replace("-", "").substring(0, 32);
        JSONObject file = new JSONObject();
        file.put("kind", "drive#file");
        file.put("id", fileId);
        file.put("name", s.meta.optString("name", "Untitled"));
        file.put("mimeType", s.mimeType);
        driveFiles.put(fileId, new JSONObject(file.toString())
                .put("parents", s.meta.optJSONArray("parents") == null ? new JSONArray() : s.meta.optJSONArray("parents"))
                .put("size", String.valueOf(s.bytes.size())));
        driveBytes.put(fileId, s.bytes.toByteArray());
        return file;
    }

    private static void truncate(Session s, long length) {
        if (length >= s.bytes.size()) return;
        byte[] keep = Arrays.copyOf(s.bytes.toByteArray(), (int) length);
        s.bytes.reset();
        s.bytes.write(keep, 0, keep.length);
    }

    /** 308 with the Range received so far (no Range header when nothing has arrived). */
    private static Reply resumeIncomplete(Session s) {
        Reply r = new Reply(308, "text/plain;charset=utf-8", new byte[0]);
        if (s.bytes.size() > 0) r.headers.put("Range", "bytes=0-" + (s.bytes.size() - 1));
        return r;
    }

    private static Reply driveError(int code, String reason, String message) throws Exception {
        JSONObject err = new JSONObject()
                .put("code", code)
                .put("message", message)
                .put("errors", new JSONArray().put(new JSONObject().put("domain", "global").put("reason", reason).put("message", message)));
        return new Reply(code, "application/json; charset=UTF-8",
                new JSONObject().put("error", err).toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- img.youtube.com

    private static final Pattern THUMB = Pattern.compile("/vi/([^/]+)/(0|1|2|3|default|mqdefault|hqdefault|sddefault)\\.jpg");

    /** GET /vi/<videoId>/0.jpg: a solid-colour JPEG whose colour comes from the video id. */
    static Object thumbnail(Req req, Store store) throws Exception {
        Matcher m = THUMB.matcher(req.path);
        if (!m.matches()) return Reply.text(404, "Not Found");
        // The image is one flat colour rather than a frame of the video, and mqdefault comes back
        // at 120x90 and sddefault at 480x360, while YouTube serves those names at 320x180 and
        // 640x480.
        boolean big = m.group(2).equals("0") || m.group(2).equals("hqdefault") || m.group(2).equals("sddefault");
        return jpeg(m.group(1), big ? 480 : 120, big ? 360 : 90);
    }

    // ---------------------------------------------------------------- www.youtube.com

    /** GET /watch?v=<id>: a watch page with the stream list; GET /stream/<id>/<itag>.mp4: the stream bytes. */
    static Object youtube(Req req, Store store) throws Exception {
        if (req.path.equals("/watch")) {
            String id = req.param("v", "");
            JSONObject video = video(store, id);
            if (video == null) return new Reply(404, "text/html;charset=utf-8",
                    "<html><head><title>YouTube</title></head><body>This video isn't available anymore</body></html>"
                            .getBytes(StandardCharsets.UTF_8));
            String title = video.optString("title", video.optString("topic_name", "Video " + id));
            JSONArray streams = new JSONArray();
            // Stream URLs point back at this host under /stream/, and the list is embedded in a
            // script element with id stub-streams; YouTube's own watch pages carry neither of
            // these.
            String base = "https://" + req.headers.getOrDefault("host", req.host) + "/stream/" + id + "/";
            for (int[] f : STREAMS) {
                streams.put(new JSONObject().put("itag", f[0]).put("ext", "mp4").put("height", f[1]).put("url", base + f[0] + ".mp4"));
            }
            JSONObject data = new JSONObject().put("videoId", id).put("title", title).put("streams", streams);
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + " - YouTube</title></head>\n"
                    + "<body><h1>" + html(title) + "</h1>\n"
                    + "<script id=\"stub-streams\" type=\"application/json\">" + data.toString().replace("</", "<\\/") + "</script>\n"
                    + "</body></html>\n";
        }
        Matcher m = Pattern.compile("/stream/([^/]+)/(\\d+)\\.mp4").matcher(req.path);
        if (m.matches() && video(store, m.group(1)) != null && offered(Integer.parseInt(m.group(2)))) {
            // Every offered itag returns the same sample file whatever height the list gives it,
            // unlike real streams, which differ in resolution.
            byte[] all = Files.readAllBytes(store.media("outside/sample.mp4").toPath());
            return wholeStreams ? new Reply(200, "video/mp4", all) : ranged(req, all, "video/mp4");
        }
        return Reply.text(404, "Not Found");
    }

    private static boolean offered(int itag) {
        for (int[] f : STREAMS) if (f[0] == itag) return true;
        return false;
    }

    /** The backend's video row whose YouTube id is id (the backend names that column differently in places). */
    static JSONObject video(Store store, String id) {
        if (id == null || id.isEmpty()) return null;
        for (String key : new String[]{"video_url", "videoid", "video_id", "youtube_id"}) {
            JSONObject row = store.find("videos", key, id);
            if (row != null) return row;
        }
        return null;
    }

    /** The whole body, or the part a "Range: bytes=a-[b]" header asks for (206), or 416. */
    private static Reply ranged(Req req, byte[] all, String type) {
        String range = req.headers.get("range");
        Reply r;
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) {
            r = new Reply(200, type, all);
        } else {
            long from = Long.parseLong(m.group(1));
            long to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Long.parseLong(m.group(2)), all.length - 1);
            if (from >= all.length || from > to) {
                r = new Reply(416, "text/plain", new byte[0]);
                r.headers.put("Content-Range", "bytes */" + all.length);
                return r;
            }
            r = new Reply(206, type, Arrays.copyOfRange(all, (int) from, (int) to + 1));
            r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        r.headers.put("Accept-Ranges", "bytes");
        return r;
    }

    // ---------------------------------------------------------------- play.google.com

    /** GET /store/apps/details?id=<package>: a listing page whose "Current Version" row ends in the version. */
    static Object playStore(Req req, Store store) throws Exception {
        JSONObject app = req.path.equals("/store/apps/details") ? store.find("store_page", "package", req.param("id", "")) : null;
        if (app == null) return new Reply(404, "text/html;charset=utf-8",
                "<html><body>We're sorry, the requested URL was not found on this server.</body></html>".getBytes(StandardCharsets.UTF_8));
        return "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"><title>" + html(app.optString("title"))
                + " - Apps on Google Play</title></head><body>\n"
                + "<h1>" + html(app.optString("title")) + "</h1>\n"
                + "<div class=\"additional-info\">\n"
                + "  <div class=\"info\"><div class=\"label\">Updated</div><span class=\"value\"><span>" + html(app.optString("updated")) + "</span></span></div>\n"
                + "  <div class=\"info\"><div class=\"label\">Current Version</div><span class=\"value\"><span>" + html(app.optString("version")) + "</span></span></div>\n"
                + "</div>\n</body></html>\n";
    }

    // ---------------------------------------------------------------- graph.facebook.com

    /** GET /<id>/picture?type=small|normal|large|square: a solid-colour JPEG for a numeric user id. */
    static Object facebookPicture(Req req, Store store) throws Exception {
        Matcher m = Pattern.compile("/(?:v\\d+\\.\\d+/)?(\\d+)/picture").matcher(req.path);
        if (!m.matches()) {
            JSONObject err = new JSONObject().put("error", new JSONObject()
                    .put("message", "(#803) Some of the aliases you requested do not exist").put("type", "OAuthException").put("code", 803));
            return new Reply(404, "application/json; charset=UTF-8", err.toString().getBytes(StandardCharsets.UTF_8));
        }
        String type = req.param("type", "normal");
        int size = type.equals("large") ? 200 : type.equals("normal") ? 100 : 50;
        byte[] img = jpeg(m.group(1), size, size);
        // The Graph API picture edge normally answers with a redirect to the image unless
        // redirect=false is passed, but this stub sends the JPEG bytes directly with 200.
        return new Reply(200, "image/jpeg", img);
    }

    // ---------------------------------------------------------------- helpers

    /** A w x h JPEG of one colour picked from the key's hash. */
    static byte[] jpeg(String key, int w, int h) throws Exception {
        int hue = Math.floorMod(key.hashCode(), 360);
        int rgb = java.awt.Color.HSBtoRGB(hue / 360f, 0.55f, 0.85f) & 0xFFFFFF;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
