/*
 * Inflates a row with three text views: a number, an English sentence and a Chinese sentence.
 * setExample fills all three at once, and the single setters fill one each. Only the Context
 * constructor exists, so the row can be built in code but not inflated from layout XML.
 */
package com.belvatia.activity.ui.word.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatia.xxb.literacy.R;

public class WordExampleItemView extends RelativeLayout {
    private TextView noText;
    private TextView englishText;
    private TextView chineseText;

    public WordExampleItemView(Context context) {
        super(context);
        inflate(context, R.layout.layout_word_example_item, this);
        noText = findViewById(R.id.tv_back_word_study_item_no);
        englishText = findViewById(R.id.tv_back_word_study_item_english);
        chineseText = findViewById(R.id.tv_back_word_study_item_chinese);
    }

    /**
     * Each view is null-checked, so a layout without one of the ids just skips that field.
     */
    public void setExample(String no, String english, String chinese) {
        if (noText != null) {
            noText.setText(no);
        }
        if (englishText != null) {
            englishText.setText(english);
        }
        if (chineseText != null) {
            chineseText.setText(chinese);
        }
    }

    public void setNoString(String s) {
        if (noText != null) {
            noText.setText(s);
        }
    }

    public void setEnglishString(String s) {
        if (englishText != null) {
            englishText.setText(s);
        }
    }

    public void setChineseString(String s) {
        if (chineseText != null) {
            chineseText.setText(s);
        }
    }
}
