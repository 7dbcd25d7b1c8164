/*
 * Holds fifteen String values, each reached only through its own getter and setter, with no
 * validation, parsing or derived values. A new instance has every field null and stays mutable
 * throughout, so whoever fills it decides which values are present. A getter returns whatever was
 * last set, null included.
 */
package in.quavaria.learning;

/**
 * Has only the implicit no-argument constructor, so callers create an empty instance and then set
 * fields one at a time.
 */
public class KnowMoreLIst {

    /**
     * Every field is a String, so dates, ids, numbers and payment details keep whatever text the
     * setter received, and callers must parse them if they need numbers.
     */
    private String bookngdate,detail,slotname,title,classname,subjectname,description,teachername,status
            ,studentbookingid,bookingnumber,paymentmode,transactionid,link,transactionbookingNUmber;


    public String getBookingnumber() {
        return bookingnumber;
    }

    public String getBookngdate() {
        return bookngdate;
    }

    public String getClassname() {
        return classname;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getLink() {
        return link;
    }

    public String getPaymentmode() {
        return paymentmode;
    }

    public String getSlotname() {
        return slotname;
    }

    public String getStatus() {
        return status;
    }

    public String getStudentbookingid() {
        return studentbookingid;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The field's exact spelling and capitals carry into both accessor names, so callers must use
     * getTransactionbookingNUmber and setTransactionbookingNUmber as written.
     */
    public String getTransactionbookingNUmber() {
        return transactionbookingNUmber;
    }

    public String getTransactionid() {
        return transactionid;
    }

    public void setBookingnumber(String bookingnumber) {
        this.bookingnumber = bookingnumber;
    }

    /**
     * As with the field, the accessor names keep the spelling bookngdate.
     */
    public void setBookngdate(String bookngdate) {
        this.bookngdate = bookngdate;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPaymentmode(String paymentmode) {
        this.paymentmode = paymentmode;
    }

    public void setSlotname(String slotname) {
        this.slotname = slotname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudentbookingid(String studentbookingid) {
        this.studentbookingid = studentbookingid;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransactionbookingNUmber(String transactionbookingNUmber) {
        this.transactionbookingNUmber = transactionbookingNUmber;
    }

    public void setTransactionid(String transactionid) {
        this.transactionid = transactionid;
    }
}
