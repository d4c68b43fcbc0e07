/*
 * Models the server response for practising from a course book: the edition details, the book with
 * its units, sections and words, and an app path. Gson fills the fields from JSON keys. Every
 * nested type implements Parcelable by hand, writing fields in a fixed order and prefixing each
 * list with its size, so each parent delegates to its children's writeToParcel and
 * createFromParcel in the same sequence. CourseBookInfo.convertData flattens the tree into adapter
 * rows, setting row markers and first-section flags directly on the shared UnitInfo and
 * SectionInfo objects. Because those markers are parcelled too, a bean that was converted before
 * being parcelled keeps them after it is read back.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.course.UserPractiseInfoBean.Word
import com.belvatia.activity.ui.practisecalligraphy.books.PractiseWordFromBookAdapter2.PractiseItem

class PractiseFromBookBean(val data: Data) : BaseBean() {
    /**
     * Holds the three top-level response parts, parcelled as edition, then book, then path, and
     * createFromParcel must read them in that order.
     */
    data class Data(
        @SerializedName("edition_info")
        val editionInfo: EditionInfo,
        @SerializedName("course_book_info")
        val courseBookInfo: CourseBookInfo,
        @SerializedName("app_path")
        val appPath: String
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Children are written inline with no presence marker, so reading back assumes both
            // objects are there; flags are not forwarded and 0 is passed instead.
            editionInfo.writeToParcel(parcel, 0)
            courseBookInfo.writeToParcel(parcel, 0)
            parcel.writeString(appPath)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Reads through the nested creators in exactly the write order, so any change to a
                // field list in one writeToParcel needs the matching change in its
                // createFromParcel.
                return Data(
                    EditionInfo.createFromParcel(parcel),
                    CourseBookInfo.createFromParcel(parcel),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Edition, grade and term are plain ints, written before the display string.
     */
    data class EditionInfo(
        @SerializedName("edition")
        val edition: Int,
        @SerializedName("grade")
        val grade: Int,
        @SerializedName("term")
        val term: Int,
        @SerializedName("edition_info_str")
        val editionInfoStr: String
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(edition)
            parcel.writeInt(grade)
            parcel.writeInt(term)
            parcel.writeString(editionInfoStr)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<EditionInfo> {
            override fun createFromParcel(parcel: Parcel): EditionInfo {
                return EditionInfo(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<EditionInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class CourseBookInfo(
        @SerializedName("title")
        val title: String,
        @SerializedName("book_id")
        val bookId: Int,
        @SerializedName("unit_list")
        val unitInfoList: List<UnitInfo>
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeInt(bookId)
            // The unit count is written first so createFromParcel knows how many UnitInfo records
            // follow; an empty list writes only 0.
            parcel.writeInt(unitInfoList.size)
            unitInfoList.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CourseBookInfo> {
            override fun createFromParcel(parcel: Parcel): CourseBookInfo {
                val title = parcel.readString()
                val bookId = parcel.readInt()
                val size = parcel.readInt()
                // Presized with the stored count; with 0 the loop does not run and the book gets
                // an empty list.
                val unitInfoList = ArrayList<UnitInfo>(size)
                for (i in 0 until size) {
                    unitInfoList.add(UnitInfo.createFromParcel(parcel))
                }
                return CourseBookInfo(title, bookId, unitInfoList)
            }

            override fun newArray(size: Int): Array<CourseBookInfo?> {
                return arrayOfNulls(size)
            }
        }

        // Flattens units and their sections into adapter rows; 10 marks a unit row, 11 a section row
        fun convertData(): List<PractiseItem> {
            val list = mutableListOf<PractiseItem>()
            // Each unit yields one header row, two rows per section and one trailing empty row, so
            // a unit with 2 sections gives 1 + 2×2 + 1 = 6 rows, and a unit with no sections gives
            // 2.
            unitInfoList.forEach { unitInfo ->
                unitInfo.itemLocal = 10
                list.add(PractiseItem(unitInfo = unitInfo))

                unitInfo.sectionList.forEachIndexed { index, sectionInfo ->
                    sectionInfo.itemLocal = 11
                    // Only the section at index 0 of each unit gets isFirst true; calling again
                    // re-sets every flag, so repeated calls give the same result.
                    sectionInfo.isFirst = index == 0
                    // The section goes into two rows: this one carries only the section, and the
                    // next one also carries the words picked by getNeedShowList.
                    list.add(PractiseItem(sectionInfo = sectionInfo))
                    list.add(
                        PractiseItem(
                            sectionInfo = sectionInfo,
                            words = sectionInfo.getNeedShowList()
                        )
                    )
                }
                // A row with no unit, section or words closes each unit.
                list.add(PractiseItem())
            }
            return list
        }
    }

    /**
     * itemLocal stays -1 until convertData marks the unit, and it is the last value written, after
     * all sections.
     */
    data class UnitInfo(
        @SerializedName("unit_id")
        val unitId: Int,
        @SerializedName("unit_index")
        val unitIndex: Int,
        @SerializedName("unit_title")
        val unitTitle: String,
        @SerializedName("section_list")
        val sectionList: List<SectionInfo>,
        var itemLocal : Int = -1
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(unitId)
            parcel.writeInt(unitIndex)
            parcel.writeString(unitTitle)
            parcel.writeInt(sectionList.size)
            sectionList.forEach {
                it.writeToParcel(parcel, 0)
            }
            parcel.writeInt(itemLocal)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UnitInfo> {
            override fun createFromParcel(parcel: Parcel): UnitInfo {
                val unitId = parcel.readInt()
                val unitIndex = parcel.readInt()
                val unitTitle = parcel.readString()
                val size = parcel.readInt()
                val sectionList = ArrayList<SectionInfo>(size)
                for (i in 0 until size) {
                    sectionList.add(SectionInfo.createFromParcel(parcel))
                }
                val itemLocal = parcel.readInt()
                return UnitInfo(unitId, unitIndex, unitTitle, sectionList, itemLocal)
            }

            override fun newArray(size: Int): Array<UnitInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * isCurrent takes the is_last_record key; isFirst, currentIsOpen, appPath and itemLocal have
     * no SerializedName key, yet all four are parcelled after the words.
     */
    data class SectionInfo(
        @SerializedName("title")
        val sectionTitle: String,
        @SerializedName("is_last_record")
        val isCurrent: Boolean,
        @SerializedName("section_id")
        val sectionId: Int,
        @SerializedName("content_id")
        val contentId: Int,
        @SerializedName("is_open")
        var isOpen: Boolean,
        @SerializedName("is_vip")
        val isVip: Boolean,
        @SerializedName("section_index")
        val sectionIndex: Int,
        @SerializedName("words_list")
        val wordsList: List<Word>,
        var isFirst: Boolean = false,
        var currentIsOpen: Boolean = false,
        var appPath: String = "",
        var itemLocal : Int = -1
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(sectionTitle)
            // Booleans go out as 1 or 0 and come back true for any nonzero int.
            parcel.writeInt(if (isCurrent) 1 else 0)
            parcel.writeInt(sectionId)
            parcel.writeInt(contentId)
            parcel.writeInt(if (isOpen) 1 else 0)
            parcel.writeInt(if (isVip) 1 else 0)
            parcel.writeInt(sectionIndex)
            // Size prefix for the word list, mirrored by the loop in createFromParcel.
            parcel.writeInt(wordsList.size)
            wordsList.forEach {
                it.writeToParcel(parcel, 0)
            }
            parcel.writeInt(if (isFirst) 1 else 0)
            parcel.writeInt(if (currentIsOpen) 1 else 0)
            parcel.writeString(appPath)
            parcel.writeInt(itemLocal)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SectionInfo> {
            override fun createFromParcel(parcel: Parcel): SectionInfo {
                val sectionTitle = parcel.readString()
                val isCurrent = parcel.readInt() != 0
                val sectionId = parcel.readInt()
                val contentId = parcel.readInt()
                val isOpen = parcel.readInt() != 0
                val isVip = parcel.readInt() != 0
                val sectionIndex = parcel.readInt()
                val size = parcel.readInt()
                val wordsList = mutableListOf<Word>()
                for (i in 0 until size) {
                    // Each Word is rebuilt through its own CREATOR, which must consume exactly
                    // what Word.writeToParcel wrote, or every later field here is read out of
                    // place.
                    wordsList.add(Word.CREATOR.createFromParcel(parcel))
                }
                val isFirst = parcel.readInt() != 0
                val currentIsOpen = parcel.readInt() != 0
                // appPath is read back just before itemLocal, matching the write order.
                val appPath = parcel.readString()
                val itemLocal = parcel.readInt()
                return SectionInfo(
                    sectionTitle, isCurrent, sectionId, contentId, isOpen,
                    isVip, sectionIndex, wordsList, isFirst, currentIsOpen, appPath, itemLocal
                )
            }

            override fun newArray(size: Int): Array<SectionInfo?> {
                return arrayOfNulls(size)
            }
        }

        // At most nine words are shown; the ninth is marked as the end when more exist
        fun getNeedShowList(): List<Word> {
            // With 12 words, the first 9 are returned and index 8 is flagged; with exactly 9 or
            // fewer, the full list comes back and no word is touched.
            return if (wordsList.size > 9) {
                // subList is a view of wordsList holding the same Word objects, so setting
                // isShowEnd changes that word inside wordsList too, and the flag stays set for
                // later callers.
                val neededWords = wordsList.subList(0, 9)
                neededWords[8].isShowEnd = true
                neededWords
            } else {
                wordsList
            }
        }
    }
}
