/*
 * Shows a calligraphy practice report built from a result bean and an elapsed-seconds count, both
 * passed as Intent extras through createIntent. onCreate reads the extras, stretches the title bar
 * under the status bar and installs a scroll listener. It then calls initViews, which wires the
 * buttons and the word grid and fills every view through bindData, and finally creates and loads
 * the view model. The back button returns RESULT_CANCELED and retry returns RESULT_OK, so the
 * caller can tell the two exits apart.
 */
package com.belvatia.activity.ui.practisecalligraphy.result

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.PractiseResultBean
import com.belvatia.activity.extensions.bindViewModel
import com.belvatia.activity.extensions.setAbsoluteSize
import com.belvatia.activity.extensions.setClickListener
import com.belvatia.activity.extensions.setForegroundColor
import com.belvatia.activity.extensions.toSpannable
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.shareview.ShareViewUtils
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.DateUtils
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.activity_practise_result.*
import kotlin.math.abs

class PractiseResultActivity : BaseActivity(){

    companion object Launcher{

        /**
         * The extra keys must match the ones read back in onCreate; learnTime is a number of
         * seconds.
         */
        fun createIntent(context: Context, resultInfo: PractiseResultBean.Data, learnTime: Int):Intent{
            return Intent(context, PractiseResultActivity::class.java).apply {
                putExtra("resultInfo", resultInfo)
                putExtra("learnTime", learnTime)
            }
        }
    }

    /**
     * Starts empty and is filled with the practised words in bindData.
     */
    private val adapter = PractiseResultAdapter(arrayListOf())
    private var resultData: PractiseResultBean.Data? = null
    private var titleBarHeight = 0
    /**
     * Records which status-bar style is active, so ImmersionBar is reconfigured only when the
     * scroll crosses the threshold.
     */
    private var titleSolid = false
    private var learnTime = 0

    lateinit var viewModel: PractiseResultViewModel

    override fun baseMode(): Boolean {
        return false
    }

    override fun enableLightStatusBar(): Boolean {
        return false
    }

    override fun enableToolbar(): Boolean {
        return false
    }

    override fun provideLayout(): Int {
        return R.layout.activity_practise_result
    }

    private fun initViews(){
        study_report_back_iv?.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        practise_retry_tv?.setClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        practise_result_share_ll?.setClickListener {
            resultData?.let {
                ShareViewUtils.showPractiseShareView(this, it.duration, it.imgUrl)
            }
        }
        study_report_title_tv?.text = "练字报告"

        // Nine words per row.
        resultRv?.layoutManager = GridLayoutManager(this, 9)
        // Must run before items are bound, because the adapter applies the font only when it has
        // already been loaded.
        adapter.loadFont(this)
        resultRv?.adapter = adapter

        bindData()
    }

    private fun initViewModel(){
        viewModel = ViewModelProvider(this)[PractiseResultViewModel::class.java]
        bindViewModel(viewModel)
        viewModel.load()
    }

    private fun bindData() {
        // With no result or no word list, the grid, avatar, name, date and count stay unset, but
        // the time is still shown.
        resultData?.let { resultData ->
            resultData.words?.let {
                adapter.replaceData(it)

                // A null portrait falls back to the avatar stored in AppLike.
                val avatar = resultData.portrait ?: AppLike.getInstance().getAvatar()
                XXBImageLoader.getInstance().load(this, avatar, practise_result_ava_iv, R.mipmap.ic_user_avatar_holder)
                practise_result_name_tv?.text = AppLike.getInstance().getUserName()
                practise_result_time_tv?.text = DateUtils.now().toString("yyyy.MM.dd")
                // Only the digits are styled, for example 12 words gives "12个" with characters 0
                // to 2 coloured and sized.
                val sp = "${it.size}个".toSpannable()
                sp.setForegroundColor("#3BA1FF", 0, it.size.toString().length)
                sp.setAbsoluteSize(22, 0, it.size.toString().length)
                practise_count_tv?.text = sp

            }
        }
        // For example, learnTime 125 gives 2 minutes and 5 seconds, shown as "2分钟" and "5秒".
        val minute = learnTime / 60
        val second = learnTime % 60
        val sp = "${minute}分钟".toSpannable()
        sp.setForegroundColor("#3BA1FF", 0, minute.toString().length)
        sp.setAbsoluteSize(22, 0, minute.toString().length)
        practise_time_tv?.text = sp

        // From 1000 minutes up the seconds view is hidden, leaving only the minute count.
        if(minute >= 1000){
            practise_seconds_tv?.visibility = View.GONE
        }
        else {
            practise_seconds_tv?.visibility = View.VISIBLE
        }
        val sp2 = "${second}秒".toSpannable()
        sp2.setAbsoluteSize(22, 0, second.toString().length)
        sp2.setForegroundColor("#3BA1FF", 0, second.toString().length)
        practise_seconds_tv?.text = sp2



        resultData?.let {
            XXBImageLoader.getInstance().loadRoundImage(this, it.imgUrl, practise_photo_iv, 10F, ImageLoadScaleType.TYPE_FIT_XY)
        }
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("练字结果页面")
        // Stays null if the extra is missing, which makes bindData skip everything that depends on
        // the result.
        resultData = intent.getParcelableExtra("resultInfo")

        learnTime = intent.getIntExtra("learnTime",0)


        // viewModel is only assigned later in initViewModel, but this lambda reads it only when it
        // runs.
        setRetryClickListener {
            viewModel.load()
        }

        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            val layoutParams = study_report_title_fl?.layoutParams
            if(layoutParams is ConstraintLayout.LayoutParams){
                // Grows the bar by the status-bar height so its background also fills the area
                // behind the status bar; the new height also sets the scroll threshold.
                layoutParams.height += statusBarHeight
                titleBarHeight = layoutParams.height
            }
            val clParams = study_report_title_content?.layoutParams
            if(clParams is FrameLayout.LayoutParams){
                // Moves the title content below the status bar.
                clParams.setMargins(0, statusBarHeight, 0, 0)
            }
        }

        study_report_nsv?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{

            // Read once, when the listener is created, so titleBarHeight must already be set; for
            // example, a bar height of 200 gives a threshold of 100.
            private val threshold = (titleBarHeight * 0.5)

            override fun onScrollChange(nestedScrollView: NestedScrollView?, x: Int, y: Int, oldX: Int, oldY: Int) {
                if(!titleSolid && abs(y) >= threshold){
                    ImmersionBar.with(this@PractiseResultActivity)
                        .statusBarDarkFont(true, 0.2f)
                        .navigationBarColor(R.color.white)
                        .navigationBarDarkIcon(true, 0.2f)
                        .init()
                    titleSolid = true
                }
                else if(titleSolid && abs(y) < threshold){
                    ImmersionBar.with(this@PractiseResultActivity)
                        .statusBarDarkFont(false, 0.2f)
                        .navigationBarColor(R.color.white)
                        .navigationBarDarkIcon(true, 0.2f)
                        .init()
                    titleSolid = false
                }

                // Fades the title background in as the page scrolls, for example height 200 and y
                // 50 give alpha 0.25; past half the height the icons switch to their selected
                // state.
                if(y < study_report_title_fl.height){
                    val ratio = y.toFloat() / study_report_title_fl.height
                    study_report_title_bg.alpha = ratio
                    study_report_back_iv.isSelected = y > study_report_title_fl.height * 0.5
                    study_report_title_tv.isSelected = y > study_report_title_fl.height * 0.5
                }
                else {
                    study_report_title_bg.alpha = 1F
                }
            }
        })

        // initViews runs bindData, which needs the extras read above, and initViewModel must come
        // later because it only then assigns viewModel.
        initViews()
        initViewModel()
    }
}
