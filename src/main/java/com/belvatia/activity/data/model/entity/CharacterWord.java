/*
 * Holds one entry of a character list: its question id, text, pinyin, word id, section id, a
 * mastered flag, a done flag and a score. Gson fills it through the serialized names, and
 * CharacterWordDao stores every field except score. The Parcelable methods carry all eight fields
 * between Android components, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.belvatia.activity.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 生字表-生字实体
 */
public class CharacterWord implements Parcelable{
    /**
     * Gson reads the question_unique_id key into this field, and the same value is the table's
     * primary key in CharacterWordDao.
     */
    @SerializedName("question_unique_id")
    private long id;
    private String word;//词汇实体
    @SerializedName("pinyin")
    private String pinyin;//拼音
    @SerializedName("word_id")
    private long wordId;//词汇id
    private long sectionId;
    private boolean mastered;//是否掌握了
    /**
     * Boxed so that a missing JSON key or a NULL column stays null, but a Parcel round trip turns
     * null into false.
     */
    @SerializedName("have_done")
    private Boolean haveDone;//是否被做过
    /**
     * -1 is the default until a score is set. The DAO has no column for score, so entities loaded
     * from the table also carry -1.
     */
    private int score = -1;

    /**
     * CharacterWordDao.readEntity uses this constructor. Score is not a parameter, so it keeps its
     * -1 default.
     */
    public CharacterWord(long id, String word, long wordId, long sectionId, boolean mastered, String pinyin, Boolean haveDone) {
        this.id = id;
        this.word = word;
        this.wordId = wordId;
        this.sectionId = sectionId;
        this.mastered = mastered;
        this.pinyin = pinyin;
        this.haveDone = haveDone;
    }

    public CharacterWord() {
    }

    public Boolean getHaveDone() {
        return this.haveDone;
    }

    public long getId() {
        return this.id;
    }

    public boolean getMastered() {
        return this.mastered;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public int getScore() {
        return score;
    }

    public long getSectionId() {
        return this.sectionId;
    }

    public String getWord() {
        return this.word;
    }

    public long getWordId() {
        return this.wordId;
    }

    public boolean isMastered() {
        return mastered;
    }

    public void setHaveDone(Boolean haveDone) {
        this.haveDone = haveDone;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMastered(boolean mastered) {
        this.mastered = mastered;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordId(long wordId) {
        this.wordId = wordId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.word);
        dest.writeString(this.pinyin);
        dest.writeLong(this.wordId);
        dest.writeLong(this.sectionId);
        dest.writeByte(mastered ? (byte) 1 : (byte) 0);
        // Boolean.TRUE.equals avoids unboxing a null haveDone, so null and false both write 0.
        dest.writeByte(Boolean.TRUE.equals(this.haveDone) ? (byte) 1 : (byte) 0);
        dest.writeInt(this.score);
    }

    protected CharacterWord(Parcel in) {
        this.id = in.readLong();
        this.word = in.readString();
        this.pinyin = in.readString();
        this.wordId = in.readLong();
        this.sectionId = in.readLong();
        this.mastered = in.readByte() != 0;
        // Only one byte was written, so the three-valued haveDone comes back as true or false,
        // never null.
        this.haveDone = in.readByte() != 0;
        this.score = in.readInt();
    }

    public static final Creator<CharacterWord> CREATOR = new Creator<CharacterWord>() {
        @Override
        public CharacterWord createFromParcel(Parcel source) {
            return new CharacterWord(source);
        }

        @Override
        public CharacterWord[] newArray(int size) {
            return new CharacterWord[size];
        }
    };
}
