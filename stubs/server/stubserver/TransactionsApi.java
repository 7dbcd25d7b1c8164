// Stand-in for the app's backend (not the real server): the student's transactions tab. Lists every booking a
// student paid for (the rows student_slot_book writes into the ClassesApi table "bookings"), newest first.
// Shared tables read: bookings, slot_times, classes, subjects, users, teacher_profiles.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class TransactionsApi {
    private TransactionsApi() { }

    public static void register(Map<String, Handler> m) {
        m.put("student_transactions", TransactionsApi::studentTransactions);
    }

    /**
     * student_transactions (GET ?user_id=): {"transaction_list":[{booking_date, slot_name, class_name, subject_name,
     * user_name (the teacher), payment_mode ("1" Razorpay / "2" booking number), transaction_id, booking_number,
     * reused_number (the number paid with in mode 2), amount ("" unless the row holds one), status}]}, ordered by
     * created_on then student_booking_id, newest first.
     */
    static Object studentTransactions(Req r, Store s) throws Exception {
        List<JSONObject> rows = s.where("bookings", "user_id", r.param("user_id", ""));
        rows.sort(Comparator.comparing((JSONObject b) -> b.optString("created_on"))
                .thenComparingLong(b -> num(b.optString("student_booking_id"))).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject b : rows) {
            JSONObject t = s.find("slot_times", "slot_id", b.optString("slot_id"));
            JSONObject c = s.find("classes", "class_id", b.optString("class_id"));
            JSONObject sub = s.find("subjects", "subject_id", b.optString("subject_id"));
            JSONObject teacher = s.find("users", "user_id", b.optString("educator_id"));
            JSONObject p = s.find("teacher_profiles", "user_id", b.optString("educator_id"));
            out.put(new JSONObject()
                    .put("student_booking_id", b.optString("student_booking_id"))
                    .put("booking_id", b.optString("booking_id"))
                    .put("booking_date", b.optString("booking_date"))
                    .put("slot_name", t == null ? "" : ClassesApi.slotName(t))
                    .put("class_name", c == null ? b.optString("class_id") : c.optString("class_name"))
                    .put("subject_name", sub == null ? "" : sub.optString("subject_name"))
                    .put("user_name", teacher != null ? teacher.optString("name") : p != null ? p.optString("name") : "")
                    .put("payment_mode", b.optString("payment_mode"))
                    .put("transaction_id", b.optString("transaction_id"))
                    .put("booking_number", b.optString("booking_number"))
                    .put("reused_number", b.optString("reused_number"))
                    .put("amount", b.optString("amount"))
                    .put("status", b.optString("status", "0")));
        }
        return new JSONObject().put("transaction_list", out);
    }

    private static long num(String v) {
        try { return Long.parseLong(v.trim()); } catch (Exception e) { return 0; }
    }
}
