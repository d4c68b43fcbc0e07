/*
 * Shows a bottom sheet with three three-column grids for grade, term and textbook edition, and
 * reports the chosen grade and edition through onConfirmListener when confirm is tapped. The grade
 * and term lists are built locally first. The edition list is fetched from CommonRepository for
 * the current grade and termId, and is fetched again each time a grade or term is clicked. One
 * nested adapter class draws all three grids and highlights a row by matching its item to an int
 * selected value. The selection lives in the dialog's grade, termId and editionId fields, which
 * the item click callbacks update.
 */
package com.belvatia.activity.widget.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.data.model.common.XXBGrade
import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.extensions.setClickListener
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.utils.GradeHelper
import com.belvatia.activity.utils.NetworkUtils

class HomeSelectGradeDialog : XXBBaseBottomDialog() {

    private var gradeAdapter: HomeSelectGradeAdapter? = null
    private var editionAdapter: HomeSelectGradeAdapter? = null
    private var termAdapter: HomeSelectGradeAdapter? = null
    /**
     * -1 means no grade has been chosen yet; bindGradeAdapter replaces it with the user's stored
     * grade before any request uses it.
     */
    private var grade: Int = -1
    /**
     * editionId and termId are public and can be set before the dialog is shown; the adapters read
     * them for the first highlight, and termId is sent with every edition request. Left at 0,
     * termId matches neither term item (1 or 2), so no term starts highlighted.
     */
    var editionId: Int = 0
    var termId: Int = 0

    var onConfirmListener: ((selectedGrade: Int, editionId: Int) -> Unit)? = null

    override fun getLayoutId(): Int {
        return com.belvatia.xxb.literacy.R.layout.dialog_home_select_grade
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.switch_version_rlv).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.switch_course_grade_rlv).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.switch_term_rlv).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<TextView>(R.id.switch_course_cancel).setOnClickListener {
            dismiss()
        }
        // Turns off nested scrolling for each grid, so none of them joins nested scroll handling
        // with its parent.
        requireView().findViewById<RecyclerView>(R.id.switch_version_rlv).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.switch_course_grade_rlv).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.switch_term_rlv).isNestedScrollingEnabled = false
        requireView().findViewById<ImageView>(R.id.grade_select_close_iv)?.setOnClickListener {
            dismiss()
        }
        // Only grade and editionId are passed to the callback; termId is not passed and can still
        // be read from the dialog.
        requireView().findViewById<TextView>(R.id.switch_course_comfirm)?.setClickListener(View.OnClickListener {
            onConfirmListener?.invoke(grade, editionId)
            dismiss()
        })
        bindSwitchLists()
    }

    /**
     * The grade grid must be bound before loadEditions, because that step turns grade from -1 into
     * a real value that the request sends.
     */
    private fun bindSwitchLists() {
        bindGradeAdapter(GradeHelper.getGrades())
        bindTermAdapter(arrayListOf(TermItem("上册", 1), TermItem("下册", 2)))
        loadEditions(false)
    }

    /**
     * Returns without a request when the device is offline; if there is no context, the check is
     * skipped and the request still goes out. Page 1 with a size of 10 is requested, a null result
     * leaves the grid unchanged, and the failure callback does nothing.
     */
    private fun loadEditions(forceCache: Boolean = false) {
        context?.run {
            if (!NetworkUtils.isNetworkConnected(this)) {
                return
            }
        }
        CommonRepository.getInstance().getBooks(
            this,
            1,
            10,
            grade,
            termId,
            {
                if (it != null) {
                    bindEditionAdapter(it)
                }
            },
            {

            }
        )
    }

    private fun bindEditionAdapter(list: List<SwitchBookData>) {
        // The adapter is created and attached once, on the first result; later loads reuse it and
        // only swap its data.
        if (editionAdapter == null) {
            editionAdapter =
                HomeSelectGradeAdapter(ArrayList(), editionId).apply {
                    itemClickListener = {
                        if (it is SwitchBookData) {
                            // An edition click only records the id and triggers no reload.
                            editionId = it.id
                        }
                    }
                    requireView().findViewById<RecyclerView>(R.id.switch_version_rlv).adapter = this
                }
        }
        // The selected value is set before replaceData, so the redraw that replaceData triggers
        // already uses the current editionId.
        editionAdapter?.setSelectedValue(editionId)
        editionAdapter?.replaceData(list)
    }

    private fun bindGradeAdapter(list: List<XXBGrade>) {
        if (list.isEmpty()) {
            return
        }
        if (grade == -1) {
            grade = AppLike.getInstance().getUserGrade()
        }
        // a grade outside the offered range falls back to the first one
        if (grade < list.first().grade) {
            grade = list.first().grade
        } else if (grade > list.last().grade) {
            grade = list.first().grade
        }
        if (gradeAdapter == null) {
            gradeAdapter =
                HomeSelectGradeAdapter(ArrayList(), grade).apply {
                    itemClickListener = {
                        if (it is XXBGrade) {
                            grade = it.grade
                            // Changing the grade fetches editions again for the new grade with the
                            // current termId.
                            loadEditions(false)
                        }
                    }
                    requireView().findViewById<RecyclerView>(R.id.switch_course_grade_rlv).adapter = this
                }
        }
        gradeAdapter?.setSelectedValue(grade)
        gradeAdapter?.replaceData(list)
    }

    private fun bindTermAdapter(list: List<TermItem>) {
        if (list.isEmpty()) {
            return
        }
        if (termAdapter == null) {
            termAdapter =
                HomeSelectGradeAdapter(ArrayList(), termId).apply {
                    itemClickListener = {
                        if (it is TermItem) {
                            termId = it.termId
                            // Changing the term fetches editions again for the current grade with
                            // the new termId.
                            loadEditions(false)
                        }
                    }
                    requireView().findViewById<RecyclerView>(R.id.switch_term_rlv).adapter = this
                }
        }
        termAdapter?.setSelectedValue(termId)
        termAdapter?.replaceData(list)
    }

    /**
     * One adapter serves all three grids. Items are TermItem, SwitchBookData or XXBGrade, and
     * selectedValue holds the termId, edition id or grade of the highlighted row.
     */
    class HomeSelectGradeAdapter(
        datas: List<Any>,
        private var selectedValue: Int
    ) :
        BaseQuickAdapter<Any, BaseViewHolder>(
            com.belvatia.xxb.literacy.R.layout.layout_home_select_grade_item,
            datas
        ) {

        override fun convert(helper: BaseViewHolder, item: Any?) {
            val view = helper.itemView ?: return
            item ?: return
            // Each branch sets the row label and yields the int compared with selectedValue; any
            // other item type yields 0.
            val value = when (item) {
                is TermItem -> {
                    view.findViewById<TextView>(R.id.switch_course_tv).text = item.label
                    item.termId
                }
                is SwitchBookData -> {
                    view.findViewById<TextView>(R.id.switch_course_tv).text = item.edition
                    item.id
                }
                is XXBGrade -> {
                    view.findViewById<TextView>(R.id.switch_course_tv).text = item.name
                    item.grade
                }
                else -> 0
            }
            if (value == selectedValue) {
                view.findViewById<TextView>(R.id.switch_course_tv).isSelected = true
                view.findViewById<TextView>(R.id.switch_course_tv).setTextColor(Color.parseColor("#FF973D"))
            } else {
                view.findViewById<TextView>(R.id.switch_course_tv).isSelected = false
                view.findViewById<TextView>(R.id.switch_course_tv).setTextColor(Color.parseColor("#1A1A1A"))
            }
            // On a tap the listener runs first, then the tapped row becomes selected, and
            // notifyDataSetChanged rebinds every row so the previous highlight is cleared.
            view.setOnClickListener {
                itemClickListener?.invoke(item)
                selectedValue = value
                notifyDataSetChanged()
            }
        }

        fun setSelectedValue(value: Int) {
            selectedValue = value
        }

        var itemClickListener: ((item: Any) -> Unit)? = null

    }

    /**
     * A term option in the term grid; termId is the value sent to getBooks and compared when
     * highlighting.
     */
    class TermItem(val label: String = "", val termId: Int = 1)
}
