/*
 * Parcelable holder of one meaning text, so it can be put into an Intent or Bundle; its only
 * constructor reads from a Parcel.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 背单词：单词的释义。
 */
public class ReciteWordMeaning implements Parcelable {

    private String meaning;

    public String getMeaning() {
        return meaning;
    }

    /**
     * Reads back the single string that writeToParcel wrote; the two must keep the same order.
     */
    protected ReciteWordMeaning(Parcel in) {
        meaning = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meaning);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ReciteWordMeaning> CREATOR = new Creator<ReciteWordMeaning>() {
        @Override
        public ReciteWordMeaning createFromParcel(Parcel in) {
            return new ReciteWordMeaning(in);
        }

        @Override
        public ReciteWordMeaning[] newArray(int size) {
            return new ReciteWordMeaning[size];
        }
    };
}
