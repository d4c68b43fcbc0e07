/*
 * Parcelable holder of one example sentence, so it can be put into an Intent or Bundle; its only
 * constructor reads from a Parcel.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 背单词：单词的例句。
 */
public class ReciteWordExample implements Parcelable {

    private String sentence;

    public String getSentence() {
        return sentence;
    }

    /**
     * Reads the single string that writeToParcel wrote; reads and writes must stay in the same
     * order.
     */
    protected ReciteWordExample(Parcel in) {
        sentence = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sentence);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ReciteWordExample> CREATOR = new Creator<ReciteWordExample>() {
        @Override
        public ReciteWordExample createFromParcel(Parcel in) {
            return new ReciteWordExample(in);
        }

        @Override
        public ReciteWordExample[] newArray(int size) {
            return new ReciteWordExample[size];
        }
    };
}
