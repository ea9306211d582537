/*
 * Session bundle for the live classroom. The enter-classroom response fills the audio/video,
 * messaging and whiteboard credentials and the state flags. The caller then adds lesson id, role,
 * parties, type and duration. isTeacher is the only derived member; all other members are plain
 * getters and setters.
 */
package com.lorderel.profyteacher.entity;

import java.util.ArrayList;

/**
 * 直播课堂信息：由进入课堂的接口返回，再补上课程的 id、类型、时长和身份后，
 * 通过 Intent 传给直播界面。
 */
public class LiveInfo extends Entity {
    /**
     * role 的取值：1 学生，2 老师（与 TranslateModule 中字幕的类型取值一致）
     */
    public static final int ROLE_TEACHER = 2;

    //声网音视频
    private String agoraAppId = "";
    /**
     * Token for joining channelName as userId, so these three values belong together from the same
     * response.
     */
    private String agoraToken = "";
    private String channelName = "";
    /**
     * Numeric user id for the audio/video channel; it is 0 until set.
     */
    private int userId = 0;
    //声网实时消息（字幕）
    private String rtmToken = "";
    //白板
    private String boardAppId = "";
    /**
     * Whiteboard room id; together with roomtoken and boardAppId it identifies the board room and
     * grants access to it.
     */
    private String uuid = "";
    private String roomtoken = "";
    /**
     * 2 表示白板已开启
     */
    private int boardFlag = 0;
    /**
     * 0 表示不开启翻译字幕
     */
    private int isTranslate = 0;
    /**
     * -1 课程已结束，0、1 可以进入课堂
     */
    private int liveState = 0;
    //以下由课程信息补充
    private String lessonId = "";
    /**
     * Defaults to 0, which matches neither role, so isTeacher is false until the caller fills this
     * in from the lesson.
     */
    private int role = 0;
    private String teacherId = "";
    private String studentId = "";
    /**
     * 3 为横屏课堂，其它为竖屏
     */
    private int type = 0;
    /**
     * 课程时长，单位分钟
     */
    private long duration = 0;
    //旧版白板的图片与曲库
    private ArrayList<MusicImageInfo> imageList;
    /**
     * Both legacy lists lack initializers and stay null unless set, so readers must check them.
     */
    private ArrayList<MusicLevelInfo> musicLevelList;

    public String getAgoraAppId() {
        return agoraAppId;
    }

    public void setAgoraAppId(String agoraAppId) {
        this.agoraAppId = agoraAppId;
    }

    public String getAgoraToken() {
        return agoraToken;
    }

    public void setAgoraToken(String agoraToken) {
        this.agoraToken = agoraToken;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRtmToken() {
        return rtmToken;
    }

    public void setRtmToken(String rtmToken) {
        this.rtmToken = rtmToken;
    }

    public String getBoardAppId() {
        return boardAppId;
    }

    public void setBoardAppId(String boardAppId) {
        this.boardAppId = boardAppId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRoomtoken() {
        return roomtoken;
    }

    public void setRoomtoken(String roomtoken) {
        this.roomtoken = roomtoken;
    }

    public int getBoardFlag() {
        return boardFlag;
    }

    public void setBoardFlag(int boardFlag) {
        this.boardFlag = boardFlag;
    }

    public int getIsTranslate() {
        return isTranslate;
    }

    public void setIsTranslate(int isTranslate) {
        this.isTranslate = isTranslate;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        // Set from the lesson after the response arrives; the valid values are 1 and 2.
        this.role = role;
    }

    /**
     * 当前用户在本节课是否为老师，由 role 决定
     */
    public boolean isTeacher() {
        // Example: role 2 returns true; role 1 or the default 0 returns false.
        return role == ROLE_TEACHER;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDuration() {
        // In minutes, for example 60 for an hour; multiply by 60000 to get milliseconds.
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public ArrayList<MusicImageInfo> getImageList() {
        // Returns the stored list itself, so changes made by the caller are seen by every holder
        // of this object.
        return imageList;
    }

    public void setImageList(ArrayList<MusicImageInfo> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<MusicLevelInfo> getMusicLevelList() {
        return musicLevelList;
    }

    public void setMusicLevelList(ArrayList<MusicLevelInfo> musicLevelList) {
        this.musicLevelList = musicLevelList;
    }
}
