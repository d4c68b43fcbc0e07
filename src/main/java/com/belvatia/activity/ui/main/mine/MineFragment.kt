/*
 * The "mine" tab. It redraws the profile header from AppLike's session each time the tab becomes
 * visible, and its login link sends a guest to the login gate.
 */
package com.belvatia.activity.ui.main.mine

import android.os.Bundle
import android.view.View
import com.belvatia.activity.AppLike
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.fragment_mine.*

/**
 * The "mine" tab: the signed-in user's avatar and name, or for a guest an entry to the login.
 */
class MineFragment : BaseFragment() {

    override fun provideLayout() = R.layout.fragment_mine

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // fragment = true marks the call as coming from a fragment. The helper still opens the
        // same SMS login screen.
        mine_login_tv.setOnClickListener { ShanyanLoginHelper.getInstance().quickLogin(fragment = true) }
    }

    /** Each time the tab is on screen, so a login or logout meanwhile shows. */
    override fun onSupportVisible() {
        val app = AppLike.getInstance()
        if (app.isGuest()) {
            // For a guest, the fixed holder image, the guest name and the visible login link.
            mine_avatar_iv.setImageResource(R.drawable.bg_common_avatar_holder)
            mine_name_tv.text = getString(R.string.mine_guest_name)
            mine_login_tv.visibility = View.VISIBLE
        } else {
            // The user's avatar loads into the header, with the holder drawable passed to the
            // loader.
            XXBImageLoader.getInstance().load(context, app.getAvatar(), mine_avatar_iv, R.drawable.bg_common_avatar_holder)
            mine_name_tv.text = app.getUserName()
            // Hidden for a signed-in user, so the tab only ever offers login to a guest.
            mine_login_tv.visibility = View.GONE
        }
    }
}
