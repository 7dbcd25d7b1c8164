/*
 * Holds one book entry as seven strings: ids, names, medium and a PDF link. Each field has a plain
 * getter and setter. No value is checked or converted, and a field reads null until its setter is
 * called, so callers must handle nulls and parse any ids themselves.
 */
package in.quavaria.learning;

public class Booklist {
    private String bookid,bookname,chaptername,pdflink,subjectname,medium,subjectId;

    public String getBookid() {
        return bookid;
    }

    public String getBookname() {
        return bookname;
    }

    public String getChaptername() {
        return chaptername;
    }

    public String getMedium() {
        return medium;
    }

    public String getPdflink() {
        return pdflink;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public void setChaptername(String chaptername) {
        this.chaptername = chaptername;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setPdflink(String pdflink) {
        this.pdflink = pdflink;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }
}
