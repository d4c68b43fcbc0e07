/*
 * Implements a letter-by-letter spelling check, showing typed text over a row of underlines.
 * setOriginalWord stores the target word, uses its length as the input limit and adds one
 * underline per letter. appendInput grows the StringBuilder and drops one underline per call; once
 * the buffer length equals the target length, it compares the buffer with the word, recolors the
 * text, swaps the delete icon and reports through onResult. The delete button calls
 * deleteLastChar, which trims the buffer and puts an underline back. setOriginalWord has to come
 * first, because wordLength starts at 0 and appendInput accepts nothing before it is set.
 */
package com.belvatia.activity.ui.word.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvatia.xxb.literacy.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PasswordView extends LinearLayout{

    private Context context;
    private String originalWord;
    private int wordLength;
    private LinearLayout.LayoutParams underlineParams;
    private StringBuilder inputBuffer;
    private PasswordListener passwordListener;
    TextView wordText;
    LinearLayout underlineLayout;
    RelativeLayout fillLayout;
    ImageView deleteButton;


    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = inflate(context, R.layout.layout_pass_word, this);
        wordText = view.findViewById(R.id.tv_word);
        underlineLayout = view.findViewById(R.id.ll_underline);
        fillLayout = view.findViewById(R.id.rl_fill);
        deleteButton = view.findViewById(R.id.iv_delete);
        // Every underline shares this one LayoutParams instance: 40 by 8 pixels with a 10 pixel
        // gap on the right. The constructor takes raw pixels, so the size does not scale with
        // screen density.
        underlineParams = new LinearLayout.LayoutParams(40, 8);
        underlineParams.rightMargin = 10;
        inputBuffer = new StringBuilder();

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                deleteLastChar();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * An empty buffer makes this a no-op. Once a result is reported the delete icon is disabled,
     * so clicks stop reaching here.
     */
    void deleteLastChar() {
        if (inputBuffer.length() > 0) {
            String deletedChar = inputBuffer.substring(inputBuffer.length() - 1);
            inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            wordText.setText(inputBuffer.toString());
            // Restores the slot freed by the deleted letter. Underlines are appended at the end
            // but removed from index 0; since they all look alike, only their count matters.
            addUnderline();
            if(passwordListener != null) {
                // Here onCharInput receives the removed character, not a typed one.
                passwordListener.onCharInput(deletedChar);
            }
        }
    }

    public void appendInput(String input) {
        if(TextUtils.isEmpty(input)) {
            return;
        }
        // Input is ignored once the buffer holds wordLength characters. For "cat" (wordLength 3),
        // appending "c", "a" and "t" removes one of the three underlines per call, and the third
        // call reaches length 3 and triggers the comparison.
        if (inputBuffer.length() < wordLength) {
            inputBuffer.append(input);
            removeUnderline();
            wordText.setText(inputBuffer);
            if (inputBuffer.length() == wordLength) {
                boolean result;
                // TextUtils.equals compares case-sensitively, so typing "Cat" for "cat" counts as
                // wrong.
                if (TextUtils.equals(inputBuffer.toString(), originalWord)) {
                    result = true;
                    wordText.setTextColor(ContextCompat.getColor(getContext(), R.color.answer_right));
                    deleteButton.setImageResource(R.mipmap.tools_ic_spell_right);
                } else {
                    result = false;
                    wordText.setTextColor(ContextCompat.getColor(getContext(), R.color.answer_wrong));
                    deleteButton.setImageResource(R.mipmap.tools_ic_spell_wrong);
                }
                // Locks the answer: the full buffer already blocks further appendInput calls, and
                // the disabled icon blocks deletion by click.
                deleteButton.setEnabled(false);
                if(passwordListener != null){
                    passwordListener.onResult(result);
                }
            }
        }
    }

    private void addUnderline() {
        underlineLayout.addView(createUnderlineView(), underlineParams);
    }

    private void removeUnderline() {
        if(underlineLayout.getChildCount() > 0){
            underlineLayout.removeViewAt(0);
        }
    }

    private void addUnderlines(int count) {
        for (int i = 0; i < count; i++) {
            addUnderline();
        }
    }

    private View createUnderlineView() {
        View view = new View(context);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
        return view;
    }

    public void setOriginalWord(String originalWord) {
        // A null or empty word is ignored, which leaves the previous word, length and underlines
        // in place.
        if (!TextUtils.isEmpty(originalWord)) {
            this.originalWord = originalWord;
            wordLength = originalWord.length();
            // Words of 10 or more letters get 20sp text instead of 25sp.
            if (wordLength >= 10) {
                wordText.setTextSize(20);
            } else {
                wordText.setTextSize(25);
            }
            addUnderlines(wordLength);
        }
    }

    public void setPasswordListener(PasswordListener l){
        this.passwordListener = l;
    }

    public interface PasswordListener{
        void onResult(boolean result);
        void onCharInput(String input);
    }
}
