/*
 * Represents one recite item, either a word or a sentence, with its meanings, pronunciation and
 * examples, plus the learner's result state such as mastery, score, time and stars. Gson fills it
 * from JSON keys, and the json field also holds the item's own JSON text. object2Json serializes
 * the whole object into that field, and json2Object parses it back but copies only pronunciation,
 * example and meaning into this instance. The Parcelable methods carry all twenty instance fields,
 * so writeToParcel and the Parcel constructor must list them in the same order.
 */
package com.belvatia.activity.data.model.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.belvatia.activity.utils.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.List;

/**
 * 背单词词汇实体
 */
public class ReciteWord implements Parcelable{

    //词汇类型
    public static final int SENTENCE = 0;
    /**
     * SENTENCE and WORD are the values used for type.
     */
    public static final int WORD = 1;

    //是否掌握
    public static final int MASTER_WRONG = 0;
    /**
     * MASTER_WRONG and MASTER_RIGHT are the values used for master; isMaster tests only for
     * MASTER_RIGHT.
     */
    public static final int MASTER_RIGHT = 1;

    private String word;

    /**
     * Gson reads the question_unique_id key into this field, the same key that CharacterWord maps
     * to its id.
     */
    @SerializedName("question_unique_id")
    private long uniqueId;//学习内容id

    @SerializedName("word_id")
    private long wordId;//词汇id
    private long bookId;//课本id
    private long unitId;//单元id
    private List<ReciteWordMeaning> meaning;//释义列表
    private ReciteWordPronounce pronunciation;//发音
    private String translate;//中文释义
    private int type;//词汇类型
    @SerializedName("image_url")
    private String img;//词汇图片
    private List<ReciteWordExample> example;//例句列表
    /**
     * Starts as MASTER_WRONG, so a new object, or one parsed from JSON without this key, counts as
     * not mastered.
     */
    private int master = MASTER_WRONG;//是否掌握了--0, 未掌握; 1, 掌握了
    private boolean collected;//是否已收藏了
    private int star;
    /**
     * -1 marks an item that has not been answered yet. Any real score replaces it through
     * setScore, a Parcel or JSON input.
     */
    private int score = -1;//分数, -1: 未做过
    private int time;//耗时

    private int questionType = 1;//题目类型

    /**
     * Filled by object2Json or setJson and read by json2Object.
     */
    private String json;//词汇的json字符串
    private boolean isSelected;//是否被选中

    private int recordType = 0;

    public long getBookId() {
        return bookId;
    }

    public List<ReciteWordExample> getExample() {
        return example;
    }

    public String getImg() {
        return img;
    }

    /**
     * getIsSelected and isSelected return the same flag, and setIsSelected and setSelected both
     * write it.
     */
    public boolean getIsSelected() {
        return this.isSelected;
    }

    public String getJson() {
        return json;
    }

    public int getMaster() {
        return master;
    }

    public List<ReciteWordMeaning> getMeaning() {
        return meaning;
    }

    public ReciteWordPronounce getPronunciation() {
        return pronunciation;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getScore() {
        return score;
    }

    public int getStar() {
        return star;
    }

    public int getTime() {
        return time;
    }

    public String getTranslate() {
        return translate;
    }

    public int getType() {
        return type;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public long getUnitId() {
        return unitId;
    }

    public String getWord() {
        return word;
    }

    public long getWordId() {
        return wordId;
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * True only when master equals MASTER_RIGHT; 0 or any other value, for example 2, gives false.
     */
    public boolean isMaster() {
        return master == MASTER_RIGHT;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * json字符串转object
     */
    public void json2Object() {
        // json must be non-null here, because the StringReader constructor throws
        // NullPointerException on null.
        Gson gson = new Gson();
        StringReader stringReader = new StringReader(json);
        JsonReader jsonReader = new JsonReader(stringReader);

        // Parsing runs before the try block, so a malformed string's JsonSyntaxException reaches
        // the caller. Only an IOException from close is caught and logged.
        ReciteWord w = gson.fromJson(jsonReader, ReciteWord.class);
        try {
            jsonReader.close();
            // fromJson can return null, in which case this instance is left unchanged. Only the
            // three fields below are copied, so the parsed copy's word, score and other fields are
            // discarded.
            if(w != null ) {
                this.pronunciation = w.getPronunciation();
                this.example = w.getExample();
                this.meaning = w.getMeaning();
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.INSTANCE.log("背单词转object错误：" + e.getMessage());
        }

    }

    public void object2Json() {
        try {
            Gson gson = new Gson();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Characters pass through an OutputStreamWriter into the byte buffer b and are encoded
            // as UTF-8.
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(b, "UTF-8"));
            gson.toJson(this, ReciteWord.class, writer);
            // Closing flushes the writer's buffered characters into b; reading b before this would
            // give incomplete or empty text.
            writer.close();
            json = b.toString();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.INSTANCE.log("背单词转json错误：" + e.getMessage());
        }

    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setExample(List<ReciteWordExample> example) {
        this.example = example;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMaster(int master) {
        this.master = master;
    }

    public void setMeaning(List<ReciteWordMeaning> meaning) {
        this.meaning = meaning;
    }

    public void setPronunciation(ReciteWordPronounce pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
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
        dest.writeString(this.word);
        // writeTypedList records a null list as a marker that createTypedArrayList reads back as
        // null, so null meaning and example lists survive the round trip.
        dest.writeTypedList(this.meaning);
        // pronunciation is written with its class name, so the Parcel constructor can recreate it
        // using ReciteWordPronounce's class loader.
        dest.writeParcelable(this.pronunciation, flags);
        dest.writeString(this.translate);
        dest.writeInt(this.type);
        dest.writeString(this.img);
        dest.writeTypedList(this.example);
        dest.writeLong(this.wordId);
        dest.writeLong(this.bookId);
        dest.writeLong(this.unitId);
        dest.writeInt(this.star);
        dest.writeInt(this.score);
        dest.writeLong(this.uniqueId);
        dest.writeInt(this.time);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.json);
        dest.writeInt(this.master);
        dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.questionType);
        dest.writeInt(this.recordType);
    }

    public ReciteWord() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * misaligns every later value.
     */
    protected ReciteWord(Parcel in) {
        this.word = in.readString();
        this.meaning = in.createTypedArrayList(ReciteWordMeaning.CREATOR);
        this.pronunciation = in.readParcelable(ReciteWordPronounce.class.getClassLoader());
        this.translate = in.readString();
        this.type = in.readInt();
        this.img = in.readString();
        this.example = in.createTypedArrayList(ReciteWordExample.CREATOR);
        this.wordId = in.readLong();
        this.bookId = in.readLong();
        this.unitId = in.readLong();
        this.star = in.readInt();
        this.score = in.readInt();
        this.uniqueId = in.readLong();
        this.time = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.json = in.readString();
        this.master = in.readInt();
        this.collected = in.readByte() != 0;
        this.questionType = in.readInt();
        this.recordType = in.readInt();
    }

    public static final Creator<ReciteWord> CREATOR = new Creator<ReciteWord>() {
        @Override
        public ReciteWord createFromParcel(Parcel source) {
            return new ReciteWord(source);
        }

        @Override
        public ReciteWord[] newArray(int size) {
            return new ReciteWord[size];
        }
    };
}
