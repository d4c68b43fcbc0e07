/*
 * Shows the practice screen that follows the user's textbook: section rows grouped under title
 * rows, plus a label for the current edition and grade that opens a picker. onCreate sets the
 * retry listener, then the views, then the view model, and registers with EventBus last. The view
 * model's pageData drives bindData, which fills the adapter again and scrolls to an open section.
 * Tapping a title row toggles its section. Tapping a section opens PractiseRangeActivity with the
 * page's appPath. Picking an edition sends it through uploadUserSelectEdition. A successful
 * PractiseUpdateEvent reloads the page.
 */
package com.belvatia.activity.ui.practisecalligraphy.books

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.model.course.PractiseFromBookBean
import com.belvatia.activity.data.model.exercise.EditionInfo
import com.belvatia.activity.event.model.PractiseUpdateEvent
import com.belvatia.activity.extensions.bindViewModel
import com.belvatia.activity.extensions.defaultEmptyViewFullView
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.practisecalligraphy.range.PractiseRangeActivity
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.dialog.PractiseEditionPop
import com.belvatia.xxb.literacy.R

import kotlinx.android.synthetic.main.activity_practise_word_from_book.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 书法练习-按同步课本练习
 */
class PractiseWordFromBookActivity: BaseActivity() {


    /**
     * Assigned in initViewModel. The retry listener set earlier in onCreate reads it only when
     * clicked, which is after that assignment.
     */
    lateinit var viewModel: PractiseWordFromBookViewModel

    /**
     * Kept so scrollToPosition can place a row with an offset rather than just scroll it into
     * view.
     */
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Starts with an empty list; bindData replaces its data each time pageData changes.
     */
    private val adapter = PractiseWordFromBookAdapter2(arrayListOf())

    companion object {
        fun start(context: Context?){
            context?.let {
                it.startActivity(Intent(it, PractiseWordFromBookActivity::class.java))
            }
        }
    }

    override fun enableToolbar(): Boolean = false

    override fun enableMultiStatus(): Boolean = true

    override fun provideLayout(): Int = R.layout.activity_practise_word_from_book

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRetryClickListener(View.OnClickListener { viewModel.loadPageData() })
        initViews()
        initViewModel()
        // Registered after initViewModel, so an event handler that calls viewModel finds it set;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initViews() {
        practise_book_back_iv?.setOnClickListener{ finish() }
        practise_book_grade_tv?.setOnClickListener { showEditionPicker() }


        // apply hands the new manager to the RecyclerView and still returns it, so the field keeps
        // the same instance.
        layoutManager = LinearLayoutManager(this).apply {
            practise_book_recycle?.layoutManager = this
        }
        adapter.loadTypeface(this)
        practise_book_recycle?.adapter = adapter
        adapter.defaultEmptyViewFullView(practise_book_recycle, emptyText = "当前课本暂未内容～")

        // Copies the page's appPath into the tapped section before starting the next screen; if no
        // data has loaded, it copies an empty string.
        adapter.onSectionClick = {
            // 直接跳转下个页面
            it.appPath = viewModel.pageData.value?.appPath ?: ""
            PractiseRangeActivity.start(this, it)
        }

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Only section title rows toggle here. Section taps go through onSectionClick
                // instead.
                if(this@PractiseWordFromBookActivity.adapter.getItemViewType(position) == PractiseWordFromBookAdapter2.TYPE_SECTION_TITLE) {
                    toggleSection(position)
                }
            }
        })
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(PractiseWordFromBookViewModel::class.java)
        bindViewModel(viewModel)
        viewModel.pageData.observe(this, Observer {
            bindData(it)
        })
        // Called after the observer is attached, so the first result is bound by bindData.
        viewModel.loadPageData()
    }

    private fun showEditionPicker(){
        if (NetworkUtils.isNetworkConnected(this)) {
            // Does nothing until pageData and its editionInfo have loaded.
            viewModel.pageData.value?.editionInfo?.let {
                PractiseEditionPop.newInstance(true, it.edition, it.grade, it.term, object : PractiseEditionPop.OnBookSelected(){
                    override fun onBookSelected(edition: EditionInfo.Edition?, gradeInfo: EditionInfo.Grade) {
                        viewModel.uploadUserSelectEdition(edition, gradeInfo)
                    }
                }).show(this)
            }
        } else {
            toast("当前无网络...")
        }
    }

    private fun scrollToPosition(position: Int){
        // The offset is one fifth of the screen height; on a 1920 px tall screen the row is placed
        // 384 px below the top.
        layoutManager?.scrollToPositionWithOffset(position, ScreenUtils.screenHeight() / 5)
    }

    private fun toggleSection(position: Int) {
        // openPosition of -1 means the adapter reports no open section; otherwise that entry is
        // closed before the tapped one is flipped, unless the position check skips it.
        if(adapter.openPosition != -1 && adapter.openPosition -1 != position) {
            adapter.data[adapter.openPosition].section?.isOpen = false
        }
        // A row whose section is null counts as closed, but the assignment below then does nothing
        // on it.
        val isOpen = adapter.data[position].section?.isOpen?:false
        adapter.data[position].section?.isOpen = !isOpen
        // A full refresh, because both the row that was closed and the tapped row may have
        // changed.
        adapter.notifyDataSetChanged()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPractiseUpdateSuccess(event: PractiseUpdateEvent){
        // Failed updates are ignored; only a success reloads, and it uses the visible loading
        // path.
        if(event.isSuccess){
            viewModel.loadPageData()
        }
    }

    private fun bindData(pageData: PractiseFromBookBean.Data){
        // If editionInfo is null, the label and its container stay as they were.
        pageData.editionInfo?.let {
            practise_book_cl?.visibility = View.VISIBLE
            practise_book_grade_tv?.text = it.editionInfoStr
        }
        pageData.courseBookInfo?.let {
            // A null courseBookInfo leaves the current list in place.
            adapter.replaceData(it.convertData())
            // Every open row triggers a scroll, so when several are open the last one decides the
            // final position.
            adapter.data.forEachIndexed { index, item ->
                if(item.section?.isOpen == true){
                    scrollToPosition(index)
                }
            }
        }
    }
}
