/*
 * Shows a bottom dialog where the user picks an edition and then a grade, and reports the pick
 * through a parcelable callback. newInstance stores the request in the arguments, and initView
 * reads it back, wires both lists and starts loadData. loadData fetches one of two edition
 * sources, depending on the practise-book flag. selectEdition then marks the requested items, and
 * both adapters are filled. The `selected` flags live on the model objects the adapters hold, so a
 * tap on an edition and findSelectedEdition both work from the same state. A failed load shows a
 * toast and closes the dialog.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvatia.activity.RxUtils
import com.belvatia.activity.data.model.exercise.EditionInfo
import com.belvatia.activity.http.repository.ExerciseRepository
import com.belvatia.activity.ui.main.exercise.adapter.ExerciseEditionAdapter
import com.belvatia.activity.ui.main.exercise.adapter.ExerciseGradeAdapter
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.dialog_exercise_edition.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PractiseEditionPop : XXBBaseBottomDialog() {

    companion object {

        /**
         * initView reads each value back under the same key, so the keys here and there must stay
         * in step.
         */
        fun newInstance(fromPractiseBook: Boolean, editionId: Int, grade: Int, term: Int, callback: OnBookSelected): PractiseEditionPop {
            return PractiseEditionPop().apply {
                arguments = Bundle().apply {
                    putParcelable("callback", callback)
                    putBoolean("isFromPractiseBook", fromPractiseBook)
                    putInt("editionId", editionId)
                    putInt("grade", grade)
                    putInt("term", term)
                }
            }
        }
    }

    private val gradeAdapter = ExerciseGradeAdapter(ArrayList<EditionInfo.Grade>())

    private val editionAdapter = ExerciseEditionAdapter(ArrayList<EditionInfo.Edition>())

    private var fromPractiseBook = false

    /**
     * -1 means that no edition was requested. In that case selectEdition marks the first edition
     * and its first grade.
     */
    private var editionId = -1

    private var grade = -1

    private var term = -1

    private var callback: OnBookSelected? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_exercise_edition
    }

    private fun loadData() {
        RxUtils.scopeOf(this).launch {
            delay(300)
            // Without the practise-book flag, the edition info is fetched with the argument 1.
            // With the flag set, the practise source is used.
            val resp = if (!fromPractiseBook) {
                ExerciseRepository.instance.getEditionInfo(1)
            } else {
                ExerciseRepository.instance.getPractiseEditionInfo()
            }
            // A success whose value is null leaves the loading indicator showing and both lists
            // empty.
            if (resp.isSuccess) {
                resp.value?.let {
                    exercise_edition_loading_pb.visibility = View.GONE
                    // The flags are set before the lists are filled, so the first draw already
                    // shows the preselection.
                    val selectEdition = selectEdition(it)
                    with(editionAdapter) {
                        replaceData(it.data.editionList)
                    }
                    // The grade list comes from the matched edition, then the first edition, then
                    // an empty list. With no edition of the requested code, the first edition's
                    // grades show but none is marked.
                    gradeAdapter.replaceData(selectEdition?.gradeList ?: it.data.editionList.firstOrNull()?.gradeList ?: emptyList())
                }
            }
            // This is checked apart from isSuccess. Any exception shows its message, if a context
            // is still attached, and closes the dialog.
            resp.exception?.let {
                context?.let { ctx -> RxUtils.toast(ctx, it.msg) }
                dismissAllowingStateLoss()
            }
        }
    }

    override fun initView(view: View, bundle: Bundle?) {
        callback = arguments?.getParcelable("callback")
        fromPractiseBook = arguments?.getBoolean("isFromPractiseBook") ?: false
        editionId = arguments?.getInt("editionId", -1) ?: -1
        grade = arguments?.getInt("grade", -1) ?: -1
        term = arguments?.getInt("term", -1) ?: -1
        exercise_edition_rlv.let {
            it.layoutManager = LinearLayoutManager(it.context)
            // Only one edition can be selected. The tapped one is flagged and its grades replace
            // the grade list, every other edition is cleared, and the whole list is redrawn. For
            // example, tapping position 2 of 4 leaves only index 2 flagged.
            editionAdapter.setOnItemClickListener { _, _, position ->
                with(editionAdapter) {
                    data.forEachIndexed { index, edition ->
                        if (position == index) {
                            edition.selected = true
                            gradeAdapter.replaceData(edition.gradeList)
                        } else {
                            edition.selected = false
                        }
                    }
                    notifyDataSetChanged()
                }
            }
            it.adapter = editionAdapter
        }
        exercise_edition_grade_rlv.let {
            it.layoutManager = LinearLayoutManager(exercise_edition_rlv.context)
            // The callback gets whichever edition carries the flag. This can be null, for example
            // when editionId matched no code. The dialog closes on any grade tap, even when
            // getItem returns null.
            gradeAdapter.setOnItemClickListener { _, _, position ->
                with(gradeAdapter) {
                    getItem(position)?.let { item ->
                        callback?.onBookSelected(findSelectedEdition(), item)
                    }
                }
                dismissAllowingStateLoss()
            }
            it.adapter = gradeAdapter
        }
        exercise_edition_close_iv.setOnClickListener {
            dismissAllowingStateLoss()
        }
        loadData()
    }

    // Marks the requested edition and grade as selected, or the first ones when no edition was requested.
    private fun selectEdition(info: EditionInfo): EditionInfo.Edition? {
        // Stays null when editionId is set and no edition has that code.
        var ed: EditionInfo.Edition? = null
        // Example: editionId 3, grade 2 and term 1. The edition with code 3 is marked, and once a
        // grade with gradeCode 2 and termCode 1 is found, it is marked and that edition is
        // returned at once. With no grade match, the loop goes on over the later editions.
        if (editionId != -1) {
            for (edition in info.data.editionList) {
                if (edition.editionCode == editionId) {
                    // The edition is marked and returned even when none of its grades matches both
                    // grade and term, so its own grades show.
                    edition.selected = true
                    ed = edition
                    for (gradeItem in edition.gradeList) {
                        if (gradeItem.gradeCode == grade && gradeItem.termCode == term) {
                            gradeItem.selected = true
                            return edition
                        }
                    }
                }
            }
        } else {
            ed = info.data.editionList.firstOrNull()
            ed?.run {
                selected = true
                gradeList.firstOrNull()?.selected = true
            }
        }
        return ed
    }

    /**
     * Returns the first flagged edition in adapter order, or null when none is flagged.
     */
    private fun findSelectedEdition(): EditionInfo.Edition? {
        return editionAdapter.data.firstOrNull { it.selected }
    }

    /**
     * Subclasses override onBookSelected, and the default does nothing. Parcelling writes only the
     * marker int 1. The creator builds a plain OnBookSelected for any non-zero marker and null for
     * 0, so subclass overrides and state are not carried through a parcel.
     */
    open class OnBookSelected : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OnBookSelected> = BookSelectedCreator()
        }

        open fun onBookSelected(editionInfo: EditionInfo.Edition?, gradeInfo: EditionInfo.Grade) {}

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class BookSelectedCreator : Parcelable.Creator<OnBookSelected> {

            override fun createFromParcel(parcel: Parcel): OnBookSelected? {
                return if (parcel.readInt() != 0) {
                    OnBookSelected()
                } else {
                    null
                }
            }

            override fun newArray(size: Int): Array<OnBookSelected?> {
                return arrayOfNulls(size)
            }
        }
    }
}
