/*
 * Inflates a row that pairs a part of speech with its meaning. setMeaning fills both text views,
 * while setPos and setAcceptation fill one each. The one- and two-argument constructors chain to
 * the three-argument one, so the row works both when built in code and when inflated from layout
 * XML.
 */
package com.belvatia.activity.ui.word.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvatia.xxb.literacy.R;

public class WordMeaningItemView extends LinearLayout{
    private TextView posText;
    private TextView acceptationText;

    public WordMeaningItemView(Context context) {
        this(context, null);
    }

    public WordMeaningItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordMeaningItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_word_meaning_item, this);
        posText = findViewById(R.id.tv_back_word_study_meaning_pos);
        acceptationText = findViewById(R.id.tv_back_word_study_meaning_acceptation);
    }

    /**
     * Each view is null-checked, so a missing id in the layout skips that field instead of
     * throwing.
     */
    public void setMeaning(String pos, String acceptation) {
        if (posText != null) {
            posText.setText(pos);
        }
        if (acceptationText != null) {
            acceptationText.setText(acceptation);
        }
    }

    public void setPos(String s) {
        if (posText != null) {
            posText.setText(s);
        }
    }

    public void setAcceptation(String s) {
        if (acceptationText != null) {
            acceptationText.setText(s);
        }
    }
}
