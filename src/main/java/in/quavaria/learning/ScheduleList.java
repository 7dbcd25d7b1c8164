/*
 * Holds data for one schedule entry, with one getter and one setter per field and no validation or
 * logic between fields. Callers fill it field by field and read back exactly what they stored.
 */
package in.quavaria.learning;

public class ScheduleList {

    /**
     * The String fields start as null and the int fields start as 0 until a setter runs, so a
     * reader cannot tell an unset int from a stored 0.
     */
    private String afterclass;
    private String apm;
    private String bookingid;
    private String bookingnumber;
    private String teachername;
    private String dateName;
    private String dayname;
    private String discount_percent;
    private String fromtime;
    private String is_discount;
    private String mystatus;
    private String price;
    private String studentscount;
    private String subjectname;
    private String title;
    private String totime;
    /**
     * These identifiers are ints while bookingid and bookingnumber above are Strings, so a caller
     * holding text must parse it before calling setClassid, setDayid and the similar setters.
     */
    private int classid;
    private int dayid;
    private int planid;
    private int slotid;
    private int status;
    private int subjectid;
    private int subjectstatus;
    private String classname;

    /**
     * Getters return the stored reference or value unchanged. Nothing is copied or defaulted, so a
     * String that was never set comes back as null.
     */
    public String getAfterclass() {
        return afterclass;
    }

    public String getApm() {
        return apm;
    }

    public String getBookingid() {
        return bookingid;
    }

    public String getBookingnumber() {
        return bookingnumber;
    }

    public int getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    public String getDateName() {
        return dateName;
    }

    public int getDayid() {
        return dayid;
    }

    public String getDayname() {
        return dayname;
    }

    public String getDiscount_percent() {
        return discount_percent;
    }

    public String getFromtime() {
        return fromtime;
    }

    public String getIs_discount() {
        return is_discount;
    }

    public String getMystatus() {
        return mystatus;
    }

    public int getPlanid() {
        return planid;
    }

    public String getPrice() {
        return price;
    }

    public int getSlotid() {
        return slotid;
    }

    public int getStatus() {
        return status;
    }

    public String getStudentscount() {
        return studentscount;
    }

    public int getSubjectid() {
        return subjectid;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public int getSubjectstatus() {
        return subjectstatus;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTitle() {
        return title;
    }

    public String getTotime() {
        return totime;
    }

    /**
     * Setters accept any value, null included, and overwrite the previous one without checks. No
     * setter touches any field other than its own.
     */
    public void setAfterclass(String afterclass) {
        this.afterclass = afterclass;
    }

    public void setApm(String apm) {
        this.apm = apm;
    }

    public void setBookingid(String bookingid) {
        this.bookingid = bookingid;
    }

    public void setBookingnumber(String bookingnumber) {
        this.bookingnumber = bookingnumber;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }

    public void setDayid(int dayid) {
        this.dayid = dayid;
    }

    public void setDayname(String dayname) {
        this.dayname = dayname;
    }

    public void setDiscount_percent(String discount_percent) {
        this.discount_percent = discount_percent;
    }

    public void setFromtime(String fromtime) {
        this.fromtime = fromtime;
    }

    public void setIs_discount(String is_discount) {
        this.is_discount = is_discount;
    }

    public void setMystatus(String mystatus) {
        this.mystatus = mystatus;
    }

    public void setPlanid(int planid) {
        this.planid = planid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSlotid(int slotid) {
        this.slotid = slotid;
    }

    /**
     * The int status and the String mystatus are separate fields. Setting one never changes the
     * other, so callers must keep them consistent themselves.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentscount(String studentscount) {
        this.studentscount = studentscount;
    }

    public void setSubjectid(int subjectid) {
        this.subjectid = subjectid;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public void setSubjectstatus(int subjectstatus) {
        this.subjectstatus = subjectstatus;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotime(String totime) {
        this.totime = totime;
    }
}
