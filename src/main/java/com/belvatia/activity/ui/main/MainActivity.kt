/*
 * Runs the main screen: a four-tab bottom bar that swaps fragments in one container, a view model
 * that checks the user and loads config on creation and refreshes on every resume, and EventBus
 * handlers for login and payment events. onCreate registers with EventBus and marks the main
 * screen alive in AppLike, and onDestroy undoes both, so the subscriptions last exactly as long as
 * the activity. Tab clicks go through switchTab, which gets each tab's fragment from
 * getTabFragment, hides the old one and shows the new one. Alipay free-sign results are posted
 * again as sticky events, and the app closes only on a second back press within two seconds.
 */
package com.belvatia.activity.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.eye.EyeProtectionHelper
import com.belvatia.activity.event.notify.LoginNotify
import com.belvatia.activity.event.notify.PaySuccessEvent
import com.belvatia.activity.extensions.bindViewModel
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.pay.AlipayFreeSignEvent
import com.belvatia.activity.pay.AlipayResult
import com.belvatia.activity.track.EventTracker
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.index.character.fragment.CharacterMainFragment
import com.belvatia.activity.ui.main.listener.MainActionListener
import com.belvatia.activity.ui.main.mine.MineFragment
import com.belvatia.activity.ui.main.web.WebVipFragment
import com.belvatia.activity.ui.practisecalligraphy.PractiseCalligraphyMainFragment
import com.belvatia.activity.utils.ActivityStack
import com.belvatia.activity.utils.GradeHelper
import com.belvatia.activity.web.WebUrls
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.activity.widget.bottombar.BottomBarTab
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MainActivity : BaseActivity(), MainActionListener {

    companion object {
        /**
         * With a null context nothing is started.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    /**
     * Set in initViewModel during onCreate, and onResume and onPaySuccess rely on it, so it must
     * be set before either runs.
     */
    private lateinit var mViewModel: MainViewModel

    /**
     * One cached fragment per bottom-bar position, null until that tab is first needed.
     */
    private var mCharacterFragment: BaseFragment? = null
    private var mPractiseFragment: BaseFragment? = null
    private var mVipFragment: BaseFragment? = null
    private var mMineFragment: BaseFragment? = null

    /**
     * 上次按返回按钮的时间戳
     */
    private var mLastBackPressTime: Long = 0

    override fun provideLayout(): Int {
        return R.layout.activity_main
    }

    override fun enableLightStatusBar(): Boolean {
        return false
    }

    override fun enableToolbar(): Boolean {
        return false
    }

    private fun initViewModel(savedInstanceState: Bundle?){
        mViewModel = ViewModelProvider(this, MainViewModelFactory(this)).get(MainViewModel::class.java)
        bindViewModel(mViewModel)

        // The user check and the config load each run once per creation, while refresh runs on
        // every onResume.
        mViewModel.checkUserStatus()

        mViewModel.loadConfig()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init()
        // 初始化界面数据
        initViewModel(savedInstanceState)

        GradeHelper.check()

        // 加载悬浮窗图片
        XXBImageLoader.getInstance().load(this, R.drawable.ic_main_bottom_floating, main_floating)

        // 配置菜单
        val characterTab = BottomBarTab(R.drawable.ic_main_tab_home,
                R.string.main_tab_home,
                R.color.main_bottom_tab_text_selector)
        val practiseTab = BottomBarTab(R.drawable.ic_main_tab_literacy,
                R.string.main_tab_literacy,
                R.color.main_bottom_tab_text_selector)
        val vipTab = BottomBarTab(R.drawable.ic_main_tab_vip,
                R.string.main_tab_vip,
                R.color.main_bottom_tab_text_selector)
        val mineTab = BottomBarTab(R.drawable.ic_main_tab_mine,
                R.string.main_tab_mine,
                R.color.main_bottom_tab_text_selector)

        // The order of these tabs fixes positions 0 to 3, and getTabFragment must map each
        // position to the matching fragment.
        bottombar.setResource(characterTab, practiseTab, vipTab, mineTab)
        bottombar.setOnTabClickListener(object: BottomBar.OnTabClickListener{
            override fun onTabClick(newTabId: Int, oldTabId: Int): Boolean {
                // 切换界面
                switchTab(oldTabId, newTabId, false)
                return true
            }
        })
        bottombar.selectTab(0)
        AppLike.getInstance().setMainScreenAlive(true)
        EventBus.getDefault().register(this)
        // Closes every other activity in the stack so this screen becomes the only one left.
        ActivityStack.getInstance().finishAllExcept(MainActivity::class.java)
    }

    fun showLearningPlanGuideMask(targetView: View) {
    }

    //展示首页快速打卡引导
    fun showLearningPunchViewGuideMask(targetView: View) {
    }

    //展示首页免费课程引导
    fun showLearningFreeCourseGuideMask(targetView: View) {
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLike.getInstance().setMainScreenAlive(false)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because the subscription is sticky, a LoginNotify posted before this activity registered is
     * still delivered at registration. Only type 1 syncs user info, and any other type is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: LoginNotify) {
        when(event.type){
            1 -> {
                UserRepository.instance.syncUserInfo(this)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppLike.getInstance().setMainScreenAlive(true)
    }

    override fun onResume() {
        super.onResume()

        //埋点 进入主界面
        EventTracker.track("a_speed_view_home_page", JSONObject().apply {
            // When the package channel is null, a fixed release channel name is reported instead.
            put("package_channel", AppLike.getInstance().getPackageChannel() ?: "xxbspeed-release")
        })

        mViewModel.refresh()
    }

    override fun onRetry() {
        bottombar?.visibility = View.VISIBLE
    }

    override fun onDismiss() {
        bottombar?.visibility = View.GONE
    }

    override fun onBackPressed() {
        val currentBackPressTime = System.currentTimeMillis()
        // For example, the first press sees 0 and takes the else branch, storing t. A press at
        // t+1500 ms exits the app. A press at t+2500 ms counts as a new first press and stores its
        // own time.
        if (mLastBackPressTime != 0L && currentBackPressTime - mLastBackPressTime <= 2000) {
            // 统计返回键双击次数
            EventTracker.track("a_event_main_page_double_back",
                    JSONObject().apply {
                        put("type", "点击返回键")
                    })

            // The eye-protection helper is released before super.onBackPressed finishes the
            // activity.
            EyeProtectionHelper.getInstance().release(applicationContext)
            super.onBackPressed()
        } else {
            // 累计返回键次数
            EventTracker.track("a_event_main_page_back",
                    JSONObject().apply {
                        put("type", "点击返回键")
                    })

            //单击
            toast("再次点击退出${AppLike.getInstance().getAppName()}")
            mLastBackPressTime = currentBackPressTime
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlipayResult(result: AlipayResult) {
        postPayResult(result)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(notify: PaySuccessEvent) {
        mViewModel.onPaySuccess()
    }

    private fun switchTab(fromPos: Int, toPos: Int, redirection: Boolean) {
        // A redirection switch still goes ahead when both positions are the same. A normal click
        // on the current tab stops here.
        if(!redirection && fromPos == toPos){
            return
        }
        // Any exception thrown while switching is caught here and dropped, so the tabs stay as
        // they were.
        try {
            val fromFragment: BaseFragment? = getTabFragment(fromPos)
            val toFragment: BaseFragment? = getTabFragment(toPos)
            if (toFragment != null) {
                // A fragment not yet in the manager is added under its class simple name. That is
                // the tag restoredTab uses to find it again after the activity is recreated.
                if (!toFragment.isAdded) {
                    supportFragmentManager.beginTransaction().remove(toFragment).commitNowAllowingStateLoss()
                    val transaction: FragmentTransaction = supportFragmentManager.beginTransaction().add(
                                    R.id.container,
                                    toFragment,
                                    toFragment.javaClass.simpleName)
                            .show(toFragment)
                    fromFragment?.let{
                        transaction.hide(it)
                    }
                    // Allowing state loss lets a switch commit even after the activity's state has
                    // been saved.
                    transaction.commitAllowingStateLoss()
                } else {
                    // An added fragment is only shown, and the previous tab is hidden, so each tab
                    // keeps its view state.
                    val transaction = supportFragmentManager.beginTransaction()
                    fromFragment?.let {
                        transaction.hide(it)
                    }
                    transaction.show(toFragment).commitAllowingStateLoss()
                }
            }
        } catch (t: Exception) {
        }
    }

    /**
     * Each tab fragment is created on first use, or taken back from the fragment manager after a
     * recreation, and then reused, so switching back returns the same instance. Positions outside
     * 0..3 give null, and switchTab then does nothing.
     */
    private fun getTabFragment(position: Int): BaseFragment?{
        var fragment: BaseFragment? = null
        when (position) {
            0 -> {
                if(mCharacterFragment == null){
                    mCharacterFragment = restoredTab<CharacterMainFragment>() ?: CharacterMainFragment()
                }
                fragment = mCharacterFragment
            }
            1 -> {
                if (mPractiseFragment == null) {
                    mPractiseFragment = restoredTab<PractiseCalligraphyMainFragment>() ?: PractiseCalligraphyMainFragment()
                }
                fragment = mPractiseFragment
            }
            2 -> {
                if(mVipFragment == null){
                    // The VIP tab is a web page opened at the VIP center URL with its entrance
                    // parameter.
                    mVipFragment = restoredTab<WebVipFragment>() ?: WebVipFragment.newInstance(WebUrls.vipCenterUrlWithEntrance())
                }
                fragment = mVipFragment
            }
            3 -> {
                if(mMineFragment == null){
                    mMineFragment = restoredTab<MineFragment>() ?: MineFragment()
                }
                fragment = mMineFragment
            }
        }
        return fragment
    }

    /** The tab that the fragment manager brought back when this activity was recreated. */
    private inline fun <reified T : BaseFragment> restoredTab() = supportFragmentManager.findFragmentByTag(T::class.java.simpleName) as? T


    /**
     * 转发支付宝免密签约结果
     */
    private fun postPayResult(result: AlipayResult) {
        val resultStatus = result.resultStatus
        // Success only when the status equals "10000". A null or any other status counts as
        // failure.
        val success: Boolean = TextUtils.equals(resultStatus, "10000")
        // The event is sticky, so subscribers that register later still receive the latest result.
        // A null status is sent as an empty string.
        EventBus.getDefault().postSticky(
                AlipayFreeSignEvent("alipay_free_sign", success, resultStatus ?: "", null))
    }
}
