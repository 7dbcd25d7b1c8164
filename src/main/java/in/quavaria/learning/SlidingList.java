/*
 * Serializable data holder for one slide entry: slider id, image, text and link fields, plus
 * video, topic, chapter, subject, author and language details. Getters and setters copy values in
 * and out with no checks or conversions. Counts such as views, total views and total count are
 * kept as strings, so callers parse them. The only flags are the boxed islink and the primitive
 * clickable, which are set separately.
 */
package in.quavaria.learning;

import java.io.Serializable;

/**
 * Every field is a String, Boolean or boolean, so a whole instance can go through Java
 * serialization. No serialVersionUID is declared, so one is computed from the class shape, and
 * adding or removing a field changes it.
 */
public class SlidingList implements Serializable {
    private String sliderid;
    private String sliderimage;
    private String slidertext;
    private String link;
    /**
     * Boxed Boolean, so it stays null until setIslink is called; unboxing getIslink() into a
     * boolean before that throws NullPointerException.
     */
    private Boolean islink;
    /**
     * Primitive, so it reads false until setClickable(true) is called.
     */
    private boolean clickable;
    /**
     * All fourteen fields are declared in one statement and start as null; numeric-looking values
     * such as views and totalcount stay as text.
     */
    private String videoid,views,totalviews,totalcount,topicname,chapter_name,subject_name,description,updatedon,createdby,username,userimage,languagename,slideactivityid;

    public String getChapter_name() {
        return chapter_name;
    }

    public String getCreatedby() {
        return createdby;
    }

    public String getDescription() {
        return description;
    }

    /**
     * May return null, not just true or false.
     */
    public Boolean getIslink() {
        return islink;
    }

    public String getLanguagename() {
        return languagename;
    }

    public String getLink() {
        return link;
    }

    public String getSlideactivityid() {
        return slideactivityid;
    }

    public String getSliderid() {
        return sliderid;
    }

    public String getSliderimage() {
        return sliderimage;
    }

    public String getSlidertext() {
        return slidertext;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getTopicname() {
        return topicname;
    }

    public String getTotalcount() {
        return totalcount;
    }

    public String getTotalviews() {
        return totalviews;
    }

    public String getUpdatedon() {
        return updatedon;
    }

    public String getUserimage() {
        return userimage;
    }

    public String getUsername() {
        return username;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getViews() {
        return views;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Accepts null, which puts the flag back to its unset state.
     */
    public void setIslink(Boolean islink) {
        this.islink = islink;
    }

    /**
     * Independent of islink: setting one never changes the other.
     */
    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setLanguagename(String languagename) {
        this.languagename = languagename;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSlideactivityid(String slideactivityid) {
        this.slideactivityid = slideactivityid;
    }

    public void setSliderid(String sliderid) {
        this.sliderid = sliderid;
    }

    public void setSliderimage(String sliderimage) {
        this.sliderimage = sliderimage;
    }

    public void setSlidertext(String slidertext) {
        this.slidertext = slidertext;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public void setTopicname(String topicname) {
        this.topicname = topicname;
    }

    public void setTotalcount(String totalcount) {
        this.totalcount = totalcount;
    }

    public void setTotalviews(String totalviews) {
        this.totalviews = totalviews;
    }

    public void setUpdatedon(String updatedon) {
        this.updatedon = updatedon;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
