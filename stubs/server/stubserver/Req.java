// Stand-in for the app's backend (not the real server): one parsed HTTP request
// (query, url-encoded form and multipart parts merged into params; file parts kept apart).
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
    public String method, host, path, endpoint, query;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    public byte[] body = new byte[0];
    public final Map<String, String> headers = new LinkedHashMap<>();

    public String param(String k) { return params.get(k); }

    public String param(String k, String def) {
        String v = params.get(k);
        return v == null ? def : v;
    }

    public int intParam(String k, int def) {
        try { return Integer.parseInt(params.get(k).trim()); } catch (Exception e) { return def; }
    }

    @Override public String toString() {
        return method + " " + host + path + (query == null ? "" : "?" + query) + " " + params + " files=" + fileNames;
    }

    /** Builds a Req from the raw parts (called by StubServer). */
    static Req parse(String method, String host, String path, String query, Map<String, String> headers, byte[] body) {
        Req r = new Req();
        r.method = method;
        r.host = host;
        r.path = path == null ? "/" : path;
        r.query = query;
        r.body = body == null ? new byte[0] : body;
        r.headers.putAll(headers);
        String p = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        int slash = p.indexOf('/');
        r.endpoint = slash < 0 ? p : p.substring(0, slash);
        parseForm(query, r.params);
        String ct = headers.getOrDefault("content-type", "").toLowerCase();
        if (ct.startsWith("multipart/")) {
            parseMultipart(r, headers.get("content-type"));
        } else if (r.body.length > 0 && (ct.isEmpty() || ct.contains("x-www-form-urlencoded"))) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (Exception e) { return s; }
    }

    private static void parseMultipart(Req r, String contentType) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] b = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;   // closing delimiter
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            int dataEnd = next;
            if (dataEnd >= 2 && b[dataEnd - 2] == '\r' && b[dataEnd - 1] == '\n') dataEnd -= 2;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(b, headEnd + 4, data, 0, data.length);
            String name = headerAttr(head, "name");
            String fileName = headerAttr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, data);
                    r.fileNames.put(name, fileName);
                } else {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(attr + "=")) {
                    String v = piece.substring(attr.length() + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    Map<String, String> unmodifiableParams() { return Collections.unmodifiableMap(params); }
}
