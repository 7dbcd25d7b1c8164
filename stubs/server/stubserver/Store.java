// Stand-in for the app's backend (not the real server): the in-memory database, one JSON array per table,
// loaded from stubs/data/*.json (system property stub.data). Writes stay in memory.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private final File dir;
    private final Map<String, JSONArray> tables = new LinkedHashMap<>();

    public Store() {
        this(new File(System.getProperty("stub.data", "stubs/data")));
    }

    public Store(File dir) {
        this.dir = dir;
        reload();
    }

    public File dir() { return dir; }

    /** Reads every table again from the data files. */
    public synchronized void reload() {
        tables.clear();
        File[] fs = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (fs == null) return;
        for (File f : fs) {
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                tables.put(f.getName().substring(0, f.getName().length() - 5), new JSONArray(text));
            } catch (Exception e) {
                throw new RuntimeException("bad data file " + f + ": " + e.getMessage(), e);
            }
        }
    }

    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    public synchronized List<JSONObject> rows(String table) {
        JSONArray a = table(table);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) out.add(o);
        }
        return out;
    }

    public synchronized JSONObject find(String table, String key, String value) {
        for (JSONObject o : rows(table)) if (same(o, key, value)) return o;
        return null;
    }

    public synchronized List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows(table)) if (same(o, key, value)) out.add(o);
        return out;
    }

    public synchronized String nextId(String table, String idKey) {
        long max = 0;
        for (JSONObject o : rows(table)) {
            try { max = Math.max(max, Long.parseLong(o.optString(idKey, "0").trim())); } catch (NumberFormatException ignored) { }
        }
        return String.valueOf(max + 1);
    }

    public synchronized void insert(String table, JSONObject row) {
        table(table).put(row);
    }

    public synchronized int delete(String table, String key, String value) {
        JSONArray a = table(table);
        int n = 0;
        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && same(o, key, value)) { a.remove(i); n++; }
        }
        return n;
    }

    /** A file under the data folder's media/ directory (not checked for existence). */
    public File media(String relPath) {
        return new File(new File(dir, "media"), relPath);
    }

    private static boolean same(JSONObject o, String key, String value) {
        if (!o.has(key) || o.isNull(key)) return value == null;
        return value != null && String.valueOf(o.opt(key)).equals(value);
    }
}
