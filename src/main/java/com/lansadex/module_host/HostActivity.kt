/*
 * Launcher screen that puts the video-edit fragment into its container and opens MineActivity from
 * the OnClickListener callback.
 */
package com.lansadex.module_host

import com.lansadex.lib_base.adapter.listener.OnClickListener
import com.lansadex.lib_base.app.BaseActivity
import com.lansadex.lib_base.app.BaseViewModel
import com.lansadex.lib_base.recycler.goActivity
import com.lansadex.module_home.MineActivity
import com.lansadex.module_host.databinding.ActivityHostBinding

/** The launcher: hosts the video-edit tab, whose setting icon opens the mine screen. */
class HostActivity : BaseActivity<BaseViewModel, ActivityHostBinding>(ActivityHostBinding::inflate), OnClickListener {
    override fun initView() {
        // replace clears whatever fragment the container already holds, so recreation does not
        // stack a second one.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, BirdVideoEditFragment()).commit()
    }

    override fun onClick() = goActivity<MineActivity>()
}
