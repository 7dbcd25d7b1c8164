// Stand-in for the app's backend (not the real server): the app's own endpoints (sign-in, registration, profile,
// states/districts/blocks, subjects and topics, sources, activities, sliders, quick view, search, books, know-more,
// plans, FCM token, video registration) and /media/ files. Every reply is computed from the Store tables.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AppApi {
    private AppApi() { }

    public static void register(Map<String, Handler> m) {
        m.put("check_user", (r, s) -> checkUser(s, s.find("users", "contact", r.param("contact", "").trim())));
        m.put("check_user_email", AppApi::checkUserEmail);
        m.put("registration_submit", AppApi::registration);
        m.put("update_user", AppApi::updateUser);
        m.put("insert_fcm", AppApi::insertFcm);
        m.put("state_list", (r, s) -> new JSONObject().put("states", pick(s.rows("states"), "state_id", "state_name")));
        m.put("district_list", (r, s) -> new JSONObject().put("districts",
                pick(s.where("districts", "state_id", r.param("state_id", "")), "district_id", "district_name")));
        m.put("block_list", (r, s) -> new JSONObject().put("blocks",
                pick(s.where("blocks", "district_id", r.param("district_id", "")), "block_id", "block_name")));
        m.put("classes_subjects", AppApi::classesSubjects);
        m.put("subsource_subjects", AppApi::subsourceSubjects);
        m.put("subsource_chapters", AppApi::subsourceChapters);
        m.put("source_list", AppApi::sourceList);
        m.put("activity_list", AppApi::activityList);
        m.put("slider_list", AppApi::sliderList);
        m.put("know_more", AppApi::knowMore);
        m.put("subscription_details", AppApi::plans);
        m.put("state_language", AppApi::stateLanguage);
        m.put("quick_list", AppApi::quickList);
        m.put("quick_list_language", AppApi::quickList);
        m.put("search_videos", AppApi::searchVideos);
        m.put("booklist_new", AppApi::bookList);
        m.put("booklist_new_search", AppApi::bookSearch);
        m.put("upload_video", AppApi::uploadVideo);
        m.put("media", AppApi::media);
    }

    // ---------- users ----------

    private static Object checkUserEmail(Req r, Store s) throws Exception {
        String email = r.param("email", "").trim();
        JSONObject found = null;
        for (JSONObject u : s.rows("users")) {
            if (!email.isEmpty() && u.optString("email").trim().equalsIgnoreCase(email)) { found = u; break; }
        }
        return checkUser(s, found);
    }

    /** {"user_status":[user] or [], "state_list":[{state_id,state_name}]} */
    private static JSONObject checkUser(Store s, JSONObject user) throws Exception {
        JSONArray status = new JSONArray();
        if (user != null) {
            JSONObject u = new JSONObject();
            for (String k : new String[]{"user_id", "name", "contact", "email", "user_image", "gender", "role_id",
                    "birth_year", "state", "teaching_in", "class_id", "p_status", "district_id", "block_id",
                    "district_name", "block_name"}) {
                u.put(k, user.optString(k, ""));
            }
            // the app does getInt on these; never send an empty or null value
            for (String k : new String[]{"state", "teaching_in", "p_status", "district_id", "block_id"}) {
                if (u.optString(k).isEmpty()) u.put(k, "0");
            }
            status.put(u);
        }
        return new JSONObject().put("user_status", status)
                .put("state_list", pick(s.rows("states"), "state_id", "state_name"));
    }

    private static Object registration(Req r, Store s) throws Exception {
        String contact = r.param("contact", "").trim();
        String email = r.param("email", "").trim();
        for (JSONObject u : s.rows("users")) {
            boolean sameContact = !contact.isEmpty() && contact.equals(u.optString("contact").trim());
            boolean sameEmail = !email.isEmpty() && email.equalsIgnoreCase(u.optString("email").trim());
            if (sameContact || sameEmail) {
                return new JSONObject().put("status", "Failed")
                        .put("message", sameContact ? "Mobile number already registered" : "Email already registered")
                        .put("user_id", u.optString("user_id"));
            }
        }
        String id = s.nextId("users", "user_id");
        String districtId = r.param("district_id", "0");
        String blockId = r.param("block_id", "0");
        JSONObject district = s.find("districts", "district_id", districtId);
        JSONObject block = s.find("blocks", "block_id", blockId);
        JSONObject u = new JSONObject()
                .put("user_id", id)
                .put("name", r.param("name", ""))
                .put("contact", contact)
                .put("email", email)
                .put("user_image", saveUserImage(r, s, id, "path"))
                .put("gender", r.param("gender", "0"))
                .put("role_id", r.param("role_id", "0"))
                .put("birth_year", r.param("birth_year", "0000"))
                .put("state", r.param("state_id", "0"))
                .put("teaching_in", r.param("teaching_in", "0"))
                .put("class_id", r.param("class_id", "0"))
                .put("p_status", "0")
                .put("district_id", district == null ? "0" : districtId)
                .put("block_id", block == null ? "0" : blockId)
                .put("district_name", district == null ? "" : district.optString("district_name"))
                .put("block_name", block == null ? "" : block.optString("block_name"))
                .put("fcm_token", "");
        s.insert("users", u);
        return new JSONObject().put("status", "Success").put("message", "Registered successfully").put("user_id", id);
    }

    private static Object updateUser(Req r, Store s) throws Exception {
        String id = r.param("user_id", "");
        JSONObject u = s.find("users", "user_id", id);
        if (u == null) return new JSONObject().put("status", "Failed").put("message", "User not found");
        synchronized (s) {
            for (String k : new String[]{"name", "email", "gender", "birth_year", "class_id", "password"}) {
                String v = r.param(k);
                if (v != null) u.put(k, v);
            }
            u.put("user_image", saveUserImage(r, s, id, u.optString("user_image", "path")));
            String by = u.optString("birth_year");
            u.put("p_status", by.isEmpty() || by.equals("0000") ? "0" : "1");
        }
        return new JSONObject().put("status", "Success").put("message", "Profile updated");
    }

    /** Keeps an uploaded user_image file part (in memory) and returns its media path, else the old value. */
    private static String saveUserImage(Req r, Store s, String userId, String old) throws Exception {
        byte[] img = r.files.get("user_image");
        if (img == null || img.length == 0 || !"1".equals(r.param("img_status", "1"))) return old;
        String path = "images/" + userId + ".jpg";
        s.delete("uploads", "path", path);
        s.insert("uploads", new JSONObject().put("path", path).put("data", Base64.getEncoder().encodeToString(img)));
        return path;
    }

    private static Object insertFcm(Req r, Store s) throws Exception {
        JSONObject u = s.find("users", "user_id", r.param("user_id", ""));
        if (u == null) return new JSONObject().put("status", "Failed").put("message", "User not found");
        synchronized (s) { u.put("fcm_token", r.param("token_id", "")); }
        return new JSONObject().put("status", "Success").put("message", "Token saved");
    }

    // ---------- subjects, topics, sources ----------

    /** subject_id 0: the class's subjects; else the subject's topics with its videos and books. */
    private static Object classesSubjects(Req r, Store s) throws Exception {
        String state = r.param("state_id", "0");
        String cls = r.param("class_id", "0");
        String subject = r.param("subject_id", "0");
        JSONArray inState = new JSONArray();
        JSONArray all = new JSONArray();
        for (JSONObject sub : s.where("subjects", "class_id", cls)) {
            JSONObject o = subjectJson(sub);
            all.put(o);
            JSONObject c = s.find("classes", "class_id", cls);
            if (c != null && (c.optString("state_id").equals(state) || c.optString("state_id").equals("0"))) inState.put(o);
        }
        JSONObject out = new JSONObject().put("subject_list", inState).put("subject_list_total", all);
        out.put("topic_list", topicList(s, cls, subject));
        List<JSONObject> vids = new ArrayList<>();
        List<JSONObject> vidsAll = new ArrayList<>();
        for (JSONObject v : approvedVideos(s)) {
            if (!v.optString("class_id").equals(cls) || !v.optString("subject_id").equals(subject)) continue;
            vidsAll.add(v);
            if (v.optString("state_id").equals(state)) vids.add(v);
        }
        out.put("video_list", videoArray(s, vids)).put("video_list_total", videoArray(s, vidsAll));
        List<JSONObject> books = new ArrayList<>();
        List<JSONObject> booksAll = new ArrayList<>();
        for (JSONObject b : s.rows("books")) {
            if (!b.optString("class_id").equals(cls) || !b.optString("subject_id").equals(subject)) continue;
            booksAll.add(b);
            if (b.optString("state_id").equals(state)) books.add(b);
        }
        return out.put("book_list", bookArray(s, books)).put("book_list_total", bookArray(s, booksAll));
    }

    /** Subjects of the class that have approved videos or books from this sub-source. */
    private static Object subsourceSubjects(Req r, Store s) throws Exception {
        String src = r.param("subsource_id", "0");
        String cls = r.param("class_id", "0");
        Set<String> ids = new HashSet<>();
        for (JSONObject v : approvedVideos(s)) {
            if (v.optString("subsource_id").equals(src) && v.optString("class_id").equals(cls)) ids.add(v.optString("subject_id"));
        }
        for (JSONObject b : s.rows("books")) {
            if (b.optString("subsource_id").equals(src) && b.optString("class_id").equals(cls)) ids.add(b.optString("subject_id"));
        }
        JSONArray list = new JSONArray();
        for (JSONObject sub : s.where("subjects", "class_id", cls)) {
            if (ids.contains(sub.optString("subject_id"))) list.put(subjectJson(sub));
        }
        return new JSONObject().put("subject_list", list).put("subject_list_total", list);
    }

    /** Topics of the subject with the sub-source's videos and books (same shape as classes_subjects). */
    private static Object subsourceChapters(Req r, Store s) throws Exception {
        String src = r.param("subsource_id", "0");
        String cls = r.param("class_id", "0");
        String subject = r.param("subject_id", "0");
        List<JSONObject> vids = new ArrayList<>();
        for (JSONObject v : approvedVideos(s)) {
            if (v.optString("subsource_id").equals(src) && v.optString("class_id").equals(cls)
                    && v.optString("subject_id").equals(subject)) vids.add(v);
        }
        List<JSONObject> books = new ArrayList<>();
        for (JSONObject b : s.rows("books")) {
            if (b.optString("subsource_id").equals(src) && b.optString("class_id").equals(cls)
                    && b.optString("subject_id").equals(subject)) books.add(b);
        }
        JSONArray va = videoArray(s, vids);
        JSONArray ba = bookArray(s, books);
        return new JSONObject().put("topic_list", topicList(s, cls, subject))
                .put("video_list", va).put("video_list_total", va).put("book_list", ba).put("book_list_total", ba);
    }

    private static Object sourceList(Req r, Store s) throws Exception {
        JSONArray sources = new JSONArray();
        for (JSONObject o : s.rows("sources")) {
            sources.put(new JSONObject().put("source_id", num(o.optString("source_id"))).put("source_name", o.optString("source_name")));
        }
        JSONArray subs = new JSONArray();
        for (JSONObject o : s.rows("subsources")) {
            subs.put(new JSONObject().put("sub_source_id", num(o.optString("sub_source_id")))
                    .put("sub_source_name", o.optString("sub_source_name")).put("source_id", num(o.optString("source_id"))));
        }
        return new JSONObject().put("sources", sources).put("sub_sources", subs);
    }

    /** source_id 0: the state's own activities (state_id given or "0" = every state); else the source's. */
    private static Object activityList(Req r, Store s) throws Exception {
        String src = r.param("source_id", "0");
        String state = r.param("state_id", "0");
        JSONArray list = new JSONArray();
        for (JSONObject a : s.where("activities", "source_id", src)) {
            String st = a.optString("state_id", "0");
            if (src.equals("0") && !st.equals("0") && !st.equals(state)) continue;
            list.put(new JSONObject().put("activity_id", num(a.optString("activity_id"))).put("activity_name", a.optString("activity_name")));
        }
        return new JSONObject().put("activities", list);
    }

    /** most_viewed: the state's approved videos by views; uploaded_videos: the user's uploads; sliders of the state. */
    private static Object sliderList(Req r, Store s) throws Exception {
        String user = r.param("user_id", "");
        String state = r.param("state_id", "0");
        List<JSONObject> vids = new ArrayList<>();
        for (JSONObject v : approvedVideos(s)) if (v.optString("state_id").equals(state)) vids.add(v);
        vids.sort((a, b) -> Integer.compare(num(b.optString("views")), num(a.optString("views"))));
        JSONArray most = new JSONArray();
        for (JSONObject v : vids.subList(0, Math.min(5, vids.size()))) {
            JSONObject u = s.find("users", "user_id", v.optString("uploaded_by_id"));
            most.put(new JSONObject()
                    .put("views", v.optString("views", "0"))
                    .put("topic_name", v.optString("title"))
                    .put("description", v.optString("description"))
                    .put("created_by_id", v.optString("uploaded_by_id"))
                    .put("user_name", u == null ? "" : u.optString("name"))
                    .put("user_image", u == null ? "path" : u.optString("user_image", "path"))
                    .put("video_url", v.optString("video_url"))
                    .put("chapter_name", name(s, "topics", "topic_id", v.optString("topic_id"), "topic_name"))
                    .put("subject_name", name(s, "subjects", "subject_id", v.optString("subject_id"), "subject_name"))
                    .put("updated_on", v.optString("updated_on"))
                    .put("language_name", name(s, "languages", "language_id", v.optString("language_id"), "language_name")));
        }
        JSONArray uploaded = new JSONArray();
        for (JSONObject v : s.where("videos", "uploaded_by_id", user)) {
            uploaded.put(new JSONObject().put("video_id", v.optString("id")).put("views", num(v.optString("views"))));
        }
        JSONArray sliders = new JSONArray();
        for (JSONObject sl : s.rows("sliders")) {
            String st = sl.optString("state_id", "0");
            if (!st.equals("0") && !st.equals(state)) continue;
            sliders.put(new JSONObject()
                    .put("slider_id", sl.optString("slider_id"))
                    .put("slidertext", sl.optString("slidertext"))
                    .put("image", sl.optString("image"))
                    .put("is_clickable", sl.optBoolean("is_clickable"))
                    .put("slider_description", sl.optString("slider_description"))
                    .put("slider_link", sl.optString("slider_link"))
                    .put("is_link", sl.optBoolean("is_link"))
                    .put("slider_activity_id", sl.isNull("slider_activity_id") ? JSONObject.NULL : sl.optString("slider_activity_id")));
        }
        return new JSONObject().put("most_viewed", most).put("uploaded_videos", uploaded).put("sliders", sliders);
    }

    /** for_user 1 teachers, 2 students; "0" rows go to everyone. */
    private static Object knowMore(Req r, Store s) throws Exception {
        String forUser = r.param("for_user", "0");
        JSONArray list = new JSONArray();
        for (JSONObject k : s.rows("know_more")) {
            String f = k.optString("for_user", "0");
            if (!f.equals("0") && !f.equals(forUser)) continue;
            list.put(new JSONObject().put("title", k.optString("title")).put("detail", k.optString("detail"))
                    .put("description", k.optString("description"))
                    .put("link", k.isNull("link") ? JSONObject.NULL : k.optString("link")));
        }
        return new JSONObject().put("know_more_list", list);
    }

    private static Object plans(Req r, Store s) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject p : s.rows("plans")) {
            if (p.optString("active", "1").equals("0")) continue;
            list.put(new JSONObject().put("plan_id", num(p.optString("plan_id"))).put("title", p.optString("title"))
                    .put("price", p.optString("price")).put("is_discount", p.optString("is_discount"))
                    .put("discount_percent", p.optString("discount_percent")));
        }
        return new JSONObject().put("subscription_list", list);
    }

    /** Languages of the state (plus the all-state ones) and the subjects of the state's classes. */
    private static Object stateLanguage(Req r, Store s) throws Exception {
        String state = r.param("state_id", "0");
        JSONArray langs = new JSONArray();
        for (JSONObject l : s.rows("languages")) {
            String st = l.optString("state_id", "0");
            if (st.equals("0") || st.equals(state)) {
                langs.put(new JSONObject().put("language_id", num(l.optString("language_id"))).put("language_name", l.optString("language_name")));
            }
        }
        JSONArray subs = new JSONArray();
        for (JSONObject c : s.where("classes", "state_id", state)) {
            for (JSONObject sub : s.where("subjects", "class_id", c.optString("class_id"))) subs.put(subjectJson(sub));
        }
        return new JSONObject().put("language_list", langs).put("subject_list", subs);
    }

    // ---------- videos ----------

    /**
     * quick_list and quick_list_language: approved videos of the state (sub-source 0) or of the sub-source, for the class,
     * filtered by selected_language / selected_subject (comma lists, 0 = all), language_id (0 = all) and search_item.
     * The whole list is sent; the app pages it itself (20 a page).
     */
    private static Object quickList(Req r, Store s) throws Exception {
        String state = r.param("state_id", "0");
        String src = r.param("subsource_id", "0");
        String cls = r.param("class_id", "0");
        Set<String> langs = csv(r.param("selected_language"));
        String lang = r.param("language_id", "0");
        if (!lang.equals("0") && !lang.isEmpty()) langs.add(lang);
        Set<String> subs = csv(r.param("selected_subject"));
        String q = r.param("search_item", "").trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject v : approvedVideos(s)) {
            if (!inScope(v, state, src) || !sameOrAll(v, "class_id", cls)) continue;
            if (!langs.isEmpty() && !langs.contains(v.optString("language_id"))) continue;
            if (!subs.isEmpty() && !subs.contains(v.optString("subject_id"))) continue;
            if (!q.isEmpty() && !matches(s, v, q)) continue;
            JSONObject u = s.find("users", "user_id", v.optString("uploaded_by_id"));
            list.put(new JSONObject()
                    .put("class_name", name(s, "classes", "class_id", v.optString("class_id"), "class_name"))
                    .put("subject_name", name(s, "subjects", "subject_id", v.optString("subject_id"), "subject_name"))
                    .put("chapter_name", name(s, "topics", "topic_id", v.optString("topic_id"), "topic_name"))
                    .put("uploadedby_name", u == null ? "" : u.optString("name"))
                    .put("user_image", u == null ? "path" : u.optString("user_image", "path"))
                    .put("video_url", v.optString("video_url"))
                    .put("topic", v.optString("title"))
                    .put("description", v.optString("description"))
                    .put("views", v.optString("views", "0"))
                    .put("uploaded_on", v.optString("updated_on"))
                    .put("language_name", name(s, "languages", "language_id", v.optString("language_id"), "language_name"))
                    .put("state_name", name(s, "states", "state_id", v.optString("state_id"), "state_name")));
        }
        return new JSONObject().put("quickview", list);
    }

    /** Approved videos of the class and subject (state, or sub-source when not 0) matching search_item. */
    private static Object searchVideos(Req r, Store s) throws Exception {
        String state = r.param("state_id", "0");
        String src = r.param("subsource_id", "0");
        String cls = r.param("class_id", "0");
        String subject = r.param("subject_id", "0");
        String q = r.param("search_item", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : approvedVideos(s)) {
            if (!inScope(v, state, src) || !sameOrAll(v, "class_id", cls)) continue;
            if (!subject.equals("0") && !v.optString("subject_id").equals(subject)) continue;
            if (!q.isEmpty() && !matches(s, v, q)) continue;
            out.add(v);
        }
        return new JSONObject().put("video_list", videoArray(s, out));
    }

    /**
     * POST from UpdateService after the Drive upload: registers the video (status 0 = waiting for review, not yet
     * listed). Fields: title, description, subject_id, topic_id, language_id, class_id, user_id, drive_url,
     * request_id, state_id.
     */
    private static Object uploadVideo(Req r, Store s) throws Exception {
        String user = r.param("user_id", "");
        if (s.find("users", "user_id", user) == null) {
            return new JSONObject().put("status", "Failed").put("message", "User not found");
        }
        String id = s.nextId("videos", "id");
        s.insert("videos", new JSONObject()
                .put("id", id)
                .put("video_url", "")
                .put("title", r.param("title", ""))
                .put("description", r.param("description", ""))
                .put("topic_id", r.param("topic_id", "0"))
                .put("subject_id", r.param("subject_id", "0"))
                .put("class_id", r.param("class_id", "0"))
                .put("state_id", r.param("state_id", "0"))
                .put("language_id", r.param("language_id", "0"))
                .put("subsource_id", "0")
                .put("status_id", "0")
                .put("rating", "0")
                .put("uploaded_by_id", user)
                .put("updated_on", java.time.LocalDate.now().toString())
                .put("views", "0")
                .put("drive_url", r.param("drive_url", ""))
                .put("request_id", r.param("request_id", "0")));
        // A video made for a student's request marks that request uploaded.
        JSONObject request = s.find("video_requests", "request_id", r.param("request_id", ""));
        if (request != null) {
            request.put("status", "1").put("updated_on",
                    java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        return new JSONObject().put("status", "Success").put("message", "Video uploaded").put("video_id", id);
    }

    // ---------- books ----------

    /** subject_list of the class and the books of the state (or sub-source), all subjects when subject_id is 0. */
    private static Object bookList(Req r, Store s) throws Exception {
        String state = r.param("state_id", "0");
        String cls = r.param("class_id", "0");
        String src = r.param("subsource_id", "0");
        Set<String> subs = csv(r.param("subject_id"));
        JSONArray subjects = new JSONArray();
        for (JSONObject sub : s.where("subjects", "class_id", cls)) subjects.put(subjectJson(sub));
        List<JSONObject> books = new ArrayList<>();
        for (JSONObject b : s.rows("books")) {
            if (!inScope(b, state, src) || !sameOrAll(b, "class_id", cls)) continue;
            if (!subs.isEmpty() && !subs.contains(b.optString("subject_id"))) continue;
            books.add(b);
        }
        return new JSONObject().put("subject_list", subjects).put("books_list", bookArray(s, books));
    }

    /** Books of the state (or sub-source) and class, subject_id a comma list ("" or 0 = all), matching search_item. */
    private static Object bookSearch(Req r, Store s) throws Exception {
        String state = r.param("state_id", "0");
        String cls = r.param("class_id", "0");
        String src = r.param("subsource_id", "0");
        Set<String> subs = csv(r.param("subject_id"));
        String q = r.param("search_item", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> books = new ArrayList<>();
        for (JSONObject b : s.rows("books")) {
            if (!inScope(b, state, src) || !sameOrAll(b, "class_id", cls)) continue;
            if (!subs.isEmpty() && !subs.contains(b.optString("subject_id"))) continue;
            if (!q.isEmpty()) {
                String text = (b.optString("book_name") + " " + b.optString("chapter_name") + " "
                        + name(s, "subjects", "subject_id", b.optString("subject_id"), "subject_name")).toLowerCase(Locale.ROOT);
                if (!text.contains(q)) continue;
            }
            books.add(b);
        }
        return new JSONObject().put("books_list", bookArray(s, books));
    }

    // ---------- media ----------

    /** /media/<path>: an uploaded file (in memory) or a file under stubs/data/media. */
    private static Object media(Req r, Store s) throws Exception {
        String rel = Req.decode(r.path.replaceFirst("^/media/?", ""));
        if (rel.isEmpty() || rel.contains("..")) return Reply.text(404, "not found");
        JSONObject up = s.find("uploads", "path", rel);
        if (up != null) return Base64.getDecoder().decode(up.optString("data"));
        File f = s.media(rel);
        if (!f.isFile()) return Reply.text(404, "not found: " + rel);
        return Files.readAllBytes(f.toPath());
    }

    // ---------- helpers ----------

    private static List<JSONObject> approvedVideos(Store s) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : s.rows("videos")) if (v.optString("status_id").equals("1")) out.add(v);
        return out;
    }

    /** Sub-source 0 means the state's own content; any other value selects that sub-source's content. */
    private static boolean inScope(JSONObject row, String state, String src) {
        if (src == null || src.isEmpty() || src.equals("0")) {
            return row.optString("subsource_id", "0").equals("0") && row.optString("state_id").equals(state);
        }
        return row.optString("subsource_id").equals(src);
    }

    private static boolean sameOrAll(JSONObject row, String key, String value) {
        return value == null || value.isEmpty() || value.equals("0") || row.optString(key).equals(value);
    }

    private static boolean matches(Store s, JSONObject v, String q) {
        String text = (v.optString("title") + " " + v.optString("description") + " "
                + name(s, "topics", "topic_id", v.optString("topic_id"), "topic_name") + " "
                + name(s, "subjects", "subject_id", v.optString("subject_id"), "subject_name")).toLowerCase(Locale.ROOT);
        return text.contains(q);
    }

    private static JSONArray topicList(Store s, String cls, String subject) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : s.where("topics", "subject_id", subject)) {
            if (!t.optString("class_id", cls).equals(cls)) continue;
            out.put(new JSONObject().put("topic_id", num(t.optString("topic_id"))).put("topic_name", t.optString("topic_name")));
        }
        return out;
    }

    /** The 14 video keys TopicList and its adapters read ("video_id" is the YouTube id). */
    private static JSONArray videoArray(Store s, List<JSONObject> vids) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject v : vids) {
            JSONObject u = s.find("users", "user_id", v.optString("uploaded_by_id"));
            out.put(new JSONObject()
                    .put("title", v.optString("title"))
                    .put("description", v.optString("description"))
                    .put("video_id", v.optString("video_url"))
                    .put("recorded_language", name(s, "languages", "language_id", v.optString("language_id"), "language_name"))
                    .put("topic_id", v.optString("topic_id"))
                    .put("status_id", v.optString("status_id"))
                    .put("rating", v.optString("rating", "0"))
                    .put("subject_name", name(s, "subjects", "subject_id", v.optString("subject_id"), "subject_name"))
                    .put("topic_name", name(s, "topics", "topic_id", v.optString("topic_id"), "topic_name"))
                    .put("class_name", name(s, "classes", "class_id", v.optString("class_id"), "class_name"))
                    .put("uploaded_by", u == null ? "" : u.optString("name"))
                    .put("uploaded_by_id", v.optString("uploaded_by_id"))
                    .put("updated_on", v.optString("updated_on"))
                    .put("views", v.optString("views", "0")));
        }
        return out;
    }

    private static JSONArray bookArray(Store s, List<JSONObject> books) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : books) {
            out.put(new JSONObject()
                    .put("book_id", b.optString("book_id"))
                    .put("book_name", b.optString("book_name"))
                    .put("pdf_link", b.optString("pdf_link"))
                    .put("medium", b.optString("medium"))
                    .put("subject_id", b.optString("subject_id"))
                    .put("chapter_name", b.optString("chapter_name"))
                    .put("subject_name", name(s, "subjects", "subject_id", b.optString("subject_id"), "subject_name")));
        }
        return out;
    }

    private static JSONObject subjectJson(JSONObject sub) throws Exception {
        return new JSONObject().put("subject_id", num(sub.optString("subject_id"))).put("subject_name", sub.optString("subject_name"));
    }

    /** Copies idKey (as a number) and nameKey from each row. */
    private static JSONArray pick(List<JSONObject> rows, String idKey, String nameKey) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : rows) out.put(new JSONObject().put(idKey, num(o.optString(idKey))).put(nameKey, o.optString(nameKey)));
        return out;
    }

    private static String name(Store s, String table, String key, String value, String nameKey) {
        JSONObject o = s.find(table, key, value);
        return o == null ? "" : o.optString(nameKey);
    }

    private static Set<String> csv(String v) {
        Set<String> out = new HashSet<>();
        if (v == null) return out;
        for (String p : v.split(",")) {
            p = p.trim();
            if (!p.isEmpty() && !p.equals("0")) out.add(p);
        }
        return out;
    }

    private static int num(String v) {
        try { return Integer.parseInt(v.trim()); } catch (Exception e) { return 0; }
    }
}
