/*
 * Shows a section's words in a five-column grid where the user picks which ones to practise, then
 * starts practice through a confirmation dialog. The activity reads the section from the launch
 * intent, preselects every word and hands the list to the adapter. The adapter owns the selected
 * list and reports back through selectionListener whether every word is picked. The select-all
 * box, the start button's selected state and its count label are refreshed together after each
 * change, whether it comes from the box, from an item tap or from startup.
 */
package com.belvatia.activity.ui.practisecalligraphy.range

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.PractiseFromBookBean
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.extensions.bindViewModel
import com.belvatia.activity.extensions.defaultEmptyView
import com.belvatia.activity.extensions.setClickListener
import com.belvatia.activity.web.WebUrls
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.practisecalligraphy.detail.PractiseDetailActivity
import com.belvatia.activity.widget.dialog.PreDialog
import com.belvatia.activity.widget.dialog.VipDialog
import com.belvatia.xxb.literacy.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.activity_practise_range.*

class PractiseRangeActivity: BaseActivity() {
    // Assigned in initViewModel; the retry listener set earlier only reads it on a later click, by
    // which time onCreate has finished.
    lateinit var viewModel: PractiseRangeViewModel
    private val adapter = PractiseRangeAdapter(arrayListOf())

    private var sectionInfo: PractiseFromBookBean.SectionInfo? = null

    companion object{
        /**
         * Puts the section under the key "sectionInfo", which initView reads back; a null context
         * means no activity is started.
         */
        fun start(context: Context?, sectionInfo: PractiseFromBookBean.SectionInfo) {
            val intent = Intent(context, PractiseRangeActivity::class.java)
            intent.putExtra("sectionInfo",sectionInfo)
            context?.startActivity(intent)
        }
    }

    override fun enableMultiStatus(): Boolean {
        return true
    }

    override fun enableShadow(): Boolean {
        return false
    }

    override fun provideLayout(): Int {
        return R.layout.activity_practise_range
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retry reloads through the view model, the same call made at startup.
        setRetryClickListener(View.OnClickListener {
            viewModel.loadData()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })
        initView()
        initViewModel()
    }

    private fun initView() {
        // Null if the extra is missing, in which case the grid stays empty and the start button
        // stays unselected.
        sectionInfo = intent.getParcelableExtra("sectionInfo")
        setToolbarTitle("练字范围")
        practise_range_recycler?.layoutManager = GridLayoutManager(this,5)
        // Every word starts selected: each item is marked, selectedWords becomes this same list
        // and the box shows the checked icon, so with five words the button reads "开始练字（5）".
        sectionInfo?.wordsList?.let {
          it.forEach { item ->
              item.currentIsSelect = true
          }
          adapter.selectedWords.clear()
          adapter.selectedWords = it as ArrayList<UserPractiseInfoBean.Word>
          adapter.allSelected = true
          practise_box_iv?.setImageResource(R.mipmap.practise_range_sel_box_ic)
          adapter.replaceData(it)
        }
        adapter.defaultEmptyView(practise_range_recycler)
        adapter.loadTypeface(this)
        practise_range_recycler?.adapter = adapter

        practise_range_title_cl?.setClickListener(View.OnClickListener {
            openBrowser()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })

        practise_range_to_start_tv?.setClickListener(View.OnClickListener {
            // The button's selected state doubles as its enabled flag: with no word chosen, a
            // click is only tracked and does nothing else.
            if(!practise_range_to_start_tv.isSelected){
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@OnClickListener
            }

            sectionInfo?.run {
                // A VIP-only section opens the practice dialog only for VIP users; everyone else
                // gets the VIP dialog, whose confirm opens the VIP center page.
                if (this.isVip) {

                    if(AppLike.getInstance().isVip()){
                        showPreDialog()
                    }else{
                        showVipDialog()
                    }
                }
                else {
                    showPreDialog()
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })

        // Set once here for the preselected words; later changes come from the box and from the
        // adapter listener.
        practise_range_to_start_tv.isSelected = adapter.selectedWords.size > 0
        refreshStartButton()
        practise_box_iv?.setClickListener(View.OnClickListener {
            // allSelected is flipped before toggleSelectAll because that method reads the flag to
            // decide whether to select or clear every word.
            adapter.allSelected = !adapter.allSelected
            adapter.toggleSelectAll()
            practise_box_iv?.setImageResource(if(adapter.allSelected) R.mipmap.practise_range_sel_box_ic else R.mipmap.practise_range_nor_box_ic)
            practise_range_to_start_tv.isSelected = adapter.selectedWords.size > 0
            refreshStartButton()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })

        // Called after each item tap with true only when every word is selected, so unticking one
        // word clears the box and ticking the last one sets it again.
        adapter.selectionListener = { selected ->
            practise_box_iv?.setImageResource(if(selected) R.mipmap.practise_range_sel_box_ic else R.mipmap.practise_range_nor_box_ic)
            adapter.allSelected = selected
            practise_range_to_start_tv.isSelected = adapter.selectedWords.size > 0
            refreshStartButton()
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[PractiseRangeViewModel::class.java]
        bindViewModel(viewModel)
        viewModel.loadData()
    }

    private fun openBrowser() {
        BrowserActivity.start(this, WebUrls.vipCenterUrlWithEntrance(), null)
    }

    private fun refreshStartButton() {
        // With three words chosen the label reads "开始练字（3）"; with none it drops the count.
        practise_range_to_start_tv?.text = if(adapter.selectedWords.size > 0) "开始练字（${adapter.selectedWords.size}）" else "开始练字"
    }

    private fun showPreDialog() {
        PreDialog(this).apply {
            confirm {
                // Checked again on confirm, although the start button only opens this dialog when
                // something is selected.
                if(adapter.selectedWords.size <= 0) {
                    toast("请选择要练的字")
                } else {
                    // Opens practice with the section's word list, the constant 3 and the
                    // section's content id, then closes this screen.
                    PractiseDetailActivity.launch(
                        this@PractiseRangeActivity,
                        sectionInfo?.wordsList as? ArrayList<UserPractiseInfoBean.Word>,
                        3,
                        sectionInfo?.contentId
                    )
                    finish()
                }
            }
        }.show()
    }

    private fun showVipDialog() {
        VipDialog(this).apply {
            confirm {
                openBrowser()
            }
        }.show()
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so after returning from the VIP page a user who is now VIP no
        // longer sees the banner.
        practise_range_title_cl?.visibility = if(AppLike.getInstance().isVip()) View.GONE else View.VISIBLE
    }
}
