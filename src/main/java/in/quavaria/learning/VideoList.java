/*
 * Holds one video record as a plain Serializable bean: twenty-three String properties, each with a
 * getter and a setter, and no logic beyond storing and returning values. Video_PdfAdapter reads
 * its getters to fill video rows, build the thumbnail address and assemble the '#'-joined detail
 * string it passes to the player screen. Being Serializable lets a record travel in an Intent
 * extra or a Bundle.
 */
package in.quavaria.learning;

import java.io.Serializable;

public class VideoList implements Serializable
{
    /**
     * Every property is a String, including ids, counts, ratings, percentages and timestamps, so
     * nothing is parsed or range-checked here. Code that needs a number must parse it and handle
     * malformed text itself, and a property that is never set stays null.
     */
    private String class_name,classid,comments,currentmillis,description,path,percent,rating,recorded_language,requestid,statename,
    status_id,subject_name,subjectid,title,topic_id,topic_name,updatedon,uploaded_by,uploaded_by_id,videoid,videostatus,views;

    /**
     * Getters return the stored reference unchanged, so an unset property comes back as null.
     * Video_PdfAdapter concatenates several of them into display text, where a null shows up as
     * the word null.
     */
    public String getClass_name() {
        return class_name;
    }

    public String getClassid() {
        return classid;
    }

    public String getComments() {
        return comments;
    }

    public String getCurrentmillis() {
        return currentmillis;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public String getPercent() {
        return percent;
    }

    public String getRating() {
        return rating;
    }

    public String getRecorded_language() {
        return recorded_language;
    }

    public String getRequestid() {
        return requestid;
    }

    public String getStatename() {
        return statename;
    }

    public String getStatus_id() {
        return status_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getSubjectid() {
        return subjectid;
    }

    public String getTitle() {
        return title;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public String getUpdatedon() {
        return updatedon;
    }

    public String getUploaded_by() {
        return uploaded_by;
    }

    public String getUploaded_by_id() {
        return uploaded_by_id;
    }

    /**
     * Video_PdfAdapter uses the video id twice: as the first '#' field of the detail string and
     * inside the thumbnail image address.
     */
    public String getVideoid() {
        return videoid;
    }

    public String getVideostatus() {
        return videostatus;
    }

    public String getViews() {
        return views;
    }

    /**
     * Setters store the argument as given, with no trimming, validation or null check, and a
     * second call simply overwrites the earlier value.
     */
    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCurrentmillis(String currentmillis) {
        this.currentmillis = currentmillis;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setRecorded_language(String recorded_language) {
        this.recorded_language = recorded_language;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public void setSubjectid(String subjectid) {
        this.subjectid = subjectid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public void setUpdatedon(String updatedon) {
        this.updatedon = updatedon;
    }

    public void setUploaded_by(String uploaded_by) {
        this.uploaded_by = uploaded_by;
    }

    public void setUploaded_by_id(String uploaded_by_id) {
        this.uploaded_by_id = uploaded_by_id;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setVideostatus(String videostatus) {
        this.videostatus = videostatus;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
