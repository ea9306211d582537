/*
 * Pairs a piece of text with a flag marking whether it is final, both set in the constructor. It
 * does not extend Entity, so it is not Serializable and toString is Object's default.
 */
package com.lorderel.profyteacher.entity;

public class TranslateInfo {
    private boolean isFinally;
    private String content;

    public TranslateInfo(boolean isFinally, String content) {
        this.isFinally = isFinally;
        this.content = content;
    }

    public boolean isFinally() {
        return isFinally;
    }

    public void setFinally(boolean isFinally) {
        this.isFinally = isFinally;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
