/*
 * Music library tree for the older board. Each level holds tunes, and each tune holds its score
 * images, with MusicImageInfo as the leaf.
 */
package com.lorderel.profyteacher.entity;

import java.util.ArrayList;

/**
 * 曲库的一个级别及其下的曲目
 */
public class MusicLevelInfo extends Entity {
    private String engLishName = "";
    /**
     * Null until set, so callers must check it before listing the tunes.
     */
    private ArrayList<MusicInfo> musicLibraryDtoList;

    public String getEngLishName() {
        return engLishName;
    }

    public void setEngLishName(String engLishName) {
        this.engLishName = engLishName;
    }

    public ArrayList<MusicInfo> getMusicLibraryDtoList() {
        return musicLibraryDtoList;
    }

    public void setMusicLibraryDtoList(ArrayList<MusicInfo> musicLibraryDtoList) {
        this.musicLibraryDtoList = musicLibraryDtoList;
    }

    /**
     * 一首曲目：名称、编号、作者和它的乐谱图片
     */
    public static class MusicInfo extends Entity {
        /**
         * Name, number and author default to empty, so list rows can show them without null
         * checks.
         */
        private String name = "";
        private String number = "";
        private String author = "";
        /**
         * Score pages for this tune; null until set.
         */
        private ArrayList<MusicImageInfo> fileList;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public ArrayList<MusicImageInfo> getFileList() {
            // Returns the stored list itself, shared with this entity.
            return fileList;
        }

        public void setFileList(ArrayList<MusicImageInfo> fileList) {
            this.fileList = fileList;
        }
    }
}
