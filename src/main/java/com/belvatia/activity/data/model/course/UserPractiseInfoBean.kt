/*
 * Models the server's daily practice payload for a user: Gson fills the classes from JSON keys
 * named in each SerializedName, and Parcelable lets the result travel between Android components.
 * Data holds the user's daily task, Word the list items, and EditionInfo the task and course book
 * edition details. LianZi is a separate one-field model. Each writeToParcel writes fields in a
 * fixed order, and the matching CREATOR reads them back in exactly that order, so adding, removing
 * or reordering a field means changing both sides together, or every later field is read from the
 * wrong offset.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * Wraps the payload under the "data" key, next to whatever fields BaseBean declares.
 */
class UserPractiseInfoBean(
    val data: Data
) : BaseBean() {

    /**
     * Nested Word and EditionInfo values are written inline through their own writeToParcel and
     * read back through their CREATOR, not as separate parcelables.
     */
    data class Data(
        /**今日完成单词数*/
        @SerializedName("today_finished_num")
        val todayFinishNum: Int,
        /**昵称*/
        @SerializedName("nickname")
        val nickName: String,
        /**头像*/
        @SerializedName("portrait")
        val portrait: String,
        /**是否为vip*/
        @SerializedName("is_vip")
        val isVip: Boolean,
        /**taskId */
        @SerializedName("task_id")
        val taskId: Int,
        /**今日单词是否完成*/
        @SerializedName("today_had_done")
        val todayHadDone: Boolean,
        /**总共单词数*/
        @SerializedName("today_total_num")
        val todayTotalNum: Int,
        /**时间*/
        @SerializedName("duration")
        val duration: Int,
        /**单词列表*/
        @SerializedName("word")
        val toadyWordList: List<Word>,
        /**版本信息*/
        @SerializedName("task_edition_rel")
        val taskEditionInfo: EditionInfo,
        @SerializedName("course_book_edition_rel")
        val courseEditionRel: EditionInfo?,
        /**用于练习识字的app的跳转地址*/
        @SerializedName("app_path")
        val appPath: String?,
        /**可以检测的次数*/
        @SerializedName("can_search_times")
        val searchCount: Int?,
        /**完成的次数*/
        @SerializedName("image_count")
        val imageCount: String?,
        /**用户等级*/
        @SerializedName("user_index")
        val userIndex: String?,
        /**写连字获得的次数*/
        @SerializedName("lianzi_count")
        val lianziCount: String?
    ) : Parcelable {
        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
             * machinery looks for it.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                // Reads in the same sequence writeToParcel uses. Booleans come back from ints,
                // where any non-zero value means true.
                override fun createFromParcel(`in`: Parcel): Data {
                    val toadyFinishNum = `in`.readInt()
                    val nickName = `in`.readString()
                    val portrait = `in`.readString()
                    val isVip = `in`.readInt() != 0
                    val taskId = `in`.readInt()
                    val todayHadDone = `in`.readInt() != 0
                    val todayTotalNum = `in`.readInt()
                    val duration = `in`.readInt()
                    // The list is stored as a count followed by that many Word records. For a
                    // count of 2, the reader consumes two Word blocks of six strings and four ints
                    // each before moving on.
                    val toadyCharListSize = `in`.readInt()
                    val toadyWordList = ArrayList<Word>(toadyCharListSize)
                    for (j in 0 until toadyCharListSize) {
                        toadyWordList.add(Word.CREATOR.createFromParcel(`in`))
                    }
                    // taskEditionInfo has no presence flag, so it is always read, matching the
                    // unconditional write.
                    val taskEditionInfo = EditionInfo.CREATOR.createFromParcel(`in`)
                    var courseEditionRel: EditionInfo? = null
                    // A 0/1 marker precedes the optional course edition. When it is 0, no
                    // EditionInfo bytes follow and the field stays null.
                    val courseIsNull = `in`.readInt()
                    if (courseIsNull != 0) {
                        courseEditionRel = EditionInfo.CREATOR.createFromParcel(`in`)
                    }
                    val appPath = `in`.readString()
                    var searchCount: Int? = null
                    // Same marker scheme for the nullable Int. Writing null gives just 0, while
                    // writing 5 gives 1 then 5.
                    val isSearchCount = `in`.readInt()
                    if (isSearchCount != 0) {
                       searchCount = `in`.readInt()
                    }
                    val imageCount = `in`.readString()
                    val userIndex = `in`.readString()
                    val lianziCount = `in`.readString()
                    // Argument order must follow the constructor's parameter order, not the read
                    // order, although here the two happen to match.
                    return Data(toadyFinishNum, nickName, portrait, isVip, taskId, todayHadDone, todayTotalNum, duration, toadyWordList, taskEditionInfo, courseEditionRel, appPath, searchCount, imageCount, userIndex, lianziCount)
                }

                // Returns an array of nulls for the framework to fill.
                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Zero means the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Nullable strings go through writeString directly because Parcel records null itself. The
         * nullable EditionInfo and Int need explicit flags.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(todayFinishNum)
            parcel.writeString(nickName)
            parcel.writeString(portrait)
            parcel.writeInt(if (isVip) 1 else 0)
            parcel.writeInt(taskId)
            parcel.writeInt(if (todayHadDone) 1 else 0)
            parcel.writeInt(todayTotalNum)
            parcel.writeInt(duration)
            // The size must be written before the elements, since the reader sizes its loop from
            // it.
            parcel.writeInt(toadyWordList.size)
            for (word in toadyWordList) {
                word.writeToParcel(parcel, 0)
            }
            taskEditionInfo.writeToParcel(parcel, 0)
            // The flag is written before the value, so the reader knows whether an EditionInfo
            // block follows.
            if (courseEditionRel == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                courseEditionRel.writeToParcel(parcel, 0)
            }
            parcel.writeString(appPath)
            if (searchCount == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(searchCount)
            }
            parcel.writeString(imageCount)
            parcel.writeString(userIndex)
            parcel.writeString(lianziCount)
        }
    }

    /**
     * A single nullable string, parceled with nothing else.
     */
    data class LianZi (
        @SerializedName("sum")
        val sum: String?
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<LianZi> {

                override fun createFromParcel(source: Parcel): LianZi {
                   return LianZi(source.readString())
                }

                override fun newArray(size: Int): Array<LianZi?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
           dest.writeString(sum)
        }

    }

    /**
     * isShowEnd, currentIsSelect and itemLocal have no SerializedName. They are still parceled, so
     * this per-item state survives being passed through a Parcel. itemLocal defaults to -1.
     */
    data class Word(
        /**单词拼音*/
        @SerializedName("pinyin")
        val pinYin: String?,
        /**封面*/
        @SerializedName("cover")
        val cover: String,
        /**单词*/
        @SerializedName("word")
        val word: String,
        @SerializedName("id")
        val id: Int,
        /**视频*/
        @SerializedName("video")
        val video: String?,
        @SerializedName("gif")
        val gif: String,
        @SerializedName("suggestion")
        val suggestion: String,
        var isShowEnd: Boolean = false,
        var currentIsSelect: Boolean = false,
        var itemLocal: Int = -1
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Word> {
                // Reads the seven JSON-backed fields, then the two boolean flags stored as ints,
                // then itemLocal, matching the write order below.
                override fun createFromParcel(`in`: Parcel) = Word(`in`.readString(), `in`.readString(), `in`.readString(), `in`.readInt(), `in`.readString(), `in`.readString(), `in`.readString(), `in`.readInt() != 0, `in`.readInt() != 0, `in`.readInt())

                override fun newArray(size: Int) = arrayOfNulls<Word>(size)
            }
        }

        override fun describeContents() = 0

        /**
         * Flags are passed on unchanged, and nested calls from Data pass 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(pinYin)
            dest.writeString(cover)
            dest.writeString(word)
            dest.writeInt(id)
            dest.writeString(video)
            dest.writeString(gif)
            dest.writeString(suggestion)
            // Booleans are stored as 1 or 0 because the reader converts them with a non-zero test.
            dest.writeInt(if (isShowEnd) 1 else 0)
            dest.writeInt(if (currentIsSelect) 1 else 0)
            dest.writeInt(itemLocal)
        }
    }

    /**
     * Edition, grade and term are plain integer codes, alongside a display string, and all four
     * are parceled as they are.
     */
    data class EditionInfo(
        /**版本*/
        @SerializedName("edition")
        val edition: Int,
        /**年级*/
        @SerializedName("grade")
        val grade: Int,
        /**学期*/
        @SerializedName("term")
        val term: Int,
        @SerializedName("edition_info_str")
        val editionInfoStr: String
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<EditionInfo> {
                // Reads three ints and then the string, the same order writeToParcel uses.
                override fun createFromParcel(`in`: Parcel) = EditionInfo(`in`.readInt(), `in`.readInt(), `in`.readInt(), `in`.readString())

                override fun newArray(size: Int) = arrayOfNulls<EditionInfo>(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(edition)
            dest.writeInt(grade)
            dest.writeInt(term)
            dest.writeString(editionInfoStr)
        }
    }
}
