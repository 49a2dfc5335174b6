/*
 * Hosts the mine screen, placing a new MineFragment into the main container and replacing any
 * fragment already there.
 */
package com.lansadex.module_home

import com.lansadex.lib_base.app.BaseActivity
import com.lansadex.lib_base.app.BaseViewModel
import com.lansadex.module_home.databinding.ActivityMineBinding

class MineActivity : BaseActivity<BaseViewModel, ActivityMineBinding>(ActivityMineBinding::inflate) {
    override fun initView() {
        supportFragmentManager.beginTransaction().replace(R.id.main, MineFragment()).commit()
    }
}
