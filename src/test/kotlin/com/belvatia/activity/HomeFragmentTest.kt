/*
 * Both tests put HomeFragment in a bare BaseActivity that uses the home fragment layout with no
 * toolbar, then wait until a HomeImageOperateDialog is showing. useServer runs before the activity
 * is built, so the fragment's first requests go to the test server. After the first dialog is
 * dismissed, each test changes the fragment's lifecycle and expects a new dialog instance to
 * appear. The first test does this with hide and show, the second with detach and attach.
 */
package com.belvatia.activity

import androidx.lifecycle.ViewModelProvider
import com.belvatia.activity.home.HomeFragment
import com.belvatia.activity.home.HomeFragmentViewModel
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.dialog.HomeImageOperateDialog
import com.belvatia.xxb.literacy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    class Host : BaseActivity() {
        override fun provideLayout() = R.layout.layout_home_fragment
        override fun enableToolbar() = false
    }

    @Test
    fun showsTheServersFirstPopupBannerOnCreationAndOnEachShow() {
        TestApp.useServer()
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = HomeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        TestApp.waitUntil { ShadowDialog.getLatestDialog() is HomeImageOperateDialog }
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        val banner = ViewModelProvider(fragment).get(HomeFragmentViewModel::class.java).getBannerLiveData().value!!
        assertEquals(2L, banner.id) // group 22, weight 1
        // getShownDialogs counts every dialog shown since the test began. A size of 1 therefore
        // means that a later load, finding one already up, opened no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size) // the second load found it showing

        // The first dialog is dismissed before the fragment is hidden, so the later wait can only
        // pass on a dialog opened by the show.
        first.dismiss()
        host.supportFragmentManager.beginTransaction().hide(fragment).commitNow()
        host.supportFragmentManager.beginTransaction().show(fragment).commitNow()
        // The identity check (!==) means the wait cannot pass on the dismissed first dialog. It
        // needs a new instance that is showing.
        TestApp.waitUntil { ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun aRebuiltViewShowsTheBannerAgain() {
        TestApp.useServer()
        val screen = Robolectric.buildActivity(Host::class.java).setup()
        val fragment = HomeFragment()
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        TestApp.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Dismissing first means only a dialog opened by the rebuilt view can satisfy the later
        // wait.
        val first = ShadowDialog.getLatestDialog().apply { dismiss() }

        // the view goes and comes back while the fragment stays
        screen.get().supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        screen.get().supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        TestApp.waitUntil { ShadowDialog.getLatestDialog() !== first && ShadowDialog.getLatestDialog().isShowing }
        // This controller was built directly, not through TestApp.launch. Nothing else ends it, so
        // the test pauses, stops and destroys it.
        screen.pause().stop().destroy()
    }
}
