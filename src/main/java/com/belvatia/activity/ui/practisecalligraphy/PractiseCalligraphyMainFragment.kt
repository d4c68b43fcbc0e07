/*
 * Shows the calligraphy practise home page: a fragment-scoped view model loads the page data, and
 * an observer renders today's progress, the grade and term label, a preview of up to three of
 * today's words, the start button state and three statistics. Every entry button except retry
 * first asks AppLike whether login is needed; if so, it shows loading and starts a quick login,
 * and that loading is hidden in onVisible. The page reloads after a retry, a RESULT_OK from the
 * production list, a login notice of type 1 or 2, or a successful practise update event. EventBus
 * registration is tied to the view, from onViewCreated to onDestroyView.
 */
package com.belvatia.activity.ui.practisecalligraphy

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.track.EventTracker
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.data.model.exercise.EditionInfo
import com.belvatia.activity.event.notify.LoginNotify
import com.belvatia.activity.event.model.PractiseUpdateEvent
import com.belvatia.activity.extensions.bindViewModel
import com.belvatia.activity.extensions.setClickListener
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.dictionary.DictionaryMainActivity
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.ui.practisecalligraphy.books.PractiseWordFromBookActivity
import com.belvatia.activity.ui.practisecalligraphy.detail.PractiseDetailActivity
import com.belvatia.activity.ui.practisecalligraphy.production.MyProductionActivity
import com.belvatia.activity.ui.practisecalligraphy.rank.PractiseCalligraphyRankListActivity
import com.belvatia.activity.ui.practisecalligraphy.search.PractiseSearchActivity
import com.belvatia.activity.utils.GradeHelper
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.widget.dialog.PractiseEditionPop
import com.belvatia.activity.widget.dialog.PreDialog
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.activity_practise_calligraphy.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PractiseCalligraphyMainFragment : BaseFragment() {

    /**
     * Assigned in initViewModel during onViewCreated; the click listeners, result handler and
     * event handlers all read it, so they only work once the view has been created.
     */
    lateinit var viewModel: PractiseCalligraphyMainViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ImmersionBar.setTitleBar(this, home_title_cl)

        // Click binding runs before initViewModel, so the typeface is already loaded before the
        // first load request and any word preview is drawn with it.
        bindClickListeners()
        initViewModel()
        // Registered once the views exist, because the handlers reload data that redraws these
        // views; onDestroyView unregisters, so each recreated view registers again without a
        // duplicate.
        EventBus.getDefault().register(this)
    }

    private fun bindClickListeners() {
        // Retry reloads the page without a login check.
        setRetryClickListener(View.OnClickListener {
            viewModel.loadPageData()
        })
        // Shared gate: while login is needed, show loading and start the quick login instead of
        // opening the page; onVisible hides the loading again.
        range_ll?.setClickListener(View.OnClickListener {
            if (AppLike.getInstance().needLogin()) {
                showLoading()
                ShanyanLoginHelper.getInstance().quickLogin(fragment = false)
            } else {
                PractiseCalligraphyRankListActivity.start(this@PractiseCalligraphyMainFragment.context)
            }
        })
        production_ll?.setClickListener(View.OnClickListener {
            if (AppLike.getInstance().needLogin()) {
                showLoading()
                ShanyanLoginHelper.getInstance().quickLogin(fragment = false)
            } else {
                // Passes the loaded practise duration, or 0 before the data arrives; a RESULT_OK
                // under this request code triggers a reload in onActivityResult.
                startActivityForResult(
                    MyProductionActivity.createIntent(this.context, viewModel.pageData.value?.duration ?: 0), REQ_PRODUCTION_LIST_CODE)
            }
        })

        practise_book_iv?.setClickListener(View.OnClickListener {
            if (AppLike.getInstance().needLogin()) {
                showLoading()
                ShanyanLoginHelper.getInstance().quickLogin(fragment = false)
            } else {
                PractiseWordFromBookActivity.start(context)
            }
        })

        // 查找本
        practise_search_iv?.setClickListener(View.OnClickListener {
            if (AppLike.getInstance().needLogin()) {
                showLoading()
                ShanyanLoginHelper.getInstance().quickLogin(fragment = false)
            } else {
                // appPath and searchCount come from the last loaded data and are null if nothing
                // has loaded yet.
                PractiseSearchActivity.start(context, false, viewModel.pageData.value?.appPath, viewModel.pageData.value?.searchCount)
            }
        })


        practise_to_start_tv?.setClickListener(View.OnClickListener {
            if (AppLike.getInstance().needLogin()) {
                showLoading()
                ShanyanLoginHelper.getInstance().quickLogin(fragment = false)
            } else if (practise_to_start_tv.isSelected) {
                showPreDialog()

            } else {
                toast("今天的练字已经完成了，请明天再来吧～")
            }
        })

        //字典
        practise_dic_iv?.setClickListener(View.OnClickListener {
            if (AppLike.getInstance().needLogin()) {
                showLoading()
                ShanyanLoginHelper.getInstance().quickLogin(fragment = false)
            } else {
                context?.let {
                    it.startActivity(Intent(it, DictionaryMainActivity::class.java))
                }
            }
        })

        // 版本选择
        version_info_tv?.setClickListener(View.OnClickListener {
            if (AppLike.getInstance().needLogin()) {
                showLoading()
                ShanyanLoginHelper.getInstance().quickLogin(fragment = false)
            } else {
                showEditionPop()
            }
        })

        // Loaded from the app assets and kept in the typeface field, so bindQuickPractise can
        // apply it to the preview words.
        typeface = Typeface.createFromAsset(context?.assets, "font/GB2312.ttf")
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[PractiseCalligraphyMainViewModel::class.java]
        bindViewModel(viewModel)

        // Observing with the view lifecycle stops updates once the view is destroyed; the content
        // layout is made visible on the first delivered data.
        viewModel.pageData.observe(viewLifecycleOwner, Observer { pageData ->
            practise_p_cl?.visibility = View.VISIBLE
            applyPractiseInfo(pageData)
        })

        // First load; later loads go through refreshData or the retry listener.
        viewModel.loadPageData()
    }

    private var typeface: Typeface? = null

    /**
     * Ignores null data, so the previous render stays on screen.
     */
    private fun applyPractiseInfo(data: UserPractiseInfoBean.Data?) {
        if (data == null) return
        // For example, 3 finished out of 10 shows "3/10".
        practise_progress_tv?.text = "${data.todayFinishNum}/${data.todayTotalNum}"

        val gradeStr = GradeHelper.getGradeName(data.taskEditionInfo.grade).toString()
        // Only term 1 maps to 上; any other value maps to 下, so grade name "一年级" with term 2 shows
        // "一年级下".
        val termStr = if (data.taskEditionInfo.term == 1) "上" else "下"
        version_info_tv?.text = "$gradeStr$termStr"

        bindQuickPractise(data)

        practise_to_start_tv?.apply {
            // The text and the selected state are set together, so the click handler's flag always
            // matches the label.
            isSelected = if (data.todayHadDone) {
                practise_to_start_tv.text = "明日继续"
                false
            } else {
                practise_to_start_tv.text = "开始练字"
                true
            }
        }

        // A logged-out user sees dash placeholders instead of counts.
        if (AppLike.getInstance().needLogin()) {
            total_tv?.text = "- 个"
            production_tv?.text = "- 个"
            range_tv?.text = "- 名"
        } else {
            // The spans cover only the number and not the unit: a count of "12" gives "12 个", with
            // indices 0 to 2 coloured, bold and 24 dp (the true flag means dip); a null count
            // shows "0 个".
            val lianziNum = data.lianziCount ?: "0"
            val spannableString = SpannableString("$lianziNum 个")
            spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FE785E")),
                    0,
                    lianziNum.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    lianziNum.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                    AbsoluteSizeSpan(24, true),
                    0,
                    lianziNum.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            total_tv?.text = spannableString

            // Same styling as the practise count, applied to the production count.
            val imageNum = data.imageCount ?: "0"
            val imageStr = SpannableString("$imageNum 个")
            imageStr.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FE785E")),
                    0,
                    imageNum.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            imageStr.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    imageNum.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            imageStr.setSpan(
                    AbsoluteSizeSpan(24, true),
                    0,
                    imageNum.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            production_tv?.text = imageStr

            // Same styling again for the rank; a null rank shows "0 名".
            val rank = data.userIndex ?: "0"
            val rankStr = SpannableString("$rank 名")
            rankStr.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FE785E")),
                    0,
                    rank.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            rankStr.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    rank.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            rankStr.setSpan(
                    AbsoluteSizeSpan(24, true),
                    0,
                    rank.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            range_tv?.text = rankStr
        }
    }

    private fun bindQuickPractise(data: UserPractiseInfoBean.Data?) {
        if (data == null) return

        // Both panels are hidden first so that exactly one of them ends up visible.
        quick_practise_cl?.visibility = View.GONE
        quick_practise_empty_cl?.visibility = View.GONE

        // A null or empty word list shows the empty panel.
        if (data.toadyWordList.isNullOrEmpty()) {
            quick_practise_empty_cl?.visibility = View.VISIBLE
        } else {

            quick_practise_cl?.visibility = View.VISIBLE

            // At most three of today's words are shown and any further entries are ignored.
            // Missing slots use INVISIBLE rather than GONE, so the remaining words keep their
            // positions; their pinyin is cleared.
            word_py_01.text = data.toadyWordList[0].pinYin ?: ""
            word_01.text = data.toadyWordList[0].word
            word_01.typeface = typeface
            if (data.toadyWordList.size > 1) {
                // Set to visible again because an earlier render with fewer words may have made it
                // invisible.
                word_02.visibility = View.VISIBLE
                word_py_02.text = data.toadyWordList[1].pinYin ?: ""
                word_02.text = data.toadyWordList[1].word
                word_02.typeface = typeface
            } else {
                word_02.visibility = View.INVISIBLE
                word_py_02.text = ""
            }
            if (data.toadyWordList.size > 2) {
                word_py_03.text = data.toadyWordList[2].pinYin ?: ""
                word_03.text = data.toadyWordList[2].word
                word_03.typeface = typeface
                word_03?.visibility = View.VISIBLE
            } else {
                word_03?.visibility = View.INVISIBLE
                word_py_03.text = ""
            }
        }

    }

    private fun showEditionPop() {
        // Checks the network first; offline, only a toast is shown.
        if (!NetworkUtils.isNetworkConnected(context!!)) {
            toast("当前无网络...")
            return
        }
        // Does nothing until page data with edition info has loaded; the current edition, grade
        // and term preselect the pop-up.
        val editionInfo = viewModel.pageData.value?.taskEditionInfo ?: return
        PractiseEditionPop.newInstance(
                fromPractiseBook = false,
                editionId = editionInfo.edition,
                grade = editionInfo.grade,
                term = editionInfo.term,
                callback = object :
                        PractiseEditionPop.OnBookSelected() {
                    override fun onBookSelected(
                            edition: EditionInfo.Edition?,
                            gradeInfo: EditionInfo.Grade
                    ) {
                        // The chosen edition and grade go to the view model for upload.
                        viewModel.uploadUserSelectEdition(edition, gradeInfo)

                    }
                }
        ).show(this@PractiseCalligraphyMainFragment)
    }

    private fun showPreDialog() {
        val preDialog = PreDialog(context!!)
        preDialog.confirm {
            // The safe cast yields null when the list is not an ArrayList, and the detail page is
            // then launched without words.
            val toadyWordList = viewModel.pageData.value?.toadyWordList
            PractiseDetailActivity.launch(preDialog.context, toadyWordList as? ArrayList<UserPractiseInfoBean.Word>, 1, taskId = viewModel.pageData.value?.taskId)
        }
        preDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the production list reloads; other results are ignored.
        if(resultCode == Activity.RESULT_OK && requestCode == REQ_PRODUCTION_LIST_CODE) {
            refreshData()
        }
    }

    override fun onVisible() {
        super.onVisible()
        // Clears the loading shown by a login gate once the fragment is visible again, for example
        // after returning from the login screen.
        hideLoading()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Re-applied each time the fragment becomes visible, so the status bar font and navigation
        // bar colour match this page.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.black)
                .init()
        // Records a page view on each visible event.
        EventTracker.track("a_page_practise_calligraphy_home")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(loginNotify: LoginNotify) {
        // Login notices of type 1 and 2 both reload, so counts replace the logged-out
        // placeholders; any other type is ignored.
        when (loginNotify.type) {
            1 -> {
                refreshData()
            }
            2 -> refreshData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPractiseUpdateSuccess(event: PractiseUpdateEvent) {
        // Only a successful update reloads the progress and counts.
        if(event.isSuccess) {
            refreshData()
        }
    }

    private fun refreshData() {
        viewModel.loadPageData()
    }

    /**
     * Enables the base class's status layouts, which give the retry click set in
     * bindClickListeners a place to act.
     */
    override fun enableMultiStatus(): Boolean {
        return true
    }

    override fun provideLayout(): Int {
        return R.layout.activity_practise_calligraphy
    }

    companion object {
        /**
         * Request code for the production list, matched in onActivityResult.
         */
        const val REQ_PRODUCTION_LIST_CODE = 11023
    }
}
