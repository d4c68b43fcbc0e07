/*
 * Holds one section of a book's table of contents together with its progress counts. Gson fills
 * the annotated fields from JSON keys such as section_id and total_num. bookId, unitIndex,
 * sectionIndex, masterCount and score have no annotation, so Gson matches them by their own field
 * names, or they are set through the setters.
 */
package com.belvatia.activity.data.model.tools;

import com.google.gson.annotations.SerializedName;

/**
 * 目录项
 */
public class IndexSection {
    /**
     * Without SerializedName, this field is read from a JSON key named bookId if one is present,
     * and otherwise stays 0.
     */
    private long bookId;//课本id
    private int unitIndex;//单元index
    private int sectionIndex;//小节index

    @SerializedName("section_id")
    private long id;//小节id
    @SerializedName("content_num")
    private int contentNum;//小节内容数
    @SerializedName("section_title")
    private String title;//标题
    @SerializedName("total_num")
    private int totalNum;//小节总词数
    @SerializedName("finished_content_num")
    private int finishedContentNum;//已完成内容数
    @SerializedName("correct_num")
    private int correctNum;//正确数
    private long masterCount;//掌握数量
    /**
     * Unannotated like masterCount, so it stays 0 unless the JSON has a score key or setScore is
     * called. Unlike CharacterWord and ReciteWord, there is no -1 marker here.
     */
    private int score;

    public long getBookId() {
        return bookId;
    }

    public int getContentNum() {
        return contentNum;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public int getFinishedContentNum() {
        return finishedContentNum;
    }

    public long getId() {
        return id;
    }

    public long getMasterCount() {
        return masterCount;
    }

    public int getScore() {
        return score;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setContentNum(int contentNum) {
        this.contentNum = contentNum;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public void setFinishedContentNum(int finishedContentNum) {
        this.finishedContentNum = finishedContentNum;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMasterCount(long masterCount) {
        this.masterCount = masterCount;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }


}
