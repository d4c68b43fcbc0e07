/*
 * Parcelable holder of one pronunciation string, so it can be put into an Intent or Bundle; its
 * only constructor reads from a Parcel.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 背单词：单词的发音。
 */
public class ReciteWordPronounce implements Parcelable {

    private String pronounce;

    public String getPronounce() {
        return pronounce;
    }

    /**
     * Reads the one string that writeToParcel wrote; a null written there reads back as null.
     */
    protected ReciteWordPronounce(Parcel in) {
        pronounce = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pronounce);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ReciteWordPronounce> CREATOR = new Creator<ReciteWordPronounce>() {
        @Override
        public ReciteWordPronounce createFromParcel(Parcel in) {
            return new ReciteWordPronounce(in);
        }

        @Override
        public ReciteWordPronounce[] newArray(int size) {
            return new ReciteWordPronounce[size];
        }
    };
}
