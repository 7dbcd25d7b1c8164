// Stand-in for the app's backend (not the real server): the live-class side. Teachers' profiles,
// subjects and weekly slots, students' bookings and feedback, bank details, service charges, and
// students' topic requests. Every reply is computed from the Store tables named below.
//
// Weekday ids are Calendar.DAY_OF_WEEK: 1 = Sunday .. 7 = Saturday (the same as MonthView).
// Dates arrive as "yyyy-MM-d" (day not padded); they are stored as "yyyy-MM-dd".
//
// Tables owned here: teacher_profiles, teacher_subjects, days, slot_times, slots, bookings,
// bank_details, service_charges, reasons, video_requests, request_hidden.
// Shared tables read: users, states, classes, subjects, topics.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ClassesApi {
    private static final int DEFAULT_MAX_STUDENTS = 5;

    public static void register(Map<String, Handler> m) {
        m.put("teacher_details_doubts", ClassesApi::teacherList);
        m.put("teacher_class_subject_details", ClassesApi::teacherClassSubjects);
        m.put("teacher_slot_details", ClassesApi::teacherSlotsForDate);
        m.put("servicecharges", ClassesApi::serviceCharges);
        m.put("student_slot_book", ClassesApi::bookSlot);
        m.put("getConfirmation_slot", ClassesApi::studentBookings);
        m.put("reasonslist", ClassesApi::reasons);
        m.put("student_feedback", ClassesApi::studentFeedback);
        m.put("teacher_selected_slots", ClassesApi::teacherBookedSlots);
        m.put("getStudentslist", ClassesApi::studentsOfBooking);
        m.put("teacher_student_linking", ClassesApi::linkStudents);
        m.put("teacher_feedback", ClassesApi::teacherFeedback);
        m.put("getSlotDetails", ClassesApi::slotDetails);
        m.put("slot_details_submit", ClassesApi::submitSlots);
        m.put("getBankDetails", ClassesApi::bankDetails);
        m.put("account_details_submit", ClassesApi::submitBank);
        m.put("studentrequestTopic_Submit", ClassesApi::submitRequest);
        m.put("getstudentrequestdata", ClassesApi::studentRequests);
        m.put("getRequestedTopics", ClassesApi::teacherRequests);
        m.put("deleteRequestStudent", ClassesApi::deleteRequest);
    }

    // ---------------------------------------------------------------- teachers

    /** teacher_details_doubts: verified teachers of a state, filtered by search_item, class_ids, subject_ids (csv, "0" = any). */
    static Object teacherList(Req r, Store s) throws Exception {
        String state = r.param("state_id", "");
        String search = r.param("search_item", "").trim().toLowerCase(Locale.ROOT);
        if (search.equals("null")) search = "";   // the app sends Uri.encode(null) when paging before any search
        Set<String> classIds = csv(r.param("class_ids"));
        Set<String> subjectIds = csv(r.param("subject_ids"));
        List<JSONObject> profiles = s.rows("teacher_profiles");
        profiles.sort(Comparator.comparingLong(p -> num(p.optString("user_id"))));
        JSONArray out = new JSONArray();
        for (JSONObject p : profiles) {
            if (!"1".equals(p.optString("verification_status"))) continue;
            String uid = p.optString("user_id");
            JSONObject u = s.find("users", "user_id", uid);
            String teacherState = u != null ? u.optString("state") : p.optString("state_id");
            if (!state.isEmpty() && !state.equals("null") && !state.equals(teacherState)) continue;
            List<JSONObject> subs = s.where("teacher_subjects", "user_id", uid);
            if (!classIds.isEmpty() && subs.stream().noneMatch(t -> classIds.contains(t.optString("class_id")))) continue;
            if (!subjectIds.isEmpty() && subs.stream().noneMatch(t -> subjectIds.contains(t.optString("subject_id")))) continue;
            String name = u != null ? u.optString("name") : p.optString("name");
            JSONArray cs = new JSONArray();
            StringBuilder text = new StringBuilder(name + " " + p.optString("description") + " " + p.optString("unique_id"));
            for (JSONObject t : subs) {
                String cn = className(s, t.optString("class_id")), sn = subjectName(s, t.optString("subject_id"));
                cs.put(new JSONObject().put("class_id", t.optString("class_id")).put("class_name", cn).put("subject_name", sn));
                text.append(' ').append(cn).append(' ').append(sn);
            }
            if (!search.isEmpty() && !text.toString().toLowerCase(Locale.ROOT).contains(search)) continue;
            out.put(new JSONObject()
                    .put("uid", uid)
                    .put("username", name)
                    .put("rating", rating(s, p))
                    .put("description", p.optString("description"))
                    .put("states", stateName(s, teacherState))
                    .put("whatsapp_number", p.optString("whatsapp_number"))
                    .put("user_image", u != null ? u.optString("user_image", "path") : p.optString("user_image", "path"))
                    .put("l_of_inst", p.optString("l_of_inst"))
                    .put("l_can_speak", p.optString("l_can_speak"))
                    .put("t_exp_year", p.optString("t_exp_year"))
                    .put("t_exp_month", p.optString("t_exp_month"))
                    .put("unique_id", p.optString("unique_id"))
                    .put("video_url", p.optString("video_url"))
                    .put("class_subjects", cs));
        }
        return new JSONObject().put("teacher_list", out);
    }

    /** The average of the ratings students gave (rating > 0), else the profile's rating. */
    private static String rating(Store s, JSONObject p) throws Exception {
        double sum = 0;
        int n = 0;
        for (JSONObject b : s.where("bookings", "educator_id", p.optString("user_id"))) {
            int v = toInt(b.optString("rating"), 0);
            if (v > 0) { sum += v; n++; }
        }
        return n == 0 ? p.optString("rating", "0") : String.format(Locale.US, "%.1f", sum / n);
    }

    /** teacher_class_subject_details: the classes and subjects one educator teaches. */
    static Object teacherClassSubjects(Req r, Store s) throws Exception {
        JSONArray classes = new JSONArray(), subjects = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (JSONObject t : s.where("teacher_subjects", "user_id", r.param("educator_id", ""))) {
            String c = t.optString("class_id");
            if (seen.add(c)) classes.put(new JSONObject().put("class_id", toInt(c, 0)).put("class_name", className(s, c)));
            subjects.put(new JSONObject().put("subject_id", toInt(t.optString("subject_id"), 0))
                    .put("class_id", toInt(c, 0)).put("subject_name", subjectName(s, t.optString("subject_id"))));
        }
        return new JSONObject().put("class_list", classes).put("subject_list", subjects);
    }

    // ---------------------------------------------------------------- weekly slots

    /** teacher_slot_details: the educator's slots for the weekday (day_id, else the date's), with availability on booking_date. */
    static Object teacherSlotsForDate(Req r, Store s) throws Exception {
        String educator = r.param("educator_id", "");
        String date = normDate(r.param("booking_date"));
        int day = r.intParam("day_id", date == null ? 0 : dayId(date));
        JSONObject p = s.find("teacher_profiles", "user_id", educator);
        int max = p == null ? DEFAULT_MAX_STUDENTS : toInt(p.optString("max_students"), DEFAULT_MAX_STUDENTS);
        JSONArray out = new JSONArray();
        for (JSONObject sl : teacherSlots(s, educator)) {
            if (toInt(sl.optString("day_id"), -1) != day) continue;
            JSONObject t = s.find("slot_times", "slot_id", sl.optString("slot_id"));
            if (t == null) continue;
            int taken = date == null ? 0 : activeBookings(s, educator, date, t.optString("slot_id")).size();
            out.put(new JSONObject().put("slot_id", toInt(t.optString("slot_id"), 0))
                    .put("slot_name", slotName(t))
                    .put("slot_availability", String.valueOf(date != null && taken < max)));
        }
        return new JSONObject().put("slot_list", out);
    }

    /** getSlotDetails: a teacher's saved week, the status flags, and the full day and slot lists for the picker. */
    static Object slotDetails(Req r, Store s) throws Exception {
        String uid = r.param("user_id", "");
        JSONArray daysSel = new JSONArray(), slotsSel = new JSONArray(), days = new JSONArray(), times = new JSONArray();
        List<JSONObject> mine = teacherSlots(s, uid);
        for (JSONObject d : sortedBy(s.rows("days"), "day_id")) {
            String id = d.optString("day_id");
            JSONObject day = new JSONObject().put("day_name", d.optString("day_name")).put("day_id", toInt(id, 0));
            days.put(day);
            if (mine.stream().anyMatch(x -> id.equals(x.optString("day_id")))) daysSel.put(new JSONObject(day.toString()));
        }
        for (JSONObject t : sortedBy(s.rows("slot_times"), "slot_id")) {
            times.put(new JSONObject().put("slot_from_time", t.optString("slot_from_time"))
                    .put("slot_to_time", t.optString("slot_to_time")).put("slot_id", toInt(t.optString("slot_id"), 0)));
        }
        for (JSONObject x : mine) {
            JSONObject t = s.find("slot_times", "slot_id", x.optString("slot_id"));
            if (t == null) continue;
            slotsSel.put(new JSONObject().put("from_time", t.optString("slot_from_time")).put("to_time", t.optString("slot_to_time"))
                    .put("slot_id", toInt(x.optString("slot_id"), 0)).put("day_id", toInt(x.optString("day_id"), 0)));
        }
        JSONObject p = s.find("teacher_profiles", "user_id", uid);
        JSONArray status = new JSONArray().put(new JSONObject()
                .put("verification_status", p == null ? 0 : toInt(p.optString("verification_status"), 0))
                .put("slot_status", p == null ? 0 : toInt(p.optString("profile_status"), 0)));
        return new JSONObject().put("day_list_selected", daysSel).put("slot_list_selected", slotsSel)
                .put("status_list", status).put("day_list", days).put("slot_list", times);
    }

    /** slot_details_submit: replaces the teacher's week with the '#'-joined day_id/slot_id pairs. */
    static Object submitSlots(Req r, Store s) throws Exception {
        String uid = r.param("user_id", "");
        JSONObject p = s.find("teacher_profiles", "user_id", uid);
        if (p == null || !"1".equals(p.optString("verification_status"))) return fail("Your profile is not verified yet");
        String[] days = r.param("day_id", "").split("#"), slots = r.param("slot_id", "").split("#");
        if (days.length != slots.length || r.param("day_id", "").isEmpty()) return fail("Please select any slot");
        for (int i = 0; i < days.length; i++) {
            if (s.find("days", "day_id", days[i].trim()) == null || s.find("slot_times", "slot_id", slots[i].trim()) == null)
                return fail("Invalid day or slot");
        }
        s.delete("slots", "user_id", uid);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < days.length; i++) {
            if (seen.add(days[i].trim() + "/" + slots[i].trim()))
                s.insert("slots", new JSONObject().put("user_id", uid).put("day_id", days[i].trim()).put("slot_id", slots[i].trim()));
        }
        return ok("Slots submitted successfully");
    }

    // ---------------------------------------------------------------- bookings

    static Object serviceCharges(Req r, Store s) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.rows("service_charges")) {
            out.put(new JSONObject().put("tax", toInt(c.optString("tax"), 0)).put("service_charge", toInt(c.optString("service_charge"), 0)));
        }
        return new JSONObject().put("service_charge_list", out);
    }

    /**
     * student_slot_book: payment_mode "1" needs a transaction_id; "2" reuses a booking number of the
     * same student whose booking was rejected (status 2, which then becomes 3). Replies "Success-1"
     * when booked, "Success-2" with the reason when refused.
     */
    static Object bookSlot(Req r, Store s) throws Exception {
        String user = r.param("user_id", ""), educator = r.param("educator_id", ""), slot = r.param("slot_id", "");
        String date = normDate(r.param("booking_date"));
        String mode = r.param("payment_mode", "");
        if (s.find("users", "user_id", user) == null) return refuse("Unknown user");
        if (date == null) return refuse("Invalid booking date");
        if (date.compareTo(LocalDate.now().toString()) < 0) return refuse("You can not book a class for a previous date");
        if (s.where("teacher_subjects", "user_id", educator).stream()
                .noneMatch(t -> t.optString("class_id").equals(r.param("class_id")) && t.optString("subject_id").equals(r.param("subject_id"))))
            return refuse("This teacher does not teach the selected class and subject");
        String day = String.valueOf(dayId(date));
        if (teacherSlots(s, educator).stream().noneMatch(x -> day.equals(x.optString("day_id")) && slot.equals(x.optString("slot_id"))))
            return refuse("This slot is not available");
        JSONObject p = s.find("teacher_profiles", "user_id", educator);
        int max = p == null ? DEFAULT_MAX_STUDENTS : toInt(p.optString("max_students"), DEFAULT_MAX_STUDENTS);
        List<JSONObject> active = activeBookings(s, educator, date, slot);
        if (active.stream().anyMatch(b -> user.equals(b.optString("user_id")))) return refuse("You have already booked this slot");
        if (active.size() >= max) return refuse("This slot is full");

        JSONObject reused = null;
        if ("2".equals(mode)) {
            reused = s.find("bookings", "booking_number", r.param("booking_number", "").trim());
            if (reused == null || !user.equals(reused.optString("user_id"))) return refuse("Invalid booking number");
            if (!"2".equals(reused.optString("status"))) return refuse(
                    "3".equals(reused.optString("status")) ? "This Booking number is already used for another booking"
                            : "This booking number can not be used for another booking");
        } else if ("1".equals(mode)) {
            if (r.param("transaction_id", "").trim().isEmpty()) return refuse("Payment not found");
        } else {
            return refuse("Select any payment method");
        }

        String sessionId = null;
        for (JSONObject b : s.rows("bookings")) {
            if (educator.equals(b.optString("educator_id")) && date.equals(b.optString("booking_date")) && slot.equals(b.optString("slot_id")))
                sessionId = b.optString("booking_id");
        }
        if (sessionId == null) sessionId = s.nextId("bookings", "booking_id");
        String id = s.nextId("bookings", "student_booking_id");
        s.insert("bookings", new JSONObject()
                .put("student_booking_id", id).put("booking_id", sessionId).put("booking_number", "BK-" + id)
                .put("user_id", user).put("state_id", r.param("state_id", "")).put("educator_id", educator)
                .put("booking_date", date).put("day_id", day).put("slot_id", slot)
                .put("class_id", r.param("class_id", "")).put("subject_id", r.param("subject_id", ""))
                .put("status", "0").put("after_class", "0").put("teacher_after_class", "0")
                .put("rating", "0").put("remark", "").put("reason_id", "0")
                .put("payment_mode", mode).put("transaction_id", r.param("transaction_id", ""))
                .put("reused_number", reused == null ? "" : reused.optString("booking_number"))
                .put("created_on", now()));
        if (reused != null) reused.put("status", "3");
        return new JSONObject().put("message", "Your class is booked. Booking Number : BK-" + id).put("status", "Success-1");
    }

    /** getConfirmation_slot: one student's bookings on a date. */
    static Object studentBookings(Req r, Store s) throws Exception {
        String user = r.param("user_id", ""), date = normDate(r.param("booking_date"));
        JSONArray out = new JSONArray();
        for (JSONObject b : s.where("bookings", "user_id", user)) {
            if (!b.optString("booking_date").equals(date)) continue;
            JSONObject t = s.find("slot_times", "slot_id", b.optString("slot_id"));
            JSONObject teacher = s.find("users", "user_id", b.optString("educator_id"));
            JSONObject p = s.find("teacher_profiles", "user_id", b.optString("educator_id"));
            out.put(new JSONObject()
                    .put("slot_name", t == null ? "" : slotName(t))
                    .put("slot_id", toInt(b.optString("slot_id"), 0))
                    .put("class_name", className(s, b.optString("class_id")))
                    .put("subject_name", subjectName(s, b.optString("subject_id")))
                    .put("user_name", teacher != null ? teacher.optString("name") : p != null ? p.optString("name") : "")
                    .put("status", toInt(b.optString("status"), 0))
                    .put("booking_number", b.optString("booking_number"))
                    .put("booking_date", b.optString("booking_date"))
                    .put("after_class", b.optString("after_class", "0"))
                    .put("booking_id", b.optString("booking_id")));
        }
        return new JSONObject().put("confirmation_list", out);
    }

    static Object reasons(Req r, Store s) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject x : sortedBy(s.rows("reasons"), "reason_id")) {
            out.put(new JSONObject().put("reason_id", toInt(x.optString("reason_id"), 0)).put("reason_name", x.optString("reason_name")));
        }
        return new JSONObject().put("reason_list", out);
    }

    /** student_feedback: status "1" took place (rating, reason_id) / "2" did not (remark); only once, only for a confirmed booking. */
    static Object studentFeedback(Req r, Store s) throws Exception {
        JSONObject b = s.find("bookings", "student_booking_id", r.param("student_booking_id", ""));
        if (b == null || !b.optString("user_id").equals(r.param("user_id")) || !b.optString("booking_id").equals(r.param("booking_id")))
            return fail("Booking not found");
        if (!"1".equals(b.optString("status"))) return fail("Feedback can be given only for a confirmed class");
        if (!"0".equals(b.optString("after_class", "0"))) return fail("Feedback already submitted");
        String st = r.param("status", "");
        if (!st.equals("1") && !st.equals("2")) return fail("Invalid status");
        int rating = r.intParam("rating", 0);
        if (st.equals("1") && (rating < 1 || rating > 5)) return fail("Invalid rating");
        if (st.equals("1") && rating <= 3 && s.find("reasons", "reason_id", r.param("reason_id", "")) == null) return fail("Please select a reason");
        b.put("after_class", st).put("rating", st.equals("1") ? String.valueOf(rating) : "0")
                .put("remark", r.param("remark", "")).put("reason_id", r.param("reason_id", "0"));
        return ok("Thank you for your feedback");
    }

    /** teacher_selected_slots: the teacher's booked slots (one entry per booking_id) on a date. */
    static Object teacherBookedSlots(Req r, Store s) throws Exception {
        String user = r.param("user_id", ""), date = normDate(r.param("booking_date"));
        JSONArray out = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (JSONObject b : sortedBy(s.where("bookings", "educator_id", user), "slot_id")) {
            if (!b.optString("booking_date").equals(date) || !seen.add(b.optString("booking_id"))) continue;
            JSONObject t = s.find("slot_times", "slot_id", b.optString("slot_id"));
            out.put(new JSONObject()
                    .put("day_id", dayId(date))
                    .put("from_time", t == null ? "" : t.optString("slot_from_time"))
                    .put("to_time", t == null ? "" : t.optString("slot_to_time"))
                    .put("slot_id", toInt(b.optString("slot_id"), 0))
                    .put("subject_name", subjectName(s, b.optString("subject_id")))
                    .put("booking_id", b.optString("booking_id"))
                    .put("after_class", b.optString("teacher_after_class", "0")));
        }
        return new JSONObject().put("slot_list_selected", out);
    }

    /** getStudentslist: the students booked into one booking_id. */
    static Object studentsOfBooking(Req r, Store s) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : s.where("bookings", "booking_id", r.param("booking_id", ""))) {
            JSONObject u = s.find("users", "user_id", b.optString("user_id"));
            out.put(new JSONObject()
                    .put("student_name", u == null ? "" : u.optString("name"))
                    .put("url", u == null ? "path" : u.optString("user_image", "path"))
                    .put("student_id", b.optString("user_id"))
                    .put("confirm_status", toInt(b.optString("status"), 0))
                    .put("class_name", className(s, b.optString("class_id"))));
        }
        return new JSONObject().put("student_list", out);
    }

    /** teacher_student_linking: '#'-joined student ids and statuses; a pending student becomes 1 (accepted) or 2 (rejected). */
    static Object linkStudents(Req r, Store s) throws Exception {
        String[] ids = r.param("student_id", "").split("#"), sts = r.param("status", "").split("#");
        if (ids.length != sts.length || r.param("student_id", "").isEmpty()) return fail("Invalid request");
        List<JSONObject> rows = s.where("bookings", "booking_id", r.param("booking_id", ""));
        if (rows.isEmpty()) return fail("Booking not found");
        int changed = 0;
        for (int i = 0; i < ids.length; i++) {
            String st = sts[i].trim();
            for (JSONObject b : rows) {
                if (b.optString("user_id").equals(ids[i].trim()) && "0".equals(b.optString("status")) && (st.equals("1") || st.equals("2"))) {
                    b.put("status", st);
                    changed++;
                }
            }
        }
        return ok(changed == 0 ? "No changes" : "Students updated successfully");
    }

    /** teacher_feedback: marks whether the class of booking_id took place ("1") or not ("2"). */
    static Object teacherFeedback(Req r, Store s) throws Exception {
        String st = r.param("status", "");
        if (!st.equals("1") && !st.equals("2")) return fail("Invalid status");
        int n = 0;
        for (JSONObject b : s.where("bookings", "booking_id", r.param("booking_id", ""))) {
            if (!b.optString("educator_id").equals(r.param("user_id"))) continue;
            b.put("teacher_after_class", st);
            n++;
        }
        return n == 0 ? fail("Booking not found") : ok("Thank you for your feedback");
    }

    // ---------------------------------------------------------------- bank details

    static Object bankDetails(Req r, Store s) throws Exception {
        String uid = r.param("user_id", "");
        JSONArray list = new JSONArray();
        for (JSONObject b : s.where("bank_details", "user_id", uid)) {
            list.put(new JSONObject()
                    .put("account_number", b.optString("account_number"))
                    .put("account_holder_name", b.optString("account_holder_name"))
                    .put("phone_number", b.optString("phone_number"))
                    .put("username", b.optString("username"))
                    .put("ifsc_code", b.optString("ifsc_code"))
                    .put("bank_name", b.optString("bank_name")));
        }
        JSONObject p = s.find("teacher_profiles", "user_id", uid);
        JSONArray status = new JSONArray().put(new JSONObject()
                .put("verification_status", p == null ? 0 : toInt(p.optString("verification_status"), 0))
                .put("bank_status", p == null ? 0 : toInt(p.optString("profile_status"), 0)));
        return new JSONObject().put("user_Account_list", list).put("status_list", status);
    }

    /** account_details_submit: one account per user; a new submit replaces the old one. */
    static Object submitBank(Req r, Store s) throws Exception {
        String uid = r.param("user_id", "");
        if (s.find("users", "user_id", uid) == null) return fail("Unknown user");
        for (String k : new String[]{"account_number", "account_holder_name", "phone_number", "ifsc_code", "bank_name"}) {
            if (r.param(k, "").trim().isEmpty()) return fail("Fields cannot be empty");
        }
        if (!r.param("ifsc_code").trim().matches("[A-Za-z]{4}0[A-Za-z0-9]{6}")) return fail("Invalid IFSC code");
        boolean had = s.delete("bank_details", "user_id", uid) > 0;
        s.insert("bank_details", new JSONObject().put("user_id", uid)
                .put("account_number", r.param("account_number").trim())
                .put("account_holder_name", r.param("account_holder_name").trim())
                .put("phone_number", r.param("phone_number").trim())
                .put("username", r.param("user_name", ""))
                .put("ifsc_code", r.param("ifsc_code").trim().toUpperCase(Locale.ROOT))
                .put("bank_name", r.param("bank_name").trim())
                .put("updated_on", now()));
        return ok(had ? "Account details updated successfully" : "Account details added successfully");
    }

    // ---------------------------------------------------------------- topic requests

    static Object submitRequest(Req r, Store s) throws Exception {
        String uid = r.param("user_id", ""), c = r.param("class_id", ""), sub = r.param("subject_id", ""), ch = r.param("chapter_id", "");
        String desc = r.param("description", "").trim();
        if (s.find("users", "user_id", uid) == null) return fail("Unknown user");
        if (desc.isEmpty() || c.isEmpty() || c.equals("0") || sub.isEmpty() || sub.equals("0") || ch.isEmpty() || ch.equals("0"))
            return fail("Please Fill all fields");
        JSONObject topic = s.find("topics", "topic_id", ch);
        if (topic == null || !sub.equals(topic.optString("subject_id"))) return fail("Invalid chapter");
        String date = now();
        s.insert("video_requests", new JSONObject().put("request_id", s.nextId("video_requests", "request_id"))
                .put("user_id", uid).put("class_id", c).put("subject_id", sub).put("chapter_id", ch)
                .put("description", desc).put("status", "0").put("created_on", date).put("updated_on", date));
        return ok("Request submitted successfully");
    }

    /** getstudentrequestdata: the student's own requests, newest first. */
    static Object studentRequests(Req r, Store s) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> rows = sortedBy(s.where("video_requests", "user_id", r.param("student_id", "")), "request_id");
        for (int i = rows.size() - 1; i >= 0; i--) out.put(requestRow(s, rows.get(i)));
        return new JSONObject().put("request_list", out);
    }

    /** getRequestedTopics: requests in the classes and subjects the teacher teaches, minus those the teacher deleted. */
    static Object teacherRequests(Req r, Store s) throws Exception {
        String uid = r.param("user_id", "");
        Set<String> teaches = new HashSet<>();
        for (JSONObject t : s.where("teacher_subjects", "user_id", uid)) teaches.add(t.optString("class_id") + "/" + t.optString("subject_id"));
        Set<String> hidden = new HashSet<>();
        for (JSONObject h : s.where("request_hidden", "user_id", uid)) hidden.add(h.optString("request_id"));
        JSONArray out = new JSONArray();
        List<JSONObject> rows = sortedBy(s.rows("video_requests"), "request_id");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject q = rows.get(i);
            if (!teaches.contains(q.optString("class_id") + "/" + q.optString("subject_id")) || hidden.contains(q.optString("request_id"))) continue;
            out.put(requestRow(s, q).put("class_id", q.optString("class_id")).put("subject_id", q.optString("subject_id"))
                    .put("chapter_id", q.optString("chapter_id")));
        }
        return new JSONObject().put("request_list", out);
    }

    private static JSONObject requestRow(Store s, JSONObject q) throws Exception {
        JSONObject t = s.find("topics", "topic_id", q.optString("chapter_id"));
        return new JSONObject()
                .put("class_name", className(s, q.optString("class_id")))
                .put("subject_name", subjectName(s, q.optString("subject_id")))
                .put("chapter_name", t == null ? "" : t.optString("topic_name"))
                .put("updated_on", q.optString("updated_on"))
                .put("description", q.optString("description"))
                .put("status", q.optString("status", "0"))
                .put("request_id", q.optString("request_id"));
    }

    /** deleteRequestStudent: role "s" deletes the student's own request; role "t" hides it from that teacher's list. */
    static Object deleteRequest(Req r, Store s) throws Exception {
        String id = r.param("request_id", ""), uid = r.param("user_id", "");
        JSONObject q = s.find("video_requests", "request_id", id);
        if (q == null) return fail("Request not found");
        if ("s".equals(r.param("role"))) {
            if (!uid.equals(q.optString("user_id"))) return fail("Request not found");
            s.delete("video_requests", "request_id", id);
            return ok("Request deleted successfully");
        }
        if ("t".equals(r.param("role"))) {
            if (s.where("request_hidden", "user_id", uid).stream().noneMatch(h -> id.equals(h.optString("request_id"))))
                s.insert("request_hidden", new JSONObject().put("request_id", id).put("user_id", uid));
            return ok("Request deleted successfully");
        }
        return fail("Invalid role");
    }

    // ---------------------------------------------------------------- helpers

    private static List<JSONObject> teacherSlots(Store s, String uid) {
        List<JSONObject> l = s.where("slots", "user_id", uid);
        l.sort(Comparator.comparingLong((JSONObject x) -> num(x.optString("day_id"))).thenComparingLong(x -> num(x.optString("slot_id"))));
        return l;
    }

    /** Bookings of a slot that still hold a seat (pending or confirmed). */
    private static List<JSONObject> activeBookings(Store s, String educator, String date, String slot) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : s.where("bookings", "educator_id", educator)) {
            String st = b.optString("status");
            if (date.equals(b.optString("booking_date")) && slot.equals(b.optString("slot_id")) && (st.equals("0") || st.equals("1"))) out.add(b);
        }
        return out;
    }

    /** "09:00:00 AM-10:00:00 AM" from the 24-hour slot_from_time / slot_to_time. */
    static String slotName(JSONObject t) {
        return twelve(t.optString("slot_from_time")) + "-" + twelve(t.optString("slot_to_time"));
    }

    private static String twelve(String hms) {
        try {
            return java.time.LocalTime.parse(hms).format(DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US));
        } catch (Exception e) {
            return hms;
        }
    }

    /** "2025-3-5" / "2025-03-05" -> "2025-03-05"; null when unreadable. */
    static String normDate(String d) {
        if (d == null) return null;
        String[] p = d.trim().split("-");
        if (p.length != 3) return null;
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Calendar.DAY_OF_WEEK numbering: 1 = Sunday .. 7 = Saturday. */
    static int dayId(String isoDate) {
        return LocalDate.parse(isoDate).getDayOfWeek().getValue() % 7 + 1;
    }

    private static String className(Store s, String id) {
        JSONObject c = s.find("classes", "class_id", id);
        return c == null ? id : c.optString("class_name");
    }

    private static String subjectName(Store s, String id) {
        JSONObject c = s.find("subjects", "subject_id", id);
        return c == null ? "" : c.optString("subject_name");
    }

    private static String stateName(Store s, String id) {
        JSONObject c = s.find("states", "state_id", id);
        return c == null ? "" : c.optString("state_name");
    }

    private static Set<String> csv(String v) {
        Set<String> out = new HashSet<>();
        if (v == null) return out;
        for (String x : v.split(",")) if (!x.trim().isEmpty() && !x.trim().equals("0")) out.add(x.trim());
        return out;
    }

    private static List<JSONObject> sortedBy(List<JSONObject> l, String key) {
        l.sort(Comparator.comparingLong(x -> num(x.optString(key))));
        return l;
    }

    private static long num(String v) {
        try { return Long.parseLong(v.trim()); } catch (Exception e) { return Long.MAX_VALUE; }
    }

    private static int toInt(String v, int def) {
        try { return Integer.parseInt(v.trim()); } catch (Exception e) { return def; }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JSONObject ok(String msg) throws Exception { return new JSONObject().put("message", msg).put("status", "1"); }

    private static JSONObject fail(String msg) throws Exception { return new JSONObject().put("message", msg).put("status", "0"); }

    /** A refused booking: PaymentActivity shows the message under the title "Alert!!". */
    private static JSONObject refuse(String msg) throws Exception { return new JSONObject().put("message", msg).put("status", "Success-2"); }
}
