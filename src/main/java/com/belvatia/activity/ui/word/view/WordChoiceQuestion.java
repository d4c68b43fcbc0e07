/*
 * Shows one side of a word question next to a speaker button: a picture, the translation or the
 * word itself. bindWord picks the content from type, so setType has to be called before bindWord;
 * both methods return the view so the calls can be chained. startAnimation and showStaticIcon
 * switch the button between an animated trumpet drawable and a static icon, and each first stops
 * any animation still running.
 */
package com.belvatia.activity.ui.word.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvatia.activity.data.model.course.CourseWordBean;
import com.belvatia.activity.image.XXBImageLoader;
import com.belvatia.activity.image.base.ImageLoadScaleType;
import com.belvatia.xxb.literacy.R;

public class WordChoiceQuestion extends LinearLayout{

    ImageView picImage;
    TextView wordText;
    ImageView playButton;
    /**
     * bindWord handles only 1 and 2; with any other value it sets no text or image.
     */
    private int type;
    private AnimationDrawable animation;


    public WordChoiceQuestion(Context context) {
        this(context, null);
    }

    public WordChoiceQuestion(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordChoiceQuestion(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_word_choice_question, this);
        picImage = findViewById(R.id.iv_pic);
        wordText = findViewById(R.id.tv_word);
        playButton = findViewById(R.id.iv_play);
    }

    public WordChoiceQuestion setType(int type){
        this.type = type;
        return this;
    }

    public void startAnimation() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        playButton.setImageResource(R.drawable.bg_word_anim_trumpet);
        // The cast assumes the resource set just above is an AnimationDrawable; any other drawable
        // type would throw ClassCastException here.
        animation = (AnimationDrawable) playButton.getDrawable();
        animation.start();
    }

    public void showStaticIcon() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
        playButton.setImageResource(R.mipmap.ic_word_play_3);
    }

    public ImageView getButton() {
        return playButton;
    }

    public int getType(){
        return type;
    }

    public void hidePlayButton(){
        playButton.setVisibility(GONE);
    }

    public WordChoiceQuestion bindWord(CourseWordBean.Word word){

        // Without an image, type 1 shows the translation and type 2 shows the word. With an image,
        // type 1 loads it center-cropped and hides the text, while type 2 still shows the word, so
        // type 2 never shows a picture.
        if(TextUtils.isEmpty(word.getImg())){
            if(type == 1){
                wordText.setText(word.getTranslate());
            }else if(type == 2){
                wordText.setText(word.getWord());
            }
            wordText.setVisibility(VISIBLE);
            picImage.setVisibility(GONE);
        }else{
            if(type == 1){
                XXBImageLoader.getInstance().load(getContext(), word.getImg(), picImage, ImageLoadScaleType.TYPE_CENTER_CROP);
                picImage.setVisibility(VISIBLE);
                wordText.setVisibility(GONE);
            }else if(type == 2){
                wordText.setText(word.getWord());
                wordText.setVisibility(VISIBLE);
                picImage.setVisibility(GONE);
            }
        }
        return this;
    }


}
