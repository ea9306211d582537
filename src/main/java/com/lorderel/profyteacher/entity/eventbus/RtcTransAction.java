/*
 * Immutable event carrying one translated subtitle line and the side that spoke it.
 */
package com.lorderel.profyteacher.entity.eventbus;

/**
 * 收到的翻译字幕：type 1 学生，2 老师（见 TranslateModule），content 为字幕文字
 */
public class RtcTransAction {
    /**
     * Compare with LiveInfo.ROLE_TEACHER to tell whether the line is the teacher's.
     */
    private int type;
    private String content;

    public RtcTransAction(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
