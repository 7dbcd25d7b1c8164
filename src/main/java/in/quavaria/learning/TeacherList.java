/*
 * Plain data holder for a teacher profile entry, combined with the student, class and subscription
 * details of one listing. It has only getters and setters, with no validation or formatting.
 * Unlike SlidingList, it does not implement Serializable.
 */
package in.quavaria.learning;

public class TeacherList {
    /**
     * Every string field starts as null; teaching experience is split into separate year and month
     * strings.
     */
    private String teachername, languagescanspeak,classescanteach,about,texpYear,texpMonth,subjecttoteach,rating,classid,classname,languageinstructed,studentstatus,
            student_id,url,states,whatsappnumber,videourl,uniqueid,studentname,userid,studentclass;
    /**
     * Primitive ints, so they read 0 until set; an unset subscribestatus cannot be told apart from
     * an explicit 0.
     */
    private int subscribestatus,pos;

    public String getAbout() {
        return about;
    }

    public String getClassescanteach() {
        return classescanteach;
    }

    public String getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    public String getLanguageinstructed() {
        return languageinstructed;
    }

    public String getLanguagescanspeak() {
        return languagescanspeak;
    }

    /**
     * Returns the value given to setPos unchanged; nothing here ties it to a list index.
     */
    public int getPos() {
        return pos;
    }

    /**
     * The rating is kept as text, so callers must parse it before doing any arithmetic.
     */
    public String getRating() {
        return rating;
    }

    public String getStates() {
        return states;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudentclass() {
        return studentclass;
    }

    public String getStudentname() {
        return studentname;
    }

    public String getStudentstatus() {
        return studentstatus;
    }

    public String getSubjecttoteach() {
        return subjecttoteach;
    }

    /**
     * Returns 0 when setSubscribestatus was never called.
     */
    public int getSubscribestatus() {
        return subscribestatus;
    }

    public String getTeachername() {
        return teachername;
    }

    /**
     * Holds the month part of the experience; it is separate from texpYear and not combined with
     * it here.
     */
    public String getTexpMonth() {
        return texpMonth;
    }

    public String getTexpYear() {
        return texpYear;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public String getUrl() {
        return url;
    }

    public String getUserid() {
        return userid;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getWhatsappnumber() {
        return whatsappnumber;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setClassescanteach(String classescanteach) {
        this.classescanteach = classescanteach;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setLanguageinstructed(String languageinstructed) {
        this.languageinstructed = languageinstructed;
    }

    public void setLanguagescanspeak(String languagescanspeak) {
        this.languagescanspeak = languagescanspeak;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudentclass(String studentclass) {
        this.studentclass = studentclass;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public void setStudentstatus(String studentstatus) {
        this.studentstatus = studentstatus;
    }

    public void setSubjecttoteach(String subjecttoteach) {
        this.subjecttoteach = subjecttoteach;
    }

    /**
     * Any int is accepted; this class gives no meaning to particular values.
     */
    public void setSubscribestatus(int subscribestatus) {
        this.subscribestatus = subscribestatus;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public void setTexpMonth(String texpMonth) {
        this.texpMonth = texpMonth;
    }

    /**
     * Stored as text with no check that it is a number.
     */
    public void setTexpYear(String texpYear) {
        this.texpYear = texpYear;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Kept separate from url; each is set and read on its own.
     */
    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    /**
     * Stored exactly as passed, with no format check.
     */
    public void setWhatsappnumber(String whatsappnumber) {
        this.whatsappnumber = whatsappnumber;
    }
}
