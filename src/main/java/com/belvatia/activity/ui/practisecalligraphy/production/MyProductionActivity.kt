/*
 * Shows the user's practice works in a paged list, where they can select works to delete or share
 * one. The view model sends a first page through pageData, which leaves selection mode and
 * replaces the list, and later pages through nextPageData, which append records and decide whether
 * loading stops. Paginate calls onLoadMore as the list nears its end, gated by isLoading and
 * hasLoadedAllItems. Selection is kept both in each record's isSelect flag and in selectedRecords,
 * and updateBottomBar rebuilds the bottom bar from them after each change.
 */
package com.belvatia.activity.ui.practisecalligraphy.production

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.MyPractiseRecordBean
import com.belvatia.activity.extensions.bindViewModel
import com.belvatia.activity.extensions.defaultEmptyViewFullView
import com.belvatia.activity.extensions.setClickListener
import com.belvatia.activity.shareview.ShareViewUtils
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.dialog.ConfirmDialog
import com.belvatia.paginate.Paginate

/**
 * The activity is its own Paginate callback, so load-more decisions come from its own state and
 * the view model's loading flag.
 */
class MyProductionActivity : BaseActivity(), Paginate.PaginateCallbacks {

    lateinit var viewModel: MyProductionViewModel
    /**
     * Set by nextPageData when a later page is null, empty or shorter than 10 records, and reset
     * to false on every first-page load.
     */
    private var noMoreData = false
    private val adapter = MyProductionAdapter(records = arrayListOf())
    /**
     * Records chosen for deletion, kept in step with each record's isSelect flag; updateBottomBar
     * empties it whenever selection mode is off.
     */
    private val selectedRecords = arrayListOf<MyPractiseRecordBean.Record>()
    /**
     * Read from the launching intent, 0 if the extra is absent, and passed on to the share view.
     */
    private var totalStudyDays = 0

    companion object {
        private const val KEY_TOTAL_STUDY_DAYS = "totalStudyDays"

        fun createIntent(context: Context?, totalStudyDays: Int): Intent {
            return Intent(context, MyProductionActivity::class.java).apply {
                // The extra is only added when a context is given; otherwise the activity reads
                // the default 0.
                context?.let {
                    putExtra(KEY_TOTAL_STUDY_DAYS, totalStudyDays)
                }
            }
        }
    }

    override fun provideLayout(): Int = com.belvatia.xxb.literacy.R.layout.activity_my_production

    private fun initViews() {
        totalStudyDays = intent.getIntExtra(KEY_TOTAL_STUDY_DAYS, 0)
        findViewById<ImageView>(R.id.production_back_iv)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.my_production_version_tv)?.setClickListener {
        }
        findViewById<TextView>(R.id.my_production_delete_tv)?.setClickListener {
            // Toggles selection mode; leaving it clears every record's isSelect flag, and
            // updateBottomBar then hides the bar and empties selectedRecords.
            adapter.isSelectMode = !adapter.isSelectMode
            findViewById<TextView>(R.id.my_production_delete_tv)?.apply {
                text = if (adapter.isSelectMode) "取消" else {
                    adapter.records.forEach { record ->
                        record.isSelect = false
                    }
                    "删除"
                }
            }
            adapter.refresh(true)
            updateBottomBar()
        }
        findViewById<RecyclerView>(R.id.production_recycle).apply {
            layoutManager = LinearLayoutManager(this@MyProductionActivity)
        }
        findViewById<RecyclerView>(R.id.production_recycle)?.adapter = adapter
        adapter.defaultEmptyViewFullView(findViewById<RecyclerView>(R.id.production_recycle), emptyText = "你还没有作品哦\n快去练字吧～")
        adapter.shareListener = {
            ShareViewUtils.showPractiseShareView(activity = this,totalStudyDay = totalStudyDays,shareImageUrl = it)
        }
        // Taps only act in selection mode: they flip the record's flag, redraw that row, and add
        // the record to selectedRecords or remove it to match.
        adapter.itemClickListener = { position ->
            if (adapter.isSelectMode) {
                val record = adapter.records[position]
                record.isSelect = !record.isSelect
                adapter.notifyItemChanged(position)
                if (!selectedRecords.contains(record)) {
                    selectedRecords.add(record)
                } else {
                    selectedRecords.remove(record)
                }
                updateBottomBar()
            }
        }

        findViewById<TextView>(R.id.practise_range_to_start_tv)?.setClickListener {
            // updateBottomBar sets this button as selected only while at least one record is
            // chosen, so an empty choice shows a toast instead of the dialog.
            if (findViewById<TextView>(R.id.practise_range_to_start_tv)?.isSelected == true) {
                showDeleteConfirmDialog()
            } else {
                toast("请选择一项")
            }
        }
        findViewById<ImageView>(R.id.practise_box_iv)?.setClickListener {
           toggleSelectAllItems()
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MyProductionViewModel::class.java)
        bindViewModel(viewModel)
        // Each first page leaves selection mode, restores the delete label, clears the selection
        // and builds pagination again before the list is replaced.
        viewModel.pageData.observe(this, Observer { pageData ->
            noMoreData = false
            adapter.isSelectMode = false
            findViewById<TextView>(R.id.my_production_delete_tv)?.apply {
                text = "删除"
            }
            updateEmptyState(pageData)
            updateBottomBar()
            selectedRecords.clear()
            val builder =
                Paginate.with(findViewById<RecyclerView>(R.id.production_recycle), this).apply {
                    // Pagination is built with a threshold of 5 items.
                    setThreshold(5)
                }
            builder.build()
            adapter.replaceData(pageData.recordList)
        })
        viewModel.nextPageData.observe(this, Observer { data ->
            data?.let {
                if (!data.recordList.isNullOrEmpty()) {
                    // A page under 10 records counts as the last: 7 records sets noMoreData true,
                    // while 10 leaves it false so another request can follow.
                    noMoreData = (data.recordList?.size ?: 0) < 10
                    adapter.addData(data.recordList)
                } else {
                    noMoreData = true
                }
            } ?: kotlin.run { noMoreData = true }
        })
        viewModel.getPageData()
    }

    private fun toggleSelectAllItems() {
        // With 3 of 5 chosen this is false, so all 5 get selected; with 5 of 5 it is true and all
        // are cleared. An empty list gives 0 == 0, so nothing gets selected.
        val isSelectAll = selectedRecords.size == adapter.records.size
        selectedRecords.clear()
        adapter.records.forEach {
            it.isSelect = !isSelectAll
            if (!isSelectAll) {
                selectedRecords.add(it)
            }
        }
        // Every row's flag may have changed, so the whole list is redrawn.
        adapter.notifyDataSetChanged()
        updateBottomBar()
    }

    private fun updateBottomBar() {
        findViewById<ConstraintLayout>(R.id.my_production_bottom_cl)?.apply {
            // Hiding the bar also drops any selection, so no selection survives outside selection
            // mode.
            visibility = if (adapter.isSelectMode) View.VISIBLE else {
                selectedRecords.clear()
                View.GONE
            }
        }
        findViewById<TextView>(R.id.practise_range_to_start_tv)?.apply {
            isSelected = selectedRecords.isNotEmpty()
        }
        findViewById<ImageView>(R.id.practise_box_iv)?.apply {
            // The select-all box shows as checked only when every loaded record is chosen, which
            // also holds when both lists are empty.
            isSelected = selectedRecords.size == adapter.records.size
        }
    }

    private fun showDeleteConfirmDialog() {
        ConfirmDialog(this).apply {
            setContent("确定删除此作品吗？\n删除后不可恢复哦~")
            setRightButton("删除") {
                // Passes the selection as it stands when the right button is pressed.
                viewModel.delete(selectedRecords)
            }
            setLeftButton("取消", null)
        }.show()
    }

    override fun onLoadMore() {
        viewModel.getPageDataToNext()
    }

    override fun isLoading(): Boolean = viewModel.isLoadingNext

    // True once nothing more is to be loaded: the first page was not a full multiple of 10, or a later page came back short or empty
    override fun hasLoadedAllItems(): Boolean {
        // With no first page loaded yet, this returns false.
        return viewModel.pageData.value?.recordList?.let { it.size % 10 != 0 || noMoreData } ?: false
    }

    fun onPageStart() {
    }

    fun onPageEnd() {
    }

    override fun enableToolbar(): Boolean = false

    fun isPaginationEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retry reloads the first page, which resets selection and pagination through the
        // pageData observer.
        setRetryClickListener {
            viewModel.getPageData()
        }
        initViews()
        initViewModel()
    }

    fun onResetPagination() {
    }

    override fun enableMultiStatus(): Boolean = true

    override fun finish() {
        // The caller learns from the result code whether the view model set needRefresh.
        if (viewModel.needRefresh){
            setResult(Activity.RESULT_OK)
        }else{
            setResult(Activity.RESULT_CANCELED)
        }
        super.finish()
    }

    private fun updateEmptyState(pageData: MyPractiseRecordBean.Data) {
        // An empty first page hides both the bottom bar and the delete toggle, so selection mode
        // cannot be entered.
        if (pageData.recordList.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.my_production_bottom_cl)?.apply {
                visibility = View.GONE
            }
            findViewById<TextView>(R.id.my_production_delete_tv)?.apply {
                visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.my_production_delete_tv)?.apply {
                visibility = View.VISIBLE
            }
        }
    }
}
