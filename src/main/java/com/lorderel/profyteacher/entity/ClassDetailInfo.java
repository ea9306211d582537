/*
 * Lesson record shared by the card, history, rating and image pages. Strings default to empty and
 * numbers to zero, so unset fields read as blank rather than null. The image list is the
 * exception.
 */
package com.lorderel.profyteacher.entity;

import java.util.List;

/**
 * 课程信息：课程卡片、上课记录、评价页和课程图片页共用。
 * 时间为毫秒时间戳，时长为分钟。comment 默认为 ""，调用方直接对它 trim。
 */
public class ClassDetailInfo extends Entity {
    private String id = "";
    private String teacherId = "";
    private String teacherName = "";
    private String studentId = "";
    private String studentName = "";
    private String studentAccount = "";
    /**
     * Start time in epoch milliseconds; it is 0 when unset.
     */
    private long startTimeForOther = 0;
    private long endTimeForOther = 0;
    /**
     * 1 表示课程进行中，此时可以直接进入课堂
     */
    private int status = 0;
    /**
     * 3 为横屏课堂，其它为竖屏
     */
    private int type = 0;
    /**
     * Length in minutes, for example 45 for a 45-minute lesson; it is stored as given, not derived
     * from the start and end times.
     */
    private int duration = 0;
    /**
     * Defaults to empty, so callers can trim it unless someone stores null.
     */
    private String comment = "";
    //课程图片
    private List<MusicImageInfo> fileList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentAccount() {
        return studentAccount;
    }

    public void setStudentAccount(String studentAccount) {
        this.studentAccount = studentAccount;
    }

    public long getStartTimeForOther() {
        return startTimeForOther;
    }

    public void setStartTimeForOther(long startTimeForOther) {
        this.startTimeForOther = startTimeForOther;
    }

    public long getEndTimeForOther() {
        return endTimeForOther;
    }

    public void setEndTimeForOther(long endTimeForOther) {
        this.endTimeForOther = endTimeForOther;
    }

    public int getStatus() {
        // Compare with 1 to decide whether the classroom can be entered right now.
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        // Compare with 3 to choose landscape; any other value, including the default 0, means
        // portrait.
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getComment() {
        // Callers trim this directly, so setComment(null) would make them throw.
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<MusicImageInfo> getFileList() {
        // The field has no initializer, so this is null until set; iterate only after a null
        // check.
        return fileList;
    }

    public void setFileList(List<MusicImageInfo> fileList) {
        this.fileList = fileList;
    }
}
